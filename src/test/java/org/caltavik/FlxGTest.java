package org.caltavik;

import static org.junit.Assert.assertEquals;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The frame rules the states rest on: a deferred state switch, a fade that reports its end once, and the
// mouse mapped from the window to the game image (contract 3).
public class FlxGTest
{
	ArrayList<String> m_log = new ArrayList<String>();
	/**
	 * Other test classes in the same JVM boot the game, so its states are saved here and put back
	 * afterwards.
	 */
	static FlxState SavedState, SavedRequestedState;

	// the game that other tests of the JVM boot keeps its states
	@BeforeClass
	public static void saveStates()
	{
		SavedState = FlxG.m_state;
		SavedRequestedState = FlxG.m_requestedState;
	}

	@AfterClass
	public static void restoreStates()
	{
		FlxG.m_state = SavedState;
		FlxG.m_requestedState = SavedRequestedState;
	}

	class LoggedState extends FlxState
	{
		String m_name;

		LoggedState(String _name)
		{
			m_name = _name;
		}

		@Override
		public void create()
		{
			m_log.add(m_name + ".create");
		}

		@Override
		public void destroy()
		{
			m_log.add(m_name + ".destroy");
			super.destroy();
		}
	}

	@Before
	public void reset()
	{
		// Each test starts with no state, no fade and 0.1 s frames.
		FlxG.m_state = null;
		FlxG.m_requestedState = null;
		FlxG.fade.stop();
		FlxG.elapsed = 0.1f;
	}

	@Test
	public void aStateSwitchWaitsForTheFrameThenDestroysTheOldStateBeforeCreatingTheNewOne()
	{
		FlxG.state(new LoggedState("a"));
		// Only _switchState performs the request. The second request is not acted on until the
		// next call.
		FlxG._switchState();
		FlxG.state(new LoggedState("b"));
		assertEquals("[a.create]", m_log.toString());
		FlxG._switchState();
		assertEquals("[a.create, a.destroy, b.create]", m_log.toString());
		// With no pending request, _switchState does nothing.
		FlxG._switchState();
		assertEquals(3, m_log.size());
	}

	@Test
	public void aFadeCallsItsListenerOnceWhenItCompletes()
	{
		final int[] calls = { 0 };
		// A 0.5 s fade at 0.1 s per update takes about 5 updates. After 4 it has not ended, and
		// after 14 it has reported its end once.
		FlxG.fade.start(Color.Black(), 0.5f, new FlxFadeListener()
		{
			public void fadeComplete(Object _sender, Object _args)
			{
				calls[0]++;
			}
		}, true, true);
		for (int i = 0; i < 4; i++)
			FlxG._updateEffects();
		assertEquals(0, calls[0]);
		for (int i = 0; i < 10; i++)
			FlxG._updateEffects();
		assertEquals(1, calls[0]);
		// a fade out stays on the colour
		assertEquals(1.0f, FlxG.fade.m_alpha, 0.0f);
	}

	@Test
	public void theMouseMapsFromTheWindowToTheGameImage()
	{
		// a 16:10 window: the 16:9 image fits its width, centred, bars above and below; LWJGL's y goes up
		FlxG._computeScreenRect(1920, 1200);
		assertPoint(640, 360, FlxG.WindowToGame(960, 600));
		assertPoint(0, 0, FlxG.WindowToGame(0, 1140));
		// At scale 0.5 the image is 960 by 540, centred. Its top-left corner is at x 480 and y
		// 600+270 = 870.
		FlxG.RenderingScale(0.5f);
		FlxG._computeScreenRect(1920, 1200);
		assertPoint(0, 0, FlxG.WindowToGame(480, 870));
		// Stretched, the image fills the whole window, so the top-right corner 1920,0 maps to
		// 1280,720.
		FlxG.RenderingStreched(true);
		FlxG._computeScreenRect(1920, 1200);
		assertPoint(1280, 720, FlxG.WindowToGame(1920, 0));
		FlxG.RenderingStreched(false);
		// Stretching and scale are reset for the other tests.
		FlxG.ResetRenderingParams();
	}

	static void assertPoint(float _x, float _y, Vector2 _point)
	{
		assertEquals(_x, _point.X, 0.01f);
		assertEquals(_y, _point.Y, 0.01f);
	}
}
