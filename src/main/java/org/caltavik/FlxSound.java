package org.caltavik;

import Microsoft.Xna.Framework.Audio.Sound;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector3;

import SSS.Tween.Tweenable;

// A sound bank cue: play, loop, positional volume, fades; heard at volume * general volume
public class FlxSound implements Tweenable
{
	// positional play: full volume up to this distance, silent from the max one (in screen widths)
	static final float PositionalMinRadius = 0.25f;
	static final float PositionalMaxRadius = 1.0f;

	Sound m_sound = null;
	String m_cueSoundId = null;
	boolean m_bAllowMultiplePlay = true;
	boolean m_bUnstopable = false;
	float m_volume = 1.0f;
	float m_attenuation = 1.0f;
	float m_fade = 1.0f;
	float m_fadeSpeed = 0.0f; // per second: > 0 fading in, < 0 fading out
	boolean m_bLive = false; // in FlxSoundManager's list

	public FlxSound()
	{
	}

	// an unknown cue leaves the sound silent
	public void loadEmbedded(String _soundId, boolean _bLooped, boolean _bCue, boolean _bAllowMultiplePlay)
	{
		_stop();
		m_cueSoundId = _soundId;
		m_bAllowMultiplePlay = _bAllowMultiplePlay;
		m_sound = FlxSoundManager.GetSound(_soundId);
		if (m_sound != null)
			m_sound.loop(_bLooped);
	}

	public void play()
	{
		m_attenuation = 1.0f;
		_play();
	}

	// volume attenuated by the distance between the emitter and the listener
	public void play(float _emitX, float _emitY, float _listenerX, float _listenerY)
	{
		float dx = _emitX - _listenerX;
		float dy = _emitY - _listenerY;
		float dist = (float)Math.sqrt(dx * dx + dy * dy);
		float min = FlxG.width * PositionalMinRadius;
		float max = FlxG.width * PositionalMaxRadius;
		if (dist <= min)
			m_attenuation = 1.0f;
		else if (dist >= max)
			m_attenuation = 0.0f;
		else
			m_attenuation = 1.0f - (dist - min) / (max - min);
		if (m_attenuation > 0.0f)
			_play();
	}

	protected void _play()
	{
		if (m_sound == null)
			return;
		// a single-play sound restarts, a multi-play one overlaps its last play
		if (!m_bAllowMultiplePlay)
			m_sound.stop();
		m_sound.volume(_gain());
		m_sound.play();
		FlxSoundManager.AddLive(this);
	}

	// an Unstopable sound ignores it
	public void stop()
	{
		if (!m_bUnstopable)
			_stop();
	}

	public void stop(boolean _bForce)
	{
		if (_bForce || !m_bUnstopable)
			_stop();
	}

	protected void _stop()
	{
		m_fadeSpeed = 0.0f;
		m_fade = 1.0f;
		if (m_sound != null)
			m_sound.stop();
	}

	public boolean playing()
	{
		return m_sound != null && m_sound.isPlaying();
	}

	public float volume()
	{
		return m_volume;
	}

	public void volume(float _volume)
	{
		m_volume = _volume;
		applyVolume();
	}

	public String CueSoundId()
	{
		return m_cueSoundId;
	}

	public void Unstopable(boolean _bUnstopable)
	{
		m_bUnstopable = _bUnstopable;
	}

	// plays from silence up to the volume
	public void fadeIn(float _seconds)
	{
		m_fade = 0.0f;
		m_fadeSpeed = (_seconds > 0.0f) ? 1.0f / _seconds : Float.MAX_VALUE;
		if (!playing())
			_play();
		FlxSoundManager.AddLive(this);
	}

	// down to silence, then stops
	public void fadeOut(float _seconds)
	{
		m_fadeSpeed = (_seconds > 0.0f) ? -1.0f / _seconds : -Float.MAX_VALUE;
		FlxSoundManager.AddLive(this);
	}

	public boolean IsFadingIn()
	{
		return m_fadeSpeed > 0.0f;
	}

	public boolean IsFadingOut()
	{
		return m_fadeSpeed < 0.0f;
	}

	public void destroy()
	{
		_stop();
		m_sound = null;
	}

	float _gain()
	{
		return m_volume * m_attenuation * m_fade * FlxSoundManager.GeneralVolume();
	}

	void applyVolume()
	{
		if (m_sound != null)
			m_sound.volume(_gain());
	}

	// by FlxSoundManager once a frame; false once the sound neither plays nor fades
	boolean update(float _elapsed)
	{
		if (m_fadeSpeed != 0.0f)
		{
			m_fade += m_fadeSpeed * _elapsed;
			if (m_fade >= 1.0f)
			{
				m_fade = 1.0f;
				m_fadeSpeed = 0.0f;
			}
			else if (m_fade <= 0.0f)
			{
				_stop();
			}
			applyVolume();
		}
		return m_fadeSpeed != 0.0f || playing();
	}

	@Override
	public void TweenVolume(float _volume)
	{
		volume(_volume);
	}

	@Override
	public float GetTweenVolume()
	{
		return m_volume;
	}

	// a sound has no position, colour, alpha, angle or scale to tween
	@Override
	public void TweenPosition(float x, float y) {}
	@Override
	public void TweenColor(float r, float g, float b) {}
	@Override
	public void TweenAlpha(float alpha) {}
	@Override
	public void TweenAngle(float angle) {}
	@Override
	public void TweenScale(float scaleX, float scaleY) {}
	@Override
	public Vector2 GetTweenPosition() { return Vector2.Zero(); }
	@Override
	public Vector2 GetTweenScale() { return Vector2.One(); }
	@Override
	public Vector3 GetTweenColor() { return Vector3.One(); }
	@Override
	public float GetTweenAlpha() { return 1.0f; }
	@Override
	public float GetTweenAngle() { return 0.0f; }
}
