/*
 * Builds a pause overlay on top of TemplateGameMenu for either a play state or a cinematic replay
 * state, whichever constructor argument is non-null. create builds every widget hidden.
 * togglePause then flips m_bPause and runs _showUp or _hide, and each of these locks m_bTweenDone
 * until the frame's scale tween callback releases it. update forwards to the menu only while the
 * overlay is paused or animating. In main game mode, when ContainBigMama reports true, the Back
 * button fades to black and sends the player to the next level. registerLayer attaches the
 * overlay's default group to the owning state's overall layer.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Events.CallbackSimple;
import SSS.Level;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelGroup;
import SSS.Managers.BTM.LevelInfo;
import SSS.Managers.BTM.TextDataBase;
import SSS.Tween.TweenManager;
import SSS.Tween.Tweenable;
import SSS.Util.InputManager;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

public class PauseFakeState extends TemplateGameMenu 
{
	
	/**
	 * Screen fractions and durations: the title sits at 2.5% of the height, and the paused text is
	 * centred at half height in play mode or at 94% in cinematic mode; times are in seconds.
	 */
	static float TitlePosPercY = 0.025f;
	static float PausePosPercYMiddle = 0.5f;
	static float PausePosPercYBot = 0.94f;
	static float TimeAppear = 0.5f;
	static float TimeDisappear = 0.25f;
	/**
	 * The frame pops from 1.2 down to 1.0 when shown and grows back to 1.2 when hidden.
	 */
	static float FrameInitScale = 1.2f;
	static float FrameFinalScale = 1.0f;
	/**
	 * Alpha targets of the black fullscreen quad; 0.5 dims the level by half while paused.
	 */
	static float AlphaBackgroundPauseOn = 0.5f;
	static float AlphaBackgroundPauseOff = 0.0f;
	
	boolean m_bPause = false;
	public boolean Pause()	{ return m_bPause; }
	
	/**
	 * True when no show or hide tween is running; togglePause ignores calls while this is false.
	 */
	protected boolean m_bTweenDone = true;

	protected PlayState m_playStateOrNil = null;
	protected CinematicReplayState m_cinematicState = null;
	
	protected FlxText m_title;
	protected FlxText m_paused;
	protected FlxText m_skip;
	
	/**
	 * Created only when a play state is given and null for cinematics, so every use checks it.
	 */
	FlxSprite m_fullscreenQuad = null;
	
	/**
	 * Set by determineCanSkip; it gates the Back-button skip in update and the skip hint text.
	 */
	protected boolean m_bCanSkip = false;
	
	public PauseFakeState(PlayState _playStateOrNil, CinematicReplayState _cinematicStateOrNil)
	{
		super();
		m_playStateOrNil = _playStateOrNil;
		m_cinematicState = _cinematicStateOrNil;
	}

	public void create()
	{
		super.create();

		_templateDefineKeysOverride( Keys.None, Keys.Escape, Keys.None );

		if (m_playStateOrNil != null)
		{
			m_fullscreenQuad = new FlxSprite();
			m_fullscreenQuad.createGraphic(FlxG.width, FlxG.height, Color.Black());
			m_fullscreenQuad.scrollFactor = Vector2.Zero();
			m_fullscreenQuad.visible = false;
			add(m_fullscreenQuad);
		}
		else
		{
			m_fullscreenQuad = null;
		}

		_templateBuildFrameAndLogo(eLogoPosition.LeftTiny);

		TextDataBase tdb = TextDataBase.Instance();

		if (m_playStateOrNil != null)
		{
			// Both branches build the same icons and differ only in the return label, quit for
			// play and skip for cinematics, matching what _onReturnPressed does for each owner.
			_templateBuildCornerIcons(eButtonAction.Return, eButtonAction.Select, eButtonAction.Buy);
			_templateChangeIconsTexts(tdb.getText("TXT_QUIT"), tdb.getText("TXT_RESUME"), tdb.getText("TXT_BUY"));
		}
		else
		{
			_templateBuildCornerIcons(eButtonAction.Return, eButtonAction.Select, eButtonAction.Buy);
			_templateChangeIconsTexts(tdb.getText("TXT_SKIP"), tdb.getText("TXT_RESUME"), tdb.getText("TXT_BUY"));
		}
		
		_templateHideAllButtons();

		m_title = new FlxText(0, 0, FlxG.width);
		m_title.y = FlxG.height * TitlePosPercY;
		m_title.scale(2.0f);
		m_title.alignment = FlxText.FlxJustification.Center;
		m_title.visible = false;
		add(m_title);

		m_paused = new FlxText(0, 0, 200);
		
		m_paused.scale(2.0f);
		m_paused.text(TextDataBase.Instance().getText("TXT_PAUSED"));
		
		m_paused.alignment = FlxText.FlxJustification.Center;
		// Centres the box horizontally as half the screen width minus half its width, e.g. a
		// screen 800 wide and a box 200 wide give x = 300.
		m_paused.x = FlxG.width * 0.5f - m_paused.width * 0.5f;
		m_paused.visible = false;
		
		if (m_playStateOrNil != null)
		{
			m_paused.y = FlxG.height * PausePosPercYMiddle - m_paused.height * 0.5f;
		}
		else
		{
			m_paused.y = FlxG.height * PausePosPercYBot - m_paused.height * 0.5f;
		}
			
		add(m_paused);

		m_skip = new FlxText(0, 0, 200);
		m_skip.scale(2.0f);
		m_skip.color(Color.YellowSub());
		m_skip.text(TextDataBase.Instance().getText("TXT_SKIP_LEVEL"));
		m_skip.alignment = FlxText.FlxJustification.Center;
		m_skip.x = FlxG.width * 0.5f - m_skip.width * 0.5f;
		// Places the skip hint below the paused text, two paused heights plus two of its own
		// heights under the paused text's top.
		m_skip.y = m_paused.y + 2.0f * m_paused.height + 2.0f * m_skip.height;
		m_skip.visible = false;
		add(m_skip);

		// m_frame comes from _templateBuildFrameAndLogo and stays hidden until _showUp.
		m_frame.visible = false;
	}
	
	public void determineCanSkip(Level _level)
	{
		// Reset first, so cinematic mode, a non-main game mode or a missing level all leave
		// skipping disabled.
		m_bCanSkip = false;
		
		if (m_playStateOrNil != null)
		{
			if (GameVars.GameMode() == GameMode.GameMode_Main)
			{
				Level level = _level;
				// A null argument falls back to the play state's current level.
				if (level == null)
					level = m_playStateOrNil.Level();
				
				if (level != null)
				{
					m_bCanSkip = level.ContainBigMama();

				}
			}
		}
	}
	
	public void updatePauseScreenTitle()
	{
		if (m_playStateOrNil != null)
		{
			// Community levels show the XML name of the last edited level in the local editor, or
			// of the last played one otherwise. Other levels use the database's friendly name, and
			// the title is left unchanged when no info is found.
			if (GameVars.GameCommunityMode())
			{
				if (GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor)
				{
					m_title.text(GameVars.LastCommunityEditLevelXmlName());
				}
				else
				{
					m_title.text(GameVars.LastCommunityPlayedLevelXmlName());
				}
			}
			else
			{
				LevelInfo lvlInfo = LevelDataBase.Instance().getLevelInfo(m_playStateOrNil.Level());
				if (lvlInfo != null)
				{
					m_title.text(lvlInfo.FriendlyName());
					
				}
			}
		}
	}
	
	public void update()
	{
		// While hidden and idle the overlay processes no menu input and no skip.
		if (!m_bTweenDone || m_bPause)
		{
			super.update();

			if (m_bCanSkip)
			{
				// m_bCanSkip is cleared before the fade starts so a second Back press cannot
				// restart it; the one-second black fade then calls _onSkipFadeComplete.
				if (InputManager.IsNewButtonPress(Buttons.Back))
				{
					// Skip level 
					m_bCanSkip = false;
					m_paused.visible = false;
					m_skip.visible = false;
					FlxG.fade.start(Color.Black(), 1.0f, m_onSkipFadeComplete, true, true);
				}
			}
		}
	}
	
	/**
	 * The listener forwards to a protected method so subclasses can override the completion step.
	 */
	FlxFadeListener m_onSkipFadeComplete = new FlxFadeListener()
	{
		public void fadeComplete(Object _sender, Object _e) { _onSkipFadeComplete(_sender,_e); }
	};
	protected void _onSkipFadeComplete(Object sender, Object e)
	{				
		// The level is checked again because it may have changed during the fade; the generic
		// next-level message to the main player performs the skip.
		if (m_playStateOrNil!=null && m_playStateOrNil.Level()!=null)
		{
			m_playStateOrNil.Level().MainPlayer().handleGenericMessage(Actor.eGenericMessage.eGenericMessage_GoToNextLevelGeneric, null);
		}
	}
	
	public void destroy()
	{
		super.destroy();
	}

	// Button events ---------------------
	protected void _onReturnPressed()
	{
		// Levels in a group not flagged Specials return to the level hub, while ungrouped or
		// Specials levels go to the main menu. Cinematics delegate to their state, and deferred
		// achievements are reset in every case.
		if (m_playStateOrNil != null)
		{
			if (m_playStateOrNil.Level() != null)
			{
				LevelGroup lvlGroup = m_playStateOrNil.Level().Group();
				if (lvlGroup != null && lvlGroup.Flag() != LevelGroup.eSpecialFlag.Specials)
					m_playStateOrNil.Level().returnToLevelHub();
				else
				{
					m_playStateOrNil.Level().returnToMainMenu(true);
				}
			}
		}
		else if (m_cinematicState != null)
		{
			m_cinematicState.onReturnPressed();
		}

		AchievementManager.Instance().resetAchievementDeferred();

	}
	
	protected void _onThanks()
	{
		_launchThanksMap();		
	}
	
	/**
	 * Select has no action in this class.
	 */
	protected void _onSelectPressed()
	{
	}

	public void registerLayer()
	{
		// Attaches the default group to whichever owner exists; nothing is attached if both are
		// null.
		if (m_playStateOrNil != null)
		{
			m_playStateOrNil.addOverall(defaultGroup);		
		}
		else if (m_cinematicState != null)
		{
			m_cinematicState.addOverall(defaultGroup);		
		}
	}
	
	public void togglePause()
	{
		// A toggle arriving mid-tween is dropped, so m_bPause stays in step with the animation on
		// screen.
		if (m_bTweenDone)
		{
			m_bTweenDone = false;	// Lock tween to avoid multi click
			m_bPause = !m_bPause;
			if (m_bPause)
				_showUp();
			else
				_hide();
		}
	}
	
	protected void _showUp()
	{
		// Locking again here means direct calls from subclasses also block togglePause until
		// _tweenShowUpDone runs.
		m_bTweenDone = false;	// Lock tween to avoid multi click

		_templateAllButtonsTransparent();

		// Show all
		m_frame.visible = true;
		m_frame.alpha(1.0f);
		m_frame.scale(FrameInitScale);
		// Only the frame tween has a completion callback, and its end unlocks toggling. The title
		// and quad use the same duration without callbacks.
		m_tweenManager.ToScale(m_frame, new Vector2(FrameFinalScale, FrameFinalScale), TimeAppear, TweenManager.EaseType.EASE_OUTBOUNCE, 0.0f, m_tweenShowUpDone );
		
		m_title.visible = true;
		m_title.alpha(0.0f);
		m_tweenManager.ToAlpha((Tweenable)m_title, 1.0f, TimeAppear, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null );


		if (m_fullscreenQuad!=null)
		{
			m_fullscreenQuad.visible = true;
			m_fullscreenQuad.alpha(AlphaBackgroundPauseOff);
			m_tweenManager.ToAlpha((Tweenable)m_fullscreenQuad, AlphaBackgroundPauseOn, TimeAppear, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null );
		}
		

		m_paused.visible = true;
		m_paused.alpha(0.0f);
		// Unlike the one-shot fades, the paused text pulses on a 0.2-second ping-pong loop.
		m_tweenManager.ToAlpha(m_paused, 1.0f, 0.2f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, TweenManager.LoopType.PingPong);
		
		_tweenAlphaToButtons(0.0f, 1.0f, TimeAppear);
		
		// Skip 
		if (m_bCanSkip)
		{
			m_skip.visible = true;
		}

	}
	
	protected void _hide()
	{
		m_bTweenDone = false;	// Lock tween to avoid multi click
		
		m_frame.visible = true;
		m_frame.scale(FrameFinalScale);
		// Reverses the pop over 0.25 seconds; m_tweenHideDone hides the widgets once it ends.
		m_tweenManager.ToScale(m_frame, new Vector2(FrameInitScale, FrameInitScale), TimeDisappear, TweenManager.EaseType.EASE_OUTBOUNCE, 0.0f, m_tweenHideDone );

		if (m_fullscreenQuad!=null)
		{
			m_fullscreenQuad.visible = true;
			m_fullscreenQuad.alpha(AlphaBackgroundPauseOn);
			m_tweenManager.ToAlpha((Tweenable)m_fullscreenQuad, AlphaBackgroundPauseOff, TimeDisappear, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null );
		}	
		
		m_logo.visible = true;

		m_tweenManager.ToAlpha((Tweenable)m_title, 0.0f, TimeDisappear, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null );
		
		_tweenAlphaToButtons(1.0f, 0.0f, TimeDisappear);
		
		m_tweenManager.BreakLoop(TimeDisappear);

	}
	
	CallbackSimple m_tweenShowUpDone = new CallbackSimple()
	{
		public void onCallback(Object _sender, Object _args) { _tweenShowUpDone(_sender,_args); }
	};
	protected void _tweenShowUpDone(Object _sender, Object _e)
	{
		m_bTweenDone = true;
	}
	
	CallbackSimple m_tweenHideDone = new CallbackSimple()
	{
		public void onCallback(Object _sender, Object _args) { _tweenHideDone(_sender, _args); }
	};
	protected void _tweenHideDone(Object _sender, Object _e)
	{
		// Widgets are hidden only here, after the tween, so they fade out visibly first. If the
		// skip was already used, update has hidden m_skip and cleared m_bCanSkip.
		m_frame.visible = false;
		m_title.visible = false;
		m_paused.visible = false;
		
		// Skip 
		if (m_bCanSkip)
		{
			m_skip.visible = false;
		}
		
		if (m_fullscreenQuad!=null)
		{
			m_fullscreenQuad.visible = false;
		}
		
		// Unlocked before the buttons are hidden, so the next toggle is accepted right away.
		m_bTweenDone = true;
		
		_templateHideAllButtons();

	}
}
