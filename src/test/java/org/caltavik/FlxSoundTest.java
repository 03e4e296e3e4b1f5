package org.caltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Microsoft.Xna.Framework.Game;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FlxSoundTest
{
	@BeforeClass
	public static void init()
	{
		// Another test class in the same JVM may already have made the Game, so only make one if
		// there is none.
		if (Game.Instance() == null)
			new Game();
		FlxSoundManager.Init();
		// Mute() toggles the mute (the volume test relies on that), so calling it while muted
		// turns the sound back on.
		if (FlxSoundManager.Muted()) // a game run before may have muted on losing the focus
			FlxSoundManager.Mute();
	}

	@AfterClass
	public static void restore()
	{
		// The general volume is shared static state; the volume test leaves it at 0.5, so later
		// classes get 1 back.
		FlxSoundManager.SetGeneralVolume(1.0f);
	}

	static FlxSound _loop()
	{
		FlxSound snd = new FlxSound();
		snd.loadEmbedded("menu01", true, true, false);
		return snd;
	}

	// music is stopped with stop(true): an Unstopable sound ignores a plain stop(); an unknown cue stays silent
	@Test
	public void unstopableIgnoresPlainStop()
	{
		FlxSound snd = _loop();
		snd.Unstopable(true);
		snd.play();
		assertTrue(snd.playing());
		snd.stop();
		assertTrue(snd.playing());
		snd.stop(true);
		assertFalse(snd.playing());

		FlxSound unknown = new FlxSound();
		unknown.loadEmbedded("no such cue", false, true, true);
		unknown.play();
		assertFalse(unknown.playing());
	}

	// the heard volume is volume * general volume * fade; a fade out driven by Update() ends by stopping
	@Test
	public void volumeScaledAndFadedOutByUpdate()
	{
		FlxSound snd = _loop();
		snd.volume(0.5f);
		FlxSoundManager.SetGeneralVolume(0.5f);
		snd.play();
		// Heard volume is 0.5 volume * 0.5 general = 0.25.
		assertEquals(0.25f, snd.m_sound.volume(), 0.001f);

		snd.fadeOut(1.0f);
		// Half of a 1 s fade: 0.25 * 0.5 = 0.125 heard, while the sound's own volume stays 0.5.
		FlxG.elapsed = 0.5f;
		FlxSoundManager.Update();
		assertTrue(snd.IsFadingOut());
		assertEquals(0.125f, snd.m_sound.volume(), 0.001f);
		assertEquals(0.5f, snd.volume(), 0.001f);
		// Another 0.5 s ends the fade, which stops the sound and clears the fading flag.
		FlxSoundManager.Update();
		assertFalse(snd.playing());
		assertFalse(snd.IsFadingOut());

		// Muted, the heard volume is 0; muting again gives back 0.25, since play() starts without
		// the fade.
		FlxSoundManager.Mute();
		snd.play();
		assertEquals(0.0f, snd.m_sound.volume(), 0.001f);
		FlxSoundManager.Mute();
		assertEquals(0.25f, snd.m_sound.volume(), 0.001f);
		snd.destroy();
	}
}
