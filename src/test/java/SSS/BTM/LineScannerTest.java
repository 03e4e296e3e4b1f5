package SSS.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SSS.Actor;
import SSS.Actor.eSpecialFlag;
import SSS.Level;

import org.junit.Test;

// What the green scan counts as a line (L03: stones in columns 6-8 and 10-11 of line 3 before the step wall, an iron
// lid in columns 14-17 of line 5)
public class LineScannerTest
{
	// a stone put in the level's cell (x, y) as the level loads its blocs
	static Actor put(Level _level, int _x, int _y)
	{
		// Follows the order the level loads its blocs in: position, layer, then components.
		Actor stone = _level.instanciateActor("stoneBloc");
		stone.IndexPosX(_x);
		stone.IndexPosY(_y);
		_level.addActorToLayer(_level.LayerPhysics(), stone);
		stone.createComponents(_level, false);
		return stone;
	}

	static int scan(Level _level)
	{
		LineScanner scanner = _level.MainPlayerBehaviour().BlocSpawner().m_lineScanner;
		// The scan runs at once and leaves its count in m_numLine.
		scanner.launchLineScanner(true);
		return scanner.m_numLine;
	}

	static boolean inALine(Level _level, int _x, int _y)
	{
		return LevelDriver.at(_level, _x, _y).hasFlag(eSpecialFlag.eSpecialFlag_InALine);
	}

	// a line is a run of 5 removable blocs or more (BlocManagerTick) in a line of the screen, of any material; walls
	// end it; nothing is a line before the player can do lines
	@Test
	public void runsOfFiveRemovableBlocsAreLines() throws Exception
	{
		Level level = LevelDriver.play("L03", LevelDriver.Drill, 1, 1);
		assertEquals("runs of 4, 3 and 2", 0, scan(level));
		// (13, -5) makes the iron lid a run of 5; (9, -3) joins columns 6-8 and 10-11 into a run
		// of 6.
		put(level, 13, -5);
		put(level, 9, -3);
		assertEquals(2, scan(level));
		for (int x = 13; x <= 17; x++)
			assertTrue(inALine(level, x, -5));
		for (int x = 6; x <= 11; x++)
			assertTrue(inALine(level, x, -3));
		assertFalse("a wall", inALine(level, 12, -3));

		// Without the lines power, a new scan clears the flags already set.
		GameVars.PlayerCanDoLines(0);
		scan(level);
		assertFalse(inALine(level, 13, -5));
		assertFalse(inALine(level, 6, -3));
	}
}
