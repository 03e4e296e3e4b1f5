/*
 * Provides a half-transparent, fixed trigger zone that caps the player's collectables. On the
 * frame the main player starts overlapping it, each integer parameter whose key names a
 * collectable material is used as a maximum. Any player count above that maximum is cut down to
 * it. If at least one count was reduced, the screen flashes white.
 */
package SSS.Behaviours.BTM;

import Microsoft.Xna.Framework.Color;

import SSS.Actor;
import SSS.Behaviour;
import SSS.BehaviourParameter;

import java.util.Map;

import org.caltavik.FlxG;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class ThresholdBehaviour extends Behaviour
{
	boolean	m_bOverlapWithPlayerOld = false;
	boolean	m_bOverlapWithPlayer = false;
	
	public ThresholdBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material)
	{
		super(_id, _owner, _material);
		
		// Half alpha makes the zone see-through.
		m_owner.alpha(0.5f);
	}

	@Override
	protected void initOwnerCaltavikProperties()
	{
		m_owner.fixed = true;
		m_owner.moves = false;
	}
	
	@Override
	public void init()
	{
		
	}
	
	@Override
	public void deinit()
	{
		
	}
	
	@Override
	public void update()
	{
		if(m_owner.Level().PlayableMode())
		{
			if (m_owner.Level().MainPlayer().overlaps(m_owner))
				m_bOverlapWithPlayer = true;
			else
				m_bOverlapWithPlayer = false;
			
			// Acts only on the rising edge, so standing inside the zone applies the caps once
			// rather than every frame.
			if(!m_bOverlapWithPlayerOld && m_bOverlapWithPlayer)
			{
				PlayerBehaviour playerBehaviour = (PlayerBehaviour) m_owner.Level().MainPlayer().getBehaviour("player");
				
				boolean bFlash = false;
				for (Map.Entry<String, BehaviourParameter<Integer>> matAmount : IntParamsDictionary().entrySet())
				{
					int amount = matAmount.getValue().getValue();
					Actor.eActorMaterial material = Actor.MaterialNameEnumDictionnary.get(matAmount.getKey());
					if(Actor.IsInCollectableRangeHACK(material))
					{
						int collectedAmount = playerBehaviour.getCollectableAmount(material);
						// With a cap of 5, a count of 7 is cut to 5 and triggers the flash, while
						// a count of exactly 5 is left unchanged.
						if(collectedAmount > amount)
						{
							playerBehaviour.tresholdCollectableAmount(material, amount);
							bFlash = true;
						}
					}
				}
				
				if(bFlash)
				{
					FlxG.flash.start(Color.White());
				}
			}
			// Saved only in playable mode, for comparison on the next frame.
			m_bOverlapWithPlayerOld = m_bOverlapWithPlayer;
		}
	}
	
	@Override
	public void checkCollisions()
	{
		
	}
	
	@Override
	public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId)
	{
		
	}
}
