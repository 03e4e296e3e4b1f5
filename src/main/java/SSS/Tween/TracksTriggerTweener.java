/*
 * Starts one or two music tracks through the MusicManager singleton once, after the tweener's
 * delay, then removes itself from its manager. It has no tweenable, so both interpolation hooks
 * just fire the one-shot start.
 */
package SSS.Tween;

import SSS.Events.CallbackSimple;
import SSS.Managers.MusicManager;

public class TracksTriggerTweener extends Tweener
{
	String m_tracks1OrNil = null;
	String m_tracks2OrNil = null;

	boolean m_bTriggered = false;

	public TracksTriggerTweener(TweenManager _manager, String _tracks1OrNil, String _tracks2OrNil, float _fadeTime, float _delay,
			CallbackSimple _callbackFunctionOrNill)
	{
		// The fade time becomes the base duration; the ease type only fills the constructor's
		// argument.
		super(_manager, null, _fadeTime, TweenManager.EaseType.EASE_INOUTSIN, _delay, _callbackFunctionOrNill);

		m_tracks1OrNil = _tracks1OrNil;
		m_tracks2OrNil = _tracks2OrNil;
	}

	@Override
	public void SetValue(float p)
	{
		_startFlashOnce();
	}

	@Override
	public void SetTweenableToBegin()
	{
		_startFlashOnce();
	}

	protected void _startFlashOnce()
	{
		if (false == m_bTriggered)
		{
			// m_time comes from the base tweener; either track string is passed on as given, null
			// included.
			MusicManager.Instance().playTracks(m_tracks1OrNil, m_tracks2OrNil, m_time, false);
			m_bTriggered = true;
			m_manager.Remove(this);
		}
	}

	@Override
	protected void SwitchBeginEndValues()
	{
	}

	@Override
	protected void SetTweenerToTweenableCurrentTween()
	{
	}
}
