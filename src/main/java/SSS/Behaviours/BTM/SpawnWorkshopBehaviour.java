/*
 * Runs an in-level workshop that grants an upgrade (lines, puzzles or a higher drillable material)
 * once the player holds enough of each required material and drops into it. init builds at once,
 * or in community mode defers that work to the first update; _init reads the parameters, decides
 * whether the upgrade is still owed, builds the child actors on a 3x3 tile footprint around the
 * owner and picks the start state. update polls a state machine whose transitions all go through
 * _goTo, which runs each state's entry action before storing it. The Upgrading state hands off to
 * a second machine in _updateUpgrading. Required amounts come from the integer parameters, which
 * _indicateMaterialNeeded, _canOpen and _consumePlayerMaterial all read.
 */
package SSS.Behaviours.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Point;

import SSS.Actor;
import SSS.Actor.eActorMaterial;
import SSS.Actor.eGenericMessage;
import SSS.Actor.eSpecialFlag;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.BehaviourParameter;
import SSS.Behaviours.BTM.PlayerBehaviour.eAnimState;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.BlocksSoundsManager.eBlocSoundEvent;
import SSS.SssGroup;

import java.util.Map.Entry;

import org.caltavik.FlxG;
import org.caltavik.FlxSound;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class SpawnWorkshopBehaviour extends Behaviour {

	/**
	 * Main workshop states; IdleDone has no case in update, so a workshop that reaches it stays
	 * there for good.
	 */
	public enum eWorkshopState {
		eWorkshopState_ShowItSelf,
		eWorkshopState_Closed,
		eWorkshopState_Opened,
		eWorkshopState_Closing,
		eWorkshopState_Opening,
		eWorkshopState_AttractingCam,
		eWorkshopState_AttractingCamDone,
		eWorkshopState_Upgrading,
		eWorkshopState_UpgradingDone,
		eWorkshopState_IdleDone,
	}
	
	/**
	 * Changed only through _goTo, so a state's entry action always runs before update sees it.
	 */
	eWorkshopState 			m_state = eWorkshopState.eWorkshopState_Closed;
	
	/**
	 * Steps of the upgrade sequence, advanced by _updateUpgrading only while m_state is Upgrading.
	 */
	public enum eUpgradingState {
		eUpgradingState_WaitingIdle,
		eUpgradingState_CloseDoor,
		eUpgradingState_BlinkStep1,
		eUpgradingState_PutOnTop,
		eUpgradingState_Done,
	}
	
	eUpgradingState 		m_upgradeState = eUpgradingState.eUpgradingState_WaitingIdle;
	/**
	 * Seconds gathered toward the next 0.5 s light step, reset to 0 at each step.
	 */
	float 					m_upgradeElapsed = 0;
	/**
	 * Counts light steps and indexes the LightAnim row to show; it is never reset.
	 */
	int 					m_upgradeCounter = 0;

	public enum eLighAnim {
		eLighAnim_None,
		eLighAnim_Sequence,
		eLighAnim_SequenceReverse,
		eLighAnim_AllBlink,
	}
	eLighAnim 				m_lightAnim = eLighAnim.eLighAnim_None;
	/**
	 * True from the white flash start until its callback; UpgradingDone waits for it to clear.
	 */
	boolean 				m_bflashing = false;
	/**
	 * Keeps _makeUpgrade from granting twice; _init sets it when nothing was owed.
	 */
	boolean 				m_bUpdgradeDone = false;
	
	/**
	 * Set when an upgrade is owed, so the first opening goes through AttractingCam.
	 */
	boolean 				m_bNeedShowOpeningOnCam = false;
	/**
	 * Set by the LookAtCallback message; cleared in Opened when the camera is given back.
	 */
	boolean 				m_bHaveCamFocus = false;
	float 					m_timeFocus = 0;
	/**
	 * Seconds the camera stays on the open workshop before it is handed back to the player.
	 */
	static float 			TimeFocusMax = 1.0f;
	
	/**
	 * First unlock id that maps to a material, or Unknown when none does.
	 */
	eActorMaterial 			m_matUpgradeOrUnknown = eActorMaterial.eActorMaterial_Unknown;
	boolean 				m_bUnlockPuzzle = false;
	boolean 				m_bUnlockLine = false;
	
	/**
	 * Makes the first update call _init when init deferred it.
	 */
	boolean 				m_bNeedDeferredInit = false;
	String 					m_dialogUIEnd = null;
	FlxSound 				m_sndUpgraded = null;
	FlxSound 				m_sndUpgrading = null;
	FlxSound 				m_sndOpen = null;
	FlxSound 				m_sndClose = null;

	/**
	 * Reused carrier whose material tells the player which stock a message refers to.
	 */
	Actor 					m_fakeActor = new Actor();
	
	Actor 					m_groundsActors[] = null;
	/**
	 * Tile offsets from the owner, forming a U: left column, bottom row, right column. The last
	 * entry (2,0) becomes the special "hack" block.
	 */
	static Point 			m_groundsActorsOffsets[] = {
		new Point(0, 0),
		new Point(0, 1),
		new Point(0, 2),
		new Point(1, 2),
		new Point(2, 2),
		new Point(2, 1),
		new Point(2, 0),
	};
	
	Actor 					m_lightActors[] = null;
	/**
	 * The seven ground tiles plus the top middle tile (1,0), giving eight lights around the ring.
	 */
	static Point 			m_lightActorsOffsets[] = {
		new Point(0, 0),
		new Point(0, 1),
		new Point(0, 2),
		new Point(1, 2),
		new Point(2, 2),
		new Point(2, 1),
		new Point(2, 0),
		new Point(1, 0),
	};

	/**
	 * One row per light step and one column per light actor. The lit light walks around the ring,
	 * and the last row turns all lights off.
	 */
	static boolean 			LightAnim[][] = 
		{
			{ true, false, false, false, false, false, false, false },
			{ false, true, false, false, false, false, false, false },
			{ false, false, true, false, false, false, false, false },
			{ false, false, false, true, false, false, false, false },
			{ false, false, false, false, true, false, false, false },
			{ false, false, false, false, false, true, false, false },
			{ false, false, false, false, false, false, true, false },
			{ false, false, false, false, false, false, false, true },
			{ false, false, false, false, false, false, false, false },
		};
	/**
	 * 9 rows × 8 columns = 72; dividing by the 8 light actors gives back the row count of 9.
	 */
	static int 				LightAnimLength = LightAnim.length * LightAnim[0].length;

	Actor 					m_centralCaches[];
	/**
	 * Middle column, top two tiles; the hatch sits at index 0 and the plus sign at index 1.
	 */
	static Point 			m_centralCachesOffsets[] = {
		new Point(1, 0),
		new Point(1, 1),
	};

	/**
	 * Invisible physics blocks on the two middle tiles. They block while the hatch is closed and
	 * get NoCollidePhysic while it is opened. Index 0 is the overlap test that starts the upgrade
	 * and the surface the player is put on afterwards.
	 */
	Actor 					m_inivibleCollisions[];
	
	/**
	 * Background hatch; update polls its finished flag to learn when open and close animations
	 * end.
	 */
	Actor					m_hatch;
	Actor 					m_plusSign;
	
	public SpawnWorkshopBehaviour(String _id, Actor _owner, eActorMaterial _material) {
		super(_id, _owner, _material);
	}

	@Override
	protected void initOwnerCaltavikProperties() {
		// override to do nothing
	}

 	/**
 	 * Exact, case-sensitive linear search; an empty array gives false, and idSearched must not be
 	 * null because equals is called on it.
 	 */
 	protected boolean 			unlockStuffIdContained(String unlockStuffId[], String idSearched) {
		for (int i = 0; i < unlockStuffId.length; i++) {
			if (idSearched.equals(unlockStuffId[i])) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Order of the ids decides which material wins when several are listed; ids with no known
	 * material name are skipped.
	 */
	protected eActorMaterial 	getFirstMaterialOrUnknown(String unlockStuffId[]) {
		for (int i = 0; i < unlockStuffId.length; i++) {
			if (Actor.DoesFriendlyMaterialNamesContain(unlockStuffId[i])) {
				return Actor.MaterialNameEnumDictionnary.get(unlockStuffId[i]);
			}
		}
		return eActorMaterial.eActorMaterial_Unknown;
	}
	
	/**
	 * In community mode _init waits for the first update, and the owner is hidden meanwhile in
	 * playable mode.
	 */
	@Override
	public void init() {
		
		if (GameVars.GameCommunityMode()) {
			m_bNeedDeferredInit = true;
			if (m_owner.Level().PlayableMode()) {
				m_owner.alpha(0);
			}
		} else {
			m_bNeedDeferredInit = false;
			_init();
		}
	}
	
	/**
	 * Does nothing outside playable mode, so the actors, sounds and start state exist only there.
	 * For example, "line" with PlayerCanDoLines() == 0 means an upgrade is owed and the start
	 * state is ShowItSelf; with 1 it goes straight to IdleDone.
	 */
	protected void _init() {
		
		if (m_owner.Level().PlayableMode()) {
			boolean bNeedUpgrade = false;
			String test = getStringParameter("unlockableStuffId");
			// Split on bare commas with no trimming, so spaces stay part of each id.
			String unlockStuffId[] = test.split(",");
			
			m_bUnlockPuzzle = unlockStuffIdContained(unlockStuffId, "puzzle");
			if (m_bUnlockPuzzle) {
				if (GameVars.PlayerCanDoPuzzle() == 0) {
					bNeedUpgrade = true;
				}
			}
			
			m_bUnlockLine = unlockStuffIdContained(unlockStuffId, "line");
			if (m_bUnlockLine) {
				if (GameVars.PlayerCanDoLines() == 0) {
					bNeedUpgrade = true;
				}
			}
			
			m_matUpgradeOrUnknown = getFirstMaterialOrUnknown(unlockStuffId);
			if (m_matUpgradeOrUnknown != eActorMaterial.eActorMaterial_Unknown) {
				// A material is owed only when its ordinal is above the current maximum drillable
				// id.
				if (GameVars.MaxDrillableMatId() < m_matUpgradeOrUnknown.ordinal()) {
					bNeedUpgrade = true;
				}
			}

			// May be null or empty, and UpgradingDone then starts no dialog.
			m_dialogUIEnd = getStringParameter("dialogUpgradeIdOrNil");
			
			// The owner itself is hidden; the built child actors draw the workshop.
			m_owner.alpha(0);
			
			// Must run before _goTo, because the entry actions use m_hatch, m_plusSign and
			// m_inivibleCollisions.
			_buildActors();
			
			if (!bNeedUpgrade) {
				m_bUpdgradeDone = true;
				_goTo(eWorkshopState.eWorkshopState_IdleDone);
			} else {
				m_plusSign.play("li_plus_on");
				m_bNeedShowOpeningOnCam = true;
				m_bUpdgradeDone = false;
				_goTo(eWorkshopState.eWorkshopState_ShowItSelf);
			}

			// Loading sounds after _goTo works because neither the IdleDone nor the ShowItSelf
			// entry action plays a sound.
			m_sndUpgraded = new FlxSound();
			m_sndUpgraded.loadEmbedded(getStringParameter("SndUpgraded"), false, true, true);

			m_sndOpen = new FlxSound();
			m_sndOpen.loadEmbedded(getStringParameter("SndOpen"), false, true, true);

			m_sndClose = new FlxSound();
			m_sndClose.loadEmbedded(getStringParameter("SndClose"), false, true, true);
			
			m_sndUpgrading = new FlxSound();
			m_sndUpgrading.loadEmbedded(getStringParameter("SndUpgrading"), true, true, false);
		}
	}

	/**
	 * Every child is placed at owner position plus offset times TileStep; with a step of 16,
	 * offset (2,1) lands at x+32, y+16. Only ground blocks and invisible collisions go to the
	 * physics layer.
	 */
	protected void _buildActors() {
		Actor actor = null;
		
		m_groundsActors = new Actor[m_groundsActorsOffsets.length];
		// Index 6, the (2,0) tile.
		int specialId = m_groundsActors.length - 1;
		for (int i = 0; i < m_groundsActors.length; i++) {
			if (i == specialId) {
				actor = m_owner.Level().instanciateActor("workshopElementsBloc");
				actor.play("hack");
			} else {
				actor = m_owner.Level().instanciateActor("workshopBloc");
			}
			actor.x = m_owner.x + m_groundsActorsOffsets[i].X * GameVars.TileStep();
			actor.y = m_owner.y + m_groundsActorsOffsets[i].Y * GameVars.TileStep();
			actor.fixed = true;
			actor.moves = true;
			
			if (i == specialId) {
				// The special block is registered unremovable instead of getting components like
				// the others.
				m_owner.Level().BlocManager().registerUnremovableBloc(actor);
			} else {
				actor.createComponents(m_owner.Level(), false);
			}
			m_owner.Level().addActorToLayer(m_owner.Level().LayerPhysics(), actor);

			m_groundsActors[i] = actor;
		}
		
		m_inivibleCollisions = new Actor[m_centralCachesOffsets.length];
		for (int i = 0; i < m_inivibleCollisions.length; i++) {
			actor = m_owner.Level().instanciateActor("workshopBloc");
			actor.x = m_owner.x + m_centralCachesOffsets[i].X * GameVars.TileStep();
			actor.y = m_owner.y + m_centralCachesOffsets[i].Y * GameVars.TileStep();
			actor.fixed = true;
			actor.moves = true;
			// Collision only; the central caches drawn over the same tiles give the visuals.
			actor.alpha(0);
			actor.createComponents(m_owner.Level(), false);
			m_owner.Level().addActorToLayer(m_owner.Level().LayerPhysics(), actor);

			m_inivibleCollisions[i] = actor;
		}
		
		m_centralCaches = new Actor[m_centralCachesOffsets.length];
		for (int i = 0; i < m_centralCaches.length; i++) {
			actor = m_owner.Level().instanciateActor("workshopElementsBloc");
			actor.x = m_owner.x + m_centralCachesOffsets[i].X * GameVars.TileStep();
			actor.y = m_owner.y + m_centralCachesOffsets[i].Y * GameVars.TileStep();
			actor.play("front");

			m_centralCaches[i] = actor;
			((SssGroup) m_owner.Level().LayerForeGround().get(0)).add(actor);
		}
		
		m_lightActors = new Actor[m_lightActorsOffsets.length];
		for (int i = 0; i < m_lightActorsOffsets.length; i++) {
			actor = m_owner.Level().instanciateActor("workshopElementsBloc");
			actor.x = m_owner.x + m_lightActorsOffsets[i].X * GameVars.TileStep();
			actor.y = m_owner.y + m_lightActorsOffsets[i].Y * GameVars.TileStep();
			actor.play("li_sq_off");

			m_lightActors[i] = actor;
			((SssGroup) m_owner.Level().LayerForeGround().get(1)).add(actor);
		}
	
		m_plusSign = m_owner.Level().instanciateActor("workshopElementsBloc");
		m_plusSign.x = m_owner.x + m_centralCachesOffsets[1].X * GameVars.TileStep();
		m_plusSign.y = m_owner.y + m_centralCachesOffsets[1].Y * GameVars.TileStep();
		m_plusSign.play("li_plus_off");
		((SssGroup) m_owner.Level().LayerForeGround().get(1)).add(m_plusSign);
		
		m_hatch = m_owner.Level().instanciateActor("workshopElementsBloc");
		m_hatch.x = m_owner.x + m_centralCachesOffsets[0].X * GameVars.TileStep();
		m_hatch.y = m_owner.y + m_centralCachesOffsets[0].Y * GameVars.TileStep();
		m_hatch.play("close");
		((SssGroup) m_owner.Level().LayerBackGround().get(0)).add(m_hatch);
	}

	@Override
	public void deinit() {
		// Stops the looped upgrade sound if the behaviour is torn down mid-sequence.
		if (m_sndUpgrading != null) {
			if (m_sndUpgrading.playing()) {
				m_sndUpgrading.stop();
			}
		}
	}

	@Override
	public void update() {
		
		// Runs once, before the mode check below.
		if (m_bNeedDeferredInit) {
			_init();
			m_bNeedDeferredInit = false;
		}
		
		// Outside playable mode, or in puzzle mode, nothing advances, not even the light update.
		if (!m_owner.Level().PlayableMode() || m_owner.Level().PuzzleMode()) {
			return;
		}
		
		switch (m_state) {
		// Lasts one frame: it posts the needed amounts to the player, then goes to Closed.
		case eWorkshopState_ShowItSelf: {
			
			_indicateMaterialNeeded();
			_goTo(eWorkshopState.eWorkshopState_Closed);
		}
			break;
		case eWorkshopState_Closed: {
			if (_canOpen()) {
				// Polled every frame; the sound event fires once, on the opening transition.
				m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_AllOreGathered, m_owner);
				_goTo(eWorkshopState.eWorkshopState_Opening);			
			}
		}
			break;
		case eWorkshopState_Opened: {
			// After a camera attraction, holds focus for TimeFocusMax seconds, then asks the
			// player to take the camera back.
			if (m_bHaveCamFocus) {
				m_timeFocus += FlxG.elapsed;
				if (m_timeFocus > TimeFocusMax) {
					m_bHaveCamFocus = false;
					m_owner.Level().MainPlayer().handleGenericMessage(eGenericMessage.eGenericMessage_LookAtGiveBack, m_owner);
				}
			} else {
				// Closes again if the player no longer carries enough material.
				if (!_canOpen()) {
					_goTo(eWorkshopState.eWorkshopState_Closing);
					
				} else {
					// The upgrade starts only when a falling player overlaps the top invisible
					// block, meaning they dropped into the open shaft.
					if (m_owner.Level().MainPlayerBehaviour().isAnimState(eAnimState.eAnimState_Fall)) {				
						if (m_owner.Level().MainPlayer().overlaps(m_inivibleCollisions[0])) {
							_goTo(eWorkshopState.eWorkshopState_Upgrading);			
						}
					}
				}
			}
		}
			break;
		case eWorkshopState_Closing: {
			if (m_hatch.finished) {
				_goTo(eWorkshopState.eWorkshopState_Closed);
			}
		}
			break;
		case eWorkshopState_Opening: {
			if (m_hatch.finished) {
				_goTo(eWorkshopState.eWorkshopState_Opened);
			}
		}
			break;
		case eWorkshopState_AttractingCam: {
			if (m_bHaveCamFocus) {
				_goTo(eWorkshopState.eWorkshopState_Opening);
			}
		}
			break;
		case eWorkshopState_Upgrading: {
			if (_updateUpgrading()) {
				_goTo(eWorkshopState.eWorkshopState_UpgradingDone);
			}
		}
			break;
		case eWorkshopState_UpgradingDone: {
			// Waits for the flash to end before the optional closing dialog.
			if (!m_bflashing) {
				if (m_dialogUIEnd != null) {
					if (m_dialogUIEnd.length() > 0) {
				        m_owner.Level().DialogManager().startDialog(m_dialogUIEnd, null, null, null);
					}
				}
				_goTo(eWorkshopState.eWorkshopState_IdleDone);
			}
		}
			break;
		default:
			break;
		}
		
		_updateLightAnim();

	}

	protected void _updateLightAnim() {
		
	}

	/**
	 * Each positive integer parameter is read as a material name and amount. It sends one
	 * decrement per unit, so 3 sends three decrements, then resets that material's needed counter.
	 */
	protected void _consumePlayerMaterial() {
		int amount = 0;
		for (Entry<String,BehaviourParameter<Integer>> matAmount : IntParamsDictionary().entrySet()) {
			amount = matAmount.getValue().getValue();
			if (amount > 0) {
				m_fakeActor.Material(Actor.MaterialNameEnumDictionnary.get(matAmount.getKey()));	
				for (int i = 0 ; i < amount; i++) {
					m_owner.Level().MainPlayerBehaviour().handleGenericMessage(eGenericMessage.eGenericMessage_DecrementMaterialStock, m_fakeActor);	
				}
				
				m_owner.Level().MainPlayerBehaviour().handleGenericMessage(eGenericMessage.eGenericMessage_ResetCollectableNeededCounters, m_fakeActor);
			}
		}
	}

	/**
	 * Adds one needed unit per required unit; these are cleared per material by the reset in
	 * _consumePlayerMaterial.
	 */
	protected void _indicateMaterialNeeded() {
		int amount = 0;
		for (Entry<String,BehaviourParameter<Integer>> matAmount : IntParamsDictionary().entrySet()) {
			amount = matAmount.getValue().getValue();
			if (amount > 0) {
				m_fakeActor.Material(Actor.MaterialNameEnumDictionnary.get(matAmount.getKey()));	
				for (int i = 0 ; i < amount; i++) {
					m_owner.Level().MainPlayerBehaviour().handleGenericMessage(eGenericMessage.eGenericMessage_IncrementMaterialStockNeeded, m_fakeActor);	
				}
			}
		}
	}
	
	/**
	 * Returns true only on the frame PutOnTop runs.
	 */
	protected boolean _updateUpgrading() {
		boolean bDone = false;
		
		switch (m_upgradeState) {
		case eUpgradingState_WaitingIdle: {
			// Waits for the player to land and go idle before shutting the hatch over them.
			if (m_owner.Level().MainPlayerBehaviour().isAnimState(eAnimState.eAnimState_Idle)) {
				_closeDoor();
				m_upgradeState = eUpgradingState.eUpgradingState_CloseDoor;
			}
		}
			break;
		case eUpgradingState_CloseDoor: {
			if (m_hatch.finished) {
				// Sets the closed pose and makes the collision blocks solid again before the
				// lights start.
				_hatchCloseInit();
				m_sndUpgrading.play();
				m_upgradeState = eUpgradingState.eUpgradingState_BlinkStep1;				
			}
		}
			break;
		case eUpgradingState_BlinkStep1: {

			m_upgradeElapsed += FlxG.elapsed;
			
			// Steps every 0.5 s; counters 1 to 8 show LightAnim rows 1 to 8, so row 0 is never
			// shown and the sequence ends at counter 9, about 4.5 s in.
			if (m_upgradeElapsed > 0.5f) {
				m_upgradeElapsed = 0;
				
				m_upgradeCounter++;
				if (m_upgradeCounter < LightAnimLength / m_lightActors.length) {
					for (int i = 0; i < m_lightActors.length; i++) {
						if (LightAnim[m_upgradeCounter][i]) {
							m_lightActors[i].play("li_sq_on");
						} else {
							m_lightActors[i].play("li_sq_off");
						}
					}
				} else {
					m_sndUpgrading.stop();
					m_upgradeState = eUpgradingState.eUpgradingState_PutOnTop;
				}
			}
		}
			break;
		case eUpgradingState_PutOnTop: {
			m_bflashing = true;
			FlxG.flash.start(Color.White(), 0.8f, m_onFlashEnd, true);
			_makeUpgrade();
			// Moves the player up to stand on top of the upper collision block: block y minus
			// player height.
			m_owner.Level().MainPlayer().y = m_inivibleCollisions[0].y - m_owner.Level().MainPlayer().height;
			
			m_upgradeState = eUpgradingState.eUpgradingState_Done;
			bDone = true;
			
			_validateAchievements();
		}
			break;
		default:
			break;
		}
		
		return bDone;
	}

	/**
	 * Main game mode only. A line unlock takes priority and a puzzle unlock earns none. Material
	 * tiers rely on enum order: Jade or later earns one achievement, Iron up to Jade the other.
	 */
	protected void _validateAchievements() {
		if (GameVars.GameMode() == GameMode.GameMode_Main) {
			if (m_bUnlockLine) {
				AchievementManager.Instance().unlockAchievementDeferred("ACH_TETROBOT_1_0");
			} else {
				if (!m_bUnlockPuzzle) {
					if (m_matUpgradeOrUnknown != eActorMaterial.eActorMaterial_Unknown) {				
						if (m_matUpgradeOrUnknown.ordinal() >= eActorMaterial.eActorMaterial_Jade.ordinal()) {
							AchievementManager.Instance().unlockAchievementDeferred("ACH_TETROBOT_1_2");
						} else if (m_matUpgradeOrUnknown.ordinal() >= eActorMaterial.eActorMaterial_Iron.ordinal()) {
							AchievementManager.Instance().unlockAchievementDeferred("ACH_TETROBOT_1_1");
						}
					}						
				}
			}		
		}
	}
	
	protected void _onFlashEnd(Object sender, Object e) {
		m_bflashing = false;
	}
	
	protected void _makeUpgrade() {
		// MaxDrillableMatId is only raised, never lowered; material is consumed after the upgrade
		// message.
		if (!m_bUpdgradeDone) {
			if (m_bUnlockLine) {
				GameVars.PlayerCanDoLines(1);
			}
			if (m_bUnlockPuzzle) {
				GameVars.PlayerCanDoPuzzle(1);
			}
			if (m_matUpgradeOrUnknown != eActorMaterial.eActorMaterial_Unknown) {
				if (GameVars.MaxDrillableMatId() < m_matUpgradeOrUnknown.ordinal()) {
					GameVars.MaxDrillableMatId(m_matUpgradeOrUnknown.ordinal());
				}
			}
			
			m_owner.Level().MainPlayerBehaviour().handleGenericMessage(eGenericMessage.eGenericMessage_UpdateUpgrade, m_owner);
			m_bUpdgradeDone = true;
			m_sndUpgraded.play();
	
			_consumePlayerMaterial();
		}
	}
	
	protected void _closeDoor() {
		
		m_sndClose.play();
		m_hatch.play("close", true);
	}
	
	/**
	 * Runs the entry action for the new state, then stores it.
	 */
	protected void _goTo(eWorkshopState _state) {
		
		switch (_state) {
		case eWorkshopState_Closed:
			_hatchCloseInit();
			break;
		case eWorkshopState_Opened:
			// Makes the middle blocks passable so the player can fall into the shaft.
			for (int i = 0; i < m_inivibleCollisions.length; i++) {
				m_inivibleCollisions[i].addFlag(eSpecialFlag.eSpecialFlag_NoCollidePhysic);		
			}
			break;
		case eWorkshopState_Closing:
			_closeDoor();
			break;
			
		case eWorkshopState_Opening: {
			// The first opening is redirected to AttractingCam and returns early, so m_state
			// becomes AttractingCam. Once focus arrives, update calls _goTo(Opening) again with
			// the flag cleared, and the hatch opens.
			if (m_bNeedShowOpeningOnCam) {
				m_bNeedShowOpeningOnCam = false;
				_goTo(eWorkshopState.eWorkshopState_AttractingCam);
				return;
			}
			m_sndOpen.play();
			m_hatch.play("open", true);
		} 
			break;
		case eWorkshopState_ShowItSelf:
			_hatchCloseInit();
			break;
		case eWorkshopState_AttractingCam:
			m_owner.Level().MainPlayer().handleGenericMessage(eGenericMessage.eGenericMessage_RequestLookAtWithCallback, m_owner);
			break;
		case eWorkshopState_Upgrading:
			// Starts the player-control hand-off, ended by the matching message on UpgradingDone.
			m_owner.Level().MainPlayerBehaviour().handleGenericMessage(eGenericMessage.eGenericMessage_DialogControlPlayerBegin, m_owner);
			break;
		case eWorkshopState_UpgradingDone:
			m_plusSign.play("li_plus_off");
			m_owner.Level().MainPlayerBehaviour().handleGenericMessage(eGenericMessage.eGenericMessage_DialogControlPlayerEnd, m_owner);
			break;
		default:
								
			break;
		}
		
		m_state = _state;
	}

	/**
	 * Shared by Closed, ShowItSelf and the upgrade sequence to restore solid blocks and the closed
	 * hatch pose.
	 */
	protected void _hatchCloseInit() {
		for (int i = 0; i < m_inivibleCollisions.length; i++) {
			m_inivibleCollisions[i].removeFlag(eSpecialFlag.eSpecialFlag_NoCollidePhysic);
		}
		m_hatch.play("closed");
	}
	
	/**
	 * True when every positive requirement is met, and also when none exists. For example, needing
	 * 3 and holding 2 gives false; the loop does not stop at the first shortfall.
	 */
	protected boolean _canOpen() {
		
		boolean bRes = true;
		int amount = 0;
		PlayerBehaviour playerBehaviour = m_owner.Level().MainPlayerBehaviour();
		
		for (Entry<String,BehaviourParameter<Integer>> matAmount : IntParamsDictionary().entrySet()) {
			amount = matAmount.getValue().getValue();
			if (amount > 0) {
				eActorMaterial material = Actor.MaterialNameEnumDictionnary.get(matAmount.getKey());
			 	if (playerBehaviour.getCollectableAmount(material) < amount) {
					bRes = false;
				}
			}
		}
		
		return bRes;
	}
	
	@Override
	public void checkCollisions() {
		
	}

	@Override
	public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId) {
		
	}

	@Override
	public void handleGenericMessage(eGenericMessage _message, Actor _sender) {
		// Only the camera callback is handled; the flag it sets unblocks AttractingCam and starts
		// the focus timer in Opened.
		switch (_message) {
		case eGenericMessage_LookAtCallback:
			m_bHaveCamFocus = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Passed to FlxG.flash.start so the end of the flash clears m_bflashing.
	 */
	CallbackSimple 			m_onFlashEnd = new CallbackSimple() {
			
			@Override
			public void onCallback(Object _sender, Object _args) {
				_onFlashEnd(_sender, _args);
			}
		};
	}
