package SSS.States.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.SaveManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.LoginManager;

import java.io.File;
import java.nio.file.Files;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// Login (X = F) opens the save slots; A switches slot (the old one saved, the new one loaded, back to the main
// menu); Y (E) twice erases the selected slot, which becomes the current one
public class SaveSlotsTest
{
	/**
	 * F opens the slots from the main menu. The cursor must start on the current slot.
	 */
	static LevelSelectionState _slots(GameHarness _game)
	{
		FlxG.state(new MenuMainState(false, false, false));
		assertTrue(_game.until(MenuMainState.class, 600));
		_game.frames(10);
		_game.tap(Keyboard.KEY_F);
		assertTrue(_game.until(LevelSelectionState.class, 5));
		_game.frames(10);
		LevelSelectionState slots = (LevelSelectionState)_game.state();
		assertTrue(slots.m_bSlotSelection);
		assertEquals(LoginManager.Instance().currentSlotId(), slots.m_selectedLevelId);
		return slots;
	}

	@Test
	public void pickSwitchAndEraseASlot() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		LoginManager login = LoginManager.Instance();
		int first = login.currentSlotId();
		// Worked numbers: first 0, 1 or 2 gives first + 1 with Right. First 3 gives 2 with Left.
		int second = first < 3 ? first + 1 : first - 1;
		int toSecond = second > first ? Keyboard.KEY_RIGHT : Keyboard.KEY_LEFT;
		int toFirst = second > first ? Keyboard.KEY_LEFT : Keyboard.KEY_RIGHT;

		// progress in the first slot, saved by the switch
		LevelDataBase.Instance().getLevelInfo("L02", "Main").Unlocked(true);
		_slots(game);
		game.tap(toSecond);
		game.frames(30);
		game.tap(Keyboard.KEY_RETURN);
		assertTrue(game.until(MenuMainState.class, 300));
		assertEquals(second, login.currentSlotId());
		// LastSession begins with the current slot id and a $, for example "2$" for slot 2.
		String session = new String(Files.readAllBytes(new File("Blocks That Matter Save/LastSession").toPath()), "UTF-8");
		assertTrue(session.startsWith(second + "$"));
		assertTrue(SaveManager.Instance().getSaveContent(first).contains("id=\"L02\""));

		// erase the first slot: confirm, then erase
		LevelSelectionState slots = _slots(game);
		game.tap(toFirst);
		game.frames(30);
		// The first E only asks for confirmation; the second one erases.
		game.tap(Keyboard.KEY_E);
		assertEquals(TextDataBase.Instance().getText("TXT_CONFIRM"), slots.m_txtLevelName.text());
		game.tap(Keyboard.KEY_E);
		// Waits up to 300 frames for the erase to finish.
		for (int i = 0; i < 300 && slots.m_bLaunchingLevel; i++)
			game.frames(1);
		assertFalse(slots.m_bLaunchingLevel);
		// The erased slot becomes the current one.
		assertEquals(first, login.currentSlotId());
		assertFalse(SaveManager.Instance().getSaveContent(first).contains("id=\"L02\""));
		// Erasing also resets the in-memory unlock, not just the saved file.
		assertFalse(LevelDataBase.Instance().getLevelInfo("L02", "Main").Unlocked());
	}
}
