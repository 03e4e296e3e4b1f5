/*
 * Builds the Behaviour object for an actor from its material: the string overload turns the id
 * into an eActorMaterial through Actor.MaterialNameEnumDictionnary, and the main overload switches
 * on that material to choose the concrete Behaviour class. Each branch passes the same id, actor
 * and material to the constructor. The new behaviour is then attached to the actor before being
 * returned, so callers get an instance that is already registered.
 */
package SSS;

import SSS.Actor.eActorMaterial;
import SSS.Behaviours.BTM.AnimNoiserBehaviour;
import SSS.Behaviours.BTM.BlocBehaviour;
import SSS.Behaviours.BTM.BlocSwitchBehaviour;
import SSS.Behaviours.BTM.DoorBehaviour;
import SSS.Behaviours.BTM.EnnemyBehaviour;
import SSS.Behaviours.BTM.PlayerBehaviour;
import SSS.Behaviours.BTM.PortalBehaviour;
import SSS.Behaviours.BTM.SlimeDropBehaviour;
import SSS.Behaviours.BTM.SpawnBackgroundBehaviour;
import SSS.Behaviours.BTM.SpawnSlimeDropBehaviour;
import SSS.Behaviours.BTM.SpawnText;
import SSS.Behaviours.BTM.SpawnWorkshopBehaviour;
import SSS.Behaviours.BTM.SpawnpointBehaviour;
import SSS.Behaviours.BTM.SpawnsoundBehaviour;
import SSS.Behaviours.BTM.ThresholdBehaviour;
import SSS.Behaviours.BTM.TriggerDialogBehaviour;
import SSS.Behaviours.BTM.WorkShopBehaviour;

public class BehaviourManager {
	
	public static Behaviour InstanciateBehaviour(String _behaviourId, Actor _actor)
	{
		// The behaviour id is also the key into the material dictionary. If the id is not a key,
		// matId is null, and the switch in the other overload then throws a NullPointerException.
		eActorMaterial matId = Actor.MaterialNameEnumDictionnary.get(_behaviourId);
		return InstanciateBehaviour(  _behaviourId,  matId,  _actor) ;
	}
	
	public static Behaviour InstanciateBehaviour(String _id, eActorMaterial _material, Actor _actor)
	{
		// should be done automatically instead of with a switch.
		
		Behaviour behaviour = null;
		
		// Switching on an enum needs a non-null _material; a null value throws before any case is
		// tried.
		switch( _material )
		{
			// All four chocolate materials share BlocBehaviour and differ only through the
			// material passed in.
			case eActorMaterial_WhiteChocolate:
			case eActorMaterial_BrownChocolate:
			case eActorMaterial_BlackChocolate:
			case eActorMaterial_PinkChocolate:
				behaviour = new BlocBehaviour(_id, _actor, _material);
				break;
				
			case eActorMaterial_Workshop:
				behaviour = new WorkShopBehaviour(_id, _actor, _material);
				break;
				
			case eActorMaterial_SpawnWorkshop:
				behaviour = new SpawnWorkshopBehaviour(_id, _actor, _material);
				break;
				
			case eActorMaterial_Switch:
				behaviour = new BlocSwitchBehaviour(_id, _actor, _material);
				break;
				
			case eActorMaterial_Door:
				behaviour = new DoorBehaviour(_id, _actor, _material);
				break;
				
			case eActorMaterial_Player:
				behaviour = new PlayerBehaviour(_id, _actor, _material);
				break;
				
			case eActorMaterial_Ennemy:
				behaviour = new EnnemyBehaviour(_id, _actor, _material);
				break;
				
			case eActorMaterial_Spawnpoint:
				behaviour = new SpawnpointBehaviour(_id, _actor, _material);
				break;
				
			case eActorMaterial_TriggerDialog:
				behaviour = new TriggerDialogBehaviour(_id, _actor, _material);
				break;
				
			case eActorMaterial_SpawnBackground:
				behaviour = new SpawnBackgroundBehaviour(_id, _actor, _material);
				break;
				
			case eActorMaterial_Spawnsound:
				behaviour = new SpawnsoundBehaviour(_id, _actor, _material);
				break;
				
			// The unbreakable slime spawn material is handled by SpawnSlimeDropBehaviour.
			case eActorMaterial_UnbreakableSlimeSpawn:
				behaviour = new SpawnSlimeDropBehaviour(_id, _actor, _material);
				break;
				
			case eActorMaterial_SlimeDrop:
				behaviour = new SlimeDropBehaviour(_id, _actor, _material);
				break;
				
			case eActorMaterial_Threshold:
				behaviour = new ThresholdBehaviour(_id, _actor, _material);
				break;
				
			case eActorMaterial_AnimNoiser:
				behaviour = new AnimNoiserBehaviour(_id, _actor, _material);
				break;
				
				
			case eActorMaterial_Portal:
				behaviour = new PortalBehaviour(_id, _actor, _material);
				break;
			// Text actors are handled by SpawnText.
			case eActorMaterial_Text:
				behaviour = new SpawnText(_id, _actor, _material);
				break;
				
			// Any material without its own case also gets a BlocBehaviour, so every non-null
			// material yields a behaviour.
			default:
				behaviour = new BlocBehaviour(_id, _actor, _material);
				break;
				
			
		}
		
		// Attaching here means the returned object is the one passed to addBehaviourObject;
		// callers should not add it a second time.
		if( behaviour != null ) _actor.addBehaviourObject( behaviour );
		
		return behaviour;
	}
}
