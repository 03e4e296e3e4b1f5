/*
 * Feeds fake key presses into LWJGL's keyboard and checks which buttons InputManager reports after
 * loading a key mapping file. Before each test, LWJGL's created flag is set and its key-down
 * buffer is grabbed by reflection. `_press` then writes into that buffer, and `_frame` advances
 * FrameId and runs InputManager.Update. After each test, the keys are released and the resource
 * locations and key mapping are restored for the tests that follow.
 */
package SSS.Util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Microsoft.Xna.Framework.Input.Buttons;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.caltavik.FlxG;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.input.Keyboard;
import org.newdawn.slick.util.ClasspathLocation;
import org.newdawn.slick.util.FileSystemLocation;
import org.newdawn.slick.util.ResourceLoader;

// The key press enters where LWJGL's keyboard keeps it (its key-down buffer), since no real key can be pressed
// headless; from there on the frame goes the game's way: Keyboard.GetState, InputManager.Update, the button queries.
public class InputManagerTest
{
	/**
	 * JUnit creates this folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	Field m_created;
	boolean m_bWasCreated;
	/**
	 * One byte per LWJGL key code, where nonzero means down.
	 */
	ByteBuffer m_keyDown;

	@Before
	public void keyboardDevice() throws Exception
	{
		m_created = Keyboard.class.getDeclaredField("created");
		m_created.setAccessible(true);
		m_bWasCreated = m_created.getBoolean(null);
		// LWJGL's Keyboard checks this flag before it reads key state, and none is created in a
		// headless run.
		m_created.setBoolean(null, true);
		Field buffer = Keyboard.class.getDeclaredField("keyDownBuffer");
		buffer.setAccessible(true);
		m_keyDown = (ByteBuffer)buffer.get(null);
	}

	@After
	public void restore() throws Exception
	{
		for (int i = 0; i < m_keyDown.capacity(); i++)
			m_keyDown.put(i, (byte)0);
		// A frame with every key released clears InputManager's held state before the next test.
		_frame();
		m_created.setBoolean(null, m_bWasCreated);
		ResourceLoader.removeAllResourceLocations();
		ResourceLoader.addResourceLocation(new ClasspathLocation());
		ResourceLoader.addResourceLocation(new FileSystemLocation(new File(".")));
		// The mapping is reloaded from the classpath and the working folder, the locations the
		// game itself uses.
		InputManager._loadKeyMapping();
	}

	void _press(int _lwjglKey, boolean _bDown)
	{
		m_keyDown.put(_lwjglKey, (byte)(_bDown ? 1 : 0));
	}

	static void _frame()
	{
		FlxG.FrameId++;
		InputManager.Update();
	}

	@Test
	public void keyPressIsTheButtonItIsMappedTo() throws Exception
	{
		File config = m_tmp.newFolder("config");
		Files.write(new File(config, "KeyMapping.xml").toPath(), ("<KeyMapping>"
			+ "<DefaultKeyboardMappings><Mapping id=\"A\" value=\"Space\"/><Mapping id=\"B\" value=\"W\"/></DefaultKeyboardMappings>"
			+ "<CustomKeyboardMappings><Mapping id=\"A\" value=\"K\"/></CustomKeyboardMappings>"
			+ "</KeyMapping>").getBytes("UTF-8"));
		ResourceLoader.removeAllResourceLocations();
		// With this root as the only location, config/KeyMapping.xml resolves to the file written
		// just above.
		ResourceLoader.addResourceLocation(new FileSystemLocation(m_tmp.getRoot()));
		InputManager._loadKeyMapping();

		// A frame with nothing down comes first, so the K frame counts as a new press.
		_frame();
		_press(Keyboard.KEY_K, true);
		_frame();
		assertTrue(InputManager.IsNewButtonPress(Buttons.A));
		assertTrue(InputManager.IsButtonDown(Buttons.A));
		assertFalse(InputManager.IsButtonDown(Buttons.A, true)); // gamepad only

		// held: down, no longer new
		_frame();
		assertFalse(InputManager.IsNewButtonPress(Buttons.A));
		assertTrue(InputManager.IsButtonDown(Buttons.A));

		// the custom binding replaces the default one, the other buttons keep theirs
		_press(Keyboard.KEY_K, false);
		_press(Keyboard.KEY_SPACE, true);
		_press(Keyboard.KEY_W, true);
		// Space, the default key for A, no longer presses A, while W still presses B.
		_frame();
		assertFalse(InputManager.IsButtonDown(Buttons.A));
		assertTrue(InputManager.IsNewButtonPress(Buttons.B));
	}
}
