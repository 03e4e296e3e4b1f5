package SSS.States.BTM;

import static org.junit.Assert.assertTrue;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// main menu > Credits plays the CREDITS cinematic (8 s) to its end, then comes back to the main menu
public class CreditsTest
{
	// from the main menu, as a player picks Credits
	static void _openCredits(GameHarness _game)
	{
		FlxG.state(new MenuMainState(false, false, false));
		assertTrue(_game.until(MenuMainState.class, 600));
		_game.frames(10);
		// Three Downs from the first entry reach Credits.
		for (int i = 0; i < 3; i++)
			_game.tap(Keyboard.KEY_DOWN);
		_game.tap(Keyboard.KEY_RETURN);
		assertTrue(_game.until(CinematicReplayState.class, 60));
	}

	@Test
	public void creditsPlayThenReturnToTheMainMenu() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		_openCredits(game);
		// 420 frames stay short of the cinematic's end, so it must still be playing. It then has
		// up to 120 more frames to return to the main menu.
		game.frames(420);
		assertTrue(game.state() instanceof CinematicReplayState);
		assertTrue(game.until(MenuMainState.class, 120));
	}
}
