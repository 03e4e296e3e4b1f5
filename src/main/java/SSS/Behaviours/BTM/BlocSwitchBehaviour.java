/*
 * Runs a floor switch on a grid of blocs, watching one cell and signalling a door when something
 * occupies it. Parameters choose between a visible switch, which has a direction HUD and a preview
 * of the material it expects, and a ghost switch, which has neither and watches its own cell. Each
 * update polls the BlocManager for an actor in the watched cell and drives a state machine through
 * off, on and warm states. A door message goes out through the level's SwitchObserver only when
 * the activated flag actually changes.
 */
package SSS.Behaviours.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.Actor;
import SSS.Behaviour;
import SSS.Level;
import SSS.Managers.BTM.BlocManager;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class BlocSwitchBehaviour extends  Behaviour 
{	
	/**
	 * Warm states are transitional: the On variants already count as activated and the Off
	 * variants as deactivated when entered through _goTo.
	 */
	public enum eSwitchState
	{
		eSwitchState_Off,
		eSwitchState_On,
		eSwitchState_WarmOff,
		eSwitchState_WarmOn,
		eSwitchState_WarmPuzzleOff,
		eSwitchState_WarmPuzzleOn,
	}

	protected eSwitchState m_state = eSwitchState.eSwitchState_Off;

	/**
	 * Opacity given to the preview actor of the expected material.
	 */
	static float WantedMaterialAlpha = 0.8f;

	/**
	 * Appended to the material parameter to name the preview actor to instantiate, so "threshold"
	 * becomes "thresholdBloc".
	 */
	static final String BlocActorSuffix = "Bloc";

	/**
	 * Preview of the expected material, also used for the material comparison; it is null only for
	 * a ghost switch that accepts any material.
	 */
	Actor m_wantedMaterial = null;
	boolean m_bGhost = false;
	boolean m_bAnyMaterial = false;
	float m_alpha = 1.f;

	FlxSprite m_hud = null;

	/**
	 * Grid cell watched, computed in init as the owner's own cell offset by m_dirx and m_diry.
	 */
	int  m_lineCheckId;
	int  m_colCheckId;
	int  m_dirx = 0;
	int  m_diry = 0;
	float m_timeElapsed = 0.f;
	/**
	 * Counts completed blink periods in a normal warm state; _goTo resets it to zero.
	 */
	int   m_numBlinkWarm = 0;

	boolean            m_bActivated = false;
	String             m_targetDoorId = null;
	/**
	 * Lets _unregisterInBlocManager remove only an owner that was actually registered.
	 */
	boolean 		   m_bRegisteredInBlocManager = false;

	public String TargetDoorId() { return m_targetDoorId; }

	public BlocSwitchBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material)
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
		// Must run first, because m_bGhost is set here and decides the registrations below.
		_initParameters();
		if(!m_bGhost)
		{
			_registerRendererBehaviour();
			_registerInBlocManager();
		}
		if(m_owner.Level().PlayableMode())
		{
			m_owner.Level().SwitchObserver().addSwitch(this);
			
			m_owner.Level().BlocManager().getActorGridLocation(m_owner, BlocManager.m_colCheckId, BlocManager.m_lineCheckId);						

			m_colCheckId = BlocManager.m_colCheckId.get();
			m_lineCheckId = BlocManager.m_lineCheckId.get();
			m_lineCheckId += m_diry;
			m_colCheckId += m_dirx; 

			if(m_bGhost)
			{
				m_owner.alpha(m_alpha);
			}
		}
	}

	protected void _initParameters()
	{
		// Type 1 means ghost: no HUD, no renderer or bloc registration, and its opacity comes from
		// "visibility".
		m_bGhost = getIntParameter("type") == 1;

		if(!m_bGhost)
		{
			m_hud = m_owner.Level().instanciateSprite("switchHudSprite");
			// Centres the HUD on the owner.
			m_hud.x = m_owner.x + m_owner.width*0.5f  - m_hud.width*0.5f;
			m_hud.y = m_owner.y + m_owner.height*0.5f - m_hud.height*0.5f;
			m_hud.color(Color.Red());
		}
		else
		{
			m_alpha = getFloatParameter("visibility");
		}

		_initDir();

		m_targetDoorId = getStringParameter("targetDoorId");

		String mat = getStringParameter("materialIdWaited");

		// "any" disables the material check in update, but a non-ghost switch still shows the
		// "thresholdBloc" preview.
		boolean anyMat = mat.equals("any"); 

		m_bAnyMaterial = anyMat;

		if(anyMat)
		{
			mat = "threshold";
		}

		if(m_bGhost && anyMat)
		{			
			m_wantedMaterial = null;
		}
		else
		{
			m_wantedMaterial = m_owner.Level().instanciateActor(mat + BlocActorSuffix);		

		}

		if(m_wantedMaterial != null)
		{
			m_wantedMaterial.AlwaysVisible(true);
			m_wantedMaterial.reinitValueBBoxTweakRelated();
			// Centres the preview on the owner, shrinks it to 0.45 scale, then shifts it by (10,
			// 9).
			m_wantedMaterial.x = m_owner.x + m_owner.width*0.5f - m_wantedMaterial.width*0.5f; 
			m_wantedMaterial.y = m_owner.y + m_owner.height*0.5f - m_wantedMaterial.height*0.5f;
			m_wantedMaterial.scale(0.45f);
			m_wantedMaterial.alpha(WantedMaterialAlpha);
			m_wantedMaterial.x += 10;
			m_wantedMaterial.y += 9;
		}
	}

	protected void _initDir()
	{
		if(!m_bGhost)
		{
			// Values 0 to 3 pick right, left, top and bottom; any other value falls back to top.
			int sense = getIntParameter("senseRLTB"); 
			switch(sense)
			{
			case 0: // right
				m_dirx = 1;
				m_diry = 0; 
				m_hud.play("R");
				break;
			case 1: // left
				m_dirx = -1;
				m_diry = 0;
				m_hud.play("L");
				break;
			case 2: // top
				m_dirx = 0;
				m_diry = 1;
				m_hud.play("T");
				break;
			case 3: // bot
				m_dirx = 0;
				m_diry = -1;
				m_hud.play("B");
				break;
			default: 
				m_dirx = 0;
				m_diry = 1;
				m_hud.play("T");
				break;				
			}
		}
		else
		{
			// A ghost switch has zero offset, so it watches its own cell.
			m_dirx = 0; 
			m_diry = 0;
		}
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
			switch(m_state)
			{
			case eSwitchState_Off:
			{
				Actor act = getActorOnSwitch(); 
				// Arms only for a live occupant whose material matches, unless any material is
				// allowed or there is no preview to compare against.
				if(act != null && 
						(m_bAnyMaterial || m_wantedMaterial == null || act.Material() == m_wantedMaterial.Material()) 
						&& !act.Dying()) 
				{
					if(m_owner.Level().PuzzleMode())
					{
						_goTo(eSwitchState.eSwitchState_WarmPuzzleOn);
					} 
					else 
					{
						_goTo(eSwitchState.eSwitchState_WarmOn);
					}
				}
			}break;

			case eSwitchState_On:
			{
				Actor act = getActorOnSwitch(); 
				// Material is not checked again here; only an empty cell or a dying occupant
				// releases the switch.
				if(act == null || act.Dying())
				{
					if(m_owner.Level().PuzzleMode())
					{
						_goTo(eSwitchState.eSwitchState_WarmPuzzleOff);
					}
					else
					{
						_goTo(eSwitchState.eSwitchState_WarmOff);
					}
				}
			}break;

			case eSwitchState_WarmOff:
			{
				// If puzzle mode becomes active during a normal warm state, the state is rerouted
				// to its puzzle twin.
				if(m_owner.Level().PuzzleMode()) 
				{
					_goTo(eSwitchState.eSwitchState_WarmPuzzleOff);	
				}
				else
				{
					if(_blinkHudColor(DoorBehaviour.BlinkTickWarm))
					{
						m_numBlinkWarm++;
						// The test is strictly greater, so with a maximum of 3 the fourth blink
						// settles the state.
						if(m_numBlinkWarm > DoorBehaviour.NumBlinkWarmMax)
						{
							_goTo(eSwitchState.eSwitchState_Off);
						}
					}
				}
			}break;
			case eSwitchState_WarmOn:
			{
				if(m_owner.Level().PuzzleMode())
				{
					_goTo(eSwitchState.eSwitchState_WarmPuzzleOn);
				}
				else
				{
					if(_blinkHudColor(DoorBehaviour.BlinkTickWarm))
					{
						m_numBlinkWarm++;
						if(m_numBlinkWarm > DoorBehaviour.NumBlinkWarmMax)
						{
							_goTo(eSwitchState.eSwitchState_On);
						}
					}
				}
			}break;
			// Has no timed exit; it leaves only when puzzle mode ends, through the normal WarmOff.
			case eSwitchState_WarmPuzzleOff:
				if(m_owner.Level().PuzzleMode())
				{
					_blinkHudColor(DoorBehaviour.BlinkTickWarmPuzzle);
				}
				else
				{
					_goTo(eSwitchState.eSwitchState_WarmOff);	
				}
				break;
			case eSwitchState_WarmPuzzleOn:
				if(m_owner.Level().PuzzleMode())
				{
					Actor act = getActorOnSwitch(); 
					// Keeps blinking while occupied and drops straight to Off when the cell
					// empties, skipping any warm-off phase.
					if(act != null && !act.Dying())
					{
						_blinkHudColor(DoorBehaviour.BlinkTickWarmPuzzle);
					}
					else
					{
						_goTo(eSwitchState.eSwitchState_Off);		
					}
				}
				else
				{
					_goTo(eSwitchState.eSwitchState_WarmOn);	
				}
				break; 
			}
		}
	}

	protected Actor getActorOnSwitch()
	{
		// The boolean passed is false only when the expected material is a door; the ghost
		// any-material case and the default case pass true.
		if(m_bGhost && m_wantedMaterial == null)
		{
			return m_owner.Level().BlocManager().getActorInBlocSlot(m_lineCheckId, m_colCheckId, true);
		}
		else if(m_wantedMaterial.Material() == Actor.eActorMaterial.eActorMaterial_Door)
		{
			return m_owner.Level().BlocManager().getActorInBlocSlot(m_lineCheckId, m_colCheckId, false);
		}
		else
		{
			return m_owner.Level().BlocManager().getActorInBlocSlot(m_lineCheckId, m_colCheckId, true);
		}
	}

	protected boolean _blinkHudColor(float _maxTime)
	{
		// Accumulates frame time and reports true once per period. With a period of 0.25 and
		// frames of 0.1, it fires on the third frame and restarts the count from zero.
		m_timeElapsed += FlxG.elapsed;
		if(m_timeElapsed > _maxTime)
		{
			m_timeElapsed = 0.f;

			if(!m_bGhost)
			{
				// Toggles the HUD: any red component turns it green, otherwise it turns red.
				if(m_hud.color().R > 0)
				{
					m_hud.color(Color.Green());
				}
				else
				{
					m_hud.color(Color.Red());	
				}
			}
			return true;	
		}
		else
		{
			return false;
		}
	}

	protected void _activate(boolean _value)
	{
		// Going from WarmOn to On sends nothing, because both states are already activated.
		if(m_bActivated != _value)
		{
			m_bActivated = _value;

			if(_value)
			{
				m_owner.Level().SwitchObserver().propagateMessageToDoor(m_owner, m_targetDoorId, Actor.eGenericMessage.eGenericMessage_SwitchActivated);
			}
			else
			{
				m_owner.Level().SwitchObserver().propagateMessageToDoor(m_owner, m_targetDoorId, Actor.eGenericMessage.eGenericMessage_SwitchDeactivated);
			}
		}
	}

	protected void _goTo(eSwitchState _state)
	{
		// Each state starts with a fresh blink timer and counter.
		m_timeElapsed = 0.f;
		m_numBlinkWarm = 0;

		switch(_state)
		{
		case eSwitchState_Off:
			// Only Off and On set a steady HUD colour; the warm states blink from whatever colour
			// is current.
			if(!m_bGhost)m_hud.color(Color.Red());

			m_state = eSwitchState.eSwitchState_Off;
			_activate(false);
			break;
		case eSwitchState_On:
			if(!m_bGhost)m_hud.color(Color.Green());

			m_state = eSwitchState.eSwitchState_On;
			_activate(true);
			break;
		case eSwitchState_WarmOff:
			m_state = eSwitchState.eSwitchState_WarmOff;
			_activate(false);
			break;
		case eSwitchState_WarmOn:
			m_state = eSwitchState.eSwitchState_WarmOn;
			_activate(true);
			break;
		case eSwitchState_WarmPuzzleOff:
			m_state = eSwitchState.eSwitchState_WarmPuzzleOff;
			_activate(false);
			break; 
		case eSwitchState_WarmPuzzleOn:
			m_state = eSwitchState.eSwitchState_WarmPuzzleOn;
			_activate(true);
			break;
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
	
	@Override
	public void onParamsChanged() 
	{
		// Re-reads the parameters only; the watched cell computed in init is not refreshed.
		_initParameters();
	}

	@Override
	public void handleGenericMessage(Actor.eGenericMessage _message, Actor _sender)
	{	
		switch(_message)
		{ 
		case eGenericMessage_Drill:
			// A drill is answered with repulsion and a jump hit with a stop-jump; other messages
			// are ignored.
			_sender.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_BlocRepulsion, m_owner); 
			break;
		case eGenericMessage_PlayerHitByJump:
			_sender.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_BlocStopJump, m_owner); 
			break;				
		}
	}

	protected void _destroy()	
	{
		_unregisterInBlocManager();
	}

	protected void _registerInBlocManager()
	{
		// Registration happens only in Play or Test mode.
		if(m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Play || m_owner.Level().Mode() == Level.eLevelMode.eLevelMode_Test)
		{
			m_bRegisteredInBlocManager = true;
			m_owner.Level().BlocManager().registerUnremovableBloc(m_owner); 
		}
	}

	protected void _unregisterInBlocManager()
	{
		if(m_bRegisteredInBlocManager)
		{
			m_owner.Level().BlocManager().unregisterUnremovableBloc(m_owner); 
		}
	}


	@Override
	public void render(SpriteBatch spriteBatch) 
	{
		// Draws both the HUD and the preview; init registers this renderer only for non-ghost
		// switches.
		m_hud.render(spriteBatch);
		m_wantedMaterial.render(spriteBatch);
	}	
}
