/*
 * Exercises the My creations browser by booting the game, opening OnlineLevelBrowsingState and
 * typing on the simulated keyboard. _myCreations waits until the browser is current and its list
 * has loaded, _shifted types one key with left Shift held, and _select moves Down until the wanted
 * level is selected. Each test checks the effect on the workspace through FileManager and
 * EditorDriver; the tests that create a level delete its folder at the end.
 */
package SSS.States.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Level;
import SSS.Managers.FileManager;
import SSS.Util.LevelItem;
import SSS.editor.DefaultLevel;
import SSS.editor.EditorDriver;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// Community > My creations, its level name prompt, the workspace folders it writes
public class MyCreationsTest
{
	static OnlineLevelBrowsingState _myCreations(GameHarness _game) throws Exception
	{
		// The harness returned by _booted is not kept; frames are driven through the caller's
		// _game.
		MenuMainStateTest._booted();
		OnlineLevelBrowsingState browser = new OnlineLevelBrowsingState(false, false);
		FlxG.state(browser);
		while (_game.state() != browser)
			_game.frames(1);
		// Waits up to 300 frames for loading to end and the name list to exist, then 20 more;
		// nothing is asserted, so a slow load only shows up in later checks.
		for (int i = 0; i < 300 && (browser.m_bLoadingStuff || browser.m_levelNames == null); i++)
			_game.frames(1);
		_game.frames(20);
		return browser;
	}

	static void _shifted(GameHarness _game, int _key)
	{
		// Shift is held around a single tap, so only that key is upper-cased.
		_game.key(Keyboard.KEY_LSHIFT, true);
		_game.tap(_key);
		_game.key(Keyboard.KEY_LSHIFT, false);
	}

	// rule: the name takes letters (shift: upper case), digits, space, _ and -, at most 22 of them; W and Space, the
	// keys of B and A, are letters there, not cancel and validate; Esc cancels
	@Test
	public void levelNameTakesLettersDigitsSpaceUnderscoreAndDash() throws Exception
	{
		GameHarness game = GameHarness.Start();
		OnlineLevelBrowsingState browser = _myCreations(game);
		game.tap(Keyboard.KEY_F);
		game.frames(30);
		_shifted(game, Keyboard.KEY_W);
		// After the shifted W these give "ow 2", making "Wow 2".
		game.tap(Keyboard.KEY_O, Keyboard.KEY_W, Keyboard.KEY_SPACE, Keyboard.KEY_2);
		// Shift+minus, which LWJGL names underline on X11
		_shifted(game, Keyboard.KEY_UNDERLINE);
		// Only the dash is kept; period, comma and equals are dropped, as the expected text shows.
		game.tap(Keyboard.KEY_MINUS, Keyboard.KEY_PERIOD, Keyboard.KEY_COMMA, Keyboard.KEY_EQUALS);
		assertEquals("Wow 2_-", browser.m_txtAnwser.text());
		// The seven characters typed plus twenty A's would make 27, but the name stops at 22.
		for (int i = 0; i < 20; i++)
			game.tap(Keyboard.KEY_A);
		assertEquals(22, browser.m_txtAnwser.text().length());
		game.tap(Keyboard.KEY_ESCAPE);
		game.frames(30);
		assertFalse(browser.m_bAskThing);
		// Cancelling must leave no workspace entry starting with the typed name.
		for (LevelItem item : FileManager.Instance().listDirectoriesLevelItem("Community/MyWorkspace", "#"))
			assertFalse(item.LevelFileName().startsWith("Wow"));
	}

	// X (F) then a name and Enter writes <name>#<UserID>/<name>.xml.dat from the template and opens it in the editor
	@Test
	public void createdLevelOpensInTheEditor() throws Exception
	{
		GameHarness game = GameHarness.Start();
		_myCreations(game);
		game.tap(Keyboard.KEY_F);
		game.frames(30);
		// The name is typed in lower case, "tower", and Return validates it.
		game.tap(Keyboard.KEY_T, Keyboard.KEY_O, Keyboard.KEY_W, Keyboard.KEY_E, Keyboard.KEY_R, Keyboard.KEY_RETURN);
		assertTrue(game.until(PlayState.class, 60));
		// The file written must equal the template with its "[n]" placeholder replaced by the
		// name.
		assertEquals(DefaultLevel.GetDefaultContent().replace("[n]", "tower"),
			FileManager.Instance().getTextFileContent(EditorDriver.File("tower"), true));
		game.frames(5);
		Level level = ((PlayState)game.state()).Level();
		assertEquals(Level.eLevelMode.eLevelMode_Edit, level.Mode());
		assertEquals("tower", level.Name());
		// Cells at fixed coordinates confirm that the template's content was loaded into the
		// editor.
		assertEquals("spawn_player", EditorDriver.at(level, level.LayerPlayer(), 3, -3).FriendlyName());
		assertEquals("laboBloc", EditorDriver.at(level, level.LayerPhysics(), 19, -11).FriendlyName());
		FileManager.Instance().deleteFolder(EditorDriver.Folder("tower"));
	}

	static void _select(GameHarness _game, OnlineLevelBrowsingState _browser, String _name)
	{
		// At most five Down taps are tried, then the assertion fails if the entry was not reached;
		// matching up to "#" keeps "orig" from matching a longer name.
		for (int i = 0; i < 5 && !_browser._getSelectedLevelItem().LevelFileName().startsWith(_name + "#"); i++)
			_game.tap(Keyboard.KEY_DOWN);
		assertTrue(_browser._getSelectedLevelItem().LevelFileName().startsWith(_name + "#"));
	}

	// Insert duplicates the selected level under the name typed, Delete then Y deletes it, Enter edits one
	@Test
	public void duplicateDeleteAndOpenACreation() throws Exception
	{
		GameHarness game = GameHarness.Start();
		String content = DefaultLevel.GetDefaultContent().replace("[n]", "orig");
		FileManager.Instance().writeTextFileContent(EditorDriver.File("orig"), true, content);
		OnlineLevelBrowsingState browser = _myCreations(game);
		_select(game, browser, "orig");
		game.tap(Keyboard.KEY_INSERT);
		game.frames(30);
		game.tap(Keyboard.KEY_D, Keyboard.KEY_U, Keyboard.KEY_P, Keyboard.KEY_RETURN);
		// Waits until loading ends and the list holds both the original and the copy.
		for (int i = 0; i < 300 && (browser.m_bLoadingStuff || browser.m_levelNames.size() < 2); i++)
			game.frames(1);
		// The duplicate's file must hold exactly the original's content.
		assertEquals(content, FileManager.Instance().getTextFileContent(EditorDriver.File("dup"), true));

		_select(game, browser, "dup");
		game.tap(Keyboard.KEY_DELETE);
		game.frames(60);
		game.tap(Keyboard.KEY_Y);
		game.frames(30);
		// After Y the copy's content is null, meaning its file is gone, and the list is back to
		// one entry.
		assertNull(FileManager.Instance().getTextFileContent(EditorDriver.File("dup"), true));
		assertEquals(1, browser.m_levelNames.size());

		_select(game, browser, "orig");
		game.tap(Keyboard.KEY_RETURN);
		assertTrue(game.until(PlayState.class, 120));
		// Opening a creation records its name as the last community level edited.
		assertEquals("orig", GameVars.LastCommunityEditLevelXmlName());
		game.frames(5);
		assertEquals(Level.eLevelMode.eLevelMode_Edit, ((PlayState)game.state()).Level().Mode());
		FileManager.Instance().deleteFolder(EditorDriver.Folder("orig"));
	}
}
