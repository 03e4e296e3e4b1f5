/*
 * Drives the options screen from the main menu, changing volume, resolution, rendering scale and
 * language by taps and holds. After leaving with Esc, it parses config/DisplayOptions.xml and the
 * save content to confirm each value was written. _parse and _value read the first element of a
 * tag, and _select moves the cursor to an entry by index. The config bytes are saved first, and
 * finally restores the language, resolution, scale, volume and file, which outlast the test in
 * singletons and on disk.
 */
package SSS.States.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import SSS.Managers.BTM.ResolutionManager;
import SSS.Managers.BTM.SaveManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

// Options: volume (Left), resolution "80 % (win)" (Right, A), screen size (Right), language fr (Left, A); B
// writes config/DisplayOptions.xml and the save, which the next start reads (FlxFactoryTest, SaveManagerTest)
public class SettingsStateTest
{
	static String _value(Document _doc, String _tag, String _attribute)
	{
		// A missing tag gives a null item, and getAttribute on it throws a NullPointerException.
		return ((Element)_doc.getElementsByTagName(_tag).item(0)).getAttribute(_attribute);
	}

	static Document _parse(byte[] _xml) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(_xml));
	}

	// the mouse may pick an entry when the window changes, so Down is pressed until the entry is selected
	static void _select(GameHarness _game, int _entry)
	{
		// Up to six Down taps; the loop stops once the index matches.
		for (int i = 0; i < 6 && ((SettingsState)_game.state()).m_menuEntrySelected != _entry; i++)
			_game.tap(Keyboard.KEY_DOWN);
		assertEquals(_entry, ((SettingsState)_game.state()).m_menuEntrySelected);
	}

	@Test
	public void settingsAreAppliedAndSaved() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		File config = new File("config/DisplayOptions.xml");
		byte[] original = Files.readAllBytes(config.toPath());
		try
		{
			// Starting from the default volume makes holding Left for 30 frames a drop below it.
			MusicManager.Instance().defaultVolume();
			FlxG.state(new MenuMainState(false, false, false));
			assertTrue(game.until(MenuMainState.class, 600));
			game.frames(10);
			game.tap(Keyboard.KEY_DOWN);
			game.tap(Keyboard.KEY_DOWN);
			game.tap(Keyboard.KEY_RETURN);
			assertTrue(game.until(SettingsState.class, 5));
			game.frames(10);

			game.hold(Keyboard.KEY_LEFT, 30);
			float volume = MusicManager.Instance().GeneralVolume();
			assertTrue(volume < MusicManager.Instance().DefaultlVolume());

			_select(game, 3);
			// Two Right taps and Return apply the resolution the header names, expected at 1024 by
			// 576.
			game.tap(Keyboard.KEY_RIGHT);
			game.tap(Keyboard.KEY_RIGHT);
			game.tap(Keyboard.KEY_RETURN);
			assertEquals(1024, Display.getWidth());
			assertEquals(576, Display.getHeight());

			_select(game, 4);
			// Holding Right must push the scale above 1; the value is kept to compare with the
			// saved one.
			game.hold(Keyboard.KEY_RIGHT, 30);
			float scale = FlxG.RenderingScale();
			assertTrue(scale > 1.0f);

			_select(game, 5);
			SettingsState settings = (SettingsState)game.state();
			game.tap(Keyboard.KEY_LEFT);
			game.tap(Keyboard.KEY_RETURN);
			// Applying a language replaces the settings state with a new instance, so the old
			// reference must differ.
			assertNotSame(settings, game.state());
			assertEquals("fr", TextDataBase.Instance().LangageId());

			game.frames(10);
			game.tap(Keyboard.KEY_ESCAPE);
			assertTrue(game.until(MenuMainState.class, 300));

			Document options = _parse(Files.readAllBytes(config.toPath()));
			// Windowed mode is stored as "0", with the width and height of the resolution chosen.
			assertEquals("0", _value(options, "fullscreen", "value"));
			assertEquals("1024", _value(options, "windowedWidth", "value"));
			assertEquals("576", _value(options, "windowedHeight", "value"));
			// Floats read back from XML text are compared with a 0.0001 tolerance.
			assertEquals(scale, Float.parseFloat(_value(options, "scale", "value")), 0.0001f);
			assertEquals("fr", _value(options, "language", "value"));
			Document save = _parse(SaveManager.Instance().getSaveContent(-1).getBytes("UTF-8"));
			assertEquals(volume, Float.parseFloat(_value(save, "ScreenSettings", "volume")), 0.0001f);
		}
		finally
		{
			TextDataBase.Instance().ChangeLangageId("en");
			// ChangeResolution takes an index, so the windowed pixel-perfect mode is passed by its
			// ordinal.
			ResolutionManager.ChangeResolution(ResolutionManager.eResolutionID.PixelPerfect_Windowed.ordinal());
			FlxG.RenderingScale(1.0f);
			MusicManager.Instance().defaultVolume();
			Files.write(config.toPath(), original);
		}
	}
}
