/*
 * Drives the keyboard configuration screen with simulated key taps on a booted game, then checks
 * both the live mapping in InputManager and the value stored in config/KeyMapping.xml. The screen
 * is left with Esc through _finish before _customKey reads a Mapping back, so the file has been
 * written. The file's bytes are captured first and written back in finally, together with the
 * in-memory mapping of X.
 */
package SSS.States.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.Util.InputManager;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Options > Keyboard config: X (3rd, "Drill / Run") rebound to G, then Tab resets the defaults; each time B (Esc)
// writes CustomKeyboardMappings in config/KeyMapping.xml and the game answers to the new key
public class ConfigureKeyboardStateTest
{
	/**
	 * Only the first CustomKeyboardMappings element is searched; null comes back when no Mapping
	 * has the id, which makes the assertEquals fail.
	 */
	static String _customKey(File _config, String _button) throws Exception
	{
		Element custom = (Element)DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(_config)
			.getElementsByTagName("CustomKeyboardMappings").item(0);
		NodeList mappings = custom.getElementsByTagName("Mapping");
		for (int i = 0; i < mappings.getLength(); i++)
		{
			Element mapping = (Element)mappings.item(i);
			if (mapping.getAttribute("id").equals(_button))
				return mapping.getAttribute("value");
		}
		return null;
	}

	static void _finish(GameHarness _game)
	{
		_game.tap(Keyboard.KEY_ESCAPE);
		// Waiting for SettingsState before any file read ensures the screen has really been left.
		assertTrue(_game.until(SettingsState.class, 5));
	}

	@Test
	public void rebindThenResetToDefaults() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		File config = new File("config/KeyMapping.xml");
		// Raw bytes are kept so the finally block restores the file exactly, whatever the test
		// wrote.
		byte[] original = Files.readAllBytes(config.toPath());
		try
		{
			FlxG.state(new SettingsState());
			assertTrue(game.until(SettingsState.class, 600));
			game.frames(10);
			game.tap(Keyboard.KEY_DOWN);
			game.tap(Keyboard.KEY_RETURN);
			assertTrue(game.until(ConfigureKeyboardState.class, 5));
			game.frames(10);
			// Two Right taps move from the first button to the third, asserted to be X.
			game.tap(Keyboard.KEY_RIGHT);
			game.tap(Keyboard.KEY_RIGHT);
			assertEquals(Buttons.X, ((ConfigureKeyboardState)game.state()).m_currentButton);
			game.tap(Keyboard.KEY_RETURN);
			game.tap(Keyboard.KEY_G);
			_finish(game);
			assertEquals("G", _customKey(config, "X"));

			// X is Login in the main menu: G opens the save slots now
			FlxG.state(new MenuMainState(false, false, false));
			assertTrue(game.until(MenuMainState.class, 5));
			game.frames(10);
			game.tap(Keyboard.KEY_G);
			assertTrue(game.until(LevelSelectionState.class, 5));
			assertTrue(((LevelSelectionState)game.state()).m_bSlotSelection);

			FlxG.state(new ConfigureKeyboardState());
			assertTrue(game.until(ConfigureKeyboardState.class, 5));
			game.frames(10);
			game.tap(Keyboard.KEY_TAB);
			// After Tab, X maps back to F in memory, checked before the file is written.
			assertEquals(Keys.F, InputManager.GetMappingKeyForButton(Buttons.X));
			_finish(game);
			assertEquals("F", _customKey(config, "X"));
		}
		finally
		{
			Files.write(config.toPath(), original);
			// Writing the file back does not reset the in-memory table, so X is set to F directly.
			InputManager.ChangeMappingKey(Buttons.X, Keys.F);
		}
	}
}
