/*
 * Animates a Tweenable's color by blending each component of two Vector3 values with the same
 * progress p, passing X, Y and Z as the three color channels.
 */
package SSS.Tween;

import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector3;

import SSS.Events.CallbackSimple;

public class ColorTweener extends Tweener 
{			
	protected Vector3 m_start;	
	protected Vector3 m_end;	
	
//=====================================
	public ColorTweener(TweenManager _manager, Tweenable tweenable, Vector3 start, Vector3 end, float time, TweenManager.EaseType easeType, float _delay, CallbackSimple _callbackFunctionOrNill )
	{
		super(_manager, tweenable, time, easeType, _delay, _callbackFunctionOrNill);
		m_start = start;
		m_end = end;
	}
	
	protected void Init( TweenManager _manager, Tweenable tweenable, Vector2 start, Vector2 end, float time, TweenManager.EaseType easeType) 
	{
				
	}

//=====================================	
	public void SetValue(float p)
	{				
		// Each channel blends on its own: start (1,0,0), end (0,0,1) and p 0.5 give (0.5,0,0.5).
		m_tweenable.TweenColor(
				(1.0f - p) * m_start.X + p * m_end.X,
				(1.0f - p) * m_start.Y + p * m_end.Y,
				(1.0f - p) * m_start.Z + p * m_end.Z
				);
	}
	
	public void SetTweenableToBegin()
	{
		m_tweenable.TweenColor(m_start.X, m_start.Y, m_start.Z);
	}

	protected void SwitchBeginEndValues()
	{
		// Swaps the references rather than copying components, so each field keeps pointing at one
		// of the original vectors.
		Vector3 tmp = m_start;
		m_start = m_end;
		m_end = tmp;
	}
	
	protected void SetTweenerToTweenableCurrentTween()
	{
		m_start = m_tweenable.GetTweenColor();
	}	

}
