/*
 * Models a workshop block: _workshopDrill compares the player's collected stock with this
 * behaviour's integer parameters, each keyed by a material name and giving a required amount. If
 * every positive amount is covered, it spends them, makes the material named by the
 * "unlockableMat" parameter drillable and takes the block out of physics and the bloc manager.
 * Otherwise it adds the requirements to the player's needed counters and sends the player a
 * repulsion message. Registration with the bloc manager happens at init.
 */
package SSS.Behaviours.BTM;

import SSS.Actor;
import SSS.Behaviour;
import SSS.BehaviourParameter;
import SSS.Level;

import java.util.Map;

import org.caltavik.event.FlxSpriteCollisionEvent;

public class WorkShopBehaviour extends Behaviour
{
	/**
	 * Guards _destroy so physics removal and unregistration run at most once.
	 */
	boolean m_bConsumed = false;
	/**
	 * Set only when registration happened, so blocks made in other level modes are never
	 * unregistered.
	 */
	boolean m_bRegisteredInBlocManager = false;
	
	/**
	 * Reused carrier whose material tells the player which stock to change.
	 */
	Actor m_fakeActor = new Actor();
	
	public WorkShopBehaviour(
			String _id, Actor _owner, Actor.eActorMaterial _material)
	{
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
		_registerInBlocManager();
	}

	@Override
	public void deinit()
	{
		
	}

	@Override
	public void update() 
	{

	}



	@Override
	public void checkCollisions() 
	{

	}

	@Override
	public void onOverlapsCallback(FlxSpriteCollisionEvent _event,
			int _callbackId) 
	{
		
	}
	
	@Override
	public void onParamsChanged()
	{

	}

	@Override
	public void handleGenericMessage(Actor.eGenericMessage _message, Actor _sender) 
	{
		switch (_message) {
			case eGenericMessage_Drill:
				_handleDrillMessage(_sender);
				break;
			default:
				break;
		}
	}
	
	protected void _handleDrillMessage(Actor _sender)
	{
	}
	
	protected void _destroy()
	{
		if (!m_bConsumed) {
			m_bConsumed = true;
			m_owner.Level().removeActorsToPhysic(m_owner);
			_unregisterInBlocManager();
		}
	}
		
	protected void _workshopDrill()
	{
		boolean bCanBeConsumed = true;
		int amount = 0;
		
		// Expects the main player's "player" behaviour to be a PlayerBehaviour, or the cast
		// throws.
		PlayerBehaviour playerBehaviour = ((PlayerBehaviour)m_owner.Level().MainPlayer().getBehaviour("player"));
		
		//check if conditions are ok
		for (Map.Entry<String, BehaviourParameter<Integer>> matAmount : IntParamsDictionary().entrySet()) {
			amount = matAmount.getValue().getValue();
			
			// Amounts of zero or less count as not required in all three loops.
			if (amount > 0) {	
				Actor.eActorMaterial material = Actor.MaterialNameEnumDictionnary.get(matAmount.getKey());
				if (amount > playerBehaviour.getCollectableAmount(material)) {
					bCanBeConsumed = false;
					break;
				}
			}
		}
		
		// Reset runs on both outcomes, so the needed counters filled below start from zero on each
		// attempt.
		playerBehaviour.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_ResetCollectableNeededCounters, m_owner);	
		
		if (bCanBeConsumed) {					
			//consume the ingredients in the player's stock						
			for (Map.Entry<String, BehaviourParameter<Integer>> matAmount : IntParamsDictionary().entrySet()) {
				amount = matAmount.getValue().getValue();
				if (amount > 0) {
					m_fakeActor.Material(Actor.MaterialNameEnumDictionnary.get(matAmount.getKey()));
					
					// One message per unit: an amount of 3 sends three decrement messages for that
					// material.
					for (int i = 0; i < amount; i++) {
						playerBehaviour.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DecrementMaterialStock, m_fakeActor);
					}								
				}
			}
			
			//unlock next material
			Actor.eActorMaterial drillMat = Actor.MaterialNameEnumDictionnary.get(getStringParameter("unlockableMat"));
			Actor.SetCanBeDrilled(drillMat, true);
			
			_destroy();
		}
		else {
			//add missing materials to the stock needed
			for (Map.Entry<String, BehaviourParameter<Integer>> matAmount : IntParamsDictionary().entrySet()) {
				amount = matAmount.getValue().getValue();
				if (amount > 0) {
					m_fakeActor.Material(Actor.MaterialNameEnumDictionnary.get(matAmount.getKey()));
					
					for (int i = 0; i < amount; i++) {
						playerBehaviour.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_IncrementMaterialStockNeeded, m_fakeActor);
					}								
				}
			}
			
			m_owner.Level().MainPlayer().handleGenericMessage(Actor.eGenericMessage.eGenericMessage_BlocRepulsion, m_owner);
		}
	}
	
	protected void _registerInBlocManager()
	{
		// Only play and test modes register; other modes leave the flag false.
		if ((m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Play)
			|| (m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Test)) {
			m_bRegisteredInBlocManager = true;
			m_owner.Level().BlocManager().registerUnremovableBloc(m_owner);
		}
	}

	protected void _unregisterInBlocManager()
	{
		if (m_bRegisteredInBlocManager) {
			m_owner.Level().BlocManager().unregisterUnremovableBloc(m_owner);
		}
	}
}
