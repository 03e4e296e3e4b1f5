/*
 * Drives a level portal through a per-frame state machine. An entrance portal hides the player,
 * fades the screen in, grows, shows the player and shrinks away. An exit portal waits for the
 * player to reach its centre, shrinks, saves stats and shows results, then fades out before moving
 * on. Some exits instead buy the game, quit, open the main menu or link to a named level. Fade,
 * flash and save callbacks report back through flags such as m_bFadeComplete and m_bAutosaveDone,
 * which later update() calls poll. render() draws up to three rotating animation layers.
 */
package SSS.Behaviours.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.Actor;
import SSS.Actor.eActorMaterial;
import SSS.Actor.eGenericMessage;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelGroup;
import SSS.Managers.BTM.SaveManager;
import SSS.States.BTM.OnlineLevelBrowsingState;
import SSS.Util.InputManager;
import SSS.Util.Utility;

import System.IAsyncResult;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxSound;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class PortalBehaviour extends Behaviour
{
	public PortalBehaviour(String _id, Actor _owner, eActorMaterial _material)
	{
		super(_id,_owner,_material);
	}
	@Override	
	protected void initOwnerCaltavikProperties()
	{
		m_owner.fixed = true;
		m_owner.moves = true;
	}
	@Override	
	public void init()
	{
		// Any positive EntrancePortal value makes this an entrance. Index 0 is the back layer, 1
		// the middle and 2 the front, and m_animName, m_anglesSpeed and m_angles all use that
		// order.
		m_bEntrancePortal = getIntParameter("EntrancePortal") > 0;
		m_animName[0] = getStringParameter("AnimIdBack");
		m_animName[1] = getStringParameter("AnimIdMiddle");
		m_animName[2] = getStringParameter("AnimIdFront");	
		
		m_anglesSpeed[0] = getFloatParameter("RotSpeedBack");
		m_anglesSpeed[1] = getFloatParameter("RotSpeedMiddle");
		m_anglesSpeed[2] = getFloatParameter("RotSpeedFront");	
		
		// m_timeOpenClose is the divisor that turns elapsed time into scale while opening and
		// closing. It uses the same unit as FlxG.elapsed.
		m_timeOpenClose = getFloatParameter("OpeningClosingDuration");
		m_fadeDuration = getFloatParameter("FadeDuration");
		m_flashDuration = getFloatParameter("FlashDuration");
		
		m_owner.addRendererBehaviour(this);
		
		// set initial caltavik properties
		for (int i=0;i<3;++i)
		{
			m_angles[i] = 0;
		}		
		
		// set position
		m_mainCharacter = m_owner.Level().MainPlayer();
		if (m_bEntrancePortal)
		{
			m_mainCharacter.visible = false;
			// Centres the hidden player on the portal. For example, a portal at x=100 with width
			// 64 and a player of width 32 gives 100+32-16=116.
			m_mainCharacter.x = m_owner.x + m_owner.width*0.5f - m_mainCharacter.width*0.5f;
			m_mainCharacter.y = m_owner.y + m_owner.height*0.5f - m_mainCharacter.height*0.5f;	
			
			// Starts at zero scale so the Opening state can grow it from nothing.
			m_owner.scale(0.0f);
			
			// The portal sound is only created in playable mode, and its sound name comes from the
			// player's behaviour parameters.
			if (m_owner.Level().PlayableMode())
			{
				m_sndPortal = new FlxSound();
				m_sndPortal.loadEmbedded(m_owner.Level().MainPlayerBehaviour().getStringParameter("SndPortalBegin"),false,true,true);				
			}
		}
		else
		{
			if (m_owner.Level().PlayableMode())
			{
				m_sndPortal = new FlxSound();
				m_sndPortal.loadEmbedded(m_owner.Level().MainPlayerBehaviour().getStringParameter("SndPortalEnd"),false,true,true);				
			}
		}
			

		// Must follow the read of m_bEntrancePortal, because the flag parsing branches on whether
		// this is an entrance or an exit.
		_initSpecialFlag();
		
		// In community mode, a positive Par is passed to the player. A null or empty NextLevel
		// clears the next autoplay level name.
		if (GameVars.GameCommunityMode()) 
		{
			m_communityPar = getIntParameter("Par");
			if (m_communityPar>0)
			{
				m_owner.Level().MainPlayerBehaviour().initCustomPar(m_communityPar);
			}
			
			String nextLevel = getStringParameter("NextLevel");
			if ((nextLevel != null) && (nextLevel.length()>0))
			{
				GameVars.NextCommunityAutoplayLevelName(nextLevel);
			}
			else
			{
				GameVars.NextCommunityAutoplayLevelName(null);
			}
		}

		
		// Runs the Born transition during init, so the portal leaves Born before its first frame.
		update();	// force state update
	}
	
	/**
	 * Maps the SpecialFlag text to an enum value. An entrance only accepts invisibleEntrance, and
	 * any unknown text leaves eSpecialFlag_None. The exit flags that hide the portal set its scale
	 * to 0.
	 */
	protected void _initSpecialFlag()
	{
		String specialFlag = getStringParameter("SpecialFlag");
		m_specialFlag = eSpecialFlag.eSpecialFlag_None;
		if (specialFlag.length()>0)
		{
			if (m_bEntrancePortal)
			{
				if (specialFlag.equals("invisibleEntrance"))
				{
					m_specialFlag = eSpecialFlag.eSpecialFlag_InvisibleStart;
				}
			}
			else // exit
			{
				if (specialFlag.equals("door_open"))
				{
					m_owner.scale(0.0f);
					m_specialFlag = eSpecialFlag.eSpecialFlag_InvisibleWaitForAllDoorOpened;
				}
				else if (specialFlag.equals("buyGame"))
				{
					m_specialFlag = eSpecialFlag.eSpecialFlag_BuyGame;
				}
				else if (specialFlag.equals("mainMenu"))
				{
					m_specialFlag = eSpecialFlag.eSpecialFlag_MainMenu;
				}
				else if (specialFlag.equals("quitGame"))
				{
					m_specialFlag = eSpecialFlag.eSpecialFlag_QuitGame;
				}
				else if (specialFlag.equals("invisible_hori"))
				{
					m_owner.scale(0.0f);
					m_specialFlag = eSpecialFlag.eSpecialFlag_InvisibleHorizontalEnd;
					// Records the player's centre now, as the reference side for the crossing test
					// in WaitingForPassThroughHorizontal.
					m_previousPlayerX = m_owner.Level().MainPlayer().getCenterX();
					m_previousPlayerY = m_owner.Level().MainPlayer().getCenterY();					
				}
				else if (specialFlag.equals("invisible"))
				{
					m_owner.scale(0.0f);
					m_specialFlag = eSpecialFlag.eSpecialFlag_Invisible;
				}
				else if (specialFlag.startsWith("goto "))
				{
					m_specialFlag = eSpecialFlag.eSpecialFlag_GoToLevel;
					// Keeps the characters after the five-character "goto " prefix, minus the last
					// character. For an 11-character flag, that is characters 5 to 9.
					m_specialArgs = specialFlag.substring(5,specialFlag.length()-1);
				}
			}
		}
	}
	
	@Override
	public void deinit()
	{
		
	}
	@Override
	public void checkCollisions()
	{	
	}
	@Override
	public void onOverlapsCallback(FlxSpriteCollisionEvent _event,int _callbackId)
	{	
	}
	
	@Override
	public void update()
	{
		///////////////////////////////////////////////////////////////
		// Special management according to Player mode
		///////////////////////////////////////////////////////////////
		if (m_owner.Level().MainPlayerBehaviour().isModeNew(PlayerBehaviour.ePlayerMode.ePlayerMode_Move))
		{
			// Move mode restarts the animation with a white tint, and Bloc mode freezes it with
			// the puzzle stain colour. m_bAnimate keeps that choice until the other mode is
			// reported.
			m_bAnimate = true;
			m_owner.color(Color.White());
		}
		else if (m_owner.Level().MainPlayerBehaviour().isModeNew(PlayerBehaviour.ePlayerMode.ePlayerMode_Bloc))
		{
			m_bAnimate = false;
			m_owner.color(GameVars.PuzzleColorStain());
		}
		
		// While frozen, this returns before both switches, so no timer, transition or player
		// reveal advances.
		if (!m_bAnimate)
			return ;
		
		///////////////////////////////////////////////////////////////
		// Step animation
		///////////////////////////////////////////////////////////////
		
		for (int i=0;i<3;++i)
		{
			// Rotation builds up per frame. For example, a speed of 90 with 0.016 elapsed adds
			// 1.44 per update.
			m_angles[i]+= FlxG.elapsed*m_anglesSpeed[i];
		}

		// TODO generic
		switch (m_portalState)
		{
			case ePortalState_Born:
				if (m_bEntrancePortal)
				{
					m_portalState = ePortalState.ePortalState_Opening;
					m_timeElapsed = 0;					
					m_owner.scale(0);
					// An invisible start, or taking a screenshot, skips the visual entrance. The
					// player is shown at once, and ePortalState_InvisibleStarted has no case
					// below, so the portal stays idle.
					if (m_specialFlag == eSpecialFlag.eSpecialFlag_InvisibleStart || GameVars.TakeScreenshot())
					{
						m_portalState = ePortalState.ePortalState_InvisibleStarted;
						m_mainCharacter.visible = true;
					}
					else
					{
						m_portalPlayerState = ePortalPlayerState.ePortalPlayerState_Hidden;
						m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_PortalControlPlayerBegin,m_owner);
					}
					LevelDataBase.Instance().markLevelAsOpened(m_owner.Level());
					
					m_bFadeComplete = false;
					// m_beginFadeComplete sets m_bFadeComplete, and Opening does nothing until
					// that flag is true.
					FlxG.fade.start(Color.Black(),m_fadeDuration, m_beginFadeComplete,true,false);
				}
				else
				{
					if (m_specialFlag == eSpecialFlag.eSpecialFlag_InvisibleWaitForAllDoorOpened)
					{
						m_portalState = ePortalState.ePortalState_WaitingForAllDoorOpen;
					}
					else if (m_specialFlag == eSpecialFlag.eSpecialFlag_InvisibleHorizontalEnd)
					{
						m_portalState = ePortalState.ePortalState_WaitingForPassThroughHorizontal;
					}
					else
					{
						m_portalState = ePortalState.ePortalState_Opened;
					}
				}
				break;
			case ePortalState_Opening:
				if (m_bEntrancePortal)
				{
					if (m_bFadeComplete)
					{
						// Scale is elapsed time over duration. With m_timeOpenClose = 0.5 and 0.1
						// elapsed, the scale is 0.2.
						m_timeElapsed+=FlxG.elapsed;
						
						m_owner.scale(m_timeElapsed/m_timeOpenClose);
						// _playSound guards itself, so the sound starts only once even though this
						// test passes on every later frame.
						if (m_owner.scale() > 0.1f)
						{
							_playSound();
						}
						
						if (m_owner.scale() > 1.0f)
						{
							m_timeElapsed = 0;
							m_owner.scale(1.0f);
							m_portalState = ePortalState.ePortalState_Opened;
							// MakeAppear is handled by the player-state switch at the end of this
							// same update.
							m_portalPlayerState = ePortalPlayerState.ePortalPlayerState_MakeAppear;
						}
					}
				}
				break;
			case ePortalState_Attracting:
				if (!m_bEntrancePortal)
				{
					if (Utility.IsActorsPhysicsOverlappingFast(m_owner,m_mainCharacter))
					{
						float dx = m_owner.getCenterX() - m_mainCharacter.getCenterX(); 
						float dy = m_owner.getCenterY() - m_mainCharacter.getCenterY(); 
						
						// Squared centre offsets are compared with this value. If TileStep were
						// 10, the threshold would be 38, so each axis offset must be under about
						// 6.2.
						final float threshold = GameVars.TileStep()*3.8f ;

						if ((dy*dy <= threshold) && (dx*dx < threshold))
						{
							// An invisible exit skips the closing shrink and goes straight to
							// saving and the results display.
							if (m_specialFlag == eSpecialFlag.eSpecialFlag_Invisible)
							{
								_updateLevelstatsAndSave();
								m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_DisplayLevelResults,m_owner);
								m_portalState = ePortalState.ePortalState_DisplayingResults;
							}
							else
							{
								FlxG.flash.start(Color.White(),m_flashDuration);
								m_portalState = ePortalState.ePortalState_Closing;
								_playSound();
							}
							m_mainCharacter.visible = false; // TODO fx
							m_timeElapsed = 0;
							
							// From here the portal owns the player: the pause guide is blocked and
							// the player is told the portal has taken control.
							m_owner.Level().GuidePauseAllowed(false);
							m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_PortalControlPlayerBegin,m_owner);
							m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_ValidateUpgrade,m_owner);
						}
					}
					else
					{
						// The player left before reaching the centre. Opened goes back to
						// Attracting on the next overlap.
						m_portalState = ePortalState.ePortalState_Opened;
					}
				}
				break;
			case ePortalState_Opened:
				if (m_bEntrancePortal)
				{
					// An entrance closes once the player has been made visible by the MakeAppear
					// step.
					if (m_mainCharacter.visible)
					{
						m_timeElapsed = 0;
						m_portalState = ePortalState.ePortalState_Closing;
					}
				}
				else
				{
					if (Utility.IsActorsPhysicsOverlappingFast(m_owner,m_mainCharacter))
					{
						m_portalState = ePortalState.ePortalState_Attracting;
					}
				}
				break;
			case ePortalState_CheckBuyed:				
				// Waits for the guide to close, then fades to black. m_onThanks finishes the
				// transition.
				if (!Utility.GuideIsVisible())
				{
					m_bFadeComplete = false;
					FlxG.fade.start(Color.Black(),1.0f, m_onThanks,true,true);
					m_portalState = ePortalState.ePortalState_CheckBuyTerminated;						
				}
				break;
			case ePortalState_CheckGuideVisible:
				// Both branches go to CheckBuyed, which itself waits until the guide is hidden.
				if (Utility.GuideIsVisible())
				{
					m_portalState = ePortalState.ePortalState_CheckBuyed;					
				}
				else
				{
					m_portalState = ePortalState.ePortalState_CheckBuyed;					
				}
				break;
			case ePortalState_BuyShowLogin:
				if (!Utility.GuideIsVisible())
				{
					m_portalState = ePortalState.ePortalState_CheckBuySignedOnce;
					Utility.ShowSignInGuideNotBlocking();				
				}
				break;
			case ePortalState_CheckBuySignedOnce:
				// wait for guide not visible
				if (!Utility.GuideIsVisible())
				{
					// Check signed in
					if (InputManager.IsMainControllerLoggedIn())
					{
						m_portalState = ePortalState.ePortalState_BuyCheckProfile;			
					}
					else
					{
						m_portalState = ePortalState.ePortalState_BuyCheckProfile;
					}
				}
				break;
			case ePortalState_Closing:
				m_timeElapsed+=FlxG.elapsed;
				
				// This is the mirror of Opening. With m_timeOpenClose = 0.5 and 0.25 elapsed, the
				// scale is 0.5, and the step ends once elapsed time exceeds the duration and the
				// scale goes negative.
				m_owner.scale(1.0f-(m_timeElapsed/m_timeOpenClose));
				if (m_owner.scale() < 0)
				{
					m_timeElapsed = 0;
					m_owner.scale(0.0f);
					
					
						
					if (m_bEntrancePortal)
					{
						// An entrance ends in Closed, and that state has no entrance branch, so it
						// stays there.
						m_portalState = ePortalState.ePortalState_Closed;			
					}
					else 
					{
						// A plain exit saves, asks the player to show results, and waits in
						// DisplayingResults.
						if (m_specialFlag == eSpecialFlag.eSpecialFlag_None)
						{
							_updateLevelstatsAndSave();
							
							m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_DisplayLevelResults,m_owner);
							m_portalState = ePortalState.ePortalState_DisplayingResults;
						}
						else // special
						{
							switch (m_specialFlag)
							{
							case eSpecialFlag_BuyGame:
								{
									m_portalState = ePortalState.ePortalState_BuyCheckProfile;
									// The second assignment decides the state, so BuyGame
									// continues in CheckGuideVisible on the next update.
									m_portalState = ePortalState.ePortalState_CheckGuideVisible;
								}
								break;
							case eSpecialFlag_QuitGame:
								m_bFadeComplete = false;
								// m_onQuitGame exits the game when the fade finishes.
								FlxG.fade.start(Color.Black(),1.0f, m_onQuitGame,true,true);	
								m_portalState = ePortalState.ePortalState_Closed;			
								break;
							case eSpecialFlag_GoToLevel:
								// Behaves like a plain exit. m_specialArgs is read later, in
								// _endFadeComplete.
								_updateLevelstatsAndSave();
								m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_DisplayLevelResults,m_owner);
								m_portalState = ePortalState.ePortalState_DisplayingResults;
								break;
							case eSpecialFlag_MainMenu:
								FlxG.fade.start(Color.Black(),1.0f, m_onMainMenu,true,true);	
								m_portalState = ePortalState.ePortalState_Closed;			
								break;
							}
						}
					}
				}
				break;
			case ePortalState_BuyCheckProfile:
				// Signed in with marketplace access: goes to CheckGuideVisible. Not signed in:
				// waits on the sign-in dialog. Signed in without access: waits on the
				// change-account dialog. Each branch acts only while the guide is hidden.
				if (InputManager.IsMainControllerLoggedIn() && InputManager.IsMainControllerCanGoToMarketPlace())
				{
					if (!Utility.GuideIsVisible() )
					{
						boolean error = false;
						try
						{
							m_bMarketPlaceShown = true;
						}
						catch (Exception e)
						{
							error = true;
						}
						if (!error)
						{
							if (m_bMarketPlaceShown) 
							{
								if (InputManager.IsMainControllerLoggedIn())
								{
									m_portalState = ePortalState.ePortalState_CheckGuideVisible;					
								}	
							}
						}
					}
				}
				else if (!InputManager.IsMainControllerLoggedIn())
				{
					if (!Utility.GuideIsVisible())
					{
						try
						{
							m_portalState = ePortalState.ePortalState_BuyWaitForAnswerSigninDialog;
						}
						catch (Exception e)
						{
							m_owner.Level().returnToMainMenu(false);
						}
					}
				}
				else
				{
					if (!InputManager.IsMainControllerCanGoToMarketPlace()) 
					{
						if (!Utility.GuideIsVisible())
						{
							try
							{
								m_portalState = ePortalState.ePortalState_BuyWaitForAnswerChangeAccountDialog;
							}
							catch (Exception e)
							{
								m_owner.Level().returnToMainMenu(false);
							}
						}
					}
				}
				break;
			case ePortalState_DisplayingResults:
				if (!m_bEntrancePortal)
				{
					// Requested on every frame that results are showing, for exits only.
					AchievementManager.Instance().gatherAchievementDeferred(m_owner.Level());
				}
				if (m_owner.Level().MainPlayerBehaviour().endLevelDisplayDone())
				{
					if (!m_bEntrancePortal)
					{			
						// The fade callback sets m_bFadeComplete, which the Closed state checks.
						FlxG.fade.start(Color.Black(),m_fadeDuration,m_endFadeComplete, true, true);
						m_portalState = ePortalState.ePortalState_Closed;			
					}
				}
				break;
			case ePortalState_Closed:
				if (!m_bEntrancePortal)
				{
					// Needs both the threaded save callback and the end fade before asking the
					// player to move on. m_bAutosaveDone is only set by the save callback, and
					// that save is only started in the default game mode of
					// _updateLevelstatsAndSave.
					if (m_bAutosaveDone)
					{
						if (m_bFadeComplete)
						{
							m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_GoToNextLevelGeneric,m_owner);
						}
					}
				}
				break;
			case ePortalState_WaitingForAllDoorOpen:
				if (!m_bEntrancePortal)
				{
					// A door_open exit finishes the level as soon as the switch observer reports
					// every door open.
					if (m_owner.Level().SwitchObserver().allDoorOpen())
					{
						m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_DialogControlPlayerBegin,m_owner);
						_updateLevelstatsAndSave();
						m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_DisplayLevelResults,m_owner);
						
						m_portalState = ePortalState.ePortalState_DisplayingResults;
					}	
				}
				break;
			case ePortalState_WaitingForPassThroughHorizontal:
				{
					float dyOld = m_previousPlayerY - m_owner.getCenterY(); 
					float dy = m_owner.Level().MainPlayer().getCenterY() - m_owner.getCenterY(); 
					
					// A sign change means the player crossed the portal's centre height. For
					// example, an old offset of -20 and a new one of 5 give -100, which is at most
					// 0 and triggers. m_previousPlayerY is only set in _initSpecialFlag.
					if (dyOld*dy <= 0)
					{
						m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_BigJump,m_owner);
						_updateLevelstatsAndSave();
						m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_DisplayLevelResults,m_owner);
						
						m_portalState = ePortalState.ePortalState_DisplayingResults;
					}	
				}
				break;
				
		}
		
		// Player-reveal steps run after the portal state. MakeAppear is a one-shot that flashes
		// the screen, shows the player, hands control back and moves to Appeared.
		switch (m_portalPlayerState)
		{
			case ePortalPlayerState_MakeAppear:
				FlxG.flash.start(Color.White(),m_flashDuration);
				m_mainCharacter.visible = true;		
				
				m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_PortalControlPlayerEnd,m_owner);
				
				m_portalPlayerState = ePortalPlayerState.ePortalPlayerState_Appeared;
				break;
		}
	}
	
	
	protected void onSigninQuestion(IAsyncResult result)
	{
	}
	protected void onChangeSigninQuestion(IAsyncResult result)
	{
	}
	
	/**
	 * Each fade listener forwards to a method guarded by m_bFadeComplete, so its action runs once
	 * per fade that first clears the flag.
	 */
	FlxFadeListener m_onQuitGame = new FlxFadeListener() {
		public void fadeComplete(Object _sender, Object _e) {
			_onQuitGame(_sender,_e);					
		}
	};
	protected void _onQuitGame(Object _sender, Object _e)
	{						
		if (!m_bFadeComplete)
		{
			m_bFadeComplete = true;
			FlxG.Game.Exit();
		}
	}
	
	FlxFadeListener m_onThanks = new FlxFadeListener() {
		public void fadeComplete(Object _sender, Object _e) {
			_onThanks(_sender,_e);					
		}
	};
	protected void _onThanks(Object _sender, Object _e)
	{						
		if (!m_bFadeComplete)
		{
			m_bFadeComplete = true;
			// Called only through the fade started in CheckBuyed.
			m_owner.Level().goToTanksLevel();
		}
	}
	
	FlxFadeListener m_onMainMenu = new FlxFadeListener() {
		public void fadeComplete(Object _sender, Object _e) {
			_onMainMenu(_sender,_e);					
		}
	};
	
	protected void _onMainMenu(Object _sender, Object _e)
	{						
		if (!m_bFadeComplete)
		{
			m_bFadeComplete = true;
			m_owner.Level().returnToMainMenu(false);
		}
	}
	
	/**
	 * In the level editor and online content modes, this only updates stats. Otherwise it marks
	 * the level done, asks for the next level name (without unlocking it when the group is flagged
	 * Bonuses), and starts a threaded save. m_autoSaveComplete reports when that save finishes.
	 */
	protected void _updateLevelstatsAndSave()
	{
		if (GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor)
		{
			// level designer self test
			m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_UpdateLevelStats,m_owner);
		}
		else if (GameVars.GameMode() == GameMode.GameMode_OnlineContent)
		{
			// doesn't update level for online xfl dev mode
			m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_UpdateLevelStats,m_owner);
		}
		else
		{
			boolean bUnlockNextLevel = true;
			LevelGroup lg = m_owner.Level().Group();
			if (lg!=null)
			{
				if (lg.Flag() == LevelGroup.eSpecialFlag.Bonuses)
				{
					bUnlockNextLevel = false;
				}
			}
			
			
			// Trigger update for level stats
			m_mainCharacter.handleGenericMessage(eGenericMessage.eGenericMessage_UpdateLevelStats,m_owner);
			LevelDataBase.Instance().markLevelAsDone(m_mainCharacter.Level());			
			
			LevelDataBase.Instance().getNextLevelName(m_mainCharacter.Level(),bUnlockNextLevel);
			
			// call save game service
			SaveManager.Instance().saveGameDataThreaded(m_autoSaveComplete);			
		}			
	}
	
	/**
	 * m_bSoundPlayed is never cleared here, so each portal plays its sound at most once.
	 */
	protected void _playSound()
	{
		if (!m_bSoundPlayed)
		{
			m_sndPortal.play();
			m_bSoundPlayed = true;
		}
	}
	
	FlxFadeListener m_beginFadeComplete = new FlxFadeListener() {
		public void fadeComplete(Object _sender, Object _args) {
			_beginFadeComplete(_sender,_args);					
		}
	};
	protected void _beginFadeComplete(Object sender, Object e)
	{
		if (!m_bFadeComplete)
		{
			m_bFadeComplete = true;
			// Ends the opening fade once it completes, which lets the Opening state begin to grow
			// the portal.
			FlxG.fade.stop();
		}
	}
	
	FlxFadeListener m_endFadeComplete = new FlxFadeListener() {
		public void fadeComplete(Object _sender, Object _e) {
			_endFadeComplete(_sender,_e);					
		}
	};
	protected void _endFadeComplete(Object sender, Object e)
	{
		if (!m_bFadeComplete)
		{
			m_bFadeComplete = true;
			// In editor and online modes, this sets the next browsing action. A goto exit with
			// arguments auto-launches the named level; otherwise it records the finished level and
			// returns to the hub. Other modes do nothing here and rely on the Closed state.
			if (GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor
			 || GameVars.GameMode() == GameMode.GameMode_OnlineContent)
			{
				if ((m_specialFlag == eSpecialFlag.eSpecialFlag_GoToLevel) && (m_specialArgs != null))
				{
					OnlineLevelBrowsingState.NextStartAction(OnlineLevelBrowsingState.eLoadAction.AutoLaunchLevel,m_specialArgs); 
				}
				else // just return to level
				{
					if (GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor)
					{
						OnlineLevelBrowsingState.NextStartAction(OnlineLevelBrowsingState.eLoadAction.SaveFinishedLevelContentDat); 
					}
					else
					{
						OnlineLevelBrowsingState.NextStartAction(OnlineLevelBrowsingState.eLoadAction.CommunityLevelDone); 
					}
					m_owner.Level().returnToLevelHub();
				}
			}
		}
	}
	// callback triggered by manager at the end of save and stored to disk
	CallbackSimple m_autoSaveComplete = new CallbackSimple() {
		public void onCallback(Object _sender, Object _args) {
			_autoSaveComplete(_sender,_args);					
		}
	};
	/**
	 * Polled by the Closed state, together with m_bFadeComplete.
	 */
	protected void _autoSaveComplete(Object sender, Object e)
	{
		m_bAutosaveDone = true;
	}

	
	@Override
	public void onParamsChanged()
	{
	}
	@Override	
	public void render(SpriteBatch spriteBatch)
	{
		// Draws the middle and front layers, each with its own angle and animation, through
		// renderBase. The back layer is only set up here, and the owner is left on it, so this
		// method does not draw it itself.
		for (int i=1;i<3;++i)
		{
			m_owner.angle(m_angles[i]);
			m_owner.play(m_animName[i]);
			m_owner.renderBase(spriteBatch);
		}
		m_owner.angle(m_angles[0]);	
		m_owner.play(m_animName[0]);
	}	
	
	enum ePortalState
	{
		ePortalState_Born,
		ePortalState_Opening,
		ePortalState_Attracting,
		ePortalState_Opened,		
		ePortalState_CheckBuyed,
		ePortalState_CheckGuideVisible,
		ePortalState_BuyWaitForAnswerSigninDialog,
		ePortalState_BuyWaitForAnswerChangeAccountDialog,
		ePortalState_BuyShowLogin,
		ePortalState_CheckBuySignedOnce,
		ePortalState_GuideVisible,		
		ePortalState_CheckBuyTerminated,
		ePortalState_Closing,	
		ePortalState_BuyCheckProfile,
		ePortalState_Buy,
		ePortalState_DisplayingResults,
		ePortalState_Closed,
		ePortalState_InvisibleStarted,
		ePortalState_WaitingForAllDoorOpen,
		ePortalState_WaitingForPassThroughHorizontal
	}
	enum eSpecialFlag
	{
		eSpecialFlag_None,
		eSpecialFlag_InvisibleStart,	// for entrance only
		eSpecialFlag_InvisibleWaitForAllDoorOpened,	// for exit only
		eSpecialFlag_BuyGame,
		eSpecialFlag_QuitGame,
		eSpecialFlag_InvisibleHorizontalEnd,
		eSpecialFlag_Invisible,
		eSpecialFlag_GoToLevel,	// online editor link
		eSpecialFlag_MainMenu,
	};
	
	enum ePortalPlayerState
	{
		ePortalPlayerState_Hidden,
		ePortalPlayerState_MakeAppear,
		ePortalPlayerState_Appeared,
		ePortalPlayerState_Disappeared
	}
	
	
	
	/**
	 * Every portal starts in Born, and the first update() call (made in init) picks its first real
	 * state.
	 */
	ePortalState m_portalState = ePortalState.ePortalState_Born;
	eSpecialFlag m_specialFlag = eSpecialFlag.eSpecialFlag_None;
	String m_specialArgs;
	boolean m_bMarketPlaceShown = false;
	/**
	 * Starts at Appeared, so the reveal switch is idle unless an entrance moves it to Hidden and
	 * later to MakeAppear.
	 */
	ePortalPlayerState m_portalPlayerState = ePortalPlayerState.ePortalPlayerState_Appeared;
	
	/**
	 * One flag is shared by every fade in this class. Code that starts a fade resets it to false
	 * so that the matching callback acts once.
	 */
	boolean m_bFadeComplete = false;
	boolean m_bEntrancePortal = false;
	/**
	 * Current rotation per layer, built up from m_anglesSpeed in update() and applied in render().
	 */
	float []m_angles = new float[3];
	float []m_anglesSpeed = new float[3];
	String []m_animName = new String[3];
	float m_fadeDuration = 1.0f;
	float m_flashDuration = 0.2f;
	
	Actor m_mainCharacter;
	boolean m_bAutosaveDone = false;
	
	// values for portal open-close animation
	float m_timeElapsed = 0;	
	/**
	 * 1.0 is the default until init reads OpeningClosingDuration.
	 */
	float m_timeOpenClose = 1.0f;
	
	boolean m_bAnimate = true;
	
	FlxSound m_sndPortal = null;
	boolean m_bSoundPlayed = false;
	float m_previousPlayerX;
	float m_previousPlayerY;
	int m_communityPar = 0;
}
