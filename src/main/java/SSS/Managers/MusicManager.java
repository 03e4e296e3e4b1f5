/*
 * Runs up to two looping music tracks, a main one and an additional one, as a singleton. Volume
 * fades go through a TweenManager that update() advances. playTracks passes each track through a
 * ref holder so _handleTween can replace it. New tracks start at volume 0 and fade in, while
 * replaced ones fade out and are stopped from the tween's completion callback. The general volume
 * is clamped between its min and max and pushed to FlxSoundManager.
 */
package SSS.Managers;

import Java.Tricks.ref;

import Microsoft.Xna.Framework.MathHelper;

import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Tween.TweenManager;
import SSS.Tween.Tweenable;
import SSS.Tween.VolumeTweener;

import org.caltavik.FlxG;
import org.caltavik.FlxSound;
import org.caltavik.FlxSoundManager;

public class MusicManager 
{

	public enum eFade 
	{
		FadeIn,
		FadeOut
	};
	
	public enum eTrack 
	{
		TrackMain,
		TrackAdditionnal,
	};
	
	float m_defaultVolume	= 1f;
	
	public float DefaultlVolume()
	{
		return m_defaultVolume;
	}
	
	float m_generalVolume	= 1f;
	/**
	 * Volume de base pour la musique (par défaut 1)
	 */
	public float GeneralVolume()
	{
		return m_generalVolume;
	}
	
	float m_generalVolumeMin	= 0f;
	/**
	 * Volume de base minimum pour la musique (par défaut 0)
	 */
	public float GeneralVolumeMin()
	{
		return m_generalVolumeMin;
	}
	
	float m_generalVolumeMax	= 1f;
	/**
	 * Volume de base maximum pour la musique (par défaut 1)
	 */
	public float GeneralVolumeMax()
	{
		return m_generalVolumeMax;
	}
	
	// Les pistes de musique.
	FlxSound m_baseTrack	= null;
	FlxSound m_addTrack		= null;
	
	// La façon dont elle sont manipuler.
	ref<FlxSound> m_baseTrackRef		= new ref<FlxSound>(null);
	/**
	 * Reused holders let _handleTween hand a replaced sound back. playTracks copies the field in
	 * before each call and out after it.
	 */
	ref<FlxSound> m_addTrackRef			= new ref<FlxSound>(null);
	
	TweenManager m_tweenManager	= null;
	
	// Le manager de la musique est un singleton.
	protected static MusicManager m_Instance = null;
	public static MusicManager Instance()
	{
		if( m_Instance == null )
			m_Instance = new MusicManager();
		
		return m_Instance;
	}
	
	protected MusicManager()
	{
		m_tweenManager	= new TweenManager();
	}
	
	// Helper holding a sound in a reference object.
	ref<FlxSound> m_refSoundHelper = new ref<FlxSound>(null);
	
	
	/**
	 * Calls Mute() only when the muted state disagrees with focus: muted while focused, or unmuted
	 * while unfocused.
	 */
	public void update()
	{
		// Mute / unmute automatically when the game loses or regains focus.
		if( FlxSoundManager.Muted() )
		{
				if( FlxG.hasFocus() )
					FlxSoundManager.Mute();
		}
		else
		{
			if( FlxG.hasFocus()==false )
				FlxSoundManager.Mute();
		}

		// Fades advance only here, so they stall if update() is not called each frame.
		m_tweenManager.update();
	}
	
	
	/**
	 * Does nothing when that track has no sound. A fade-out here does not stop the sound, which
	 * keeps playing at volume 0.
	 */
	public void fade( eTrack _track, eFade _fade, float _duration )
	{
		FlxSound snd = ( (_track == eTrack.TrackMain)?m_baseTrack:m_addTrack );
		boolean bFadeOut = (_fade == eFade.FadeOut);
		
		if( snd != null )
		{
			if( bFadeOut )
				_fadeOutSndTween( snd, _duration, false);
			else
				_fadeInSndTween( snd, _duration );
		}
	}
	
	public void  increaseGeneralVolumeAutoClamped(float _deltaVolume){
		setVolumeAutoClamped(m_generalVolume + _deltaVolume);
	}
	
	/**
	 * Example: a volume of 0.9 plus a delta of 0.3 gives 1.2, which is clamped to 1.
	 */
	public void setVolumeAutoClamped(float _volume){
		m_generalVolume = MathHelper.Clamp(_volume, m_generalVolumeMin, m_generalVolumeMax );	
		FlxSoundManager.SetGeneralVolume(m_generalVolume);
	}
	
	public void  defaultVolume(){
		setVolumeAutoClamped(m_defaultVolume);
	}
	
	
	/**
	 * A base track is marked unlocked only when another base track is already loaded with a
	 * different id. A null or empty id fades out and stops that track.
	 */
	public void playTracks( String _trackBaseOrNil, String _trackAddOrNil, float _fadeDurationOfZero, boolean _bForce )
	{
		if( _trackBaseOrNil != null && m_baseTrack != null && m_baseTrack.CueSoundId().equals(_trackBaseOrNil) == false )
			LevelDataBase.Instance().markTracksAsUnlocked(_trackBaseOrNil);
		
		m_baseTrackRef.set(m_baseTrack);
		_handleTween( _trackBaseOrNil, m_baseTrackRef, _fadeDurationOfZero, _bForce );
		m_baseTrack = m_baseTrackRef.get(); 
		
		m_addTrackRef.set(m_addTrack);
		_handleTween( _trackAddOrNil, m_addTrackRef, _fadeDurationOfZero, _bForce );
		m_addTrack = m_addTrackRef.get(); 
	}
	
	
	/**
	 * Handles three cases. A null or empty id retires the current sound. The same id restores it
	 * to full volume if it is quiet or stopped. A different id loads a new sound at volume 0 and
	 * retires the old one. A duration of zero or less switches instantly with no tween.
	 */
	protected void _handleTween( String _trackId, ref<FlxSound> _sndRef, float _fadeDurationOfZero, boolean _bForce )
	{
		FlxSound _snd = _sndRef.get();
		FlxSound oldSnd = null;
		FlxSound newSnd = null;
		
		if( _trackId != null && _trackId.length() == 0 )
			_trackId = null;
		
		if( _trackId == null )
		{
			if( _snd != null )
				oldSnd = _snd;
		}
		else if( _snd != null && _snd.CueSoundId().equals(_trackId) )
		{
			if( _snd.volume() < 1f || (_snd.playing()==false) )
			{
				// Cancels any running tween, such as a fade-out in progress, before bringing the
				// sound back to full volume.
				m_tweenManager.RemoveTweenable(_snd);
				
				if( _fadeDurationOfZero > 0f )
				{
					m_tweenManager.ToVolume((Tweenable)_snd, 1f, _fadeDurationOfZero, TweenManager.EaseType.EASE_LINEAR, 0f, (CallbackSimple)null);
				}
				else
				{
					_snd.volume(1f);
				}
				
				_playSnd(_snd);
			}
		}
		else
		{
			newSnd = new FlxSound();
			newSnd.loadEmbedded(_trackId, true, true, false );
			newSnd.volume(0f);
			
			if( _snd != null )
				oldSnd = _snd;
		}
		
		if( oldSnd != null )
		{
			if( _fadeDurationOfZero > 0f )
			{
				// Passing true makes the sound stop through m_onFadeOutDone once its volume
				// reaches 0.
				_fadeOutSndTween( oldSnd, _fadeDurationOfZero, true);
			}
			else
			{
				m_tweenManager.RemoveTweenable(oldSnd);
				m_refSoundHelper.set(oldSnd);
				_stopSnd(m_refSoundHelper);
				// The helper comes back holding null, so oldSnd becomes null after the sound is
				// stopped.
				oldSnd = m_refSoundHelper.get();
			}
		}
			
		if( newSnd != null )
		{
			_snd = newSnd;
			if( _fadeDurationOfZero > 0f )
			{
				_fadeInSndTween( newSnd, _fadeDurationOfZero );
			}
			else
			{
				m_tweenManager.RemoveTweenable(newSnd);
				newSnd.volume(1f);
				_playSnd(newSnd);
			}
		}
			
		// For a null id, _snd is left unchanged, so the field still refers to the retired sound
		// while it fades or after it stops.
		_sndRef.set(_snd);
	}
	
	protected void _playSnd( FlxSound _snd )
	{
		if( _snd != null && _snd.playing() == false )
		{
			_snd.play();
		}
	}
	
	/**
	 * Stops the sound, removes its tween and clears the holder to null.
	 */
	protected void _stopSnd( ref<FlxSound> _sndRef )
	{
		FlxSound _snd = _sndRef.get();
		if( _snd != null )
		{
			m_tweenManager.RemoveTweenable(_snd);
			_snd.stop(true);
			_snd = null;
		}
		
		_sndRef.set(_snd);
	}
	
	/**
	 * At volume 0 no tween starts, so even with the flag set the stop callback never fires and the
	 * sound is not stopped here.
	 */
	protected void _fadeOutSndTween(FlxSound _snd, float _fadeDuration, boolean _bCallBackStopSound )
	{
		m_tweenManager.RemoveTweenable(_snd);
		
		if( _snd.volume() != 0f )
		{
			if( _bCallBackStopSound )
				m_tweenManager.ToVolume(_snd, 0f, _fadeDuration, TweenManager.EaseType.EASE_LINEAR, 0f, m_onFadeOutDone );
			else
				m_tweenManager.ToVolume((Tweenable)_snd, 0f, _fadeDuration, TweenManager.EaseType.EASE_LINEAR, 0f, (CallbackSimple)null );
		}
	}
	
	/**
	 * Playback starts at once while the volume tween runs. At volume 1 the sound just plays.
	 */
	protected void _fadeInSndTween(FlxSound _snd, float _fadeDuration)
	{
		m_tweenManager.RemoveTweenable(_snd);
		
		if( _snd.volume() != 1f )
			m_tweenManager.ToVolume((Tweenable)_snd,1f,_fadeDuration, TweenManager.EaseType.EASE_LINEAR, 0f, (CallbackSimple)null );
		
		_playSnd(_snd);
	}
	
	CallbackSimple m_onFadeOutDone = new CallbackSimple()
			{
				@Override
				public void onCallback(Object _sender, Object _args) {
					_onFadeOutDone(_sender, _args);
				}
			};

	/**
	 * The sender is the finished VolumeTweener. The casts rely on it having been created by
	 * _fadeOutSndTween for a FlxSound.
	 */
	protected void _onFadeOutDone(Object _sender, Object _e)
	{
		VolumeTweener vt = (VolumeTweener)_sender;
		FlxSound snd = (FlxSound)vt.Tweenable();
		m_tweenManager.RemoveTweenable(snd);
		snd.stop(true);
	}
	
	protected void _onFadeInDone(Object _sender, Object _e)
	{
		VolumeTweener vt = (VolumeTweener)_sender;
		FlxSound snd = (FlxSound)vt.Tweenable();
	}
}
