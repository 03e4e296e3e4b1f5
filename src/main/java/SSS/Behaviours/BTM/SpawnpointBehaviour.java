/*
 * Turns a placed spawn-point actor into level content according to its "Kind" parameter: it spawns
 * a slime next to itself, registers itself as the player spawn, or places an entrance or exit
 * portal. init resolves the kind into m_spawnType, runs the setup for that type, then applies the
 * slime facing. initEdit skips the setup, so in the editor the point only resolves its type and
 * facing. In play mode the player spawn point also writes level-wide power settings into GameVars.
 */
package SSS.Behaviours.BTM;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.Level;
import SSS.Managers.BTM.LevelGroup;

import java.util.HashMap;

import org.caltavik.FlxSprite;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class SpawnpointBehaviour extends Behaviour
{	
	public SpawnpointBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material)
	{
		super(_id, _owner, _material);
	}

	@Override
	protected void initOwnerCaltavikProperties()
	{
	}
	
	protected eSpawnPointType m_spawnType = eSpawnPointType.eSpawnPointType_Undefined;
	
	/**
	 * Maps "Kind" strings to spawn types; a kind not listed here resolves to Undefined, and that
	 * type does nothing.
	 */
	protected static HashMap<String, eSpawnPointType> KindEnumMatch = new HashMap<String, eSpawnPointType>()
	{
		private static final long	serialVersionUID	= 1L;

		{
			put("player",eSpawnPointType.eSpawnPointType_Player);
			put("slime_little",eSpawnPointType.eSpawnPointType_Slime);
			put("slime_big",eSpawnPointType.eSpawnPointType_SlimeBig);
			put("player_exit",eSpawnPointType.eSpawnPointType_Player_Exit);
		}
	};

	public enum eSpawnPointType
	{
		eSpawnPointType_Undefined,
		eSpawnPointType_Player,
		eSpawnPointType_Player_Exit,
		eSpawnPointType_Slime,
		eSpawnPointType_SlimeBig,
	}
	
	@Override
	public void init()
	{
		// m_spawnType must be set before the two steps below, because both switch on it.
		_determineType();
		
		_initDependingType();
		
		onParamsChanged();
	}
	
	@Override
	public void deinit()
	{
		
	}
	
	@Override
	public void initEdit()
	{
		_determineType();
		
		onParamsChanged();
	}
	
	protected void _determineType()
	{
		eSpawnPointType type = KindEnumMatch.get(getStringParameter("Kind"));
		m_spawnType = (type != null) ? type : eSpawnPointType.eSpawnPointType_Undefined;
	}
	
	protected void _initDependingType()
	{
		switch (m_spawnType)
		{
		case eSpawnPointType_Undefined:
			break;
		case eSpawnPointType_Slime:
			{
				if (m_owner.Level().PlayableMode())
				{
					Actor slime = m_owner.Level().instanciateActor(getStringParameter("ActorSpawned"));
					slime.x = m_owner.x;
					// Aligns the slime's bottom edge with the spawn point's: owner y=100, height
					// 32 and slime height 16 give y=116, so both bottoms sit at 132.
					slime.y = m_owner.y + m_owner.height - slime.height;
					
					m_owner.Level().addActorToLayer(m_owner.Level().LayerPlayer(), slime);
					slime.createComponents(m_owner.Level(), false);
					
					int facing = getIntParameter("StarMoveToLeft");
					// Only a left-facing value of 1 is copied to the slime's first behaviour; any
					// other value leaves the slime's own default.
					if(facing == 1)
					{
						slime.getBehaviour(0).setIntParameter("StarMoveToLeft", facing);					
						slime.notifyBehavioursParameterChanges();
					}
					
					// Once the slime has been spawned, the marker itself is hidden.
					m_owner.visible = false;
				}
			}
			break;
		case eSpawnPointType_SlimeBig:
			{
				if (m_owner.Level().PlayableMode())
				{
					Actor slime = m_owner.Level().instanciateActor(getStringParameter("ActorSpawned"));
					slime.x = m_owner.x;
					slime.y = m_owner.y + m_owner.height - slime.height;
					
					m_owner.Level().addActorToLayer(m_owner.Level().LayerPlayer(), slime);
					slime.createComponents(m_owner.Level(), false);
					
					// A sleeping slime is sent the sleep message with the spawn point as sender;
					// an awake one marks the level with ContainBigMama and receives this point's
					// WalkSpeed.
					if(getIntParameter("StartSleeping") > 0)
					{
						slime.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_PutToSleep, m_owner);
					}
					else
					{
						m_owner.Level().ContainBigMama(true);
						slime.getBehaviour(0).setFloatParameter("WalkSpeed", getFloatParameter("WalkSpeed"));
						slime.notifyBehavioursParameterChanges();
					}
					
					m_owner.visible = false;
				}
	
			}
			break;
		case eSpawnPointType_Player:
			{
				// Registration happens in every mode, the editor included, before the
				// playable-mode check.
				m_owner.Level().setPlayerSpawnPoint(m_owner);
				
				if (m_owner.Level().PlayableMode())
				{
					m_owner.visible = false;
					
					// Portal and power setup run only in eLevelMode_Play, not in the other
					// playable modes.
					if(m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Play)
					{
						m_owner.visible = false;
						
						_addPortal(true);
						
						_checkPower();
					}
				}
			}
			break;
		case eSpawnPointType_Player_Exit:
			{
				if (m_owner.Level().PlayableMode())
				{
					m_owner.visible = false;
					
					if(m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Play)
					{
						_addPortal(false);
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void onParamsChanged()
	{
		switch (m_spawnType)
		{
		case eSpawnPointType_Undefined:
			break;
		case eSpawnPointType_Slime:
			{
				// A value of 0 faces right and any other value faces left, so this check is wider
				// than the value-1 check used when spawning.
				boolean facingRight = (getIntParameter("StarMoveToLeft") == 0);

				if(facingRight)
					m_owner.facing(FlxSprite.Flx2DFacing.Right);
				else
					m_owner.facing(FlxSprite.Flx2DFacing.Left);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void update()
	{
		
	}
	
	@Override
	public void checkCollisions()
	{
		
	}
	
	protected void _checkPower()
	{
		// Outside community mode, unless the level's group carries the FeaturesLevels flag, camera
		// mode is simply allowed and this point's power parameters are ignored.
		if (!GameVars.GameCommunityMode() &&
			(m_owner.Level().Group() == null || m_owner.Level().Group().Flag() != LevelGroup.eSpecialFlag.FeaturesLevels))
		{
			GameVars.CanGoCameraMode(true);
		}
		else
		{
			int drillPower = getIntParameter("DrillPower");
			int puzzleMode = getIntParameter("PuzzleMode");
	
			// A CameraMode of 0 allows camera mode; if reading the parameter throws, camera mode
			// falls back to allowed.
			try
			{
				int canGoCameraMode = getIntParameter("CameraMode");
	
				GameVars.CanGoCameraMode(canGoCameraMode == 0);
			}
			catch (Exception e)
			{
				GameVars.CanGoCameraMode(true);
			}
	
			// Negative values, and values above 4, leave the drillable-material limit as it was.
			if (drillPower >= 0)
			{
				switch (drillPower)
				{
				case 0:
					GameVars.MaxDrillableMatId(2);
					break;
				case 1:
					GameVars.MaxDrillableMatId(-1);
					break;
				case 2:
					GameVars.MaxDrillableMatId(Actor.UpdateDrillStep01.ordinal());
					break;
				case 3:
					GameVars.MaxDrillableMatId(Actor.UpdateDrillStep02.ordinal());
					break;
				case 4:
					GameVars.MaxDrillableMatId(Actor.UpdateDrillStep03.ordinal());
					break;
				}
			}
			
			// Modes 0 and 3 enable both puzzle and lines, 1 disables both, and 2 enables only
			// puzzle; other values change nothing.
			if (puzzleMode >= 0)
			{
				switch (puzzleMode)
				{
				case 0:
					GameVars.PlayerCanDoPuzzle(1);
					GameVars.PlayerCanDoLines(1);
					break;
				case 1:
					GameVars.PlayerCanDoPuzzle(0);
					GameVars.PlayerCanDoLines(0);
					break;
				case 2:
					GameVars.PlayerCanDoPuzzle(1);
					GameVars.PlayerCanDoLines(0);
					break;
				case 3:
					GameVars.PlayerCanDoPuzzle(1);
					GameVars.PlayerCanDoLines(1);
					break;
				}
			}
			
			// Runs after GameVars is updated, so the main player rebuilds its powers from the new
			// values.
			if (m_owner.Level() != null && m_owner.Level().MainPlayerBehaviour() != null)
			{
				m_owner.Level().MainPlayerBehaviour().reinitPlayerPower();
			}
		}
	}
	
	protected void _addPortal(boolean _bEntrancePortal)
	{
		Actor portal = m_owner.Level().instanciateActor("portal");
		// Centres the portal on the spawn point: owner x=64 and width 32 with portal width 48 give
		// 64+16-24=56.
		portal.x = m_owner.x + m_owner.width*0.5f - portal.width*0.5f;
		portal.y = m_owner.y + m_owner.height*0.5f - portal.height*0.5f;
		
		Behaviour behaviour = portal.getBehaviour("portal");
		behaviour.setIntParameter("EntrancePortal", (_bEntrancePortal)?(1):(0));
		
		if(_bEntrancePortal)
		{
			// A PortalVisible value of 0 or less marks the entrance portal "invisibleEntrance".
			boolean visible = getIntParameter("PortalVisible") > 0;
			if(!visible)
			{
				behaviour.setStringParameter("SpecialFlag","invisibleEntrance");
			}				
		}
		else // exit
		{
			String specialFlag = getStringParameter("ExitPortalFlag");
			// An empty ExitPortalFlag leaves the portal's SpecialFlag unchanged.
			if(specialFlag.length() > 0)
			{
				behaviour.setStringParameter("SpecialFlag",specialFlag);
			}
			
			// Par and NextLevel are passed on only in community mode, and an empty or null
			// NextLevel is not passed on.
			if(GameVars.GameCommunityMode())
			{
				int par = getIntParameter("Par");
				behaviour.setIntParameter("Par",par);
				
				String nextLevel = getStringParameter("NextLevel");
				if(nextLevel != null && nextLevel.length() > 0)
				{
					behaviour.setStringParameter("NextLevel",nextLevel);
				}
			}
		}

		// Components are created only after every portal parameter is set, and the portal goes
		// into the portal layer, not the player layer used for slimes.
		portal.createComponents(m_owner.Level(), false);
		
		m_owner.Level().LayerPortal().add(portal);
	}
	
	@Override
	public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId)
	{
		
	}
	

}
