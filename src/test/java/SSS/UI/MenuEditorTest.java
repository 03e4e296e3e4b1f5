package SSS.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Level;
import SSS.Managers.FileManager;
import SSS.States.BTM.MenuMainStateTest;
import SSS.States.BTM.OnlineLevelBrowsingState;
import SSS.Util.Utility;
import SSS.editor.DefaultLevel;
import SSS.editor.EditorDriver;

import java.io.File;
import java.nio.file.Files;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// the editor menu of My creations (Back = F1, arrows, Enter) and the developer's
public class MenuEditorTest
{
	static void _taps(GameHarness _game, int _key, int _count)
	{
		for (int i = 0; i < _count; i++)
			_game.tap(_key);
	}

	// _count steps up or down the menu, then Enter
	static void _choose(GameHarness _game, int _key, int _count)
	{
		_taps(_game, _key, _count);
		_game.tap(Keyboard.KEY_RETURN);
	}

	static String _shape(Level _level, int _x)
	{
		return EditorDriver.at(_level, _level.LayerPhysics(), _x, -3).getBehaviour("physicsAuto").getStringParameter("animId");
	}

	// Test/Edit and F2 test from here, F3 plays from the start: leaving the edit mode saves the level; Save
	// saves it; Reset (confirmed) empties it, unsaved; Return goes back to My creations, from any layer
	@Test
	public void communityMenuTestsPlaysSavesResetsAndReturns() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = EditorDriver.open("menu", null);
		EditorDriver.click(5, -3, 0);
		game.tap(Keyboard.KEY_F1);
		assertTrue(level.isEditMenuVisible());
		game.tap(Keyboard.KEY_RETURN);
		assertEquals(Level.eLevelMode.eLevelMode_Test, level.Mode());
		assertFalse(level.isEditMenuVisible());
		String file = FileManager.Instance().getTextFileContent(EditorDriver.File("menu"), true);
		assertTrue(file.contains("<Actor x=\"5\" y=\"-3\" friendly=\"sandBloc\"/>"));
		game.tap(Keyboard.KEY_F2);
		assertEquals(Level.eLevelMode.eLevelMode_Edit, level.Mode());
		game.tap(Keyboard.KEY_F3);
		assertEquals(Level.eLevelMode.eLevelMode_Play, level.Mode());
		assertEquals("entrance and exit portals", 2, level.LayerPortal().members.size());
		game.tap(Keyboard.KEY_F3);
		assertEquals(Level.eLevelMode.eLevelMode_Edit, level.Mode());
		// a save that cannot write (a folder stands for the file) keeps the level in memory: the test and the edit
		// mode after it still hold the new block
		EditorDriver.click(7, -3, 0);
		FileManager.Instance().deleteFile(EditorDriver.File("menu"));
		FileManager.Instance().createFolder(EditorDriver.File("menu"));
		game.tap(Keyboard.KEY_F2);
		assertEquals(Level.eLevelMode.eLevelMode_Test, level.Mode());
		assertNotNull(EditorDriver.at(level, level.LayerPhysics(), 7, -3));
		game.tap(Keyboard.KEY_F2);
		assertNotNull(EditorDriver.at(level, level.LayerPhysics(), 7, -3));
		FileManager.Instance().deleteFolder(EditorDriver.File("menu"));

		EditorDriver.click(6, -3, 0);
		game.tap(Keyboard.KEY_F1);
		_choose(game, Keyboard.KEY_DOWN, 2);
		file = FileManager.Instance().getTextFileContent(EditorDriver.File("menu"), true);
		assertTrue(file.contains("<Actor x=\"6\" y=\"-3\" friendly=\"sandBloc\"/>"));

		game.tap(Keyboard.KEY_F1);
		_choose(game, Keyboard.KEY_DOWN, 1);
		assertNotNull(EditorDriver.at(level, level.LayerPhysics(), 19, -11));
		game.tap(Keyboard.KEY_RETURN);
		assertNull(EditorDriver.at(level, level.LayerPhysics(), 19, -11));
		assertNull(EditorDriver.at(level, level.LayerPhysics(), 6, -3));
		assertEquals(file, FileManager.Instance().getTextFileContent(EditorDriver.File("menu"), true));
		// from the player layer, whose library tab shows the slimes
		game.tap(Keyboard.KEY_F1);
		game.tap(Keyboard.KEY_NUMPAD2);
		game.tap(Keyboard.KEY_F1);
		_choose(game, Keyboard.KEY_DOWN, 1);
		assertTrue(game.until(OnlineLevelBrowsingState.class, 10));
		FileManager.Instance().deleteFolder(EditorDriver.Folder("menu"));
	}

	// a level played as the level selection plays it when LauncherState.AllowEdit() is true: Back (F1) opens
	// the developer menu; Recompute Ground, Save (name typed) into the level folder, New Level, Load (a letter picks,
	// Space loads), Screen Setting (Right raises, Y resets, Space validates)
	@Test
	public void developerMenuRecomputesSavesMakesNewLoadsAndSetsTheScreen() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		File source = new File(Utility.GetContentPath(Utility.eContentPath.eContentPath_Level) + "yyedsrc.xml");
		File saved = new File(Utility.GetContentPath(Utility.eContentPath.eContentPath_Level) + "zz.xml");
		String physics = "<Layer type=\"SSSLayerType_Physics\" id=\"0\">\n";
		Files.write(source.toPath(), DefaultLevel.GetDefaultContent().replace("[n]", "yyedsrc").replace(physics, physics
			+ "<Actor x=\"7\" y=\"-3\" friendly=\"groundBloc\"/><Actor x=\"8\" y=\"-3\" friendly=\"groundBloc\"/>"
			+ "<Actor x=\"9\" y=\"-3\" friendly=\"groundBloc\"/>").getBytes("UTF-8"));
		float[] screen = FlxG.ArrayScreenCorrections.clone();
		try
		{
			GameVars.GameMode(GameMode.GameMode_Main);
			PlayState state = new PlayState(true, true, "yyedsrc", "");
			FlxG.state(state);
			while (game.state() != state)
				game.frames(1);
			game.frames(30);
			Level level = state.Level();
			game.tap(Keyboard.KEY_F1);
			game.tap(Keyboard.KEY_RETURN);
			assertEquals(Level.eLevelMode.eLevelMode_Edit, level.Mode());

			game.tap(Keyboard.KEY_F1);
			_choose(game, Keyboard.KEY_DOWN, 4);
			assertEquals("4 14 3", _shape(level, 7) + " " + _shape(level, 8) + " " + _shape(level, 9));
			_choose(game, Keyboard.KEY_UP, 2);
			_taps(game, Keyboard.KEY_BACK, 7);
			_taps(game, Keyboard.KEY_Z, 2);
			game.tap(Keyboard.KEY_RETURN);
			assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("<Param id=\"animId\" type=\"string\" value=\"14\"/>"));

			_choose(game, Keyboard.KEY_UP, 3);
			assertNull(EditorDriver.at(level, level.LayerPhysics(), 8, -3));
			game.tap(Keyboard.KEY_F1);
			_choose(game, Keyboard.KEY_DOWN, 4);
			game.tap(Keyboard.KEY_Z);
			game.tap(Keyboard.KEY_SPACE);
			assertEquals("zz", level.Name());
			assertEquals("14", _shape(level, 8));

			game.tap(Keyboard.KEY_F1);
			_choose(game, Keyboard.KEY_DOWN, 2);
			game.hold(Keyboard.KEY_RIGHT, 60);
			assertEquals(1.1f, FlxG.RenderingSaturation(), 0.01f);
			game.tap(Keyboard.KEY_E);
			assertEquals(1.0f, FlxG.RenderingSaturation(), 0.001f);
			game.hold(Keyboard.KEY_RIGHT, 30);
			game.tap(Keyboard.KEY_SPACE);
			game.hold(Keyboard.KEY_RIGHT, 30);
			assertEquals("kept, the bars closed", 1.05f, FlxG.RenderingSaturation(), 0.01f);
		}
		finally
		{
			System.arraycopy(screen, 0, FlxG.ArrayScreenCorrections, 0, screen.length);
			source.delete();
			saved.delete();
		}
	}
}
