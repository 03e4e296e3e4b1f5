/*
 * Runs one grid block in the level. Each frame, update advances the block's falling, sliding, TNT
 * countdown, burn/melt/eat life states, drill wear and shake effects. handleGenericMessage turns
 * contacts from the player, enemies and neighbouring blocks into those states. The block keeps its
 * slot in the BlocManager grid in step with its position, and remembers the cell it registered
 * under in m_idColLast/m_idLineLast so it can be unregistered from that cell after moving. Blocks
 * that can fall, slide, explode, burn, melt or be eaten listen for puzzle-mode changes so they can
 * freeze or snap to the grid, and update does nothing while puzzle mode is on.
 */
package SSS.Behaviours.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;
import Microsoft.Xna.Framework.MathHelper;

import SSS.Actor;
import SSS.Actor.eActorMaterial;
import SSS.Actor.eGenericMessage;
import SSS.Actor.eSpecialFlag;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.Behaviours.BTM.EnnemyBehaviour.eConsistance;
import SSS.Level.eLevelMode;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.BlocManager;
import SSS.Managers.BTM.BlocksSoundsManager.eBlocSoundEvent;
import SSS.Managers.BTM.Particle.KaboomParticleEffect;
import SSS.SssGroup;
import SSS.Util.Utility;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class BlocBehaviour extends Behaviour {

	/**
	 * Fractions of drill wear (m_elapsedDrillTime / m_drillTime) that pick the crack frame in
	 * render. The tests use strict bounds, so exactly 0.5 or 1.0 matches none of the first three
	 * ranges and falls to render's last branch.
	 */
	static final float MinBreakThBeg = 0.0f;
	static final float MinBreakThEnd = 0.5f;
	static final float MedBreakThBeg = 0.5f;
	static final float MedBreakThEnd = 1.0f;
	static final float MaxBreakThBeg = 1.0f;

	/**
	 * Ids handed to the overlap helpers and passed back to onOverlapsCallback, so one callback can
	 * tell which kind of overlap fired.
	 */
	static final int CallbackId_PieceBlocOverlapsExistingPhysics		= 0;
	static final int CallbackId_PieceBlocOverlapsExistingCharacter		= 1;
	static final int CallbackId_PieceBlocOverlapsExistingEnnemy			= 2;
	
	// Falling
	float SpeedFall     				= 500f;
	boolean m_bCanSlide					= false;
	boolean m_bSliding					= false;
	/**
	 * +1 moves right and -1 moves left; _setSliding picks the side away from the main player.
	 */
	float m_slidingSide					= 1f;
	boolean m_bCanFall					= false;
	boolean m_bFalling					= false;
	/**
	 * Timer shared by the pre-fall shake, the drill shake and the TNT shake; _setFalling resets it
	 * on every change of falling state.
	 */
	float m_timeShaking					= 0f;
	/**
	 * Cleared when the block comes to rest off the grid, on a character or beside a sticky pink
	 * neighbour. While it is false, _updateFall skips both the slot-below test and the shake
	 * delay. Landing or stopping a slide on an exact cell sets it again.
	 */
	boolean m_bAlignedGridOverlap		= true;
	boolean m_bCanExplode				= false;
	boolean m_bExploding				= false;
	/**
	 * Seconds left before a triggered TNT block goes off; reset from GameVars each time the
	 * explosion starts.
	 */
	float m_timeExplodeCountDown		= 1.0f;
	public boolean Sliding() { return m_bSliding; }
	public boolean Falling() { return m_bFalling; }
	boolean m_bDestroyed				= false;
	
	// Drill
	float m_drillTime                   = 0.5f;
	float m_elapsedDrillTime            = 0f;
	/**
	 * Set by _handleDrillMessage and cleared at the end of every _updateDrill, so wear only grows
	 * on frames where a drill message arrived since the previous update.
	 */
	boolean m_bDrilled                  = false;
	/**
	 * A fake drill still adds wear and shakes the block, but never kills it, and its wear decays
	 * twice as fast.
	 */
	boolean m_bDrilledFake				= false;
	/**
	 * Static, so one crack sprite is shared by every block. It is created by the first block
	 * initialised in playable mode, sized from that block, and moved onto each block just before
	 * drawing it.
	 */
	static FlxSprite m_BreakAnim       	= null;
	
	// Jump contact
	boolean m_bJumpShake				= false;
	boolean m_bObstructShake			= false;
	float m_elapsedJumpShakeTime		= 0f;
	
	// Die
	boolean m_bDieAnim					= false;
	float m_elapsedTimeMove				= 0f;
	/**
	 * Seconds the dying block takes to fly from its place to the player once it has shrunk.
	 */
	static float TimeMoveMax			= 0.15f;
	
	// Bloc manager
	int m_idLineLast					= -1;
	int	m_idColLast						= -1;
	
	// Shake
	static float ShakeSpeed				= 20f;
	static float ShakeAmplitude			= 4f;
	static float SlideSpeed				= 400f;
	static float ShakeSpeedDrill		= 100f;
	static float ShakeAmplitudeDrill	= 3f;
	static float ShakeSpeedJump			= 100f;
	static float ShakeAmplitudeJump		= 3f;
	static float ShakeJumpTime			= 0.2f;
	
	// registered as puzzle mode change listener
	boolean m_bRegisteredForPuzzleModeChange = false;

	// life control
	enum eLifeControl
	{
		/**
		 * Burning, Metlting and Eating are waiting states. Each KillingBy* state runs once in
		 * _updateLifeControl and moves straight on to Killed.
		 */
		eLifeControl_LetLive,
		eLifeControl_Burning,
		eLifeControl_Metlting,
		eLifeControl_Killing,
		eLifeControl_KillingByBurn,
		eLifeControl_KillingByMelt,
		eLifeControl_Killed,
		eLifeControl_Eating,
		eLifeControl_KillingByEat,
	}  
	eLifeControl m_lifeControl = eLifeControl.eLifeControl_LetLive;
	/**
	 * Read from GameVars when the behaviour is built; only the Eating state counts it down.
	 */
	float m_delayBeforeDying = GameVars.ChocolateDestroyDelay();
	
	boolean m_bRegisteredInBlocManager = false;
	
	public BlocBehaviour(String _id, Actor _owner, eActorMaterial _material) {
		super(_id, _owner, _material);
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
		// All game-play setup is limited to playable mode, so editor blocks never enter the grid
		// and never listen for puzzle mode.
		if (m_owner.Level().PlayableMode())
		{
			m_owner.removeFlag(eSpecialFlag.eSpecialFlag_RenderOverall);
			
			if (Actor.CanFallDependingMaterial(m_owner.Material()))
			{
				_setCanFall(true);// note : leave here, to be able to catch eGenericMessage_PuzzleModeEnter
			}
			
			if (Actor.CanSlideDependingMaterial(m_owner.Material()))
			{
				_setCanSlide(true);
				_setCanFall(true);// note : leave here, to be able to catch eGenericMessage_PuzzleModeEnter
			}
			
			if (Actor.CanExplodeMaterial(m_owner.Material()))
			{
				_setCanExplode(true);
			}

			// Passing true records the starting cell in m_idColLast/m_idLineLast, which later
			// unregistrations by last ids depend on.
			_registerInBlocManager(true);
			
			// Only the first block to reach this creates the shared crack sprite; later blocks
			// reuse it with the first block's size.
			if (m_BreakAnim == null)
			{
				m_BreakAnim = m_owner.Level().instanciateSprite("break_anim");
				m_BreakAnim.width = m_owner.width;
				m_BreakAnim.height = m_owner.height;
				m_BreakAnim.offset = m_owner.offset;
			}
			// note : retrieve trigger emitters that might be used
			if (Material() == eActorMaterial.eActorMaterial_Ice)
			{
				// Reserved up front because _launchMelt triggers this emitter when an ice block
				// melts.
				m_owner.Level().ParticleManager().reserveEmitterTrigger("IceExplode");
			}
		}

		// Auto-animated unbreakable blocks loop the animation named by their animId parameter and
		// stop receiving behaviour updates.
		if (Material() == eActorMaterial.eActorMaterial_UnbreakableAutoAnim)
		{
			m_owner.play(getStringParameter("animId"));
			m_owner.CanUpdateBehaviour(false);
			
			_checkPassiveFlag();
		}
		else if (Material() == eActorMaterial.eActorMaterial_Paint)
		{
			_changeColorBasedOnProperties();
		}
	}
	
	protected void _changeColorBasedOnProperties()
	{
		// Each channel is clamped to 0..255, so a parameter of 300 gives 255 and -5 gives 0.
		int r = Utility.Clamp(getIntParameter("c1_R"),0,255);
		int g = Utility.Clamp(getIntParameter("c2_G"),0,255);
		int b = Utility.Clamp(getIntParameter("c3_B"),0,255);
		int a = Utility.Clamp(getIntParameter("c4_A"),0,255);
		m_owner.color( new Color(r,g,b) );
		// In play, alpha is exactly a/255, so 128 gives about 0.5. In the editor, any a of 40 or
		// less is raised to 40/255 so the block stays visible.
		if (m_owner.Level().PlayableMode())
		{
			m_owner.alpha(a / 255.0f);
		}
		else if (a <= 40)
		{
			m_owner.alpha(0.15686275f); // keep nearly transparent paint visible in the editor
		}
		else
		{
			m_owner.alpha(a / 255.0f);
		}
	}
	
	/**
	 * The ability to fall is tied to puzzle-mode listening: enabling it adds the owner as a
	 * listener, and disabling it removes the listener.
	 */
	protected void _setCanFall(boolean _bCanFall)
	{
		m_bCanFall = _bCanFall;
		
		if (m_bCanFall)
		{
			_registerPuzzleModeChanged();
		}
		else
		{
			_unregisterPuzzleModeChanged();
		}
	}
	
	protected void _setFalling(boolean _bFalling)
	{
		// Acts only on a real change, so repeating the current value does nothing. Shake is
		// cleared in both directions because falling and resting both start from an unshaken pose.
		if (m_bCanFall && m_bFalling != _bFalling)
		{
			m_timeShaking = 0f;
			m_bFalling = _bFalling;
			m_owner.NeedRoundedSorting(_bFalling);
			m_owner.Shake(false);
			m_owner.ShakeX(0f);
			m_owner.ShakeY(0f);
			
			if (_bFalling) 
			{
				m_owner.addFlag(eSpecialFlag.eSpecialFlag_Falling);
				m_owner.removeFlag(eSpecialFlag.eSpecialFlag_FallBlockedByPlayer);
				
				m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_FallBegin,m_owner);
				// The cell being left is recorded so that per-frame re-registration during the
				// fall unregisters from the right slot.
				_computeCurrentIdInBlocManager();
			}
			else
			{
				m_owner.removeFlag(eSpecialFlag.eSpecialFlag_Falling);
				
				// A block that stops on top of the player is flagged so other code can tell the
				// fall was blocked by the player.
				if (_playerCollisionBelow())
				{
					m_owner.addFlag(eSpecialFlag.eSpecialFlag_FallBlockedByPlayer);
				}
				
				m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_FallEnd,m_owner);
				// Only a landing exactly on a cell re-registers the block under its new cell and
				// plays the land sound. A stop partway, on a character, keeps whatever
				// registration the per-frame checks last made.
				if (m_owner.Level().BlocManager().isAlignedWithGrid(m_owner))
				{
					m_bAlignedGridOverlap = true;
					_unregisterInBlocManager(true);
					_registerInBlocManager(true);
					
					// Clay falls once and then loses the ability to fall until a PlayerRun message
					// turns it back on.
					if (Material() == eActorMaterial.eActorMaterial_Clay)
					{
						_setCanFall(false);
					}

					m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_Land,m_owner);
				}
			}
		}
	}
	
	protected void _setCanExplode(boolean _bCanExplode)
	{
		m_bCanExplode = _bCanExplode;
	}

	protected void _setExploding(boolean _bExplode)
	{
		// Needs m_bCanExplode from init, and reacts only to a change, so repeated drill hits do
		// not restart the countdown.
		if (m_bCanExplode && m_bExploding != _bExplode) 
		{
			m_bExploding = _bExplode;
			if (_bExplode)
			{
				_registerPuzzleModeChanged();
				m_owner.play("exploding");
				m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_TntTrigger,m_owner);
				// The countdown is the configured number of seconds; _updateExplode spends it and
				// speeds up the animation as it runs out.
				m_timeExplodeCountDown = 1.0f * GameVars.NumSecondBeforeTntExplode();
			}
		}
	}
	
	protected void _setCanSlide(boolean _bCanSlide)
	{
		m_bCanSlide = _bCanSlide;

		if (m_bCanSlide)
		{
			_registerPuzzleModeChanged();
		}
		else
		{
			_unregisterPuzzleModeChanged();
		}
	}
	
	protected void _setSliding(boolean _bSliding)
	{
		if (m_bCanSlide && m_bSliding != _bSliding) 
		{
			// With the ChocolatePinkStick option on, pink chocolate that has a diagonal neighbour
			// of the same material refuses to slide.
			if (_bSliding && GameVars.ChocolatePinkStick() && m_material == eActorMaterial.eActorMaterial_PinkChocolate && m_owner.Level().BlocManager().isAnyNeighbourActorsDiagonalsSameMaterial(m_owner))
			{
				return;
			}
			// A player standing left of the block pushes it right (+1); otherwise it goes left.
			if (m_owner.Level().MainPlayer().x < m_owner.x) 
			{
				m_slidingSide = 1.0f; 
			}
			else
			{
				m_slidingSide = -1.0f; 
			}
			
			boolean canSetSlide = true;
			if (_bSliding)
			{
				// On the grid, the target is the cell beside the block's bottom-left cell on the
				// slide side; if it holds another block, the slide is refused. For example, a
				// block in column 5 pushed from the left checks column 6 on its own line. Off the
				// grid, the slide is always allowed.
				if (m_owner.Level().BlocManager().isAlignedWithGrid(m_owner))
				{
					m_owner.Level().BlocManager().getPointGridLocation(m_owner.getLeft(),m_owner.getBottom()-0.1f,BlocManager.idCol,BlocManager.idLine);
					int idCol = BlocManager.idCol.get();
					int idLine = BlocManager.idLine.get();
				
					idCol = m_slidingSide > 0.0f ? idCol + 1 : idCol - 1 ;
		
					if (m_owner.Level().BlocManager().isBlocSlotOccupied(idLine, idCol, m_owner))
					{
						canSetSlide = false;
					}
				}
				else
				{
					canSetSlide = true;
				}
			}
			
			if (canSetSlide)
			{
				m_bSliding = _bSliding;
				
				if (_bSliding)
				{
					// Registration follows the block while it moves; stopping on an exact cell
					// re-registers it there.
					_checkRegisterInBlocManager();
				}
				else
				{
					if (m_owner.Level().BlocManager().isAlignedWithGrid(m_owner))
					{
						m_bAlignedGridOverlap = true;
						_checkRegisterInBlocManager();
					}
				}
			}
			
		}
	}

	protected void _registerInBlocManager(boolean _updateLastIds)
	{
		if (m_owner.Dying())
		{
			return;
		}
		// Registration happens at most once at a time, only in Play or Test mode, and never for a
		// destroyed or dying block.
		if (!m_bDestroyed && !m_bRegisteredInBlocManager && (m_owner.Level().Mode() == eLevelMode.eLevelMode_Play || m_owner.Level().Mode() == eLevelMode.eLevelMode_Test))
		{
			m_bRegisteredInBlocManager = true;
			// Ground materials go to the unremovable set, which has no per-cell bookkeeping here.
			if (Actor.IsConsirededAsGround(m_owner.Material()))
			{
				m_owner.Level().BlocManager().registerUnremovableBloc(m_owner);
			}
			else if (_updateLastIds)
			{
				// The manager writes the cell it used into its shared static holders; they are
				// copied at once because any later manager call can overwrite them.
				m_owner.Level().BlocManager().registerRemovableBloc(m_owner,BlocManager.m_idColLast,BlocManager.m_idLineLast,true);
				m_idColLast = BlocManager.m_idColLast.get();
				m_idLineLast = BlocManager.m_idLineLast.get();
			}
			else
			{
				m_owner.Level().BlocManager().registerRemovableBloc(m_owner);
			}
		}
	}
	
	protected void _computeCurrentIdInBlocManager()
	{
		// Records the cell the actor currently occupies without touching its registration.
		m_owner.Level().BlocManager().getActorGridLocation(m_owner,BlocManager.m_idColLast,BlocManager.m_idLineLast);
		m_idColLast = BlocManager.m_idColLast.get();
		m_idLineLast = BlocManager.m_idLineLast.get();
	}
	
	protected void _checkRegisterInBlocManager()
	{
		// Re-registers only when the cell under the block differs from the last registered one, so
		// a moving block changes slot once per cell it crosses.
		m_owner.Level().BlocManager().getActorGridLocation(m_owner,BlocManager.idCol,BlocManager.idLine);
		int idCol = BlocManager.idCol.get();
		int idLine = BlocManager.idLine.get();
		
		if (idCol != m_idColLast || idLine != m_idLineLast)
		{
			_unregisterInBlocManager(true);
			_registerInBlocManager(true);
		}
	}
	
	protected void _repositionnateFallingOrSlidingOnGrid()
	{
		// we are not necessarily on grid, so the m_idColLast / m_idLineLast are not to be trusted
		boolean needRegisterUpdate = false;
		
		m_owner.Level().BlocManager().getActorGridLocation(m_owner,BlocManager.idCol,BlocManager.idLine);
		int idCol = BlocManager.idCol.get();
		int idLine = BlocManager.idLine.get();
		// The cell that holds the point just above the centre is where the block is snapped. When
		// it differs from the actor's own grid location, the block is unregistered from the old
		// cell and registered again after it moves.
		m_owner.Level().BlocManager().getPointGridLocation(m_owner.getCenterX(),m_owner.getCenterY()-0.01f,BlocManager.idCol,BlocManager.idLine);
		int idColRepositioned = BlocManager.idCol.get();
		int idLineRepositionned = BlocManager.idLine.get();
		if (idColRepositioned != idCol || idLine != idLineRepositionned)
		{
			needRegisterUpdate = true;
			idCol = idColRepositioned;
			idLine = idLineRepositionned;
		}
		
		if (needRegisterUpdate)
		{
			_unregisterInBlocManager(true);
		}
		
		m_owner.x = idCol * GameVars.TileStep();
		m_owner.y = -idLine * GameVars.TileStep() - m_owner.height; // note : align Y to the bottom
		
		if (needRegisterUpdate)
		{
			_registerInBlocManager(true);
		}		
	}
	
	protected void _unregisterInBlocManager(boolean _bUseLastIds)
	{
		// Does nothing if the block is not registered. Passing true removes it from the cell
		// recorded at registration, which matters once the block has moved away from that cell.
		if (m_bRegisteredInBlocManager)
		{
			if (Actor.IsConsirededAsGround(m_owner.Material()))
			{
				m_owner.Level().BlocManager().unregisterUnremovableBloc(m_owner);
			}
			else if (_bUseLastIds)
			{
				m_owner.Level().BlocManager().unregisterRemovableBlocAtSafe(m_owner,m_idColLast,m_idLineLast);	
			}
			else
			{
				m_owner.Level().BlocManager().unregisterRemovableBlocSafe(m_owner);	
			}
			m_bRegisteredInBlocManager = false;
		}
	}
	
	@Override
	public void deinit() 
	{
		// Uses the manager's own lookup instead of the recorded cell when the behaviour is torn
		// down.
		_unregisterInBlocManager(false);
	}

	@Override
	public void update() 
	{
		// Puzzle mode freezes every block effect, the dying animation included.
		if (m_owner.Level().PuzzleMode())
		{
			return;
		}
		if (m_owner.Dying())
		{
			if (m_bDieAnim)
			{
				float scalexspeed = 10.0f;
				float scaleyspeed = 8.0f;
				float minscale = 0.2f;
				
				boolean bMove = false;
				// scaleX shrinks at 10 per second and scaleY at 8 per second, down to 0.2. bMove
				// is decided by the Y test alone because it runs last, so from scale 1 the flight
				// begins after about 0.1 s.
				if (m_owner.scaleX() > minscale)
				{
					m_owner.scaleX(m_owner.scaleX() - FlxG.elapsed * scalexspeed);
					bMove = false;
				}
				else
				{
					m_owner.scaleX(minscale);
					bMove = true;
				}	

				if (m_owner.scaleY() > minscale)
				{
					m_owner.scaleY(m_owner.scaleY() - FlxG.elapsed * scaleyspeed);
					bMove = false;
				}
				else
				{
					m_owner.scaleY(minscale);
					bMove = true;
				}
				
				if (bMove)
				{
					// The flag is set once so the flying block draws above the level, and its
					// bounding box is reset for the new scale.
					if (!m_owner.hasFlag(eSpecialFlag.eSpecialFlag_RenderOverall))
					{
						m_owner.addFlag(eSpecialFlag.eSpecialFlag_RenderOverall); 
						m_owner.reinitValueBBoxTweakRelated();
					}
					// move
					float playerx = m_owner.Level().MainPlayer().getCenterX();
					float playery = m_owner.Level().MainPlayer().getCenterY();
					float blocx = m_owner.getCenterX();
					float blocy = m_owner.getCenterY();
					
					// Each frame the lerp starts again from the current centre, so the block
					// covers a growing share of the remaining gap; at 0.075 of 0.15 s it moves
					// half of what is left.
					blocx = MathHelper.Lerp(blocx, playerx, m_elapsedTimeMove / TimeMoveMax);
					blocy = MathHelper.Lerp(blocy, playery, m_elapsedTimeMove / TimeMoveMax);
					m_owner.x = blocx - m_owner.width * 0.5f;
					m_owner.y = blocy - m_owner.height * 0.5f;
					
					// m_elapsedTimeMove is increased after this test, so the hand-over happens on
					// the first frame after more than 0.15 s has built up.
					if (m_elapsedTimeMove > TimeMoveMax)
					{
						if (Actor.IsInCollectableRangeHACK(m_owner.Material()))
						{
							// Collectable materials add to the player's stock before the block is
							// destroyed; clearing m_bDieAnim stops this branch from running again.
							m_owner.Level().MainPlayer().handleGenericMessage(eGenericMessage.eGenericMessage_IncrementMaterialStock,m_owner);
						}
						_destroy();
						m_bDieAnim = false;
					}
					
					m_elapsedTimeMove += FlxG.elapsed;
				}
			}
		}
		else
		{
			if (m_bExploding)
			{
				_updateExplode();
			}
			
			// A sliding block does not run fall logic; _updateSlide stops the slide over an empty
			// cell so the fall can take over on a later frame.
			if (m_bCanFall && !m_bSliding)
			{
				_updateFall();
			}

			if (m_bCanSlide)
			{
				_updateSlide();
			}
			
			if (m_lifeControl != eLifeControl.eLifeControl_LetLive)
			{
				_updateLifeControl();
			}
			
			// Runs every frame for drillable blocks, so wear decays whenever no drill message has
			// arrived since the previous frame.
			if (_canBeCollected())
			{
				_updateDrill(FlxG.elapsed, false, true);
			}
			
			// A jump shake wobbles vertically and takes priority over an obstruct shake, which
			// wobbles sideways; both last ShakeJumpTime seconds.
			if (m_bJumpShake)
			{
				m_owner.Shake(true);
				m_owner.ShakeY((float) Math.cos(m_elapsedJumpShakeTime * ShakeSpeedJump) * ShakeAmplitudeJump);
				m_elapsedJumpShakeTime += FlxG.elapsed;
				if (m_elapsedJumpShakeTime > ShakeJumpTime) 
				{
					m_bJumpShake = false;
					m_owner.Shake(false);
					m_owner.ShakeY(0f);
				}
			}
			else if (m_bObstructShake)
			{
				m_owner.Shake(true);
				m_owner.ShakeX((float) Math.cos(m_elapsedJumpShakeTime * ShakeSpeedJump) * ShakeAmplitudeJump);
				m_elapsedJumpShakeTime += FlxG.elapsed;
				if (m_elapsedJumpShakeTime > ShakeJumpTime) 
				{
					// The timer is reset here because DoorObstructed only raises the flag, while a
					// jump shake has its timer reset when _launchShake starts it.
					m_elapsedJumpShakeTime = 0f;
					m_bObstructShake = false;
					m_owner.Shake(false);
					m_owner.ShakeX(0f);
				}
			}
		}
	}
	
	protected void _updateDrill(float _step,boolean _bForce, boolean _bShake)
	{
		// Without a drill message, and when not forced, wear decays by a quarter of _step (half
		// with a fake drill); a full 0.5 s of wear takes 2 s to fade. A drill message or _bForce
		// adds _step to the wear instead.
		if (m_owner.Dying())
		{
			return;
		}
		
		if (!m_bDrilled && !_bForce)
		{
			if (m_elapsedDrillTime > 0f)
			{
				if (_bShake)
				{
					m_owner.Shake(false);
					m_owner.ShakeX(0f);
				}
				if (m_bDrilledFake)
				{
					_step *= 2.0f;
				}
	            m_elapsedDrillTime -= _step * 0.25f;
	
	            if (m_elapsedDrillTime <= 0f)
	            {
	            	m_elapsedDrillTime = 0f;
	          		// Once the wear is gone, the extra renderer is released, so render stops
	          		// drawing the crack.
	          		_unregisterRendererBehaviour();
	            }
			}
		}
		else
		{
			if (m_elapsedDrillTime <= 0f) 
			{
				// Starting from zero wear hooks the behaviour into rendering, so render draws the
				// crack.
				_registerRendererBehaviour(); 
			}

			float oldPerc = m_elapsedDrillTime / m_drillTime;
			m_elapsedDrillTime += (float)(_step);
			float perc = (float)(m_elapsedDrillTime / m_drillTime);

			// Each DrillBreakStep message fires when the wear fraction crosses 0, 0.5 or 1. With
			// m_drillTime 0.5 and one 0.1 s step from zero, perc becomes 0.2 and Step1 fires.
			if (oldPerc <= 0f && perc > 0f && perc < 0.5f)
			{
				m_owner.Level().MainPlayer().handleGenericMessage(eGenericMessage.eGenericMessage_DrillBreakStep1,m_owner);
			}
			else if (oldPerc < 0.5f && perc > 0.5f && perc < 1f)
			{
				m_owner.Level().MainPlayer().handleGenericMessage(eGenericMessage.eGenericMessage_DrillBreakStep2,m_owner);
			}
			else if (oldPerc < 1f && perc >= 1f)
			{
				m_owner.Level().MainPlayer().handleGenericMessage(eGenericMessage.eGenericMessage_DrillBreakStep3,m_owner);
			}

			// Only a real drill kills once the wear passes m_drillTime. The block is marked dying
			// and taken off the grid. A chest then releases its contents, paint vanishes at once,
			// and any other material plays the shrink-and-fly animation in update.
			if (m_elapsedDrillTime > m_drillTime && !m_bDrilledFake)
			{
				if (!Actor.IsInDrillableRange(m_owner.Material()))
				{
					if (m_owner.Material() == eActorMaterial.eActorMaterial_ChestBTM)
					{
						m_owner.Level().MainPlayer().handleGenericMessage(eGenericMessage.eGenericMessage_BTMGrabed,m_owner);
					}
				}
				m_owner.Dying(true);
				_unregisterInBlocManager(false);
		        if (m_owner.Material() == eActorMaterial.eActorMaterial_Chest)
		        {
		        	_chestDrilled();
		        }
		        else if (m_owner.Material() == eActorMaterial.eActorMaterial_Paint)// don't like to special case paintings, bah...
		        {
		        	_destroy();
		        }
		        else
		        {
		        	m_bDieAnim = true;
		        }
			}
			
			// The drill wobble is horizontal and halved for a fake drill; it reuses m_timeShaking
			// as its phase.
			if (_bShake)
			{
				m_owner.Shake(true);
				m_owner.ShakeX((float) Math.cos(m_timeShaking * ShakeSpeedDrill) * ShakeAmplitudeDrill);
				if (m_bDrilledFake)
				{
					m_owner.ShakeX(m_owner.ShakeX() * 0.5f);
				}
				m_timeShaking += FlxG.elapsed;
			}
		}
		
		// Cleared on every call, so the next frame decays the wear unless another drill message
		// arrives.
		m_bDrilled = false;
	}
	
	protected void _updateExplode()
	{
		if (m_bExploding)
		{
			m_timeExplodeCountDown -= FlxG.elapsed; 
			m_timeShaking += FlxG.elapsed;

			// The frame delay slides from the original delay down to a tenth of it as the
			// countdown runs out; halfway through, the delay is 0.1d + 0.5 * 0.9d = 0.55d.
			m_owner.CurAnim().changeDelay(MathHelper.Lerp(0.1f * m_owner.CurAnim().originalDelay, m_owner.CurAnim().originalDelay, m_timeExplodeCountDown / (1.0f * GameVars.NumSecondBeforeTntExplode())));
			
			// One beep per animation frame, so the beeps speed up along with the animation.
			if (m_owner.CurFrameJustChanged())
			{
				m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_TntBip, m_owner);
			}

			m_owner.Shake(true);
			m_owner.ShakeX((float) Math.cos(m_timeShaking * ShakeSpeed * 5.0f) * ShakeAmplitude * 0.5f);
			m_owner.ShakeY((float) Math.cos(m_timeShaking * ShakeSpeed * 5.0f) * ShakeAmplitude * 0.5f);
			
			// When the countdown passes zero, the block stops counting and starts the orange
			// kaboom emitter at its centre, passing itself as the owner.
			if (m_timeExplodeCountDown < 0)
			{
				m_bExploding = false;
				m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_TntExplode,m_owner);
				m_owner.Level().ParticleManager().startKaboomEmitter(m_owner.getCenterX(), m_owner.getCenterY(),m_owner,KaboomParticleEffect.Orange());
			}
		}
	}
	
	protected void _onKaboom()
	{
		// TNT blows all eight grid neighbours and any nearby character, then removes itself and
		// shakes the screen.
		_propagateNeighbourKill(true,eGenericMessage.eGenericMessage_TntBlow);

		_propagatePlayerAndEnnemiesKill();

		_destroy();
		FlxG.quake.start(0.01f, 0.25f);
	}
	
	protected void _propagatePlayerAndEnnemiesKill()
	{
		float myCx = m_owner.getCenterX();
		float myCy = m_owner.getCenterY();
		// The reach is 1.5 tiles, widened by each target's own radius. The test compares the
		// squared distance with the sum of both squared radii, so with a tile step of 32 this
		// block's share is 48 * 48 = 2304.
		float myRadiusSquared = GameVars.TileStep() * 1.5f;
		myRadiusSquared *= myRadiusSquared;
		_checkLivingActorBlowPropagate(m_owner.Level().MainPlayer(),myCx,myCy,myRadiusSquared);
		
		SssGroup ennemies = m_owner.Level().Ennemies();
		for (int i = 0; i < ennemies.members.size(); i++)
		{
			_checkLivingActorBlowPropagate((Actor) ennemies.members.get(i),myCx,myCy,myRadiusSquared);
		}
	}
	
	protected void _checkLivingActorBlowPropagate(Actor _actor, float _cx, float _cy, float _rSquared)
	{
		if (_actor != null)
		{
			float cx = _actor.getCenterX();
			float cy = _actor.getCenterY();
			float rSquared = _actor.getRadiusSquared();
			float distSquared = (cx-_cx)*(cx-_cx) + (cy-_cy)*(cy-_cy);
			// The test touches squares only, with no square root; null actors are skipped.
			if (distSquared <= _rSquared + rSquared)
			{
				_actor.handleGenericMessage(eGenericMessage.eGenericMessage_TntBlow, m_owner);
			}
		}
	}
	
	protected void _onPuzzleModeKaboom()
	{
		_destroy();
	}
	
	protected void _destroy()
	{
		// Cleanup runs once. m_bDestroyed is set before _setFalling and _setSliding are called, so
		// the re-registration inside them is refused.
		if (!m_bDestroyed)
		{
			m_owner.Dying(true);
			m_bDestroyed = true;
			_unregisterInBlocManager(false);
			m_owner.Level().removeActorsToPhysic(m_owner);
			// A listener that is destroyed while burning or falling also gets the closing sound of
			// that state.
			if (m_bRegisteredForPuzzleModeChange)
			{
				_unregisterPuzzleModeChanged();
				
				if (m_lifeControl == eLifeControl.eLifeControl_Burning)
				{
					m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_FireEnd,m_owner);
				}
				if (m_bFalling)
				{
					m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_FallEnd,m_owner);
				}
			}
			if (m_bFalling)
			{
				_setFalling(false);
			}
			if (m_bSliding)
			{
				_setSliding(false);
			}
		}
	}
	
	protected boolean _canBeCollected()
	{
		// Drillable materials are the ones that wear and decay in update.
		return Actor.CanBeDrilled(m_owner.Material());
	}
	
	protected void _updateFall()
	{
		if (m_bFalling)
		{
			// While falling, y grows toward the ground at SpeedFall units per second.
			m_owner.y += FlxG.elapsed * SpeedFall;
			
            // The ground is y = 0; reaching it pins the block with its bottom at 0 and skips the
            // rest of this frame.
            if (m_owner.y + m_owner.height > 0.0f)
            {
                m_owner.y = -m_owner.height;
                return;
            }
		}
		
		if (!m_bFalling)
		{
			// An on-grid block whose slot below is taken is resting, so any leftover shake is
			// cleared.
			if (m_bAlignedGridOverlap && m_owner.Level().BlocManager().isBlocSlotBelowOccupied(m_owner))
			{
				if (m_owner.Shake())
				{
					m_owner.Shake(false);
					m_owner.ShakeX(0f);
				}
			}
			else
			{
				// With ChocolatePinkStick on, pink chocolate with a same-material diagonal
				// neighbour stays put, and its fall state and shake are cleared by hand.
				if (GameVars.ChocolatePinkStick() && m_material == eActorMaterial.eActorMaterial_PinkChocolate && m_owner.Level().BlocManager().isAnyNeighbourActorsDiagonalsSameMaterial(m_owner))
				{
					m_timeShaking = 0f;
					m_bFalling = false;
					m_owner.NeedRoundedSorting(false);
					m_owner.Shake(false);
					m_owner.ShakeX(0f);
					m_owner.ShakeY(0f);			
					return;
				}
				
				m_timeShaking += FlxG.elapsed;	

				// The block falls after shaking for TimeShakingBeforeFalling seconds, or at once
				// when off the grid. While the player or another block overlaps from below, the
				// fall waits and the timer keeps running, so the block drops on the first frame
				// the way is clear.
				if (m_timeShaking > GameVars.TimeShakingBeforeFalling() || !m_bAlignedGridOverlap)
				{
					if (!_playerCollisionBelow() && !_otherBlocCollisionBelow())
					{
						_setFalling(true);
					}
				}
				else
				{
					// The shake sound plays only on the frame the shaking starts.
					if (!m_owner.Shake())
					{
						m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_Shake,m_owner);
					}					
					m_owner.Shake(true);
					m_owner.ShakeX((float) Math.cos(m_timeShaking * ShakeSpeed) * ShakeAmplitude);
				}
			}
		}
        else 
        {
			Utility.SssU_overlap(m_owner.Level().LayerPlayer(), m_owner,this,CallbackId_PieceBlocOverlapsExistingCharacter);
			if (m_bFalling) // the overlap with the player may already have stopped the fall
			{
				// Overlaps with physics blocks may end the fall through _handleFallingCollision.
				m_owner.Level().BlocManager().overlapFast(m_owner,this,CallbackId_PieceBlocOverlapsExistingPhysics);
				
				if (m_bFalling && GameVars.ChocolatePinkStick() && m_material == eActorMaterial.eActorMaterial_PinkChocolate)
				{
					// When the top and bottom edges lie on different lines, the block is between
					// cells, and it sticks to a same-material block on either side of its top
					// line, checking right before left.
					m_owner.Level().BlocManager().getPointGridLocation(m_owner.x,m_owner.y,BlocManager.idCo,BlocManager.idLi);
					int idLiTop = BlocManager.idLi.get();
					int idCo = BlocManager.idCo.get();
					m_owner.Level().BlocManager().getPointGridLocation(m_owner.x,m_owner.y + m_owner.height,BlocManager.idCo,BlocManager.idLi);
					int idLiBot = BlocManager.idLi.get();
					if (idLiTop != idLiBot)
					{
						Actor act = m_owner.Level().BlocManager().getActorInBlocSlot(idLiTop,idCo + 1,true);
						boolean bStopFall = false;
						if (act != null && act.Material() == m_material)
						{
							bStopFall = true;
						}
						else
						{
							act = m_owner.Level().BlocManager().getActorInBlocSlot(idLiTop,idCo - 1,true);
							if (act != null && act.Material() == m_material)
							{
								bStopFall = true;
							}
						}
						if (bStopFall)
						{
							m_bAlignedGridOverlap = false;
							// The block takes the neighbour's y, which need not be a grid row, so
							// it is marked off-grid.
							m_owner.y = act.y;
							_setFalling(false);
						}
					}
				}
			}
			_checkRegisterInBlocManager();
        }
    }

	protected boolean _otherBlocCollisionBelow()
	{
		for(int idLine = m_idLineLast; idLine >= m_idLineLast - 1; idLine--)
		{
			if (idLine >= 0)
			{
				Actor a = m_owner.Level().BlocManager().getActorInBlocSlot(idLine,m_idColLast,true);
				if (a != null && !a.equals(m_owner))
				{
					// A scale of 1.01 makes blocks that only touch count as overlapping.
					if (Utility.IsActorsOverlappingFastWithScale(a, m_owner,1.01f))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	protected boolean _playerCollisionBelow()
	{
		// A player whose centre is above the block's bottom edge is not beneath it.
		if (m_owner.Level().MainPlayer().getCenterY() < (m_owner.y + m_owner.height))
		{
			return false;
		}
		return Utility.IsActorsOverlappingFastWithScale(m_owner.Level().MainPlayer(),m_owner,1.01f);
	}
	
	protected void _updateSlide()
	{
		if (m_bSliding)
		{
			// Moves SlideSpeed units per second toward m_slidingSide.
			m_owner.x += m_slidingSide * FlxG.elapsed * SlideSpeed;
			
			float pointx = m_slidingSide > 0.0f ? m_owner.getRight() : m_owner.getLeft();
			float pointy = m_owner.getBottom() - 0.1f;
	    	m_owner.Level().BlocManager().getPointGridLocation(pointx,pointy,BlocManager.idCol,BlocManager.idLine);
	    	int idCol = BlocManager.idCol.get();
	    	int idLine = BlocManager.idLine.get();
		
	    	// The leading edge has entered an occupied cell, so the block is snapped back one
	    	// column and stops. For example, sliding right with the right edge in occupied column
	    	// 7 puts its left edge at 6 * TileStep.
	    	if (m_owner.Level().BlocManager().isBlocSlotOccupied(idLine, idCol, m_owner))
	    	{
	    		idCol = m_slidingSide > 0.0f ? idCol - 1 : idCol + 1;
	    		float newLeft = idCol * GameVars.TileStep();
     			m_owner.x = newLeft;
     			_setSliding(false);
	    	}
	    	else
	    	{
				float pointxOpposite = m_slidingSide > 0.0f ? m_owner.getLeft() : m_owner.getRight();
		    	m_owner.Level().BlocManager().getPointGridLocation(pointxOpposite,pointy,BlocManager.idCol,BlocManager.idLine);
		    	idCol = BlocManager.idCol.get();
		    	idLine = BlocManager.idLine.get();
		     	// The cell under the trailing edge is empty, so the block snaps onto that column
		     	// and stops; the fall logic then takes over.
		     	if (!m_owner.Level().BlocManager().isBlocSlotOccupied(idLine - 1, idCol, m_owner))
				{
		     		float newLeft = idCol * GameVars.TileStep();
	     			m_owner.x = newLeft;
	     			_setSliding(false);
				}
	    	}
	    	_checkRegisterInBlocManager();
			
			if (m_bSliding)
			{
				// Enemies overlapping the block at 1.1 scale are crushed while it slides.
				Utility.SssU_overlapWithScale(m_owner.Level().Ennemies(), m_owner,this,CallbackId_PieceBlocOverlapsExistingEnnemy,1.1f);
				
				// The block below receives PlayerRun, which lets clay underneath start to fall.
				Actor ac = m_owner.Level().BlocManager().getActorInBlocSlotBelow(m_owner);
				if (ac != null)
				{
					ac.handleGenericMessage(eGenericMessage.eGenericMessage_PlayerRun,m_owner);
				}
			}
		}
	}
	
	protected void _updateLifeControl()
	{
		switch (m_lifeControl)
		{
			case eLifeControl_Burning:
			{			
				// Burning waits for the burn animation to finish.
				if (m_owner.finished)
				{
					m_lifeControl = eLifeControl.eLifeControl_KillingByBurn;
				}	
				break;
			}
			case eLifeControl_Metlting:
			{			
				m_lifeControl = eLifeControl.eLifeControl_KillingByMelt;
				break;
			}
			case eLifeControl_Killing:
			{
				// The Killing* states take the block out of the physics layer; they do not touch
				// its grid registration.
				m_owner.Level().removeActorFromLayer(m_owner.Level().LayerPhysics(),m_owner,false);
				m_lifeControl = eLifeControl.eLifeControl_Killed;

				// TNT passes burning contact to all eight neighbours, other blocks to the four
				// direct ones.
				_propagateNeighbourKill(m_owner.Material() == eActorMaterial.eActorMaterial_Tnt,eGenericMessage.eGenericMessage_BurningBlocContact);
				break;
			}
			case eLifeControl_KillingByBurn:
			{
				m_owner.Level().removeActorFromLayer(m_owner.Level().LayerPhysics(),m_owner,false);
				m_lifeControl = eLifeControl.eLifeControl_Killed;
		
				_propagateNeighbourKill(m_owner.Material() == eActorMaterial.eActorMaterial_Tnt,eGenericMessage.eGenericMessage_BurningBlocContact);
				
				if (m_bRegisteredForPuzzleModeChange)
				{
					m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_FireEnd,m_owner);
					_unregisterPuzzleModeChanged();
				}
				
				break;
			}
			case eLifeControl_KillingByMelt:
			{
				m_owner.Level().removeActorFromLayer(m_owner.Level().LayerPhysics(),m_owner,false);
				m_lifeControl = eLifeControl.eLifeControl_Killed;
				
				if (m_bRegisteredForPuzzleModeChange)
				{
					_unregisterPuzzleModeChanged();
				}
				break;
			}
			case eLifeControl_Eating:
			{
				// Counts down the eat delay, then plays the break sound and chocolate particles.
				m_delayBeforeDying -= FlxG.elapsed;
				if (m_delayBeforeDying <= 0.0f)
				{
					m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_BlockBreak, m_owner);
					m_owner.Level().ParticleManager().emitterTrigger("ChocolateExplode", m_owner.getCenterX(), m_owner.getCenterY(), Actor.MaterialEnumParticleColorDictionnary.get(m_owner.Material()));
					m_lifeControl = eLifeControl.eLifeControl_KillingByEat;
				}
				break;
			}
			case eLifeControl_KillingByEat:
			{
				m_owner.Level().removeActorFromLayer(m_owner.Level().LayerPhysics(),m_owner,false);
				m_lifeControl = eLifeControl.eLifeControl_Killed;
				
				// Neighbours get EatingBlocContact with this block as sender, and _launchEat
				// accepts a block sender only of the same material, so eating spreads through one
				// connected colour.
				_propagateNeighbourKill(false,eGenericMessage.eGenericMessage_EatingBlocContact);
				if (m_bRegisteredForPuzzleModeChange)
				{
					_unregisterPuzzleModeChanged();
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	protected void _propagateNeighbourKill( boolean _bAllKernelNeighbour,eGenericMessage _message)
	{
		Actor up = null;
		Actor down = null;
		Actor left = null;
		Actor right = null;
		// The manager fills the shared static holders; each is read straight away, and any of them
		// may be null.
		m_owner.Level().BlocManager().getNeighbourActors(m_owner,BlocManager.up,BlocManager.down,BlocManager.left,BlocManager.right);
		
		up = BlocManager.up.get();
		down = BlocManager.down.get();
		left = BlocManager.left.get();
		right = BlocManager.right.get();
		_propagateKill(up,_message);
		_propagateKill(down,_message);
		_propagateKill(left,_message);
		_propagateKill(right,_message);
		
		if (_bAllKernelNeighbour)
		{
			// The same four holders are reused for the diagonal neighbours.
			m_owner.Level().BlocManager().getNeighbourActorsDiagonals(m_owner,BlocManager.up,BlocManager.down,BlocManager.left,BlocManager.right);
			up = BlocManager.up.get();
			down = BlocManager.down.get();
			left = BlocManager.left.get();
			right = BlocManager.right.get();
			_propagateKill(up,_message);
			_propagateKill(down,_message);
			_propagateKill(left,_message);
			_propagateKill(right,_message);
		}
	}
	
	protected void _propagateKill(Actor _targetActor,eGenericMessage _message)
	{
		// Ground materials never receive propagated kills.
		if (_targetActor != null && !Actor.IsConsirededAsGround(_targetActor.Material()))
		{
			_targetActor.handleGenericMessage(_message,m_owner);
		}
	}

	protected boolean isCharacter(Actor _actor)
	{
		if (_actor.Material() != eActorMaterial.eActorMaterial_Player && _actor.Material() != eActorMaterial.eActorMaterial_Ennemy)
		{
			return false;
		}
		return true;
	}
	
	protected boolean _isBurnable()
	{
		if (m_owner.Material() == eActorMaterial.eActorMaterial_Wood)
		{
			return true;
		}
		return false;
	}
	
	protected boolean _isEatable()
	{
		if ( m_owner.Material() == eActorMaterial.eActorMaterial_BlackChocolate
				|| m_owner.Material() == eActorMaterial.eActorMaterial_BrownChocolate
				|| m_owner.Material() == eActorMaterial.eActorMaterial_WhiteChocolate
				|| m_owner.Material() == eActorMaterial.eActorMaterial_PinkChocolate)
		{
			return true;
		}
		return false;
	}

	protected boolean _isMeltable()
	{
		if (m_owner.Material() == eActorMaterial.eActorMaterial_Ice)
		{
			return true;
		}
		return false;
	}
	
	protected void _handleFallingCollision(Actor _other)
    {
        // y grows downward, so a top edge below this block's centre means the other actor is
        // underneath.
        if (!_other.Dying() && _other.getTop() > m_owner.getCenterY())
        {
            float dist = _other.getCenterX() - m_owner.getCenterX();
            if (dist < 0.0f)
            {
                dist *= -1.0f;
            }
            // Horizontal overlap must reach 90% of the combined half widths; two 32-wide actors
            // need centres less than 28.8 apart.
            float maxDistMargin = (m_owner.width * 0.5f + _other.width * 0.5f) * 0.9f;

            if (dist < maxDistMargin)
            {
                // Non-enemies stop the fall with the block resting on top of them, off the grid;
                // enemies are crushed and the fall goes on.
                if (_other.Material() != eActorMaterial.eActorMaterial_Ennemy)
                {

      	            m_bAlignedGridOverlap = false;
              	  	m_owner.y = _other.y - m_owner.height;
            		_setFalling(false);
                }
                else
                {
                    // kill
                    _other.handleGenericMessage(eGenericMessage.eGenericMessage_BlocCrush, m_owner);
                }
            }
        }
    }

	protected void _registerPuzzleModeChanged()
	{
		// The flag keeps the owner from being added to the listener list twice or removed when it
		// is absent.
		if (!m_bRegisteredForPuzzleModeChange)
		{
			m_owner.Level().addPuzzleModeChangedListener(m_owner);
			m_bRegisteredForPuzzleModeChange = true;
		}
	}

	protected void _unregisterPuzzleModeChanged()
	{
		if (m_bRegisteredForPuzzleModeChange)
		{
			m_owner.Level().removePuzzleModeChangedListener(m_owner);
			m_bRegisteredForPuzzleModeChange = false;
		}
	}

	@Override
	public void checkCollisions() 
	{}
	
	@Override
	public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId) 
	{
		switch (_callbackId)
		{
			case CallbackId_PieceBlocOverlapsExistingPhysics:
				_handleFallingCollision((Actor)_event.Object1());
				break;
			// The player layer can hold actors that are not characters; only players and enemies
			// stop or are hit by a falling block.
			case CallbackId_PieceBlocOverlapsExistingCharacter:
				Actor act = (Actor)_event.Object1();
				if (isCharacter(act))
				{
					_handleFallingCollision(act);
				}
				break;
			case CallbackId_PieceBlocOverlapsExistingEnnemy:
				act = (Actor)_event.Object1();
				act.handleGenericMessage(eGenericMessage.eGenericMessage_BlocCrush, m_owner);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void handleGenericMessage(eGenericMessage _message, Actor _sender) 
	{
		switch (_message)
		{
			// Slime contact burns wood, melts ice and sets off TNT by sending it a drill message.
			case eGenericMessage_SlimeDropContact:
			{
				if (_isBurnable())
				{
					_launchBurn();
				}
				else if (_isMeltable())
				{
					_launchMelt(); 
				}
				else if (m_owner.Material() == eActorMaterial.eActorMaterial_Tnt)
				{
					handleGenericMessage(eGenericMessage.eGenericMessage_Drill,_sender);
				}
				break;
			}
			case eGenericMessage_BurningBlocContact:
			{
				if (_isBurnable())
				{
					_launchBurn();
				}
				else if (_isMeltable())
				{
					_launchMelt(); 
				}
				else if (m_owner.Material() == eActorMaterial.eActorMaterial_Tnt)
				{
					handleGenericMessage(eGenericMessage.eGenericMessage_Drill,_sender);
				}
				else if (m_owner.Material() == eActorMaterial.eActorMaterial_Clay && Utility.IsHorizontallyNearby(m_owner.getCenterX(),m_owner.width,_sender.getCenterX(),_sender.width,0.9f))
				{
					handleGenericMessage(eGenericMessage.eGenericMessage_PlayerRun,_sender);
				}
				break;
			}			
			case eGenericMessage_EnnemyWalkContact:
			{
				if (m_owner.Material() == eActorMaterial.eActorMaterial_Clay && Utility.IsHorizontallyNearby(m_owner.getCenterX(),m_owner.width,_sender.getCenterX(),_sender.width,0.9f))
				{
					handleGenericMessage(eGenericMessage.eGenericMessage_PlayerRun,_sender);
				}
				break;
			}	
			case eGenericMessage_PushToSlide:
			{
				// Only a block that is resting and unharmed can be pushed into a slide.
				if (!m_bFalling && m_lifeControl == eLifeControl.eLifeControl_LetLive)
				{
					_setSliding(true);
				}
				break;		
			}
			case eGenericMessage_Drill:
			{
				// Drillable, non-slidable blocks take wear. Paint whose drillable parameter is 0
				// pushes the driller back instead.
				if ( !m_bCanSlide && Actor.CanBeDrilled(Material()))
				{
					if (Material() == eActorMaterial.eActorMaterial_Paint)
					{
						if (getIntParameter("drillable") == 0)
						{
							_sender.handleGenericMessage(eGenericMessage.eGenericMessage_BlocRepulsion,m_owner); 
						}
						else
						{
							_handleDrillMessage(false);
						}
					}
					else
					{
						_handleDrillMessage(false);
					}
				}
				else if (Actor.CanExplodeMaterial(m_owner.Material()))
				{
					_handleDrillMessage(false);
					_sender.handleGenericMessage(eGenericMessage.eGenericMessage_BlocRepulsion,m_owner); 
				}
				else if (!m_bCanSlide)
				{
					_sender.handleGenericMessage(eGenericMessage.eGenericMessage_BlocRepulsion,m_owner); 
				}
				
				// Slidable blocks only take fake wear. Once some wear exists, the driller is
				// forcibly repelled and the block pushes itself into a slide; wear that has
				// decayed to zero gives no push.
				if (m_bCanSlide)
				{
					_handleDrillMessage(true);
					float perc = m_elapsedDrillTime / m_drillTime;
					if (perc > 0f)
			        {
				        _sender.handleGenericMessage(eGenericMessage.eGenericMessage_BlocRepulsionForced,m_owner);
						m_owner.handleGenericMessage(eGenericMessage.eGenericMessage_PushToSlide,m_owner);
			        }
				}
				break;
			}
			case eGenericMessage_DrillFake:
			{
	        	_handleDrillMessage(true);
		        break;
			}
			case eGenericMessage_TntBlow:
			{
				// TNT caught in a blast starts its own countdown, which chains explosions.
				if (m_owner.Material() == eActorMaterial.eActorMaterial_Tnt)
				{
					handleGenericMessage(eGenericMessage.eGenericMessage_Drill, _sender);
				}
				else
				{
					if (_isBurnable())
					{
						// Blasted wood spreads fire to all eight neighbours; then the block is
						// destroyed.
						_propagateNeighbourKill(true,eGenericMessage.eGenericMessage_BurningBlocContact);
						
						if (m_bRegisteredForPuzzleModeChange)
						{
							m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_FireEnd,m_owner);
							_unregisterPuzzleModeChanged();
						}
					}
					m_owner.Dying(true);
					_destroy();
				}
				break;
			}
			case eGenericMessage_PlayerRun:       
			{   
				if (m_owner.Material() == eActorMaterial.eActorMaterial_Clay)
		        {
		            if (m_bAlignedGridOverlap && !m_owner.Level().BlocManager().isBlocSlotBelowOccupied(m_owner))
		            {
		            	_setCanFall(true);
		            }
		        }
				break;
			}
			case eGenericMessage_PlayerHitByJump:
			{
				// Ice and pink chocolate only shake when hit from below.
				if (m_owner.Material() == eActorMaterial.eActorMaterial_Ice || m_owner.Material() == eActorMaterial.eActorMaterial_PinkChocolate)
				{
					_launchShake();
				}
				else if (_canBeCollected() && !m_owner.Dying())
				{
					_launchShake();
					m_bDrilledFake = false; 
					// A forced 0.75 of m_drillTime. From zero wear, one hit gives 0.75 and Step2;
					// a second hit before the wear decays passes 1 and breaks the block.
					_updateDrill(m_drillTime * 0.75f,true,false);
				}	
				else if (Actor.CanExplodeMaterial(m_owner.Material()))
				{
					handleGenericMessage(eGenericMessage.eGenericMessage_DrillFake,_sender);
					_launchShake();
				}		
				else if (!Actor.IsConsirededAsGround(m_owner.Material()))
				{
					_launchShake();
				}
				// The jumper is always told to stop its jump, whatever the material.
				_sender.handleGenericMessage(eGenericMessage.eGenericMessage_BlocStopJump,m_owner);
				break;
			}
			case eGenericMessage_BigSlimeDestroy:
			{
				m_owner.Dying(true);

				if (m_owner.Material() == eActorMaterial.eActorMaterial_UnbreakableAutoAnim)
				{
					// Removing an auto-animated block asks the manager to recompute the auto-anim
					// flag around it.
					m_owner.Level().BlocManager().diffuseRecomputeAutoAnimFlag(m_owner);
				}
				if (!m_bDestroyed)
				{
					m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_BigMamaDestroyBloc,m_owner);
				}
				_destroy();
				break;
			}
			case eGenericMessage_Kaboom:
			{
				_onKaboom();
				break;
			}
			case eGenericMessage_PuzzleModeEnter:
			{
				// Entering puzzle mode freezes the fire animation, stops the TNT animation, or
				// snaps falling and sliding blocks onto the grid.
				if (m_lifeControl == eLifeControl.eLifeControl_Burning)
				{
					m_owner.play("burnFiged");
				}
				else if (m_bExploding)
				{
					m_owner.CurAnim().changeDelay(0.0f);
				}
				else if (m_bFalling || m_bSliding || m_bCanFall || m_bCanSlide)
				{
					
					_repositionnateFallingOrSlidingOnGrid();
				}
				break;
			}
			case eGenericMessage_PuzzleModeLeave: 
			{
				// Leaving puzzle mode resumes the fire and TNT animations; snapped blocks stay
				// where they were snapped.
				if (m_lifeControl == eLifeControl.eLifeControl_Burning)
				{
					m_owner.play("burn");
				}
				else if (m_bExploding)
				{
					m_owner.CurAnim().restaureOriginalDelay();
				}
				break;
			}
			case eGenericMessage_PuzzleModeExplode:
			{
				_destroy();
				break;
			}
			case eGenericMessage_DoorObstructed:
			{
				// Raises the sideways wobble; update runs it and resets its timer.
				if (!m_bObstructShake)
				{
					m_bObstructShake = true;
				}
				break;
			}
			case eGenericMessage_ActorInitDefaultColor:
			{
				if ( Material() == eActorMaterial.eActorMaterial_Paint)
				{
					_changeColorBasedOnProperties();
				}
				else
				{
					// Non-paint blocks go back to white; paint takes its colour from its
					// parameters.
					m_owner.color(Color.White());
				}
				break;
			}
			case eGenericMessage_EatingBlocContact:
			{
				if (_isEatable())
				{
					_launchEat(_sender); 
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	protected void _launchMelt()
	{
		// Only an unharmed block starts melting; the Metlting state moves to KillingByMelt on the
		// next update.
		if (m_lifeControl == eLifeControl.eLifeControl_LetLive)
        {
			m_lifeControl = eLifeControl.eLifeControl_Metlting;
			
			if (!m_bRegisteredForPuzzleModeChange)
	    	{
	    		_registerPuzzleModeChanged();  
	    	}

			if (Material() == eActorMaterial.eActorMaterial_Ice)
			{
				m_owner.Level().ParticleManager().emitterTrigger("IceExplode", m_owner.getCenterX(), m_owner.getCenterY());
			}
        }
	}

	protected void _launchEat(Actor _eater)
	{
		if (m_lifeControl == eLifeControl.eLifeControl_LetLive && _eater != null)
        {
			boolean canBeEaten = false;
			eActorMaterial material = m_owner.Material();
			eActorMaterial otherMaterial = _eater.Material();
			if (otherMaterial == eActorMaterial.eActorMaterial_Ennemy)
			{
				// Assumes the enemy's first behaviour is an EnnemyBehaviour. Its consistance must
				// match this chocolate's colour.
				EnnemyBehaviour ennemyBehaviour = (EnnemyBehaviour) _eater.getBehaviour(0);

				if (ennemyBehaviour != null)
				{
					eConsistance consistance = ennemyBehaviour.getConsistance();

					if (   (consistance == eConsistance.eConsistance_black && material == eActorMaterial.eActorMaterial_BlackChocolate)
						|| (consistance == eConsistance.eConsistance_brown && material == eActorMaterial.eActorMaterial_BrownChocolate)
						|| (consistance == eConsistance.eConsistance_white && material == eActorMaterial.eActorMaterial_WhiteChocolate)
						|| (consistance == eConsistance.eConsistance_pink  && material == eActorMaterial.eActorMaterial_PinkChocolate) )
					{
						canBeEaten = true;
					}
				}
			}
			else if (otherMaterial == material)
			{
				// A non-enemy eater, such as a neighbouring block passing on EatingBlocContact,
				// must share this block's material.
				canBeEaten = true;
			}
			
			if (canBeEaten)
			{
				m_lifeControl = eLifeControl.eLifeControl_Eating;
				
				// Registering keeps the block a puzzle-mode listener while it waits to be eaten.
				if (!m_bRegisteredForPuzzleModeChange)
		    	{
		    		_registerPuzzleModeChanged();  
		    	}
			}
        }
	}
	
	protected void _launchBurn()
	{
		// Only an unharmed block catches fire; each new fire adds one to the burned-blocks
		// statistic.
		if (m_lifeControl == eLifeControl.eLifeControl_LetLive)
    	{
			m_lifeControl = eLifeControl.eLifeControl_Burning;
			m_owner.play("burn");
    		
 			// The FireBegin sound is tied to this registration, so it plays only when the block
 			// was not already a listener.
 			if (!m_bRegisteredForPuzzleModeChange)
    		{
    			_registerPuzzleModeChanged();  

    			m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(eBlocSoundEvent.eBlocSoundEvent_FireBegin,m_owner);
    		}
			
			// store statistics:
			AchievementManager.Instance().incrementRaster("RAS_BURNED_BLOCKS", 1);
    	}
    }
	
    protected void _launchShake()
    {
    	if (!m_bJumpShake)
    	{
    		m_bJumpShake = true;
    		m_elapsedJumpShakeTime = 0f;
    	}
	}
	
	protected void _handleDrillMessage(boolean _bFakeDrill)
	{
		// Any drill, fake or real, sets TNT off; _setExploding ignores it once the countdown is
		// running.
		if (m_owner.Material() == eActorMaterial.eActorMaterial_Tnt)
        {
            _setExploding(true);
        }
		m_bDrilled = true;
		m_bDrilledFake = _bFakeDrill;
	}
	
	protected void _checkPassiveFlag()
	{
		// Adds the passive flag to auto-animated blocks that have one particular animId parameter.
		if (Material() == eActorMaterial.eActorMaterial_UnbreakableAutoAnim && getStringParameter("animId").equals("24"))
		{
			m_owner.addFlag(eSpecialFlag.eSpecialFlag_PassiveIso);
		}
	}
	
	@Override
	public void onLoadParamOverrideDone()
	{
		_checkPassiveFlag();
	}
	
	@Override
	public void onParamsChanged()
	{
		if (Material() == eActorMaterial.eActorMaterial_Paint)
		{
			_changeColorBasedOnProperties();
		}
	}
	
	@Override
	public void render(SpriteBatch spriteBatch) 
	{
		// The crack is drawn only for real drill wear above zero, using the shared sprite placed
		// on this block and scaled with it.
		if (!m_bDrilledFake && m_elapsedDrillTime > 0f)
		{
			m_BreakAnim.x = m_owner.x;
			m_BreakAnim.y = m_owner.y;
			
			float perc = m_elapsedDrillTime / m_drillTime;			
            // Below 0.5 of m_drillTime the crack is "little", from 0.5 to 1 "avg", and above 1
            // "full". Exactly 0.5 or 1.0 matches none of these ranges and reaches the last branch,
            // which plays "avg".
            if (perc > MinBreakThBeg && perc < MinBreakThEnd)
            {
                m_BreakAnim.play("little");
            }
            else if (perc > MedBreakThBeg && perc < MedBreakThEnd)
            {
                m_BreakAnim.play("avg");
            }
            else if (perc > MaxBreakThBeg)
            {
            	if (m_bDrilledFake)
                {
                	m_BreakAnim.play("little");
                }
            	else
                {
                	m_BreakAnim.play("full");
                }
            }
            else
            {
            	if (m_bDrilledFake)
                {
                	m_BreakAnim.play("little");
                }
            	else
                {
                	m_BreakAnim.play("avg");
                }
            }
            m_BreakAnim.scaleX(m_owner.scaleX());
            m_BreakAnim.scaleY(m_owner.scaleY());
            m_BreakAnim.render(spriteBatch); 
		}
	}
	
	
	protected void _chestDrilled()
	{
		// In community mode, the limitContent parameter decides the flag passed to the emitter;
		// otherwise the flag is always true. The chest is destroyed either way.
		if (GameVars.GameCommunityMode())
		{
			m_owner.Level().ParticleManager().startFlyingMaterialEmitter(this,getIntParameter("limitContent") > 0);
		}
		else
		{
			m_owner.Level().ParticleManager().startFlyingMaterialEmitter(this,true);
		}
		_destroy();
	}


}
