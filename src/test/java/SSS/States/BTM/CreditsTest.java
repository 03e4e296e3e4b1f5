package SSS.States.BTM;

import static org.junit.Assert.assertTrue;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// job 7: main menu > Credits plays the CREDITS cinematic (8 s) to its end, then comes back to the main menu
public class CreditsTest
{
	@Test
	public void creditsPlayThenReturnToTheMainMenu() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		FlxG.state(new MenuMainState(false, false, false));
		assertTrue(game.until(MenuMainState.class, 600));
		game.frames(10);
		for (int i = 0; i < 3; i++)
			game.tap(Keyboard.KEY_DOWN);
		game.tap(Keyboard.KEY_RETURN);
		assertTrue(game.until(CinematicReplayState.class, 60));
		game.frames(420);
		assertTrue(game.state() instanceof CinematicReplayState);
		assertTrue(game.until(MenuMainState.class, 120));
	}
}
