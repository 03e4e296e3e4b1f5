package SSS.Behaviours.BTM;

import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.Actor;
import SSS.Behaviour;
import SSS.Level;

import org.caltavik.event.FlxSpriteCollisionEvent;

public class SpawnBackgroundBehaviour extends Behaviour
{
	public SpawnBackgroundBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material)
	{
		super(_id, _owner, _material);
	}
	
	@Override
	protected void initOwnerCaltavikProperties()
	{
		// Nothing to do
	}
	
	/**
	 * Does nothing when no background exists, so it may run before any build or twice in a row;
	 * clearing the field stops a later call from removing the same actor again.
	 */
	protected void _removeRealBackground()
	{
		if (m_realBackgroundActor != null)
		{
			m_owner.Level().removeActorFromLayer(m_owner.Level().LayersTiledBackground(), m_realBackgroundActor, false);
			m_realBackgroundActor = null;
		}
	}
	
	protected void _builtBackground()
	{
		// Removing first keeps repeated init calls or edit-spawn messages from stacking several
		// background actors on the layer.
		_removeRealBackground();
		
		m_realBackgroundActor = new Actor();
		BackgroundTiledBehaviour behaviour = new BackgroundTiledBehaviour("", m_realBackgroundActor, Actor.eActorMaterial.eActorMaterial_Unknown);
		behaviour.initParams(getStringParameter("image"), getFloatParameter("scrollfactorx"), getFloatParameter("scrollfactory"));
		m_realBackgroundActor.addBehaviourObject(behaviour);
		m_owner.Level().addActorToLayer(m_owner.Level().LayersTiledBackground(), m_realBackgroundActor);
		
		// Show spawn only in edit mode
		if (m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Edit)
		{
			m_owner.visible = true;
		}
		else
		{
			m_owner.visible = false;
		}
	}
	
	// Override from Behaviour
	@Override
    public void initEdit()
	{
		_builtBackground();		
	}

    // Override from Behaviour
	@Override
    public void deinitEdit()
	{
		_removeRealBackground();
	}
    
    // 'Update' list //////////////////////////////////////
	
	// Override from Behaviour
	@Override
    public void init()
	{
		_builtBackground();
	}
	
    // Override from Behaviour
	@Override
	public void deinit()
	{
		_removeRealBackground();	
	}

    // Override from Behaviour
	@Override
	public void update()
	{
		// Do nothing
	}
	
	// Override from Behaviour
	@Override
	public void checkCollisions()
	{
		// Do nothing
	}
	
	// Override from Behaviour
	@Override
	public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId)
	{
		// Do nothing
	}
	
	    
    // Override from Behaviour
	@Override
    public void handleGenericMessage(Actor.eGenericMessage _message, Actor _sender)
	{
		switch (_message)
		{
		case eGenericMessage_OnEditSpawn:
			// Rebuilds only outside playable mode, so the background is rebuilt when the spawn is
			// handled in the editor.
			if (m_owner.Level().PlayableMode() == false) _builtBackground();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void render(SpriteBatch spriteBatch)
	{
		// Render nothing
    }
    
    // member variables
	Actor m_realBackgroundActor = null;
}
