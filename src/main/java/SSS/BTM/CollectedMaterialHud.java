/*
 * Builds and drives the in-level HUD: a bar of collectable-material counters, controller hints
 * that show either a gamepad icon or a keyboard label, a small PAR star counter, and the
 * end-of-level PAR and BTM result sequences. The constructor creates every sprite and text once on
 * the shared FlxGroup layer, where order of adding sets draw order, then hides the bar and enters
 * move mode. After that, callers drive it through sync, update and enterNewMode, which re-read
 * counts and mode from the PlayerBehaviour controller and toggle visibility, tint and layout. The
 * result sequences are chained: entering the PAR result mode schedules tweens whose completion
 * callbacks count collectables down step by step until a key press calls _parDone. _parDone enters
 * the BTM result mode, whose final tween callback enables the key wait that sets the flag read by
 * DisplayResultBTMDone.
 */
package SSS.BTM;

import Java.Tricks.ref;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.Texture2D;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Behaviours.BTM.PlayerBehaviour;
import SSS.Behaviours.BTM.PlayerBehaviour.ePlayerMode;
import SSS.Events.CallbackSimple;
import SSS.Level;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.BlocksSoundsManager.eBlocSoundEvent;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelGroup;
import SSS.Managers.BTM.LevelGroup.eSpecialFlag;
import SSS.Managers.BTM.LevelInfo;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.LoginManager;
import SSS.Managers.MusicManager;
import SSS.Tween.TweenManager;
import SSS.Tween.TweenManager.EaseType;
import SSS.Util.InputManager;
import SSS.Util.MultipleLinesText;
import SSS.Util.Utility;

import java.util.Arrays;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;
import org.caltavik.FlxText.FlxJustification;

/**
 * Owns no game state beyond display caches; every count, mode and availability it shows is read
 * back from the controller passed to the constructor.
 */
public class CollectedMaterialHud 
{		
	/**
	 * Offsets for each single-button icon, added after placing the icon's center on the
	 * bottom-right corner of its HUD sheet sprite in _buildIcons.
	 */
	static float m_hud_Y_Alone_offsetx = -33.0f;
	static float m_hud_Y_Alone_offsety = -28.0f;
	
	static float m_hud_LT_Alone_offsetx = -37.0f;
	static float m_hud_LT_Alone_offsety = -28.0f;
	static float m_hud_X_Alone_offsetx = -36.0f;
	static float m_hud_X_Alone_offsety = -28.0f;
	
	static float m_hud_A_Alone_offsetx = -33.0f;
	static float m_hud_A_Alone_offsety = -28.0f;
	static float m_hud_B_Alone_offsetx = -33.0f;
	static float m_hud_B_Alone_offsety = -28.0f;

	/**
	 * Shadow offset in pixels shared by the bar counters, the PAR star digit and the tetromino
	 * counter.
	 */
	static float TextShadowOffset = 2.0f;
	
	/**
	 * Counter colors: the regular color is the held amount, while green and red tint the needed
	 * amount in _updateDigits (red while needed is more than held).
	 */
	static Color ColorTetrominoCounterRegularText = new Color(220, 220, 220);
	static Color ColorRegularText = new Color(254, 211, 8);
	static Color ColorGreenText = new Color(30, 255, 52);
	static Color ColorRedText = new Color(254, 31, 49);
	static Color ColorLBRBText = new Color(197,135,244);
	
	/**
	 * Offsets for the tetromino counter; the icon offsets are applied in _orderIcons to the passed
	 * center, the text offsets in updateTetrominosCounterAttribs relative to the icon's
	 * bottom-right corner.
	 */
	static float TetrominosTextOffsetX = -12.0f;
	static float TetrominosTextOffsetY = -22.0f;
	static float TetrominosIconOffsetX = -5.0f;
	static float TetrominosIconOffsetY = 32.0f;
	
	/**
	 * update() and enterNewMode compare against this state so each result sequence is built only
	 * once and only the matching key wait is polled.
	 */
	public enum eHudState
	{
		eHudState_InGame,
		eHudState_DisplayingResultsPAR,
		eHudState_DisplayingResultsBTM,
		eHudState_ResultsDisplayed
	}
	
	/**
	 * Starts in game; enterNewMode moves it to one of the results states and nothing shown here
	 * moves it back.
	 */
	eHudState m_hudState = eHudState.eHudState_InGame;
	/**
	 * True either at once when there is no newly found BTM to present, or after a key press once
	 * the BTM texts have finished fading in.
	 */
	public boolean DisplayResultBTMDone()
	{
		return m_bDisplayResultBTMDone;
	}
	
	
	public boolean DisplayResultPARDone()
	{
		return m_bDisplayResultBTMDone;
	}

	public enum eDisplayingResultState
	{
		eDisplayingResultState_Begin,
		eDisplayingResultState_MoveBTMChest,
		eDisplayingResultState_OpenBTMChest,
		eDisplayingResultState_ShowBTM,
		eDisplayingResultState_ShowText,
		eDisplayingResultState_End
	}
	eDisplayingResultState m_resultState= eDisplayingResultState.eDisplayingResultState_Begin;

	/**
	 * Chooses whether the material bar row sits on the bottom edge, with bars rotated 180 degrees,
	 * or on the top edge unrotated.
	 */
	enum eDocking
	{
		eDocking_Down,
		eDocking_Top
	}
	eDocking m_docking=eDocking.eDocking_Down;

	static final float HudAlpha = 0.2f;

	/**
	 * Sheet sprites from "HUD_sheet" draw each hint panel; each *_Alone sprite is the single
	 * button icon shown when a gamepad is connected, and each *_AloneKeyText is the keyboard label
	 * shown instead when none is, with the paired color used for that label.
	 */
	FlxSprite m_hudY ;
	FlxSprite m_hud_Y_Alone;

	FlxText m_hud_Y_AloneKeyText = null;
	Color m_hud_Y_AloneKeyTextColor = new Color(255,210,0);

	/**
	 * One panel serves both the LT hint in move and camera modes and the X hint in bloc mode,
	 * switched by animation in _hudX_LT.
	 */
	FlxSprite m_hudX_LT;

	FlxSprite m_hud_LT_Alone;
	FlxText m_hud_LT_AloneKeyText = null;
	Color m_hud_LT_AloneKeyTextColor = new Color(191,191,191);

	FlxSprite m_hud_X_Alone;
	FlxText m_hud_X_AloneKeyText = null;
	Color m_hud_X_AloneKeyTextColor = new Color(34,159,255);

	FlxSprite m_hudA ;
	FlxSprite m_hud_A_Alone;
	FlxText m_hud_A_AloneKeyText = null;
	Color m_hud_A_AloneKeyTextColor = new Color(30,255,51);

	FlxSprite m_hudB;
	FlxSprite m_hud_B_Alone;
	FlxText m_hud_B_AloneKeyText = null;
	Color m_hud_B_AloneKeyTextColor = new Color(255,53,13);
	
	FlxSprite m_hudTetromino;
	FlxText m_hudTetrominoText;
	
	/**
	 * Out-parameter holder for _buildTextKey; its content is overwritten on every call, so each
	 * result is read straight after the call that made it.
	 */
	ref<FlxText> m_refText = new ref<FlxText>(null);
	
	/**
	 * Last seen gamepad state; starts false so a pad already connected at the first update()
	 * triggers a relabel of the key texts.
	 */
	boolean m_bAnyGamePad = false;
	
	/**
	 * Created lazily the first time screenshot mode is entered, then only shown or hidden.
	 */
	FlxText m_takeScreenshotText;

	// PAR & BTM 
	FlxSprite m_hudChestBTM = null;
	
	// par
	boolean m_bCanRefreshHudPar = true;
	/**
	 * Added to the layer before any star exists, so a star created later by initializeCustomPar is
	 * still drawn at this group's place in the layer order.
	 */
	FlxGroup m_hudParGroup = null;
	FlxSprite m_hudStarPAR = null;
	FlxText m_txtHudStarPAR_currentBlocNum = null;
	/**
	 * Last digit shown on the PAR star, clamped to 99; it starts at 0, so the first refresh is
	 * forced to draw the digit.
	 */
	int m_parCurValue = 0;
	int m_parBestValue = 0;
	/**
	 * Threshold for the PAR star, 99 until level info or initializeCustomPar replaces it.
	 */
	int m_parTargetValue = 99;
	boolean m_parAlreadyDone = false;
	/**
	 * Scale of the in-game PAR star and fractions of its scaled size used to offset the digit from
	 * the star's center.
	 */
	float HudStarPARscale = 0.22f;
	float HudStarPARTextTopOffsetPercX = 0.9f;
	float HudStarPARTextTopOffsetPercY = -0.5f;
	float HudStarPARTextBotOffsetPercX = 0.9f;
	float HudStarPARTextBotOffsetPercY = 0.4f;
	
	/**
	 * Chest center captured at build time and the screen center; the chest is actually moved to
	 * the screen center by a ToPosition tween in _buildShowBTMResultTweens.
	 */
	Vector2 m_chestPositionMoveBegin = Vector2.Zero();
	Vector2 m_chestPositionMoveEnd = Vector2.Zero();
	static float ShowResultChestPosPercX = 0.5f;
	static float ShowResultChestPosPercY = 0.5f;

	// display result PAR
	boolean m_bUseScaleAnim = false;
	/**
	 * Large centered stars used only by the PAR result sequence; the background one is dimmed to
	 * gray 50, and the foreground one grows or brightens as the count-down progresses.
	 */
	FlxSprite m_hudStarPARBackground = null;
	FlxSprite m_hudStarPARForeground = null;
	
	/**
	 * Progress of the PAR count-down from 0 to 1, advanced by m_scalePARstep on each real step and
	 * capped at 1 once past the required number.
	 */
	float m_scalePAR = 0.0f;
	float m_scalePARstep;
	
	/**
	 * m_numShakeLeft counts down the remaining steps, m_numShakePar is the number of steps needed
	 * to reach PAR, and m_numShake is the total step count; their difference gives the steps
	 * already done.
	 */
	int m_numShakeLeft = 0;
	int m_numShakePar = 0;
	float m_timeShake = 0;
	boolean m_bGreenStar = false;
	int m_numShake = 0;
	/**
	 * Per-step tween durations: a step's time slides from m_scaleTimeBeg toward m_scaleTimeEnd as
	 * steps run out, and m_scaleTimeOverPar replaces it once progress passes 1.
	 */
	float m_scaleTimeBeg = 0.2f;
	float m_scaleTimeEnd = 0.14f;
	float m_scaleTimeOverPar = 0.05f;
	boolean m_bWaitForKeyPAR = false;
	
	/**
	 * The foreground star's alpha is lerped from m_colorGrayBeg to m_colorGrayEnd by m_scalePAR;
	 * m_colorGrayBeg is also the starting gray of the in-game star.
	 */
	float m_colorGrayBeg = 0.19f;
	float m_colorGrayLerp = 0.1f;
	float m_colorGrayEnd = 1.0f;

	/**
	 * Full-screen black overlays: the PAR background fades in behind the PAR result, and the PAR
	 * foreground covers it before the BTM sequence.
	 */
	FlxSprite m_hudBackgroundPAR = null;
	FlxSprite m_hudForegroundPAR = null;

	FlxSprite m_hudBackgroundBTM = null;
	// BTM
	FlxSprite m_hudBTM = null;
	FlxText m_txtCongratz;
	FlxText m_txtInfo;
	FlxText m_txtPress;
	MultipleLinesText m_txtTM;		
	MultipleLinesText m_txtCongratzPAR;
	FlxText m_txtPressPAR;
	FlxSprite m_perfectCircle = null;
	FlxSprite m_frame = null;
	
	boolean m_bBTM_alreadyFound = false;
	// arrows
	FlxSprite[] m_arrows = new FlxSprite[4];
	
	/**
	 * Tint used for hints whose action is currently unavailable, and for the keyboard label in
	 * that case.
	 */
	Color m_unvailableColor = Color.Black();
	
	/**
	 * m_numMat sizes every per-material array and index i in them is passed straight to the
	 * controller's getCollectable* calls.
	 */
	int m_firstMatId = 0;
	int m_lastMatId = 0;
	int m_numMat = 0;
	/**
	 * Count of materials that are held or needed, recomputed before each layout because
	 * _orderIcons centers the row on it.
	 */
	int m_numMatVisible = 0;
		
	/**
	 * Key-wait flags: the wait flag is enabled by the end of the text tweens, and the done flag is
	 * set by a key press in update().
	 */
	boolean m_bWaitForKeyDisplayBTMDone = false;
	boolean m_bDisplayResultBTMDone = false;
	
	boolean m_bWaitForKeyDisplayPARDone = false;
	boolean m_bDisplayResultPARDone = false;
		
	/**
	 * Parallel arrays indexed by material: icon, background bar, held counter and needed counter.
	 */
	Actor[] m_iconMat = null;
	FlxSprite[] m_backgroundBlocbar = null;
	FlxText[] m_txtCounter = null;
	/**
	 * Caches of the last value written to each counter so _updateDigits only rewrites a text whose
	 * value changed; they start at 0 to match the initial "0" text.
	 */
	int[] m_valueTxtCounter;
	FlxText[] m_txtCounterNeeded = null;
	int[] m_valueTxtCounterNeeded;
	FlxText m_txt_LB = null;
	FlxText m_txt_RB = null;
	FlxGroup m_layer; 
	
	/**
	 * The only source of counts, modes and availability queries; it must be non-null since the
	 * constructor dereferences it first.
	 */
	PlayerBehaviour m_contoller = null;
	
	float m_widthPercentage = 0.5f;
	float m_bottomMarginPercentage = 0.005f;
	
	boolean m_bVisible = false;
	
	/**
	 * Completion callback for each PAR step tween; it passes a delay of 0, which is what makes
	 * _scaleStepDone count the call as a real step that consumes a collectable.
	 */
	protected CallbackSimple m_PARCallbackScaleStepDone = new CallbackSimple()
	{
		public void onCallback(Object _sender,Object _args)
		{
			_scaleStepDone(0.0f);
		}
	};
	
	/**
	 * Wraps _parDone so a tween can end the PAR display.
	 */
	protected CallbackSimple m_PARCallbackDone = new CallbackSimple()
	{
		public void onCallback(Object _sender,Object _args)
		{
			_parDone();
		}
	};
	
	/**
	 * Attached to the BTM info text fade so the key wait only starts after that tween completes.
	 */
	CallbackSimple m_tweenShowResultDone = new CallbackSimple()
	{
		public void onCallback(Object _sender,Object _e)
		{
			_tweenShowResultDone(_sender,_e);
		}
	};
	
	/**
	 * Creates everything once; the order of the build calls matters because _orderIcons reads the
	 * bars, icons, counters, LB/RB labels, tetromino sprites and m_numMatVisible.
	 */
	public CollectedMaterialHud(PlayerBehaviour _contoller,FlxGroup _layer)
	{
		m_contoller = _contoller;
	
		// In a non-playable level the constructor stops here with nothing built; sync, update,
		// updateHudDependingState and enterNewMode repeat this check and return early.
		if ( false == m_contoller.Level().PlayableMode() )
			return;
		
		m_firstMatId = Actor.FirstCollectableMatIdHACK();
		m_lastMatId = Actor.LastCollectableMatIdHACK();
		m_numMat = Actor.NumCollectableMat();

		
		m_layer = _layer;
		
		// Backgrounds go on the layer before icons and texts, so in draw order the bars sit under
		// the icons and counters.
		_buildBackgrounds();
		_buildIcons();
		_buildTexts();
		_updateNumMatVisibleCount();

		_buildShowResultsStuff();

		// Layout only after the visible count is known, since the row's total width comes from
		// m_numMatVisible.
		_orderIcons();
		_buildCursor();
		// hide() turns off the bar entries and LB/RB labels; enterNewMode(Move) then sets the
		// initial hint panels.
		hide();
		enterNewMode(ePlayerMode.ePlayerMode_Move);
	}
						
	/**
	 * Builds the chest, BTM, PAR star and the result overlays and texts, and places them on the
	 * layer in the order that sets their draw stacking.
	 */
	protected void _buildShowResultsStuff()
	{
		// build single layer HUD objects 
		m_hudChestBTM = (FlxSprite)m_contoller.Level().instanciateSprite("chestBTMBlocSprite");
		// The chest uses its "idle" animation, and like every HUD sprite here it has a zero scroll
		// factor so it stays fixed on screen as the camera moves.
		m_hudChestBTM.play("idle");
		m_hudChestBTM.scrollFactor = Vector2.Zero();
		m_hudChestBTM.visible = false;
		// Center is taken from the sprite's position as instanciated, before the chest is moved to
		// the bottom-left corner further down.
		m_chestPositionMoveBegin.X = m_hudChestBTM.x + m_hudChestBTM.width*m_hudChestBTM.scale()*0.5f;
		m_chestPositionMoveBegin.Y = m_hudChestBTM.y + m_hudChestBTM.height*m_hudChestBTM.scale()*0.5f;
		
		m_chestPositionMoveEnd.X = FlxG.width*0.5f;
		m_chestPositionMoveEnd.Y = FlxG.height*0.5f;
	
		// A known level provides the BTM graphic and PAR target; the PAR star is only built when
		// the level is done, its group has no special flag and its BTM was already found.
		LevelInfo li = LevelDataBase.Instance().getLevelInfo(m_contoller.Level());
		if ( null != li )
		{
			m_bBTM_alreadyFound = li.BTMFound();
			m_hudBTM = new FlxSprite(li.BTM().RevealedRepresentation());
			m_hudBTM.play(li.BTM().FoundAnimId()); 
			m_hudBTM.visible = false;
			
			m_parTargetValue = li.ParToReachValue();// can be modified afterward by initializeCustomPar
		
			if ( li.Done() )
			{
				LevelGroup lg=m_contoller.Level().Group();
				if ( null != lg )
				{
					if ( lg.Flag() == eSpecialFlag.None )
					{
						if ( li.BTMFound() )
						{
							_initializeHudPar(li.ParDone(),li.ParBestValue(),li.ParToReachValue());		
						}
					}
				}
			}
		}
		else
		{
			// community edit mode ?
			FlxSprite customSprite = null;
			// Without level info, a custom image is tried only in community mode while playing:
			// from the local workspace folder in the local editor, otherwise from the online
			// archive name with ".btm" appended.
			if ( GameVars.GameCommunityMode() && m_contoller.Level().Mode() == Level.eLevelMode.eLevelMode_Play  )
			{
				Texture2D t2d = null;
				if ( GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor )
				{
					 t2d = FlxG.Content().LoadTexture2D("btm",
							 "Community/MyWorkspace/"+GameVars.LastCommunityEditLevelFolderName());
				}
				else
				{
				t2d = FlxG.Content().LoadTexture2D("btm",
						 (GameVars.GetOnlineContentRoot()+GameVars.LastCommunityPlayedLevelArchiveName())+".btm");
				}
				
				if ( null != t2d )
				{
					customSprite = new FlxSprite();
					customSprite.loadGraphic(t2d);
				}
			}
			
			// If no custom texture was loaded, the chest sprite stands in as the BTM graphic.
			if ( null == customSprite )
			{
				m_hudBTM = (FlxSprite)m_contoller.Level().instanciateSprite("chestBTMBlocSprite");
				m_hudBTM.play("idle");
			}
			else
				m_hudBTM = customSprite;
		}
		
		// Every branch above has assigned m_hudBTM by this point, so it is non-null from here on.
		m_hudBTM.scrollFactor = Vector2.Zero();
		
		m_perfectCircle = new FlxSprite();
		m_perfectCircle.loadGraphic( FlxG.Content().LoadTexture2D("sss/textures/menus/menu_perfect")); 
		m_perfectCircle.visible = false;
		m_perfectCircle.scrollFactor = Vector2.Zero();
		m_perfectCircle.alpha(0.0f);
		
		m_frame = new FlxSprite();
		m_frame.loadGraphic( FlxG.Content().LoadTexture2D("sss/textures/menus/menu_cadre")); 
		m_frame.visible = false;
		m_frame.scrollFactor = Vector2.Zero();		
		m_frame.alpha(0.0f);
		
		m_hudBackgroundBTM = new FlxSprite();
		// Screen-sized black sprites, two pixels larger than the screen with rounding off, start
		// invisible at alpha 0 and serve as fade overlays.
		m_hudBackgroundBTM.createGraphic((int)FlxG.width+2,(int)FlxG.height+2,Color.Black());
		m_hudBackgroundBTM.scrollFactor = Vector2.Zero();
		m_hudBackgroundBTM.UseRounding(false);
		m_hudBackgroundBTM.visible = false;
		m_hudBackgroundBTM.alpha(0.0f);
		
		m_hudForegroundPAR = new FlxSprite();
		m_hudForegroundPAR.createGraphic((int)FlxG.width+2,(int)FlxG.height+2,Color.Black());
		m_hudForegroundPAR.scrollFactor = Vector2.Zero();
		m_hudForegroundPAR.UseRounding(false);
		m_hudForegroundPAR.visible = false;
		m_hudForegroundPAR.alpha(0.0f);
		
		// position
		
		// position manually all hud 'results' widgets Cos generic offset doing it
		m_hudChestBTM.x = 0.0f;
		// The chest is anchored at the bottom-left; the BTM and PAR star are positioned from it,
		// so this must come first.
		m_hudChestBTM.y = FlxG.height - m_hudChestBTM.height;
		
		// Centers the BTM on the chest and scales it to the chest's width; for example a 64-wide
		// chest over a 128-wide BTM gives scale 0.5.
		m_hudBTM.x = m_hudChestBTM.x+(m_hudChestBTM.width*0.5f)-m_hudBTM.width*0.5f;
		m_hudBTM.y = m_hudChestBTM.y+(m_hudChestBTM.height*0.5f)-m_hudBTM.height*0.5f;
		m_hudBTM.scale(m_hudChestBTM.width/m_hudBTM.width);
		
		// Needs the chest already placed, as its own comment says; it does nothing when no star
		// was built.
		_positionnateHudPar();
		
		// Forced so the digit is drawn even though the count may equal the initial m_parCurValue
		// of 0.
		_refreshHudPar(true);
		// show result UI
		m_txtCongratz = new FlxText(0,0,FlxG.width);
		m_txtCongratz.visible = false;
		m_txtInfo = new FlxText(0,0,FlxG.width);
		m_txtInfo.visible = false;
		m_txtPress= new FlxText(0,0,FlxG.width);
		m_txtPress.visible = false;
		m_txtTM = new MultipleLinesText();
		m_txtTM.initAttributes("",Color.White(), FlxG.width*0.5f, FlxG.height*0.95f,1.0f, 1.0f, 1.0f);
		m_txtTM.scrollFactor = Vector2.Zero();
		m_txtTM.visible = false;

		m_txtCongratzPAR = new MultipleLinesText();
		m_txtCongratzPAR.Justification(FlxJustification.Center);
		m_txtCongratzPAR.visible = false;
		m_txtPressPAR= new FlxText(0,0,FlxG.width);
		m_txtPressPAR.visible = false;
		
		// add objects on layer
		m_layer.add(m_txtCongratzPAR);
		// Items added later draw over earlier ones, so the BTM background, chest, BTM, texts and
		// frame stack above the whole PAR display.
		m_layer.add(m_txtPressPAR);
		m_layer.add(m_hudForegroundPAR);
		m_hudParGroup = new FlxGroup();
		m_layer.add(m_hudParGroup);
		_registerHudPar();
		
		m_layer.add(m_hudBackgroundBTM);
		m_layer.add(m_perfectCircle);
		m_layer.add(m_hudChestBTM); 
		m_layer.add(m_hudBTM);

		m_layer.add(m_txtCongratz);
		m_layer.add(m_txtInfo);			
		m_layer.add(m_txtPress);
		m_layer.add(m_frame);
		
		m_layer.add(m_txtTM);
	}

	
	/**
	 * Gives a level a PAR star from a positive custom value, but only if no star exists yet, so a
	 * star built from level info wins and a repeated call does nothing.
	 */
	public void initializeCustomPar(final int _customPar)
	{
		{
			// The star is then built as for a level not done, so its best value becomes the custom
			// target, and it is added to the group and placed beside the chest.
			if ( _customPar > 0 && null == m_hudStarPAR )
			{	
				m_parTargetValue = _customPar;
	
				// warning initialization done 
				// is like a level not done (So all values ar 'not done', not 0)
				_initializeHudPar(false,0,m_parTargetValue);
			
				_registerHudPar();
				_positionnateHudPar();
			}
		}
	}
	
	/**
	 * Adds the star and its digit to the pre-placed group; a no-op when no star has been built.
	 */
	protected void _registerHudPar()
	{
		if ( null != m_hudStarPAR )
		{
			m_hudParGroup.add(m_hudStarPAR);
			m_hudParGroup.add(m_txtHudStarPAR_currentBlocNum);
		}
	}
	
	/**
	 * Creates the in-game star, gray at m_colorGrayBeg, with a digit text below it, and records
	 * the threshold the refresh compares against.
	 */
	protected void _initializeHudPar(boolean _parAlreadyDone,final int _parBestValue,final int _parToReachValue)
	{
		m_hudStarPAR = new FlxSprite();
		m_hudStarPAR.loadGraphic( FlxG.Content().LoadTexture2D("sss/textures/menus/Star_big")); 
		m_hudStarPAR.scrollFactor = Vector2.Zero();
		m_hudStarPAR.visible = true;
		m_hudStarPAR.scale(HudStarPARscale);
		m_hudStarPAR.color(new Color(m_colorGrayBeg,m_colorGrayBeg,m_colorGrayBeg));
		
		m_txtHudStarPAR_currentBlocNum = new FlxText(0,0,50);
		m_txtHudStarPAR_currentBlocNum.UseShadow(true);
		m_txtHudStarPAR_currentBlocNum.scale(2.0f);
		m_txtHudStarPAR_currentBlocNum.alignment = FlxJustification.Center;
		m_txtHudStarPAR_currentBlocNum.text(Utility.ArrayStringDigit[0]);		
		m_txtHudStarPAR_currentBlocNum.ShadowOffset(TextShadowOffset);
		m_txtHudStarPAR_currentBlocNum.color(ColorTetrominoCounterRegularText);
		m_txtHudStarPAR_currentBlocNum.visible = true;
		
		m_parAlreadyDone = _parAlreadyDone;
		// A level not done uses the target as its best value; for example not done with target 12
		// gives 12, done with best 8 gives 8.
		m_parBestValue = m_parAlreadyDone ? _parBestValue : _parToReachValue;
		
		// Clamped because the value is used like the counters, which index a digit-string table
		// that stops at 99; for example 150 becomes 99.
		if ( m_parBestValue > 99 ) m_parBestValue = 99;
	}
	
	protected void _positionnateHudPar()
	{
		// warning 'x,y' should be already set for hudChestBTM
		if ( null != m_hudStarPAR )
		{
			// position manually all hud 'results' widgets Cos generic offset doing it
			m_hudStarPAR.x = m_hudChestBTM.x+(m_hudChestBTM.width*0.5f)-m_hudStarPAR.width*0.5f;
			// The star is centered on the chest first, then shifted right by the chest's scaled
			// width while the chest or BTM is showing, so it sits beside them.
			m_hudStarPAR.y = m_hudChestBTM.y+(m_hudChestBTM.height*0.5f)-m_hudStarPAR.height*0.5f;
			
			if ( m_hudChestBTM.visible || m_hudBTM.visible)
			{
				m_hudStarPAR.x += m_hudChestBTM.width*m_hudChestBTM.scale();
			}
			
			// The digit is offset from the star's center by fractions of the star's scaled size;
			// for example a 200-wide star at 0.22 is 44 wide, so the digit centers 0.5*44*0.9 =
			// 19.8 pixels right of center.
			final float cx = m_hudStarPAR.x+m_hudStarPAR.width*0.5f;
			final float cy = m_hudStarPAR.y+m_hudStarPAR.height*0.5f;
			final float realW = m_hudStarPAR.width*HudStarPARscale;
			final float realH = m_hudStarPAR.height*HudStarPARscale;
			 
			m_txtHudStarPAR_currentBlocNum.x = cx+0.5f*realW*HudStarPARTextTopOffsetPercX - m_txtHudStarPAR_currentBlocNum.width*0.5f;
			m_txtHudStarPAR_currentBlocNum.y = cy+0.5f*realH*HudStarPARTextBotOffsetPercY - m_txtHudStarPAR_currentBlocNum.height*0.5f;
		}
	}
	protected void _refreshHudPar(boolean _bForce)
	{
		// protect 
		if ( null != m_hudStarPAR && m_bCanRefreshHudPar)
		{
			// Nothing happens while the star is missing or a result sequence has frozen refreshes
			// via m_bCanRefreshHudPar; otherwise the digit tracks the controller's count of
			// collectables left.
			int curLeft = m_contoller.NumCollectableLeft();

			if ( _bForce || m_parCurValue != curLeft )
			{
				final int oldCur = m_parCurValue;
				m_parCurValue = curLeft; 
				
				// Clamped before indexing the digit table, and oldCur keeps the previous clamped
				// value for the threshold comparisons below.
				if ( m_parCurValue > 99 ) m_parCurValue = 99;

				m_txtHudStarPAR_currentBlocNum.text(Utility.ArrayStringDigit[m_parCurValue]);		
				
				boolean bounce = false;
								
				// For a level already done the star is green above the target and white at or
				// below it, with a bounce only on crossing: with target 5, a change from 5 to 6
				// turns green and bounces, a change from 6 to 5 turns white and bounces.
				if ( m_parAlreadyDone )
				{
					// yellow or green mode
					if ( m_parCurValue > m_parTargetValue )
					{
						m_hudStarPAR.color().change(0,1,0);
						
						if ( oldCur == m_parTargetValue )
							bounce = true;
					}
					else
					{
						m_hudStarPAR.color().change(1,1,1);
						
						if ( oldCur > m_parTargetValue )
							bounce = true;
					}
					
					m_hudStarPAR.alpha(1.0f);
					
				}
				else
				{	
					// regular mode
					if ( m_parCurValue > m_parBestValue && oldCur <= m_parBestValue)
					{
						// For a level not done, best 10 gives: 10 to 11 turns green and bounces, 9
						// to 10 turns white and bounces, any value below 10 is dim gray at half
						// alpha, and staying above 10 changes nothing.
						m_hudStarPAR.color().change(0,1,0);
						bounce = true;
					}
					else if ( m_parCurValue >= m_parBestValue && oldCur <= m_parBestValue)
					{
						m_hudStarPAR.color().change(1,1,1);
						bounce = true;
					}
					else if ( m_parCurValue < m_parBestValue )
					{
						m_hudStarPAR.color().change(0.3f,0.3f,0.3f);
						m_hudStarPAR.alpha(0.5f);
					}
				}
				
				if ( bounce )
				{
					// The bounce jumps the star to 2.8 times its scale and tweens it back with a
					// bouncing ease while alpha rises from 0.5 to 1.
					m_hudStarPAR.scale(HudStarPARscale*2.8f);
					m_contoller.Level().TweenManager().ToScale(m_hudStarPAR,new Vector2(HudStarPARscale),3.0f,EaseType.EASE_OUTBOUNCE,0.0f,(CallbackSimple)null );
					
					m_hudStarPAR.alpha(0.5f);
					m_contoller.Level().TweenManager().ToAlpha(m_hudStarPAR,1.0f,1.0f, EaseType.EASE_INOUTSIN,0.0f,(CallbackSimple)null );			
				}																																					
			}						
		}
	}
	
	/**
	 * Builds the PAR overlay and the two centered result stars, then one "blocbar" background per
	 * material; these are added before the icons so they draw underneath.
	 */
	protected void _buildBackgrounds()
	{
		m_hudBackgroundPAR =  new FlxSprite();
		m_hudBackgroundPAR.createGraphic((int)FlxG.width+2,(int)FlxG.height+2,Color.Black());
		m_hudBackgroundPAR.scrollFactor = Vector2.Zero();
		m_hudBackgroundPAR.UseRounding(false);
		m_hudBackgroundPAR.visible = false;
		m_hudBackgroundPAR.alpha(0.0f);
		m_layer.add(m_hudBackgroundPAR);
			
		m_hudStarPARBackground = new FlxSprite();
		m_hudStarPARBackground.loadGraphic( FlxG.Content().LoadTexture2D("sss/textures/menus/Star_big")); 
		m_hudStarPARBackground.scrollFactor = Vector2.Zero();
		m_hudStarPARBackground.x = FlxG.width*0.5f -m_hudStarPARBackground.width*0.5f;
		m_hudStarPARBackground.y = FlxG.height*0.5f - m_hudStarPARBackground.height*0.5f;
		m_hudStarPARBackground.visible = false;
		m_hudStarPARBackground.alpha(0.0f);
		// The background star is tinted dark gray so the foreground star stands out against it.
		int lvlGray=50;
		m_hudStarPARBackground.color(new Color(lvlGray,lvlGray,lvlGray));

		
		m_layer.add(m_hudStarPARBackground);

		m_hudStarPARForeground = new FlxSprite(); 
		
		m_hudStarPARForeground.loadGraphic( FlxG.Content().LoadTexture2D("sss/textures/menus/Star_big")); 
		
		m_hudStarPARForeground.scrollFactor = Vector2.Zero();
		m_hudStarPARForeground.x = FlxG.width*0.5f -m_hudStarPARForeground.width*0.5f;
		m_hudStarPARForeground.y = FlxG.height*0.5f - m_hudStarPARForeground.height*0.5f;
		m_hudStarPARForeground.visible = false;
		m_hudStarPARForeground.alpha(0.0f);
		m_layer.add(m_hudStarPARForeground);
					
		// One bar per material so bar i lines up with icon i and counter i.
		m_backgroundBlocbar = new FlxSprite[m_numMat];
		for(int i=0;i<m_backgroundBlocbar.length;++i)
		{
			FlxSprite bg = (FlxSprite) m_contoller.Level().instanciateSprite("blocbar");
			m_layer.add(bg,true);
			m_backgroundBlocbar[i] = bg;				
		}
	}
		
	protected void _buildCursor()
	{
		// no cursor
	}
	
	protected void _buildIcons()
	{
		m_iconMat = new Actor[m_numMat];
		for(int i=0;i<m_iconMat.length;++i )
		{	
			// Each icon is an actor built from the controller's bloc actor id for index i.
			Actor actor =  (Actor)m_contoller.Level().instanciateActor(m_contoller.getBlocActorId(i));
			m_layer.add(actor,true);
			actor.reinitValueBBoxTweakRelated();
			m_iconMat[i] = actor;
		}
				
		// global text Icon HUD
						
		float margin = 10.0f;
						
		m_hudY = (FlxSprite)m_contoller.Level().instanciateSprite("HUD_sheet");
		
		m_hudX_LT = (FlxSprite)m_contoller.Level().instanciateSprite("HUD_sheet");
		
		m_hudA = (FlxSprite)m_contoller.Level().instanciateSprite("HUD_sheet");
		m_hudB = (FlxSprite)m_contoller.Level().instanciateSprite("HUD_sheet");
								
		m_hud_LT_Alone = (FlxSprite)m_contoller.Level().instanciateSprite("buttons_plalette2");
		m_hud_LT_Alone.play("XBOX_LT");
		m_hud_X_Alone = (FlxSprite)m_contoller.Level().instanciateSprite("buttons_plalette");
		m_hud_X_Alone.play("XBOX_X");
		
		m_hud_Y_Alone = (FlxSprite)m_contoller.Level().instanciateSprite("buttons_plalette");
		m_hud_Y_Alone.play("XBOX_Y");
		
			
		// Each _buildTextKey call replaces m_refText's content, so each label is copied out before
		// the next call.
		_buildTextKey(m_refText,Buttons.Y);m_hud_Y_AloneKeyText = m_refText.get();		
		_buildTextKey(m_refText,Buttons.LeftTrigger);m_hud_LT_AloneKeyText = m_refText.get();		
		_buildTextKey(m_refText,Buttons.X); m_hud_X_AloneKeyText = m_refText.get();		

		_buildTextKey(m_refText,Buttons.A);m_hud_A_AloneKeyText = m_refText.get();		
		_buildTextKey(m_refText,Buttons.B);m_hud_B_AloneKeyText = m_refText.get();

		m_hud_A_Alone = (FlxSprite)m_contoller.Level().instanciateSprite("buttons_plalette");
		m_hud_A_Alone.play("XBOX_A");
		
		m_hud_B_Alone = (FlxSprite)m_contoller.Level().instanciateSprite("buttons_plalette");
		m_hud_B_Alone.play("XBOX_B");
		
				
		for(int i=0;i<m_arrows.length;++i)
		{
			m_arrows[i] = (FlxSprite)m_contoller.Level().instanciateSprite("look_arrow"); 
			m_arrows[i].scrollFactor = Vector2.Zero();

			m_arrows[i].visible = false;
			m_layer.add(m_arrows[i]);
		}
		
		// setup then add HUD
		m_hudY.scrollFactor = Vector2.Zero();
		// Like the other HUD pieces, each hint sprite gets a zero scroll factor so it stays fixed
		// on screen.
		m_hudX_LT.scrollFactor = Vector2.Zero();
		m_hudA.scrollFactor = Vector2.Zero();
		m_hudB.scrollFactor = Vector2.Zero();
		m_hud_LT_Alone.scrollFactor = Vector2.Zero();	
		m_hud_X_Alone.scrollFactor = Vector2.Zero();	
		m_hud_Y_Alone.scrollFactor = Vector2.Zero();
		m_hud_A_Alone.scrollFactor = Vector2.Zero();
		m_hud_B_Alone.scrollFactor = Vector2.Zero();	

		// Panels sit 10 pixels from the edges: X/LT top-left, Y top-right, B bottom-right, and A
		// left of B with a gap of a quarter of its width; for example at width 1280 with 100-wide
		// sheets, B.x = 1170 and A.x = 1170 - 100 - 25 = 1045.
		m_hudX_LT.x = 10;
		m_hudX_LT.y = 10;
		// The icon's center is put on the panel's bottom-right corner and then nudged by the
		// static offset; the LT keyboard label sits 5 pixels right of the icon.
		m_hud_LT_Alone.x = m_hudX_LT.x + m_hudX_LT.width - m_hud_LT_Alone.width*.5f + m_hud_LT_Alone_offsetx;
		m_hud_LT_Alone.y = m_hudX_LT.y + m_hudX_LT.height - m_hud_LT_Alone.height*.5f + m_hud_LT_Alone_offsety;
		m_hud_LT_AloneKeyText.x = m_hud_LT_Alone.x + 5;
		m_hud_LT_AloneKeyText.y = m_hud_LT_Alone.y;

		m_hud_X_Alone.x = m_hudX_LT.x + m_hudX_LT.width - m_hud_X_Alone.width*.5f + m_hud_X_Alone_offsetx;
		m_hud_X_Alone.y = m_hudX_LT.y + m_hudX_LT.height - m_hud_X_Alone.height*.5f + m_hud_X_Alone_offsety;			
		m_hud_X_AloneKeyText.x = m_hud_X_Alone.x;
		m_hud_X_AloneKeyText.y = m_hud_X_Alone.y;
		
		m_hudY.x = FlxG.width - m_hudY.width - 10;
		m_hudY.y = 10;
		m_hud_Y_Alone.x = m_hudY.x + m_hudY.width - m_hud_Y_Alone.width*.5f  + m_hud_Y_Alone_offsetx;
		m_hud_Y_Alone.y = m_hudY.y + m_hudY.height - m_hud_Y_Alone.height*.5f + m_hud_Y_Alone_offsety;
		m_hud_Y_AloneKeyText.x = m_hud_Y_Alone.x;
		m_hud_Y_AloneKeyText.y = m_hud_Y_Alone.y;
		
		m_hudB.x = FlxG.width - m_hudB.width - 10;
		m_hudB.y = FlxG.height - m_hudB.height - 10;
		m_hud_B_Alone.x = m_hudB.x + m_hudB.width -  m_hud_B_Alone.width*.5f + m_hud_B_Alone_offsetx;
		m_hud_B_Alone.y = m_hudB.y + m_hudB.height -  m_hud_B_Alone.height*.5f + m_hud_B_Alone_offsety;					
		m_hud_B_AloneKeyText.x = m_hud_B_Alone.x;
		m_hud_B_AloneKeyText.y = m_hud_B_Alone.y;
		
		m_hudA.x = m_hudB.x - m_hudA.width - m_hudA.width*.25f;
		m_hudA.y = m_hudB.y;
		m_hud_A_Alone.x = m_hudA.x + m_hudA.width - m_hud_A_Alone.width*.5f + m_hud_A_Alone_offsetx;
		m_hud_A_Alone.y = m_hudA.y + m_hudA.height - m_hud_A_Alone.height*.5f  + m_hud_A_Alone_offsety; 
		m_hud_A_AloneKeyText.x = m_hud_A_Alone.x;
		m_hud_A_AloneKeyText.y = m_hud_A_Alone.y;
		
		FlxSprite arrow = null;
		// Arrows go top-center, bottom-center rotated 180, left rotated -90 and right rotated 90;
		// _hudArrows reveals them only in camera modes.
		arrow = m_arrows[0];
		arrow.x = FlxG.width*0.5f -arrow.width*0.5f;
		arrow.y = 0;
		arrow = m_arrows[1];
		arrow.x = FlxG.width*0.5f -arrow.width*0.5f;
		arrow.y = FlxG.height - arrow.height;
		arrow.angle(180);
		arrow = m_arrows[2];
		arrow.x = 0;
		arrow.y = FlxG.height*0.5f - arrow.height*0.5f;
		arrow.angle(-90);
		arrow = m_arrows[3];
		arrow.x = FlxG.width - arrow.width;
		arrow.y = FlxG.height*0.5f - arrow.height*0.5f;
		arrow.angle(90);
		
		m_layer.add(m_hudY);
		m_layer.add(m_hudX_LT);
		m_layer.add(m_hudA);
		m_layer.add(m_hudB);
		m_layer.add(m_hud_LT_Alone);
		m_layer.add(m_hud_X_Alone);
		m_layer.add(m_hud_Y_Alone);
		m_layer.add(m_hud_A_Alone);
		m_layer.add(m_hud_B_Alone);
		m_layer.add(m_hud_Y_AloneKeyText);
		m_layer.add(m_hud_X_AloneKeyText);
		m_layer.add(m_hud_LT_AloneKeyText);
		m_layer.add(m_hud_B_AloneKeyText);
		m_layer.add(m_hud_A_AloneKeyText);
		
		// Everything starts hidden; the mode update methods reveal the hints that apply.
		m_hudY.visible = false;
		m_hudX_LT.visible = false;
		m_hudA.visible = false;
		m_hudB.visible = false;
		m_hud_LT_Alone.visible = false;
		m_hud_X_Alone.visible = false;
		m_hud_Y_Alone.visible = false;
		m_hud_A_Alone.visible = false;
		m_hud_B_Alone.visible = false;
		m_hud_Y_AloneKeyText.visible = false;
		m_hud_X_AloneKeyText.visible = false;
		m_hud_LT_AloneKeyText.visible = false;
		m_hud_B_AloneKeyText.visible = false;
		m_hud_A_AloneKeyText.visible = false;
		
		// The tetromino icon and its count are placed and shown by updateTetrominosCounterAttribs
		// during layout.
		m_hudTetromino = (FlxSprite)m_contoller.Level().instanciateSprite("tetrominos");
		m_hudTetromino.visible = false;
		m_hudTetromino.scrollFactor = Vector2.Zero();
		
		m_hudTetrominoText = new FlxText(0,0,50);
		m_hudTetrominoText.UseShadow(true);
		m_hudTetrominoText.scale(2.0f);
		m_hudTetrominoText.alignment = FlxJustification.Center;
		m_hudTetrominoText.text(Utility.ArrayStringDigit[0]);		
		m_hudTetrominoText.ShadowOffset(TextShadowOffset);
		m_hudTetrominoText.color(ColorTetrominoCounterRegularText);
		m_hudTetrominoText.visible = false;
							
		m_layer.add(m_hudTetromino);
		m_layer.add(m_hudTetrominoText);
	}		
	
	/**
	 * Builds a 150-wide, left-aligned, double-scale label holding the friendly button name from
	 * InputManager and returns it through the holder.
	 */
	protected void _buildTextKey(ref<FlxText> _refTextRef,Buttons _button)
	{
		FlxText _refText = new FlxText(0.0f,0.0f,150.0f);
		_refText.text(InputManager.GetFriendlyButtonName(_button,true));
		_refText.alignment = FlxJustification.Left;
		_refText.scale(2.0f);
		_refTextRef.set(_refText);
	}
	
	/**
	 * Rewrites a key label after a gamepad connection change, since the friendly name is chosen by
	 * InputManager.
	 */
	protected void _refreshText(FlxText _text,Buttons _button)
	{
		_text.text(InputManager.GetFriendlyButtonName(_button,true));
	}
	
	protected void _buildTexts()
	{
		// Counters start as "0", matching the zeroed value caches, so the first _updateDigits only
		// rewrites entries whose amount differs.
		m_txtCounter = new FlxText[m_numMat];
		m_txtCounterNeeded = new FlxText[m_numMat];
		
		m_valueTxtCounter= new int[m_numMat];
		m_valueTxtCounterNeeded = new int[m_numMat]; 
	    
		Arrays.fill(m_valueTxtCounter,0);
		Arrays.fill(m_valueTxtCounterNeeded,0);
		
		for(int i=0;i<m_txtCounter.length;++i)
		{						
			FlxText text = new FlxText(0,0,50);
			FlxText textNeeded = new FlxText(0,0,50);
			
			text.UseShadow(true);
			text.scale(2.0f);
			text.alignment = FlxJustification.Right;
			text.text(Utility.ArrayStringDigit[0]);
			text.color(ColorRegularText);
			
			text.ShadowOffset(TextShadowOffset);
			m_txtCounter[i] = text;
			m_layer.add(text,true);
			
			textNeeded.UseShadow(true);
			textNeeded.scale(2.0f);
			textNeeded.alignment = FlxJustification.Right;
			textNeeded.text(Utility.ArrayStringDigit[0]);
			// Needed counters start hidden and gray; _updateDigits tints them and the layout and
			// material-bar methods decide their visibility.
			textNeeded.visible = false;
			textNeeded.color(Color.Gray());
				
			m_txtCounterNeeded[i] = textNeeded;
			m_layer.add(textNeeded,true);
			
			// will be fixed when sync text with right amount of material
		}
	
		// LB RB indication
		
		m_txt_LB = new FlxText(0,0,20);
		// The side labels are chosen once here: fixed "<LB" and "RB>" when a pad is connected,
		// otherwise the keyboard names with an arrow added.
		if ( InputManager.IsAnyGamepadConnected() )
		{ 
			m_txt_LB.text("<LB");
		}
		else
		{
			m_txt_LB.text("<"+InputManager.GetFriendlyButtonName(Buttons.LeftShoulder,true));			
		}
		m_txt_LB.setFormat(null,2.0f,ColorLBRBText, FlxJustification.Right, m_txt_LB.backColor);
		m_txt_LB.visible = false;
		m_layer.add(m_txt_LB,true);
		
		m_txt_RB = new FlxText(0,0,20); 
		if ( InputManager.IsAnyGamepadConnected() )
		{
			m_txt_RB.text("RB>");
		}
		else
		{
			m_txt_RB.text(InputManager.GetFriendlyButtonName(Buttons.RightShoulder,true)+">");		
		}
		m_txt_RB.setFormat(null,2.0f, ColorLBRBText, FlxJustification.Left,m_txt_RB.backColor);
		m_txt_RB.visible = false;
		m_layer.add(m_txt_RB,true);
	}
	
	protected void _orderIcons()	// center align when possible
	{
		// Centers the visible entries in one row, marks the selected one in bloc mode, positions
		// icons and counters over each bar, then places the LB/RB labels and the tetromino counter
		// from the row's outer edges.
		final float realWidth = FlxG.width*m_widthPercentage;
		final float realBottomMargin = FlxG.height*m_bottomMarginPercentage;
		
		// Reads element 0 of the icon and bar arrays, so it needs at least one material.
		final float iconWidth = m_iconMat[0].width;
		final float iconheight = m_iconMat[0].height;
		
		// Bars overlap by 4 pixels; for example at width 1280 with 68-wide bars the step is 64,
		// three visible entries span 192, and the bars start at 544, 608 and 672.
		final float step = m_backgroundBlocbar[0].width-4;
		float scale = 0.5f;
		final float totalWidth = step * m_numMatVisible;
		
		float curx = FlxG.width*0.5f - totalWidth*0.5f;
		// Docked down, the row's top is one bar height above the screen bottom and bars are
		// rotated 180; docked up, the row is at y 0 unrotated.
		float cury = m_docking == eDocking.eDocking_Down ? FlxG.height - m_backgroundBlocbar[0].height : 0.0f;
		
		float angle = m_docking == eDocking.eDocking_Down ? 180.0f : 0.0f;
		
		Actor actor=null;
		FlxText txt=null;
		FlxText txtNeeded=null;
		
		int amount = 0;
		int amountNeeded= 0;
		FlxSprite bg = null;
		
		// Only bloc mode has a selection; elsewhere -1 matches no index, so every bar plays
		// "notsel".
		int index = m_contoller.PlayMode() == ePlayerMode.ePlayerMode_Bloc ? m_contoller.getCollectableSelectedIndex() : -1;
		boolean bPuzzleMode = (m_contoller.PlayMode() == ePlayerMode.ePlayerMode_Bloc);
		int numMatVisible = 0;
		int numMatCollected = 0;
		float minBgLeft = Float.MAX_VALUE;
		float maxBgRight = Float.MIN_VALUE;
		
		for(int i=0;i<m_iconMat.length;++i)
		{	
			bg = m_backgroundBlocbar[i];
			actor= m_iconMat[i];
			txt = m_txtCounter[i];
			txtNeeded = m_txtCounterNeeded[i];
			
			amount = m_contoller.getCollectableAmount(i);
			amountNeeded = m_contoller.getCollectableNeededAmount(i);
			
			// Entries neither held nor needed are hidden and skipped without advancing the x
			// position, but still get the 0.5 scale so later passes size them the same way.
			if ( amount <= 0 && amountNeeded <= 0 )
			{
				bg.visible = false;
				actor.visible = false;
				txt.visible = false;
				txtNeeded.visible = false;

				actor.scale(scale);
				continue;
			}
			
			// Tracks the leftmost and rightmost bar edges so the LB/RB labels can be placed just
			// outside the row.
			bg.x = curx;
			bg.y = cury;
			bg.angle(angle);
						
			if ( bg.x < minBgLeft )
				minBgLeft = bg.x;
			
			if ( bg.x+bg.width > maxBgRight )
				maxBgRight = bg.x+bg.width;
			
			if ( index == i )
			{
				bg.play("sel");
			}
			else
			{
				bg.play("notsel");
			}
			
			++numMatVisible;
			if ( amount > 0 )
				++numMatCollected;
			
			bg.visible = true;
			actor.visible = true;
			txt.visible = true;
									
			// The actor is placed using the scale it already has, which is the 0.5 applied at the
			// end of each pass.
			actor.x = bg.x + bg.width*0.5f - actor.width*actor.scaleX();
			actor.y =  bg.y + bg.height*0.5f - actor.height*actor.scaleY();
			curx += step;
			
			txt.x = actor.x + actor.width*actor.scale() - txt.width*0.5f;
			txt.y = actor.y + actor.height*0.5f + txt.height*0.5f;
			
			// Needed counts show under the held counts, but not in bloc mode.
			if ( amountNeeded > 0 )
			{
				txtNeeded.visible = !bPuzzleMode;
				txtNeeded.x = txt.x;
				txtNeeded.y =actor.y + actor.height*actor.scale()*0.45f;
			}
			else
			{
				txtNeeded.visible = false;
			}
			actor.scale(scale);
		}
		
		// The side labels show only in bloc mode with more than one visible entry and more than
		// one entry actually held; they sit 5 pixels outside the row and are centered vertically
		// using the height of the last bar in the array.
		if ( 	numMatVisible > 1 && 
				numMatCollected > 1 
				&& bPuzzleMode)
		{
			m_txt_LB.x = minBgLeft-m_txt_LB.width-5;
			m_txt_RB.x = maxBgRight+5;
			m_txt_LB.y = cury+bg.height*0.5f-m_txt_LB.height*0.5f;
			m_txt_RB.y = cury+bg.height*0.5f-m_txt_RB.height*0.5f;		
			
			m_txt_LB.visible = true;
			m_txt_RB.visible = true;	
		}
		else
		{
			m_txt_LB.visible = false;
			m_txt_RB.visible = false;						
		}
		
		// tetromino counter 
		if ( numMatVisible > 1 )
		{
			// The tetromino counter goes left of the LB label when shown, otherwise left of the
			// leftmost bar; with nothing visible it is centered and shown only in bloc mode.
			final float cxbase = m_txt_LB.visible?m_txt_LB.x:minBgLeft;
			updateTetrominosCounterAttribs(cxbase-m_hudTetromino.width + TetrominosIconOffsetX,cury+TetrominosIconOffsetY,true);
		}
		else if ( numMatVisible == 1 )
		{	
			 updateTetrominosCounterAttribs(minBgLeft-m_hudTetromino.width + TetrominosIconOffsetX,cury+TetrominosIconOffsetY,true);
		}
		else
			updateTetrominosCounterAttribs(FlxG.width*0.5f,cury+TetrominosIconOffsetY,bPuzzleMode);
	}

	protected void updateTetrominosCounterAttribs(float _centerx,float _centery,boolean _bVisible)
	{
		if ( _bVisible)
		{
			// Whole pieces that can still be formed, by integer division; for example 23 left at 4
			// per piece gives 5, clamped to 99 for the digit table.
			int numPieceDoable = m_contoller.NumCollectableLeft() / GameVars.BlocCountToFormPiece();				
			if ( numPieceDoable > 99 ) numPieceDoable = 99;
			
			// The passed point is the icon's center; the count text is then offset from the icon's
			// bottom-right corner.
			m_hudTetromino.x = _centerx-m_hudTetromino.width*0.5f;
			m_hudTetromino.y = _centery-m_hudTetromino.height*0.5f;
			
			m_hudTetrominoText.text(Utility.ArrayStringDigit[numPieceDoable]);
			m_hudTetrominoText.x=m_hudTetromino.x + m_hudTetromino.width +TetrominosTextOffsetX-m_hudTetrominoText.width*0.5f;
			m_hudTetrominoText.y=m_hudTetromino.y + m_hudTetromino.height +TetrominosTextOffsetY-m_hudTetrominoText.height*0.5f;
		}
		
		m_hudTetromino.visible = _bVisible;
		m_hudTetrominoText.visible = _bVisible;
	}
	
	public void show()
	{
		_setVisible(true);
	}
		
	public void hide()
	{
		_setVisible(false);
	}
	
	protected void _setVisible(final boolean _bVisible)
	{
		m_bVisible = _bVisible;
		
		// Visibility is applied to icons, held counters and bars only; needed counters are left to
		// the layout and material-bar methods.
		int numSwitchable=0;
		int amount = 0;
		final boolean bPuzzleMode = (m_contoller.PlayMode() == ePlayerMode.ePlayerMode_Bloc);
		
		for(int i=0;i<m_iconMat.length;++i)
		{
			amount = m_contoller.getCollectableAmount(i);
			
			// When showing, an entry is visible if held or needed; the side labels need more than
			// one entry actually held and bloc mode.
			boolean bVisible = !_bVisible ? false :  amount > 0 || m_contoller.getCollectableNeededAmount(i) > 0; 
			if ( bVisible && amount > 0 )
				++numSwitchable;
			
			m_iconMat[i].visible = bVisible;
			m_txtCounter[i].visible = bVisible;
			m_backgroundBlocbar[i].visible = bVisible;
		}
		
		if (   numSwitchable > 1 && bPuzzleMode)
		{
			m_txt_LB.visible = true;
			m_txt_RB.visible = true;
		}
		else
		{
			m_txt_LB.visible = false;
			m_txt_RB.visible = false;
		}
			
		// Showing also recounts and relayouts, since amounts may have changed while hidden.
		if ( _bVisible )
		{
			_updateNumMatVisibleCount();
			_orderIcons();
		}
	}
	
	protected void _updateNumMatVisibleCount()
	{
		m_numMatVisible = 0;
		
		// Uses the same held-or-needed rule as _orderIcons so the centered width matches the
		// entries it actually lays out.
		for(int i=0;i<m_iconMat.length;++i)
		{
			if ( m_contoller.getCollectableAmount(i) > 0 || m_contoller.getCollectableNeededAmount(i) > 0 )
				++m_numMatVisible;
		}
	}
	
	protected void _updateDigits()
	{
		_updateNumMatVisibleCount();
		_orderIcons();
		
		int amount = 0;
		int amountNeeded = 0;
		
		FlxText txtNeeded = null;
		
		// Relayout comes first, then each counter is rewritten only if its value changed since the
		// cache was last set.
		for(int i=0;i<m_txtCounter.length;++i)
		{
			txtNeeded = null;
		
			amount = m_contoller.getCollectableAmount(i);
			amountNeeded = m_contoller.getCollectableNeededAmount(i);
			
			if ( m_valueTxtCounter[i] != amount) 
			{
				// Values of 100 or more display as 99 because the digit table stops there; for
				// example 140 shows "99".
				if ( amount < 100 )
					m_txtCounter[i].text(Utility.ArrayStringDigit[amount]);
				else
					m_txtCounter[i].text(Utility.ArrayStringDigit[99]);
				
				m_valueTxtCounter[i] = amount;
			}
			
			{
				txtNeeded = m_txtCounterNeeded[i];
			
				if ( m_valueTxtCounterNeeded[i] != amountNeeded )
				{
					if ( amountNeeded < 100 )
						txtNeeded.text(Utility.ArrayStringDigit[amountNeeded]);
					else
						txtNeeded.text(Utility.ArrayStringDigit[99]);
					
					m_valueTxtCounterNeeded[i] = amountNeeded;
				}
				
				// The needed counter is red while more are needed than held, green otherwise; for
				// example needed 3 with 2 held is red.
				if ( null != txtNeeded )
				{
					if ( amountNeeded > amount )
						txtNeeded.color(ColorRedText);
					else
						txtNeeded.color(ColorGreenText);
				}
			}
		}
		
		_syncPuzzleGauge();
		
		// On the first update after entering bloc or move mode, the whole bar is shown again and
		// relaid out.
		if ( m_contoller.Level().PlayableMode() )
			if ( m_contoller.isModeNew(ePlayerMode.ePlayerMode_Bloc) ||
					m_contoller.isModeNew(ePlayerMode.ePlayerMode_Move))
			{
				_setVisible(true);
			}
		
		_refreshHudPar(false);
	}
	
	public void syncDigits()
	{
		_updateDigits();
	}
	
	
	public void sync()
	{
		if ( false == m_contoller.Level().PlayableMode() )
			return;
		
		// Order: counters and layout first, then the hints for the current mode, then the chest
		// and BTM visibility, which also repositions the PAR star.
		_updateDigits();
		updateHudDependingState();
		_updateChestOrBTM_visibility();
	}
	
	public void updateHudDependingState()
	{
		if ( false == m_contoller.Level().PlayableMode() )
			return;
		
		// Re-entering the current mode refreshes the hints; the result modes are guarded by
		// m_hudState, so this does not rebuild their tweens.
		enterNewMode(m_contoller.PlayMode());	
	}
	
	public void update()
	{
		if ( false == m_contoller.Level().PlayableMode() )
			return;
		
		// Gamepad connected or disconnected: every key label is renamed and the hint methods
		// re-run so the icon/label swap and tint follow; A and B are only refreshed in puzzle
		// mode.
		if ( m_bAnyGamePad != InputManager.IsAnyGamepadConnected() )
		{
			m_bAnyGamePad = InputManager.IsAnyGamepadConnected();
			
			_refreshText(m_hud_Y_AloneKeyText,Buttons.Y);
			_refreshText(m_hud_LT_AloneKeyText,Buttons.LeftTrigger);
			_refreshText(m_hud_X_AloneKeyText,Buttons.X);
			
			_refreshText(m_hud_A_AloneKeyText,Buttons.A);
			_refreshText(m_hud_B_AloneKeyText,Buttons.B);
			
			if ( m_contoller.Level().PuzzleMode() )
			{
				_hudA();
				_hudB();
			}
			_hudY();
			_hudX_LT();
		}

		// The four hint panels are updated explicitly here each frame.
		m_hudY.update();
		m_hudX_LT.update();
		m_hudA.update();
		m_hudB.update();
		
		// During results, the only per-frame work is waiting for a key once the matching sequence
		// has enabled the wait.
		if ( m_hudState == eHudState.eHudState_DisplayingResultsPAR )
		{
				// wait for key switched to true
				// wait for key pressed
				if ( m_bWaitForKeyPAR   && InputManager.IsAnyButtonPress(true))
				{
					// The wait flag is cleared before _parDone so later frames cannot call it
					// again.
					m_bWaitForKeyPAR   = false;
					_parDone();
				}
		}
		else if ( m_hudState == eHudState.eHudState_DisplayingResultsBTM )
		{
			if ( m_bWaitForKeyDisplayBTMDone )
			{
				// wait for key pressed
				if ( InputManager.IsAnyButtonPress(true))
				{
					// Polled only after _tweenShowResultDone has enabled the wait, so a key cannot
					// end the BTM display before its texts have faded in.
					m_bDisplayResultBTMDone = true;
				}
			}
		}										
	}
	
	public void enterNewMode(final ePlayerMode _mode)
	{
		if ( false == m_contoller.Level().PlayableMode() )
			return;
		
		if ( false == m_contoller.Level().PlayableMode() )
			return;
		
		// Play modes only change hint and bar visibility; the two result modes switch m_hudState
		// once and build their sequences.
		switch (_mode)
		{
			case ePlayerMode_Bloc:
				_enterBlocModeUpdate();
				break;
			case ePlayerMode_Move:
				_enterMoveModeUpdate();
				break;
			case ePlayerMode_Camera:
				_enterCameraModeUpdate();
				break;
			case ePlayerMode_ShowLevelResultPAR:
			{
				if ( m_hudState != eHudState.eHudState_DisplayingResultsPAR)
				{
					m_hudState = eHudState.eHudState_DisplayingResultsPAR;
					_buildShowPARResultTweens();
				}								
			}
			break;
			case ePlayerMode_ShowLevelResultBTM:
			{
				if ( m_hudState != eHudState.eHudState_DisplayingResultsBTM)
				{
					m_hudState = eHudState.eHudState_DisplayingResultsBTM;
					_buildShowBTMResultTweens();
					
					// community mode
					if ( GameVars.GameCommunityMode() )
					{
						// In community mode the played level records whether its BTM chest was
						// found.
						GameVars.LastCommunityPlayedLevelBTMChestFound(m_contoller.BTM_Found());
					}
				}
			}	
			break;
			case ePlayerMode_CameraScreenshot:
				_enterCamerascreenshotModeUpdate();
				break;
			case ePlayerMode_CameraScreenshotInProgress:
				_enterCameraScreenshotInProgress();
				break;
			default:
				break;
		}
	}

	protected void _checkOneHundredAchievement()
	{
		// completion may already reach 100% at this point
		// only check if not already unlocked
		if ( !AchievementManager.Instance().isAchievementUnlocked("ACH_ONE_HUNDRED"))
		{
			// Completion is recomputed first so the value read next includes the current level's
			// result.
			LoginManager.Instance().computeCurrentMainCompletion();
			float mainCompletion = LoginManager.Instance().getCurrentSlotMainCompletionValue();
			if(mainCompletion >= 100.0f)
			{
				AchievementManager.Instance().unlockAchievement("ACH_ONE_HUNDRED");
			}
		}
	}
	
	protected void _buildShowPARResultTweens()
	{
		// The full PAR sequence plays only for a new PAR record; otherwise _parDone moves straight
		// on to the BTM results.
		if ( m_contoller.PAR_NewRecord() )
		{
								
			TweenManager tm = m_contoller.Level().TweenManager();
			
			float curTime = 0.0f;
			float duration = 0.0f;
			
			// The timeline is built with curTime as the start delay of each stage: first the black
			// background fades in over 2 seconds.
			m_hudBackgroundPAR.alpha(0.0f);
			m_hudBackgroundPAR.visible = true;
			
			duration = 2.0f;
			tm.ToAlpha(m_hudBackgroundPAR, 1.0f, 2.0f,EaseType.EASE_INOUTSIN,0.0f,(CallbackSimple)null);
			curTime += duration;
			
			// With m_bUseScaleAnim the foreground star grows per step from scale 0; without it, as
			// configured by default, the star fades and scales in over 1 second and then brightens
			// per step.
			if ( m_bUseScaleAnim )
			{
				m_hudStarPARBackground.alpha(0.0f);
				m_hudStarPARBackground.visible = true;
				
				duration = 2.0f;
				tm.ToAlpha(m_hudStarPARBackground, 1.0f, duration,EaseType.EASE_INOUTSIN,curTime,(CallbackSimple)null);
				curTime += duration + curTime;
			}

			// compute time based on number of collectable left and required to destroy
			int numCollectableLeft = m_contoller.NumCollectableLeft();
			// Steps cover every collectable left; m_bGreenStar marks a finish with more left than
			// required.
			int numCollectableNeeded = m_contoller.PAR_RequiredNum();
			m_bGreenStar = numCollectableLeft > numCollectableNeeded;
			
			// A requirement of 0 becomes 1 so the step size 1/needed stays finite; for example
			// needed 0 gives one step of 1.0.
			if ( 0 == numCollectableNeeded )// warning condition for 0 so we have 1 step
				++numCollectableNeeded;
				
			float maxAnimTime = 5;
			m_hudStarPARForeground.visible = true;
			
			if ( m_bUseScaleAnim )
			{
				m_hudStarPARForeground.alpha(1.0f);
				m_hudStarPARForeground.scale(0.0f);
			}
			else
			{
				// use easy fade in
				m_hudStarPARForeground.scale(0.0f);
				// The foreground star starts at scale 0 and alpha 0 before its fade and scale-in
				// tweens.
				m_hudStarPARForeground.alpha(0.0f);
				duration = 1.0f;
				tm.ToAlpha(m_hudStarPARForeground, m_colorGrayBeg, duration, EaseType.EASE_INOUTSIN,curTime,(CallbackSimple)null );
														
				tm.ToScale(m_hudStarPARForeground, Vector2.One(), duration, EaseType.EASE_INOUTSIN,curTime,(CallbackSimple)null );
															
				if ( null != m_hudStarPAR )
				{
					// The in-game star is frozen and faded out, because each step below removes a
					// collectable and would otherwise redraw and bounce it.
					m_bCanRefreshHudPar = false;
					tm.ToAlpha(m_hudStarPAR, 0.0f, duration, EaseType.EASE_INOUTSIN,curTime,(CallbackSimple)null );
					tm.ToAlpha(m_txtHudStarPAR_currentBlocNum, 0.0f, duration, EaseType.EASE_INOUTSIN,curTime,(CallbackSimple)null );
				}
				
				curTime += duration;
			}
								
			// For example needed 4 with 6 left: step 0.25, the PAR point is reached after the
			// fourth step, and two more steps run over PAR.
			m_scalePARstep = 1.0f /  numCollectableNeeded ;
			m_scalePAR = 0.0f;
			m_numShakePar = numCollectableNeeded;
			m_numShakeLeft = numCollectableLeft;
			m_numShake = numCollectableLeft;
												
			if ( m_bUseScaleAnim )
			{										
				m_scaleTimeBeg = 0.2f;
				m_scaleTimeEnd = 0.14f;
				m_scaleTimeOverPar = 0.05f;
				++m_numShake;
				_scaleStepDone(curTime);
			}
			else
			{
				// The whole count-down targets about 0.4 seconds per collectable, so the first
				// step takes 0.4 and the last about a quarter of that, 0.1.
				final float approxTotalDuration = m_numShake * 0.4f;
				final float percentageSpeedEnd = 0.25f;
				m_scaleTimeBeg = approxTotalDuration/  m_numShake ;
				m_scaleTimeEnd = m_scaleTimeBeg * percentageSpeedEnd ;
				m_timeShake = 0.1f;
				m_scaleTimeOverPar = 0.05f;
				
				// A 0.1-second tween starts the chain; its completion calls _scaleStepDone(0)
				// through the step callback.
				m_contoller.Level().TweenManager().ToScale(m_hudStarPARForeground, new Vector2(1),m_timeShake,EaseType.EASE_LINEAR,curTime,m_PARCallbackScaleStepDone);
			}
			
			MusicManager.Instance().playTracks(null,null,3.0f,false);
		}
		else
		{
			_parDone();
		}
	}
	
	/**
	 * Each call schedules one step tween whose callback calls back here with delay 0, so the
	 * count-down runs as a chain of tweens. A step's duration lerps from m_scaleTimeBeg to
	 * m_scaleTimeEnd by the share of steps left; for example with 6 steps, 3 left, 0.4 and 0.1, it
	 * is 0.5*0.4 + 0.5*0.1 = 0.25.
	 */
	protected void _scaleStepDone(float _delay)
	{						
		// close enough of ration
		m_timeShake = (float)m_numShakeLeft/m_numShake;
		m_timeShake = m_scaleTimeBeg * m_timeShake + (1.0f - m_timeShake) * m_scaleTimeEnd;
		// A positive delay marks the setup call, which only schedules the first tween; callback
		// calls advance progress and consume a step.
		if ( !(_delay > 0.0f))
		{
			m_scalePAR += m_scalePARstep;
			--m_numShakeLeft;
		}
		
		// The PAR point is reached when the steps done equal the steps needed; since the count
		// moves by one per call this matches once, for example after 4 of 6 steps with 2 left.
		if ( m_numShakePar == m_numShake-m_numShakeLeft   )// protect that
		{
			// Reaching PAR flashes the screen, plays a track and a special bloc sound, checks
			// achievements, tints the star green or white and fades in the PAR texts before
			// enabling the key wait.
			FlxG.flash.start(Color.White());
    		MusicManager.Instance().playTracks("bonus01",null,1.0f,false);
    		
    		m_contoller.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_BlockSpecial,m_contoller.Owner());
    		
			_checkAchivementPAR();
			
			if ( m_bGreenStar )
				m_hudStarPARForeground.color().change(0.0f,1.0f,0.0f);
			else
				m_hudStarPARForeground.color().change(1.0f,1.0f,1.0f);
			
			m_txtCongratzPAR.visible = true;
			m_txtPressPAR.visible = true;

			m_txtCongratzPAR.alpha(0.0f);
			m_txtPressPAR.alpha(0.0f);

			m_txtCongratzPAR.initAttributes(TextDataBase.Instance().getText("TXT_PAR"), Color.White(),  FlxG.width*.5f, FlxG.height*.2f-m_txtCongratz.height*0.5f,3.0f, 0.0f, 1.0f);
			m_txtPressPAR.text(TextDataBase.Instance().getText("TXT_PRESS_ANYTHING"));
			m_txtPressPAR.x =FlxG.width*.5f-m_txtPress.width*0.5f;
			m_txtPressPAR.y = FlxG.height*.85f-m_txtPress.height*0.5f;
			
			m_txtPressPAR.scale(1.5f);

			TweenManager tm = m_contoller.Level().TweenManager();
			
			tm.ToAlpha(m_txtCongratzPAR, 1.0f, 0.8f,EaseType.EASE_OUTBOUNCE,0.0f,(CallbackSimple)null);
			tm.ToAlpha(m_txtPressPAR, 1.0f, 0.8f,EaseType.EASE_OUTBOUNCE,0.0f,(CallbackSimple)null);
			tm.ToAlpha(m_txtPressPAR, 0.2f,1.0f, EaseType.EASE_INOUTSIN,1.0f,TweenManager.LoopType.Loop);
	
			// wait for key pressed
			m_bWaitForKeyPAR = true;
		}
		
		if ( m_numShakeLeft >= 0 )
		{
			// Past PAR the progress is held at 1 and the remaining steps use the short over-PAR
			// duration.
			if ( m_scalePAR > 1.0f )
			{
				if ( m_bUseScaleAnim )
					m_hudStarPARForeground.scale(0.9f);
				
				m_scalePAR = 1.0f;
				m_timeShake = m_scaleTimeOverPar;
			}
			
			if ( !(_delay > 0.0f) )
			{
				// Each real step takes one collectable from the controller's stock, lowering the
				// count used by the next steps of the sequence.
				m_contoller.decreaseCollectableStock();
				
				if ( !m_bUseScaleAnim )
				{
					m_hudStarPARForeground.scale(0.9f);				
				}
			}
			
			
			if ( m_bUseScaleAnim )
			{			
				m_contoller.Level().TweenManager().ToScale(m_hudStarPARForeground, new Vector2(m_scalePAR),m_timeShake,EaseType.EASE_OUTBOUNCE,_delay,m_PARCallbackScaleStepDone);
					
				m_hudStarPARForeground.scale(0.0f);
			}
			else
			{
				m_contoller.Level().TweenManager().ToScale(m_hudStarPARForeground, new Vector2(1),m_timeShake,EaseType.EASE_OUTBOUNCE,_delay,m_PARCallbackScaleStepDone);
				
				// Alpha follows progress from gray to full; for example progress 0.5 gives
				// 0.5*0.19 + 0.5*1.0 = 0.595.
				m_colorGrayLerp = (1.0f- m_scalePAR)* m_colorGrayBeg + m_scalePAR * m_colorGrayEnd;
				m_hudStarPARForeground.alpha(m_colorGrayLerp );
			}
			
			// A break sound plays each step until the PAR point enables the key wait; steps after
			// that are silent.
			if (  !m_bWaitForKeyPAR )
				m_contoller.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_BlockBreak,m_contoller.Owner());
		}
		else
		{
			m_hudStarPARBackground.visible = false;
			
			// Once the count goes below zero the chain ends: the background star hides and the
			// foreground star keeps pulsing in scale and swaying between 2 and -2 degrees.
			final float duration = 0.8f;
			m_contoller.Level().TweenManager().ToScale(m_hudStarPARForeground, new Vector2(1.1f),duration,EaseType.EASE_INOUTSIN,0,TweenManager.LoopType.PingPong);
			m_contoller.Level().TweenManager().ToAngle(m_hudStarPARForeground, 2.0f,duration,EaseType.EASE_INOUTSIN,0,TweenManager.LoopType.None);
			m_contoller.Level().TweenManager().ToAngle(m_hudStarPARForeground, -2.0f,duration,EaseType.EASE_INOUTSIN,duration,TweenManager.LoopType.PingPong);
		}									
	}

	protected void _parDone()
	{
		// When a new record is followed by a newly found BTM, a black overlay fades in over the
		// PAR display before the BTM sequence starts.
		if ( m_contoller.PAR_NewRecord() && m_contoller.BTM_Found() && !m_bBTM_alreadyFound)
		{
			m_hudForegroundPAR.alpha(0.0f);
			m_hudForegroundPAR.visible = true;
			
			m_contoller.Level().TweenManager().ToAlpha(m_hudForegroundPAR, 1.0f, 0.5f,EaseType.EASE_INOUTSIN,0.0f,(CallbackSimple)null);
		}
		
		enterNewMode(ePlayerMode.ePlayerMode_ShowLevelResultBTM);
	}
	
	protected void _buildShowBTMResultTweens()
	{
		// The BTM reveal plays only when the BTM is found and was not already found before this
		// play; its timeline: chest to center and background over 2 seconds, frame at 2.2, circle
		// at 2.5, chest fades at 3.0, BTM appears at 3.5, texts at 4.5, and the press prompt at
		// 6.5, pulsing from 7.
		if ( m_contoller.BTM_Found() && !m_bBTM_alreadyFound)
		{
			TweenManager tm = m_contoller.Level().TweenManager();
																											
			m_hudBTM.color(Color.White());
			m_hudBTM.scrollFactor = Vector2.Zero();
			
			// The chest slides to the screen center while the black background fades in behind the
			// rest of the sequence.
			tm.ToPosition(m_hudChestBTM, new Vector2(FlxG.width*.5f,FlxG.height*.5f),2.0f, EaseType.EASE_INOUTSIN,0.0f,null);
			
			m_hudBackgroundBTM.alpha(0.0f);
			m_hudBackgroundBTM.visible = true;
			
			tm.ToAlpha(m_hudBackgroundBTM, 1.0f,2.0f,EaseType.EASE_INOUTSIN,0.0f,(CallbackSimple)null);
			
			// trigger asset for BTM flash done (when hudBG is visible)
			tm.TriggerTracks("bonus01",null,1.0f,3.0f);
			
			m_frame.visible = true;
			m_frame.alpha(0.0f);
			m_frame.x = FlxG.width*0.5f - m_frame.width*0.5f;
			m_frame.y = FlxG.height*0.5f - m_frame.height*0.5f;
			m_frame.scale(1.2f);
			// The frame starts at 1.2 scale and snaps back to 1 as it becomes opaque.
			tm.ToAlpha(m_frame, 1.0f, 0.1f,EaseType.EASE_INOUTSIN,2.2f,(CallbackSimple)null);
			tm.ToScale(m_frame, Vector2.One(), 0.2f,EaseType.EASE_OUTBOUNCE,2.2f,(CallbackSimple)null);
			m_perfectCircle.alpha(0.0f);
			m_perfectCircle.visible = true;
			m_perfectCircle.scrollFactor = Vector2.Zero();
			m_perfectCircle.x = FlxG.width*0.5f - m_perfectCircle.width*0.5f;
			m_perfectCircle.y = FlxG.height*0.5f - m_perfectCircle.height*0.5f;
			
			// The circle spins a full turn every 10 seconds for as long as it is shown.
			tm.ToAngle(m_perfectCircle, -360.0f, 20*0.5f, EaseType.EASE_LINEAR,0.0f,TweenManager.LoopType.Loop);			
			tm.ToScale(m_perfectCircle, new Vector2(2.5f), 1.2f,EaseType.EASE_INOUTSIN,2.5f,(CallbackSimple)null);
			tm.ToAlpha(m_perfectCircle, 0.8f, 0.2f,EaseType.EASE_INOUTSIN,2.5f,(CallbackSimple)null);
			tm.ToAlpha(m_hudChestBTM, 0.0f, 0.5f, EaseType.EASE_INOUTSIN,3.0f,(CallbackSimple)null);
			
			// The BTM starts centered at scale 0 and alpha 0, then grows in with a bouncing ease
			// from 3.5 seconds.
			m_hudBTM.scale(0.0f);
			m_hudBTM.alpha(0.0f);
			m_hudBTM.scrollFactor = Vector2.Zero();
			m_hudBTM.visible = true;
			m_hudBTM.x =  FlxG.width*ShowResultChestPosPercX-m_hudBTM.width*0.5f;
			m_hudBTM.y =  FlxG.height*ShowResultChestPosPercY-m_hudBTM.height*0.5f;
			tm.ToAlpha(m_hudBTM, 1.0f, 0.8f, EaseType.EASE_INOUTSIN,3.5f,(CallbackSimple)null);
			tm.ToScale(m_hudBTM, Vector2.One(), 1.2f, EaseType.EASE_OUTBOUNCE,3.5f,(CallbackSimple)null);

			m_txtCongratz.visible = true;
			m_txtInfo.visible = true;
			m_txtPress.visible = true;
																										
			m_txtCongratz.alpha(0.0f);
			m_txtInfo.alpha(0.0f);
			m_txtPress.alpha(0.0f);
			
			// tm text if any 
			LevelInfo li = LevelDataBase.Instance().getLevelInfo(m_contoller.Level());
			// The extra line under the BTM is shown only when the level's BTM has a non-empty text
			// id.
			if (null != li &&  null != li.BTM().tmID() && li.BTM().tmID().length()>0)
			{
				m_txtTM.changeText(TextDataBase.Instance().getText(li.BTM().tmID()));
				m_txtTM.visible = true;
				m_txtTM.changeAlpha(0.0f);
			}
			else
			{
				m_txtTM.visible = false;
			}
			
			m_txtCongratz.text(TextDataBase.Instance().getText("TXT_FOUND_BTM"));
			m_txtInfo.text(null != li ? li.BTM().GameName() : "");
			m_txtPress.text(TextDataBase.Instance().getText("TXT_PRESS_ANYTHING")) ;
																										
			m_txtCongratz.x = FlxG.width*.5f-m_txtCongratz.width*0.5f;
			m_txtInfo.x = FlxG.width*.5f-m_txtInfo.width*0.5f;
			m_txtPress.x =FlxG.width*.5f-m_txtPress.width*0.5f;
			
			m_txtCongratz.y = FlxG.height*.2f-m_txtCongratz.height*0.5f;
			m_txtInfo.y = FlxG.height*.75f-m_txtInfo.height*0.5f;
			m_txtPress.y = FlxG.height*.85f-m_txtPress.height*0.5f;
			
			m_txtCongratz.scale(3.0f);
			m_txtInfo.scale(3.0f);
			m_txtPress.scale(1.5f);

			// Only the info text fade carries the completion callback, so the key wait starts
			// about 5.3 seconds in, after that fade ends.
			tm.ToAlpha(m_txtCongratz, 1.0f, 0.8f,EaseType.EASE_OUTBOUNCE,4.5f,(CallbackSimple)null);
			if ( m_txtTM.visible )
			{
				tm.ToAlpha(m_txtTM, 1.0f, 0.8f,EaseType.EASE_OUTBOUNCE,4.5f,(CallbackSimple)null);	
			}
			
			tm.ToAlpha(m_txtInfo, 1.0f, 0.8f,EaseType.EASE_OUTBOUNCE,4.5f,m_tweenShowResultDone);
			tm.ToAlpha(m_txtPress, 1.0f, 0.8f,EaseType.EASE_OUTBOUNCE,6.5f,(CallbackSimple)null);
			tm.ToAlpha(m_txtPress, 0.2f,1.0f, EaseType.EASE_INOUTSIN,7.0f,TweenManager.LoopType.Loop);

			// Cleared so callers polling DisplayResultBTMDone wait for the key press.
			m_bDisplayResultBTMDone = false;	
		}
		else
		{
			// With no new BTM there is nothing to show, so the result counts as done at once and
			// completion is checked here.
			m_bDisplayResultBTMDone = true;
			// completion may already reach 100% at this point
			_checkOneHundredAchievement();
		}
	}
	
	protected void _tweenShowResultDone(Object _sender,Object _e)
	{
		// Enables the key poll in update() and then checks the BTM achievements.
		m_bWaitForKeyDisplayBTMDone = true;
		_checkAchivementBTM();
	}
	
	protected void _checkAchivementBTM()
	{
		// Achievements are only checked in the main game mode and when the level belongs to a
		// group.
		if ( GameMode.GameMode_Main == GameVars.GameMode() )
		{
			final LevelGroup lvlGroup = m_contoller.Level().Group(); 
			if ( null != lvlGroup )
			{
				int numBTM = lvlGroup.getBTMFoundNumber();
				
				// Thresholds are cumulative: for example 25 BTMs found unlocks the first, 10 and
				// 20 achievements in one pass.
				if ( numBTM >= 1 )
    			{
    				AchievementManager.Instance().unlockAchievement("ACH_FIRST_BTM");
    			}
    			
    			if ( numBTM >= 10 )
    			{
    				AchievementManager.Instance().unlockAchievement("ACH_10_BTM");
    			}
    			
    			if ( numBTM >= 20 )
    			{
    				AchievementManager.Instance().unlockAchievement("ACH_20_BTM");
    			}
    			
    			if ( numBTM >= 40 )
    			{
    				AchievementManager.Instance().unlockAchievement("ACH_40_BTM");
    			}
    			
    			// french connexion
    			LevelInfo li = lvlGroup.getLevelInfoOrNil(m_contoller.Level());
    			// A BTM that belongs to one of the two named sets unlocks that set's achievement
    			// only once the group has every BTM of the set done.
    			if ( null != li && null != li.BTM())
    			{
    				final String btmID = li.BTM().ID();
    				
    				if ( AchievementManager.ACH_FrenchConnexionBTM.contains(btmID))
    				{
    					// we unlocked one more specific BTM for Fch Cex, check if we yet are allowed
    					// to unlock overall ACH
    					if ( !AchievementManager.Instance().isAchievementUnlocked("ACH_FRENCH_TOUCH") )
        				{
    						if (lvlGroup.hasBTMdone(AchievementManager.ACH_FrenchConnexionBTM))
    						{
    							AchievementManager.Instance().unlockAchievement("ACH_FRENCH_TOUCH");
    						}	
    					}
    				}
    				else if ( AchievementManager.ACH_B_T_M.contains(btmID) && !AchievementManager.Instance().isAchievementUnlocked("ACH_B_T_M") )
    				{
    					// we unlocked one more specific BTM of this set, check if we yet are allowed
    					// to unlock overall ACH
    					if (lvlGroup.hasBTMdone(AchievementManager.ACH_B_T_M))
    					{
    						AchievementManager.Instance().unlockAchievement("ACH_B_T_M");
    					}
    				}
    			}
			}
		}
	}
	
	protected void _checkAchivementPAR()
	{
		if ( GameMode.GameMode_Main == GameVars.GameMode() )
		{
			final LevelGroup lvlGroup = m_contoller.Level().Group(); 
			if ( null != lvlGroup )
			{
				// Stars use exact counts, unlike the thresholds in the BTM check, so a count of 11
				// unlocks nothing here; the green star achievement follows m_bGreenStar.
				int numPAR = lvlGroup.getPARFoundNumber();
				
				// green star
				if ( m_bGreenStar )
				{
					AchievementManager.Instance().unlockAchievement("ACH_GREEN_STAR");	
				}
					
				if ( numPAR == 10 )
				{
					AchievementManager.Instance().unlockAchievement("ACH_10_STARS");
				}
				else if ( numPAR == 20 )
				{
					AchievementManager.Instance().unlockAchievement("ACH_20_STARS");
				}
				else if ( numPAR == 40 )
				{
					AchievementManager.Instance().unlockAchievement("ACH_40_STARS");
				}					
			}
			
			// 100%
			if ( !m_contoller.BTM_Found() || m_bBTM_alreadyFound)	// no new BTM shown this session, check completion now
    		{
    			// trigger global completion check achievement
				_checkOneHundredAchievement();
    		}
		}
	}
	
	public void onLineScanDone()
	{
		// After a line scan, the X/LT and Y hints are refreshed because their availability depends
		// on the scan state.
		_hudX_LT();
		_hudY();
	}
	
	public void onPuzzleCursorMove()
	{
		// The A hint depends on whether the cursor can place, so it is refreshed on every cursor
		// move.
		_hudA();
	}
	
	protected void _hudArrows()
	{
		for(int i=0;i<m_arrows.length;++i)
		{
			// Arrows appear only in camera and camera-screenshot modes and are hidden in every
			// other mode.
			m_arrows[i].visible = m_contoller.PlayMode() == ePlayerMode.ePlayerMode_Camera ||  m_contoller.PlayMode() == ePlayerMode.ePlayerMode_CameraScreenshot;
		}
	}
	
	protected void _hudA()
	{
		// The A panel stays visible and switches between its on and off animations; its icon and
		// label copy the panel's visibility and take its tint or the unavailable color.
		if ( m_contoller.BlocSpawner().cursorPoseAvailable() )
		{
			m_hudA.visible = true;
			m_hudA.play("a_puzz_on");
			m_hudA.color(Color.White());
			
			_setVisibility(m_hud_A_Alone, m_hud_A_AloneKeyText, m_hudA.visible);
			_setColor(m_hud_A_Alone, m_hud_A_AloneKeyText, m_hudA.color(),m_hud_A_AloneKeyTextColor);
		}
		else
		{
			m_hudA.visible = true;
			m_hudA.play("a_puzz_off");
			m_hudA.color(m_unvailableColor);
			
			_setVisibility(m_hud_A_Alone, m_hud_A_AloneKeyText, m_hudA.visible);
			_setColor(m_hud_A_Alone, m_hud_A_AloneKeyText, m_hudA.color(),m_unvailableColor);
		}				
	}
	
	protected void _hudB()
	{
		// Same pattern as _hudA, keyed on whether the spawner can undo.
		if ( m_contoller.BlocSpawner().canUndo() )
		{
			m_hudB.visible = true;
			m_hudB.play("b_puzz_on");
			m_hudB.color(Color.White());
			
			_setVisibility(m_hud_B_Alone, m_hud_B_AloneKeyText, m_hudB.visible);
			_setColor(m_hud_B_Alone, m_hud_B_AloneKeyText, m_hudB.color(),m_hud_B_AloneKeyTextColor);
		}
		else
		{
			m_hudB.visible = true;
			m_hudB.play("b_puzz_off");
			m_hudB.color(m_unvailableColor);
			
			_setVisibility(m_hud_B_Alone, m_hud_B_AloneKeyText, m_hudB.visible);
			_setColor(m_hud_B_Alone, m_hud_B_AloneKeyText, m_hudB.color(),m_unvailableColor);
		}				
	}
	
	protected void _hudX_LT()
	{
		// Move mode shows the LT hint only when camera mode is allowed; camera mode shows it
		// grayed; bloc mode shows the X hint if lines are allowed, enabled only while a destroy
		// scan is available. Other modes leave the panel untouched.
		if (m_contoller.PlayMode() == ePlayerMode.ePlayerMode_Move)
		{
			if ( !GameVars.CanGoCameraMode() )
			{
				m_hudX_LT.visible = false;
				
				_setVisibility(m_hud_X_Alone, m_hud_X_AloneKeyText, false);
				_setVisibility(m_hud_LT_Alone, m_hud_LT_AloneKeyText, false);
			}
			else
			{
				m_hudX_LT.visible = true;
				m_hudX_LT.play("lt_move");
				m_hudX_LT.color(Color.White());
				
				_setVisibility(m_hud_X_Alone, m_hud_X_AloneKeyText, false);
				_setVisibility(m_hud_LT_Alone, m_hud_LT_AloneKeyText, true);
				
				_setColor(m_hud_X_Alone, m_hud_X_AloneKeyText, m_hudX_LT.color(),m_hud_X_AloneKeyTextColor);
				_setColor(m_hud_LT_Alone, m_hud_LT_AloneKeyText, m_hudX_LT.color(),m_hud_LT_AloneKeyTextColor);
			}																
		}
		else if ( m_contoller.PlayMode() == ePlayerMode.ePlayerMode_Camera )
		{
			m_hudX_LT.visible = true;
			m_hudX_LT.play("lt_move");
			m_hudX_LT.color(m_unvailableColor);
			
			_setVisibility(m_hud_X_Alone, m_hud_X_AloneKeyText, false);
			_setVisibility(m_hud_LT_Alone, m_hud_LT_AloneKeyText, true);
			
			_setColor(m_hud_X_Alone, m_hud_X_AloneKeyText, m_hudX_LT.color(),m_unvailableColor);
			_setColor(m_hud_LT_Alone, m_hud_LT_AloneKeyText, m_hudX_LT.color(),m_unvailableColor);																
		}
		else if ( m_contoller.PlayMode() == ePlayerMode.ePlayerMode_Bloc )
		{
			if ( GameVars.PlayerCanDoLines() > 0 )
			{
				if ( m_contoller.BlocSpawner().isDestroyScanAvailable() )
				{
					m_hudX_LT.visible = true;
					m_hudX_LT.play("x_puzz_on");
					m_hudX_LT.color(Color.White());
					
					_setVisibility(m_hud_X_Alone, m_hud_X_AloneKeyText, true);
					_setVisibility(m_hud_LT_Alone, m_hud_LT_AloneKeyText, false);
					
					_setColor(m_hud_X_Alone, m_hud_X_AloneKeyText, m_hudX_LT.color(),m_hud_X_AloneKeyTextColor);
					_setColor(m_hud_LT_Alone, m_hud_LT_AloneKeyText, m_hudX_LT.color(),m_hud_LT_AloneKeyTextColor);
				}
				else
				{
					m_hudX_LT.visible = true;
					m_hudX_LT.play("x_puzz_off");
					m_hudX_LT.color(m_unvailableColor);
					
					_setVisibility(m_hud_X_Alone, m_hud_X_AloneKeyText, true);
					_setVisibility(m_hud_LT_Alone, m_hud_LT_AloneKeyText, false);
					
					_setColor(m_hud_X_Alone, m_hud_X_AloneKeyText, m_hudX_LT.color(),m_unvailableColor);
					_setColor(m_hud_LT_Alone, m_hud_LT_AloneKeyText, m_hudX_LT.color(),m_unvailableColor);				
				}
			}
			else
			{
				m_hudX_LT.visible = false;
				
				_setVisibility(m_hud_X_Alone, m_hud_X_AloneKeyText, false);
				_setVisibility(m_hud_LT_Alone, m_hud_LT_AloneKeyText, false);
			}	
		}
	}
	
	protected void _hudMaterialBar()
	{
		// The bar shows in bloc mode, or in move mode while collectables are left; in camera modes
		// only entries that are held can show, and needed counts are hidden.
		boolean visible = m_contoller.PlayMode() == ePlayerMode.ePlayerMode_Move && m_contoller.NumCollectableLeft() > 0
				|| m_contoller.PlayMode() == ePlayerMode.ePlayerMode_Bloc;
		
		boolean bCamMode = m_contoller.PlayMode() == ePlayerMode.ePlayerMode_Camera
						|| m_contoller.PlayMode() == ePlayerMode.ePlayerMode_CameraScreenshot;
		
		
		boolean notNul = false;
		boolean needed = false;
		for(int i=0;i<m_iconMat.length;++i )
		{				
			needed = m_contoller.getCollectableNeededAmount(i) > 0;			
			notNul = m_contoller.getCollectableAmount(i) > 0;
			
			// For example in move mode with none left, an entry shows only if it is needed; in
			// camera mode an entry that is needed but not held stays hidden.
			boolean itemVisible = (visible && notNul) || (needed && !bCamMode);
			
			m_iconMat[i].visible = itemVisible;	
			m_backgroundBlocbar[i].visible = itemVisible;	
			m_txtCounter[i].visible = itemVisible;
			
			m_txtCounterNeeded[i].visible =  needed && !bCamMode;
		}
		
		m_hudTetromino.visible = visible;
		m_hudTetrominoText.visible = visible; 
	}
	
	protected void _hudY()
	{
		if ( m_contoller.PlayMode() == ePlayerMode.ePlayerMode_Move )
		{
			// In move mode the Y hint shows only when puzzles are allowed; camera mode grays it;
			// bloc mode enables it unless the spawner is scanning or destroying.
			m_hudY.visible = GameVars.PlayerCanDoPuzzle() > 0;
			m_hudY.play("y_move");
			m_hudY.color(Color.White());
			
			_setVisibility(m_hud_Y_Alone, m_hud_Y_AloneKeyText, m_hudY.visible);
			_setColor(m_hud_Y_Alone, m_hud_Y_AloneKeyText, m_hudY.color(), m_hud_Y_AloneKeyTextColor);
		}
		else if ( m_contoller.PlayMode() == ePlayerMode.ePlayerMode_Camera )
		{
			m_hudY.visible = true;
			m_hudY.play("y_move");
			m_hudY.color(m_unvailableColor);
			
			_setVisibility(m_hud_Y_Alone, m_hud_Y_AloneKeyText, m_hudY.visible);
			_setColor(m_hud_Y_Alone, m_hud_Y_AloneKeyText, m_hudY.color(), m_unvailableColor);
		}
		else if ( m_contoller.PlayMode() == ePlayerMode.ePlayerMode_Bloc )
		{
			if ( !m_contoller.BlocSpawner().isScanningOrDestoring() )
			{
				m_hudY.visible = true;
				m_hudY.play("y_puzz_on");
				m_hudY.color(Color.White());
				
				_setVisibility(m_hud_Y_Alone, m_hud_Y_AloneKeyText, m_hudY.visible);
				_setColor(m_hud_Y_Alone, m_hud_Y_AloneKeyText, m_hudY.color(), m_hud_Y_AloneKeyTextColor);
			}
			else
			{
				m_hudY.visible = true;
				m_hudY.play("y_puzz_off");
				m_hudY.color(m_unvailableColor);
				
				_setVisibility(m_hud_Y_Alone, m_hud_Y_AloneKeyText, m_hudY.visible);
				_setColor(m_hud_Y_Alone, m_hud_Y_AloneKeyText, m_hudY.color(), m_unvailableColor);
			}
		}	

	}
	
	protected void _setVisibility(FlxSprite _spriteButton,FlxText _textOrNil,final boolean _bVisible)
	{
		// Exactly one representation of a hint is visible: the icon with a gamepad, the keyboard
		// label without one.
		if ( InputManager.IsAnyGamepadConnected() )
		{
			_spriteButton.visible = _bVisible;
			_textOrNil.visible = false;
		}
		else
		{
			_spriteButton.visible = false;
			_textOrNil.visible = _bVisible;
		}
	}
	
	protected void _setColor(FlxSprite _spriteButton,FlxText _textOrNil,final Color _colorButton,final Color _colorText)
	{
		// Only the representation in use is tinted; the other keeps its old color, which is why
		// update() re-runs the hint methods after a gamepad change.
		if ( InputManager.IsAnyGamepadConnected() )
		{
			_spriteButton.color(_colorButton);
		}
		else
		{
			_textOrNil.color(_colorText);
		}
	}
	
	protected void _updateChestOrBTM_visibility()
	{
		// The chest shows for a BTM found for the first time, the BTM graphic for one found again;
		// both are hidden when none is found.
		m_hudChestBTM.visible = m_contoller.BTM_Found() && !m_bBTM_alreadyFound;
		m_hudBTM.visible = m_contoller.BTM_Found() && m_bBTM_alreadyFound;
			
		// The PAR star moves beside whichever of the two is visible, so it is repositioned after
		// every change.
		_positionnateHudPar();
	}
	
	protected void _enterBlocModeUpdate()
	{
		// All four panels are set visible first, then each hint method overrides animation, tint
		// and visibility from current availability.
		m_hudA.visible = true;
		m_hudB.visible = true;							
		m_hudY.visible = true;		
		m_hudX_LT.visible = true;
		
		_setVisibility(m_hud_LT_Alone,m_hud_LT_AloneKeyText, false);
		_setVisibility(m_hud_X_Alone, m_hud_X_AloneKeyText, true);
		_setVisibility(m_hud_Y_Alone, m_hud_Y_AloneKeyText, m_hudY.visible);	
		
		_setVisibility(m_hud_A_Alone, m_hud_A_AloneKeyText, m_hudA.visible);
		_setVisibility(m_hud_B_Alone, m_hud_B_AloneKeyText, m_hudB.visible);
		
		_hudA();
		_hudB();						
		_hudY();
		
		_hudX_LT();
		
		_updateChestOrBTM_visibility();
	}
	
	protected void _enterMoveModeUpdate()
	{
		// Move mode hides A and B, re-evaluates Y and LT, and hides the arrows since the mode is
		// not a camera mode.
		m_hudA.visible = false;
		m_hudB.visible = false;
		
		m_hudY.visible = true;
		m_hudX_LT.visible = true;
		_setVisibility(m_hud_LT_Alone, m_hud_LT_AloneKeyText, true);
		_setVisibility(m_hud_X_Alone, m_hud_X_AloneKeyText, false);
		_setVisibility(m_hud_Y_Alone, m_hud_Y_AloneKeyText, m_hudY.visible);	
		
		_setVisibility(m_hud_A_Alone, m_hud_A_AloneKeyText, m_hudA.visible);	
		_setVisibility(m_hud_B_Alone, m_hud_B_AloneKeyText, m_hudB.visible);	

		_hudY();
		_hudX_LT();
		
		_hudArrows();
		_hudMaterialBar();
		
		_updateChestOrBTM_visibility();
	}
	
	protected void _enterCamerascreenshotModeUpdate()
	{
		// Screenshot mode hides every hint and shows an on-screen prompt with the A button's
		// friendly name.
		m_hudA.visible = false;
		m_hudB.visible = false;
		
		m_hudY.visible = false;
		m_hudX_LT.visible = false;
		
		_setVisibility(m_hud_LT_Alone, m_hud_LT_AloneKeyText,false) ;
		_setVisibility(m_hud_X_Alone, m_hud_X_AloneKeyText, false) ;
		_setVisibility(m_hud_Y_Alone, m_hud_Y_AloneKeyText, false);	
		
		_setVisibility(m_hud_A_Alone, m_hud_A_AloneKeyText, false);	
		_setVisibility(m_hud_B_Alone, m_hud_B_AloneKeyText, false);	
		
		_hudArrows();
		_hudMaterialBar();
		
		{
			// The prompt is created once on first entry, with a looping alpha pulse between 0.5
			// and 1 when the level has a tween manager.
			if (null == m_takeScreenshotText )
			{
				m_takeScreenshotText = new FlxText(0,0,FlxG.width);
				m_takeScreenshotText.y = FlxG.height*0.7f;
				m_takeScreenshotText.scale(2.0f);
				m_takeScreenshotText.color(Color.YellowSub());
				m_takeScreenshotText.text("Screenshot: "+TextDataBase.Instance().getFriendlyButtonName(Buttons.A,true));									
				m_layer.add(m_takeScreenshotText);																											
													
				if ( null != m_contoller.Level().TweenManager() )
					m_contoller.Level().TweenManager().ToAlpha(m_takeScreenshotText, 0.5f, 1.0f,EaseType.EASE_INOUTSIN,0.0f,TweenManager.LoopType.PingPong);									
			}
			
			m_takeScreenshotText.visible = true;
			
		}
	}
	
	protected void _enterCameraScreenshotInProgress()
	{
		// Arrows are re-evaluated for the in-progress mode, which is not one of the camera modes,
		// so they hide along with the prompt.
		_hudArrows();
		
		if ( null != m_takeScreenshotText )
			m_takeScreenshotText.visible = false; 
	}
	
	protected void _enterCameraModeUpdate()
	{
		// Camera mode hides every hint panel and their icons and labels, shows the arrows, and
		// restricts the bar to held entries.
		m_hudA.visible = false;
		m_hudB.visible = false;
		
		m_hudY.visible = false;
		m_hudX_LT.visible = false;
		
		_setVisibility(m_hud_LT_Alone, m_hud_LT_AloneKeyText, false);
		_setVisibility(m_hud_X_Alone, m_hud_X_AloneKeyText, false);
		_setVisibility(m_hud_Y_Alone, m_hud_Y_AloneKeyText, m_hudY.visible);	
		
		_setVisibility(m_hud_A_Alone, m_hud_A_AloneKeyText, m_hudA.visible);	
		_setVisibility(m_hud_B_Alone, m_hud_B_AloneKeyText, m_hudB.visible);	
		
		_hudArrows();
		_hudMaterialBar();
		
		_updateChestOrBTM_visibility();
	}
	
	protected void _enterCameraModeScreenshotUpdate()
	{
		// Uses the same updates as camera mode.
		_enterCameraModeUpdate();
	}
	
	/**
	 * Called from _updateDigits after the counters refresh; it has no body, so the call does
	 * nothing.
	 */
	protected void _syncPuzzleGauge()
	{
		
	}

}
