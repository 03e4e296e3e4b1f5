/*
 * Keeps a list of active tweeners and steps each one once per update call. The tweeners animate a
 * tweenable's position, scale, volume, alpha, angle or color, or fire fade, flash, track and sound
 * triggers after a delay. Each factory method builds a tweener and appends it to the active list,
 * and most read the start value from the tweenable at call time. Remove only queues a tweener, and
 * the queue is flushed after the update loop, so the list never shrinks while it is being walked.
 * Ease maps a normalised time in 0..1 to eased progress.
 */
package SSS.Tween;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector3;

import SSS.Events.CallbackSimple;

import java.util.ArrayList;

import org.caltavik.FlxG;

public class TweenManager
{
	/**
	 * Selects the curve used by Ease; EASE_MAX only marks the count and falls to the default
	 * branch, which returns t unchanged.
	 */
	public enum EaseType
	{
		EASE_LINEAR,
		// Sinusoidal
		EASE_INOUTSIN,
		EASE_INSIN,
		EASE_OUTSIN,
		// Quadratic
		EASE_INQUAD,
		EASE_OUTQUAD,
		EASE_INOUTQUAD,
		// bounce
		EASE_INBOUNCE,
		EASE_OUTBOUNCE,
		EASE_INOUTBOUNCE,
		// Total count
		EASE_MAX
	};

	/**
	 * Used by the looping overloads; None leaves the tweener one-shot because neither Pingpong nor
	 * Loop is called.
	 */
	public enum LoopType
	{
		None,
		PingPong,
		Loop
	};

	/**
	 * The capacity of 100 only presizes the list; it grows past that as needed.
	 */
	ArrayList<Tweener> m_activeTweeners = new ArrayList<Tweener>(100);
	/**
	 * Pending removals; a duplicate entry does no harm because a second remove of the same tweener
	 * finds nothing.
	 */
	ArrayList<Tweener> m_toRemoveTweeners = new ArrayList<Tweener>(100);

	float m_time = 0.0f;
	/**
	 * True only while update walks the list; RemoveTweenable and RemoveTweenableLooped read it to
	 * decide whether they may flush removals at once.
	 */
	boolean m_bUpdating = false;

	public void update()
	{
		m_bUpdating = true;

		// Accumulates FlxG.elapsed across calls, and nothing in this class resets it, not even
		// Clear.
		m_time += FlxG.elapsed;

		// size() is read again on every pass, so a tweener appended during this loop is updated in
		// the same frame, and a Clear from inside a tweener ends the loop.
		for (int i = 0; i < m_activeTweeners.size(); i++)
		{
			m_activeTweeners.get(i).Update();
		}

		// Removal runs here, after the walk, so indexes stay stable while tweeners are being
		// queued for removal.
		_garbageCollect();

		m_bUpdating = false;
	}

	protected void _garbageCollect()
	{
		// List.remove(Object) matches with equals and drops only the first match.
		for (int i = 0; i < m_toRemoveTweeners.size(); i++)
		{
			m_activeTweeners.remove(m_toRemoveTweeners.get(i));
		}
		m_toRemoveTweeners.clear();
	}

	public void ToPosition(Tweenable _tweenable, Vector2 end, float time, EaseType easeType, float _delay,
			CallbackSimple _callbackFunctionOrNill)
	{
		// The start value is the tweenable's position at the moment of this call.
		PositionTweener pt = new PositionTweener(this, _tweenable, _tweenable.GetTweenPosition(), end, time, easeType, _delay,
				_callbackFunctionOrNill);

		m_activeTweeners.add(pt);
	}

	public void FromToPosition(Tweenable _tweenable, Vector2 start, Vector2 end, float time, EaseType easeType, float _delay,
			CallbackSimple _callbackFunctionOrNill)
	{
		PositionTweener pt = new PositionTweener(this, _tweenable, start, end, time, easeType, _delay, _callbackFunctionOrNill);

		// Unlike ToPosition, this snaps the tweenable to start immediately, even while a delay is
		// still pending.
		pt.SetTweenableToBegin();

		m_activeTweeners.add(pt);
	}

	public void ToScale(Tweenable _tweenable, Vector2 end, float time, EaseType easeType, float _delay,
			CallbackSimple _callbackFunctionOrNill)
	{
		ScaleTweener st = new ScaleTweener(this, _tweenable, _tweenable.GetTweenScale(), end, time, easeType, _delay,
				_callbackFunctionOrNill);

		m_activeTweeners.add(st);
	}

	public void ToScale(Tweenable _tweenable, Vector2 end, float time, EaseType easeType, float _delay, LoopType _loop)
	{
		// The looping overloads take no callback and pass null; LoopType.None yields a plain
		// one-shot tween.
		ScaleTweener st = new ScaleTweener(this, _tweenable, _tweenable.GetTweenScale(), end, time, easeType, _delay, null);

		if (_loop == LoopType.PingPong)
		{
			st.Pingpong(true);
		}
		else if (_loop == LoopType.Loop)
		{
			st.Loop(true);
		}

		m_activeTweeners.add(st);
	}

	public void ToVolume(Tweenable _tweenable, float end, float time, EaseType easeType, float _delay,
			CallbackSimple _callbackFunctionOrNill)
	{
		VolumeTweener vt = new VolumeTweener(this, _tweenable, _tweenable.GetTweenVolume(), end, time, easeType, _delay,
				_callbackFunctionOrNill);

		m_activeTweeners.add(vt);
	}

	public void ToVolume(Tweenable _tweenable, float end, float time, EaseType easeType, float _delay, LoopType _loop)
	{
		VolumeTweener vt = new VolumeTweener(this, _tweenable, _tweenable.GetTweenVolume(), end, time, easeType, _delay, null);

		if (_loop == LoopType.PingPong)
		{
			vt.Pingpong(true);
		}
		else if (_loop == LoopType.Loop)
		{
			vt.Loop(true);
		}

		m_activeTweeners.add(vt);
	}

	public void ToAlpha(Tweenable _tweenable, float end, float time, EaseType easeType, float _delay,
			CallbackSimple _callbackFunctionOrNill)
	{
		AlphaTweener at = new AlphaTweener(this, _tweenable, _tweenable.GetTweenAlpha(), end, time, easeType, _delay,
				_callbackFunctionOrNill);

		m_activeTweeners.add(at);
	}

	public void ToAlpha(Tweenable _tweenable, float end, float time, EaseType easeType, float _delay, LoopType _loop)
	{
		AlphaTweener at = new AlphaTweener(this, _tweenable, _tweenable.GetTweenAlpha(), end, time, easeType, _delay, null);

		if (_loop == LoopType.PingPong)
		{
			at.Pingpong(true);
		}
		else if (_loop == LoopType.Loop)
		{
			at.Loop(true);
		}

		m_activeTweeners.add(at);
	}

	public void ToAngle(Tweenable _tweenable, float end, float time, EaseType easeType, float _delay,
			CallbackSimple _callbackFunctionOrNill)
	{
		AngleTweener at = new AngleTweener(this, _tweenable, _tweenable.GetTweenAngle(), end, time, easeType, _delay,
				_callbackFunctionOrNill);

		m_activeTweeners.add(at);
	}

	public void ToAngle(Tweenable _tweenable, float end, float time, EaseType easeType, float _delay, LoopType _loop)
	{
		AngleTweener at = new AngleTweener(this, _tweenable, _tweenable.GetTweenAngle(), end, time, easeType, _delay, null);

		if (_loop == LoopType.PingPong)
		{
			at.Pingpong(true);
		}
		else if (_loop == LoopType.Loop)
		{
			at.Loop(true);
		}

		m_activeTweeners.add(at);
	}

	public void ToColor(Tweenable _tweenable, Vector3 end, float time, EaseType easeType, float _delay,
			CallbackSimple _callbackFunctionOrNill)
	{
		ColorTweener ct = new ColorTweener(this, _tweenable, _tweenable.GetTweenColor(), end, time, easeType, _delay,
				_callbackFunctionOrNill);

		m_activeTweeners.add(ct);
	}

	public void Fade(Tweenable _tweenable, float time, Color _color, boolean _fadeIn, float _delay)
	{
		FadeTriggerTweener ftt = new FadeTriggerTweener(this, _tweenable, time, _color, _fadeIn, _delay, null);
		m_activeTweeners.add(ftt);

		// Only an undelayed fade is stepped once here, so it applies this frame; every later
		// update steps it again. Flash, track and sound triggers get no such immediate step.
		if (_delay <= 0)
		{
			ftt.Update();
		}
	}

	public void Flash(float time, Color _color, float _delay)
	{
		FlashTriggerTweener ftt = new FlashTriggerTweener(this, time, _color, _delay, null);
		m_activeTweeners.add(ftt);
	}

	public void TriggerTracks(String _track1OrNil, String _track2OrNil, float time, float _delay)
	{
		TracksTriggerTweener ttt = new TracksTriggerTweener(this, _track1OrNil, _track2OrNil, time, _delay, null);
		m_activeTweeners.add(ttt);
	}

	public void TriggerSound(String _soundId, float _delay)
	{
		SoundTriggerTweener stt = new SoundTriggerTweener(this, _soundId, _delay, null);
		m_activeTweeners.add(stt);
	}

	public void Clear()
	{
		// Emptying both lists also discards any removals queued before the clear.
		m_activeTweeners.clear();
		m_toRemoveTweeners.clear();
	}

	public void BreakLoop(float _maxTime)
	{
		for (int i = 0; i < m_activeTweeners.size(); i++)
		{
			m_activeTweeners.get(i).BreakLoop(_maxTime);
		}
	}

	/**
	 * With b=0, c=1 and d=1 fixed, t is expected in 0..1, and each curve runs from 0 at t=0 to 1
	 * at t=1; for example, EASE_INQUAD at t=0.5 gives 0.25.
	 */
	public float Ease(float t, EaseType easeType)
	{
		float b = 0;
		float c = 1;
		float d = 1;

		float td = t / d;

		switch (easeType)
		{
			case EASE_INOUTSIN:
			{
				// Half a cosine wave over pi, so t=0.5 gives -0.5*(cos(pi/2)-1)=0.5.
				return (float) (-c / 2.0f * (Math.cos(3.14159f * t / d) - 1.0) + b);
			}
			case EASE_INSIN:
			{
				// 1.5708 approximates pi/2, so t=1 gives about 1-cos(pi/2)=1.
				return (float) (-c * Math.cos(t / d * 1.5708f) + c + b);
			}
			case EASE_OUTSIN:
			{
				return (float) (c * Math.sin(t / d * 1.5708f) + b);
			}
			case EASE_INQUAD:
			{
				return c * td * td + b;
			}
			case EASE_OUTQUAD:
			{
				// With d=1 this is t*(2-t), so t=0.5 gives 0.75.
				return -c * td * (t - 2) + b;
			}
			case EASE_INOUTQUAD:
			{
				// Doubling t makes each half run 0..1; t=0.25 gives td=0.5 and a result of 0.125.
				td = t / (d / 2.0f);
				if (td < 1.0f)
				{
					return c / 2 * (td * td) + b;
				}

				// The prefix decrement shifts td into the second half before use; t=0.75 gives
				// td=0.5, then -0.5*(0.5*-1.5-1)=0.875.
				return -c / 2 * ((--td * (td - 2)) - 1) + b;
			}
			case EASE_INBOUNCE:
			{
				// Mirrors OUTBOUNCE in both time and value, so t=0.25 yields 1-Ease(0.75,
				// OUTBOUNCE).
				return c - Ease((1 - t), EaseType.EASE_OUTBOUNCE) + b;
			}
			case EASE_OUTBOUNCE:
			{
				t /= d;
				// Four parabolic arcs split at 1/2.75, 2/2.75 and 2.5/2.75, each offset to its own
				// centre; at t=1 the last arc gives 7.5625*(0.125/2.75)^2+0.984375=1.
				if (t < (1 / 2.75f))
				{
					return c * (7.5625f * t * t) + b;
				}
				else if (t < (2 / 2.75f))
				{
					t -= (1.5f / 2.75f);
					return c * (7.5625f * t * t + .75f) + b;
				}
				else if (t < (2.5f / 2.75f))
				{
					t -= (2.25f / 2.75f);
					return c * (7.5625f * t * t + .9375f) + b;
				}
				else
				{
					t -= (2.625f / 2.75f);
					return c * (7.5625f * t * t + .984375f) + b;
				}
			}
			case EASE_INOUTBOUNCE:
			{
				// The first half plays INBOUNCE over doubled time scaled to 0..0.5, and the second
				// plays OUTBOUNCE lifted to 0.5..1, so t=0.5 gives 0.5.
				if (t < d / 2)
				{
					return Ease(t * 2, EaseType.EASE_INBOUNCE) * 0.5f + b;
				}
				else
				{
					return Ease(t * 2 - d, EaseType.EASE_OUTBOUNCE) * 0.5f + c * 0.5f + b;
				}
			}
			case EASE_LINEAR:
			// Also reached by EASE_MAX and any value not listed above.
			default:
			{
				return t;
			}
		}
	}

	public void Remove(Tweener _tweener)
	{
		// Only queues the tweener; when called outside update, nothing is dropped until the next
		// update or a RemoveTweenable call flushes the queue.
		m_toRemoveTweeners.add(_tweener);
	}

	public void RemoveTweenableLooped(Tweenable _tweenable)
	{
		for (int i = 0; i < m_activeTweeners.size(); i++)
		{
			// Tweeners whose Tweenable() is null are skipped, and only those flagged
			// PingPongOrLoop are queued, so one-shot tweens on the same tweenable keep running.
			if (m_activeTweeners.get(i).Tweenable() != null && m_activeTweeners.get(i).Tweenable().equals(_tweenable)
					&& (m_activeTweeners.get(i).PingPongOrLoop()))
			{
				Remove(m_activeTweeners.get(i));
			}
		}

		// Inside update the flush waits for the end of that update; outside it, the matching
		// tweeners are dropped at once.
		if (!m_bUpdating)
			_garbageCollect();
	}

	public void RemoveTweenable(Tweenable _tweenable)
	{
		for (int i = 0; i < m_activeTweeners.size(); i++)
		{
			// The same match as RemoveTweenableLooped, except that one-shot and looping tweens are
			// removed alike.
			if (m_activeTweeners.get(i).Tweenable() != null && m_activeTweeners.get(i).Tweenable().equals(_tweenable))
			{
				Remove(m_activeTweeners.get(i));
			}
		}

		if (!m_bUpdating)
			_garbageCollect();
	}
}
