/*
 * Drives a grid door made of a base actor and a row of block actors. The base reads its parameters
 * in init. On a DoorBaseInit message it scans from its grid cell in one of four directions for
 * free ground slots, allocates one block actor per slot and creates a HUD sprite. Each update it
 * compares activated switches against the number it waits for and walks a state machine: a
 * blinking warm-up, then blocks hidden one by one (opening) or shown one by one (closing), one
 * step per delay, halting while a slot is occupied. Actors in the block role only toggle
 * visibility and unremovable-bloc registration on show and hide messages.
 */
package SSS.Behaviours.BTM;

import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.Actor;
import SSS.Behaviour;
import SSS.Level;
import SSS.Managers.BTM.BlocManager;
import SSS.Util.Utility;

import org.caltavik.FlxG;
import org.caltavik.FlxSound;
import org.caltavik.FlxSprite;
import org.caltavik.event.FlxSpriteCollisionEvent;

/**
 * Each instance takes one role: m_bIsDoorBase selects the base role (state machine, HUD, sounds,
 * block pool) or the block role (visibility and bloc registration only).
 */
public class DoorBehaviour extends Behaviour
{
	// STATES
	    
	public enum eDoorState
	{
		/**
		 * Open means the blocks are hidden and the passage is free, and Close means they are
		 * shown. The Warm states blink the HUD before a change, and the Puzzle variants are used
		 * while the level is in puzzle mode.
		 */
		eSwitchState_Close,		
		eSwitchState_Open,
		eSwitchState_Opening,
		eSwitchState_Closing,
		eSwitchState_OpeningWarm,
		eSwitchState_ClosingWarm,
		eSwitchState_OpeningWarmPuzzle,
		eSwitchState_ClosingWarmPuzzle
	}
	
	/**
	 * Only the base uses this state, and _initBaseDoor sets its real starting value.
	 */
	protected eDoorState m_state = eDoorState.eSwitchState_Open;						// current state
	public eDoorState State() {return(m_state);} 
	
	// PARAMETERS
	
	String m_idDoor = null;
	public String DoorId() {return(m_idDoor);}
	boolean m_bBlocked = false;
	
	/**
	 * m_elapsed accumulates frame time between animated block steps, and m_delay, the seconds per
	 * step, is overwritten by the base's delay parameter.
	 */
	float m_elapsed = 0.f;
	float m_delay = 1.0f;
	
	/**
	 * Grid cell of the base itself; block i sits at base + (i+1) * direction, and _threatDoolBloc
	 * relies on that to find each block's slot.
	 */
	int m_baseIdLine = -1;	
	int m_baseIdCol = -1;	
	/**
	 * Ends of the free run found by _computeBedEndLiCoIds; the end equals the start when no cell
	 * was free, which still yields one block.
	 */
	int m_lineSpawnStart = -1;
	int m_colSpawnStart = -1;
	int m_lineSpawnEnd = -1;
	int m_colSpawnEnd = -1;
	
	// door base
	int m_switchActivated = 0;
	/**
	 * Both counts change only through generic messages, and _canOpen compares them.
	 */
	int m_waitingSwitchNum = 0;
	boolean m_bIsDoorBase = false;	
	
	boolean m_bDefaultClosed = true;
	
	/**
	 * Unit step along the door, set from senseRLTB; exactly one of the two is nonzero.
	 */
	int m_dirx = 0;	
	int m_diry = 0;	
	
	// bloc management
	boolean m_bRegisteredInBlocManager = false;
	
	// spawned blocs
	Actor m_spawnedBlocs[] = null;
	
	// HUD
	FlxSprite m_hud = null;

	
	// SOUNDS
	
	FlxSound m_sndOpen = null;
	FlxSound m_sndLockUnlock = null;

	/**
	 * Records which HUD animation is playing so _hudAnim restarts it only on a real change.
	 */
	boolean m_bOpenAnim = true;
	float m_elapsedBlinkTime = 0.f;
	int  m_numBlinkWarm = 0;
	/**
	 * With these defaults a normal warm phase toggles the HUD every 0.15 s and ends on the fifth
	 * toggle (about 0.75 s), while the puzzle blink toggles every second with no count limit.
	 */
	public static float BlinkTickWarmPuzzle = 1.f;		// when puzzle
	public static float BlinkTickWarm = 0.15f;			// when normal
	public static int NumBlinkWarmMax = 4;
	
	
	/**
	 * Cursor into m_spawnedBlocs: while showing it is the next block to show, after a full show it
	 * stays on the last block, and after a full hide it rests at 0, so each direction resumes
	 * where the other stopped.
	 */
	int m_blocToTreat = 0;
	
	
	static final String BlocActorSuffix = "Bloc";
	
	
	// public methods
	
	public DoorBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material) 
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
		// Neither role sets anything up outside playable mode.
		if (m_owner.Level().PlayableMode())
		{
			_initParameters();
			
			// The base counts as an unremovable bloc itself and is listed on the level through
			// addDoor.
			if (m_bIsDoorBase)
			{				
				_registerInBlocManager();
				m_owner.Level().addDoor(this);
			}
			else
			{
				// Blocks start hidden and unregistered in the iso layer until a DoorBlocShow
				// message makes them solid.
				m_owner.Level().addActorToLayer(m_owner.Level().LayerIso(),m_owner);
				m_owner.visible = false;
			}
		}
	}

	

	protected void _initBaseDoor()
	{
		 // Order matters: the free run must be known before the pool is sized, and the pool must
		 // exist before any block is shown below.
		 _computeBedEndLiCoIds();		
		 _allocateDoorBlocPool();
		 _registerRendererBehaviour();
		
		// create hud
		m_hud = m_owner.Level().instanciateSprite("doorHudSprite");		
		m_hud.play("open");
		m_bOpenAnim = true;
		// Centres the HUD sprite on the base actor.
		m_hud.x = m_owner.x + (m_owner.width * 0.5f) - (m_hud.width * 0.5f);
		m_hud.y = m_owner.y + (m_owner.height * 0.5f) - (m_hud.height * 0.5f);
		
		if (m_bDefaultClosed)
		{
			// spawn at once
			_spawnBlocksUpdate(true,true);
			if (m_bBlocked)
				_goToState(eDoorState.eSwitchState_Closing);
			else
				_goToState(eDoorState.eSwitchState_Close);
		}
		else				
			_goToState(eDoorState.eSwitchState_Open);
	}
	
	protected void _hudAnim(boolean _openAnim)
	{
		// Only switches animation on a change, so repeated calls in the same direction do not
		// restart it.
		if ((m_bOpenAnim) && (!_openAnim))
		{
			m_hud.play("close");
			m_bOpenAnim = false;
		}
		else if ((!m_bOpenAnim) && (_openAnim))
		{
			m_hud.play("open");
			m_bOpenAnim = true;
		}	
	}
	
	protected void _allocateDoorBlocPool()
	{
		// alloc
		int poolSize = 1;
		poolSize += (m_lineSpawnStart > m_lineSpawnEnd) ? (m_lineSpawnStart - m_lineSpawnEnd) : (m_lineSpawnEnd - m_lineSpawnStart);
		poolSize += (m_colSpawnStart > m_colSpawnEnd) ? (m_colSpawnStart - m_colSpawnEnd) : (m_colSpawnEnd - m_colSpawnStart);
		m_spawnedBlocs = new Actor[poolSize];
		
		// pool
		int li = m_lineSpawnStart;
		int co = m_colSpawnStart;
		// Blocks are positioned once, at start + i * direction, and never move afterwards.
		for (int i = 0; i < poolSize;++i)
		{
			Actor act = m_owner.Level().instanciateActor("doorBloc");
			act.createComponents(m_owner.Level(), false);
			m_owner.Level().BlocManager().positionateActorOnGrid(act, li, co);
			m_spawnedBlocs[i] = act;
			
			li+= m_diry;
			co+= m_dirx;
		}
		
	}
	
	protected boolean _spawnBlocksUpdate(boolean _bInstant,boolean _bShow)	
	{
		if (_bInstant)
		{		
			if (!_bShow)
			{
				// An instant hide leaves m_blocToTreat unchanged.
				for (int i=0;i< m_spawnedBlocs.length;++i)
				{
					m_spawnedBlocs[i].handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DoorBlocHide,m_owner);
				}
				return(true);
			}
			else
			{
				// Each call handles one block; the loop stops early when a slot is occupied,
				// leaving the rest to the animated path.
				for (int i=0;(!m_bBlocked) && (i< m_spawnedBlocs.length);++i)
					_threatDoolBloc(_bShow,false);
				return(true);
			}			
		}
		else
		{
			// play anim
			m_elapsed+= FlxG.elapsed;
			// While blocked the delay is skipped, so the obstructed slot is rechecked and the
			// obstruction notified every frame.
			if ((m_elapsed > m_delay) || (m_bBlocked))
			{
				m_elapsed = 0.0f;
				return(_threatDoolBloc(_bShow,true));
			}
		}
		
	
		return(false);
	}

	protected boolean _threatDoolBloc(boolean _bShow,boolean _playSounds)
	{
		boolean bRes = false;
		// Returns true only on the step that completes the show or hide sequence.
		if ((m_blocToTreat>= 0) && (m_blocToTreat < m_spawnedBlocs.length ))
		{
			if (_bShow)
			{
				// check if free place
				int idLi = m_baseIdLine + (m_blocToTreat + 1) * m_diry;
				// With the base at col 5 stepping right, block 0 checks col 6, matching where
				// _allocateDoorBlocPool placed it.
				int idCo = m_baseIdCol + (m_blocToTreat + 1) * m_dirx;					
				Actor act = m_owner.Level().BlocManager().getActorInBlocSlot(idLi,idCo,false);
				// The slot counts as free when empty or already holding this very block.
				if ((act == null) || (act == m_spawnedBlocs[m_blocToTreat]))
				{
					// keep the - 1 : warrent the last visible bloc is the right one					
					m_bBlocked = false;
					m_spawnedBlocs[m_blocToTreat].handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DoorBlocShow,m_owner);
					if (_playSounds)
					{
							m_sndOpen.play();								
					}
					m_blocToTreat++;					
					if (m_blocToTreat >= m_spawnedBlocs.length)
					{
						m_blocToTreat = m_spawnedBlocs.length - 1;
						bRes = true;		
					}
				}
				else
				{
					// bloc by something : notify and stop
					m_bBlocked = true;
					act.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DoorObstructed,m_owner);
				}
			}
			else
			{
				// A block that was never shown is not registered, so its own handler ignores this
				// hide.
				m_spawnedBlocs[m_blocToTreat].handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DoorBlocHide,m_owner);
				if (_playSounds)
				{
						m_sndOpen.play();								
				}
				m_bBlocked = false;
				m_blocToTreat--;					
				if (m_blocToTreat < 0)
				{
					bRes = true;		
					m_blocToTreat = 0;
				}
			}
		}
		return(bRes);
	}
	

	protected void _computeBedEndLiCoIds()
	{
		// compute door end
		int minIdCol = m_owner.Level().BlocManager().MinValidColId();
		int minIdLine = m_owner.Level().BlocManager().MinValidLineId();
		int maxIdCol = m_owner.Level().BlocManager().MaxValidColId();
		int maxIdLine = m_owner.Level().BlocManager().MaxValidLineId();
		
		// The position comes back through static holders on BlocManager, so they are read straight
		// after the call.
		m_owner.Level().BlocManager().getActorGridLocation(m_owner,BlocManager.baseIdCol, BlocManager.baseIdLine);
		int baseIdLine = BlocManager.baseIdLine.get();
		int baseIdCol = BlocManager.baseIdCol.get();
		
		// memorize base
		m_baseIdLine = baseIdLine;
		m_baseIdCol = baseIdCol;
		
		// trace direction 
		m_lineSpawnStart = baseIdLine + m_diry;
		m_colSpawnStart = baseIdCol + m_dirx;
		
		// compute start and end
		m_lineSpawnEnd = m_lineSpawnStart;
		m_colSpawnEnd = m_colSpawnStart;

		// trace direction 
		boolean boundFound = false;
		int li = baseIdLine ;
		int co = baseIdCol ;
		Actor act = null;
		
		// Walks away from the base until leaving the valid grid or hitting a ground actor; e.g.
		// base col 5, right, ground at col 9 gives start col 6 and end col 8.
		while (!boundFound)
		{
			// layer control
			co+= m_dirx;
			li+= m_diry;
			if ((co >= minIdCol) && (co <= maxIdCol) &&(li >= minIdLine) && (li <= maxIdLine))
			{
				// free case ?
				// attention : test the ground layer
				act = m_owner.Level().BlocManager().getGroundActorInBlocSlot(li, co); 
				if (act == null)
				{
					m_lineSpawnEnd = li; 
					m_colSpawnEnd = co;
				}
				else
					boundFound = true;
			}
			else
				boundFound = true;
		}
	}
	
	
	protected void _initParameters()
	{
		// Only the base reads the remaining parameters; blocks keep the field defaults.
		m_bIsDoorBase =  (getIntParameter("isDoorBase") > 0);
		
		if (m_bIsDoorBase)
		{
			m_delay = getFloatParameter("delay");	
			m_idDoor  =  getStringParameter("doorId");
			int sense = getIntParameter("senseRLTB");
			// 0 steps +1 column, 1 steps -1 column, 2 steps +1 line, 3 steps -1 line; any other
			// value falls back to +1 column.
			switch (sense)
			{
				case 0: m_dirx = 1; m_diry = 0;
				break;
				case 1: m_dirx = -1; m_diry = 0;
				break;
				case 2: m_dirx = 0; m_diry = 1;
				break;
				case 3: m_dirx = 0; m_diry = -1;
				break;
				default: m_dirx = 1; m_diry = 0;
				break;
			}
			
			// DOOR INIT CFG
			m_bDefaultClosed = (getIntParameter("beginClosed")> 0);
			m_sndOpen = new FlxSound();
			m_sndOpen.loadEmbedded(getStringParameter("SndOpen"), false,true,true);
			m_sndLockUnlock = new FlxSound();
			m_sndLockUnlock.loadEmbedded(getStringParameter("SndLockUnlock"), false,true,true);			
		}
	}
	
	@Override 
	public void deinit()
	{
		// Clears the reference so a second call does nothing.
		if (m_sndOpen != null)
		{
			m_sndOpen.destroy();
			m_sndOpen = null;
		}

	}	
	
	protected boolean _canOpen()
	{
		// E.g. waiting for 2 switches with 1 active, a default-closed door stays shut while a
		// default-open door may open; the second switch reverses both.
		if (m_bDefaultClosed)
		{
			// default closed => opening when swith activation equal or greated that switch activated

			if (m_switchActivated >= m_waitingSwitchNum)
				return(true);
			return(false);
		}
		
		// default opened => opening  when switch activation less than switch activated

		if (m_switchActivated < m_waitingSwitchNum)
			return(true);
		return(false);
	}
	
	@Override
	public void update()
	{
		if ((m_bIsDoorBase) && (m_owner.Level().PlayableMode()))
		{
			// check door blocks color
			_checkDoorBlocksColors();
			
			switch (m_state)
			{		
				case eSwitchState_Close:
				{
					if (_canOpen())
					{
						if (m_owner.Level().PuzzleMode())
							_goToState(eDoorState.eSwitchState_OpeningWarmPuzzle);
						else
							_goToState(eDoorState.eSwitchState_OpeningWarm);
					}
				}
				break;
				case eSwitchState_Open:
				{
					if (!_canOpen())
					{					
						if (m_owner.Level().PuzzleMode())
							_goToState(eDoorState.eSwitchState_ClosingWarmPuzzle);
						else
							_goToState(eDoorState.eSwitchState_ClosingWarm);
					}
				}
				break;
				case eSwitchState_Opening:
				{
					// In puzzle mode the opening is frozen part-way until puzzle mode ends.
					if (!m_owner.Level().PuzzleMode())
					{
						// finish if no more door to open
						if (_canOpen())
						{						
							// Hides one block per delay; true means the last block is hidden.
							if (_spawnBlocksUpdate(false,false))
								_goToState(eDoorState.eSwitchState_Open);
						}
						else
							_goToState(eDoorState.eSwitchState_Closing);
					}
					// else : nop wait puzzle end
				}
				break;
				case eSwitchState_Closing:
				{
					// go back to close state if close finished
					if (m_owner.Level().PuzzleMode())
					{
						if (_canOpen())
							_goToState(eDoorState.eSwitchState_OpeningWarmPuzzle);
					}
					else
					{
						if (_canOpen())
							_goToState(eDoorState.eSwitchState_Opening);
						else
						{
							// Shows one block per delay, or retries every frame while blocked.
							if (_spawnBlocksUpdate(false,true))
									_goToState(eDoorState.eSwitchState_Close);
						}
					}
				}
				break;
				case eSwitchState_OpeningWarm:
				{
					_blinkWarmUpdate();
					// Leaves after NumBlinkWarmMax + 1 toggles, since the count must exceed the
					// maximum.
					if (m_numBlinkWarm > NumBlinkWarmMax)
							_goToState(eDoorState.eSwitchState_Opening);
				}
				break;
				case eSwitchState_ClosingWarm:
				{
					_blinkWarmUpdate();
					if (m_numBlinkWarm > NumBlinkWarmMax)
							_goToState(eDoorState.eSwitchState_Closing);
				}
				break;
				case eSwitchState_OpeningWarmPuzzle:
				{
					// cannot open anymore => closing, out of puzzle mode => opening warm
					if (m_owner.Level().PuzzleMode())
					{
						if (_canOpen())
							_blinkWarmPuzzleUpdate();
						else
							_goToState(eDoorState.eSwitchState_Closing);
					}
					else
						_goToState(eDoorState.eSwitchState_OpeningWarm);
				}
				break;
				case eSwitchState_ClosingWarmPuzzle:
				{
					// get out of puzzle mode ? => closing warm
					if (m_owner.Level().PuzzleMode())
						_blinkWarmPuzzleUpdate();
					else
						_goToState(eDoorState.eSwitchState_ClosingWarm);
				}
				break;
				default:
					break;			
			}			
		}
	}
	
		
	protected void _checkDoorBlocksColors()
	{
		// A compute et appliquer les couleurs des blocs de portes
		if(( m_owner.Level().MainPlayerBehaviour().isModeNew(PlayerBehaviour.ePlayerMode.ePlayerMode_Bloc))
		|| ( ( m_owner.Level().MainPlayerBehaviour().isModeNew(PlayerBehaviour.ePlayerMode.ePlayerMode_Move)
				&& ( m_owner.Level().MainPlayerBehaviour().PlayModeOld() == PlayerBehaviour.ePlayerMode.ePlayerMode_Bloc))))
		{
			// Copies the base colour to every block when the player enters block mode or has just
			// left it for move mode.
			if(m_spawnedBlocs!= null)
			{
				for(int i = 0; i < m_spawnedBlocs.length;++i)
				{
					if(m_spawnedBlocs[i] != null)
					{
						m_spawnedBlocs[i].color(m_owner.color());

					}
				}
			}
			
			return;
		}
	}
		
	
	// hud blinking before opening or closing
	protected void _blinkWarmUpdate()
	{
		m_elapsedBlinkTime += FlxG.elapsed;
			
		// Each tick toggles the HUD and counts one blink, which the warm states compare with
		// NumBlinkWarmMax.
		if  (m_elapsedBlinkTime > BlinkTickWarm)
		{
			 m_numBlinkWarm++;
			 m_elapsedBlinkTime = 0.0f;		
			 _hudAnim(!m_bOpenAnim);
		}
	}
	
	// method called when door offer a puzzle
	protected void _blinkWarmPuzzleUpdate()
	{
		m_elapsedBlinkTime += FlxG.elapsed;
			
		// No blink count is kept here, so the puzzle blink lasts until update changes state.
		if  (m_elapsedBlinkTime > BlinkTickWarmPuzzle)
		{
			 m_elapsedBlinkTime = 0.0f;		
			 _hudAnim(!m_bOpenAnim);
		}
	}
	

	protected void _goToState( eDoorState _state)
	{
		// init state
		m_elapsedBlinkTime = 0.f;
		m_numBlinkWarm = 0;	
		
		// change state
		m_state = _state;
		switch (m_state)
		{		
			// Close and Closing show the close animation, Open and Opening the open one.
			case eSwitchState_Close:
			{			
				_hudAnim(false);
			}
			break;
			case eSwitchState_Open:
			{
				_hudAnim(true);
			}
			break;
			case eSwitchState_ClosingWarm:
			{		
				// Each warm state plays the lock/unlock sound once on entry.
				m_sndLockUnlock.play();
				m_elapsedBlinkTime = 0.f;
			}
			break;
			case eSwitchState_ClosingWarmPuzzle:
			{	
				m_sndLockUnlock.play();
				m_elapsedBlinkTime = 0.f;
			}
			break;			
			case eSwitchState_Opening:
			{
				_hudAnim(true);
			}			
			break;
			case eSwitchState_Closing:
			{
				_hudAnim(false);
			}			
			break;
			case eSwitchState_OpeningWarm:
			{			
				m_sndLockUnlock.play();
				m_elapsedBlinkTime = 0.f;
			}
			break;
			case eSwitchState_OpeningWarmPuzzle:
			{			
				m_sndLockUnlock.play();
				m_elapsedBlinkTime = 0.f;
			}
			default:
				break;			
		}
	}
	
	
	// no callback
	@Override
	public void checkCollisions(){}
	@Override
	public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId) {}	// no callback
	@Override
	public void onParamsChanged(){}			// no callback
	@Override
	public void handleGenericMessage(Actor.eGenericMessage _message,Actor _sender)	
	{
		switch (_message )
		{
			// receiving drill message 
			case eGenericMessage_Drill:
			{
				// A drilled door pushes the drilling actor back instead of breaking.
				_sender.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_BlocRepulsion,m_owner);
			}
			break;
			case eGenericMessage_PlayerHitByJump:
			{
				// if player hit by jump : stop the jump
				_sender.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_BlocStopJump,m_owner);
			}
			break;
			case eGenericMessage_SwitchActivated:
			{
				// Deactivation can drop the count below m_waitingSwitchNum and send a
				// default-closed door back to closing.
				if (m_bIsDoorBase)
					m_switchActivated++;				
			}
			break;
			case eGenericMessage_SwitchDeactivated:
			{
				if (m_bIsDoorBase)
					m_switchActivated--;				
			}
			break;
			case eGenericMessage_SwitchCountIncrease:
			{
				if (m_bIsDoorBase)
				{
					// Each SwitchCountIncrease raises the number of switches _canOpen waits for.
					m_waitingSwitchNum++;
				}
			}
			break;
			case eGenericMessage_DoorBaseInit:
			{
				if (m_bIsDoorBase)
				{
					 _initBaseDoor();
				}
			}
			break;
			case eGenericMessage_DoorBlocShow:
			{
				// The registration flag makes a repeated show do nothing.
				if ((!m_bIsDoorBase) && (!m_bRegisteredInBlocManager))
				{
					m_owner.visible = true;
					_registerInBlocManager();
					
					// If the player overlaps the block at 0.9 scale as it appears, the player
					// behaviour receives a TntBlow message.
					if (Utility.IsActorsOverlappingFastWithScale(m_owner.Level().MainPlayer(), m_owner,0.9f))
						m_owner.Level().MainPlayerBehaviour().handleGenericMessage(Actor.eGenericMessage.eGenericMessage_TntBlow,m_owner);
					
				}
			}
			break;
			case eGenericMessage_DoorBlocHide:
			{
				// Hiding drops the block from the bloc manager so its slot reads as free again.
				if ((!m_bIsDoorBase) && (m_bRegisteredInBlocManager))
				{
					m_owner.visible = false;
					_unregisterInBlocManager();
				}
			}
			default:
				break;			
	    }
	}
	
	
	protected void _destroy()
	{
		_unregisterInBlocManager();
	}

	protected void _registerInBlocManager()
	{
		// Registration happens only in Play or Test mode; otherwise the flag stays false and
		// unregistering does nothing.
		if ((m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Play) ||(m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Test))
		{
			m_bRegisteredInBlocManager = true;
			m_owner.Level().BlocManager().registerUnremovableBloc(m_owner);
		}
	}

	protected void _unregisterInBlocManager()
	{
		if (m_bRegisteredInBlocManager)
		{
			m_owner.Level().BlocManager().unregisterUnremovableBloc(m_owner);		
			m_bRegisteredInBlocManager = false;
		}
	}
	
	@Override
	public void render(SpriteBatch spriteBatch)
	{
		// Only _initBaseDoor creates the HUD, so only the base draws anything here.
		if (m_hud != null)
			m_hud.render(spriteBatch);
	}
}
