package SSS.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import SSS.Actor;
import SSS.Level;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.FileManager;

import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// the community editor, with the mouse and the keys; the tile shapes of the physicsAuto ground
public class EditorTest
{
	static String _cursorName(Level _level)
	{
		return _level.Editor().getActorCursor().FriendlyName();
	}

	static String _shape(Level _level, int _x, int _y)
	{
		return EditorDriver.at(_level, _level.LayerPhysics(), _x, _y).getBehaviour("physicsAuto").getStringParameter("animId");
	}

	// a left click puts the library actor in the current layer, T (RB) and the wheel pick the next one;
	// NumPad2 (DPad down) goes to the next layer and its tab; a right click removes from the current layer only
	@Test
	public void placeAndRemoveActorsOfTheLibraryOnTheLayers() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = EditorDriver.open("place", null);
		// A new level opens on the physics layer with sandBloc as the cursor actor.
		assertEquals("physics", level.Editor().LayerExplorer().CurLayerSprite().TextString());
		assertEquals("sandBloc", _cursorName(level));
		EditorDriver.click(5, -3, 0);
		assertEquals("sandBloc", EditorDriver.at(level, level.LayerPhysics(), 5, -3).FriendlyName());
		// In library order, T gives stoneBloc after sandBloc, and one wheel step up gives iceBloc.
		game.tap(Keyboard.KEY_T);
		assertEquals("stoneBloc", _cursorName(level));
		EditorDriver.wheel(1);
		assertEquals("iceBloc", _cursorName(level));
		EditorDriver.click(6, -3, 0);
		assertEquals("iceBloc", EditorDriver.at(level, level.LayerPhysics(), 6, -3).FriendlyName());

		game.tap(Keyboard.KEY_NUMPAD2);
		assertEquals("player", level.Editor().LayerExplorer().CurLayerSprite().TextString());
		assertEquals("spawn_player", _cursorName(level));
		assertTrue(level.LayerPlayer().members.contains(level.Editor().getActorCursor()));
		// The right click on the player layer leaves the physics tile in the same cell.
		EditorDriver.click(5, -3, 1);
		assertEquals("sandBloc", EditorDriver.at(level, level.LayerPhysics(), 5, -3).FriendlyName());
		// NumPad8 goes back to the physics layer, where the right click removes the tile.
		game.tap(Keyboard.KEY_NUMPAD8);
		EditorDriver.click(5, -3, 1);
		assertNull(EditorDriver.at(level, level.LayerPhysics(), 5, -3));
		FileManager.Instance().deleteFolder(EditorDriver.Folder("place"));
	}

	// Enter over an actor edits its parameters in turn (typed digits, Enter: next, Tab: done); a shift click
	// copies them to the cursor actor, which places copies of them
	@Test
	public void editParametersThenCopyThemToTheCursorActor() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = EditorDriver.open("params", null);
		game.tap(Keyboard.KEY_NUMPAD2);
		// The template level has its exit spawn point at 16,-3 on the player layer.
		EditorDriver.point(16, -3);
		game.tap(Keyboard.KEY_RETURN);
		assertTrue(level.Editor().m_editorCursor.TweakingActor());
		// ActorSpawned, CameraMode, DrillPower, ExitPortalFlag, Kind, NextLevel, then Par
		for (int i = 0; i < 6; i++)
			game.tap(Keyboard.KEY_RETURN);
		game.tap(Keyboard.KEY_1);
		game.tap(Keyboard.KEY_2);
		game.tap(Keyboard.KEY_RETURN);
		game.tap(Keyboard.KEY_TAB);
		assertFalse(level.Editor().m_editorCursor.TweakingActor());
		Actor exit = EditorDriver.at(level, level.LayerPlayer(), 16, -3);
		assertEquals(12, exit.getBehaviour("spawnpoint").getIntParameter("Par"));
		// a lone minus sign is no number: Par keeps its value
		for (int i = 0; i < 7; i++)
			game.tap(Keyboard.KEY_RETURN);
		game.tap(Keyboard.KEY_MINUS);
		game.tap(Keyboard.KEY_RETURN);
		game.tap(Keyboard.KEY_TAB);
		assertEquals(12, exit.getBehaviour("spawnpoint").getIntParameter("Par"));

		// Shift is held only for this click, which copies the parameters rather than placing an
		// actor.
		game.key(Keyboard.KEY_LSHIFT, true);
		EditorDriver.click(16, -3, 0);
		game.key(Keyboard.KEY_LSHIFT, false);
		assertEquals("spawn_exit", _cursorName(level));
		EditorDriver.click(14, -3, 0);
		assertEquals(12, EditorDriver.at(level, level.LayerPlayer(), 14, -3).getBehaviour("spawnpoint").getIntParameter("Par"));
		// The library's spawn_exit keeps Par 0, because only the cursor actor took the copy.
		assertEquals(0, ResourcesLibrary.Instance().GetLibraryActor("spawn_exit").getBehaviour("spawnpoint").getIntParameter("Par"));
		FileManager.Instance().deleteFolder(EditorDriver.Folder("params"));
	}

	// rule: each physicsAuto tile placed or removed gives its neighbours the shape of their sides: a row of three has
	// two ends and a middle, alone again they are whole; the shape is saved with the tile
	@Test
	public void groundTilesTakeTheirShapeFromTheirNeighbours() throws Exception
	{
		Level level = EditorDriver.open("ground", null);
		level.Editor().LibExplorer().selectActor(ResourcesLibrary.Instance().GetLibraryActor("groundBloc"));
		for (int x = 7; x <= 9; x++)
			EditorDriver.click(x, -3, 0);
		// The left end gets "4", the middle "14" and the right end "3".
		assertEquals("4", _shape(level, 7, -3));
		assertEquals("14", _shape(level, 8, -3));
		assertEquals("3", _shape(level, 9, -3));
		level.save("ground");
		String file = FileManager.Instance().getTextFileContent(EditorDriver.File("ground"), true);
		// The shape is written as a physicsAuto ParamsOverride of the tile.
		assertTrue(file.contains("<Actor x=\"8\" y=\"-3\" friendly=\"groundBloc\">\n\t\t<ParamsOverride id=\"physicsAuto\">\n"
			+ "\t\t\t<Param id=\"animId\" type=\"string\" value=\"14\"/>"));

		EditorDriver.click(8, -3, 1);
		// With the middle removed, each end is alone and gets "0".
		assertEquals("0", _shape(level, 7, -3));
		assertEquals("0", _shape(level, 9, -3));
		FileManager.Instance().deleteFolder(EditorDriver.Folder("ground"));
	}
}
