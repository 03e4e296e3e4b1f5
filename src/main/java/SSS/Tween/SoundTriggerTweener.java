/*
 * Plays a sound once, after the tweener's delay, then takes itself out of its manager. It animates
 * nothing: there is no tweenable, so both interpolation hooks only fire the one-shot play.
 */
package SSS.Tween;

import SSS.Events.CallbackSimple;

import org.caltavik.FlxSound;

public class SoundTriggerTweener extends Tweener
{
	FlxSound m_sound = null;
	
	boolean m_bTriggered = false;
	
	public SoundTriggerTweener(TweenManager _manager, String _soundId, float _delay, CallbackSimple _callbackFunctionOrNill)
	{
		// With a null tweenable, duration 1 and the ease type only fill the base constructor's
		// arguments.
		super(_manager, null, 1, TweenManager.EaseType.EASE_INOUTSIN, _delay, _callbackFunctionOrNill);
		
		m_sound = new FlxSound();
		m_sound.loadEmbedded(_soundId, false, true, true);
	}
	
	@Override
	public void SetValue(float p)
	{
		_playSoundOnce();
	}
	
	@Override
	public void SetTweenableToBegin()
	{
		_playSoundOnce();
	}
	
	protected void _playSoundOnce()
	{
		// The flag stops a second play if either hook runs again after the first trigger.
		if (false == m_bTriggered)
		{
			m_sound.play();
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
