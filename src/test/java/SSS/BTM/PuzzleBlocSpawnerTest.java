package SSS.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import SSS.Actor;
import SSS.Level;

import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// Where the cursor may put a bloc of a piece (L03: the player in column 9 between stones, the step wall in column 12)
public class PuzzleBlocSpawnerTest
{
	// the first bloc of a piece goes in a free cell linked to the level's blocs; then the cursor keeps to the free
	// cells beside the piece; W (B) takes the last bloc back
	@Test
	public void aBlocGoesOnAFreeCellLinkedToThePiece() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = LevelDriver.play("L03", LevelDriver.Drill, 1, 1);
		// Column 9, using the same 64-pixel cells and 8-pixel offset as ready().
		level.MainPlayer().x = 9 * 64 + 8;
		for (int i = 0; i < 4; i++)
			level.MainPlayerBehaviour().increaseCollectableStock(Actor.eActorMaterial.eActorMaterial_Stone);
		game.tap(Keyboard.KEY_E);
		PuzzleBlocSpawner spawner = level.MainPlayerBehaviour().BlocSpawner();
		// The cursor starts on the column's left edge, 9 * 64 = 576.
		assertEquals("above the player's head", 9 * 64, spawner.m_currentBloc.x, 0);
		assertFalse("linked to nothing", spawner.cursorPoseAvailable());
		// Each move below checks one refusal rule before the first accepted cell.
		game.tap(Keyboard.KEY_DOWN);
		assertFalse("on the player", spawner.cursorPoseAvailable());
		game.tap(Keyboard.KEY_RIGHT);
		assertFalse("on a stone", spawner.cursorPoseAvailable());
		game.tap(Keyboard.KEY_UP);
		assertTrue("on the stone", spawner.cursorPoseAvailable());
		game.tap(Keyboard.KEY_SPACE);
		// 4 stones minus the bloc just put leaves 3.
		assertEquals(3, level.MainPlayerBehaviour().NumCollectableLeft());
		assertFalse("on the bloc just put", spawner.cursorPoseAvailable());

		game.tap(Keyboard.KEY_RIGHT);
		// The second Right would leave the piece's side, so the cursor stays at column 11.
		game.tap(Keyboard.KEY_RIGHT);
		assertEquals("the cursor keeps to the cells beside the piece", 11 * 64, spawner.m_currentBloc.x, 0);
		assertTrue(spawner.cursorPoseAvailable());
		game.tap(Keyboard.KEY_SPACE);
		assertEquals(2, level.MainPlayerBehaviour().NumCollectableLeft());

		// Each W takes back the last bloc and its stone: 2 + 2 = 4.
		game.tap(Keyboard.KEY_W);
		game.tap(Keyboard.KEY_W);
		assertEquals(4, level.MainPlayerBehaviour().NumCollectableLeft());
		game.tap(Keyboard.KEY_E);
		game.frames(30);
		// Taken-back blocs are gone from the level once the bloc mode ends.
		assertNull(LevelDriver.at(level, 10, -4));
		assertNull(LevelDriver.at(level, 11, -4));
	}
}
