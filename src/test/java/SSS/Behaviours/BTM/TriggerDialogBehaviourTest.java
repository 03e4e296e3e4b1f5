/*
 * Plays L05 and holds RIGHT until the dialog manager turns active, then checks that the player is
 * in dialog mode and does not move for 20 frames while RIGHT is still held. Two Space taps step
 * the dialog from 0 to 1 and then close it, after which move mode returns and the player walks
 * left again.
 */
package SSS.Behaviours.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SSS.Actor;
import SSS.BTM.LevelDriver;
import SSS.Level;
import SSS.Managers.BTM.DialogManager;

import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// L05: walking past the trigger (4,-1) starts DLG_L05_SWITCH; the player waits while it talks, A goes on
public class TriggerDialogBehaviourTest
{
	@Test
	public void theTriggerStartsADialogThatHoldsThePlayer() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = LevelDriver.play("L05", LevelDriver.Drill, 1, 0);
		Actor player = level.MainPlayer();
		DialogManager dialogs = level.DialogManager();
		game.key(Keyboard.KEY_RIGHT, true);
		for (int i = 0; i < 120 && dialogs.isManagerInactive(); i++)
			game.frames(1);
		assertFalse(dialogs.isManagerInactive());
		game.frames(20);
		assertEquals(PlayerBehaviour.ePlayerMode.ePlayerMode_Dialog, level.MainPlayerBehaviour().PlayMode());
		float x = player.x;
		game.frames(20);
		assertEquals("held by the dialog", x, player.x, 0.5f);
		// RIGHT is released while the dialog still holds the player, so it cannot push the player
		// once move mode returns.
		game.key(Keyboard.KEY_RIGHT, false);

		assertEquals(0, dialogs.getDialogStep());
		game.tap(Keyboard.KEY_SPACE);
		assertEquals(1, dialogs.getDialogStep());
		game.tap(Keyboard.KEY_SPACE);
		game.frames(2);
		assertTrue(dialogs.isManagerInactive());
		assertEquals(PlayerBehaviour.ePlayerMode.ePlayerMode_Move, level.MainPlayerBehaviour().PlayMode());
		game.hold(Keyboard.KEY_LEFT, 20);
		// A walk of more than 10 pixels to the left within 20 frames proves the player is no
		// longer held.
		assertTrue("walks again", player.x < x - 10);
	}
}
