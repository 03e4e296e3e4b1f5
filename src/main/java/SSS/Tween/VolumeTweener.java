/*
 * Tweens a volume on a Tweenable by mixing a start and an end volume linearly with the eased
 * fraction. When the delay ends, the start is replaced by the tweenable's current volume.
 * Ping-pong swaps start and end, so each pass plays in the opposite direction.
 */
package SSS.Tween;

import SSS.Events.CallbackSimple;

public class VolumeTweener extends Tweener
{
    protected float m_start; // start volume
    protected float m_end; // end volume

    public VolumeTweener(TweenManager _manager, Tweenable tweenable, float start, float end, float time, TweenManager.EaseType easeType, float _delay, CallbackSimple _callbackFunctionOrNill)
    {
        super(_manager, tweenable, time, easeType, _delay, _callbackFunctionOrNill);
        m_start=start;
        m_end=end;
    }

    @Override
    public void SetValue(float p)
    {
        // For example, start 0, end 1 and p 0.25 give volume 0.25. At p 0 the result is exactly
        // the start, and at p 1 it is exactly the end.
        m_tweenable.TweenVolume((1.0f-p)*m_start+p*m_end);
    }

    @Override
    public void SetTweenableToBegin()
    {
        m_tweenable.TweenVolume(m_start);
    }

    @Override
    protected void SwitchBeginEndValues() //pingpong
    {
        float tmp=m_start;
        m_start=m_end;
        m_end=tmp;
    }

    @Override
    protected void SetTweenerToTweenableCurrentTween()
    {
        m_start=m_tweenable.GetTweenVolume();
    }
}
