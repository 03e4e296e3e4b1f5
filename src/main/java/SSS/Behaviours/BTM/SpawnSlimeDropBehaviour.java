/*
 * Emits slime drop actors from the owner at a fixed period, reusing them through a pool. init
 * reads the parameters, creates ten hidden drops on the iso layer and registers the source sprite
 * for rendering. During playable mode, update waits out the initial delay and then pops a drop
 * every FreqDrop seconds, sending it a born message. Drops report their death back through
 * handleGenericMessage, which returns them to the pool. Outside playable mode, the source sprite
 * is instead re-centred on the owner each update.
 */
package SSS.Behaviours.BTM;

import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.Actor;
import SSS.Behaviour;

import java.util.ArrayList;
import java.util.Random;
import java.util.Stack;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class SpawnSlimeDropBehaviour extends Behaviour
{
	FlxSprite m_effect = null;

	static Random Rnd = new Random();
	// Parameters
	float InitialDelay = 0.f;
	float FreqDrop = 1.f;
	float SpeedDrop = 1.f;
	String DropActorName = "slimedrop";

	/* override */ protected void initOwnerCaltavikProperties()
	{
		/* do nothing */
	}
	float m_timeLeftBeforeFirstSpawn = 0;

	// Specific fields
	Stack<Actor> m_poolDrop = new Stack<Actor>();
	ArrayList<Actor> m_livingDrops = new ArrayList<Actor>(10);
	
	float m_timeLeftUntilDrop = 0.f;

	public SpawnSlimeDropBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material) {
		super(_id, _owner, _material);
	}
	/* override */ public void init()
	{
		m_effect = m_owner.Level().instanciateSprite("slime_drop_source");
		m_effect.play("idle");
		
		// Init FlxSprite Properties
		m_effect.x = m_owner.x + m_owner.width*0.5f - m_effect.width*0.5f; 
		m_effect.y = m_owner.y + m_owner.height*0.5f - m_effect.height*0.5f; 
		
		InitialDelay = getFloatParameter("InitialDelay");
		FreqDrop = getFloatParameter("FreqDrop");
		SpeedDrop = getFloatParameter("DropSpeed");
		DropActorName = getStringParameter("DropActorName");
				
		m_timeLeftBeforeFirstSpawn = InitialDelay;
		
		// Ten drops are created up front; afterwards the pool only grows in _spawnDropSlime when
		// it is empty.
		for(int i = 0 ; i < 10 ; ++i) {
			_pushNewDrop();
		}
		
		// Starting at zero makes the first drop spawn on the first update after the initial delay
		// has run out.
		m_timeLeftUntilDrop = 0.f;
		
		m_owner.CanUpdateBehaviour(true);
		_registerRendererBehaviour();
	}
	protected void _pushNewDrop()
	{
		Actor slimeDrop = m_owner.Level().instanciateActor(DropActorName);
		if(slimeDrop != null)
		{
			slimeDrop.createComponents(m_owner.Level(), false);
			// Passes the configured speed to the drop's first behaviour before it is notified of
			// the change.
			slimeDrop.getBehaviour(0).setFloatParameter("SlimeDropSpeed", SpeedDrop);
			slimeDrop.notifyBehavioursParameterChanges();
			
			// Pooled drops stay hidden until they receive the born message.
			slimeDrop.visible = false;
			m_owner.Level().addActorToLayer(m_owner.Level().LayerIso(), slimeDrop);
			m_poolDrop.push(slimeDrop);
		}
	}
	/* override */ public void deinit()
	{

	}
	
	protected void _spawnDropSlime()
	{
		Actor drop = null;
		if(m_poolDrop.size()==0) {
			_pushNewDrop();
		}
		drop = m_poolDrop.pop();
		drop.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_SlimeDropBorn, m_owner);
		m_livingDrops.add(drop);
	}
	/* override */ public void update()
	{
		if(m_owner.Level().PuzzleMode()) return;
		if(m_owner.Level().PlayableMode()) 
		{
			m_timeLeftBeforeFirstSpawn -= FlxG.elapsed;
			if(m_timeLeftBeforeFirstSpawn <= 0) 
			{
				// Clamped so the delay stays at zero instead of decreasing on every later frame.
				m_timeLeftBeforeFirstSpawn = 0.f;
				m_timeLeftUntilDrop -= FlxG.elapsed;
				if(m_timeLeftUntilDrop <= 0) {
					_spawnDropSlime();
					// Adding the overshoot keeps the average period at FreqDrop: with FreqDrop 1
					// and the timer at -0.2 after a long frame, the next drop comes 0.8 s later.
					m_timeLeftUntilDrop = FreqDrop + m_timeLeftUntilDrop;
				}
			}
		}
		else
		{
			m_effect.x = m_owner.x + m_owner.width*0.5f - m_effect.width*0.5f; 
			m_effect.y = m_owner.y + m_owner.height*0.5f - m_effect.height*0.5f;
		}
		m_effect.update();
	}
	/* override */ public void checkCollisions() 
	{
		
	}
	
	/* override */ public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId)
	{
		
	}		
	
	/* override */ public void handleGenericMessage(Actor.eGenericMessage _message, Actor _sender)
	{
		switch(_message)
		{
		case eGenericMessage_SlimeDropDie:
			// A dying drop goes back into the pool and out of the living list, so a later spawn
			// can reuse it.
			m_poolDrop.push(_sender);
			m_livingDrops.remove(_sender);
			break;
		case eGenericMessage_PlayerHitByJump:
			// Replies to the sender with a contact message that names this owner.
			_sender.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_SlimeDropContact, m_owner);
			break;
		default:
			break;
		}
	}
	/* override */ public void render(SpriteBatch spriteBatch)
	{
		// The owner's current colour tints the source sprite on every frame.
		m_effect.color(m_owner.color());
		m_effect.render(spriteBatch);
	}
}
