package SSS.BTM;

import SSS.Actor;
import SSS.Behaviours.BTM.PlayerBehaviour;
import SSS.Level;
import SSS.Managers.BTM.LevelDataBase;
import SSS.States.BTM.LauncherState;
import SSS.States.BTM.MenuMainStateTest;

import java.util.function.BooleanSupplier;

import org.caltavik.FlxG;
import org.caltavik.FlxState;
import org.caltavik.GameHarness;
import org.lwjgl.input.Keyboard;

// Plays a level of the Main group as the level selection launches it, with the player's powers a save would give
public class LevelDriver
{
	/**
	 * Values for MaxDrillableMatId; -1 lies below every material's ordinal.
	 */
	public static final int NoDrill = -1, Drill = Actor.eActorMaterial.eActorMaterial_Wood.ordinal();

	public static Level play(String _name, int _drill, int _puzzle, int _lines) throws Exception
	{
		Level level = start(_name, _drill, _puzzle, _lines);
		enter(level);
		return level;
	}

	// the entrance portal opens, then lets the player out
	public static void enter(Level _level) throws Exception
	{
		GameHarness game = GameHarness.Start();
		// At most 300 frames for the player to appear, then 10 more to step out of the portal.
		for (int i = 0; i < 300 && !_level.MainPlayer().visible; i++)
			game.frames(1);
		game.frames(10);
	}

	// each result screen at the level's end waits for a key: Space while _going holds; the keys pressed
	public static int results(PlayerBehaviour _player, BooleanSupplier _going) throws Exception
	{
		GameHarness game = GameHarness.Start();
		int keys = 0;
		// At most 60 checks, 30 frames apart, so the loop ends even if the screens never finish.
		for (int i = 0; i < 60 && _going.getAsBoolean(); i++)
		{
			game.frames(30);
			// Taps only while a result screen is still shown, so the count tells how many were
			// needed.
			if (!_player.endLevelDisplayDone())
			{
				game.tap(Keyboard.KEY_SPACE);
				keys++;
			}
		}
		return keys;
	}

	// the level just loaded
	public static Level start(String _name, int _drill, int _puzzle, int _lines) throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		// Releases every key a previous test may have left down.
		for (int key = 0; key < 256; key++)
			game.key(key, false);
		// a level left undoes the upgrades made in it: leave it before giving the powers
		FlxG.state(new FlxState());
		// One frame so that leaving the level takes effect before the powers are set.
		game.frames(1);
		GameVars.MaxDrillableMatId(_drill);
		GameVars.PlayerCanDoPuzzle(_puzzle);
		GameVars.PlayerCanDoLines(_lines);
		GameVars.GameMode(GameMode.GameMode_Main);
		PlayState state = new PlayState(LauncherState.PlayOnStart(), LauncherState.AllowEdit(), _name, LevelDataBase.Instance().getLevelGroup("Main"));
		FlxG.state(state);
		// FlxG.state only asks for the switch; the harness makes it on a later frame.
		while (game.state() != state)
			game.frames(1);
		return state.Level();
	}

	// F (drill) and _key held, up to _frames frames while _going holds
	public static void drill(int _key, int _frames, BooleanSupplier _going) throws Exception
	{
		GameHarness game = GameHarness.Start();
		game.key(_key, true);
		game.key(Keyboard.KEY_F, true);
		for (int i = 0; i < _frames && _going.getAsBoolean(); i++)
			game.frames(1);
		game.key(Keyboard.KEY_F, false);
		game.key(_key, false);
	}

	// cell of the level file (x = column, y = row of the bottom edge) to BlocManager's line
	public static Actor at(Level _level, int _x, int _y)
	{
		// Lines go down as y goes negative, and the line comes first: cell (12, -3) is slot (3,
		// 12).
		return _level.BlocManager().getActorInBlocSlot(-_y, _x, false);
	}
}
