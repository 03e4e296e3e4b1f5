package SSS.States.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.GamePad;
import Microsoft.Xna.Framework.Input.GamePadMapper;

import SSS.Util.InputManager;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.input.Keyboard;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Options > Gamepad config with the stand-in pad of stubs/gamepad: a button press picks the pad, then each button,
// POV or axis pushed is bound to the button asked for (Space: none, Right: next); Esc writes the mapping under the pad's
// name in config/KeyMapping.xml, where the game reads it from; Tab resets the defaults
public class ConfigureGamepadStateTest
{
	// jinput reads the plugin list once, at LWJGL's first scan of the controllers (the pom names it for every test JVM)
	static
	{
		if (System.getProperty("jinput.plugins") == null)
			System.setProperty("jinput.plugins", "gamepad.FileGamepadEnvironment");
	}

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	GameHarness m_game;
	File m_pad;

	// the pad as the file says, for a few frames
	void _pad(String _lines) throws Exception
	{
		Files.write(m_pad.toPath(), _lines.getBytes("UTF-8"));
		m_game.frames(2);
	}

	// pushed, then released long enough for the state to take the next one
	void _press(String _line) throws Exception
	{
		_pad(_line);
		_pad("");
		m_game.frames(20);
	}

	ConfigureGamepadState _open()
	{
		FlxG.state(new ConfigureGamepadState());
		assertTrue(m_game.until(ConfigureGamepadState.class, 5));
		m_game.frames(10);
		return (ConfigureGamepadState)m_game.state();
	}

	void _finish()
	{
		m_game.tap(Keyboard.KEY_ESCAPE);
		assertTrue(m_game.until(SettingsState.class, 5));
	}

	static String _saved(String _button) throws Exception
	{
		NodeList pads = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("config/KeyMapping.xml"))
			.getElementsByTagName("GamepadMappings");
		for (int i = 0; i < pads.getLength(); i++)
		{
			Element pad = (Element)pads.item(i);
			NodeList mappings = pad.getElementsByTagName("GamepadMapping");
			for (int j = 0; j < mappings.getLength() && pad.getAttribute("name").equals("Stand-in Gamepad"); j++)
			{
				if (((Element)mappings.item(j)).getAttribute("id").equals(_button))
					return ((Element)mappings.item(j)).getAttribute("value");
			}
		}
		return null;
	}

	@Test
	public void pickThePadBindButtonPovAndAxisThenResetToDefaults() throws Exception
	{
		m_game = MenuMainStateTest._booted();
		File config = new File("config/KeyMapping.xml");
		byte[] original = Files.readAllBytes(config.toPath());
		String padFile = System.getProperty("gamepad.file", "gamepad.txt");
		m_pad = m_tmp.newFile("pad.txt");
		System.setProperty("gamepad.file", m_pad.getPath());
		try
		{
			m_game.frames(1);
			assertTrue("the stand-in pad, named by -Djinput.plugins before LWJGL's first scan", InputManager.IsAnyGamepadConnected());
			// the pad pressed picks it, then A, B, X, Y take what comes next
			ConfigureGamepadState state = _open();
			_press("button0 1");
			assertEquals("Stand-in Gamepad", state.m_controllerToConfigure.getName());
			assertEquals(Buttons.A, state.m_currentButton);
			_press("button1 1");
			_press("button0 1");
			_press("pov 0.25");
			_press("rx 1");
			assertEquals(Buttons.Start, state.m_currentButton);
			m_game.tap(Keyboard.KEY_SPACE);
			m_game.frames(20);
			m_game.tap(Keyboard.KEY_RIGHT);
			assertEquals(Buttons.DPadUp, state.m_currentButton);
			_finish();
			assertEquals("Button02", _saved("A"));
			assertEquals("Button01", _saved("B"));
			assertEquals("PovY_neg", _saved("X"));
			assertEquals("Axis_04_pos", _saved("Y"));
			assertEquals("None", _saved("Start"));
			assertEquals(ConfigureGamepadState.DefaultGamepadButtons.get(Buttons.Back).toString(), _saved("Back"));
			assertTrue(new String(Files.readAllBytes(config.toPath()), "UTF-8").contains("<Name value=\"stand-in gamepad\"/>"));

			// read again from the file, as the next start does: the pad answers with its new mapping
			GamePad.Instance().recomputeGamePad();
			_pad("button1 1\npov 0.25");
			assertTrue(InputManager.IsButtonDown(Buttons.A, true));
			assertTrue(InputManager.IsButtonDown(Buttons.X, true));
			assertFalse(InputManager.IsButtonDown(Buttons.B, true));
			_pad("");

			// Tab, then Esc, before a pad is picked: back to the settings, nothing written
			_open();
			m_game.tap(Keyboard.KEY_TAB);
			_finish();
			assertEquals("Button02", _saved("A"));
			GamePad.Instance().recomputeGamePad();

			// Tab: the defaults of this OS
			_open();
			_press("button2 1");
			m_game.tap(Keyboard.KEY_TAB);
			for (Buttons b : new Buttons[] { Buttons.A, Buttons.X, Buttons.Start })
				assertEquals(ConfigureGamepadState.DefaultGamepadButtons.get(b), GamePadMapper.Instance().getGamePadItemState(b).itemType());
			_finish();
			assertEquals(ConfigureGamepadState.DefaultGamepadButtons.get(Buttons.A).toString(), _saved("A"));
		}
		finally
		{
			Files.write(config.toPath(), original);
			GamePad.Instance().recomputeGamePad();
			System.setProperty("gamepad.file", padFile);
		}
	}
}
