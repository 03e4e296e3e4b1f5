package SSS.States.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Microsoft.Xna.Framework.Game;

import SSS.BTM.PlayState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// The main menu's ways out: quit, the trial's cheat hold, the Tetrobot and features entries (keys: Start=Esc, Back=F1)
public class MenuMainStateTest
{
	// a fresh game goes through the splash and the launcher first, which loads the data
	public static GameHarness _booted() throws Exception
	{
		// There is no frame limit, so a boot that stalls in the splash or the launcher hangs the
		// test.
		GameHarness game = GameHarness.Start();
		while (game.state() == null || game.state() instanceof SplashScreenState || game.state() instanceof LauncherState)
			game.frames(1);
		return game;
	}

	static GameHarness _mainMenu() throws Exception
	{
		GameHarness game = _booted();
		FlxG.state(new MenuMainState(false, false, false));
		assertTrue(game.until(MenuMainState.class, 600));
		game.frames(10);
		return game;
	}

	/**
	 * Reads the private m_bExit flag of Game by reflection. Passing _bReset clears it, so the loop
	 * keeps running for the next check.
	 */
	static boolean _exitRequested(boolean _bReset) throws Exception
	{
		Field exit = Game.class.getDeclaredField("m_bExit");
		exit.setAccessible(true);
		boolean bExit = exit.getBoolean(FlxG.Game);
		if (_bReset)
			exit.setBoolean(FlxG.Game, false);
		return bExit;
	}

	// splash, launcher, main menu; Esc and Back (F1) each fade out and end the game loop
	@Test
	public void splashLauncherMainMenuThenQuit() throws Exception
	{
		// Started directly rather than through _booted, because the splash itself is under test.
		GameHarness game = GameHarness.Start();
		FlxG.state(new SplashScreenState());
		assertTrue(game.until(SplashScreenState.class, 5));
		assertTrue(game.until(LauncherState.class, 400));
		assertTrue(game.until(MenuMainState.class, 5));
		for (int key : new int[] { Keyboard.KEY_ESCAPE, Keyboard.KEY_F1 })
		{
			// Each key starts from a fresh main menu, and the exit flag was cleared at the end of
			// the previous round.
			_mainMenu();
			game.tap(key);
			// Worked numbers: 30 frames after the key, the fade still runs and no exit is
			// requested. By frame 70 it is requested.
			game.frames(30);
			assertFalse(_exitRequested(false));
			game.frames(40);
			assertTrue(_exitRequested(true));
		}
	}

	static String _levelName(GameHarness _game, int _maxFrames)
	{
		// A _maxFrames of 1 reads the current level after at most one frame.
		for (int i = 0; i < _maxFrames && !(_game.state() instanceof PlayState); i++)
			_game.frames(1);
		assertTrue(_game.state() instanceof PlayState);
		return ((PlayState)_game.state()).Level().Name();
	}

	// in trial, holding Start+Back 3 s (Esc first: the quit it begins is called off) opens the BUY level, not the
	// cheat codes; its buy portal leads to THANKS
	@Test
	public void cheatHoldLeadsToTheBuyLevelInTrial() throws Exception
	{
		GameHarness game = _mainMenu();
		game.key(Keyboard.KEY_ESCAPE, true);
		game.frames(5);
		game.key(Keyboard.KEY_F1, true);
		// After 5 + 170 = 175 frames with both keys held, the hold is not long enough yet. The
		// next 20 frames pass it.
		game.frames(170);
		assertTrue(game.state() instanceof MenuMainState);
		game.frames(20);
		game.key(Keyboard.KEY_ESCAPE, false);
		game.key(Keyboard.KEY_F1, false);
		assertEquals("BUY", _levelName(game, 60));
		// The quit that Esc began must have been called off.
		assertFalse(_exitRequested(true));
		assertNotNull(((PlayState)game.state()).Level().MainPlayer());

		game.key(Keyboard.KEY_RIGHT, true);
		// Holding Right walks the player to the buy portal, bounded at 1200 frames.
		for (int i = 0; i < 1200 && "BUY".equals(_levelName(game, 1)); i++)
			game.frames(1);
		game.key(Keyboard.KEY_RIGHT, false);
		assertEquals("THANKS", _levelName(game, 1));
	}

	// the Tetrobot entry (Right) asks the Blank API to open its page, which logs the address; the features entry
	// (Left of the first entry) opens the Chocolate levels; Left of the Tetrobot entry comes back to the first entry
	@Test
	public void tetrobotAndFeaturesEntries() throws Exception
	{
		GameHarness game = _mainMenu();
		game.tap(Keyboard.KEY_RIGHT);
		// Output is captured only around the tap that logs the address. The finally block restores
		// System.out even if the tap throws.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try
		{
			game.tap(Keyboard.KEY_RETURN);
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(log.toString().contains("Open URL: http://www.game-studio.example/games/tetrobot-and-co/"));
		assertTrue(game.state() instanceof MenuMainState);

		// Five Lefts in all, moving from the Tetrobot entry back past the first entry to the
		// features entry.
		game.tap(Keyboard.KEY_LEFT);
		game.tap(Keyboard.KEY_LEFT);
		game.tap(Keyboard.KEY_LEFT, Keyboard.KEY_LEFT, Keyboard.KEY_LEFT);
		game.tap(Keyboard.KEY_RETURN);
		assertTrue(game.until(LevelSelectionState.class, 5));
		assertEquals("Chocolate", ((LevelSelectionState)game.state()).m_levelGroup.Id());
	}
}
