/*
 * Each update() of the player actor reads pad and keyboard input to switch between play modes
 * (move, bloc puzzle, camera, dialog, show-element, screenshot). It then steers velocity, running,
 * jumping and drilling, advances the animation, eye and damage state machines, and repositions
 * m_moveTarget, the sprite that FlxG.follow keeps the camera on. checkCollisions() applies
 * head-bump flags and asks the BlocManager for overlaps, which arrive in onOverlapsCallback. Other
 * actors act on it through handleGenericMessage, which changes collectable counters, damage,
 * portal, dialog, upgrade and level-navigation state. init() must run first, since it builds the
 * spawner, HUD, sprites, emitters and sounds the other methods use.
 */
package SSS.Behaviours.BTM;

import Java.Tricks.ref;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.GamerServices.Guide;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.MathHelper;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector3;

import SSS.API.GameAPIManager;
import SSS.Actor;
import SSS.BTM.CollectedMaterialHud;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.HologramPuzzleZone;
import SSS.BTM.PlayState;
import SSS.BTM.PuzzleBlocSpawner;
import SSS.Behaviour;
import SSS.Events.CallbackSimple;
import SSS.Level;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.BlocManager;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelGroup;
import SSS.Managers.BTM.LevelInfo;
import SSS.Managers.BTM.Particle.KaboomParticleEffect;
import SSS.Managers.FileManager;
import SSS.States.BTM.CinematicReplayState;
import SSS.States.BTM.LauncherState;
import SSS.States.BTM.LevelSelectionState;
import SSS.States.BTM.MenuMainState;
import SSS.Tween.TweenManager;
import SSS.Util.Debug;
import SSS.Util.InputManager;
import SSS.Util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.caltavik.FlxEmitter;
import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxSound;
import org.caltavik.FlxSoundManager;
import org.caltavik.FlxSprite;
import org.caltavik.data.SssAnchorAnimation;
import org.caltavik.event.FlxSpriteCollisionEvent;

import precompiler.MACRO;

public class PlayerBehaviour extends Behaviour
{
	/**
	 * Id handed to BlocManager.overlapFast in checkCollisions and matched again in
	 * onOverlapsCallback, so that overlap events reach _playerCollide; a callback with any other
	 * id is ignored.
	 */
	final int CallbackId_PlayerCollide        = 0   ;

	////////////////////////////////////:
	/// \brief Jump type
	////////////////////////////////////:
	protected enum eJumpType
	{
		/**
		 * Chosen when the MeatBoyRunMode parameter is positive. In this mode _changeFacing and
		 * _checkRunningMode skip the airborne rules that the MarioBros mode applies, such as
		 * keeping the run after the run button is released mid-jump.
		 */
		eJumpType_SuperMeatBoy	,
		eJumpType_MarioBros		,
	};	
	/**
	 * Default only; _reteiveParams overwrites it from the MeatBoyRunMode parameter during init.
	 */
	protected eJumpType m_jumpType = eJumpType.eJumpType_MarioBros;
	
	/// \brief Animation states of the player.
	public enum eAnimState 
	{
		/**
		 * Starting state. _updateAnimState can leave it only for Idle or Fall. Screenshot is set
		 * directly by _enterScreenshotMode, and because _updateAnimState has no case for it, the
		 * state then stays fixed.
		 */
		eAnimState_Unknow		,
		eAnimState_Idle			,
		eAnimState_Walk			,
		eAnimState_Run			,
		eAnimState_Jump			,
		eAnimState_Fall			,
		eAnimState_Screenshot	,
	}

	/// \brief Animation states of the eye (drill).
	protected enum eAnimEyeState
	{
		/**
		 * _checkEyeAnim moves through the cycle idle, goOut, turn, goIn and back to idle;
		 * _updateDrilling hits blocs only while the state is turn.
		 */
		eAnimEyeState_idle		,
		eAnimEyeState_goOut		,
		eAnimEyeState_goIn		,
		eAnimEyeState_turn		,
	}

	/**
	 * Reset to zero while the run button and a direction are both held, and grows by FlxG.elapsed
	 * while a direction is held without the run button; _checkRunningMode compares it with
	 * TimeRunButtonDelay.
	 */
	float m_timeSinceJustReleasedRunButton = 0.0f;		///< \brief Time since player released run button (used by MarioBros mode).
	/**
	 * Overwritten from the TimeRunButtonDelay parameter in _reteiveParams.
	 */
	float TimeRunButtonDelay = 0.2f;					///< \brief Delay you have too keep running once you've relased the run button when you're in the air (used by MarioBros mode).

	/**
	 * Every _checkAnimState call copies m_animState here before testing, and at most one test per
	 * frame succeeds. After _updateAnimState this therefore differs from m_animState only on the
	 * frame of a transition, which is what landing sounds, the drill start sound and the fall
	 * achievement check rely on.
	 */
	protected eAnimState m_animStateOld			  = eAnimState.eAnimState_Unknow;				///< \brief Current anim state (old value).
	protected eAnimState m_animState              = eAnimState.eAnimState_Unknow;               ///< \brief Current anim state.
	protected eAnimEyeState m_eyeAnimState        = eAnimEyeState.eAnimEyeState_idle;           ///< \brief Eyes anim state.

	/**
	 * _updateDammageState moves None to BlinkingElectric on the first hit, BlinkingElectric to
	 * Electric after m_timeInvincibleElectric, and Electric back to None after
	 * m_timeVulnerableElectric. A hit taken in None after the first one, or any hit during
	 * Electric, leads to Exploding through _goToExplode; Exploding becomes Exploded once the level
	 * restarts.
	 */
	protected enum eDammageState
	{
		eDammageState_None					,		///< \brief Player's vulnerability is not triggered.
		eDammageState_BlinkingElectric		,		///< \brief Player's vulnerability is triggered, but electric effect just in invincivility state.
		eDammageState_Electric				,		///< \brief Player's vulnerability is triggered, the player got electric effect.
		eDammageState_Exploding				,		///< \brief Player is exploding
		eDammageState_Exploded				,		///< \brief Player has exploded
	};

	eDammageState m_dammageState = eDammageState.eDammageState_None;         ///< \brief Player's vulnerability state.
	////////////////////////////////////:
	/// \brief If true, any hit kills
	/// the player at once.
	////////////////////////////////////:
	boolean m_bInstantKillOnEveryThing = false;
	boolean m_bFirstDammage            = true;    ///< \brief True until the player has been hurt once.
	/**
	 * Set by the EnnemyHitPlayer message and cleared at the end of every _updateDammageState pass
	 * that gets past the m_bCanBeHurt check, so one hit counts for one frame.
	 */
	boolean m_bDammageThisFrame        = false;   ///< \brief We've been damage by an ennemy this frame ?
	float m_timeElapsedDamage          = 0.0f;    ///< \brief Time elapsed in the current damage state.
	float m_timeInvincibleElectric     = 2.0f;    ///< \brief Time we can stay insvincible and displaying blink effect after an ennemi has touched us.
	float m_timeVulnerableElectric     = 2.0f;    ///< \brief Time we can take another hit from an ennemi then dying.
	float m_blinkTick                  = 0.02f;   ///< \brief Tick informating fastness of blink effect.
	float m_blinkElapsed               = 0.0f;    ///< \brief Time elapsed since the last blink tick.
	/**
	 * _updateBlink steps through this array, one entry every m_blinkTick seconds; with {1, 0} the
	 * owner alternates between fully opaque and fully transparent.
	 */
	float []m_blinkArrayAlpha          = new float[] { 1.0f, 0.0f };   ///< \brief Alpha value used during blink effect.
	int m_blinkAlphaIndex			   = 0;       ///< \brief Current alpha use during blink effect.

	////////////////////////////////////:
	/// \brief Eyes
	////////////////////////////////////:
	FlxSprite m_eye                                 = null;             ///< \brief Eye always present on player.
	FlxSprite m_eyeUpgrade                          = null;             ///< \brief Eye displayed when the drill is upgraded.
	/**
	 * _updateEye stores 0 for no upgrade eye, 2 once the first upgrade eye is shown and 3 for the
	 * second, and compares this against GameVars.MaxDrillableMatId each frame.
	 */
	int m_eyeUpdgradeLevel                          = 0;
	FlxSprite m_eyeHurt                             = null;             ///< \brief Eye displayed once the player has been hurt.
	FlxSprite m_electricity                         = null;             ///< \brief Electric arc displayed above player once he's been hurt once.
	/**
	 * A non-positive noContactDrillRotationSpeed parameter becomes Float.MAX_VALUE in
	 * _reteiveParams. _checkEyeAnim passes this value to changeDelay while drilling only on
	 * contact and no bloc is touched.
	 */
	float m_eyeDrillTurnIdleFactor                  = 3.0f;             ///< \brief Delay of the eye turn animation while the drill touches nothing.
	SssAnchorAnimation m_eyeAnchor                  = null;             ///< \brief Anchor used to localize the eye position onto the Blocman from anim displayed point of view.

	////////////////////////////////////:
	/// \brief Move target related
	////////////////////////////////////:
	FlxSprite m_moveTarget                  = null;
	/**
	 * Units per second that m_moveTarget moves in camera modes and that the owner moves during
	 * debug grab. Holding X or RightTrigger in camera mode multiplies it by
	 * MoveTargetIncreaseSpeedFactor, so 500 * 2 = 1000 units per second.
	 */
	float MoveTargetSpeed                   = 500.0f;
	float MoveTargetIncreaseSpeedFactor     = 2.0f;
	/**
	 * Centre of m_moveTarget saved by _elementFollowInit before the tween to a shown element;
	 * _elementFollowBackInit tweens back to this point.
	 */
	float m_targetSaveCx                    = 0.0f;
	float m_targetSaveCy                    = 0.0f;
	
	////////////////////////////////////:
	/// \brief Camera related
	////////////////////////////////////:
	float m_cameraMoveLerp                  = 2.5f;
	float m_cameraMoveAdjustX               = 0.5f;
	float m_cameraMoveAdjustY               = 0.0f;

	////////////////////////////////////:
	/// \brief Actor the camera moves
	/// to show.
	////////////////////////////////////:
	Actor m_elementToShow = null;

	////////////////////////////////////:
	/// \brief Can be hurt ?
	////////////////////////////////////:
	boolean m_bCanBeHurt      = true;


	////////////////////////////////////:
	/// \brief If true, the player is
	/// kept above m_limitY while falling
	/// (big jump).
	////////////////////////////////////:
	boolean m_bLimitingY = false;

	////////////////////////////////////:
	/// \brief Position to use on big
	/// jump.
	////////////////////////////////////:
	float m_limitY                 = 0.0f;

	////////////////////////////////////:
	/// \brief True when the player's
	/// movement is not controlled by
	/// the input (portal, restart,
	/// explosion).
	////////////////////////////////////:
	boolean m_bPortalControl     = false;

	////////////////////////////////////:
	/// \brief If true, the actor position
	/// can be grabbed and moved directly
	/// (debug and editing).
	////////////////////////////////////:
	boolean m_bDebugGrabMove     = false;

	/**
	 * Used as the jump speed, as the vertical velocity cap in _initVariables and as the repulsion
	 * speed. With 370: a jump sets velocity.Y to -370, a BigJump to -740, and a repulsion pushes
	 * 370 sideways and 37 upward.
	 */
	int JumpPower                  = 370;
	float AccelerationY            = 1000.0f;

	////////////////////////////////////:
	/// \brief Drag in decelaration is
	/// DragDecelFactor time * current X speed.
	////////////////////////////////////:
	float DragDecelFactor                  = 8.0f;

	/**
	 * Horizontal speed caps applied by _initVariables according to m_bRunning; both are
	 * overwritten from parameters in _reteiveParams.
	 */
	float RunSpeed                         = 110.0f;
	float WalkSpeed                        = 110.0f;
	/**
	 * Seconds B must stay held before a retry explodes the player; during the hold the screen
	 * quake intensity ramps linearly from QuakeIntensityRetryMin to QuakeIntensityRetryMax.
	 */
	float TimePressRetry                    = 2.5f;
	float QuakeIntensityRetryMin            = 0.0f;
	float QuakeIntensityRetryMax            = 0.05f;

	/**
	 * Hold time of the retry button; m_bResetInitiated is set by a fresh B press and stays set
	 * until B is released or the retry fires.
	 */
	float m_timePressedRetry    = 0.0f;
	boolean m_bResetInitiated   = false;

	////////////////////////////////////:
	/// \brief True once the player
	/// explosion has been launched.
	////////////////////////////////////:
	boolean m_bFadeLaunched			= false;

	////////////////////////////////////:
	/// \brief If true, the drill only
	/// turns at full speed when touching
	/// a drillable thing.
	////////////////////////////////////:
	boolean m_bDrillOnlyOnContact                = false;

	////////////////////////////////////:
	/// \brief True if the drill touches
	/// a drillable thing this frame.
	////////////////////////////////////:
	boolean m_bDrillContact                      = false;

	////////////////////////////////////:
	/// \brief Delay bind to quit drill
	/// loop sound and jump to idle
	/// drill loop sound when we're not
	/// in contact with a drillable thing.
	////////////////////////////////////:
	float m_drillLoopToDrillNoContactLoopDelay   = 0.0f;

	////////////////////////////////////:
	/// \brief Elapsed time we haven't
	/// been in contact with a drillable
	/// thing.
	////////////////////////////////////:
	float m_timeElapsedDrillNoContact            = 0.0f;

	////////////////////////////////////:
	/// \brief TRUE if we got the BTM on 
	/// this level (TRUE during stats level
	/// display).
	////////////////////////////////////:
	boolean m_bBTM_found                = false;

	////////////////////////////////////:
	/// \brief True if we've got a new PAR
	/// score on the current level.
	////////////////////////////////////:
	boolean m_bPAR_newRecord			= false;

	////////////////////////////////////:
	/// \brief PAR num bloc that must be
	/// reach if m_bPAR_newRecord is true.
	////////////////////////////////////:
	int m_bPAR_requiredNum              = 0;

	////////////////////////////////////:
	/// \brief Custom community custom PAR
	/// value for current level.
	////////////////////////////////////:
	int m_customParCommunity            = 0;

	//////////////////////////:
	// \brief Sound objects
	//////////////////////////:
	FlxSound m_sndJump                             = null;
	FlxSound m_sndBlocModeOn                       = null;
	FlxSound m_sndBlocModeOff                      = null;

	boolean m_bPlayDrillStartStop             = true;                        ///< \brief Does drill start and stop sounds will be played ?
	boolean m_bPlayAleaOnDrillStartStop       = false;                        ///< \brief Play the Alea sound when the drill starts and stops ?
	FlxSound m_sndDrillStart                       = null;
	FlxSound m_sndDrillLoop                        = null;
	FlxSound m_sndDrillLoopInactive                = null;
	FlxSound m_sndDrillEnd                         = null;

	FlxSound m_sndStepGeneric                      = null;
	FlxSound []m_sndStepByMat                      = null;

	FlxSound m_sndReceptionGeneric                 = null;      ///< \brief Played when character land on ground.
	FlxSound []m_sndReceptionByMat                 = null;

	FlxSound m_sndHitWithHeadGeneric               = null;      ///< \brief Played when character hit a block with his head when jumping.
	FlxSound []m_sndHitWithHeadByMat               = null;

	FlxSound m_sndHit                              = null;
	FlxSound m_sndDrillRepulse                     = null;
	FlxSound m_sndAlea                             = null;

	FlxSound m_sndShift                            = null;
	FlxSound m_sndBreakLevel01                     = null;
	FlxSound m_sndBreakLevel02                     = null;
	FlxSound m_sndBreakLevel03                     = null;

	int m_sndBreakLevel01_Counter                  = 0;
	int m_sndBreakLevel02_Counter                  = 0;
	int m_sndBreakLevel03_Counter                  = 0;

	FlxSound m_sndDrillLevel01                     = null;
	FlxSound m_sndDrillLevel02                     = null;
	FlxSound m_sndDrillLevel03                     = null;

	FlxSound m_sndRestartLevel                       = null;
	FlxSound m_sndDammage                          = null;
	FlxSound m_sndDie                              = null;
	FlxSound m_sndElecArc                          = null;
	FlxSound m_sndElecArcEnd                       = null;

	////////////////////////////////////:
	/// \brief Puzzle mode indicator: 
	/// display a colored transparent
	/// quad in fullscreen.
	////////////////////////////////////:
	FlxSprite m_fullscreenPuzzleModeFilter = null;

	////////////////////////////////////:
	/// \brief Hologram puzzle zone
	/// shown in camera mode.
	////////////////////////////////////:
	HologramPuzzleZone m_hologramPuzzleZone = null;

	////////////////////////////////////:
	/// \brief Drill emitter played
	/// when the player is drilling 
	/// something.
	////////////////////////////////////:
	FlxEmitter m_drillEmitter = null;

	////////////////////////////////////:
	/// \brief Drill repulse emitter 
	/// played when the player is trying
	/// to drill something that should
	/// be drillable... but is not.
	////////////////////////////////////:
	FlxEmitter m_drillRepulseEmitter = null;

	/**
	 * _slot is a collectable index starting at zero; adding FirstCollectableMatIdHACK turns it
	 * back into a material ordinal, and the actor id is that material's dictionary name with
	 * "Bloc" appended, so a material named X gives "XBloc".
	 */
	public String getBlocActorId(int _slot)
	{
		Actor.eActorMaterial material = Actor.IntToeActorMaterial[_slot + Actor.FirstCollectableMatIdHACK()];
		return Actor.MaterialEnumNameDictionnary.get(material) + "Bloc";
	}

	public boolean DebugGrabMove()
	{
		return m_bDebugGrabMove;
	}

	public boolean BTM_Found()
	{
		return m_bBTM_found;
	}

	public boolean PAR_NewRecord()
	{
		return m_bPAR_newRecord;
	}

	public int PAR_RequiredNum()
	{
		return m_bPAR_requiredNum;
	}

	/**
	 * The flag is set in init only in main game mode while the achievement is still locked; the
	 * two Y values hold the owner position when a fall starts and when it ends.
	 */
	boolean m_bCheckBiggestFallAch = false;
	float m_fallBeginY = 0.0f;
	float m_fallEndY = 0.0f;


	/**
	 * m_bTakeScreenshot marks the screenshot session started by _enterScreenshotMode;
	 * m_bTakeScreenshotDone, once set, makes update request the return to the level hub on every
	 * frame.
	 */
	boolean m_bTakeScreenshot = false;
	boolean m_bTakeScreenshotDone = false;

	/**
	 * Starts a one-second black fade whose completion listener marks the screenshot as done.
	 */
	protected void _onScreensshotdone()
	{
		FlxG.fade.start(Color.Black(), 1.0f, m_screenshotFadeComplete, true, true);
	}

	CallbackSimple m_onScreenshotDone = new CallbackSimple() {
		@Override
		public void onCallback(Object sender, Object args) {
			PlayerBehaviour.this._onScreensshotdone();
		}
	};

	/**
	 * Only the first completion counts: it marks the screenshot done and stops the fade, and later
	 * completions change nothing.
	 */
	protected void _screenshotFadeComplete(Object sender, Object e)
	{
		if (!m_bTakeScreenshotDone)
		{
			m_bTakeScreenshotDone = true;
			FlxG.fade.stop();
		}
	}

	FlxFadeListener m_screenshotFadeComplete = new FlxFadeListener () {
		@Override
		public void fadeComplete(Object sender, Object e) {
			PlayerBehaviour.this._screenshotFadeComplete(sender, e);
		}
	};

	/**
	 * Worker started by _screenshot. update() polls isAlive and, once the thread has ended, drops
	 * the reference and marks the screenshot done.
	 */
	Thread m_threadScreenshot = null;


	////////////////////////////////////:
	Actor.eActorMaterial m_landingMaterial = Actor.eActorMaterial.eActorMaterial_Unknown;

	/**
	 * Set by _repulsion and cleared by _updateAnimState once the owner is back in Idle, Walk or
	 * Run. While set, _isCompatibleStateForDrilling allows drilling even in the air.
	 */
	boolean m_bRepulsion = false;

	/**
	 * Edit-mode nudge per frame in _handleDebugInput: 5 units, or 5 * 4 = 20 while RightTrigger is
	 * held.
	 */
	public float EditModeMoveStep = 5.0f;
	public float EditModeMoveAccelFactor = 4.0f;

	/**
	 * Deferred HUD refresh: message handlers set it through _requireUpdateHud, and update syncs
	 * the HUD once and clears it, however many changes happened that frame.
	 */
	boolean m_bUpdateHud = false;
	/**
	 * When true, _handleMovement lets drilling start whatever the animation state, and
	 * _updateDrilling sends DrillFake instead of Drill to a bloc that the drilling state check
	 * rejects.
	 */
	boolean m_bCanDrillForFake = false;

	/**
	 * Set by the UpdateUpgrade message and cleared by ValidateUpgrade; if still set in deinit, the
	 * three saved power values below are written back to GameVars.
	 */
	boolean m_powerUpdgradeDoneDuringLevel = false;

	int m_savePowerAttribCanDoLine = 0;
	int m_savePowerAttribCanDoPuzzle = 0;
	int m_savePowerAttribMaxDrillableMatId = 0;

	/**
	 * Set when Y is pressed in bloc mode while the spawner cannot leave yet; _handleMovement keeps
	 * retrying the leave on later frames until canLeave succeeds.
	 */
	PuzzleBlocSpawner m_blocSpawner;
	boolean m_bLineScanLeaveRequested = false;


	/**
	 * Both arrays are indexed by collectable index, meaning the material ordinal minus
	 * FirstCollectableMatIdHACK, and are sized by Actor.NumCollectableMat in
	 * _buildCollectableCounters.
	 */
	int[] m_collectableCounters = null;				///< \brief Counters used for different collectable in the level. 
	int[] m_collectableNeededCounters = null;		///< \brief How many bloc we needed to validate the puzzle.
	/**
	 * Running total of all counters in m_collectableCounters, changed by the same shift in
	 * increaseDecreaseCollectableIndex; it is compared with BlocCountToFormPiece and the PAR
	 * values.
	 */
	int m_numCollectable = 0;
	int m_maxCollectableItemIndex = -1;
	/**
	 * Index into m_collectableCounters of the material the bloc spawner places; kept on a
	 * non-empty slot by _selectNextCollectableIndex whenever its count drops to zero.
	 */
	int m_selectedIndex = 0;


	/**
	 * Recomputed from the left stick and D-pad at the start of every update; _checkAnimState uses
	 * it with m_bDrilling to force the run animation.
	 */
	boolean m_bLeftOrRightDown = false;
	boolean m_bDrilling = false;
	boolean m_bRunning = false;

	/**
	 * Set by the BlocStopJump message, then consumed and cleared by the next checkCollisions; the
	 * Hard or Breakable flag decides which head-bump sound plays.
	 */
	boolean m_bBlocStopingJump = false;
	boolean m_bBlocStopingJumpHard = false;
	boolean m_bBlocStopingJumpBreakable = false;

	/**
	 * Bloc freezes the owner's physics (see initOwnerCaltavikProperties) while the puzzle spawner
	 * runs. Camera and CameraScreenshot let the stick move m_moveTarget. Dialog and ShowElement
	 * stop movement input.
	 */
	public enum ePlayerMode
	{
		ePlayerMode_Unknown				,
		ePlayerMode_Bloc				,
		ePlayerMode_Move				,
		ePlayerMode_Camera				,
		ePlayerMode_Dialog				,
		ePlayerMode_ShowElement			,
		ePlayerMode_ShowLevelResultPAR	, ///< \brief Display number of collected product.
		ePlayerMode_ShowLevelResultBTM	, ///< \brief Display number of collected product and the BTM.
		ePlayerMode_CameraScreenshot	,
		ePlayerMode_CameraScreenshotInProgress	,
	};

	/**
	 * m_playModeSave holds the mode to restore when a dialog ends. m_playModeOld is refreshed at
	 * the start of each update and by every _setMode call, and isModeNew compares it with
	 * m_playMode.
	 */
	ePlayerMode m_playModeSave = ePlayerMode.ePlayerMode_Unknown;
	ePlayerMode m_playModeOld                 = ePlayerMode.ePlayerMode_Unknown;
	ePlayerMode m_playMode                    = ePlayerMode.ePlayerMode_Unknown;

	CollectedMaterialHud m_materialHub        = null;

	/**
	 * Returns the total of all collectable counters, not the count of a single material.
	 */
	public int NumCollectableLeft()
	{
		return m_numCollectable;
	}

	public ePlayerMode PlayModeOld()
	{
		return m_playModeOld;
	}

	public ePlayerMode PlayMode()
	{
		return m_playMode;
	}

	public CollectedMaterialHud MaterialHub()
	{
		return m_materialHub;
	}

	public PuzzleBlocSpawner BlocSpawner()
	{
		return m_blocSpawner;
	}

	/**
	 * The 20x20 yellow sprite made here is the camera target that the follow and bounds methods
	 * move around. The camera offset is reset to its initial value for each new player.
	 */
	public PlayerBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material)
	{
		super(_id, _owner, _material);

		m_owner.NeedRoundedSorting(true);
		m_owner.facing(FlxSprite.Flx2DFacing.Right);

		m_moveTarget = new FlxSprite();
		m_moveTarget.createGraphic(20, 20, Color.Yellow());

		GameVars.CameraPercOffsetXY(new Vector2(GameVars.CameraPercOffsetXYinit()));

	}

	/**
	 * Needs the puzzle power plus either enough collected blocs or line-scan mode, and the owner
	 * must be grounded (Idle, Walk or Run). With BlocCountToFormPiece at 4 and 3 blocs held, the
	 * result is false unless the spawner uses line scan.
	 */
	public boolean canGoToPuzzleMode()
	{
		if (
			GameVars.PlayerCanDoPuzzle() > 0 &&
			(
				m_numCollectable >= GameVars.BlocCountToFormPiece() || 
				m_blocSpawner.UseLineScan())
			)
		{
			if (
				m_animState == eAnimState.eAnimState_Idle ||
				m_animState == eAnimState.eAnimState_Walk ||
				m_animState == eAnimState.eAnimState_Run
				)
			{
				return true;
			}
		}
		return false;
	}

	public boolean isAnimState(eAnimState _state)
	{
		if (m_animState == _state)
		{
			return true;
		}
		return false;
	}

	public boolean endLevelDisplayDone()
	{
		if (m_materialHub.DisplayResultBTMDone())
		{
			return true;
		}
		return false;
	}

	/**
	 * Called by _setMode after each mode change: bloc mode makes the owner fixed and non-moving so
	 * the puzzle cursor can work without physics, and every other mode restores normal physics.
	 */
	@Override 
	protected void initOwnerCaltavikProperties()
	{
		if (m_playMode == ePlayerMode.ePlayerMode_Bloc)
		{
			m_owner.fixed = true;
			m_owner.moves = false;
		}
		else
		{
			m_owner.fixed = false;
			m_owner.moves = true;
		}
	}

	final CallbackSimple m_levelModeChanged = new CallbackSimple()
	{
		public void onCallback(Object sender, Object e)
		{
			PlayerBehaviour.this._levelModeChanged(sender, e);
		}
	};



	/**
	 * Registered with the level in init, so switching the level into or out of edit mode
	 * re-applies or zeroes the movement physics.
	 */
	protected void _levelModeChanged(Object sender, Object e)
	{
		_initVariables(m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Edit);
	}

	/**
	 * In play, a walking player with WalkSpeed 110 and DragDecelFactor 8 gets maxVelocity.X 110
	 * and drag.X 880, and vertical speed is capped at JumpPower. In edit mode drag, gravity and
	 * both caps are zero, so the actor stays where the editor puts it.
	 */
	protected void _initVariables(boolean _editMode)
	{
		if (!_editMode)
		{
			m_owner.acceleration.Y = AccelerationY;
			m_owner.maxVelocity.X = m_bRunning ? RunSpeed : WalkSpeed;
			m_owner.drag.X = m_owner.maxVelocity.X * DragDecelFactor;
			m_owner.maxVelocity.Y = JumpPower;
		}
		else
		{
			m_owner.drag.X = 0;
			m_owner.acceleration.Y = 0;
			m_owner.maxVelocity.X = 0;
			m_owner.maxVelocity.Y = 0;
		}
	}

	/**
	 * Order matters here: _reteiveParams must run before _levelModeChanged, which applies
	 * JumpPower, AccelerationY and the speeds, and the bloc spawner must exist before the HUD is
	 * synced, because canGoToPuzzleMode reads it. Sounds and the power snapshot are set up only in
	 * playable mode, and the emitters only when the level also has a particle manager.
	 */
	@Override
	public void init()
	{
		m_playMode = ePlayerMode.ePlayerMode_Move;

		_buildCollectableCounters();
		_reteiveParams();

		_levelModeChanged(null, null);
		// Subscribes to level mode changes so the physics follows later switches between edit and
		// play.
		m_owner.Level().addLevelModeChanged(m_levelModeChanged);

		m_blocSpawner = new PuzzleBlocSpawner(this, m_owner.Level().LayerIso(), m_owner.Level().LayerBlocDelimiter());
		m_blocSpawner.addPuzzleBlocSpawnerJustLeave(m_onBlocSpawnerleave);
		m_blocSpawner.addCursorMoved(m_onBlocSpawnerCursorMove);
		m_blocSpawner.addScanLineLaunched(m_onBlocSpawnerScanLineLaunched);
		m_blocSpawner.addScanLineDone(m_onBlocSpawnerScanLineDone);
		m_blocSpawner.addDestroyLineLaunched(m_onBlocSpawnerDestroyLineLaunched);
		m_blocSpawner.addDestroyLineDone(m_onBlocSpawnerDestroyLineDone);


		m_materialHub = new CollectedMaterialHud(this, m_owner.Level().LayerHud());
		if (m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Play || m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Test)
		{
			m_materialHub.show();
			_syncCollectableHud();
		}

		_initFullscreenQuad();

		m_owner.addRendererBehaviour(this);

		_buildEye();
		_buildElectricArc();

		_moveFollowInit();
		if (m_owner.Level().PlayableMode())
		{
			_initSounds();
			_doLevelBeginingPowerSave();
		}

		if (m_owner.Level().PlayableMode() && m_owner.Level().ParticleManager() != null)
		{
			m_drillEmitter = m_owner.Level().ParticleManager().emitterUseBegin("Drill");
			m_drillRepulseEmitter = m_owner.Level().ParticleManager().emitterUseBegin("NotDrillable");
		}

		// Both steps depend on the achievement manager: deferred achievements are reset for the
		// new life, and fall tracking is enabled only in main game mode while the fall achievement
		// is still locked.
		AchievementManager.Instance().resetAchievementDeferred();
		m_bCheckBiggestFallAch = GameVars.GameMode() == GameMode.GameMode_Main && !AchievementManager.Instance().isAchievementUnlocked("ACH_AAAAAA");

		if (GameVars.TakeScreenshot())
		{
			_enterScreenshotMode();
		}

	}

	/**
	 * Makes the current GameVars powers the new baseline that deinit restores, then snaps the
	 * drill level to an upgrade step.
	 */
	public void reinitPlayerPower()
	{
		_doLevelBeginingPowerSave();
		_updateDrillLevel();
	}

	/**
	 * Snapshot taken at level start of the three power values an in-level upgrade can change.
	 */
	protected void _doLevelBeginingPowerSave()
	{
		m_savePowerAttribCanDoLine = GameVars.PlayerCanDoLines();
		m_savePowerAttribCanDoPuzzle = GameVars.PlayerCanDoPuzzle();
		m_savePowerAttribMaxDrillableMatId = GameVars.MaxDrillableMatId();
	}

	/**
	 * Rolls back powers gained during the level when the upgrade was never validated by a
	 * ValidateUpgrade message, then re-applies the restored drill level.
	 */
	protected void _checkUndoPowerUnlockedDuringLevel()
	{
		if (m_owner.Level().PlayableMode())
		{
			if (m_powerUpdgradeDoneDuringLevel)
			{
				GameVars.PlayerCanDoLines(m_savePowerAttribCanDoLine);
				GameVars.PlayerCanDoPuzzle(m_savePowerAttribCanDoPuzzle);
				GameVars.MaxDrillableMatId(m_savePowerAttribMaxDrillableMatId);

				_updateDrillLevel();
			}
		}
	}

	/**
	 * The loadEmbedded arguments follow _initSoundSlot's names: looped, cue, allow multiple plays.
	 * The drill loops, drill start and end and the electric arcs are loaded looped without
	 * multiple plays; one-shot effects allow overlapping plays. The per-material tables below hold
	 * null for any material whose parameter is empty.
	 */
	protected void _initSounds()
	{
		m_sndJump = new FlxSound();
		m_sndJump.loadEmbedded(getStringParameter("SndJumpId"), false, true, true);

		m_sndBlocModeOn = new FlxSound();
		m_sndBlocModeOn.loadEmbedded(getStringParameter("SndPuzzleModeOnId"), false, true, true);

		m_sndBlocModeOff = new FlxSound();
		m_sndBlocModeOff.loadEmbedded(getStringParameter("SndPuzzleModeOffId"), false, true, true);

		m_sndDrillLoop = new FlxSound();
		m_sndDrillLoop.loadEmbedded(getStringParameter("SndDrillLoop"), true, true, false);

		m_sndDrillLoopInactive = new FlxSound();
		m_sndDrillLoopInactive.loadEmbedded(getStringParameter("SndDrillLoopInactive"), true, true, false);

		m_sndDrillStart = new FlxSound();
		m_sndDrillStart.loadEmbedded(getStringParameter("SndDrillStart"), true, true, false);

		m_sndDrillEnd = new FlxSound();
		m_sndDrillEnd.loadEmbedded(getStringParameter("SndDrillEnd"), true, true, false);

		m_sndStepGeneric = new FlxSound();
		m_sndStepGeneric.loadEmbedded(getStringParameter("SndStepGeneric"), false, true, true);

		// Indexed by material ordinal, with one slot per material up to eActorMaterial_COUNT;
		// slots left null fall back to m_sndStepGeneric in _playSoundByMat.
		m_sndStepByMat = new FlxSound[Actor.eActorMaterial.eActorMaterial_COUNT.ordinal()];
		Arrays.fill(m_sndStepByMat, null);

		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Wood.ordinal(), m_sndStepByMat, getStringParameter("SndStepWood"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Sand.ordinal(), m_sndStepByMat, getStringParameter("SndStepSand"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Stone.ordinal(), m_sndStepByMat, getStringParameter("SndStepStone"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Iron.ordinal(), m_sndStepByMat, getStringParameter("SndStepIron"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Gold.ordinal(), m_sndStepByMat, getStringParameter("SndStepGold"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Diamond.ordinal(), m_sndStepByMat, getStringParameter("SndStepDiamond"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Ruby.ordinal(), m_sndStepByMat, getStringParameter("SndStepRuby"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Jade.ordinal(), m_sndStepByMat, getStringParameter("SndStepJade"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_IronOre.ordinal(), m_sndStepByMat, getStringParameter("SndStepIronOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_GoldOre.ordinal(), m_sndStepByMat, getStringParameter("SndStepGoldOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_DiamondOre.ordinal(), m_sndStepByMat, getStringParameter("SndStepDiamondOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_RubyOre.ordinal(), m_sndStepByMat, getStringParameter("SndStepRubyOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_JadeOre.ordinal(), m_sndStepByMat, getStringParameter("SndStepJadeOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Ice.ordinal(), m_sndStepByMat, getStringParameter("SndStepIce"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Tnt.ordinal(), m_sndStepByMat, getStringParameter("SndStepTnt"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Chest.ordinal(), m_sndStepByMat, getStringParameter("SndStepChest"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Workshop.ordinal(), m_sndStepByMat, getStringParameter("SndStepUpdgrade"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_ChestBTM.ordinal(), m_sndStepByMat, getStringParameter("SndStepChestBTM"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Switch.ordinal(), m_sndStepByMat, getStringParameter("SndStepSwitch"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Lava.ordinal(), m_sndStepByMat, getStringParameter("SndStepLava"), false, true, true);

		m_sndReceptionGeneric = new FlxSound();
		m_sndReceptionGeneric.loadEmbedded(getStringParameter("SndReceptGeneric"), false, true, true);

		// Same layout as the step table: indexed by material ordinal, with null slots falling back
		// to m_sndReceptionGeneric when _updateMoveSounds plays a landing.
		m_sndReceptionByMat = new FlxSound[Actor.eActorMaterial.eActorMaterial_COUNT.ordinal()];
		Arrays.fill(m_sndReceptionByMat, null);

		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Wood.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptWood"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Sand.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptSand"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Stone.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptStone"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Iron.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptIron"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Gold.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptGold"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Diamond.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptDiamond"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Ruby.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptRuby"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Jade.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptJade"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_IronOre.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptIronOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_GoldOre.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptGoldOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_DiamondOre.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptDiamondOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_RubyOre.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptRubyOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_JadeOre.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptJadeOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Ice.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptIce"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Tnt.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptTnt"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Chest.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptChest"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Workshop.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptUpdgrade"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_ChestBTM.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptChestBTM"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Switch.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptSwitch"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Lava.ordinal(), m_sndReceptionByMat, getStringParameter("SndReceptLava"), false, true, true);

		m_sndHitWithHeadGeneric = new FlxSound();
		m_sndHitWithHeadGeneric.loadEmbedded(getStringParameter("SndHeadHitGeneric"), false, true, true);

		// Same layout again for head bumps; a null slot falls back to m_sndHitWithHeadGeneric.
		m_sndHitWithHeadByMat = new FlxSound[Actor.eActorMaterial.eActorMaterial_COUNT.ordinal()];
		Arrays.fill(m_sndHitWithHeadByMat, null);

		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Wood.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitWood"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Sand.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitSand"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Stone.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitStone"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Iron.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitIron"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Gold.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitGold"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Diamond.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitDiamond"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Ruby.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitRuby"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Jade.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitJade"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_IronOre.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitIronOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_GoldOre.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitGoldOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_DiamondOre.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitDiamondOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_RubyOre.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitRubyOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_JadeOre.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitJadeOre"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Ice.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitIce"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Tnt.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitTnt"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Chest.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitChest"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Workshop.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitUpdgrade"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_ChestBTM.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitChestBTM"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Switch.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitSwitch"), false, true, true);
		_initSoundSlot(Actor.eActorMaterial.eActorMaterial_Lava.ordinal(), m_sndHitWithHeadByMat, getStringParameter("SndHeadHitLava"), false, true, true);

		m_sndHit = new FlxSound();
		m_sndHit.loadEmbedded(getStringParameter("SndHit"), false, true, true);

		m_sndDrillRepulse = new FlxSound();
		m_sndDrillRepulse.loadEmbedded(getStringParameter("SndDrillUnbreakable"), false, true, true);

		m_sndAlea = new FlxSound();
		m_sndAlea.loadEmbedded(getStringParameter("SndAleabot"), false, true, true);

		m_sndShift = new FlxSound();
		m_sndShift.loadEmbedded(getStringParameter("SndShift"), false, true, true);

		m_sndBreakLevel01 = new FlxSound();
		m_sndBreakLevel01.loadEmbedded(getStringParameter("SndBreakLvl01"), false, true, true);

		m_sndBreakLevel02 = new FlxSound();
		m_sndBreakLevel02.loadEmbedded(getStringParameter("SndBreakLvl02"), false, true, true);

		m_sndBreakLevel03 = new FlxSound();
		m_sndBreakLevel03.loadEmbedded(getStringParameter("SndBreakLvl03"), false, true, true);

		m_sndDrillLevel01 = new FlxSound();
		m_sndDrillLevel01.loadEmbedded(getStringParameter("SndDrillLvl01"), false, true, true);

		m_sndDrillLevel02 = new FlxSound();
		m_sndDrillLevel02.loadEmbedded(getStringParameter("SndDrillLvl02"), false, true, true);

		m_sndDrillLevel03 = new FlxSound();
		m_sndDrillLevel03.loadEmbedded(getStringParameter("SndDrillLvl03"), false, true, true);

		m_sndRestartLevel = new FlxSound();
		m_sndRestartLevel.loadEmbedded(getStringParameter("SndResetLevel"), false, true, false);

		m_sndDammage = new FlxSound();
		m_sndDammage.loadEmbedded(getStringParameter("SndDamage"), false, true, true);

		m_sndDie = new FlxSound();
		m_sndDie.loadEmbedded(getStringParameter("SndDie"), false, true, true);

		m_sndElecArc = new FlxSound();
		m_sndElecArc.loadEmbedded(getStringParameter("SndElecArc"), true, true, false);

		m_sndElecArcEnd = new FlxSound();
		m_sndElecArcEnd.loadEmbedded(getStringParameter("SndElecArcEnd"), true, true, false);

		// Both flags switch the sound used for a hard head bump in checkCollisions and for a drill
		// repulsion in _repulsion between the hit or repulse sound and the alea sound.
		m_bPlayHitSoundOnUnbreakable = getIntParameter("PlayHitSoundOnUnbreakable") > 0;
		m_bPlayAleaSoundOnDrillRepulse = getIntParameter("PlayAleaSoundOnDrillRepulse") > 0;
	}

	/**
	 * An empty sound id stores null in the slot, so that material falls back to the generic sound;
	 * any other id gets its own FlxSound loaded with the given flags.
	 */
	protected void _initSoundSlot(int _slot, FlxSound[] _array, String _soundId, boolean _bLooped, boolean _bCue, boolean _bAllowMultiplePlay)
	{
		if (_soundId.length() > 0)
		{
			FlxSound snd = new FlxSound();
			snd.loadEmbedded(_soundId, _bLooped, _bCue, _bAllowMultiplePlay);
			_array[_slot] = snd;
		}
		else
			_array[_slot] = null;
	}


	/**
	 * Completion callbacks for the look-at tweens started by _elementFollowInit and
	 * _elementFollowBackInit.
	 */
	final CallbackSimple m_onGoToElementToShowDone = new CallbackSimple()
	{
		public void onCallback(Object sender, Object e)
		{
			PlayerBehaviour.this._onGoToElementToShowDone(sender, e);
		}
	};

	final CallbackSimple m_onGoToElementToShowBackDone = new CallbackSimple()
	{
		public void onCallback(Object sender, Object e)
		{
			PlayerBehaviour.this._onGoToElementToShowBackDone(sender, e);
		}
	};

	/**
	 * Centres the camera target on the portal actor and stills it, then follows it with fixed
	 * values (lerp 2.5, adjust 0.5, 0) rather than the configurable move-mode ones.
	 */
	protected void _portalFollowInit(Actor _portalActor)
	{
		m_moveTarget.x = _portalActor.x + _portalActor.width * 0.5f - m_moveTarget.width * 0.5f;
		m_moveTarget.y = _portalActor.y + _portalActor.height * 0.5f - m_moveTarget.height * 0.5f;
		m_moveTarget.velocity = Vector2.Zero();
		m_moveTarget.drag = Vector2.Zero();

		FlxG.follow(m_moveTarget, 2.5f);
		FlxG.followAdjust(0.5f, 0.0f);
		_cameraBoundsInit();
	}

	/**
	 * Places the target on the player first so the camera does not jump from an old position, then
	 * applies the configured lerp, adjust and bounds.
	 */
	protected void _moveFollowInit()
	{
		_updateMoveTargetPosition();

		FlxG.follow(m_moveTarget, m_cameraMoveLerp);
		FlxG.followAdjust(m_cameraMoveAdjustX, m_cameraMoveAdjustY);
		_cameraBoundsInit();
	}

	/**
	 * Snaps the owner to the tile grid before centring the camera. With TileStep 40 and a centre x
	 * of 95, tmpx is 2 and x becomes 2 * 40 + 10 = 90. doFollow applies the follow at once instead
	 * of on the next frame.
	 */
	protected void _puzzleFollowInit()
	{
		m_owner.acceleration.X = 0;
		int tmpx = (int)(m_owner.getCenterX() / GameVars.TileStep());
		m_owner.x = tmpx * GameVars.TileStep() + 10;
		_updateMoveTargetPosition();

		FlxG.follow(m_moveTarget, 10.0f);
		FlxG.followAdjust(0.0f, 0.0f);

		_cameraBoundsInit();

		FlxG.doFollow();

	}

	/**
	 * Under portal control the target keeps its position and is only stilled. Otherwise it is
	 * centred on the owner except in camera, show-element or screenshot modes, where input or a
	 * tween moves it instead.
	 */
	protected void _updateMoveTargetPosition()
	{
		if (m_bPortalControl)
		{
			m_moveTarget.velocity.X = m_moveTarget.velocity.Y = 0.0f;
			m_moveTarget.drag.X = m_moveTarget.drag.Y = 0.0f;
		}
		else
		{
			if (!m_bTakeScreenshot && m_playMode != ePlayerMode.ePlayerMode_Camera && m_playMode != ePlayerMode.ePlayerMode_ShowElement)
			{
				if (m_owner.Level().PlayableMode())
				{
					// In play the target leads the player in the facing direction and sits above
					// centre. With CameraPercOffsetXY.X 0.1 and a 1280-pixel screen it is 128
					// pixels ahead, to the left when facing left.
					m_moveTarget.x = m_owner.x + m_owner.width * 0.5f - m_moveTarget.width * 0.5f + GameVars.CameraPercOffsetXY().X * FlxG.width * ((m_owner.facing() == FlxSprite.Flx2DFacing.Left) ? -1.0f : 1.0f);
					m_moveTarget.y = m_owner.y + m_owner.height * 0.5f - m_moveTarget.height * 0.5f - GameVars.CameraPercOffsetXY().Y * FlxG.height;
				}
				else
				{
					m_moveTarget.x = m_owner.x + m_owner.width * 0.5f - m_moveTarget.width * 0.5f;
					m_moveTarget.y = m_owner.y + m_owner.height * 0.5f - m_moveTarget.height * 0.5f;
				}
			}

			// Only in move mode does the target take the owner's velocity and drag; in every other
			// mode both are zeroed so the target holds still.
			if (m_playMode == ePlayerMode.ePlayerMode_Move)
			{
				m_moveTarget.velocity.copy(m_owner.velocity);
				m_moveTarget.drag.copy(m_owner.drag);
			}
			else
			{
				m_moveTarget.velocity.X = m_moveTarget.velocity.Y = 0.0f;
				m_moveTarget.drag.X = m_moveTarget.drag.Y = 0.0f;
			}

		}
	}

	protected void _puzzleOutFollowInit()
	{
		_moveFollowInit();
	}

	/**
	 * Stops horizontal acceleration, aligns the target with the player, and follows it with lerp
	 * 10 and no adjust, so camera mode reacts quickly to stick movement.
	 */
	protected void _cameraFollowInit()
	{
		m_owner.acceleration.X = 0;
		_updateMoveTargetPosition();

		FlxG.follow(m_moveTarget, 10.0f);
		FlxG.followAdjust(0.0f, 0.0f);
		_cameraBoundsInit();
	}

	/**
	 * Saves the target's current centre for the tween back, tweens the target over 2 seconds to
	 * the element's centre, and stops enemies from moving while the camera is away.
	 */
	protected void _elementFollowInit(Actor _elementToShow)
	{
		m_targetSaveCx = m_moveTarget.x + m_moveTarget.width * 0.5f;
		m_targetSaveCy = m_moveTarget.y + m_moveTarget.height * 0.5f;

		m_elementToShow = _elementToShow;
		m_owner.Level().TweenManager().ToPosition(m_moveTarget, new Vector2(_elementToShow.getCenterX(), _elementToShow.getCenterY()), 2.0f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, m_onGoToElementToShowDone);

		m_owner.Level().AllowEnnemiesMove(false);
	}

	/**
	 * Tells the shown element that the camera has arrived, passing the owner as sender; the
	 * element is expected to answer with LookAtGiveBack, which starts the tween back.
	 */
	protected void _onGoToElementToShowDone(Object _sender, Object _e)
	{
		m_elementToShow.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_LookAtCallback, m_owner);
		m_elementToShow = null;
	}

	protected void _elementFollowBackInit()
	{
		m_owner.Level().TweenManager().ToPosition(m_moveTarget, new Vector2(m_targetSaveCx, m_targetSaveCy), 2.0f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, m_onGoToElementToShowBackDone);
	}

	/**
	 * Ends the show-element sequence: move mode returns and enemies may move again.
	 */
	protected void _onGoToElementToShowBackDone(Object _sender, Object _e)
	{
		_setMode(PlayerBehaviour.ePlayerMode.ePlayerMode_Move);
		m_owner.Level().AllowEnnemiesMove(true);
	}


	protected void _cameraOutFollowInit()
	{
		_moveFollowInit();
	}

	/**
	 * Edit mode uses bounds of half the int range in each direction. In play the bounds are the
	 * level rectangle moved by the margin vector, read as Z for the left edge, X for the top, W
	 * for the right and Y for the bottom.
	 */
	protected void _cameraBoundsInit()
	{
		if (m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Edit)
		{
			FlxG.followBounds(Integer.MIN_VALUE / 2, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		}
		else
		{
			FlxG.followBounds(
				(int)(m_owner.Level().LeftBottom().X + GameVars.CameraBoundMarginsTBLR().Z),
				(int)(m_owner.Level().RightTop().Y + GameVars.CameraBoundMarginsTBLR().X),
				(int)(m_owner.Level().RightTop().X + GameVars.CameraBoundMarginsTBLR().W),
				(int)(m_owner.Level().LeftBottom().Y + GameVars.CameraBoundMarginsTBLR().Y)
				);
		}
	}

	/**
	 * A screen-sized tint at alpha 0.2 with zero scroll factor, so it stays fixed on screen;
	 * hidden until bloc mode shows it. The hologram zone is created here around the camera target
	 * for camera mode.
	 */
	protected void _initFullscreenQuad()
	{
		m_fullscreenPuzzleModeFilter = new FlxSprite();
		m_fullscreenPuzzleModeFilter.createGraphic(FlxG.width, FlxG.height, Color.BlueViolet());
		m_fullscreenPuzzleModeFilter.alpha(0.2f);
		m_fullscreenPuzzleModeFilter.scrollFactor = Vector2.Zero();
		m_fullscreenPuzzleModeFilter.visible = false;

		m_hologramPuzzleZone = new HologramPuzzleZone(m_owner.Level().LayerPostProcess(), m_owner.Level(), m_moveTarget);

		m_owner.Level().LayerPostProcess().add(m_fullscreenPuzzleModeFilter);
	}

	protected void _showFullscreenQuad()
	{
		m_fullscreenPuzzleModeFilter.visible = true;
	}

	protected void _hideFullscreenQuad()
	{
		m_fullscreenPuzzleModeFilter.visible = false;
	}

	/**
	 * Sizes both counter arrays to the number of collectable materials and starts everything at
	 * zero.
	 */
	protected void _buildCollectableCounters()
	{
		m_collectableCounters = new int[Actor.NumCollectableMat()];
		m_collectableNeededCounters = new int[Actor.NumCollectableMat()];
		_resetCollectableCounters();
		_resetCollectableNeededCounters();
		m_numCollectable = 0;
	}

	protected void _resetCollectableCounters()
	{
		for (int i = 0; i < m_collectableCounters.length; i++)
		{
			m_collectableCounters[i] = 0;
		}
	}
	/**
	 * Converts a material to a collectable index by subtracting FirstCollectableMatIdHACK from its
	 * ordinal; the material must be collectable for the index to fall inside the array.
	 */
	protected void _resetCollectableNeededCounter(Actor.eActorMaterial _materialId)
	{
		int id = _materialId.ordinal() - Actor.FirstCollectableMatIdHACK();
		m_collectableNeededCounters[id] = 0;
	}
	protected void _resetCollectableNeededCounters()
	{
		for (int i = 0; i < m_collectableNeededCounters.length; i++)
		{
			m_collectableNeededCounters[i] = 0;
		}
	}

	protected void _syncCollectableHud()
	{
		m_materialHub.sync();
	}

	/**
	 * This overload takes a collectable index directly; the material overload below converts
	 * first.
	 */
	public int getCollectableAmount(int _itemId)
	{
		return m_collectableCounters[_itemId];
	}
	public int getCollectableNeededAmount(int _itemId)
	{
		return m_collectableNeededCounters[_itemId];
	}

	public int getCollectableAmount(Actor.eActorMaterial _materialId)
	{
		int id = _materialId.ordinal() - Actor.FirstCollectableMatIdHACK();
		return m_collectableCounters[id];
	}

	/**
	 * Sets one material's counter directly and resyncs the HUD, without changing m_numCollectable
	 * or the selected index.
	 */
	public void tresholdCollectableAmount(Actor.eActorMaterial _materialId, int _amount)
	{
		int id = _materialId.ordinal() - Actor.FirstCollectableMatIdHACK();
		m_collectableCounters[id] = _amount;
		m_materialHub.sync();
	}

	/**
	 * Reads tuning values from the behaviour parameters. The two frame lists are comma-separated
	 * integers, so "2,6" becomes {2, 6}; every entry must parse as an integer, or Integer.parseInt
	 * throws NumberFormatException. The call to _updateDrillLevel also snaps the stored drill
	 * power to an upgrade step.
	 */
	protected void _reteiveParams()
	{
		m_bInstantKillOnEveryThing = (getIntParameter("InstantKillOnEveryThing") > 0);
		JumpPower = getIntParameter("JumpPower");
		AccelerationY = getFloatParameter("AccelY");
		DragDecelFactor = getFloatParameter("DragDecelFactor");

		RunSpeed = getFloatParameter("RunSpeed");
		WalkSpeed = getFloatParameter("WalkSpeed");
		TimePressRetry = getFloatParameter("TimePressRetry");

		m_blinkTick = getFloatParameter("BlinkTick");

		TimeRunButtonDelay = getFloatParameter("TimeRunButtonDelay");
		m_jumpType = (getIntParameter("MeatBoyRunMode") > 0 ? eJumpType.eJumpType_SuperMeatBoy : eJumpType.eJumpType_MarioBros);

		m_eyeDrillTurnIdleFactor = getFloatParameter("noContactDrillRotationSpeed");
		// A zero or negative speed would be an unusable delay, so it is replaced by the largest
		// float for changeDelay.
		if (m_eyeDrillTurnIdleFactor <= 0.0f)
		{
			m_eyeDrillTurnIdleFactor = Float.MAX_VALUE;
		}

		_updateDrillLevel();


		m_bDrillOnlyOnContact = (getIntParameter("DrillOnlyOnContact") > 0);
		m_drillLoopToDrillNoContactLoopDelay = getFloatParameter("DrillLoopToDrillNoContactLoopDelay");


		String[] frames = getStringParameter("frameWalkTriggerSndStep").split(",");
		m_stepWalkSndTrigger = new int[frames.length];
		for (int i = 0; i < frames.length; i++)
		{
			m_stepWalkSndTrigger[i] = Integer.parseInt(frames[i]);
		}

		frames = getStringParameter("frameRunTriggerSndStep").split(",");
		m_stepRunSndTrigger = new int[frames.length];
		for (int i = 0; i < frames.length; i++)
		{
			m_stepRunSndTrigger[i] = Integer.parseInt(frames[i]);
		}

		m_bPlaySndStepInRunForTheLoul = (getIntParameter("playSndStepInRunForTheLoul") > 0);

		m_bPlayDrillStartStop = (getIntParameter("playDrillStartStop") > 0);
		m_bPlayAleaOnDrillStartStop = (getIntParameter("playAleaOnDrillStartStop") > 0);


		////////////////////////////////////:
		/// \brief Community params.
		////////////////////////////////////:
		if (GameVars.GameCommunityMode())
		{
			// In community mode the level's own camera tuning replaces the defaults: the offset
			// goes to GameVars, and lerp and adjust go to the fields _moveFollowInit uses.
			float cameraOffsetx = getFloatParameter("CameraPercOffsetX");
			float cameraOffsety = getFloatParameter("CameraPercOffsetY");
			GameVars.CameraPercOffsetXY(new Vector2(cameraOffsetx, cameraOffsety));

			m_cameraMoveLerp = getFloatParameter("CameraLerp");
			m_cameraMoveAdjustX = getFloatParameter("CameraAdjustX");
			m_cameraMoveAdjustY = getFloatParameter("CameraAdjustY");
		}
	}

	/**
	 * Grants the puzzle power and the highest drill step; the line power in GameVars is left as it
	 * is.
	 */
	public void unlockAllPower()
	{
		GameVars.PlayerCanDoPuzzle(1);
		GameVars.MaxDrillableMatId(Actor.UpdateDrillStep03.ordinal());

		_updateDrillLevel();
	}

	/**
	 * Snaps MaxDrillableMatId to an upgrade step when it lies within one of it: if
	 * UpdateDrillStep02 has ordinal n, any stored value from n-1 to n+1 becomes n. The steps are
	 * tested in order, so the first match wins. The result then decides which materials can be
	 * drilled, and a negative value means nothing can be drilled.
	 */
	protected void _updateDrillLevel()
	{
		if (
			GameVars.MaxDrillableMatId() >= Actor.UpdateDrillStep01.ordinal() - 1 &&
			GameVars.MaxDrillableMatId() <= Actor.UpdateDrillStep01.ordinal() + 1
		)
		{
			GameVars.MaxDrillableMatId(Actor.UpdateDrillStep01.ordinal());
		}
		else if (
			GameVars.MaxDrillableMatId() >= Actor.UpdateDrillStep02.ordinal() - 1 &&
			GameVars.MaxDrillableMatId() <= Actor.UpdateDrillStep02.ordinal() + 1
		)
		{
			GameVars.MaxDrillableMatId(Actor.UpdateDrillStep02.ordinal());
		}
		else if (
			GameVars.MaxDrillableMatId() >= Actor.UpdateDrillStep03.ordinal() - 1 &&
			GameVars.MaxDrillableMatId() <= Actor.UpdateDrillStep03.ordinal() + 1
		)
		{
			GameVars.MaxDrillableMatId(Actor.UpdateDrillStep03.ordinal());
		}

		if (GameVars.MaxDrillableMatId() < 0)
		{
			Actor.SetCanBeDrilled(Actor.NothingToDrillStep, false);
		}
		else
		{
			Actor.SetCanBeDrilled(Actor.IntToeActorMaterial[GameVars.MaxDrillableMatId()], true);
		}
	}

	/**
	 * Restores powers from an unvalidated upgrade first, then stops the looping sounds so they do
	 * not keep playing after the level ends.
	 */
	@Override
	public void deinit()
	{
		_checkUndoPowerUnlockedDuringLevel();

		_destroyLoopSounds(false);
	}

	/**
	 * With _onlyStop true (used by _onExplode) the loops are only stopped.
	 */
	protected void _destroyLoopSounds(boolean _onlyStop)
	{

		_deinitSound(m_sndDrillLoop, _onlyStop);
		_deinitSound(m_sndDrillLoopInactive, _onlyStop);
		_deinitSound(m_sndElecArc, _onlyStop);

	}

	protected void _deinitSound(FlxSound _snd, boolean _onlyStop)
	{
		if (_snd != null)
		{
			_snd.stop();
			if (!_onlyStop)
			{
				_snd = null;
			}
		}
	}



	/**
	 * True from the frame a mode is entered until the next update copies m_playMode into
	 * m_playModeOld.
	 */
	public boolean isModeNew(ePlayerMode _mode)
	{
		if (m_playModeOld != _mode && m_playMode == _mode)
			return true;

		return false;
	}

	protected void _updateLeftOrRightDownFlag()
	{
		m_bLeftOrRightDown = InputManager.IsButtonDown(Buttons.LeftThumbstickLeft) ||
			InputManager.IsButtonDown(Buttons.LeftThumbstickRight) ||
			InputManager.IsButtonDown(Buttons.DPadLeft) ||
			InputManager.IsButtonDown(Buttons.DPadRight);

	}

	/**
	 * Step order matters. Input flags come first. Movement and mode changes run before the
	 * animation state is picked, the eye and drill checks use that state, the camera target
	 * follows the final position, and damage runs after all messages of the frame have set their
	 * flags.
	 */
	@Override
	public void update()
	{
		_updateLeftOrRightDownFlag();

		// An invisible owner (for example after exploding) skips movement, animation and damage;
		// only the camera target, debug input and HUD are kept running, and under portal control
		// its motion is held still.
		if (!m_owner.visible)
		{
			if (m_bPortalControl)
			{
				m_owner.acceleration.X = 0;
				m_owner.velocity.Y = 0;
			}

			_updateMoveTargetPosition();
			_handleDebugInput();
			m_materialHub.update();
			return;
		}

		/////////////////////////////////:
		/// \brief Handle grab movement
		/// in debug.
		/////////////////////////////////:
		if (m_owner.Level().PlayableMode() && ((GameVars.CheatCanFly() && m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Test) || MACRO.DEBUG))
		{
			if (InputManager.IsNewButtonPress(Buttons.RightStick))
			{
				m_bDebugGrabMove = !m_bDebugGrabMove;
				if (!m_bDebugGrabMove)
				{
					_initVariables(false);
				}
			}

			if (m_bDebugGrabMove)
			{
				_handleGrabMovement();
				_updateMoveTargetPosition();
				return;
			}
		}


		// Recording the mode before any change this frame is what lets isModeNew detect a mode
		// entered during this update.
		m_playModeOld = m_playMode;
		_checkMode();
		_handleDebugInput();
		_handleMovement();

		if (m_playMode == ePlayerMode.ePlayerMode_Bloc)
		{
			m_blocSpawner.update();
		}

		if (m_bUpdateHud)
		{
			_syncCollectableHud();
			m_bUpdateHud = false;
		}

		_updateAnimState();
		_updateEye();
		if (m_owner.Level().PlayableMode())
		{
			m_materialHub.update();
		}
		_updateDrilling();

		if (m_playMode == ePlayerMode.ePlayerMode_Move && m_owner.Level().PlayableMode())
		{
			_updateMoveSounds();
			_updateWarpBounds();

		}

		_updateMoveTargetPosition();

		_updateDammageState();

		// Once a BigJump message has set the limit, any downward velocity pins the owner's bottom
		// edge to m_limitY, so the player cannot fall past the launcher.
		if (m_bLimitingY)
		{
			if (m_owner.velocity.Y > 0)
			{
				m_owner.y = m_limitY - m_owner.height;
			}
		}

		if (m_bCheckBiggestFallAch)
		{
			_checkBiggestFallAch();
		}

		// The worker thread ending also counts as done; from then on the level is asked to return
		// to its hub on every frame.
		if (m_bTakeScreenshot)
		{
			if (m_threadScreenshot != null && !m_threadScreenshot.isAlive())
			{
				m_threadScreenshot = null;
				m_bTakeScreenshotDone = true;
			}

			if (m_bTakeScreenshotDone)
			{
				m_owner.Level().requestreturnToLevelHub();
			}
		}
	}

	/**
	 * Uses the fall transitions from _checkAnimState. Y grows downward, so a fall from y 100 to y
	 * 2700 measures 2600, which is over 2550 and unlocks the achievement; checking then stops for
	 * the rest of the level.
	 */
	protected void _checkBiggestFallAch()
	{
		if (m_animStateOld != eAnimState.eAnimState_Fall && m_animState == eAnimState.eAnimState_Fall)
		{
			m_fallBeginY = m_owner.y;
			m_fallEndY = m_owner.y;
		}
		else if (m_animStateOld == eAnimState.eAnimState_Fall && m_animState != eAnimState.eAnimState_Fall)
		{
			m_fallEndY = m_owner.y;
			if ((m_fallEndY - m_fallBeginY) > 2550.0f)
			{
				AchievementManager.Instance().unlockAchievement("ACH_AAAAAA");
				m_bCheckBiggestFallAch = false;
			}
		}

	}


	/**
	 * MaxDrillableMatId -1 hides the upgrade eye. A value from one below UpdateDrillStep02 up to
	 * just below UpdateDrillStep03 shows the first upgrade, and UpdateDrillStep03 or above shows
	 * the second. The level field keeps each animation from restarting every frame.
	 */
	protected void _updateEye()
	{
		m_eye.update();
		if (m_eyeUpdgradeLevel != 0 && GameVars.MaxDrillableMatId() == -1)
		{
			m_eyeUpdgradeLevel = 0;
			m_eyeUpgrade.play("updgrade1");
			m_eyeUpgrade.visible = false;
		}
		else if (m_eyeUpdgradeLevel == 0 && GameVars.MaxDrillableMatId() >= Actor.UpdateDrillStep02.ordinal() - 1 && GameVars.MaxDrillableMatId() < Actor.UpdateDrillStep03.ordinal())
		{
			m_eyeUpgrade.play("updgrade1");
			m_eyeUpgrade.visible = true;
			m_eyeUpdgradeLevel = 2;

		}
		else if ((m_eyeUpdgradeLevel == 0 || m_eyeUpdgradeLevel == 2) && GameVars.MaxDrillableMatId() >= Actor.UpdateDrillStep03.ordinal())
		{
			m_eyeUpgrade.play("updgrade2");
			m_eyeUpgrade.visible = true;
			m_eyeUpdgradeLevel = 3;
		}

	}

	/**
	 * Runs only while the player can be hurt. Electric states keep the arc animated and accumulate
	 * time; Exploding waits until _onExplode has made the owner fully transparent, then counts one
	 * more second before restarting the level.
	 */
	protected void _updateDammageState()
	{
		if (!m_bCanBeHurt)
		{
			return;
		}

		switch (m_dammageState)
		{
			case eDammageState_None:
				if (m_bDammageThisFrame)
				{
					// The first hit is survivable: the hurt eye appears for good, the arc sound
					// restarts from the start, and the blink timers reset before entering the
					// invincible blinking phase.
					if (m_bFirstDammage)
					{
						m_bFirstDammage = false;
						m_eyeHurt.visible = true;
						m_sndDammage.play();
						m_electricity.play("idle", true);
						if (m_sndElecArc.playing()) m_sndElecArc.stop();
						m_sndElecArc.play();
						m_timeElapsedDamage = 0.0f;
						m_blinkElapsed = 0.0f;
						m_blinkAlphaIndex = 0;
						m_dammageState = eDammageState.eDammageState_BlinkingElectric;
					}
					else
					{
						m_sndDammage.play();
						_goToExplode();

					}
				}
				break;
			case eDammageState_BlinkingElectric:
				m_electricity.update();
				m_timeElapsedDamage += FlxG.elapsed;
				_updateBlink();
				// Blinking lasts m_timeInvincibleElectric seconds (2 by default), after which the
				// owner is made opaque again and a further hit becomes fatal for
				// m_timeVulnerableElectric seconds.
				if (m_timeElapsedDamage > m_timeInvincibleElectric)
				{
					m_timeElapsedDamage = 0.0f;
					m_owner.alpha(1.0f);
					m_dammageState = eDammageState.eDammageState_Electric;
				}
				break;
			case eDammageState_Electric:
				m_electricity.update();
				m_timeElapsedDamage += FlxG.elapsed;
				if (m_bDammageThisFrame)
				{
					m_sndDammage.play();
					_goToExplode();
				}
				else if (m_timeElapsedDamage > m_timeVulnerableElectric)
				{
					m_timeElapsedDamage = 0.0f;
					m_dammageState = eDammageState.eDammageState_None;

					m_sndElecArc.stop();
					m_sndElecArcEnd.play();
				}
				break;
			case eDammageState_Exploding:
				if (m_owner.alpha() <= 0.0f)
				{
					m_timeElapsedDamage += FlxG.elapsed;
					if (m_timeElapsedDamage > 1.0f)
					{
						m_owner.Level().restart();
						m_dammageState = eDammageState.eDammageState_Exploded;
					}
				}
				break;
			default:
				break;
		}

		// Clearing the per-frame hit flag here means a hit received while invincible is dropped,
		// not carried over.
		m_bDammageThisFrame = false;
	}

	/**
	 * Starts the explosion particles once per life. Under portal control the launch flag is set
	 * but no explosion starts. The owner disappears later, when the particle effect sends Kaboom
	 * to _onExplode.
	 */
	protected void _goToExplode()
	{
		if (!m_bCanBeHurt)
		{
			return;
		}

		if (!m_bFadeLaunched)
		{
			m_bFadeLaunched = true;

			if (!m_bPortalControl)
			{
				m_dammageState = eDammageState.eDammageState_Exploding;
				m_owner.Level().ParticleManager().startKaboomEmitter(m_owner.getCenterX(), m_owner.getCenterY(), m_owner, KaboomParticleEffect.Dark());

				m_timeElapsedDamage = 0.0f;
			}
		}

		AchievementManager.Instance().resetAchievementDeferred();
	}

	/**
	 * Handles the Kaboom message: hides the owner, takes control away from input so movement
	 * stops, plays the death sound, stops the loops without releasing them, and shakes the screen
	 * at 0.02 for 0.35 seconds.
	 */
	protected void _onExplode()
	{
		m_owner.alpha(0.0f);
		m_bPortalControl = true;
		m_sndDie.play();
		_destroyLoopSounds(true);

		FlxG.quake.start(0.02f, 0.35f);
	}

	/**
	 * The alpha advances one entry each time more than m_blinkTick seconds pass, and the index
	 * wraps to 0 at the end of the array.
	 */
	protected void _updateBlink()
	{
		m_blinkElapsed += FlxG.elapsed;
		if (m_blinkElapsed > m_blinkTick)
		{
			m_blinkElapsed = 0.0f;
			m_owner.alpha(m_blinkArrayAlpha[m_blinkAlphaIndex]);
			m_blinkAlphaIndex++;
			if (m_blinkAlphaIndex >= m_blinkArrayAlpha.length)
			{
				m_blinkAlphaIndex = 0;
			}
		}
	}

	/**
	 * Keeps the owner horizontally inside the level: its right edge no further than RightTop().X
	 * and its left edge no less than 0.
	 */
	protected void _updateWarpBounds()
	{
		if (m_owner.Level().RightTop().X < m_owner.x + m_owner.width)
		{
			m_owner.x = m_owner.Level().RightTop().X - m_owner.width;
		}
		else if (m_owner.x < 0)
		{
			m_owner.x = 0;
		}
	}

	/**
	 * The Integer fields hold each animation's step-sound state between frames; the ref wrappers
	 * let _playSoundStepIfNeeded return two values. Walk and run keep separate state, so switching
	 * gait does not confuse the frame tracking.
	 */
	Integer m_stepWalkLastAnimFrameIdTriggered = -1;
	Integer m_stepRunLastAnimFrameIdTriggered = -1;
	ref<Integer> m_stepWalkLastAnimFrameIdTriggeredRef = new ref<>(m_stepWalkLastAnimFrameIdTriggered);
	ref<Integer> m_stepRunLastAnimFrameIdTriggeredRef = new ref<>(m_stepRunLastAnimFrameIdTriggered);

	Integer m_stepWalkLastAnimFrameId = -1;
	Integer m_stepRunLastAnimFrameId = -1;
	ref<Integer> m_stepWalkLastAnimFrameIdRef = new ref<>(m_stepWalkLastAnimFrameId);
	ref<Integer> m_stepRunLastAnimFrameIdRef = new ref<>(m_stepRunLastAnimFrameId);


	int[] m_stepWalkSndTrigger;
	int[] m_stepRunSndTrigger;
	boolean m_bPlaySndStepInRunForTheLoul = false;

	/**
	 * The field values are copied into the refs before each call and read back after, because
	 * _playSoundStepIfNeeded writes its results only through the refs.
	 */
	protected void _updateMoveSounds()
	{
		if (m_animState == eAnimState.eAnimState_Walk)
		{
			m_stepWalkLastAnimFrameIdRef.set(m_stepWalkLastAnimFrameId);
			m_stepWalkLastAnimFrameIdTriggeredRef.set(m_stepWalkLastAnimFrameIdTriggered);
			_playSoundStepIfNeeded(m_owner.CurFrame(), m_stepWalkSndTrigger, m_stepWalkLastAnimFrameIdRef, m_stepWalkLastAnimFrameIdTriggeredRef);
			m_stepWalkLastAnimFrameId = m_stepWalkLastAnimFrameIdRef.get();
			m_stepWalkLastAnimFrameIdTriggered = m_stepWalkLastAnimFrameIdTriggeredRef.get();
		}
		else if (m_animState == eAnimState.eAnimState_Run && m_bPlaySndStepInRunForTheLoul)
		{
			m_stepRunLastAnimFrameIdRef.set(m_stepRunLastAnimFrameId);
			m_stepRunLastAnimFrameIdTriggeredRef.set(m_stepRunLastAnimFrameIdTriggered);
			_playSoundStepIfNeeded(m_owner.CurFrame(), m_stepRunSndTrigger, m_stepRunLastAnimFrameIdRef, m_stepRunLastAnimFrameIdTriggeredRef);
			m_stepRunLastAnimFrameId = m_stepRunLastAnimFrameIdRef.get();
			m_stepRunLastAnimFrameIdTriggered = m_stepRunLastAnimFrameIdTriggeredRef.get();
		}

		// A landing sound plays on the frame the Fall state ends, chosen by the material under the
		// player that checkCollisions last computed.
		if (m_landingMaterial != null && m_animStateOld == eAnimState.eAnimState_Fall && m_animState != eAnimState.eAnimState_Fall)
		{
			_playSoundByMat(m_sndReceptionByMat[m_landingMaterial.ordinal()], m_sndReceptionGeneric);
		}
	}

	/**
	 * The material-specific sound wins when that slot was loaded; otherwise the generic one plays.
	 */
	protected void _playSoundByMat(FlxSound _sndByMat, FlxSound _sndGeneric)
	{
		if (_sndByMat != null)
		{
			_sndByMat.play();
		}
		else
		{
			_sndGeneric.play();
		}
	}

	/**
	 * Plays a step when a trigger frame lies between the last seen frame and the current one. With
	 * triggers {2, 6}: frames 1 to 3 play on 2, and 3 to 7 play on 6. When the frame wraps
	 * backward the range starts at 0. At most one step plays per call, and a trigger just played
	 * is skipped unless it is the only trigger.
	 */
	protected void _playSoundStepIfNeeded(int _curAnimId,  int[] _frameIdArray, ref<Integer> _idLastFrameRef, ref<Integer> _idLastPlayedRef)
	{
		int _idLastFrame = _idLastFrameRef.get();
		int _idLastPlayed = _idLastPlayedRef.get();

		int min, max;
		int count = _frameIdArray.length;
		if (count > 0 && _curAnimId != _idLastFrame)
		{
			if (_idLastFrame <= _curAnimId)
			{
				min = _idLastFrame;
				max = _curAnimId;
			}
			else
			{
				min = 0;
				max = _curAnimId;
			}

			int id;
			for (int i = 0; i < _frameIdArray.length; i++)
			{
				id = _frameIdArray[i];
				if ((_idLastPlayed != id || count == 1) && (min <= id && id <= max))
				{
					_playSoundByMat(m_sndStepByMat[m_landingMaterial.ordinal()], m_sndStepGeneric);
					_idLastPlayed = id;
					break;
				}
			}
			_idLastFrame = _curAnimId;
		}

		_idLastFrameRef.set(_idLastFrame);
		_idLastPlayedRef.set(_idLastPlayed);
	}

	boolean m_bPlayHitSoundOnUnbreakable = true;
	boolean m_bPlayAleaSoundOnDrillRepulse = false;

	@Override
	public void handleGenericMessage(Actor.eGenericMessage _message, Actor _sender)
	{
		switch (_message)
		{
			// Slime contact always starts the explosion; the achievement also unlocks when the
			// sender is an enemy and the player is not already exploding.
			case eGenericMessage_SlimeDropContact:
				if (m_dammageState != eDammageState.eDammageState_Exploding && _sender != null && _sender.Material() == Actor.eActorMaterial.eActorMaterial_Ennemy)
				{
					AchievementManager.Instance().unlockAchievement("ACH_KISS_A_SLIME");
				}
				_goToExplode();
				break;
			case eGenericMessage_TntBlow:
				_goToExplode();
				break;
			// Stock messages use the sender's material as the collectable index, so the sender
			// must have a collectable material.
			case eGenericMessage_IncrementMaterialStock:
				{
					int idCollectable = _sender.Material().ordinal() - Actor.FirstCollectableMatIdHACK();
					_increaseDecreaseCollectableIndex(idCollectable, true);
				}
				break;
			case eGenericMessage_DecrementMaterialStock:
				{
					int idCollectable = _sender.Material().ordinal() - Actor.FirstCollectableMatIdHACK();
					_increaseDecreaseCollectableIndex(idCollectable, false);
				}
				break;
			case eGenericMessage_IncrementMaterialStockNeeded:
				{
					int idCollectable = _sender.Material().ordinal() - Actor.FirstCollectableMatIdHACK();
					_increaseDecreaseCollectableNeededIndex(idCollectable, true);
				}
				break;
			case eGenericMessage_ResetCollectableNeededCounters:
				_resetCollectableNeededCounter(_sender.Material());
				_requireUpdateHud();
				break;
			// Records a head bump for checkCollisions and classifies it: a bloc that is not ground
			// and can be drilled counts as breakable, anything else as hard.
			case eGenericMessage_BlocStopJump:
				m_bBlocStopingJump = true;
				if (!Actor.IsConsirededAsGround(_sender.Material()) && Actor.CanBeDrilled(_sender.Material()))
				{
					m_bBlocStopingJumpBreakable = true;
				}
				else
				{
					m_bBlocStopingJumpHard = true;
				}
				break;
			// A normal repulsion is ignored while one is still in progress; the forced variant
			// always applies.
			case eGenericMessage_BlocRepulsion:
				if (!m_bRepulsion)
				{
					_repulsion(_sender, false);
				}
				break;
			case eGenericMessage_BlocRepulsionForced:
				_repulsion(_sender, true);
				break;
			// With instant kill every hit explodes at once. Otherwise the hit is flagged for
			// _updateDammageState, and the achievement unlocks when this hit will be fatal: the
			// first hit has already happened and the player is not in the invincible blinking
			// phase.
			case eGenericMessage_EnnemyHitPlayer:
				if (m_bCanBeHurt)
				{
					if (m_bInstantKillOnEveryThing)
					{
						_goToExplode();
					}
					else
					{
						m_bDammageThisFrame = true;
						if (!m_bFirstDammage && (m_dammageState == eDammageState.eDammageState_None || m_dammageState == eDammageState.eDammageState_Electric))
						{
							AchievementManager.Instance().unlockAchievement("ACH_KISS_A_SLIME");
						}
					}
				}
				break;
			case eGenericMessage_PortalControlPlayerBegin:
				m_bPortalControl = true;
				_portalFollowInit(_sender);
				break;
			case eGenericMessage_PortalControlPlayerEnd:
				m_bPortalControl = false;
				_moveFollowInit();
				break;
			// Dialog mode is entered through _setMode, which runs the leave step for the old mode,
			// and _leaveMoveMode then also runs here, so drilling and running stop even when the
			// old mode was not move.
			case eGenericMessage_DialogControlPlayerBegin:
				m_playModeSave = m_playMode;
				_setMode(PlayerBehaviour.ePlayerMode.ePlayerMode_Dialog);
				m_owner.acceleration.X = 0;
				_leaveMoveMode();

				break;
			case eGenericMessage_DialogControlPlayerEnd:
				_setMode(m_playModeSave);
				break;
			case eGenericMessage_UpdateLevelStats:
				_updateLevelStats();
				break;
			case eGenericMessage_GoToNextLevelGeneric:
				_nextLevelDeferred();
				break;
			case eGenericMessage_GoToNextLevelInUniverse:
				_nextLevelUniverse();
				break;
			case eGenericMessage_GoToPreviousLevelInUniverse:
				_previousLevelUniverse();
				break;
			case eGenericMessage_RestartLevel:
				_restartLevel();
				break;
			case eGenericMessage_BTMGrabed:
				m_bBTM_found = true;
				_requireUpdateHud();
				break;
			// On the ground the drill sound plays at once. In the air, with no drill contact, the
			// break is counted so that checkCollisions plays one break sound at the next breakable
			// head bump.
			case eGenericMessage_DrillBreakStep1:
				if (m_animState != eAnimState.eAnimState_Jump && m_animState != eAnimState.eAnimState_Fall)
					m_sndDrillLevel01.play();
				else if (!m_bDrillContact)
					m_sndBreakLevel01_Counter++;
				break;
			case eGenericMessage_DrillBreakStep2:
				if (m_animState != eAnimState.eAnimState_Jump && m_animState != eAnimState.eAnimState_Fall)
					m_sndDrillLevel02.play();
				else if (!m_bDrillContact)
					m_sndBreakLevel02_Counter++;
				break;
			case eGenericMessage_DrillBreakStep3:
				if (m_animState != eAnimState.eAnimState_Jump && m_animState != eAnimState.eAnimState_Fall)
					m_sndDrillLevel03.play();
				else if (!m_bDrillContact)
					m_sndBreakLevel03_Counter++;
				break;
			case eGenericMessage_DisplayLevelResults:
				_setMode(ePlayerMode.ePlayerMode_ShowLevelResultPAR);
				break;
			case eGenericMessage_Kaboom:
				_onExplode();
				break;
			case eGenericMessage_UpdateUpgrade:
				m_powerUpdgradeDoneDuringLevel = true;
				_updateDrillLevel();
				break;
			case eGenericMessage_ValidateUpgrade:
				m_powerUpdgradeDoneDuringLevel = false;
				break;
			case eGenericMessage_RequestLookAtWithCallback:
				_setMode(ePlayerMode.ePlayerMode_ShowElement);
				_elementFollowInit(_sender);
				break;
			case eGenericMessage_LookAtGiveBack:
				_elementFollowBackInit();
				break;
			// Launches upward at twice JumpPower (-740 for 370) and keeps the player from falling
			// below the sender's top edge through the m_bLimitingY check in update.
			case eGenericMessage_BigJump:
				{
					m_owner.velocity.Y = -JumpPower * 2.0f;
					m_bLimitingY = true;
					m_limitY = _sender.y;
					break;
				}
			default:
				break;
		}
	}

	protected void _requireUpdateHud()
	{
		m_bUpdateHud = true;
	}

	final FlxFadeListener m_onRestartFadeComplete = new FlxFadeListener()
	{
		@Override
		public void fadeComplete(Object sender, Object e)
		{
			PlayerBehaviour.this._onRestartFadeComplete(sender, e);
		}
	};


	/**
	 * Reloads the same level and group in a new PlayState once the restart fade has finished.
	 */
	protected void _onRestartFadeComplete(Object sender, Object e)
	{
		FlxG.state(new PlayState(LauncherState.PlayOnStart(), LauncherState.AllowEdit(), m_owner.Level().Name(), m_owner.Level().Group()));
	}

	/**
	 * The gap is measured from the player's facing edge to the sender's near edge and compared
	 * squared, so any gap within 5 units counts. With JumpPower 370 the player is pushed 370 away
	 * from the sender and 37 upward, and the previous horizontal velocity is dropped first.
	 */
	protected void _repulsion(Actor _sender, boolean _bForce)
	{
		float dist = (m_owner.facing() == FlxSprite.Flx2DFacing.Right ? (m_owner.getRight() - _sender.x) : (m_owner.x - _sender.getRight()));

		if (_bForce || dist * dist < 5.0f * 5.0f)
		{
			float repulsey = -JumpPower / 10.0f;
			float repulsex = 0.0f;

			m_owner.velocity.X = 0;

			if (_sender.x > m_owner.x)
			{
				repulsex = -JumpPower;
			}
			else
			{
				repulsex = JumpPower;
			}

			m_owner.velocity.X += repulsex;
			m_owner.velocity.Y += repulsey;

			m_bRepulsion = true;

			if (m_bPlayAleaSoundOnDrillRepulse)
				m_sndAlea.play();
			else
				m_sndDrillRepulse.play();

			_positionnateAndStartEmitter(m_drillRepulseEmitter, _sender, false);
		}
	}

	/**
	 * Nothing is drawn during a screenshot. The eye sprites are moved onto the animation anchor
	 * and take the owner's alpha so they blink and vanish with it. The upgrade and hurt eyes are
	 * drawn before the base eye, which ends up on top.
	 */
	@Override
	public void render(SpriteBatch spriteBatch)
	{
		if (m_bTakeScreenshot)
		{
			return;
		}
		_updateEyeForRendering();

		m_eyeUpgrade.alpha(m_owner.alpha());
		m_eyeHurt.alpha(m_owner.alpha());
		m_eye.alpha(m_owner.alpha());

		if (m_eyeUpgrade.visible)
		{
			m_eyeUpgrade.render(spriteBatch);
		}

		if (m_eyeHurt.visible)
		{
			m_eyeHurt.render(spriteBatch);
		}


		m_eye.render(spriteBatch);

		/////////////////////////////////////:
		/// \brief Render electric.
		/////////////////////////////////////:
		if (m_dammageState == eDammageState.eDammageState_BlinkingElectric || m_dammageState == eDammageState.eDammageState_Electric)
		{
			m_electricity.x = m_owner.x + m_owner.width * 0.5f - m_electricity.width * 0.5f;
			m_electricity.y = m_owner.y + m_owner.height * 0.5f - m_electricity.height * 0.5f;
			m_electricity.render(spriteBatch);
		}
	}

	/**
	 * Each wrapper forwards one PuzzleBlocSpawner event to the matching onBlocSpawner method; init
	 * registers them on the spawner.
	 */
	final CallbackSimple m_onBlocSpawnerleave = new CallbackSimple()
	{
		public void onCallback(Object sender, Object e)
		{
			PlayerBehaviour.this.onBlocSpawnerleave(sender, e);
		}
	};

	final CallbackSimple m_onBlocSpawnerCursorMove = new CallbackSimple()
	{
		public void onCallback(Object sender, Object e)
		{
			PlayerBehaviour.this.onBlocSpawnerCursorMove(sender, e);
		}
	};
	final CallbackSimple m_onBlocSpawnerScanLineLaunched = new CallbackSimple()
	{
		public void onCallback(Object sender, Object e)
		{
			PlayerBehaviour.this.onBlocSpawnerScanLineLaunched(sender, e);
		}
	};
	final CallbackSimple m_onBlocSpawnerScanLineDone = new CallbackSimple()
	{
		public void onCallback(Object sender, Object e)
		{
			PlayerBehaviour.this.onBlocSpawnerScanLineDone(sender, e);
		}
	};
	final CallbackSimple m_onBlocSpawnerDestroyLineLaunched = new CallbackSimple()
	{
		public void onCallback(Object sender, Object e)
		{
			PlayerBehaviour.this.onBlocSpawnerDestroyLineLaunched(sender, e);
		}
	};
	final CallbackSimple m_onBlocSpawnerDestroyLineDone = new CallbackSimple()
	{
		public void onCallback(Object sender, Object e)
		{
			PlayerBehaviour.this.onBlocSpawnerDestroyLineDone(sender, e);
		}
	};

	/**
	 * Probes half a tile ahead of the facing edge at mid-height: facing right with TileStep 40 and
	 * a right edge at 200, the point is x 220. The bloc in that grid cell is drilled only if its
	 * near edge lies within 16 units and the eye is in its turning state. Any frame without
	 * contact stops the emitter and adds to the no-contact timer.
	 */
	protected void _updateDrilling()
	{
		if (!m_owner.Level().PlayableMode())
		{
			return;
		}

		m_bDrillContact = false;
		if (m_bDrilling && Actor.CanDrillAlmostOneThing())
		{
			float drillx = m_owner.facing() == FlxSprite.Flx2DFacing.Right ? m_owner.getRight() + GameVars.TileStep() * 0.5f : m_owner.getLeft() - GameVars.TileStep() * 0.5f;
			float drilly = m_owner.y + m_owner.height * 0.5f;
			Actor otherActor = null;

			m_owner.Level().BlocManager().getPointGridLocationClamped(drillx, drilly, BlocManager.idCol, BlocManager.idLine);
			int idCol = BlocManager.idCol.get().intValue();
			int idLine = BlocManager.idLine.get().intValue();

			otherActor = m_owner.Level().BlocManager().getActorInBlocSlot(idLine, idCol, false);

			if (otherActor != null)
			{
				float dist = (m_owner.facing() == FlxSprite.Flx2DFacing.Right ? (m_owner.getRight() - otherActor.x) : (m_owner.x - otherActor.getRight()));

				if (dist * dist < 16.0f * 16.0f)
				{
					if (_isCompatibleStateForDrilling())
					{
						if (m_eyeAnimState == eAnimEyeState.eAnimEyeState_turn)
						{
							otherActor.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_Drill, m_owner);
							m_bDrillContact = true;
							if (Actor.CanMakeDrillParticle(otherActor.Material()))
							{
								if (!m_drillEmitter.Started())
								{
									_positionnateAndStartEmitter(m_drillEmitter, otherActor, true);
								}
							}
						}
					}
					else if (m_bCanDrillForFake)
					{
						m_bUpdateHud = false;
						if (m_eyeAnimState == eAnimEyeState.eAnimEyeState_turn)
						{
							otherActor.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DrillFake, m_owner);
						}
					}
				}
			}
		}

		if (m_bDrillContact)
		{
			m_timeElapsedDrillNoContact = 0.0f;
		}
		else
		{
			if (m_drillEmitter.Started())
			{
				m_drillEmitter.stop();
			}

			m_timeElapsedDrillNoContact += FlxG.elapsed;
		}
	}

	/**
	 * Starts the emitter at the touched actor's vertical centre and on its near side: its left
	 * edge when the player faces right, its right edge otherwise, mirrored to match. Paint blocs
	 * use their own colour for the particles; other blocs use their emitter colour.
	 */
	protected void _positionnateAndStartEmitter(FlxEmitter _emitter, Actor _touchingActor, boolean _colorize)
	{
		_emitter.start();
		_emitter.y = _touchingActor.getCenterY() - _emitter.height * 0.5f;
		if (_colorize)
		{
			if (_touchingActor.Material() == Actor.eActorMaterial.eActorMaterial_Paint)
				_emitter.particuleColor(_touchingActor.color());
			else
				_emitter.particuleColor(_touchingActor.getEmitterParticuleColor());
		}

		if (m_owner.facing() == FlxSprite.Flx2DFacing.Right)
		{
			_emitter.x = _touchingActor.x;
			_emitter.MirroringV(true);
		}
		else
		{
			_emitter.x = _touchingActor.x + _touchingActor.width;
			_emitter.MirroringV(false);
		}
	}

	/**
	 * Skipped inside level sequences. In community mode the community PAR sets the record.
	 * Otherwise, with ParToReach 10, ParBest 12 and 13 blocs left, the required value is 12 and a
	 * record is flagged; with 11 left the PAR is reached but no record is set. The level info is
	 * updated either way.
	 */
	protected void _updateLevelStats()
	{
		if (GameVars.LevelSequence() != null && GameVars.LevelSequence().length() > 0)
		{
			return;
		}

		if (GameVars.GameCommunityMode())
		{
			GameVars.LastCommunityPlayedParRequestedValue(m_customParCommunity);
			GameVars.LastCommunityPlayedLevelParValue(NumCollectableLeft());

			if (m_customParCommunity > 0 && NumCollectableLeft() >= m_customParCommunity)
			{
				m_bPAR_requiredNum = m_customParCommunity;
				m_bPAR_newRecord = true;
			}
		}
		else
		{
			LevelInfo myLvlInfo = LevelDataBase.Instance().getLevelInfo(m_owner.Level().Name(), m_owner.Level().Group());
			if (myLvlInfo != null)
			{
				int numCollectableLeft = NumCollectableLeft();

				if (numCollectableLeft >= myLvlInfo.ParToReachValue())
				{
					if (numCollectableLeft > myLvlInfo.ParBestValue())
					{
						m_bPAR_requiredNum = myLvlInfo.ParToReachValue() > myLvlInfo.ParBestValue() ? myLvlInfo.ParToReachValue() : myLvlInfo.ParBestValue();
						m_bPAR_newRecord = true;
					}
				}

				myLvlInfo.updateInfo(m_bBTM_found, numCollectableLeft, true, true);
			}
		}

	}

	/**
	 * A non-empty level sequence takes priority over the universe order for the previous and next
	 * level jumps.
	 */
	protected void _previousLevelDeferred()
	{
		if (GameVars.LevelSequence() != null && GameVars.LevelSequence().length() > 0)
		{
			m_owner.Level().launchPreviousLevelInSequenceDeferred(GameVars.LevelSequence());
		}
		else
		{
			m_owner.Level().launchPreviousLevelInUniverseDeffered();
		}
	}

	protected void _nextLevelDeferred()
	{
		if (GameVars.LevelSequence() != null && GameVars.LevelSequence().length() > 0)
		{
			m_owner.Level().launchNextLevelInSequenceDeffered(GameVars.LevelSequence());
		}
		else
		{
			m_owner.Level().launchNextLevelInUniverseDeffered();
		}
	}

	/**
	 * Bonus groups go back to level selection and special groups to the main menu. In trial mode,
	 * levels from index 10 on send the player to selection. A cinematic entry plays its target
	 * file and is handed the following level file, or null if there is none.
	 */
	protected void _nextLevelUniverse()
	{
		LevelGroup lvlGroup = m_owner.Level().Group();
		if (lvlGroup != null && lvlGroup.Flag() == LevelGroup.eSpecialFlag.Bonuses)
		{
			FlxG.state(new LevelSelectionState(true, null, m_owner.Level().Name()));
		}
		else if (lvlGroup != null && lvlGroup.Flag() == LevelGroup.eSpecialFlag.Specials)
		{
			FlxG.state(new MenuMainState(true, false, false));
		}
		else
		{
			if (Guide.IsTrialMode())
			{
				LevelInfo myLvlInfo = LevelDataBase.Instance().getLevelInfo(m_owner.Level().Name(), m_owner.Level().Group());
				int id = LevelDataBase.Instance().getLevelIndexInGroup(lvlGroup, myLvlInfo);
				if (id >= 10)
				{
					FlxG.state(new LevelSelectionState(true, null, m_owner.Level().Name()));
					return;
				}
			}


			String nextLevelName = LevelDataBase.Instance().getNextLevelName(m_owner.Level(), true);
			if (nextLevelName != null)
			{
				LevelInfo lvlInfo = LevelDataBase.Instance().getLevelInfo(nextLevelName, m_owner.Level().Group());

				if (lvlInfo.Cinematic())
				{
					LevelInfo lvlInfoNextLevel = LevelDataBase.Instance().getNextLevelInfoOrNil(lvlInfo.TargetLevelFile(), m_owner.Level().Group());
					FlxG.state(new CinematicReplayState(lvlInfo.TargetLevelFile(), lvlInfoNextLevel != null ? lvlInfoNextLevel.TargetLevelFile() : null, CinematicReplayState.eSpecialFlag.None, m_owner.Level().Group()));
				}
				else
				{
					FlxG.state(new PlayState(LauncherState.PlayOnStart(), LauncherState.AllowEdit(), nextLevelName, m_owner.Level().Group()));
				}
			}
			else
			{
				FlxG.state(new LevelSelectionState(true, null, m_owner.Level().Name()));
			}
		}
	}

	/**
	 * Mirrors _nextLevelUniverse without the group and trial checks; when there is no previous
	 * level, level selection opens.
	 */
	protected void _previousLevelUniverse()
	{
		String previousLevelName = LevelDataBase.Instance().getPreviousLevelName(m_owner.Level(), true);
		if (previousLevelName != null)
		{
			LevelInfo lvlInfo = LevelDataBase.Instance().getLevelInfo(previousLevelName, m_owner.Level().Group());

			if (lvlInfo.Cinematic())
			{
				LevelInfo lvlInfoPreviousLevel = LevelDataBase.Instance().getPreviousLevelInfoOrNil(lvlInfo.TargetLevelFile(), m_owner.Level().Group());
				FlxG.state(new CinematicReplayState(lvlInfo.TargetLevelFile(), lvlInfoPreviousLevel != null ? lvlInfoPreviousLevel.TargetLevelFile() : null, CinematicReplayState.eSpecialFlag.None, m_owner.Level().Group()));
			}
			else
			{
				FlxG.state(new PlayState(LauncherState.PlayOnStart(), LauncherState.AllowEdit(), previousLevelName, m_owner.Level().Group()));
			}
		}
		else
		{
			FlxG.state(new LevelSelectionState(true, null, m_owner.Level().Name()));
		}
	}

	/**
	 * Takes movement away from input and fades to black over one second; _onRestartFadeComplete
	 * then reloads the level.
	 */
	protected void _restartLevel()
	{
		m_bPortalControl = true;
		FlxG.fade.start(Color.Black(), 1.0f, m_onRestartFadeComplete, true, true);
	}


	/**
	 * Drilling needs the player grounded (Idle, Walk or Run) unless a repulsion is in progress.
	 */
	protected boolean _isCompatibleStateForDrilling()
	{
		if (m_bRepulsion || m_animState == eAnimState.eAnimState_Walk || m_animState == eAnimState.eAnimState_Run || m_animState == eAnimState.eAnimState_Idle)
		{
			return true;
		}

		return false;
	}

	/**
	 * Each state tests only the states it can move to, in priority order: Idle goes to Walk, Run,
	 * Jump or Fall; Walk and Run go to Idle, Jump, the other gait or Fall; Jump goes to Fall or
	 * Idle; Fall goes to Walk, Run or Idle. The && chains stop at the first success, so there is
	 * at most one transition per frame.
	 */
	protected void _updateAnimState()
	{
		switch (m_animState)
		{
			case eAnimState_Unknow:
				if (!_checkAnimState(eAnimState.eAnimState_Idle))
				{
					_checkAnimState(eAnimState.eAnimState_Fall);
				}
				break;
			case eAnimState_Idle:
				if (!_checkAnimState(eAnimState.eAnimState_Walk) && !_checkAnimState(eAnimState.eAnimState_Run) && !_checkAnimState(eAnimState.eAnimState_Jump))
				{
					_checkAnimState(eAnimState.eAnimState_Fall);
				}
				break;
			case eAnimState_Walk:
				if (!_checkAnimState(eAnimState.eAnimState_Idle) && !_checkAnimState(eAnimState.eAnimState_Jump) && !_checkAnimState(eAnimState.eAnimState_Run))
				{
					_checkAnimState(eAnimState.eAnimState_Fall);
				}
				break;
			case eAnimState_Run:
				if (!_checkAnimState(eAnimState.eAnimState_Idle) && !_checkAnimState(eAnimState.eAnimState_Jump) && !_checkAnimState(eAnimState.eAnimState_Walk))
				{
					_checkAnimState(eAnimState.eAnimState_Fall);
				}
				break;
			case eAnimState_Jump:
				if (!_checkAnimState(eAnimState.eAnimState_Fall))
				{
					_checkAnimState(eAnimState.eAnimState_Idle);
				}
				break;
			case eAnimState_Fall:
				if (!_checkAnimState(eAnimState.eAnimState_Walk) && !_checkAnimState(eAnimState.eAnimState_Run))
				{
					_checkAnimState(eAnimState.eAnimState_Idle);
				}
				break;
			default:
				break;
		}

		if (m_bRepulsion && (m_animState == eAnimState.eAnimState_Idle || m_animState == eAnimState.eAnimState_Run || m_animState == eAnimState.eAnimState_Walk))
		{
			m_bRepulsion = false;
		}
	}

	protected boolean _checkAnimState(eAnimState _testState)
	{
		// Holding a direction while drilling forces the run animation and blocks Idle, even at
		// zero velocity, such as while pushing against a bloc. The velocity tests are exact, so
		// any horizontal speed at zero vertical speed counts as moving on the ground.
		boolean bMustRun = m_bLeftOrRightDown && m_bDrilling;
		m_animStateOld = m_animState;
		boolean bRes = false;
		switch (_testState)
		{
			case eAnimState_Idle:
				if (m_owner.velocity.X == 0 && m_owner.velocity.Y == 0 && !bMustRun)
				{
					m_owner.play("idle");
					bRes = true;
				}
				break;
			case eAnimState_Walk:
				if (!m_bRunning && m_owner.velocity.X != 0 && m_owner.velocity.Y == 0)
				{
					m_owner.play("walk");
					bRes = true;
				}
				break;
			case eAnimState_Run:
				if ((m_bRunning && m_owner.velocity.X != 0 && m_owner.velocity.Y == 0) || bMustRun)
				{
					m_owner.play("run");
					bRes = true;
				}
				break;
			case eAnimState_Jump:
				if (m_owner.velocity.Y < 0)
				{
					m_owner.play("jump");
					bRes = true;
				}
				break;
			case eAnimState_Fall:
				if (m_owner.velocity.Y > 0)
				{
					m_owner.play("fall");
					bRes = true;
				}
				break;
			case eAnimState_Screenshot:
				bRes = true;
				break;
			default:
				break;
		}

		if (bRes)
		{
			m_animState = _testState;
		}

		return bRes;
	}


	////////////////////////////////////:
	/// \brief Builds the eye sprites
	/// and retrieves the eye anchor.
	////////////////////////////////////:
	protected void _buildEye()
	{
		// All three eye layers come from the same sprite with different animations; the anchor
		// must exist because _updateEyeForRendering places them from it every frame.
		m_eye = m_owner.Level().instanciateSprite("blocman_eye");
		m_eye.play("idle");

		m_eyeAnchor = m_owner.getAnchor("eye");
		Debug.Assert(m_eyeAnchor != null);

		m_eyeUpgrade = m_owner.Level().instanciateSprite("blocman_eye");
		m_eyeUpgrade.play("updgrade1");
		m_eyeUpgrade.visible = false;

		m_eyeHurt = m_owner.Level().instanciateSprite("blocman_eye");
		m_eyeHurt.play("hurt");
		m_eyeHurt.visible = false;
	}

	protected void _buildElectricArc()
	{
		m_electricity = m_owner.Level().instanciateSprite("electric_arc");
		m_electricity.play("idle");
	}



	/**
	 * When the level forbids movement or a portal has control, horizontal acceleration and
	 * vertical velocity are zeroed and input is ignored. Holding LeftTrigger in move mode enters
	 * camera mode, showing the hologram zone when line scan is off and the zone is enabled.
	 */
	void _handleMovement()
	{
		if (!m_owner.Level().AllowMaincharacterMove() || m_bPortalControl)
		{
			m_owner.acceleration.X = 0;
			m_owner.velocity.Y = 0;
			return;
		}

		if (m_owner.Level().PlayableMode() && m_playMode == ePlayerMode.ePlayerMode_Move)
		{
			if (InputManager.IsButtonDown(Buttons.LeftTrigger) && GameVars.CanGoCameraMode())
			{
				_setMode(ePlayerMode.ePlayerMode_Camera);
				if (!m_blocSpawner.UseLineScan() && GameVars.UseHologramZone())
				{
					_makeHologramAppear();
				}
				_cameraFollowInit();
			}
		}






		if (m_playMode == ePlayerMode.ePlayerMode_Dialog)
		{
			m_bDrilling = false;
			m_bRunning = false;
			_checkEyeAnim();
		}
		else if (m_playMode == ePlayerMode.ePlayerMode_Camera || m_playMode == ePlayerMode.ePlayerMode_CameraScreenshot)
		{
			m_bDrilling = false;
			m_bRunning = false;
			_checkEyeAnim();
			float factorSpeed = 1.0f;
			if (InputManager.IsButtonDown(Buttons.X) || InputManager.IsButtonDown(Buttons.RightTrigger))
			{
				factorSpeed = MoveTargetIncreaseSpeedFactor;
			}

			if (_leftDown())
			{
				m_moveTarget.x -= FlxG.elapsed * MoveTargetSpeed * factorSpeed;
			}
			else if (_rightDown())
			{
				m_moveTarget.x += FlxG.elapsed * MoveTargetSpeed * factorSpeed;
			}

			if (_upDown())
			{
				m_moveTarget.y -= FlxG.elapsed * MoveTargetSpeed * factorSpeed;
			}
			else if (_downDown())
			{
				m_moveTarget.y += FlxG.elapsed * MoveTargetSpeed * factorSpeed;
			}

			_checkMoveTargetCameraBounds();

			if (!m_blocSpawner.UseLineScan() && GameVars.UseHologramZone())
			{
				m_hologramPuzzleZone.update();
				if (InputManager.IsNewButtonPress(Buttons.A))
				{
					m_hologramPuzzleZone.validateCurrentPosition();
				}
				_positionnateHologramInMiddleScreen();
			}



			if (m_playMode == ePlayerMode.ePlayerMode_Camera)
			{
				if (!InputManager.IsButtonDown(Buttons.LeftTrigger) && GameVars.CanGoCameraMode())
				{
					_setMode(ePlayerMode.ePlayerMode_Move);
				}
			}
			else if (m_playMode == ePlayerMode.ePlayerMode_CameraScreenshot)
			{
				if (InputManager.IsNewButtonPress(Buttons.A))
				{
					_screenshot();
				}

				// GameVars.TakeScreenshot is cleared on every frame spent in screenshot camera
				// mode.
				GameVars.TakeScreenshot(false);
			}
		}
		else if (m_playMode == ePlayerMode.ePlayerMode_ShowElement)
		{
			_checkMoveTargetCameraBounds();
		}
		else if (m_playMode == ePlayerMode.ePlayerMode_Move)
		{
			if (m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Test || m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Play)
			{
				// Acceleration is rebuilt from zero each frame and set equal to drag, so pushing
				// reaches the speed cap symmetrically. With no direction held, drag goes back to
				// RunSpeed * DragDecelFactor to brake.
				m_owner.acceleration.X = 0;
				if (_leftDown())
				{
					_changeFacing(FlxSprite.Flx2DFacing.Left);
					m_owner.acceleration.X -= m_owner.drag.X;
				}
				else if (_rightDown())
				{
					_changeFacing(FlxSprite.Flx2DFacing.Right);
					m_owner.acceleration.X += m_owner.drag.X;
				}
				else
				{
					m_owner.drag.X = RunSpeed * DragDecelFactor;
				}

				// A jump needs a fresh A or Up press and a vertical velocity of exactly zero,
				// which blocks jumping again in mid-air.
				if ((InputManager.IsNewButtonPress(Buttons.A) || InputManager.IsNewKeyPress(Keys.Up)) && m_owner.velocity.Y == 0)
				{
					m_sndJump.play();
					m_owner.velocity.Y = -JumpPower;
				}

				// Holding B is a retry: the first press plays the sound, holding ramps the quake
				// (at 1.25 of 2.5 seconds the intensity is 0.025), and reaching TimePressRetry
				// explodes the player and unlocks the achievement. Releasing early cancels the
				// quake and the sound.
				if (InputManager.IsNewButtonPress(Buttons.B))
				{
					m_sndRestartLevel.play();
					m_bResetInitiated = true;
				}
				else if (m_bResetInitiated && InputManager.IsButtonDown(Buttons.B))
				{
					if (m_timePressedRetry <= 0.0f)
					{
						FlxG.quake.start(QuakeIntensityRetryMin, TimePressRetry);
					}
					else
					{
						FlxG.quake.changeIntensity(MathHelper.Lerp(QuakeIntensityRetryMin, QuakeIntensityRetryMax, m_timePressedRetry / TimePressRetry));
					}

					m_timePressedRetry += FlxG.elapsed;
					if (m_timePressedRetry > TimePressRetry)
					{
						m_timePressedRetry = 0.0f;
						_goToExplode();
						AchievementManager.Instance().unlockAchievement("ACH_NANORESET");
					}
				}
				else if (m_bResetInitiated)
				{
					m_bResetInitiated = false;
					m_timePressedRetry = 0.0f;
					FlxG.quake.stop();
					m_sndRestartLevel.stop();
				}

				if (InputManager.IsNewButtonPress(Buttons.Y))
				{
					if (canGoToPuzzleMode())
					{
						m_sndBlocModeOn.play();
						_enterBlocMode();
					}
					else
					{
						GameVars.PlayerCanDoPuzzle();
					}
				}

				// X and RightTrigger also drive running in _checkRunningMode; drilling starts only
				// in a state where drilling is allowed, or always when fake drilling is enabled.
				if (
					(m_playMode == ePlayerMode.ePlayerMode_Move) &&
					(
						InputManager.IsButtonDown(Buttons.X) || InputManager.IsButtonDown(Buttons.RightTrigger)

					) &&
					(
						(
							m_bCanDrillForFake ||
							_isCompatibleStateForDrilling()
						)
					)
				)
				{
					if (!m_bDrilling)
					{
						m_bDrilling = true;
					}
				}
				else
				{
					if (m_bDrilling)
					{
						m_bDrilling = false;
					}
				}

				_checkRunningMode();
				_checkEyeAnim();


				// Debug.
				if (MACRO.DEBUG)
				{
					_checkDebugTweakCollectable();
				}
			}
		}
		else if (m_playMode == ePlayerMode.ePlayerMode_Bloc)
		{
			// In bloc mode, Y (or a pending request) leaves when the spawner allows it; X or
			// RightTrigger leaves with the line action, which also needs the line power; the
			// shoulder buttons cycle through the non-empty materials.
			if (InputManager.IsNewButtonPress(Buttons.Y) || m_bLineScanLeaveRequested)
			{
				if (m_blocSpawner.canLeave())
				{
					m_blocSpawner.leave(false);
					m_bLineScanLeaveRequested = false;
				}
				else
					m_bLineScanLeaveRequested = true;
			}
			else if (InputManager.IsNewButtonPress(Buttons.X) || InputManager.IsNewButtonPress(Buttons.RightTrigger))
			{
				if (m_blocSpawner.canLeave() && GameVars.PlayerCanDoLines() > 0)
				{
					m_blocSpawner.leave(true);
				}
			}
			else if (InputManager.IsNewButtonPress(Buttons.RightShoulder))
			{
				_selectNextMaterial(true, false);
			}
			else if (InputManager.IsNewButtonPress(Buttons.LeftShoulder))
			{
				_selectNextMaterial(false, false);
			}
		}
	}

	//////////////////////////////:
	/// \brief Leaves camera mode.
	//////////////////////////////:
	protected void _leaveCameraMode()
	{
		// If the camera follow has come to rest after the switch back, the move follow is applied
		// again.
		m_hologramPuzzleZone.endMoveMode();
		_cameraOutFollowInit();
		if (FlxG.isFollowNotMove(0.001f))
			_moveFollowInit();
	}


	/**
	 * The worker thread asks the game API for a screenshot and, if bytes come back, derives a
	 * screenshots folder from the user data folder. The most recently modified file there is
	 * copied to the preview path; if none is found, the preview is deleted. update() treats the
	 * thread's end as completion.
	 */
	protected void _screenshot()
	{
		_setMode(ePlayerMode.ePlayerMode_CameraScreenshotInProgress);

		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				String previewFile = "/Community/custom_level.jpg";
				byte[] rawData = GameAPIManager.GameAPI().TakeScreenshot();

				if (rawData != null)
				{
					String userDataFolder = GameAPIManager.GameAPI().GetUserDataFolder();
					if (userDataFolder != null)
					{
						ArrayList<File> screenshots = null;
						File mostRecentFile = null;
						long lastModified = 0;
						try
						{
							userDataFolder = userDataFolder.replace('\\', '/');
							// If the path does not contain the marker, lastIndexOf returns -1 and
							// substring throws. The catch prints the error and leaves the list
							// null, so the preview file is deleted below.
							userDataFolder = userDataFolder.substring(0, userDataFolder.lastIndexOf("/111800/"));
							userDataFolder += "/760/remote/111800/screenshots/";
							screenshots = FileManager.Instance().listFiles(null, userDataFolder, null, null);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						if (screenshots != null && screenshots.size() > 0)
						{
							// Parse screenshot folder, take last modified.
							for (File f : screenshots)
							{
								if (f.lastModified() > lastModified)
								{
									mostRecentFile = f;
									lastModified = f.lastModified();
								}
							}
						}

						if (mostRecentFile != null && mostRecentFile.getName().contains("."))
						{
							System.out.println("Last modified file is " + mostRecentFile.getName());
							byte[] copyContent = FileManager.Instance().getFileContentByte(mostRecentFile, false);
							FileManager.Instance().writeTextFileContentByte(previewFile, false, copyContent);
							GameVars.LastCommunityEditLevelFolderNameScreenshot(GameVars.LastCommunityEditLevelFolderName());
						}
						else
						{
							System.out.println("No screenshot found delete the previous sreenshot");
							FileManager.Instance().deleteFile(previewFile);
							GameVars.LastCommunityEditLevelFolderNameScreenshot("");
						}
					}

				}
			}
		};

		m_threadScreenshot = new Thread(r);
		m_threadScreenshot.start();
	}

	/**
	 * Keeps the view inside the margins by limiting the target's centre to half a screen from each
	 * edge. With the left edge at 0, no margin, a 1280-wide screen and a 20-wide target, the left
	 * limit is 0 + 640 - 10 = 630.
	 */
	protected void _checkMoveTargetCameraBounds()
	{
		float bound = m_owner.Level().LeftBottom().X + GameVars.CameraBoundMarginsTBLR().Z + FlxG.width * 0.5f - m_moveTarget.width * 0.5f;
		if (m_moveTarget.x < bound)
		{
			m_moveTarget.x = bound;
		}
		else
		{
			bound = m_owner.Level().RightTop().X - GameVars.CameraBoundMarginsTBLR().W - FlxG.width * 0.5f + m_moveTarget.width * 0.5f;
			if (m_moveTarget.x > bound)
				m_moveTarget.x = bound;
		}

		bound = m_owner.Level().LeftBottom().Y - GameVars.CameraBoundMarginsTBLR().Y - FlxG.height * 0.5f + m_moveTarget.height * 0.5f;
		if (m_moveTarget.y > bound)
		{
			m_moveTarget.y = bound;
		}
		else
		{
			bound = m_owner.Level().RightTop().Y + GameVars.CameraBoundMarginsTBLR().X + FlxG.height * 0.5f - m_moveTarget.height * 0.5f;
			if (m_moveTarget.y < bound)
			{
				m_moveTarget.y = bound;
			}
		}
	}



	/**
	 * The anchor gives the eye's offset and angle for the current animation frame; facing left
	 * mirrors the x offset and negates the angle. The upgrade and hurt eyes copy the resulting
	 * position and angle so all layers line up.
	 */
	protected void _updateEyeForRendering()
	{
		Vector3 xyr = m_owner.getAnchorSyncWithAnim(m_eyeAnchor); //obtain x, y, angle...
		if (m_owner.facing() == FlxSprite.Flx2DFacing.Right)
		{
			m_eye.x = m_owner.x - m_owner.offset.X + xyr.X;
			m_eye.y = m_owner.y - m_owner.offset.Y + xyr.Y;

			m_eye.facing(m_owner.facing());
			m_eye.angle(xyr.Z);
		}
		else
		{
			m_eye.x = m_owner.x - m_owner.offset.X - xyr.X;
			m_eye.y = m_owner.y - m_owner.offset.Y + xyr.Y;

			m_eye.facing(m_owner.facing());
			m_eye.angle(-xyr.Z);
		}

		m_eyeUpgrade.x = m_eye.x;
		m_eyeUpgrade.y = m_eye.y;

		m_eyeUpgrade.angle(m_eye.angle());
		m_eyeUpgrade.facing(m_owner.facing());

		m_eyeHurt.x = m_eye.x;
		m_eyeHurt.y = m_eye.y;

		m_eyeHurt.angle(m_eye.angle());
		m_eyeHurt.facing(m_owner.facing());

	}

	/**
	 * Runs when the spawner has left: plays the off sound, restores level colours and returns to
	 * move mode.
	 */
	protected void onBlocSpawnerleave(Object sender, Object e)
	{
		m_sndBlocModeOff.play();
		m_owner.Level().colorizeForBlocMode(Color.White(), false);
		_enterMoveMode();
	}

	protected void onBlocSpawnerCursorMove(Object sender, Object e)
	{
		m_materialHub.onPuzzleCursorMove();
	}

	protected void onBlocSpawnerScanLineLaunched(Object sender, Object e)
	{
	}

	protected void onBlocSpawnerScanLineDone(Object sender, Object e)
	{
		m_materialHub.onLineScanDone();
	}

	protected void onBlocSpawnerDestroyLineLaunched(Object sender, Object e)
	{
	}

	protected void onBlocSpawnerDestroyLineDone(Object sender, Object e)
	{
	}

	/**
	 * A needed count is never taken below zero; an ignored change does not refresh the HUD.
	 */
	protected void _increaseDecreaseCollectableNeededIndex(int _index, boolean _bIncrease)
	{
		int shift = (_bIncrease ? 1 : -1);
		if (m_collectableNeededCounters[_index] + shift >= 0)
		{
			m_collectableNeededCounters[_index] += shift;
			_requireUpdateHud();
		}
	}

	protected void _increaseDecreaseCollectableIndex(int _index, boolean _bIncrease)
	{
		int shift = (_bIncrease ? 1 : -1);
		increaseDecreaseCollectableIndex(_index, _bIncrease, shift);
	}

	/**
	 * A change that would make the count negative is ignored. Otherwise the total moves by the
	 * same shift, an emptied selection moves to the next non-empty slot, and the HUD switches mode
	 * when puzzle availability flips. Availability is read before the change, so going from 3 to 4
	 * blocs with a piece size of 4 triggers the switch.
	 */
	public void increaseDecreaseCollectableIndex(int _index, boolean _bIncrease, int shift)
	{
		boolean bCanPuzzle = canGoToPuzzleMode();
		if (m_collectableCounters[_index] + shift >= 0)
		{
			m_collectableCounters[_index] += shift;
			m_numCollectable += shift;

			if (m_collectableCounters[m_selectedIndex] == 0)
			{
				_selectNextCollectableIndex(true, false);
			}

			if (bCanPuzzle != canGoToPuzzleMode() && m_owner.Level().PlayableMode())
			{
				m_materialHub.enterNewMode(m_playMode);
			}

			_requireUpdateHud();
		}
	}


	////////////////////////////////////:
	/// \brief Called every frame
	/// before a collide
	////////////////////////////////////:
    @Override
	public void checkCollisions()
	{
		// Head bumps and overlaps are handled only in normal move mode, not during debug grab.
		if (m_bDebugGrabMove || m_playMode != ePlayerMode.ePlayerMode_Move)
		{
			return;
		}

		// A head bump cancels upward velocity. A breakable bloc plays each queued break sound at
		// most once and clears its counter; a hard one plays the hit or alea sound according to
		// the parameter flag.
		if (m_bBlocStopingJump)
		{
			if (m_owner.velocity.Y < 0)
				m_owner.velocity.Y = 0;

			m_bBlocStopingJump = false;
			if (m_bBlocStopingJumpBreakable)
			{
				if (m_sndBreakLevel01_Counter > 0)
				{
					m_sndBreakLevel01_Counter = 0;
					m_sndBreakLevel01.play();
				}
				if (m_sndBreakLevel02_Counter > 0)
				{
					m_sndBreakLevel02_Counter = 0;
					m_sndBreakLevel02.play();
				}
				if (m_sndBreakLevel03_Counter > 0)
				{
					m_sndBreakLevel03_Counter = 0;
					m_sndBreakLevel03.play();
				}
			}
			else if (m_bBlocStopingJumpHard)
			{
				if (m_bPlayHitSoundOnUnbreakable)
					m_sndHit.play();
				else
					m_sndAlea.play();
			}

			m_bBlocStopingJumpHard = false;
			m_bBlocStopingJumpBreakable = false;
		}



		// Overlaps come back through onOverlapsCallback with CallbackId_PlayerCollide; the landing
		// material is recomputed afterwards so it matches this frame's position.
		m_owner.Level().BlocManager().overlapFast(m_owner, this, CallbackId_PlayerCollide);

		m_owner.Level().BlocManager().computeLandingMaterial(m_owner, BlocManager.m_landingMaterial);
		m_landingMaterial = BlocManager.m_landingMaterial.get();
	}
	
	/**
	 * The first object of the event is cast to Actor, so only actors may be reported under
	 * CallbackId_PlayerCollide.
	 */
	@Override
	public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId)
	{
		switch (_callbackId)
		{
			case CallbackId_PlayerCollide:
			{
				Actor otherActor = (Actor)_event.Object1();
				_playerCollide(otherActor);
				break;
			}
			default:
				break;
		}
	}



	/**
	 * A breakable bloc that is above the player's centre while the player moves up is hit by the
	 * jump if the slot below it is free or it is falling or held by the player, with two
	 * horizontal alignment checks. Walking or running on top of a breakable bloc sends PlayerRun.
	 * Other blocs react only to a jump in the Jump state and have no falling exception.
	 */
	protected void _playerCollide(Actor otherActor)
	{
		float top = m_owner.getTop();
		float bot = m_owner.getBottom();
		float otherTop = otherActor.getTop();
		float otherBot = otherActor.getBottom();
		float otherLeft = otherActor.getLeft();
		float centerx = m_owner.getCenterX();
		float centery = m_owner.getCenterY();
		float otherCenterx = otherActor.getCenterX();
		float left = m_owner.getLeft();
		float right = m_owner.getRight();

		if (Actor.IsBreakable(otherActor.Material()))
		{
			if (m_owner.velocity.Y < 0)
			{
				if (otherBot < centery)
				{
					if (Utility.IsHorizontallyNearby(centerx, m_owner.width, otherCenterx, otherActor.width, 0.99f))
					{
						if (!m_owner.Level().BlocManager().isBlocSlotBelowOccupied(otherActor, true) || otherActor.hasFlag(Actor.eSpecialFlag.eSpecialFlag_Falling) || otherActor.hasFlag(Actor.eSpecialFlag.eSpecialFlag_FallBlockedByPlayer))
						{
							if (Utility.IsHorizontallyNearby(centerx, m_owner.width, otherCenterx, otherActor.width, 0.95f))
							{
								otherActor.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_PlayerHitByJump, m_owner);
							}
						}
					}
				}
			}

			if (m_owner.velocity.Y >= 0)
			{
				if (centery < otherTop)
				{
					if ((m_animState == eAnimState.eAnimState_Walk || m_animState == eAnimState.eAnimState_Run))
					{
						if (Utility.IsHorizontallyNearby(centerx, m_owner.width, otherCenterx, otherActor.width, 0.9f))
						{
							otherActor.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_PlayerRun, m_owner);
						}
					}
				}
			}
		}
		else
		{
			if (m_animState == eAnimState.eAnimState_Jump)
			{
				if (m_owner.velocity.Y < 0)
				{
					if (otherBot < centery)
					{
						if (Utility.IsHorizontallyNearby(centerx, m_owner.width, otherCenterx, otherActor.width, 0.99f))
						{
							if (!m_owner.Level().BlocManager().isBlocSlotBelowOccupied(otherActor, true))
							{
								if (Utility.IsHorizontallyNearby(centerx, m_owner.width, otherCenterx, otherActor.width, 0.95f))
								{
									otherActor.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_PlayerHitByJump, m_owner);
								}
							}
						}
					}
				}
			}
		}
	}



	/**
	 * In edit mode with the menu closed, the stick or arrows nudge the owner. With Control held
	 * the owner snaps to the editor cursor, except while the mouse sits in the central box (40 to
	 * 60 percent of each screen axis) without a fresh press. A fresh press also snaps the camera
	 * at once. Debug builds outside edit mode get the function-key toggles.
	 */
	protected void _handleDebugInput()
	{
		if (m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Edit && !m_owner.Level().isEditMenuVisible())
		{
			float factor = 1.0f;
			if (InputManager.IsButtonDown(Buttons.RightTrigger))
			{
				factor = EditModeMoveAccelFactor;
			}

			if (InputManager.IsButtonDown(Buttons.RightThumbstickUp, true) || InputManager.IsKeyDown(Keys.Up))
			{
				m_owner.y -= EditModeMoveStep * factor;
			}
			else if (InputManager.IsButtonDown(Buttons.RightThumbstickDown, true) || InputManager.IsKeyDown(Keys.Down))
			{
				m_owner.y += EditModeMoveStep * factor;
			}

			if (InputManager.IsButtonDown(Buttons.RightThumbstickLeft, true) || InputManager.IsKeyDown(Keys.Left))
			{
				m_owner.x -= EditModeMoveStep * factor;
			}
			else if (InputManager.IsButtonDown(Buttons.RightThumbstickRight, true) || InputManager.IsKeyDown(Keys.Right))
			{
				m_owner.x += EditModeMoveStep * factor;
			}

			if (InputManager.IsKeyDown(Keys.RightControl) || InputManager.IsKeyDown(Keys.LeftControl))
			{
				float smx = InputManager.MouseSpriteX();
				float smy = InputManager.MouseSpriteY();

				boolean bInDeadZone = false;
				boolean bInstantMove = false;

				if (smx > FlxG.width * 0.4f && smx < FlxG.width * 0.6f && smy > FlxG.height * 0.4f && smy < FlxG.height * 0.6f)
				{
					if (InputManager.IsNewKeyPress(Keys.RightControl) || InputManager.IsNewKeyPress(Keys.LeftControl))
					{
						bInDeadZone = false;
						bInstantMove = true;
					}
					else
					{
						bInDeadZone = true;
					}

				}
				else
				{
					if (!InputManager.IsMouseJustMoved())
					{
						if (InputManager.IsNewKeyPress(Keys.RightControl) || InputManager.IsNewKeyPress(Keys.LeftControl))
						{
							bInDeadZone = false;
							bInstantMove = true;
						}
					}
				}

				if (!bInDeadZone)
				{
					m_owner.x = m_owner.Level().Editor().getActorCursor().x;
					m_owner.y = m_owner.Level().Editor().getActorCursor().y;
					if (bInstantMove)
					{
						FlxG.doInstantFollow();
					}
				}
			}
		}
		else if (MACRO.DEBUG)
		{
			if (InputManager.IsNewKeyPress(Keys.F11))
			{
				_previousLevelDeferred();
			}
			else if (InputManager.IsNewKeyPress(Keys.F12))
			{
				_nextLevelDeferred();
			}
			else if (InputManager.IsNewKeyPress(Keys.F9))
			{
				FlxG.showBounds = !FlxG.showBounds;
			}
			else if (InputManager.IsNewKeyPress(Keys.F10))
			{
				FlxSoundManager.Mute();
			}
			else if (InputManager.IsNewKeyPress(Keys.F4))
			{
				m_bCanBeHurt = !m_bCanBeHurt;
				FlxG.flash.start(m_bCanBeHurt ? Color.Red() : Color.Pink(), 0.4f);
			}
			else if (InputManager.IsNewKeyPress(Keys.F5))
			{
				if (Actor.CanDrillAlmostOneThing())
				{
					Actor.SetCanBeDrilled(Actor.NothingToDrillStep, false);
				}
				else
				{
					Actor.SetCanBeDrilled(Actor.UpdateDrillStep01, true);
				}

				FlxG.flash.start(Actor.CanBeDrilled(Actor.UpdateDrillStep01) ? Color.Pink() : Color.Red(), 0.4f);
			}
			else if (InputManager.IsNewKeyPress(Keys.F6))
			{
				Actor.SetCanBeDrilled(Actor.UpdateDrillStep02, !Actor.CanBeDrilled(Actor.UpdateDrillStep02));
				FlxG.flash.start(Actor.CanBeDrilled(Actor.UpdateDrillStep02) ? Color.Pink() : Color.Red(), 0.4f);
			}
			else if (InputManager.IsNewKeyPress(Keys.F7))
			{
				Actor.SetCanBeDrilled(Actor.UpdateDrillStep03, !Actor.CanBeDrilled(Actor.UpdateDrillStep03));
				FlxG.flash.start(Actor.CanBeDrilled(Actor.UpdateDrillStep03) ? Color.Pink() : Color.Red(), 0.4f);
			}
			else if (InputManager.IsNewKeyPress(Keys.F8))
			{
				if (PlayMode() == PlayerBehaviour.ePlayerMode.ePlayerMode_Bloc)
				{
					GameVars.PlayerCanDoLines(GameVars.PlayerCanDoLines() > 0 ? 0 : 1);
					FlxG.flash.start(GameVars.PlayerCanDoLines() > 0 ? Color.Pink() : Color.Red(), 0.4f);
				}
				else
				{
					GameVars.PlayerCanDoPuzzle(GameVars.PlayerCanDoPuzzle() > 0 ? 0 : 1);
					FlxG.flash.start(GameVars.PlayerCanDoPuzzle() > 0 ? Color.Pink() : Color.Red(), 0.4f);
				}

				m_materialHub.sync();
			}
		}
	}

	/**
	 * Zeroes acceleration and velocity each frame and moves the owner directly at MoveTargetSpeed;
	 * the D-pad counts only when editing is not allowed.
	 */
	protected void _handleGrabMovement()
	{
		if (m_bDebugGrabMove)
		{
			m_owner.acceleration = Vector2.Zero();
			m_owner.velocity = Vector2.Zero();

			boolean bAllowEdit = LauncherState.AllowEdit();
			if (InputManager.IsButtonDown(Buttons.LeftThumbstickLeft) || (!bAllowEdit && InputManager.IsButtonDown(Buttons.DPadLeft)))
			{
				m_owner.x -= FlxG.elapsed * MoveTargetSpeed;
			}
			else if (InputManager.IsButtonDown(Buttons.LeftThumbstickRight) || (!bAllowEdit && InputManager.IsButtonDown(Buttons.DPadRight)))
			{
				m_owner.x += FlxG.elapsed * MoveTargetSpeed;
			}

			if (InputManager.IsButtonDown(Buttons.LeftThumbstickUp) || (!bAllowEdit && InputManager.IsButtonDown(Buttons.DPadUp)))
			{
				m_owner.y -= FlxG.elapsed * MoveTargetSpeed;
			}
			else if (InputManager.IsButtonDown(Buttons.LeftThumbstickDown) || (!bAllowEdit && InputManager.IsButtonDown(Buttons.DPadDown)))
			{
				m_owner.y += FlxG.elapsed * MoveTargetSpeed;
			}


		}
	}

	/**
	 * The four direction helpers read the left stick, and the D-pad only when editing is not
	 * allowed.
	 */
	protected boolean _leftDown()
	{
		return (InputManager.IsButtonDown(Buttons.LeftThumbstickLeft) || (!LauncherState.AllowEdit() && InputManager.IsButtonDown(Buttons.DPadLeft)));
	}

	protected boolean _rightDown()
	{
		return (InputManager.IsButtonDown(Buttons.LeftThumbstickRight) || (!LauncherState.AllowEdit() && InputManager.IsButtonDown(Buttons.DPadRight)));
	}

	protected boolean _upDown()
	{
		return (InputManager.IsButtonDown(Buttons.LeftThumbstickUp) || (!LauncherState.AllowEdit() && InputManager.IsButtonDown(Buttons.DPadUp)));
	}

	protected boolean _downDown()
	{
		return (InputManager.IsButtonDown(Buttons.LeftThumbstickDown) || (!LauncherState.AllowEdit() && InputManager.IsButtonDown(Buttons.DPadDown)));
	}

	/**
	 * In MarioBros mode, turning around while jumping or falling drops the run, so reversing in
	 * the air loses speed.
	 */
	protected void _changeFacing(FlxSprite.Flx2DFacing _newFacing)
	{
		if (m_owner.facing() != _newFacing)
		{
			m_owner.facing(_newFacing);

			if (m_jumpType == eJumpType.eJumpType_MarioBros)
			{
				if (m_animState == eAnimState.eAnimState_Jump || m_animState == eAnimState.eAnimState_Fall)
				{
					_setRunningFlag(false);
				}
			}
		}
	}

	/**
	 * Clears the retry state, stops the quake, restarts the level and clears m_bFadeLaunched so
	 * the next life can explode again.
	 */
	protected void _fadeComplete(Object sender, Object e)
	{
		m_timePressedRetry = 0.0f;

		FlxG.quake.stop();

		m_bResetInitiated = false;
		m_owner.Level().restart();

		m_bFadeLaunched = false;

	}



	/**
	 * The end sound restarts from the beginning and is skipped while jumping; nothing plays when
	 * the start and stop sounds are disabled.
	 */
	protected void _playDrillEnd()
	{
		if (m_bPlayDrillStartStop)
		{
			if (m_sndDrillEnd.playing())
			{
				m_sndDrillEnd.stop();
			}

			if (m_animState != eAnimState.eAnimState_Jump)
			{
				m_sndDrillEnd.play();
			}
		}

	}

	/**
	 * Drives the drill eye from m_bDrilling and whether anything can be drilled at all. Reversing
	 * mid-animation starts the opposite animation at the mirrored frame: with 8 frames at frame 2,
	 * the reverse starts at 8 - 2 - 1 = 5. Stopping in goOut or turn ends both loops and plays the
	 * end sound.
	 */
	protected void _checkEyeAnim()
	{
		boolean bDrilling = (m_bDrilling && Actor.CanDrillAlmostOneThing());
		switch (m_eyeAnimState)
		{
			case eAnimEyeState_idle:
				if (bDrilling)
				{
					m_eye.play("goOut");
					m_eyeAnimState = eAnimEyeState.eAnimEyeState_goOut;
					if (m_bPlayDrillStartStop)
					{
						if (m_sndDrillStart.playing())
						{
							m_sndDrillStart.stop();
						}
						// The start sound is skipped when drilling begins on the frame a fall
						// ends, but the animation still starts.
						if (m_animStateOld != eAnimState.eAnimState_Fall)
							m_sndDrillStart.play();
					}
					if (m_bPlayAleaOnDrillStartStop)
						m_sndAlea.play();
				}
				break;
			case eAnimEyeState_goOut:
				if (bDrilling)
				{
					if (m_eye.finished)
					{
						m_eye.play("turn");
						if (m_bDrillOnlyOnContact)
						{
							m_eye.CurAnim().changeDelay(m_eyeDrillTurnIdleFactor);
						}
						m_eyeAnimState = eAnimEyeState.eAnimEyeState_turn;
					}
				}
				else
				{
					m_eye.play("goIn", false, m_eye.CurAnim().frames.length - m_eye.CurFrame() - 1);
					m_eyeAnimState = eAnimEyeState.eAnimEyeState_goIn;

					if (m_sndDrillLoop.playing())
					{
						m_sndDrillLoop.stop();
					}

					if (m_sndDrillLoopInactive.playing())
					{
						m_sndDrillLoopInactive.stop();
					}

					_playDrillEnd();
					if (m_bPlayAleaOnDrillStartStop)
						m_sndAlea.play();
				}
				break;
			case eAnimEyeState_goIn:
				if (bDrilling)
				{
					m_eye.play("goOut", false, m_eye.CurAnim().frames.length - m_eye.CurFrame() - 1);
					m_eyeAnimState = eAnimEyeState.eAnimEyeState_goOut;

				}
				else
				{
					if (m_eye.finished)
					{
						m_eyeAnimState = eAnimEyeState.eAnimEyeState_idle;
					}
				}
				break;
			case eAnimEyeState_turn:
				if (bDrilling)
				{
					// With drilling only on contact, the turn animation runs at normal speed only
					// while touching a bloc and is slowed with changeDelay otherwise. The contact
					// loop plays during contact; after m_drillLoopToDrillNoContactLoopDelay
					// seconds without contact the inactive loop replaces it.
					if (!m_bDrillOnlyOnContact || (m_bDrillOnlyOnContact && m_bDrillContact))
					{
						if (m_bDrillContact)
						{
							if (!m_sndDrillLoop.playing())
							{
								if (m_sndDrillLoopInactive.playing())
								{
									m_sndDrillLoopInactive.stop();
								}
								m_sndDrillLoop.play();
								if (m_bDrillOnlyOnContact)
								{
									m_eye.CurAnim().restaureOriginalDelay();
								}
							}
						}
						else
						{
							if (!m_sndDrillLoopInactive.playing() && m_timeElapsedDrillNoContact >= m_drillLoopToDrillNoContactLoopDelay)
							{
								if (m_sndDrillLoop.playing())
								{
									m_sndDrillLoop.stop();
								}
								m_sndDrillLoopInactive.play();
							}
						}
					}
					else if (m_bDrillOnlyOnContact && !m_bDrillContact)
					{
						if (m_sndDrillLoop.playing())
						{
							m_sndDrillLoop.stop();
							m_eye.CurAnim().changeDelay(m_eyeDrillTurnIdleFactor);
						}
						if (m_sndDrillLoopInactive.playing())
						{
							m_sndDrillLoopInactive.stop();
						}
					}
				}
				else
				{
					m_eye.play("goIn");
					m_eyeAnimState = eAnimEyeState.eAnimEyeState_goIn;

					if (m_sndDrillLoop.playing())
					{
						m_sndDrillLoop.stop();
					}

					if (m_sndDrillLoopInactive.playing())
					{
						m_sndDrillLoopInactive.stop();
					}

					_playDrillEnd();
					if (m_bPlayAleaOnDrillStartStop)
						m_sndAlea.play();
				}
				break;
			default:
				break;

		}
	}

	/**
	 * Debug only: D-pad left and right cycle materials including empty ones when saving levels to
	 * disk is allowed, and up and down change the selected material's count by one.
	 */
	protected void _checkDebugTweakCollectable()
	{
		if (LauncherState.AllowEdit() || MACRO.DEBUG)
		{
			if (InputManager.IsNewButtonPress(Buttons.DPadRight))
			{
				if (MACRO.ALLOW_SAVE_LEVEL_ON_DISK)
				{
					_selectNextMaterial(true, true);
				}
			}
			else if (InputManager.IsNewButtonPress(Buttons.DPadLeft))
			{
				if (MACRO.ALLOW_SAVE_LEVEL_ON_DISK)
				{
					_selectNextMaterial(false, true);
				}
			}
			else
			{
				if (InputManager.IsNewButtonPress(Buttons.DPadDown))
				{
					_increaseDecreaseCollectableIndex(m_selectedIndex, false);
					m_materialHub.sync();
				}
				else if (InputManager.IsNewButtonPress(Buttons.DPadUp))
				{
					_increaseDecreaseCollectableIndex(m_selectedIndex, true);
					m_materialHub.sync();
				}
			}
		}
	}


	/**
	 * The run button counts only while a direction is held. In MarioBros mode, releasing it during
	 * a jump keeps it pressed for TimeRunButtonDelay (0.2 s: released 0.1 s ago still counts). A
	 * run already under way continues through that window and through any airborne turn, but the
	 * window never starts a new run.
	 */
	protected void _checkRunningMode()
	{
		boolean bGoodDelay = false;
		if (m_playMode == ePlayerMode.ePlayerMode_Move)
		{
			boolean runButtonDown = InputManager.IsButtonDown(Buttons.X) || InputManager.IsButtonDown(Buttons.RightTrigger);
			boolean bStickLeftRight = _leftDown() || _rightDown();
			if (!bStickLeftRight)
			{
				runButtonDown = false;
			}

			if (m_jumpType == eJumpType.eJumpType_MarioBros && bStickLeftRight)
			{
				if (runButtonDown)
				{
					m_timeSinceJustReleasedRunButton = 0.0f;
				}
				else
				{
					m_timeSinceJustReleasedRunButton += FlxG.elapsed;
					if (m_animState == eAnimState.eAnimState_Jump && m_timeSinceJustReleasedRunButton < TimeRunButtonDelay)
					{
						runButtonDown = true;
						bGoodDelay = true;
					}
				}
			}

			if (m_bRunning && !runButtonDown)
			{
				boolean bCanWalk = true;
				if (m_jumpType == eJumpType.eJumpType_MarioBros && bStickLeftRight &&
					(m_animState == eAnimState.eAnimState_Jump || m_animState == eAnimState.eAnimState_Fall)
				)
				{
					bCanWalk = false;
				}

				if (bCanWalk)
				{

					_setRunningFlag(false);
				}
			}
			else if (!m_bRunning && runButtonDown)
			{
				boolean bCanRun = true;
				if (m_jumpType == eJumpType.eJumpType_MarioBros &&
					(m_animState == eAnimState.eAnimState_Jump || m_animState == eAnimState.eAnimState_Fall) &&
					bGoodDelay
				)
				{
					bCanRun = false;
				}

				if (bCanRun)
				{
					_setRunningFlag(true);
				}
			}
		}
	}

	/**
	 * Re-applies the speed cap and drag for the new gait, since both come from m_bRunning in
	 * _initVariables.
	 */
	protected void _setRunningFlag(boolean _bRunning)
	{
		m_bRunning = _bRunning;
		_initVariables(false);
	}

	/**
	 * On a change, bloc mode also updates the spawner's material and plays the shift sound; the
	 * HUD resyncs either way.
	 */
	protected boolean _selectNextMaterial(boolean _toTheRight, boolean _bCanSelectNull)
	{
		if (_selectNextCollectableIndex(_toTheRight, _bCanSelectNull))
		{
			if (m_playMode == ePlayerMode.ePlayerMode_Bloc)
			{
				m_blocSpawner.syncMaterial();
				m_sndShift.play();
			}

			m_materialHub.sync();
			return true;
		}

		return false;
	}

	/**
	 * m_playModeOld is updated even when the mode does not change. On a real change the old mode's
	 * leave step runs before the switch, then the owner's physics flags and, in playable levels,
	 * the HUD are updated.
	 */
	protected void _setMode(ePlayerMode _mode)
	{
		m_playModeOld = m_playMode;
		if (m_playMode != _mode)
		{
			_leaveOldMode();

			m_playMode = _mode;
			initOwnerCaltavikProperties();
			if (m_owner.Level().PlayableMode() )
				m_materialHub.enterNewMode(m_playMode);
		}
	}

	/**
	 * Reads m_playModeOld, which _setMode has just set to the mode being left; only move and
	 * camera modes have leave steps.
	 */
	protected void _leaveOldMode()
	{
		switch (m_playModeOld)
		{
			case ePlayerMode_Move:
				_leaveMoveMode();
				break;
			case ePlayerMode_Camera:
				_leaveCameraMode();
				break;
			default:
				break;
		}
	}

	/**
	 * Clears drilling and running first, so the eye and running checks that follow retract the
	 * drill and drop the run, then restores walk physics.
	 */
	protected void _leaveMoveMode()
	{
		m_bDrilling = false;
		m_bRunning = false;
		m_owner.acceleration.X = 0;
		_checkRunningMode();
		_checkEyeAnim();
		_initVariables(false);
	}

	protected void _enterScreenshotInProgressMode()
	{
		if (m_playMode != ePlayerMode.ePlayerMode_CameraScreenshotInProgress)
		{
			_setMode(ePlayerMode.ePlayerMode_CameraScreenshotInProgress);
		}
	}

	/**
	 * Hides the owner, fixes the animation in the Screenshot state, hides the puzzle tint, enters
	 * screenshot camera mode and disables damage for the rest of the session.
	 */
	protected void _enterScreenshotMode()
	{
		if (m_playMode != ePlayerMode.ePlayerMode_CameraScreenshot)
		{
			m_bTakeScreenshot = true;
			m_owner.alpha(0.0f);
			_checkAnimState(eAnimState.eAnimState_Screenshot);
			_hideFullscreenQuad();
			_setMode(ePlayerMode.ePlayerMode_CameraScreenshot);
			m_bCanBeHurt = false;
		}
	}

	/**
	 * Leaving bloc mode: flash, hide the tint, turn off the level's puzzle mode and deactivate the
	 * spawner; in line-scan mode the camera goes back to following the player.
	 */
	protected void _enterMoveMode()
	{
		if (m_playMode != ePlayerMode.ePlayerMode_Move)
		{
			FlxG.flash.start(Color.White(), 0.5f);
			_hideFullscreenQuad();
			_setMode(ePlayerMode.ePlayerMode_Move);

			m_owner.Level().PuzzleMode(false);
            m_blocSpawner.endActivation();
			if (m_blocSpawner.UseLineScan())
			{
				_puzzleOutFollowInit();
			}

			_syncCollectableHud();
		}
	}

	/**
	 * Entering bloc mode stains the level with the puzzle colour, shows the tint and stops the
	 * owner; line-scan mode also snaps the player to the tile grid and recentres the camera before
	 * the spawner activates.
	 */
	protected void _enterBlocMode()
	{
		if (m_playMode != ePlayerMode.ePlayerMode_Bloc)
		{
			FlxG.flash.start(Color.DarkGreen(), 0.5f);
			m_owner.Level().colorizeForBlocMode(GameVars.PuzzleColorStain(), true);
			_showFullscreenQuad();
			_setMode(ePlayerMode.ePlayerMode_Bloc);

			m_owner.Level().PuzzleMode(true);
			m_owner.velocity = Vector2.Zero();
			if (m_blocSpawner.UseLineScan())
			{
				_puzzleFollowInit();
			}

			m_blocSpawner.beginActivation();
			_syncCollectableHud();
		}
	}

	/**
	 * While the level is in edit mode the player is forced back into move mode every frame.
	 */
	protected void _checkMode()
	{
		if (m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Edit)
		{
			_enterMoveMode();
		}
	}

	public int getCollectableSelectedIndex()
	{
		return m_selectedIndex;
	}

	/**
	 * If the selection is empty, it moves to the lowest non-empty index; when every counter is
	 * zero it stays where it is.
	 */
	public void checkCollectableSelectedIndex()
	{
		if (m_collectableCounters[m_selectedIndex] == 0)
		{
			int correctIndex = -1;
			for (int i = 0; i < m_collectableCounters.length; i++)
			{
				if (m_collectableCounters[i] > 0)
				{
					correctIndex = i;
					break;
				}
			}

			if (correctIndex > -1 && correctIndex < m_collectableCounters.length)
			{
				m_selectedIndex = correctIndex;
			}
		}
	}

	/**
	 * Walks in the given direction with wraparound until it finds a non-empty slot, or any slot
	 * when _bCanSelectNull is set. With counters [0, 3, 0, 2] and index 1 to the right, it skips 2
	 * and selects 3; from 3 it wraps to 1. If only the old slot qualifies, the search returns to
	 * it and reports no change.
	 */
	protected boolean _selectNextCollectableIndex(boolean _toTheRight, boolean _bCanSelectNull)
	{
		int oldIndex = m_selectedIndex;

		int step = _toTheRight ? 1 : -1;

		int cur = m_selectedIndex;

		boolean bFound = false;
		do
		{
			cur += step;
			if (cur < 0)
			{
				cur = m_collectableCounters.length - 1;
			}
			else if (cur >= m_collectableCounters.length)
				cur = 0;

			if (m_collectableCounters[cur] > 0 || _bCanSelectNull)
			{
				m_selectedIndex = cur;
				bFound = true;
			}
		}
		while (cur != oldIndex && !bFound);


		////////////////////////////////////:
		/// \brief If change, return true.
		////////////////////////////////////:
		if (m_selectedIndex != oldIndex)
		{
			return true;
		}

		return false;
	}

	/**
	 * The selection may already have moved when the count hit zero, so the check below runs
	 * against the new index; the HUD resyncs even when nothing was taken.
	 */
	public void decreaseCurrentCollectableStock()
	{
		if (m_collectableCounters[m_selectedIndex] > 0)
		{
			_increaseDecreaseCollectableIndex(m_selectedIndex, false);
			if (m_collectableCounters[m_selectedIndex] == 0)
			{
				_selectNextMaterial(true, false);
			}
		}

		m_materialHub.sync();
	}

	/**
	 * Takes one bloc from the lowest non-empty index rather than the selected one, and returns
	 * false without touching the HUD when every counter is zero.
	 */
	public boolean decreaseCollectableStock()
	{
		boolean doable = false;
		for (int i = 0; i < m_collectableCounters.length; i++)
		{
			if (m_collectableCounters[i] > 0)
			{
				_increaseDecreaseCollectableIndex(i, false);
				doable = true;
				break;
			}
		}

		if (doable)
			m_materialHub.syncDigits();
		return doable;
	}

	/**
	 * Materials outside the collectable range are ignored instead of indexing the counters out of
	 * range.
	 */
	public void increaseCollectableStock(Actor.eActorMaterial _mat)
	{
		int matIndex = _mat.ordinal();
		if (matIndex >= Actor.FirstCollectableMatIdHACK() && matIndex <= Actor.LastCollectableMatIdHACK())
		{
			matIndex -= Actor.FirstCollectableMatIdHACK();
			_increaseDecreaseCollectableIndex(matIndex, true);
		}
	}

	/**
	 * Selects the material only if it is collectable, differs from the current one and has stock;
	 * the spawner and HUD are then resynced.
	 */
	public void changeCollectableIndex(Actor.eActorMaterial _mat)
	{
		int matIndex = _mat.ordinal();
		if (matIndex >= Actor.FirstCollectableMatIdHACK() && matIndex <= Actor.LastCollectableMatIdHACK())
		{
			matIndex -= Actor.FirstCollectableMatIdHACK();
			if (m_selectedIndex != matIndex && m_collectableCounters[matIndex] > 0)
			{
				m_selectedIndex = matIndex;
				m_blocSpawner.syncMaterial();
				m_materialHub.sync();
			}
		}
	}


	protected void _makeHologramAppear()
	{
		m_hologramPuzzleZone.show();
	}

	protected void _positionnateHologramInMiddleScreen()
	{
		m_hologramPuzzleZone.updateMiddleScreenPosition(false);
	}


	/**
	 * The value is stored even before init has built the HUD, so _updateLevelStats can use it; the
	 * HUD is updated only when it exists.
	 */
	public void initCustomPar(int _communityPar)
	{
		m_customParCommunity = _communityPar;

		if (m_materialHub != null)
		{
			m_materialHub.initializeCustomPar(_communityPar);
			_requireUpdateHud();
		}
	}
}
