/*
 * In playable mode, this hides its owner actor and acts as a dialog trigger. Each frame it checks
 * whether the main player's centre has crossed the owner's centre line since the previous frame,
 * or overlaps the owner's box. If so, it asks the level's DialogManager to start a configured
 * dialog with three sounds. It then marks itself triggered and switches off the owner's behaviour
 * updates. With the "puzzle_mode" flag, the dialog waits until the player is in Bloc mode. Levels
 * already completed skip straight to triggered unless DialogManager.ForceDisplayDialogs is set.
 */
package SSS.Behaviours.BTM;

import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.Managers.BTM.DialogManager;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelInfo;

import org.caltavik.FlxSound;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class TriggerDialogBehaviour extends Behaviour
{
	public enum eTriggerDialogState
	{
		eTriggerDialogState_NotTriggered,
		eTriggerDialogState_CheckDeferredTriggering,
		eTriggerDialogState_Triggering,
		eTriggerDialogState_Triggered,
	};
	
	protected enum eFlag
	{
		None,
		PuzzleModeEnterTrigger
	};
	
	/**
	 * Set only by the "Flag" parameter; PuzzleModeEnterTrigger makes the first trigger wait for
	 * the player's Bloc mode.
	 */
	protected eFlag m_flag = eFlag.None;
	
	boolean m_bDeferedTriggering = false;
	eTriggerDialogState m_dialogState = eTriggerDialogState.eTriggerDialogState_NotTriggered;
	String m_dialogId = "";
	FlxSound m_sndValid = null;
	FlxSound m_sndAppear = null;
	FlxSound m_sndDisappear = null;
	
	boolean m_bCheckTriggerVertically = false;
	boolean m_bCheckTriggerHorizontally = false;
	int m_triggerRange = 0;
	boolean m_bCheckTriggerOnBoxCollision = false;
	
	/**
	 * Player centre from the previous update, seeded with the spawn point so the first frame
	 * compares against where the player started.
	 */
	float m_lastPlayerX;
	float m_lastPlayerY;
	
	public TriggerDialogBehaviour(
			 String _id,
			 Actor _owner,
			 Actor.eActorMaterial _material)
	{
		super(_id, _owner, _material);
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
		// Outside playable mode nothing is loaded and every trigger option stays off.
		if (m_owner.Level().PlayableMode()) {
			m_owner.alpha(0);
			
			LevelInfo lvlInfo = LevelDataBase.Instance().getLevelInfo(m_owner.Level());
			if (lvlInfo != null && lvlInfo.Done()) {
				if (!DialogManager.ForceDisplayDialogs) {
					_goToTriggered();
				}
			}
			else {			
				m_dialogId = getStringParameter("dialogId");
				
				m_bCheckTriggerVertically = getIntParameter("triggerV") > 0;
				m_bCheckTriggerHorizontally = getIntParameter("triggerH") > 0;
				m_bCheckTriggerOnBoxCollision = getIntParameter("triggerBox") > 0;
				m_triggerRange = getIntParameter("triggerRange");
				
				m_lastPlayerX = m_owner.Level().PlayerSpawnX();
				m_lastPlayerY = m_owner.Level().PlayerSpawnY();
				
				m_sndAppear = new FlxSound();
				m_sndAppear.loadEmbedded(getStringParameter("SndIncomming"), false, true, true);
				m_sndDisappear = new FlxSound();
				m_sndDisappear.loadEmbedded(getStringParameter("SndOutgoing"), false, true, true);
				m_sndValid = new FlxSound();
				m_sndValid.loadEmbedded(getStringParameter("SndDisplayText"), false, true, true);
				
				// Any flag value other than "puzzle_mode" is ignored, so the dialog fires
				// immediately.
				String flag = getStringParameter("Flag");
				if ((flag != null) && (flag.length() > 0)) {
					if (flag.equals("puzzle_mode")) {
						m_bDeferedTriggering = true;
						m_flag = eFlag.PuzzleModeEnterTrigger;
					}
				}
			}
		}
	}

	@Override
	public void deinit()
	{

	}

	@Override
	public void update()
	{
		switch (m_dialogState) {
			case eTriggerDialogState_NotTriggered:
			{
				float cx = m_owner.getCenterX();
				float cy = m_owner.getCenterY();
				float px = m_owner.Level().MainPlayer().getCenterX();
				float py = m_owner.Level().MainPlayer().getCenterY();
				
				if (m_bCheckTriggerVertically) {
					// Inclusive crossing test in either direction: with last Y 100, centre Y 120
					// and current Y 130, the player passed the line and the dialog fires.
					if (((m_lastPlayerY <= cy) && (cy <= py)) || (py <= cy) && (cy <= m_lastPlayerY)) {
						_trigger();
					}
				}
				
				// Each later check runs only if an earlier one didn't change the state, so at most
				// one trigger attempt happens per frame.
				if (m_dialogState == eTriggerDialogState.eTriggerDialogState_NotTriggered) {
					if (m_bCheckTriggerHorizontally) {					
						if (((m_lastPlayerX <= cx) && (cx <= px)) || (px <= cx) && (cx <= m_lastPlayerX)) {
							_trigger();
						}	
					}
				}
				
				if (m_dialogState == eTriggerDialogState.eTriggerDialogState_NotTriggered) {
					if (m_bCheckTriggerOnBoxCollision) {
						if (m_owner.overlaps(m_owner.Level().MainPlayer())) {
							_trigger();
						}
					}
				}
				
				// Stored even when a trigger was rejected by range, so crossings are measured
				// frame to frame.
				m_lastPlayerX = px;
				m_lastPlayerY = py;
				
				break;
			}
			case eTriggerDialogState_CheckDeferredTriggering:
			{
				if (m_flag == eFlag.PuzzleModeEnterTrigger) {
					// Retried every frame until the player switches to Bloc mode; the range check
					// in _trigger also runs again here.
					if (m_owner.Level().MainPlayerBehaviour().PlayMode() == PlayerBehaviour.ePlayerMode.ePlayerMode_Bloc) {
						m_bDeferedTriggering = false;
						_trigger();
					}
				}
				else {
					_trigger();
				}
				break;
			}
			default:
				break;
		}
	}
	
	protected void _trigger()
	{
		if (m_dialogState != eTriggerDialogState.eTriggerDialogState_Triggered) {
			// Rejects the trigger when the player is farther than m_triggerRange tiles or on the
			// wrong side. For example, with a bottom of 320, a player centre Y of 256 and a tile
			// step of 32, dist is 2, which passes a range of 3. A rejection leaves the state
			// unchanged, so a later crossing can still fire.
			if (m_triggerRange > 0) {
				float dist = 0.0f;
				if (m_bCheckTriggerHorizontally) {
					dist = ((m_owner.getBottom() - m_owner.Level().MainPlayer().getCenterY()) / (1.0f * GameVars.TileStep()));
				}
				else if (m_bCheckTriggerVertically) {
					dist = ((m_owner.x - m_owner.Level().MainPlayer().x) / (1.0f * GameVars.TileStep()));
				}
				if ((dist < 0.0f) || (dist > m_triggerRange)) {
					return;
				}
			}
			
			if (!m_bDeferedTriggering) {
				m_owner.Level().DialogManager().startDialog(
						m_dialogId,
						m_sndAppear,
						m_sndDisappear,
						m_sndValid
					);
				_goToTriggered();
			}
			else {
				// First trigger with deferral only arms the waiting state; clearing the flag there
				// lets the next _trigger start the dialog.
				_goToDefferedTriggering();
			}
		}
	}
	
	protected void _goToTriggered()
	{
		m_dialogState = eTriggerDialogState.eTriggerDialogState_Triggered;
		// Stops further updates, so the dialog cannot start twice.
		m_owner.CanUpdateBehaviour(false);
	}
	
	protected void _goToDefferedTriggering()
	{
		m_dialogState = eTriggerDialogState.eTriggerDialogState_CheckDeferredTriggering;
		m_bDeferedTriggering = false;
	}

	@Override
	public void checkCollisions() {

	}

	@Override
	public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId) {

	}
	
	@Override
	public void render(SpriteBatch spriteBatch) {

	}

}
