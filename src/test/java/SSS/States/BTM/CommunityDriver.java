package SSS.States.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Level;
import SSS.Managers.CommunityFixture;
import SSS.Managers.FileManager;
import SSS.States.BTM.OnlineLevelBrowsingState.eAskStuffType;
import SSS.Util.LevelItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.caltavik.FlxG;
import org.caltavik.FlxState;
import org.caltavik.GameHarness;
import org.lwjgl.input.Keyboard;

// Drives the community menus as a player does (keys: A=Space/Enter, B=W, X=F, Y=E, RB=T), with a stand-in server
// holding a few levels
public class CommunityDriver
{
	static final String Pit = "Pit#11111111-1111-1111-1111-111111111111@Bob", Maze = "Maze#11111111-1111-1111-1111-111111111111@Bob",
		Drop = "Drop#33333333-3333-3333-3333-333333333333@Dan", Gap = "Gap#44444444-4444-4444-4444-444444444444@Eve",
		Future = "Future#22222222-2222-2222-2222-222222222222@Cid";

	// six levels sent in this order (two pages of five), one made by a newer game (a later version, an actor this
	// game lacks); Maze featured; Gap liked twice, Drop disliked once
	static CommunityFixture _server() throws Exception
	{
		CommunityFixture server = new CommunityFixture();
		// the player's own level carries the id this install got at its start
		for (String name : new String[] { Pit, Maze, Drop, Gap, "Mine#" + GameVars.UserID() + "@Ann" })
			CommunityFixture.upload(name, CommunityFixture.level(name.substring(0, name.indexOf('#'))));
		CommunityFixture.upload(Future, CommunityFixture.level("Future").replace("rty=\"-768.0\"", "rty=\"-768.0\" version=\"9.9.9.9\"")
			.replace("\"laboBloc\"", "\"hoverBloc\""));
		Files.write(new File(server.m_folder, "featured.txt").toPath(), (Maze + ".btm\n").getBytes());
		FileManager.Instance().thumbsPHPLevel(Gap, true);
		FileManager.Instance().thumbsPHPLevel(Gap, true);
		FileManager.Instance().thumbsPHPLevel(Drop, false);
		return server;
	}

	// Community › Online creations, on its first tab
	static OnlineLevelBrowsingState _browse(GameHarness _game)
	{
		OnlineLevelBrowsingState.m_tabSelected = 0;
		_open(_game, new MenuCommunityState());
		_game.frames(10);
		_game.tap(Keyboard.KEY_RETURN);
		return _listed(_game);
	}

	static List<String> _names(OnlineLevelBrowsingState _browser)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (LevelItem item : _browser.m_levelNames)
			names.add(item.FrienldyLevelName());
		return names;
	}

	static void _select(GameHarness _game, OnlineLevelBrowsingState _browser, String _level)
	{
		for (int i = 0; i < 10 && !_browser._getSelectedLevelItem().LevelFileName().equals(_level + ".btm"); i++)
			_game.tap(Keyboard.KEY_DOWN);
	}

	static File _local(String _level)
	{
		return new File("Community/CommunityLevels/" + _level + ".btm");
	}

	// the game, with no community files yet and no level played
	static GameHarness _game() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		FileManager.Instance().deleteFolder("Community");
		GameVars.LastCommunityPlayedLevelArchiveName(null);
		return game;
	}

	static void _open(GameHarness _game, FlxState _state)
	{
		FlxG.state(_state);
		_game.frames(1);
	}

	// the level browser once its listing is done
	static OnlineLevelBrowsingState _listed(GameHarness _game)
	{
		assertTrue(_game.until(OnlineLevelBrowsingState.class, 900));
		OnlineLevelBrowsingState browser = (OnlineLevelBrowsingState)_game.state();
		for (int i = 0; i < 900 && browser.m_bLoadingStuff; i++)
			_game.frames(1);
		_game.frames(10);
		return browser;
	}

	static void _asked(GameHarness _game, OnlineLevelBrowsingState _browser, eAskStuffType _type)
	{
		for (int i = 0; i < 900 && !(_browser.m_bAskThing && _browser.m_askedType == _type); i++)
			_game.frames(1);
		assertEquals(_type, _browser.m_askedType);
	}

	static void _type(GameHarness _game, String _text)
	{
		for (char c : _text.toUpperCase().toCharArray())
			_game.tap(Keyboard.getKeyIndex(String.valueOf(c)));
	}

	// the editor's default level, played: walk right to the exit portal, jump into it
	static void _finishDefaultLevel(GameHarness _game)
	{
		assertTrue(_game.until(PlayState.class, 900));
		Level level = ((PlayState)_game.state()).Level();
		_game.key(Keyboard.KEY_RIGHT, true);
		for (int i = 0; i < 150 && _game.state() instanceof PlayState; i++)
		{
			_game.frames(10);
			if (level.MainPlayer().x > 960)
			{
				_game.key(Keyboard.KEY_RIGHT, false);
				_game.tap(Keyboard.KEY_SPACE);
				_game.key(Keyboard.KEY_RIGHT, true);
			}
		}
		_game.key(Keyboard.KEY_RIGHT, false);
	}

}
