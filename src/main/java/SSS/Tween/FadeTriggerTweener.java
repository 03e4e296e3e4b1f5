/*
 * Fades a Tweenable's alpha in or out with a fixed sine ease-in-out, after SetTweenableToBegin
 * sets its color from a given Color scaled to 0–1 channels.
 */
package SSS.Tween;

import Microsoft.Xna.Framework.Color;

import SSS.Events.CallbackSimple;

public class FadeTriggerTweener extends Tweener 
{			
	protected float m_start;	
	protected float m_end;
	
	Color m_color;
	boolean m_bFadeIn=false;
	
//=====================================
	public FadeTriggerTweener(TweenManager _manager, Tweenable _tweenable, float time, Color _color, boolean _fadeIn, float _delay, CallbackSimple _callbackFunctionOrNill )
	{
		super(_manager, _tweenable, time, TweenManager.EaseType.EASE_INOUTSIN, _delay, _callbackFunctionOrNill);				
		
		// Fade in runs alpha from 0 to 1; fade out runs from 1 to 0.
		m_start = _fadeIn?  0.0f : 1.0f;
		m_end = _fadeIn? 1.0f : 0.0f;
		m_color = _color;
		m_bFadeIn = _fadeIn;		
	}

//=====================================	
	public void SetValue(float p)
	{				
		m_tweenable.TweenAlpha( (1.0f - p) * m_start + p * m_end);
	}

	public void SetTweenableToBegin()
	{
		// Byte channels 0–255 become 0–1 floats, so 128 becomes about 0.502; the color is set only
		// here, while SetValue changes alpha alone.
		m_tweenable.TweenColor(
				m_color.R / 255.0f,
				m_color.G / 255.0f,
				m_color.B / 255.0f
				);			

		m_tweenable.TweenAlpha(m_start);
	}

	protected void SwitchBeginEndValues()
	{
		float tmp = m_start;
		m_start = m_end;
		m_end = tmp;
	}

	protected void SetTweenerToTweenableCurrentTween()
	{
	}	
}
