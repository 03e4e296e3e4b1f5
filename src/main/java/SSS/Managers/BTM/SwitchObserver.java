/*
 * Collects a level's switch and door behaviours and sends messages to doors by id.
 * initializeDoorsAndSwitches first sends, for each switch, a count-increase message to every door
 * whose id matches its target, then sends the base init message to every door, so each door knows
 * how many switches feed it before it resets. All switches and doors must be added before it runs.
 */
package SSS.Managers.BTM;

import SSS.Actor;
import SSS.Behaviours.BTM.BlocSwitchBehaviour;
import SSS.Behaviours.BTM.DoorBehaviour;
import SSS.Level;

import java.util.ArrayList;

public class SwitchObserver {

	Level m_level = null;
	
	protected ArrayList<BlocSwitchBehaviour> m_switches = null;
	protected ArrayList<DoorBehaviour> m_doors = null;
	
	public SwitchObserver( Level _level ) {
		m_level = _level;

		m_doors = new ArrayList<DoorBehaviour>(20);
		m_switches = new ArrayList<BlocSwitchBehaviour>(30);
	}

	public void addSwitch( BlocSwitchBehaviour _switchBehaviour ) {
		m_switches.add( _switchBehaviour );
	}

	public void addDoor( DoorBehaviour _switchBehaviour ) {	
		m_doors.add( _switchBehaviour );
	}

 	/**
 	 * Also true when no doors were added.
 	 */
 	public boolean allDoorOpen() {
		if (m_doors == null) {
			return false;
		}
		for (int i = 0; i < m_doors.size(); i++) {
			if (m_doors.get(i).State() != DoorBehaviour.eDoorState.eSwitchState_Open) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Every door whose id matches gets the message, so doors that share an id act together.
	 */
	public void propagateMessageToDoor( Actor _sender, String _doorId, Actor.eGenericMessage _message ) {
		for ( DoorBehaviour door : m_doors ) {
			if ( door.DoorId().equals( _doorId ) ) {
				door.handleGenericMessage( _message, _sender );
			}
		}
	}

	public void initializeDoorsAndSwitches() {
		// Retreive all switch ID and initialize connected doors
		if ( m_switches.size() > 0 ) {
			for ( BlocSwitchBehaviour sw : m_switches ) {
				 propagateMessageToDoor( sw.Owner(), sw.TargetDoorId(), Actor.eGenericMessage.eGenericMessage_SwitchCountIncrease ); 
			}
		}
		// reset doors
		if ( m_doors.size() > 0 ) {
			for ( DoorBehaviour door : m_doors ) {
				 door.handleGenericMessage( Actor.eGenericMessage.eGenericMessage_DoorBaseInit, door.Owner() ); 
			}
		}
	}
		
}
