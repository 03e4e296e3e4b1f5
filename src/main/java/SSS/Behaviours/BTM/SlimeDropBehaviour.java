/*
 * Drives a falling slime drop through a small state machine. A spawner's born message places the
 * drop under the spawner's bottom centre and starts it falling. Each update in playable,
 * non-puzzle mode moves it down until it meets a block below or touches the main player or an
 * enemy, then it splashes and waits for the animation to end before dying. Dying plays a sound,
 * passes the die message back to the spawner and hides the drop, while puzzle mode freezes the
 * animation until play resumes.
 */
package SSS.Behaviours.BTM;

import SSS.Actor;
import SSS.Behaviour;
import SSS.Managers.BTM.BlocksSoundsManager;
import SSS.Util.Utility;

import org.caltavik.FlxG;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class SlimeDropBehaviour extends Behaviour {
	
	static final int CallbackId_EnnemiesOverlap			= 0;
	/**
	 * Spawner from the last born message, used to copy its colour and to report the drop's death.
	 */
	Actor m_spawnOwner = null;
	
	public  SlimeDropBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material)
	{
		super(_id, _owner, _material);
	}

	public enum eSlimeDropState
	{
		eSlimeDropState_Borning,
		eSlimeDropState_Falling,
		eSlimeDropState_Splashing,
		eSlimeDropState_Destroying,
		eSlimeDropState_Dead
	}

	protected 	eSlimeDropState		m_slimeState					= eSlimeDropState.eSlimeDropState_Falling;
	/**
	 * Actor the drop landed on or touched; while non-null, further touch events are ignored until
	 * the next born message clears it.
	 */
	protected 	Actor			m_collapseActor				= null;
	float SlimeDropSpeed = 1.f;
	/**
	 * Lets the freeze and the restore each run once per switch between puzzle and normal mode.
	 */
	boolean m_bPaused = false;
	
	@Override protected void initOwnerCaltavikProperties()
	{
		m_owner.fixed = true;
		m_owner.moves = true;
	}
	
	@Override public void init()
	{
		_goToState(eSlimeDropState.eSlimeDropState_Falling);
		SlimeDropSpeed = getFloatParameter("SlimeDropSpeed");
	}
	
	@Override public void deinit()
	{
	}

	@Override public void update()
	{
		if (m_owner.Level().PlayableMode())
		{
			if (!m_owner.Level().PuzzleMode())
			{
				if (m_bPaused)
				{
					m_bPaused = false;
					m_owner.CurAnim().restaureOriginalDelay();
					if (m_spawnOwner != null)
					{
						m_owner.color(m_spawnOwner.color());
					}
				}
				switch(m_slimeState)
				{
					case eSlimeDropState_Falling :
						// A non-null result is the block hit; entering splashing then snaps the
						// drop onto it.
						m_collapseActor = m_owner.Level().BlocManager().isCollidingWithBlocBelow(m_owner, 2);
						if (m_collapseActor != null)
						{		
							_goToState(eSlimeDropState.eSlimeDropState_Splashing);
						}
						else
						{
							_checkPlayerEnnemiesCollisions();
							// Movement scales with frame time, e.g. speed 60 and elapsed 0.016
							// move the drop 0.96 down.
							m_owner.y += FlxG.elapsed*SlimeDropSpeed;
						}
						break;
					case eSlimeDropState_Splashing:
						// Splashing lasts one update; destroying then waits for the splash
						// animation's finished flag.
						_goToState(eSlimeDropState.eSlimeDropState_Destroying);
						break;
					case eSlimeDropState_Destroying :
						if (m_owner.finished)
						{
							_goToState(eSlimeDropState.eSlimeDropState_Dead);
						}
						break;
				}
			}
			else
			if (!m_bPaused)
			{
				m_bPaused = true;
				m_owner.CurAnim().changeDelay(0);
				if (m_spawnOwner != null)
				{
					m_owner.color(m_spawnOwner.color());
				}
			}
			
		}
	}
	
	protected void _goToState(eSlimeDropState _state)
	{
		switch(_state)
		{
			case eSlimeDropState_Falling:
				m_owner.play("loop");
				break;
			case eSlimeDropState_Splashing:
				if (m_collapseActor != null)
				{
					// Rests the drop's bottom on the actor's top, e.g. actor y 100 and drop height
					// 16 give y 84.
					m_owner.y = m_collapseActor.y - m_owner.height;
					m_collapseActor.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_SlimeDropContact, m_owner);
				}
				m_owner.play("splash");
				break;
			case eSlimeDropState_Dead :
				// Sent to this behaviour itself, which runs the die handling below.
				handleGenericMessage(Actor.eGenericMessage.eGenericMessage_SlimeDropDie, m_owner);
				break;
		}
		// Assigned after the entry actions, so those actions still see the previous state.
		m_slimeState = _state;
	}

	@Override public void checkCollisions()
	{
	}
	
	@Override public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId)
	{
		switch(_callbackId)
		{
			case CallbackId_EnnemiesOverlap:
				_sendTouchEventToActor((Actor)_event.Object1());
				break;
		}
	}
	
	@Override
	public void handleGenericMessage(Actor.eGenericMessage _message, Actor _sender)
	{
		switch(_message)
		{
			case eGenericMessage_SlimeDropBorn :
				// spawn point is top left
				m_owner.x = _sender.x + _sender.width*.5f - m_owner.width*.5f;
				m_owner.y = _sender.y + _sender.height;
				m_owner.visible = true;
				m_spawnOwner = _sender;
				m_collapseActor = null;
				m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(BlocksSoundsManager.eBlocSoundEvent.eBlocSoundEvent_FireDropBorn,m_owner);
				_goToState(eSlimeDropState.eSlimeDropState_Falling);
				break;
			case eGenericMessage_SlimeDropDie :
				m_owner.Level().BlocSoundManager().triggerBlocSoundEvent(BlocksSoundsManager.eBlocSoundEvent.eBlocSoundEvent_FireDropSplash,m_owner);
				if (m_spawnOwner != null)
				{
					m_spawnOwner.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_SlimeDropDie, m_owner);
				}
				m_owner.visible = false;
				break;
		}
	}

	@Override public void onParamsChanged()
	{
		// Re-reads the speed and restarts the falling animation.
		init();
	}
	
	protected void _checkPlayerEnnemiesCollisions()
	{
		if (Utility.IsActorsPhysicsOverlappingFast(m_owner.Level().MainPlayer(),m_owner))
		{
			_sendTouchEventToActor(m_owner.Level().MainPlayer());
		}
	}
	
	protected void _sendTouchEventToActor(Actor _actor)
	{
		// Only the first contact triggers a splash.
		if (m_collapseActor == null)
		{
			m_collapseActor = _actor;
			_goToState(eSlimeDropState.eSlimeDropState_Splashing);
		}
	}
}
