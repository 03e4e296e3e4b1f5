/*
 * Drives a slime enemy actor through a state machine kept in m_state. init reads the slime's kind
 * and consistency from parameters. Each update then runs a path step that chooses the state from
 * bloc-grid queries, and a movement step that turns that state into horizontal acceleration. Big
 * slimes instead break the blocs they overlap and fade a looping sound by distance to the player.
 * Crush and TNT messages move the slime to Dying, and the next movement step removes it from
 * physics and sets Died. Path and movement only run in playable, non-puzzle mode.
 */
package SSS.Behaviours.BTM;

import SSS.Actor;
import SSS.Actor.eActorMaterial;
import SSS.Actor.eGenericMessage;
import SSS.Behaviour;
import SSS.Behaviours.BTM.PlayerBehaviour.ePlayerMode;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.BlocManager;
import SSS.Managers.BTM.BlocksSoundsManager;
import SSS.SssGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.caltavik.FlxG;
import org.caltavik.FlxObject;
import org.caltavik.FlxSound;
import org.caltavik.FlxSprite;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class EnnemyBehaviour extends Behaviour 
{
	/**
	 * Callback ids passed to the level's overlap queries and switched on in onOverlapsCallback: 0
	 * collects blocs under a big slime, 1 bounces off another enemy.
	 */
	static final int CallbackId_BigSendDestroymessage = 0;
	static final int CallbackId_CollideEnnemy = 1;


	//////////////////////// ENUM ////////////////////////////////////////////////////
	public enum eConsistance
	{
		eConsistance_jelly,
		eConsistance_fire,
		eConsistance_black,
		eConsistance_brown,
		eConsistance_white,
		eConsistance_pink
	}
	/**
	 * Set from the InFire parameter in _initVars; isBurning and isEating read it to pick messages,
	 * particles and the ice-melting case.
	 */
	eConsistance m_consitance = eConsistance.eConsistance_jelly;
	/**
	 * Maps the Kind parameter string to the slime type; any other string has no entry here.
	 */
	protected static HashMap<String, eEnnemyType> KindEnumMatch = new HashMap<String, eEnnemyType>() {{
        put("slime_little", eEnnemyType.eEnnemyType_littleSlim);
        put("slime_big", eEnnemyType.eEnnemyType_bigSlim);
    }}; 
    
	public enum eEnnemyType
	{
		eEnnemyType_unkown,
		eEnnemyType_littleSlim,
		eEnnemyType_bigSlim
	}
	eEnnemyType m_type = eEnnemyType.eEnnemyType_unkown;
	
	public enum eEnnemyDieStep
	{
		eEnnemyDieStep_None,
		eEnnemyDieStep_Crushing,
		eEnnemyDieStep_Splashing
	}
	eEnnemyDieStep m_dieStep = eEnnemyDieStep.eEnnemyDieStep_None;
	
	public enum eEnnemyState
	{
		eEnnemyState_None,
		eEnnemyState_MoveLeft,
		eEnnemyState_MoveRight,
		eEnnemyState_WaitingBetweenTwoBloc,
		eEnnemyState_MoveSleeping,
		eEnnemyState_Dying,
		eEnnemyState_Died
	}
	/**
	 * Starting direction; _checkFacing may reverse it once m_type is known.
	 */
	eEnnemyState m_state = eEnnemyState.eEnnemyState_MoveRight;
	/**
	 * Walk direction saved when the slime leaves the ground and state becomes None; restored on
	 * landing.
	 */
	eEnnemyState m_moveTypeBeforeNone = eEnnemyState.eEnnemyState_MoveRight;//Warning only for MoveLeft & Right	
	////////////////////////////////////////////////////////////////////////	
	
	////////////////////////  VARS ////////////////////////////////////////	
	float WalkSpeed = 110.f;
	/**
	 * Defaults only: _initWalkParams overwrites the first three from parameters, while JumpPower
	 * stays fixed and caps vertical velocity.
	 */
	float AccelerationY = 1000.f;
	float DragDecelFactor = 8.0f;
	int JumpPower = 370;
	
	/**
	 * Big slime only: filled by the overlap callback during _handlePathBigSlim and cleared at the
	 * end of the same call.
	 */
	ArrayList<Actor> m_listActorToDestroy = null;
	
	/**
	 * Also blocks the return to walking after a fall, so a sleeping slime that lands stays in
	 * None.
	 */
	boolean m_bSleeping = false;	//If true the slime does not resume walking
	
	//Big slim
	FlxSound m_sndAssociated = null;
	/**
	 * Both radii are stored squared so they compare directly with a squared distance, with no
	 * square root.
	 */
	float		m_fMinRadiusSqrSndAssociated = 0.f;
	float		m_fMaxRadiusSqrSndAssociated = 2000.f;
	
	/**
	 * Makes a TNT death happen once, so particles, sound and the achievement counter are not
	 * repeated.
	 */
	boolean m_bExploded = false;
	////////////////////////////////////////////////////////////////////////
	
	//Getter
	public eConsistance getConsistance() { return m_consitance; }

	public EnnemyBehaviour(String _id, Actor _owner, eActorMaterial _material) 
	{
		super(_id, _owner, _material);		
	}
	
	@Override
	protected void initOwnerCaltavikProperties() 
	{
		_initCaltavikProperties(true);
	}

	
	 /**
	  * Freeze and unfreeze messages call this with false and true to stop or restore physics
	  * motion.
	  */
	 protected void _initCaltavikProperties(boolean _allowMove)
	 {
		 if ( _allowMove ) 
		 {
			 m_owner.fixed = false;
			 m_owner.moves = true;
		 }
		 else
		 {
			 m_owner.fixed = true;
			 m_owner.moves	= false;
		 }
	}


	@Override
	public void init()
	{		
		// Only playable mode registers the enemy with the level's collision list; deinit checks
		// the same condition before unregistering.
		if ( m_owner.Level().PlayableMode() )
		{
			m_owner.Level().addEnnemyToCollide(m_owner);

			_initVars();
			
			
			if ( m_type == eEnnemyType.eEnnemyType_bigSlim )
			{
				// Room for 30 actors before the list has to grow.
				m_listActorToDestroy = new ArrayList<Actor>(30);	//Preallocate
				m_owner.AlwaysVisible(true); 
			}
			else
			{
				// Reserves the same emitter name that _emitParticlesAndSound later triggers for
				// this consistency.
				if ( isBurning() )
				{					
					m_owner.Level().ParticleManager().reserveEmitterTrigger("SlimeExplodeFire");
				}
				else if (isEating() )
				{
					m_owner.Level().ParticleManager().reserveEmitterTrigger("SlimeExplodeChocolate");
				}
				else
					m_owner.Level().ParticleManager().reserveEmitterTrigger("SlimeExplode");		
			}
		}
	}	
	
	protected void _initVars()
	{
		// _checkFacing at the end depends on m_type, so the type must be read first.
		m_type = KindEnumMatch.get(getStringParameter("Kind"));
	
		int inFireFlag = getIntParameter("InFire");
		// InFire values 1 to 5 select fire, black, brown, white and pink; 0 or any other value
		// gives plain jelly.
		switch( inFireFlag )
		{
		case 1:
			m_consitance = eConsistance.eConsistance_fire;
			break;
		case 2:
			m_consitance = eConsistance.eConsistance_black;
			break;
		case 3:
			m_consitance = eConsistance.eConsistance_brown;
			break;
		case 4:
			m_consitance = eConsistance.eConsistance_white;
			break;
		case 5:
			m_consitance = eConsistance.eConsistance_pink;
			break;
		default:
			m_consitance = eConsistance.eConsistance_jelly;
			break;		
		}
		_initWalkParams();
		
		if ( m_type == eEnnemyType.eEnnemyType_bigSlim )
		{
			m_sndAssociated = new FlxSound();
			m_sndAssociated.loadEmbedded(getStringParameter("SndAssociated"),true,true,false);
			// Radii are given as fractions of screen width. For example, 0.5 on an 800 px wide
			// screen is 400 px, stored as 160000.
			m_fMinRadiusSqrSndAssociated = getFloatParameter("MinRadiusSndAssociated")*FlxG.width;
			m_fMinRadiusSqrSndAssociated *= m_fMinRadiusSqrSndAssociated; //Square
			m_fMaxRadiusSqrSndAssociated = getFloatParameter("MaxRadiusSndAssociated")*FlxG.width;
			m_fMaxRadiusSqrSndAssociated *= m_fMaxRadiusSqrSndAssociated; //Square
			
			// A negative argument sets the starting volume from the current distance before
			// playback starts.
			_updateSoundVolume(-1);
			
			// WalkSpeed has just been read by _initWalkParams, so a big slime with no positive
			// walk speed never starts its sound.
			if ( WalkSpeed > 0 )
				m_sndAssociated.play();
		}	
		
		_checkFacing();
	}
	
	/**
	 * Walking uses drag.X as its acceleration. With WalkSpeed 110 and DragDecelFactor 8, drag is
	 * 880, so the slime reaches full speed in 110/880 = 0.125 s and stops just as fast.
	 */
	protected void _initWalkParams()
	{
		AccelerationY 		= getFloatParameter("AccelY");
		WalkSpeed			= getFloatParameter("WalkSpeed");
		DragDecelFactor		= getFloatParameter("DragDecelFactor");
		
		
		m_owner.acceleration.Y = AccelerationY;

		m_owner.maxVelocity.X = WalkSpeed;
		m_owner.drag.X = m_owner.maxVelocity.X * DragDecelFactor;
		
		m_owner.maxVelocity.Y = JumpPower;	
	}
	
	
	@Override
	public void deinit()
	{
		// The sound is stopped and released before unregistering, so a removed big slime leaves no
		// looping audio.
		if ( m_sndAssociated != null )
		{
			m_sndAssociated.stop();
			m_sndAssociated = null;
		}
		if ( m_owner.Level().PlayableMode() )
			m_owner.Level().removeEnnemyToCollide(m_owner);
	}	
	
	protected boolean isBurning()
	{
		if ( m_consitance == eConsistance.eConsistance_fire )
			return true;
		return false;
	}
	
	protected boolean isEating()
	{
		// Relies on enum order: every consistency from black through pink, the four chocolate
		// kinds, counts as eating.
		if ( m_consitance.ordinal() >= eConsistance.eConsistance_black.ordinal() 
				&& m_consitance.ordinal() <= eConsistance.eConsistance_pink.ordinal() )
			return true;
		return false;

	}
	
	@Override
	public void update()
	{
		// Path runs before movement, so the state chosen this frame is applied in the same frame.
		if ( !m_owner.Level().PuzzleMode() && m_owner.Level().PlayableMode() )
		{
			switch ( m_type )
			{
			case eEnnemyType_littleSlim:
				_handlePathLittleSlim();
				_handleMovementLittleSlim();
				// Contact with the player is ignored once dying; a burning slime sends a drop
				// contact, and any other sends a plain hit.
				if (m_state != eEnnemyState.eEnnemyState_Dying && m_state != eEnnemyState.eEnnemyState_Died && m_owner.overlaps(m_owner.Level().MainPlayer()))
				{					
					if ( isBurning() )
					{
						m_owner.Level().MainPlayer().handleGenericMessage(eGenericMessage.eGenericMessage_SlimeDropContact, m_owner);
					}
					else
					{
						m_owner.Level().MainPlayer().handleGenericMessage(eGenericMessage.eGenericMessage_EnnemyHitPlayer, m_owner);
					}
				}
				break;
			case eEnnemyType_bigSlim:
				_updateSoundVolume(-1);
				_handlePathBigSlim();
				// Big slimes reuse the little slime movement, so they walk with the same state
				// handling.
				_handleMovementLittleSlim();
				break;
			default:
				break;
			}
		}
		
		// Runs even outside playable mode: entering Move re-enables the owner's base update;
		// entering Bloc disables it and forces the big slime sound to 0.
		if ( m_owner.Level().MainPlayerBehaviour().isModeNew(ePlayerMode.ePlayerMode_Move) )
		{
			m_owner.CanUpdateOwnerBase(true);
		}
		else if ( m_owner.Level().MainPlayerBehaviour().isModeNew(ePlayerMode.ePlayerMode_Bloc) )
		{
			m_owner.CanUpdateOwnerBase(false);
			
			if ( m_type == eEnnemyType.eEnnemyType_bigSlim )
			{
				_updateSoundVolume(0);
			}
		}
	}
	

	/**
	 * A negative argument means compute the volume from distance; any other value is used as
	 * given. The fade is linear in squared distance: with min 160000 and max 640000, a squared
	 * distance of 400000 gives factor 0.5 and volume 0.5.
	 */
	protected void 	_updateSoundVolume(float _forceVolumeOrNeg)
	{
		if ( m_sndAssociated != null )
		{
			float volume = 1.f;
			if ( _forceVolumeOrNeg < 0 )
			{
				// dist between slime & player
				float dx = m_owner.getCenterX() - m_owner.Level().MainPlayer().getCenterX();
				float dy = m_owner.getCenterY() - m_owner.Level().MainPlayer().getCenterY();
				float distSquared = dx*dx + dy*dy;

				if ( distSquared > m_fMaxRadiusSqrSndAssociated )
					volume = 0.f;
				else if ( distSquared < m_fMinRadiusSqrSndAssociated )
					volume = 1.f;
				else
				{
					float factor = (distSquared-m_fMinRadiusSqrSndAssociated) / (m_fMaxRadiusSqrSndAssociated - m_fMinRadiusSqrSndAssociated);
					volume = 1.f - factor;
				}
			}
			else
			{
				volume = _forceVolumeOrNeg;
			}
			m_sndAssociated.volume(volume);
			
		}
	}
	/**
	 * Left empty because the level runs enemy collisions for actors registered in init.
	 */
	@Override
	public void checkCollisions()
	{
		//handled by level
	}
	
	@Override
	public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId)
	{
		switch ( _callbackId )
		{
		case CallbackId_BigSendDestroymessage:
			Actor act = (Actor)((_event).Object1());
			// Only blocs whose centre is above the slime's bottom are taken, so the bloc it stands
			// on is kept; blocs already dying are skipped.
			if ( act != null && !act.Dying() && act.getCenterY() < m_owner.getBottom())// center is before last ground (ground delosed)  
			{
				m_listActorToDestroy.add((Actor)act);
				act.addFlag(Actor.eSpecialFlag.eSpecialFlag_GroundToBeRemoved);
			}
			break;
		case CallbackId_CollideEnnemy:
			// The slime turns away from the other enemy: if the other is further left it moves
			// right, otherwise left.
			if ( m_state != eEnnemyState.eEnnemyState_Dying )
			{
				eEnnemyState nextMove = m_state;
				if ( _event.Object1().x < m_owner.x )
					m_state = eEnnemyState.eEnnemyState_MoveRight;
				else 
					m_state = eEnnemyState.eEnnemyState_MoveLeft;
				
				if ( m_state == eEnnemyState.eEnnemyState_None )
					m_state = m_moveTypeBeforeNone;
			}
			break;
		}

	}
	
	//////////////////// PATH  //////////////////////////////////////////////////////////
	protected void _handlePathLittleSlim()
	{
		// Dying and Died slimes no longer choose a path.
		if ( m_state == eEnnemyState.eEnnemyState_Dying || m_state == eEnnemyState.eEnnemyState_Died )
			return;
				
			//Falling
			if ( m_state == eEnnemyState.eEnnemyState_None )
			{
				// None means airborne. Once vertical speed is zero and the slime is not asleep, it
				// resumes its saved direction, or left if none was saved.
				if ( m_bSleeping == false && m_owner.velocity.Y == 0 )
				{			
					m_state = m_moveTypeBeforeNone;//Resume last state
					if ( m_state == eEnnemyState.eEnnemyState_None )
						m_state = eEnnemyState.eEnnemyState_MoveLeft;
				}
			}
			else if ( m_state == eEnnemyState.eEnnemyState_WaitingBetweenTwoBloc )
			{
				// The grid location comes back through static holders on BlocManager, so it is
				// read right after the call, before another query overwrites it.
				m_owner.Level().BlocManager().getActorGridLocation(m_owner, BlocManager.idCol, BlocManager.idLine);
				int idLine = BlocManager.idLine.get();
				int idCol = BlocManager.idCol.get();

				
				// The left slot is tried first; only if it is still blocked does the slime try the
				// right one.
				if ( !m_owner.Level().BlocManager().isBlocSlotOccupied(idLine, idCol-1 ))
					m_state = eEnnemyState.eEnnemyState_MoveLeft; 
				else if ( !m_owner.Level().BlocManager().isBlocSlotOccupied(idLine, idCol+1))
					m_state =  eEnnemyState.eEnnemyState_MoveRight;

				// Still boxed in on both sides: a burning or eating slime attacks both neighbours
				// every frame until one frees up.
				if ( m_state == eEnnemyState.eEnnemyState_WaitingBetweenTwoBloc ) 
				{
					//Blow 2 parts
					if ( isBurning() )					
					{
						m_owner.Level().BlocManager().sendMessageToBlocId(idLine, idCol-1, eGenericMessage.eGenericMessage_BurningBlocContact, m_owner);
						m_owner.Level().BlocManager().sendMessageToBlocId(idLine, idCol+1, eGenericMessage.eGenericMessage_BurningBlocContact, m_owner);		
					}
					else if ( isEating() )  
					{
						m_owner.Level().BlocManager().sendMessageToBlocId(idLine, idCol-1, eGenericMessage.eGenericMessage_EatingBlocContact, m_owner);
						m_owner.Level().BlocManager().sendMessageToBlocId(idLine, idCol+1, eGenericMessage.eGenericMessage_EatingBlocContact, m_owner);		
					}					
				}
			}
			else
			{
				// Two sample points at mid-height, 1 px inside each edge: pointx at the leading
				// edge in the walking direction, pointx2 at the trailing edge.
				if ( m_owner.velocity.Y == 0 ) // on a surface bloc
				{
					float pointy = m_owner.y + m_owner.height *0.5f;
					float pointx,pointx2;
					if ( m_state == eEnnemyState.eEnnemyState_MoveLeft )
					{
						pointx = m_owner.x+1;
						pointx2= m_owner.x+m_owner.width-1;
					}
					else
					{
						pointx = m_owner.x+m_owner.width-1;
						pointx2= m_owner.x+1;
					}
					m_owner.Level().BlocManager().getPointGridLocation(pointx, pointy, BlocManager.idCol, BlocManager.idLine);
					int idLine = BlocManager.idLine.get();
					int idCol = BlocManager.idCol.get();
					
					m_owner.Level().BlocManager().getPointGridLocation(pointx2, pointy, BlocManager.idCol2, BlocManager.idLine2);
					BlocManager.idLine2.get();
					int idCol2 = BlocManager.idCol2.get();
	
					boolean bMoveLeft = m_state == eEnnemyState.eEnnemyState_MoveLeft;
					
					// Walking continues only while the slot on row idLine-1 under the leading
					// point is occupied; otherwise the slime reverses.
					if  ( m_state == eEnnemyState.eEnnemyState_None || m_owner.Level().BlocManager().isBlocSlotOccupied(idLine-1, idCol) ) // top part in a bloc  
					{						
						// Zero horizontal speed with an occupied slot ahead means a wall. The wall
						// is burned or eaten, then the slime waits if the slot behind is also
						// full, or turns back.
						if ( m_owner.velocity.X == 0  && m_owner.Level().BlocManager().isBlocSlotOccupied(idLine, bMoveLeft ? idCol-1 : idCol+1))
						{
							if ( isBurning() )
								m_owner.Level().BlocManager().sendMessageToBlocId(idLine, bMoveLeft ? idCol-1 : idCol+1, eGenericMessage.eGenericMessage_BurningBlocContact, m_owner);
							else if ( isEating() )
								m_owner.Level().BlocManager().sendMessageToBlocId(idLine, bMoveLeft ? idCol-1 : idCol+1, eGenericMessage.eGenericMessage_EatingBlocContact, m_owner);
							
							// The reaction to the wall is skipped if the slime is Dying by this
							// point.
							if ( m_state != eEnnemyState.eEnnemyState_Dying )
							{
								if ( m_owner.Level().BlocManager().isBlocSlotOccupied(idLine, bMoveLeft ? idCol+1 : idCol-1) )
									m_state = eEnnemyState.eEnnemyState_WaitingBetweenTwoBloc;
								else 
									_handleReverse();
							}
						}
						//Optima: test only if no cols &lines are occupied
						m_owner.Level().overlapActorWithEnnemies(m_owner, this, CallbackId_CollideEnnemy );			
					}
					else
					{
						//No ground ahead: turn back
						_handleReverse();
					}
					
					//Hit up blocs
					int startId = idCol > idCol2 ? idCol2 : idCol;
					int endId 	= idCol > idCol2 ? idCol : idCol2;
					// Every slot on row idLine-1 between the two sample columns gets one message.
					// For example, columns 4 and 5 both get it, and the message depends on
					// consistency.
					Actor.eGenericMessage message = Actor.eGenericMessage.eGenericMessage_EnnemyWalkContact;
					if ( isBurning() )
						message = Actor.eGenericMessage.eGenericMessage_BurningBlocContact;
					else if ( isEating() )
						message = Actor.eGenericMessage.eGenericMessage_EatingBlocContact;
					for( int iCol = startId; iCol <= endId; ++iCol )
					{
						m_owner.Level().BlocManager().sendMessageToBlocId(idLine-1, iCol, message , m_owner);
					}		
				}
				else// In air
				{
					// Leaving the ground saves the direction; movement then only applies drag
					// until landing.
					m_moveTypeBeforeNone = m_state;
					m_state = eEnnemyState.eEnnemyState_None;					
				}

			}
	}
	
	/**
	 * Any state other than MoveLeft, including MoveSleeping, becomes MoveLeft.
	 */
	protected void _handleReverse()
	{
		m_state = m_state == eEnnemyState.eEnnemyState_MoveLeft ? eEnnemyState.eEnnemyState_MoveRight :  eEnnemyState.eEnnemyState_MoveLeft;
	}
	
	protected void _handlePathBigSlim()
	{
		Actor actor = null;
		// Bounds enlarged by 5% so that blocs just touching the slime are collected too.
		m_owner.Level().BlocManager().overlapFastWithScale(m_owner, this,1.05f, CallbackId_BigSendDestroymessage);
		if ( m_listActorToDestroy.size() > 0 )
		{			
			boolean autoAnimFound = false;
			// The box starts from the first collected actor whatever its material, then grows to
			// include every UnbreakableAutoAnim actor in the list.
			float minx = m_listActorToDestroy.get(0).x;
			float maxx = minx+m_listActorToDestroy.get(0).width;
			float maxy = m_listActorToDestroy.get(0).y;
			for( int i = 0; i < m_listActorToDestroy.size(); ++i )
			{
				actor = m_listActorToDestroy.get(i);
				actor.handleGenericMessage(eGenericMessage.eGenericMessage_BigSlimeDestroy, m_owner);
				if ( actor.Material() == eActorMaterial.eActorMaterial_UnbreakableAutoAnim )
				{
					float curMinx = actor.x;
					float curMaxx = curMinx+actor.width;
					float curMaxy = actor.y;
					if ( curMinx < minx )
						minx = curMinx;
					if ( curMaxx > maxx )
						maxx = curMaxx;
					if ( curMaxy > maxy )
						maxy = curMaxy;
					
					autoAnimFound = true;
				}
			}
			
			//little hack, hide spark noiser
			if ( autoAnimFound )
			{
				actor = null;				
				// Takes the second entry of the background layer and casts each member to Actor.
				// Visible AnimNoiser actors inside the box's horizontal range and above maxy are
				// hidden.
				SssGroup group = ( SssGroup)m_owner.Level().LayerBackGround().get(1);
				ArrayList<FlxObject> list = group.members;
				for( int j = 0; j < list.size(); ++j )
				{
					actor = (Actor)list.get(j);
					if ( actor != null && actor.visible && actor.Material() == eActorMaterial.eActorMaterial_AnimNoiser )
					{
						if ( actor.x >= minx && actor.x < maxx && actor.y < maxy ) 
							actor.visible = false;
					}
				}
			}			
			
			// The screen shakes only when blocs were destroyed and no level result screen is
			// shown.
			if ( m_owner.Level().MainPlayerBehaviour().PlayMode() != ePlayerMode.ePlayerMode_ShowLevelResultPAR &&
					m_owner.Level().MainPlayerBehaviour().PlayMode() != ePlayerMode.ePlayerMode_ShowLevelResultBTM  )
				FlxG.quake.start(0.01f,0.25f);
			m_listActorToDestroy.clear();
		}
		
		// A big slime hits the player with the same message a TNT blast sends.
		if ( m_owner.Level().MainPlayer().overlaps(m_owner) )
		{
			m_owner.Level().MainPlayer().handleGenericMessage(eGenericMessage.eGenericMessage_TntBlow, m_owner);
		}
	}
	protected void _handleMovementLittleSlim()
	{
		// Reset every frame, so walking acceleration is rebuilt from the state. When the level
		// disallows movement, the early return leaves it at zero and drag brings the slime to a
		// stop.
		m_owner.acceleration.X = 0;
		
		if ( !m_owner.Level().AllowEnnemiesMove() )
			return;
		
		//AI Movements
		switch (m_state)
		{
		case eEnnemyState_None:				
			m_owner.drag.X = WalkSpeed*DragDecelFactor;
			break;
		
		case eEnnemyState_MoveLeft:
			m_owner.facing(FlxSprite.Flx2DFacing.Left);		
			// Accelerating by the drag value means a walking slime reaches maxVelocity.X quickly,
			// then holds it.
			m_owner.acceleration.X -= m_owner.drag.X;				
			break;
		case eEnnemyState_MoveRight:
			m_owner.facing(FlxSprite.Flx2DFacing.Right);		
			m_owner.acceleration.X += m_owner.drag.X;
			break;
		
		case eEnnemyState_MoveSleeping:
			m_owner.drag.X = WalkSpeed*DragDecelFactor;
			break;
		// Dying lasts one movement step: the actor is removed from physics once, then marked Died
		// so this is not repeated.
		case eEnnemyState_Dying:{
			m_owner.Level().removeActorsToPhysic(m_owner);
			m_state = eEnnemyState.eEnnemyState_Died;	
			break;
		}
		default:
			break;							
		}
	}
	///////////////// End path  /////////////////////////////////////////////

	@Override
	public void handleGenericMessage(eGenericMessage _message, Actor _sender) 
	{
		switch ( _message )
		{
		case eGenericMessage_BlocCrush:
			_handleCrush(_sender);
			break;
		case eGenericMessage_TntBlow:
			// TNT kills only little slimes, and only once.
			if ( m_type == eEnnemyType.eEnnemyType_littleSlim && !m_bExploded )
			{
				m_bExploded = true;
				_emitParticlesAndSound();
				m_state = eEnnemyState.eEnnemyState_Dying;
				m_owner.Dying(true);	
				AchievementManager.Instance().incrementRaster("RAS_SLIME_DIED", 1);
			}
			break;
		case eGenericMessage_FreezeEnnemy:
			_initCaltavikProperties(false);
			break;
		case eGenericMessage_UnFreezeEnnemy:
			_initCaltavikProperties(true);
			break;		
		case eGenericMessage_PutToSleep:
			_putToSleep();
			break;
		// Removes the slime from physics without changing its state or playing death effects.
		case eGenericMessage_Kaboom:
			m_owner.Level().removeActorsToPhysic(m_owner);
			break;
		default:
			break;	
		}	
	}
	
	/**
	 * Applies to both slime types, and does nothing once Dying. A burning slime crushed by ice
	 * melts it and survives.
	 */
	protected void _handleCrush(Actor _sender)
	{
		if ( m_state != eEnnemyState.eEnnemyState_Dying )
		{
			if ( isBurning() && _sender != null && _sender.Material() == eActorMaterial.eActorMaterial_Ice )
			{
				//Burning slime melts the ice bloc instead of being crushed
				_sender.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_BurningBlocContact, m_owner);
			}
			else
			{
				_emitParticlesAndSound();
				// The achievement unlocks only when the crushing actor's bottom is above the
				// slime's centre, that is, when crushed from above.
				if ( _sender != null && _sender.getBottom() < m_owner.getCenterY() )
				{
					AchievementManager.Instance().unlockAchievement("ACH_SQUASH_SLIME");
				}
	
				m_state = eEnnemyState.eEnnemyState_Dying;
				m_owner.Dying(true);
			}
		}
	}

	
	protected void _emitParticlesAndSound()
	{
		if ( isBurning() )
		{
			m_owner.Level().ParticleManager().emitterTrigger("SlimeExplodeFire", m_owner.getCenterX(), m_owner.getCenterY());
		}
		else if (isEating() )
		{
			// The switch picks the chocolate material whose particle colour tints the emitter; the
			// Ennemy default is only kept if no case matches.
			eActorMaterial material = eActorMaterial.eActorMaterial_Ennemy;
			switch( m_consitance )
			{
			case eConsistance_black:
				material = eActorMaterial.eActorMaterial_BlackChocolate;
				break;
			case eConsistance_brown:
				material = eActorMaterial.eActorMaterial_BrownChocolate;
				break;
			case eConsistance_white:
				material = eActorMaterial.eActorMaterial_WhiteChocolate;
				break;
			case eConsistance_pink:
				material = eActorMaterial.eActorMaterial_PinkChocolate;
				break;
			default:
				break;
			}
			m_owner.Level().ParticleManager().emitterTrigger("SlimeExplodeChocolate", m_owner.getCenterX(), m_owner.getCenterY(),Actor.MaterialEnumParticleColorDictionnary.get(material));
		}
		else
			m_owner.Level().ParticleManager().emitterTrigger("SlimeExplode", m_owner.getCenterX(), m_owner.getCenterY());
		
		// The crush sound plays for every consistency.
		m_owner.Level().BlocSoundManager().triggerBlocSoundEvent( BlocksSoundsManager.eBlocSoundEvent.eBlocSoundEvent_LittleSlimeCrush, m_owner);
	}
	
	
	protected void _putToSleep()
	{
		// Calling it again while asleep changes nothing. In MoveSleeping, movement only applies
		// drag.
		if ( !m_bSleeping )
		{
			m_state = eEnnemyState.eEnnemyState_MoveSleeping; 
			m_bSleeping = true;
		}
	}

	@Override
	public void onParamsChanged() 
	{	

		// Only walk parameters and facing are reapplied; Kind and InFire are read once, in init.
		_initWalkParams();
		
		_checkFacing();
	}
	
	protected void _checkFacing()
	{
		if ( m_type == eEnnemyType.eEnnemyType_littleSlim )
		{
			// StarMoveToLeft 1 asks for left and 0 for right; the direction is reversed only when
			// it disagrees, and any other value leaves it unchanged. Little slimes only.
			int facing = getIntParameter("StarMoveToLeft");
			if ( (facing ==1 && m_state == eEnnemyState.eEnnemyState_MoveRight ) || (
					facing == 0 && m_state == eEnnemyState.eEnnemyState_MoveLeft) )
			{
				_handleReverse();
			}					
		}
	}

}
