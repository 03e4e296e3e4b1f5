/*
 * Behaviour that gives each placed actor a random animation in the editor and plays the stored one
 * otherwise. On an edit spawn outside playable mode, it draws an id from NoiseMinAnimId to
 * NoiseMaxAnimId into the NoiseAnimId parameter. init() plays that id's animation and runs again
 * whenever parameters change or overrides finish loading.
 */
package SSS.Behaviours.BTM;

import SSS.Actor;
import SSS.Behaviour;

import java.util.Random;

import org.caltavik.event.FlxSpriteCollisionEvent;

public class AnimNoiserBehaviour extends Behaviour {
	
	int m_minNoiseAnimId = 0;
	int m_maxNoiseAnimId = 0;
	int m_animId = 0;
	
	static Random RandomObject = new Random();
	
	public AnimNoiserBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material) {
		super(_id, _owner, _material);
        m_owner.CanUpdateBehaviour(false) ;
	}

	@Override
	protected void initOwnerCaltavikProperties() {
        m_owner.fixed  = true ;
        m_owner.moves  = true ;
	}

	@Override
	public void init() {
		m_animId = getIntParameter("NoiseAnimId");
		m_owner.play(m_owner.getAnimName(m_animId));
	}

	@Override
	public void deinit() {
	}

	@Override
	public void update() {
	}

	@Override
	public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId) {
	}

	@Override
	public void checkCollisions() {
	}
	
	@Override
	public void handleGenericMessage(Actor.eGenericMessage _message, Actor _sender) {
        switch( _message )
        {       
        case eGenericMessage_OnEditSpawn:     	
        	if (!m_owner.Level().PlayableMode()) {
	        	m_minNoiseAnimId = getIntParameter("NoiseMinAnimId");
	    		m_maxNoiseAnimId = getIntParameter("NoiseMaxAnimId");
	        	// nextInt(max + 1 - min) + min covers both ends of the range: for min 2 and max 5,
	        	// nextInt(4) returns 0..3, which gives 2..5.
	        	setIntParameter("NoiseAnimId", RandomObject.nextInt(m_maxNoiseAnimId + 1 - m_minNoiseAnimId) + m_minNoiseAnimId);
        	}
        	break;
        default:
        	break;
        }       
	}
	
	@Override
	public void onParamsChanged() {
		init();
	}
	
	@Override
	public void onLoadParamOverrideDone() {
		init();
	}

}
