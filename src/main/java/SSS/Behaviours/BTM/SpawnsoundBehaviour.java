/*
 * Starts and manages level music from a sound-spawner actor. In playable mode, init hides the
 * actor, counts it on its level, reads the fade times from parameters and asks the MusicManager
 * singleton to start the base and additional tracks. It also keeps the main player's behaviour so
 * that each update can watch for mode changes. When the player enters Bloc mode, the additional
 * track fades out. Entering Camera or Move straight from Bloc fades it back in. In edit mode the
 * actor stays visible and does nothing.
 */
package SSS.Behaviours.BTM;

import SSS.Actor;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.Managers.MusicManager;

import org.caltavik.FlxG;
import org.caltavik.FlxSound;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class SpawnsoundBehaviour extends Behaviour
{
	String	m_baseTrackSoundIdOrNil = null;
	String	m_addTrackSoundIdOrNil  = null;
	
	float 	m_fadeInTime = 1.0f;
	float 	m_fadeOutTime = 1.0f;
	boolean m_bNoFadeFirstTime = false;
	
	PlayerBehaviour m_playerBehaviour;
	
	public SpawnsoundBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material)
	{
		super(_id, _owner, _material);
	}

	@Override
	protected void initOwnerCaltavikProperties()
	{
	}
	
	@Override
	public void init()
	{
		// Visible only when the level is not playable, so the spawner shows as a marker while
		// editing and is hidden in play.
		m_owner.visible = !m_owner.Level().PlayableMode();
		
		if (m_owner.Level().PlayableMode())
		{
			m_owner.Level().incrementSoundSpawnerCount();
			
			m_fadeInTime  = getFloatParameter("FadeInTime");
			m_fadeOutTime = getFloatParameter("FadeOutTime");
			
			// Any positive parameter value sets the flag; zero or a negative value leaves it
			// false.
			m_bNoFadeFirstTime = (getIntParameter("NoFadeFirstPlay") > 0);
			
			boolean bForce = false;
			// The local level editor mode passes true as the last argument of playTracks; every
			// other game mode passes false.
			if(GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor)
				bForce = true;
			
			MusicManager.Instance().playTracks(getStringParameter("BaseOrNil"), getStringParameter("AddOrNil"), m_fadeInTime, bForce);
			
			// Requires the main player to carry a behaviour registered as "player" that is a
			// PlayerBehaviour, or the cast fails; update dereferences this field every playable
			// frame.
			m_playerBehaviour = (PlayerBehaviour) m_owner.Level().MainPlayer().getBehaviour("player");
		}
	}
	
	@Override
	public void deinit()
	{
		
	}
	
	protected void _unstopableSound(FlxSound _snd, boolean _bUnstopable)
	{
		if(_snd != null)
		{
			_snd.Unstopable(_bUnstopable);
		}
	}
	
	protected void _playSound(FlxSound _snd)
	{
		if(_snd != null)
		{
			_snd.play();
		}
	}
	
	protected void _setSoundVolume(FlxSound _snd, float _volume)
	{
		if(_snd != null)
		{
			_snd.volume(_volume);
		}
	}
	
	protected void _fade(boolean _fadeIn, FlxSound _snd)
	{
		if(_snd != null)
		{
			// The volume is reset to 1 before fadeIn or fadeOut starts, so each fade begins from
			// full volume.
			if(_fadeIn && !_snd.IsFadingIn())
			{
				_snd.volume(1.0f);
				
				_snd.fadeIn(m_fadeInTime);
			}
			else if(!_snd.IsFadingOut())
			{
				_snd.volume(1.0f);
				
				_snd.fadeOut(m_fadeOutTime);
			}
		}
	}
	
	protected FlxSound _initSound(String _id, float _volume)
	{
		FlxSound snd = null;
		// An empty id returns null, which the null-checking helpers above accept; a null id would
		// throw here.
		if(_id.length() > 0)
		{
			snd = FlxG.play(_id, _volume, true, true);
		}
		
		return snd;
	}
	
	@Override
	public void update()
	{
		if(m_owner.Level().PlayableMode())
		{
			// fade
			if(m_playerBehaviour.isModeNew(PlayerBehaviour.ePlayerMode.ePlayerMode_Bloc))
			{
				MusicManager.Instance().fade(MusicManager.eTrack.TrackAdditionnal, MusicManager.eFade.FadeOut, m_fadeOutTime);
			}
			else if(m_playerBehaviour.isModeNew(PlayerBehaviour.ePlayerMode.ePlayerMode_Camera))
			{
				// Switching between Camera and Move leaves the additional track alone; only
				// leaving Bloc restores it.
				if(m_playerBehaviour.PlayModeOld() == PlayerBehaviour.ePlayerMode.ePlayerMode_Bloc)
				{
					MusicManager.Instance().fade(MusicManager.eTrack.TrackAdditionnal, MusicManager.eFade.FadeIn, m_fadeInTime);
				}
			}
			else if(m_playerBehaviour.isModeNew(PlayerBehaviour.ePlayerMode.ePlayerMode_Move))
			{
				if(m_playerBehaviour.PlayModeOld() == PlayerBehaviour.ePlayerMode.ePlayerMode_Bloc)
				{
					MusicManager.Instance().fade(MusicManager.eTrack.TrackAdditionnal, MusicManager.eFade.FadeIn, m_fadeInTime);
				}
			}
		}
	}
	
	@Override
	public void checkCollisions()
	{
		
	}
	
	@Override
	public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId)
	{
	}
}
