/*
 * Boots the shared game with the cinematic editor flag on, opens the credits, then compares the
 * credits' private elapsed time before and after each key to measure how far playback moved; the
 * flag is cleared even when an assertion fails.
 */
package SSS.States.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SSS.Tween.AnimationStage;

import java.lang.reflect.Field;

import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

import precompiler.MACRO;

// in the cinematic editor the credits stop on Space, Right plays one tick, holding Up plays on, Space again runs them to the end
public class CinematicEditorTest
{
	static float _elapsed(CinematicReplayState _state) throws Exception
	{
		// Reflection on the private AnimationStage field, so renaming m_elapsedTime breaks this
		// test at run time, not at compile time.
		Field elapsed = AnimationStage.class.getDeclaredField("m_elapsedTime");
		elapsed.setAccessible(true);
		return elapsed.getFloat(_state.m_cinematic);
	}

	@Test
	public void creditsInStepModeAdvanceOneTick() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		MACRO.CINEMATIC_EDITOR = true;
		try
		{
			CreditsTest._openCredits(game);
			CinematicReplayState credits = (CinematicReplayState)game.state();
			game.frames(30);

			game.tap(Keyboard.KEY_SPACE);
			assertFalse(credits.m_bPaused);
			float t = _elapsed(credits);
			game.frames(120);
			assertEquals(t, _elapsed(credits), 0.0001f);
			assertTrue(game.state() == credits);

			game.tap(Keyboard.KEY_RIGHT);
			assertEquals(t + 1.0f / 60.0f, _elapsed(credits), 0.0001f);
			game.key(Keyboard.KEY_UP, true);
			game.frames(30);
			game.key(Keyboard.KEY_UP, false);
			// One tick from Right plus thirty frames with Up held gives t + 1/60 + 30/60 = t +
			// 31/60; the wider tolerance absorbs rounding from thirty float additions.
			assertEquals(t + 31.0f / 60.0f, _elapsed(credits), 0.001f);

			game.tap(Keyboard.KEY_SPACE);
			assertTrue(game.until(MenuMainState.class, 600));
		}
		finally
		{
			// Reset so later tests on the same booted game do not run in editor mode.
			MACRO.CINEMATIC_EDITOR = false;
		}
	}
}
