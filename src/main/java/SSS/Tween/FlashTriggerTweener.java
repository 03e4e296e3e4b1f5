/*
 * Fires a one-time screen flash through FlxG.flash with the given color and the tweener's
 * duration, then removes itself from its TweenManager; it drives no Tweenable and passes null to
 * the base.
 */
package SSS.Tween;

import Microsoft.Xna.Framework.Color;

import SSS.Events.CallbackSimple;

import org.caltavik.FlxG;

public class FlashTriggerTweener extends Tweener 
{
	Color m_color;
	boolean m_bTriggered=false;
	
//=====================================
	public FlashTriggerTweener(TweenManager _manager, float time, Color _color, float _delay, CallbackSimple _callbackFunctionOrNill )
	{
		super(_manager, null, time, TweenManager.EaseType.EASE_INOUTSIN, _delay, _callbackFunctionOrNill);
		m_color = _color;
	}

//=====================================	
	public void SetValue(float p)
	{
		_startFlashOnce();
	}

	public void SetTweenableToBegin()
	{		
		_startFlashOnce();
	}

	protected void _startFlashOnce()
	{
		// The flag starts the flash only once, whether SetValue or SetTweenableToBegin reaches it
		// first.
		if(!m_bTriggered)
		{
			FlxG.flash.start(
					m_color,
					m_time,
					null,
					true
					);
			
			m_bTriggered =true;
			m_manager.Remove(this);
		}			
	}
	
	protected void SwitchBeginEndValues()
	{
	}

	protected void SetTweenerToTweenableCurrentTween()
	{
	}		
}
