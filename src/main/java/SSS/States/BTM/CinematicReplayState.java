/*
 * Plays one cinematic by id in its own layer, with a pause overlay in a HUD layer above it. Each
 * frame it handles pause toggles and advances the cinematic only while unpaused. When the
 * cinematic finishes or a skip fade completes, it picks the next state: the main menu when
 * flagged, a chained cinematic or a gameplay level when a follow-up level is given, or level
 * selection otherwise. Skipping is only possible while paused: Return starts a black fade, and the
 * fade's completion sets m_bSkipDone.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.BTM.PlayState;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelGroup;
import SSS.Managers.BTM.LevelInfo;
import SSS.SssGroup;
import SSS.Tween.AnimationStage;
import SSS.Util.InputManager;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxState;

import precompiler.MACRO;

public class CinematicReplayState extends FlxState
{
	public static enum eSpecialFlag
	{
		None,
		ReturnToMainMenuOnFinish
	};
	
	eSpecialFlag m_specialFlag=eSpecialFlag.None;
	
	AnimationStage m_cinematic=null;
	PauseFakeState m_pauseMenu;
	String m_cinematicId=null;
	/**
	 * Null means no follow-up level, so the finish leads to level selection.
	 */
	String m_levelToLaunchAfterOrNil=null;
	LevelGroup m_group=null;
	
	/**
	 * Resolves the group by id, then shares initialisation with the other constructor.
	 */
	public CinematicReplayState(String _cinematicId, String _levelToLaunchAfterOrNil, eSpecialFlag _specialFlag, String _groupId)
	{

		LevelGroup lg=LevelDataBase.Instance().getLevelGroup(_groupId);

		_construct(_cinematicId, _levelToLaunchAfterOrNil, _specialFlag, lg);
		
	}
	
	public CinematicReplayState(String _cinematicId, String _levelToLaunchAfterOrNil, eSpecialFlag _specialFlag, LevelGroup _group)
	{

		_construct(_cinematicId, _levelToLaunchAfterOrNil, _specialFlag, _group);
		
	}
	
	SssGroup m_layerCinematic;
	SssGroup m_layerHud;
	
	/**
	 * Only stores the arguments; the cinematic is loaded later in create.
	 */
	protected void _construct(String _cinematicId, String _levelToLaunchAfterOrNil, eSpecialFlag _specialFlag, LevelGroup _group)
	{
		m_cinematicId=_cinematicId;
		m_levelToLaunchAfterOrNil=_levelToLaunchAfterOrNil;
		m_specialFlag=_specialFlag;
		m_group=_group;
		
	}

	
	
	@Override public void create()
	{
		m_layerCinematic=new SssGroup();
		
		// Added before the HUD layer so the pause overlay is drawn over the cinematic.
		add(m_layerCinematic);
		
		m_cinematic=new AnimationStage(m_layerCinematic);

		m_cinematic.load(m_cinematicId);

		m_layerHud=new SssGroup();
		add(m_layerHud);
		
		 m_pauseMenu=new PauseFakeState(null,this);
		 m_pauseMenu.create();
		 m_pauseMenu.registerLayer();

		 // The cinematic id is also looked up as a level of the group; when found, watching it
		 // marks it unlocked and its BTM found.
		 LevelInfo lvlInfo=LevelDataBase.Instance().getLevelInfo(m_cinematicId, m_group);
		 if(lvlInfo!=null)
		 {
			 lvlInfo.Unlocked(true);
			 lvlInfo.BTMFound(true);
		 }
		 
	}
	
	
	@Override public void destroy()
	{
		super.destroy();
	}


	@Override public void update()
	{
		super.update();
		
		_checkPaused();
		// The pause menu keeps updating while paused, but the cinematic does not.
		m_pauseMenu.update();
		
		if(!m_bPaused)
		{
			m_cinematic.update();
		}
		
		if(m_cinematic.finished()
		   ||
		   m_bSkipDone
		 )
		{
			// Priority: the main-menu flag wins, then a follow-up level, then level selection.
			if(m_specialFlag==eSpecialFlag.ReturnToMainMenuOnFinish)
			{
				FlxG.state(new MenuMainState(true, false, false));
			}
			else
			if(m_levelToLaunchAfterOrNil!=null)
			{
				LevelInfo lvlInfo=LevelDataBase.Instance().getLevelInfo(m_levelToLaunchAfterOrNil, m_group);
				
				// lvlInfo is used without a null check, so the follow-up id must exist in the
				// group. A cinematic follow-up starts a new replay of its target, with the level
				// after it as the next follow-up, keeping the flag and group.
				if(lvlInfo.Cinematic())
				{
					LevelInfo lvlInfoNextLevel=LevelDataBase.Instance().getNextLevelInfoOrNil(lvlInfo.TargetLevelFile(), m_group);
					
					FlxG.state(new CinematicReplayState(lvlInfo.TargetLevelFile(), lvlInfoNextLevel!=null ? lvlInfoNextLevel.TargetLevelFile():null, m_specialFlag, m_group)); 
				}
				else 
				{
			        FlxG.state(new PlayState(LauncherState.PlayOnStart(), 
			                			     LauncherState.AllowEdit(),
			                			     m_levelToLaunchAfterOrNil,
			                			     m_group 
			                			     ));
				}
			}
			else
			{
				FlxG.state(new LevelSelectionState(true,null,m_cinematicId));
			}
			
			// Requires a natural finish, so skipping the credits does not grant the achievement.
			if(m_cinematic.finished()
			   &&
			   m_cinematicId.equals("CREDITS")
			  )
			{
				AchievementManager.Instance().unlockAchievement("ACH_CREDITS");
			}
		}
	}

	
	
	
	boolean m_bPaused=false;
	/**
	 * Set when the skip fade starts; it disables pause toggling from then on.
	 */
	boolean m_bSkip=false;
	/**
	 * Set by the fade callback, it ends the cinematic on the next update.
	 */
	boolean m_bSkipDone=false;
	/**
	 * Toggles pause through the pause menu and then reads the state back from it rather than
	 * flipping m_bPaused locally. Guide presses and focus loss only pause, and focus gain only
	 * unpauses.
	 */
	protected void _checkPaused()
	{
		if(!m_bSkip)
		{
			if(InputManager.IsNewButtonPress(Buttons.Start)
			   ||
			   (!m_bPaused && InputManager.IsNewGuidePress())
			   ||
			   InputManager.IsNewButtonPress(Buttons.A, MACRO.CINEMATIC_EDITOR) // the editor's Space steps the cinematic
			   ||
			   (!m_bPaused && FlxG.justLostFocus())
			   ||
			   (m_bPaused && FlxG.justGainedFocus())
			   ||
			   InputManager.IsLeftMouseButtonPress()
			   ||
			   InputManager.IsNewKeyPress(Keys.Enter)
			  )
			{
				m_pauseMenu.togglePause();
				m_bPaused=m_pauseMenu.Pause();
			}
		}
	}

	
	public void onReturnPressed() { _onReturnPressed(); }
	protected void _onReturnPressed()
	{
		// Skips only from the paused state, and only once.
		if(m_bPaused
		   &&
		   !m_bSkip
		 )
		{
			m_bSkip=true;
	        // A 0.5 s black fade; its completion callback sets m_bSkipDone.
	        FlxG.fade.start(Color.Black(), 0.5f, m_skipFadeComplete, true, true);
		}
	}
	
	FlxFadeListener m_skipFadeComplete=new FlxFadeListener()
    {
		@Override public void fadeComplete(Object _sender, Object _e)
		{
			_skipFadeComplete(_sender,_e);
		}
    };
    
	protected void _skipFadeComplete(Object sender, Object e)
	{
		m_bSkipDone=true;
	}
}
