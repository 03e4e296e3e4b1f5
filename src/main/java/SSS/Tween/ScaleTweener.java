/*
 * Animates a Tweenable's scale from a start vector to an end vector. SetValue blends the two pairs
 * by progress p, SetTweenableToBegin snaps to the start, and the other two overrides let the tween
 * run reversed or start from the object's current scale.
 */
package SSS.Tween;

import Microsoft.Xna.Framework.Vector2;

import SSS.Events.CallbackSimple;

public class ScaleTweener extends Tweener
{	
	protected Vector2 m_start;
	protected Vector2 m_end;
	
	public ScaleTweener(TweenManager _manager, Tweenable tweenable, Vector2 start, Vector2 end, float time, TweenManager.EaseType easeType, float _delay, CallbackSimple _callbackFunctionOrNill)
	{
		super(_manager, tweenable, time, easeType, _delay, _callbackFunctionOrNill);
		
		m_start = start;
		m_end = end;
	}
	
	@Override
	public void SetValue(float p)
	{
		// Linear blend per axis: start (1,1), end (2,4), p=0.5 gives (1.5, 2.5).
		m_tweenable.TweenScale((1-p) * m_start.X + p * m_end.X, (1-p) * m_start.Y + p * m_end.Y);
	}
	
	@Override
	public void SetTweenableToBegin()
	{
		m_tweenable.TweenScale(m_start.X, m_start.Y);
	}
	
	@Override
	protected void SwitchBeginEndValues()
	{
		// Only the references are swapped, so a later SetValue runs from the old end back to the
		// old start.
		Vector2 tmp = m_start;
		m_start = m_end;
		m_end = tmp;
	}
	
	@Override
	protected void SetTweenerToTweenableCurrentTween()
	{
		// Only the start is replaced; the end target stays as constructed.
		m_start = m_tweenable.GetTweenScale();
	}
}
