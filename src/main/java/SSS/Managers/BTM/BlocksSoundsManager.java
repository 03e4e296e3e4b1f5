/*
 * Plays block-related sound effects for a level, mapping each eBlocSoundEvent to a preloaded
 * FlxSound. Resource paths are first registered by id in the static library through
 * AddSoundToLibrary, and the constructor then loads every sound once into static fields that all
 * instances share. One-shot events call play directly, and TNT trigger, TNT bip and block break
 * are limited to one play per frame by flags that update() clears. Falling and burning loops are
 * reference counted, so a loop starts with the first active block and stops when the last one
 * ends.
 */
package SSS.Managers.BTM;

import Java.Tricks.ref;

import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Level;

import java.util.HashMap;

import org.caltavik.FlxSound;

public class BlocksSoundsManager
{
		//static Dictionary implementation for my ressources..
	static HashMap<String, String> BlocSoundsLibrary = new HashMap<String, String>(20);
	public static void AddSoundToLibrary(String _id, String _value)
	{
		BlocSoundsLibrary.put(_id, _value);
	}
		//a shortcut to the level:
	Level m_level = null;
	public BlocksSoundsManager(Level _level)
	{
		m_level = _level;
		// Loads sounds only on the first construction; later managers reuse the static FlxSound
		// objects.
		_buildSounds();
	}
	
	/**
	 * Stops only the two looping sounds, which are static and therefore shared with every other
	 * manager; one-shot sounds are left to finish.
	 */
	public void destroy()
	{
		m_sndFallLoop.stop();
		m_sndFireLoop.stop();
	}
	
	public enum eBlocSoundEvent
	{
		eBlocSoundEvent_Land,
		eBlocSoundEvent_Shake,
		eBlocSoundEvent_FallBegin,
		eBlocSoundEvent_FallEnd,
		eBlocSoundEvent_FireBegin,
		eBlocSoundEvent_FireEnd,
		eBlocSoundEvent_TntTrigger,
		eBlocSoundEvent_TntBip,
		eBlocSoundEvent_TntExplode,
		eBlocSoundEvent_BigMamaDestroyBloc,
		eBlocSoundEvent_FireDropBorn,
		eBlocSoundEvent_FireDropSplash,
		eBlocSoundEvent_LittleSlimeCrush, 
		eBlocSoundEvent_AllOreGathered,
		eBlocSoundEvent_BlockBreak,
		eBlocSoundEvent_BlockSpecial
	};
	
	/**
	 * Static, so once set, no later instance reloads anything, even if the library is changed
	 * afterwards.
	 */
	protected static boolean SoundInitialized = false;
	static FlxSound m_sndLanding = null;
	static FlxSound m_littleSlimCrush = null;
	
	static FlxSound m_sndBigDestroy = null;
	Vector2 m_sndBigDestroyEmitPos = Vector2.Zero();  
	
	static FlxSound m_sndBlocOreGathered = null;
	
	static FlxSound m_sndFireDropBorn = null; 
	Vector2 m_sndFireDropBornEmitPos = Vector2.Zero();
	
	static FlxSound m_sndFireDropSplash = null;
	Vector2 m_sndFireDropSplashEmitPos = Vector2.Zero();
	
	static FlxSound m_sndShakingDefault = null; 
	static FlxSound m_sndShakingIce = null; 
	static FlxSound m_sndShakingClay = null; 
	static FlxSound m_sndShakingObsidian = null;
	static FlxSound m_sndShakingSand = null;
	
	static FlxSound m_sndFallLoop = null; 
	/**
	 * Number of blocks currently falling; each FallBegin adds one and each FallEnd removes one,
	 * and the fall loop plays while it is above zero.
	 */
	int m_fallingBlocCounter = 0;
	
	static FlxSound m_sndFireLoop = null;
	
	int m_burningBlocCounter = 0;
	
	static FlxSound m_sndTntExplode  = null;	
	static FlxSound m_sndTntBip = null;
	/**
	 * Cleared by update(); while true, further TntBip events in the same frame are ignored.
	 */
	boolean m_sndTntBipThisFrame =false;
	
	boolean m_sndSndBreakThisFrame =false;
	static FlxSound m_sndBlocBreak = null;
	static FlxSound m_sndBlocSpecial = null;
	
	static FlxSound m_sndTntTrigger = null;
	boolean m_sndTntTriggerThisFrame =false;
	
	protected void _buildSounds()
	{
		// The second loadEmbedded flag is true only for the two loops below, and the fourth flag
		// is its opposite, the same pattern _createSound applies from _bLoop.
		if(!SoundInitialized)
		{
			m_sndBlocOreGathered = new FlxSound();
			m_sndBlocOreGathered.loadEmbedded(BlocSoundsLibrary.get("SndBlocOreGathered"), false, true, true);
			
			m_sndFireDropBorn = new FlxSound();
			m_sndFireDropBorn.loadEmbedded(BlocSoundsLibrary.get("SndBlocFireDropBorn"), false, true, true);
			
			m_sndFireDropSplash = new FlxSound();
			m_sndFireDropSplash.loadEmbedded(BlocSoundsLibrary.get("SndBlocFireDropSplash"), false, true, true);
			
			m_sndBigDestroy = new FlxSound();
			m_sndBigDestroy.loadEmbedded(BlocSoundsLibrary.get("SndBlocDestroy"), false, true, true);
			
			m_sndLanding = new FlxSound();
			m_sndLanding.loadEmbedded(BlocSoundsLibrary.get("SndBlocLand"), false, true, true);
			
			m_littleSlimCrush = new FlxSound();
			m_littleSlimCrush.loadEmbedded(BlocSoundsLibrary.get("SndSlimeCrush"), false, true, true);
			
			m_sndShakingDefault = new FlxSound();
			m_sndShakingDefault.loadEmbedded(BlocSoundsLibrary.get("SndBlocShakeDefault"), false, true, true);
			
			m_sndShakingIce = new FlxSound();
			m_sndShakingIce.loadEmbedded(BlocSoundsLibrary.get("SndBlocShakeIce"), false, true, true);
			
			m_sndShakingClay = new FlxSound();
			m_sndShakingClay.loadEmbedded(BlocSoundsLibrary.get("SndBlocShakeClay"), false, true, true);
			
			m_sndShakingObsidian = new FlxSound();
			m_sndShakingObsidian.loadEmbedded(BlocSoundsLibrary.get("SndBlocShakeObsidian"), false, true, true);
			
			m_sndShakingSand = new FlxSound();
			m_sndShakingSand.loadEmbedded(BlocSoundsLibrary.get("SndBlocShakeSand"), false, true, true);
			
			m_sndBlocBreak = new FlxSound();
			m_sndBlocBreak.loadEmbedded(BlocSoundsLibrary.get("SndBlocBreak"), false, true, true);
			
			m_sndBlocSpecial = new FlxSound();
			m_sndBlocSpecial.loadEmbedded(BlocSoundsLibrary.get("SndBlocSpecial"), false, true, true);
			
			m_sndFallLoop = new FlxSound();
			m_sndFallLoop.loadEmbedded(BlocSoundsLibrary.get("SndBlocFallLoop"), true, true, false);
			
			m_sndFireLoop = new FlxSound();
			m_sndFireLoop.loadEmbedded(BlocSoundsLibrary.get("SndBlocFireLoop"), true, true, false);
			
			m_sndTntExplode = new FlxSound();
			m_sndTntExplode.loadEmbedded(BlocSoundsLibrary.get("SndBlocTntExplode"), false, true, true);
			
			m_sndTntBip = new FlxSound();
			m_sndTntBip.loadEmbedded(BlocSoundsLibrary.get("SndBlocTntBip"), false, true, true);			
			
			m_sndTntTrigger = new FlxSound();
			m_sndTntTrigger.loadEmbedded(BlocSoundsLibrary.get("SndBlocTntTrigger"), false, true, true);			
			
			SoundInitialized = true;
		}		
	}	
	
	protected void _createSound(FlxSound _snd, String _id, boolean _bLoop)
	{
		_snd = new FlxSound();
		// The second flag takes _bLoop and the fourth flag takes !_bLoop, matching the one-shot
		// and loop loads in _buildSounds.
		_snd.loadEmbedded(BlocSoundsLibrary.get(_id), _bLoop, true, !_bLoop);
	}	
	
	/**
	 * Changes only volume, so the loops keep playing and their counters stay as they are; passing
	 * false restores full volume of 1.0.
	 */
	public void muteLoopedSounds(boolean _bVolumeToZero)
	{
		float volume = (_bVolumeToZero) ? 0.0f : 1.0f;
		m_sndFireLoop.volume(volume);
		m_sndFallLoop.volume(volume);
	}
	
	/**
	 * Must run once per frame before events are triggered, otherwise the throttled sounds stay
	 * blocked after their first play.
	 */
	public void update()
	{
		m_sndTntBipThisFrame = false;
		m_sndSndBreakThisFrame =false;
		m_sndTntTriggerThisFrame = false;
	}
	
	protected void _updateNearestSound(boolean _playThisFrame, FlxSound _sound, Vector2 _emitPos, float _nearestDistance)
	{
		if(_playThisFrame)
		{
			// Plays at the emitter position with the main player's center as the listener point.
			_sound.play(_emitPos.X, _emitPos.Y, m_level.MainPlayer().getCenterX(), m_level.MainPlayer().getCenterY());
			_playThisFrame = false;
			_nearestDistance = Float.MAX_VALUE;			
		}
	}	
	
	protected void _checkTriggerAttenuatedSound(Actor _triggerer,
			float _nearestDistance,
			Vector2 _emitPos,
			boolean _playThisFrame)
	{
		// Uses squared distance, which avoids a square root and still keeps the order, so it is
		// compared against a squared nearest value.
		float d = m_level.MainPlayer().distanceSquared(_triggerer);
		if (d < _nearestDistance)
		{
			_nearestDistance = d;
			_emitPos.X = _triggerer.getCenterX();
			_emitPos.Y = _triggerer.getCenterY();
			_playThisFrame = true;
		}		
	}
	
	public void triggerBlocSoundEvent(eBlocSoundEvent _sndEvent, Actor _triggerer)
	{
		switch(_sndEvent)
		{
		case eBlocSoundEvent_BigMamaDestroyBloc:
			break;
		case eBlocSoundEvent_FireDropBorn:
			break;
		case eBlocSoundEvent_FireDropSplash:
			break;
		case eBlocSoundEvent_Land:
			// Plays unthrottled, so several landings in one frame each call play.
			this.m_sndLanding.play();
			break;
		case eBlocSoundEvent_Shake:
			// The triggerer's material picks the shake variant, so _triggerer must not be null for
			// this event.
			_shakeDependingMaterial(_triggerer.Material());
			break;
		case eBlocSoundEvent_FallBegin:
			// The int counter is copied into the shared ref, updated by the helper, then copied
			// back, because a Java int cannot be passed by reference.
			m_refIntHelper.set(m_fallingBlocCounter);
			_loopingSoundBegin(this.m_sndFallLoop, m_refIntHelper);
			m_fallingBlocCounter = m_refIntHelper.get();
			break;
		case eBlocSoundEvent_FallEnd:
			m_refIntHelper.set(m_fallingBlocCounter);
			_loopSoundEnd(this.m_sndFallLoop, m_refIntHelper);
			m_fallingBlocCounter = m_refIntHelper.get();
			break;
		case eBlocSoundEvent_FireBegin:
			m_refIntHelper.set(m_burningBlocCounter);
			_loopingSoundBegin(this.m_sndFireLoop, m_refIntHelper);
			m_burningBlocCounter = m_refIntHelper.get();
			break;
		case eBlocSoundEvent_FireEnd:
			m_refIntHelper.set(m_burningBlocCounter);
			_loopSoundEnd(this.m_sndFireLoop, m_refIntHelper);
			m_burningBlocCounter = m_refIntHelper.get();
			break;
		case eBlocSoundEvent_TntTrigger:
			// For example, three TNT blocks triggering in one frame produce one play; after
			// update() the next trigger plays again.
			if(!m_sndTntTriggerThisFrame)
			{
				m_sndTntTrigger.play();
				m_sndTntTriggerThisFrame = true;				
			}
			break;
		case eBlocSoundEvent_TntBip:
			if(!m_sndTntBipThisFrame)
			{
				m_sndTntBip.play();
				m_sndTntBipThisFrame = true;				
			}
			break;
		case eBlocSoundEvent_TntExplode:
			this.m_sndTntExplode.play();			
			break;		
		case eBlocSoundEvent_LittleSlimeCrush:
			this.m_littleSlimCrush.play();
			break;
		case eBlocSoundEvent_AllOreGathered:
			this.m_sndBlocOreGathered.play();
			break;
		case eBlocSoundEvent_BlockBreak:
			if(!m_sndSndBreakThisFrame)
			{
				m_sndBlocBreak.play();
				m_sndSndBreakThisFrame = true;
			}
			break;
		case eBlocSoundEvent_BlockSpecial:
			m_sndBlocSpecial.play();
			break;
		}
	}
	
	/**
	 * Sand, Ice, Obsidian and Clay have their own sounds, and every other material falls to the
	 * default shake.
	 */
	protected void _shakeDependingMaterial(Actor.eActorMaterial _material)
	{
		switch (_material)
		{
		case eActorMaterial_Sand:
			m_sndShakingSand.play();
			break;
		case eActorMaterial_Ice:
			m_sndShakingIce.play();
			break;
		case eActorMaterial_Obsidian:
			m_sndShakingObsidian.play();
			break;
		case eActorMaterial_Clay:
			m_sndShakingClay.play();
			break;				
		default:
			m_sndShakingDefault.play();			
			break;
		}
	}	
	
	/**
	 * Single reusable holder for the counter round trip in triggerBlocSoundEvent; it holds a
	 * meaningful value only during one such round trip.
	 */
	ref<Integer> m_refIntHelper = new ref<Integer>(0);  
	protected void _loopingSoundBegin(FlxSound _snd, ref<Integer> _counterRef)
	{
		int _counter = _counterRef.get();
		// Starts the loop only for the first active block, and the playing() check avoids
		// restarting a loop that is still audible. The count grows on every call: two FallBegin
		// events play once and leave 2.
		if (_counter == 0 && !_snd.playing())
		{
			_snd.play();
		}
		++_counter;
		_counterRef.set(_counter);
	}
	
	/**
	 * Continuing that example, the first FallEnd takes 2 to 1 and the loop keeps going, and the
	 * second takes it to 0 and stops the loop.
	 */
	protected void _loopSoundEnd(FlxSound _snd, ref<Integer> _counterRef)
	{
		int _counter = _counterRef.get();
		if (_counter > 0)
		{
			if (--_counter == 0)
			{
				_snd.stop();
			}
		}
		else
		{
			// An end with no matching begin stops the sound anyway, and the count stays at 0
			// instead of going negative.
			_snd.stop(); 
		}	
		_counterRef.set(_counter);
	}			
}
