package org.caltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SSS.Managers.BTM.TextDataBase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.lwjgl.opengl.Display;

import precompiler.MACRO;

// the harness starts the game as the README does ("-w 1280 -h 720 -f 0 -v 0 -l en"); a start reads
// config/DisplayOptions.xml, the command line overriding it, and the window mode goes back into the file
public class FlxFactoryTest
{
	/**
	 * These are the harness's own arguments. The finally block reads them again to restore the
	 * game.
	 */
	static final String[] HarnessArgs = { "-w", "1280", "-h", "720", "-f", "0", "-v", "0", "-l", "en" };

	static Object _field(FlxFactory _game, String _name) throws Exception
	{
		Field field = FlxFactory.class.getDeclaredField(_name);
		field.setAccessible(true);
		return field.get(_game);
	}

	@Test
	public void commandLineAndDisplayOptionsAreApplied() throws Exception
	{
		GameHarness game = GameHarness.Start();
		assertEquals(1280, Display.getWidth());
		assertEquals(720, Display.getHeight());
		assertFalse(Display.isFullscreen());
		assertFalse(FlxG.GraphicDeviceManager.SynchronizeWithVerticalRetrace()); // -v 0 over the file's 1
		assertEquals("en", TextDataBase.Instance().LangageId());

		File config = new File("config/DisplayOptions.xml");
		// The original bytes are kept and written back in the finally block.
		byte[] original = Files.readAllBytes(config.toPath());
		try
		{
			Files.write(config.toPath(), ("<DisplayOptions><fullscreen value=\"1\"/><windowedWidth value=\"1024\"/>"
				+ "<windowedHeight value=\"576\"/><fullscreenWidth value=\"1280\"/><fullscreenHeight value=\"720\"/>"
				+ "<stretched value=\"0\"/><scale value=\"1.25\"/><vsync value=\"0\"/><language value=\"fr\" guess=\"0\"/>"
				+ "</DisplayOptions>").getBytes("UTF-8"));
			// With no arguments the file decides. Fullscreen 1 takes fullscreenWidth, which is
			// 1280.
			game._readArgs(new String[0]);
			assertEquals(true, _field(game, "_fullScreen"));
			assertEquals(1280, _field(game, "resX"));
			assertEquals(false, _field(game, "_vsync"));
			assertEquals(1.25f, FlxG.RenderingScale(), 0.0001f);
			assertEquals("fr", FlxG.Langage);

			// applied as the constructor does: full screen (Xvfb offers its own mode)
			game.changeResolution(true, 1280, 720, false, false);
			assertTrue(Display.isFullscreen());

			// the command line wins; the window mode is written back
			game._readArgs(new String[] { "-f", "0", "-w", "800", "-h", "600", "-l", "en" });
			// Called with true as its last argument, after which the file holds the new window
			// mode.
			game.changeResolution(false, (Integer)_field(game, "resX"), (Integer)_field(game, "resY"), false, true);
			assertFalse(Display.isFullscreen());
			assertEquals(800, Display.getWidth());
			assertEquals("en", FlxG.Langage);
			String written = new String(Files.readAllBytes(config.toPath()), "UTF-8");
			assertTrue(written.contains("<fullscreen value=\"0\"/>"));
			assertTrue(written.contains("<windowedWidth value=\"800\"/>"));
			assertTrue(written.contains("<windowedHeight value=\"600\"/>"));

			// args.txt read as an editor saves it, with a new line at its end
			Files.write(new File("args.txt").toPath(), "-homegamedata 0\n".getBytes("UTF-8"));
			game._readArgs(new String[0]);
			assertFalse(MACRO.USE_EXTERNAL_GAMEDATA_FOLDER);
		}
		finally
		{
			// The finally block restores args.txt, the options file, the harness arguments and the
			// 1280x720 window for the other tests.
			new File("args.txt").delete();
			Files.write(config.toPath(), original);
			game._readArgs(HarnessArgs);
			game.changeResolution(false, 1280, 720, false, false);
		}
	}
}
