/*
 * Checks the audio layer against the game's content: a cue from the sound bank file maps to a wave
 * of the wave bank, the resulting sound plays and stops, an unknown cue gives null, and pitch
 * steps become rate factors.
 */
package Microsoft.Xna.Framework.Audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Microsoft.Xna.Framework.Game;

import org.junit.Test;

public class SoundBankTest
{
	// a cue of Content/sss/sounds/SoundBank.xml plays the wave its track names in the wave bank
	@Test
	public void cueResolvesToItsWaveAndPlays()
	{
		// A Game is made only when none exists yet, so the test works whether it runs alone or
		// after others that created one.
		if (Game.Instance() == null)
			new Game();
		AudioEngine engine = new AudioEngine();
		WaveBank waveBank = new WaveBank(engine, "Content/sss/sounds/waves");
		SoundBank soundBank = new SoundBank(engine, "sss/sounds/SoundBank");
		assertSame(waveBank, engine.waveBank());

		Sound sound = soundBank.GetSound("menu01");
		assertNotNull(sound);
		assertEquals(1, sound.m_tracks.size());
		assertNotNull(waveBank.m_bankByName.get("silence"));
		assertSame(waveBank.m_bankByName.get("silence"), sound.m_tracks.get(0).m_sounds[0]);

		sound.loop(true);
		sound.play();
		assertTrue(sound.isPlaying());
		sound.stop();
		assertFalse(sound.isPlaying());

		assertNull(soundBank.GetSound("no such cue"));
	}

	// XACT pitch variations are semitones: +12 is an octave up
	@Test
	public void pitchOfSemitones()
	{
		// One octave up doubles the rate (2.0) and one octave down halves it (0.5).
		assertEquals(2.0f, AudioUtil.XactPitchToOalPitch(12), 0.0001f);
		assertEquals(0.5f, AudioUtil.XactPitchToOalPitch(-12), 0.0001f);
	}
}
