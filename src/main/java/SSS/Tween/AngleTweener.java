/*
 * Animates one float angle on a Tweenable by blending linearly between a start and an end value,
 * with the progress p supplied through the Tweener base and its TweenManager.
 */
package SSS.Tween;

import SSS.Events.CallbackSimple;

public class AngleTweener extends Tweener 
{			
	protected float m_start;	
	protected float m_end;	
	
//=====================================
	public AngleTweener(TweenManager _manager, Tweenable tweenable, float start, float end, float time, TweenManager.EaseType easeType, float _delay, CallbackSimple _callbackFunctionOrNill )
	{
		super(_manager, tweenable, time, easeType, _delay, _callbackFunctionOrNill);
		m_start = start;
		m_end = end;
	}
	

//=====================================	
	public void SetValue(float p)
	{				
		// Linear blend: p of 0 gives m_start and 1 gives m_end, so start 0, end 90 and p 0.25 give
		// 22.5.
		m_tweenable.TweenAngle( (1.0f - p) * m_start + p * m_end);
	}
	
	public void SetTweenableToBegin()
	{				
		m_tweenable.TweenAngle(m_start);
	}

	protected void SwitchBeginEndValues()
	{
		float tmp = m_start;
		m_start = m_end;
		m_end = tmp;
	}
	
	protected void SetTweenerToTweenableCurrentTween()
	{
		m_start = m_tweenable.GetTweenAngle();
	}	

}
