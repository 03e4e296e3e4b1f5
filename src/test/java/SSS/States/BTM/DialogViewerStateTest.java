package SSS.States.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SSS.Managers.BTM.Dialog.Dialog;
import SSS.Managers.BTM.DialogDataBase;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

import precompiler.MACRO;

// the dialog viewer plays the dialogs of Dialogs.xml: Down/Right pick one, Space steps it, Enter replays it
public class DialogViewerStateTest
{
	/**
	 * The dialog at the viewer's current index.
	 */
	static Dialog _current(DialogViewerState _viewer)
	{
		return DialogDataBase.Instance().getDialog(_viewer.m_allDialogsID.get(_viewer.m_currentDialog));
	}

	@Test
	public void dialogAdvancesThenReplaysItsSteps() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		// The viewer needs this flag on. The flag is static, so the finally block turns it off
		// again for the tests that follow.
		MACRO.DIALOG_VIEWER = true;
		try
		{
			FlxG.state(new DialogViewerState());
			assertTrue(game.until(DialogViewerState.class, 60));
			game.frames(5);
			DialogViewerState viewer = (DialogViewerState)game.state();
			int count = viewer.m_allDialogsID.size();

			// Down goes ten dialogs back, wrapping round however few there are
			game.tap(Keyboard.KEY_DOWN);
			// Worked numbers: with 25 dialogs, (25 - 10) % 25 = 15. With 7, 10 % 7 = 3, so (7 - 3)
			// % 7 = 4. With 10, (10 - 0) % 10 = 0. This needs at least one dialog, or % throws.
			assertEquals((count - 10 % count) % count, viewer.m_currentDialog);

			// Right up to a dialog that waits for Space, with two steps or more
			for (int i = 0; i < count && !(_current(viewer).NeedValidation() && _current(viewer).DialogSteps().size() > 1); i++)
				game.tap(Keyboard.KEY_RIGHT);
			Dialog dialog = _current(viewer);
			assertTrue(dialog.NeedValidation() && dialog.DialogSteps().size() > 1);
			game.frames(3);
			assertEquals(0, viewer.m_dialogManager.getDialogStep());

			game.tap(Keyboard.KEY_SPACE);
			assertEquals(1, viewer.m_dialogManager.getDialogStep());
			// Starts at 1 because the first Space was already pressed above.
			for (int i = 1; i < dialog.DialogSteps().size(); i++)
				game.tap(Keyboard.KEY_SPACE);
			game.frames(3);
			assertTrue(viewer.m_dialogManager.isManagerInactive());

			// Enter restarts the same dialog at step 0 without leaving the viewer.
			game.tap(Keyboard.KEY_RETURN);
			assertFalse(viewer.m_dialogManager.isManagerInactive());
			assertEquals(0, viewer.m_dialogManager.getDialogStep());
			assertTrue(game.state() == viewer);
		}
		finally
		{
			MACRO.DIALOG_VIEWER = false;
		}
	}
}
