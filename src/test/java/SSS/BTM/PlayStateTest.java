package SSS.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import SSS.Actor;
import SSS.Level;
import SSS.States.BTM.LevelSelectionState;

import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// L01 (and L04 for the skip): the level as the level selection plays it, driven by the keys
public class PlayStateTest
{
	static final Actor.eActorMaterial Stone = Actor.eActorMaterial.eActorMaterial_Stone;

	// the level is loaded into its layers and the grid; the player, hidden, comes out of the entrance portal
	// once the screen has faded in
	@Test
	public void thePlayerComesOutOfTheEntrancePortal() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = LevelDriver.start("L01", LevelDriver.Drill, 0, 0);
		assertEquals("L01", level.Name());
		// The stone in cell (12, -3) is the one the drill test takes.
		assertEquals(Stone, LevelDriver.at(level, 12, -3).Material());
		assertEquals("entrance and exit", 2, level.LayerPortal().members.size());
		Actor player = level.MainPlayer();
		assertFalse(player.visible);
		game.frames(120);
		assertTrue(player.visible);
		assertEquals(2 * 64, player.x, 0);
		assertEquals(-3 * 64, player.getBottom(), 0);
	}

	// arrows walk, F while moving runs, Space jumps onto the step
	@Test
	public void walkRunAndJump() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = LevelDriver.play("L01", LevelDriver.Drill, 0, 0);
		Actor player = level.MainPlayer();
		game.key(Keyboard.KEY_RIGHT, true);
		// The first 30 frames let the speed build; only the next 30 are measured.
		game.frames(30);
		float x = player.x;
		game.frames(30);
		assertEquals("walk speed", 55, player.x - x, 2);
		game.key(Keyboard.KEY_F, true);
		game.frames(30);
		x = player.x;
		game.frames(30);
		game.key(Keyboard.KEY_F, false);
		assertEquals("run speed", 110, player.x - x, 2);

		// The jump starts 8 pixels before the step's wall at column 9.
		while (player.getRight() < 9 * 64 - 8)
			game.frames(1);
		game.tap(Keyboard.KEY_SPACE);
		game.frames(30);
		game.key(Keyboard.KEY_RIGHT, false);
		game.frames(30);
		// The step is one line above the start line, 3.
		assertEquals("on the step", -4 * 64, player.getBottom(), 1);
	}

	// F against the stone drills it: the stone leaves the level and is collected
	@Test
	public void drillAStoneAndCollectIt() throws Exception
	{
		Level level = LevelDriver.play("L01", LevelDriver.Drill, 0, 0);
		Actor player = level.MainPlayer();
		// Column 11 puts the player against the stone in column 12.
		player.x = 11 * 64;
		// Drilling stops once the stone is collected, or after 300 frames.
		LevelDriver.drill(Keyboard.KEY_RIGHT, 300, () -> level.MainPlayerBehaviour().getCollectableAmount(Stone) == 0);
		assertEquals(1, level.MainPlayerBehaviour().getCollectableAmount(Stone));
		assertEquals(1, level.MainPlayerBehaviour().NumCollectableLeft());
		assertNull(LevelDriver.at(level, 12, -3));
	}

	// holding W shakes the screen, then Tetrobot explodes and the level starts again
	@Test
	public void holdingWRestartsTheLevel() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = LevelDriver.play("L01", LevelDriver.Drill, 0, 0);
		// Moved off the start point so the restart's return to x = 128 shows.
		level.MainPlayer().x += 100;
		game.key(Keyboard.KEY_W, true);
		game.frames(60);
		// After 60 frames the screen is still shaking and the level has not restarted yet.
		assertTrue(game.state() instanceof PlayState && ((PlayState)game.state()).Level() == level);
		for (int i = 0; i < 600 && ((PlayState)game.state()).Level() == level; i++)
			game.frames(1);
		game.key(Keyboard.KEY_W, false);
		Level restarted = ((PlayState)game.state()).Level();
		assertNotSame(level, restarted);
		assertEquals("L01", restarted.Name());
		game.frames(90);
		assertTrue(restarted.MainPlayer().visible);
		assertEquals(2 * 64, restarted.MainPlayer().x, 0);
	}

	// Esc pauses (the player stands still), Esc resumes, W quits to the level selection; in a level with an
	// awake Big Mama, F1 skips to the next level
	@Test
	public void pauseResumeQuitAndSkip() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = LevelDriver.play("L01", LevelDriver.Drill, 0, 0);
		game.tap(Keyboard.KEY_ESCAPE);
		assertTrue(level.Pause());
		float x = level.MainPlayer().x;
		game.hold(Keyboard.KEY_RIGHT, 30);
		// While paused the player must not move at all.
		assertEquals(x, level.MainPlayer().x, 0);
		game.frames(30);
		game.tap(Keyboard.KEY_ESCAPE);
		assertFalse(level.Pause());
		game.frames(30);
		game.hold(Keyboard.KEY_RIGHT, 30);
		assertTrue(level.MainPlayer().x > x);

		game.tap(Keyboard.KEY_ESCAPE);
		game.frames(30);
		// W in the pause menu quits rather than restarting.
		game.tap(Keyboard.KEY_W);
		assertTrue(game.until(LevelSelectionState.class, 300));

		// L04 holds an awake Big Mama, which allows the F1 skip.
		level = LevelDriver.play("L04", LevelDriver.Drill, 0, 0);
		assertTrue(level.ContainBigMama());
		game.tap(Keyboard.KEY_ESCAPE);
		game.frames(30);
		game.tap(Keyboard.KEY_F1);
		// Waits up to 300 frames for the next level to replace L04.
		for (int i = 0; i < 300 && ((PlayState)game.state()).Level().Name().equals("L04"); i++)
			game.frames(1);
		assertEquals("L05", ((PlayState)game.state()).Level().Name());
	}
}
