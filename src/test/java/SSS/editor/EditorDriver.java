package SSS.editor;

import SSS.Actor;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Level;
import SSS.Managers.FileManager;
import SSS.SssGroup;
import SSS.States.BTM.MenuMainStateTest;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.caltavik.FlxG;
import org.caltavik.FlxState;
import org.caltavik.GameHarness;
import org.lwjgl.input.Mouse;

// Opens a level of My creations in the community editor as the workspace list does, and moves the mouse where
// LWJGL keeps it (the harness never polls the window, as it does for the keys)
public class EditorDriver
{
	public static String Folder(String _name)
	{
		// For example "menu" gives "/Community/MyWorkspace/menu#" followed by the user id.
		return "/Community/MyWorkspace/" + _name + "#" + GameVars.UserID();
	}

	public static String File(String _name)
	{
		return Folder(_name) + "/" + _name + ".xml.dat";
	}

	// _content (the template's when null) written to the workspace, then edited
	public static Level open(String _name, String _contentOrNull) throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		// Keys and mouse buttons left down by an earlier test are released first.
		for (int key = 0; key < 256; key++)
			game.key(key, false);
		button(0, false);
		button(1, false);
		// An empty state for one frame, so the previous level's state is destroyed before the new
		// one is created.
		FlxG.state(new FlxState());
		game.frames(1);
		String content = _contentOrNull != null ? _contentOrNull : DefaultLevel.GetDefaultContent().replace("[n]", _name);
		FileManager.Instance().writeTextFileContent(File(_name), true, content);
		GameVars.GameMode(GameMode.GameMode_LocalLevelEditor);
		GameVars.LastCommunityEditLevelFolderName(_name + "#" + GameVars.UserID());
		GameVars.LastCommunityEditLevelXmlName(_name);
		PlayState state = new PlayState(false, true, _name, "Community");
		FlxG.state(state);
		// The switch to the PlayState happens on a later frame, not inside FlxG.state.
		while (game.state() != state)
			game.frames(1);
		// the camera settles
		game.frames(60);
		return state.Level();
	}

	static void _set(String _field, Object _value) throws Exception
	{
		Field field = Mouse.class.getDeclaredField(_field);
		field.setAccessible(true);
		field.set(null, _value);
	}

	public static void button(int _button, boolean _bDown) throws Exception
	{
		Field buttons = Mouse.class.getDeclaredField("buttons");
		buttons.setAccessible(true);
		((ByteBuffer)buttons.get(null)).put(_button, (byte)(_bDown ? 1 : 0));
	}

	// one frame with the wheel turned by _steps (up > 0)
	public static void wheel(int _steps) throws Exception
	{
		_set("hasWheel", true);
		// One wheel step is 120 units of LWJGL's dwheel.
		_set("dwheel", _steps * 120);
		GameHarness.Start().frames(1);
	}

	// the mouse over the level cell (column, row of the bottom edge) as the screen shows it now
	public static void point(int _x, int _y) throws Exception
	{
		// Cells are 64 pixels wide and +32 aims at the middle: column 5 with no scroll is x 352.
		// The y is flipped because LWJGL's y goes up.
		_set("x", (int)(_x * 64 + 32 + FlxG.scroll.X));
		_set("y", (int)(FlxG.height - ((_y - 1) * 64 + 32 + FlxG.scroll.Y)));
		// Two frames, so the editor cursor follows the new mouse position before any click.
		GameHarness.Start().frames(2);
	}

	// pressed for one frame over the cell: 0 left, 1 right
	public static void click(int _x, int _y, int _button) throws Exception
	{
		GameHarness game = GameHarness.Start();
		point(_x, _y);
		button(_button, true);
		game.frames(1);
		// The button is released on the next frame, so the press lasts exactly one frame.
		button(_button, false);
		game.frames(1);
	}

	// the actor of the layer in that cell, the editor's cursor actor aside
	public static Actor at(Level _level, SssGroup _layer, int _x, int _y)
	{
		for (Object o : _layer.members)
		{
			Actor actor = (Actor)o;
			// The cursor actor sits in the layer's members itself, so it has to be skipped.
			if (actor != _level.Editor().getActorCursor() && actor.IndexPosX() == _x && actor.IndexPosY() == _y)
				return actor;
		}
		return null;
	}
}
