package org.caltavik;

import Microsoft.Xna.Framework.Audio.AudioEngine;
import Microsoft.Xna.Framework.Audio.Sound;
import Microsoft.Xna.Framework.Audio.SoundBank;
import Microsoft.Xna.Framework.Audio.WaveBank;
import Microsoft.Xna.Framework.Content.ContentManager;
import Microsoft.Xna.Framework.Game;

import java.util.ArrayList;

import org.newdawn.slick.openal.SoundStore;

// The audio engine and sound bank of the game, the general volume and mute, and the sounds playing or fading
public class FlxSoundManager
{
	static AudioEngine m_audioEngine = null;
	static SoundBank m_soundBank = null;
	static float m_generalVolume = 1.0f;
	static boolean m_bMuted = false;
	static ArrayList<FlxSound> m_liveSounds = new ArrayList<FlxSound>();

	// once, at LoadContent: the waves of Content/sss/sounds/waves and the cues of Content/sss/sounds/SoundBank.xml
	public static void Init()
	{
		try
		{
			m_audioEngine = new AudioEngine();
			Game.Instance().addAudioEngine(m_audioEngine);
			new WaveBank(m_audioEngine, ContentManager.RootDirectory() + "/sss/sounds/waves");
			if (!SoundStore.get().soundWorks())
				throw new IllegalStateException("OpenAL has no sound device");
			m_soundBank = new SoundBank(m_audioEngine, "sss/sounds/SoundBank");
		}
		catch (Exception | AssertionError e)
		{
			System.out.println("FlxSoundManager: no sound (" + e + ")");
			m_soundBank = null;
		}
	}

	// once a frame: streams, fades, and forgets the sounds that are done
	public static void Update()
	{
		if (m_audioEngine != null)
			m_audioEngine.Update();
		for (int i = m_liveSounds.size() - 1; i >= 0; i--)
		{
			FlxSound snd = m_liveSounds.get(i);
			if (!snd.update(FlxG.elapsed))
			{
				m_liveSounds.remove(i);
				snd.m_bLive = false;
			}
		}
	}

	// toggles
	public static void Mute()
	{
		m_bMuted = !m_bMuted;
		_applyVolumes();
	}

	public static boolean Muted()
	{
		return m_bMuted;
	}

	public static void SetGeneralVolume(float _volume)
	{
		m_generalVolume = _volume;
		_applyVolumes();
	}

	static float GeneralVolume()
	{
		return m_bMuted ? 0.0f : m_generalVolume;
	}

	static Sound GetSound(String _cueName)
	{
		return (m_soundBank != null) ? m_soundBank.GetSound(_cueName) : null;
	}

	static void AddLive(FlxSound _snd)
	{
		if (!_snd.m_bLive)
		{
			_snd.m_bLive = true;
			m_liveSounds.add(_snd);
		}
	}

	static void _applyVolumes()
	{
		for (FlxSound snd : m_liveSounds)
		{
			snd.applyVolume();
		}
	}
}
