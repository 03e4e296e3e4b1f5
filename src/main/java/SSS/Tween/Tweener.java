/*
 * Drives a timed interpolation of a property on a Tweenable. Each Update first counts down an
 * optional delay, then advances a timer by FlxG.elapsed, turns it into a 0–1 fraction, passes that
 * through the manager's easing and hands it to the subclass's SetValue. Subclasses decide how the
 * fraction becomes a property value, capture the starting value when the delay runs out, and swap
 * the ends for ping-pong. When the timer reaches the duration, a non-looping tweener fires its
 * callback and removes itself from the manager, while a looping or ping-pong one restarts its
 * timer.
 */
package SSS.Tween;

import SSS.Events.CallbackSimple;

import org.caltavik.FlxG;

public abstract class Tweener
{
    protected float m_delay=0;
    public float Delay()
    {
        return m_delay;
    }

    protected float m_timer;
    protected float m_time; // final duration
    protected TweenManager.EaseType m_easeType;
    protected Tweenable m_tweenable;
    protected TweenManager m_manager;
    public Tweenable Tweenable()
    {
        return m_tweenable;
    }

    protected boolean m_bPingpong=false;
    public boolean Pingpong()
    {
        return m_bPingpong;
    }

    public void Pingpong(boolean value)
    {
        m_bPingpong=value;
    }

    protected boolean m_bLoop=false;
    public boolean Loop()
    {
        return m_bLoop;
    }

    public void Loop(boolean value)
    {
        m_bLoop=value;
    }

    public boolean PingPongOrLoop()
    {
        if(!Loop() && !Pingpong())
            return false;
        return true;
    }

    protected CallbackSimple m_callbackFunctionOrNill=null;
    public Tweener()
    {

    }

    public Tweener(TweenManager _manager, Tweenable _tweenable, float _time, TweenManager.EaseType _easeType, float _delay, CallbackSimple _callbackFunctionOrNill)
    {
        m_timer=0.0f;
        m_time=_time;
        m_easeType=_easeType;
        m_tweenable=_tweenable;
        m_manager=_manager;
        m_delay=_delay;
        m_callbackFunctionOrNill=_callbackFunctionOrNill;
    }

    /**
     * Turns a looping or ping-pong tweener into a one-shot, so it finishes and is removed after
     * its current pass. Any remaining delay is capped at _maxTime. A tweener that already runs
     * once is left untouched.
     */
    public void BreakLoop(float _maxTime)
    {
        if(m_bLoop || m_bPingpong)
        {
            m_bLoop=false;
            m_bPingpong=false;
            if(m_delay>_maxTime)
                m_delay=_maxTime;
        }
    }

    public void Update()
    {
        // While the delay lasts, only the delay counts down. On the frame it reaches zero, the
        // tweenable's current value becomes the start value, and the timer then advances in that
        // same frame.
        if(m_delay>0)
        {
            m_delay-=FlxG.elapsed;
            if(m_delay<=0.0f)
            {
                SetTweenerToTweenableCurrentTween(); //setting begin value
            }
        }
        if(m_delay<=0.0f)
        {
            m_timer+=FlxG.elapsed;
            if(m_timer>m_time)
                m_timer=m_time; 									   // clamp to avoid overshooting the end value
            // For example, m_time 2 and m_timer 0.5 give p 0.25 before easing. A zero duration
            // jumps straight to the end value.
            float p=(m_time>0.0f) ? (m_timer/m_time) : 1.0f; // avoid division by zero

            p=m_manager.Ease(p, m_easeType); 				   // easing
            // setting property, values: 0.0f-1.0f
            SetValue(p);
            // if finished, removing
            if(m_timer>=m_time)
            {
                if(!m_bLoop && !m_bPingpong)
                {
                    // The callback gets this tweener and a null argument, and it runs before the
                    // tweener is removed from the manager.
                    if(m_callbackFunctionOrNill!=null)
                        m_callbackFunctionOrNill.onCallback(this, null);
                    m_manager.Remove(this); 			 // automatic erase

                }
                // not finished, resetting, loop or pingpong
                else
                {
                    // The timer restarts at zero. Any time past the end is not carried over,
                    // because it was already clamped away above.
                    m_timer=0.0f;
                    if(m_bPingpong)
                    {
                        // pingpong, swapping begin and end values
                        SwitchBeginEndValues();
                    }
                }
            }
        }
    }

    public abstract void SetValue(float p);
    public abstract void SetTweenableToBegin();

    protected abstract void SetTweenerToTweenableCurrentTween();

    protected abstract void SwitchBeginEndValues();
}
