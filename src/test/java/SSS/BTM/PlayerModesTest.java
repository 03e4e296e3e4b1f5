package SSS.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import SSS.Actor;
import SSS.Level;
import SSS.Behaviours.BTM.PlayerBehaviour.ePlayerMode;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// the bloc mode (build a piece, destroy a line) and the camera mode, driven by the keys
public class PlayerModesTest
{
	static final Actor.eActorMaterial Stone = Actor.eActorMaterial.eActorMaterial_Stone;

	// the player stands in column _x with _stones drilled stones
	static void ready(Level _level, int _x, int _stones)
	{
		// Cells are 64 pixels wide, and the 8 keeps the player inside the column; column 10 gives
		// x = 648.
		_level.MainPlayer().x = _x * 64 + 8;
		// Each stone pays for one bloc of a piece.
		for (int i = 0; i < _stones; i++)
			_level.MainPlayerBehaviour().increaseCollectableStock(Stone);
	}

	// with 6 stones, E enters the bloc mode; the cursor places an L piece on the stones against the wall
	// (Space on each cell), E leaves and the piece stays in the level
	@Test
	public void buildAPieceAgainstTheWall() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = LevelDriver.play("L02", LevelDriver.Drill, 1, 0);
		ready(level, 10, 6);

		game.tap(Keyboard.KEY_E);
		assertTrue(level.PuzzleMode());
		// Four Spaces put four blocs: one at the cursor's start column plus four, one below it,
		// then two going left on the upper line.
		game.tap(Keyboard.KEY_RIGHT, Keyboard.KEY_RIGHT, Keyboard.KEY_RIGHT, Keyboard.KEY_RIGHT, Keyboard.KEY_SPACE,
			Keyboard.KEY_DOWN, Keyboard.KEY_SPACE, Keyboard.KEY_UP, Keyboard.KEY_LEFT, Keyboard.KEY_SPACE, Keyboard.KEY_LEFT, Keyboard.KEY_SPACE);
		// 6 stones minus the 4 blocs put leaves 2.
		assertEquals(2, level.MainPlayerBehaviour().NumCollectableLeft());
		game.frames(90);
		game.tap(Keyboard.KEY_E);
		game.frames(30);
		assertEquals(ePlayerMode.ePlayerMode_Move, level.MainPlayerBehaviour().PlayMode());
		// Level cells (column, y) with y negative upward; the three cells of line -4 and the one
		// of line -3 form the L.
		for (int[] cell : new int[][] { { 14, -4 }, { 14, -3 }, { 13, -4 }, { 12, -4 } })
			assertEquals(Stone, LevelDriver.at(level, cell[0], cell[1]).Material());
	}

	// a piece put beside the iron lid makes a line of 8; X leaves the bloc mode through the destroy scan,
	// which takes the whole line away
	@Test
	public void theLineScannerDestroysAFullLine() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = LevelDriver.play("L03", LevelDriver.Drill, 1, 1);
		ready(level, 9, 4);

		game.tap(Keyboard.KEY_E);
		game.tap(Keyboard.KEY_UP, Keyboard.KEY_RIGHT, Keyboard.KEY_RIGHT, Keyboard.KEY_RIGHT, Keyboard.KEY_RIGHT, Keyboard.KEY_SPACE,
			Keyboard.KEY_LEFT, Keyboard.KEY_SPACE, Keyboard.KEY_LEFT, Keyboard.KEY_SPACE, Keyboard.KEY_LEFT, Keyboard.KEY_SPACE);
		game.frames(90);
		// The full line must be found before the destroy scan is asked for.
		assertEquals(1, level.MainPlayerBehaviour().BlocSpawner().m_lineScanner.NumLineScanned());
		game.tap(Keyboard.KEY_F);
		// Bounded wait: the scan runs until the bloc mode ends, at most 600 frames.
		for (int i = 0; i < 600 && level.PuzzleMode(); i++)
			game.frames(1);
		game.frames(30);
		// The 8 cells of line -5, columns 10 to 17.
		for (int x = 10; x <= 17; x++)
			assertNull(LevelDriver.at(level, x, -5));
		assertEquals(ePlayerMode.ePlayerMode_Move, level.MainPlayerBehaviour().PlayMode());
	}

	// holding C, the arrows move the camera (F: faster) over the big level up to its edges while the player
	// stays; released, the camera comes back to the player
	@Test
	public void lookAroundTheLevel() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = LevelDriver.play("L04", LevelDriver.Drill, 0, 0);
		// Start values, compared once the camera has come back.
		float x = level.MainPlayer().x, scrollX = FlxG.scroll.X, scrollY = FlxG.scroll.Y;
		game.key(Keyboard.KEY_C, true);
		game.frames(2);
		assertEquals(ePlayerMode.ePlayerMode_Camera, level.MainPlayerBehaviour().PlayMode());
		game.key(Keyboard.KEY_F, true);
		// Held long enough to reach the right and top edges, where the scroll stops.
		game.hold(Keyboard.KEY_RIGHT, 90);
		game.hold(Keyboard.KEY_UP, 60);
		game.key(Keyboard.KEY_F, false);
		game.frames(20);
		// The scroll is the negative of the view's left edge, so at the right edge it is
		// -(RightTop.X - width); 1 pixel of tolerance.
		assertEquals(-(level.RightTop().X - FlxG.width), FlxG.scroll.X, 1);
		assertEquals(-level.RightTop().Y, FlxG.scroll.Y, 1);
		// Zero tolerance: in camera mode the player must not move at all.
		assertEquals(x, level.MainPlayer().x, 0);
		game.key(Keyboard.KEY_C, false);
		// 60 frames for the camera to return to the player.
		game.frames(60);
		assertEquals(ePlayerMode.ePlayerMode_Move, level.MainPlayerBehaviour().PlayMode());
		assertEquals(scrollX, FlxG.scroll.X, 1);
		assertEquals(scrollY, FlxG.scroll.Y, 1);
	}
}
