package SSS.States.BTM;

import static SSS.States.BTM.CommunityDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Managers.BTM.NewsFeedManager;
import SSS.Managers.CommunityFixture;
import SSS.Managers.FileManager;
import SSS.Managers.LoginManager;
import SSS.States.BTM.OnlineLevelBrowsingState.eAskStuffType;
import SSS.Util.LevelItem;
import SSS.editor.EditorDriver;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// Community, against the stand-in: the hub's news ticker, sending a finished level from My creations
public class CommunityTest
{
	// the hub's ticker shows the news the server makes of the levels it holds
	@Test
	public void hubTickerShowsTheServersNews() throws Exception
	{
		GameHarness game = _game();
		try (CommunityFixture server = new CommunityFixture())
		{
			CommunityFixture.upload("Pit#1@Bob", CommunityFixture.level("Pit"));
			_open(game, new MenuCommunityState());
			Field news = NewsFeedManager.class.getDeclaredField("m_news");
			news.setAccessible(true);
			NewsFeedManager ticker = ((MenuCommunityState)game.state()).m_newsFeed;
			for (int i = 0; i < 600 && news.get(ticker) == null; i++)
				game.frames(1);
			assertEquals(Arrays.asList("1 level shared by the community", "New: Pit by Bob"), news.get(ticker));
		}
	}

	// Submit (E) asks a user name, then to finish the level first; finished, the level is sent with its par
	@Test
	public void submitAFinishedLevelFromMyCreations() throws Exception
	{
		GameHarness game = _game();
		LoginManager.Instance().currentUserName(LoginManager.Instance().DefaultUserName(), false);
		try (CommunityFixture server = new CommunityFixture())
		{
			_open(game, new OnlineLevelBrowsingState(false, false));
			_listed(game);
			game.tap(Keyboard.KEY_F);
			_type(game, "rocket");
			game.tap(Keyboard.KEY_RETURN);
			assertTrue(game.until(PlayState.class, 300));
			// in the editor the maker gives the exit a par
			FileManager fm = FileManager.Instance();
			String xml = EditorDriver.File("rocket");
			fm.writeTextFileContent(xml, true, fm.getTextFileContent(xml, true).replace("friendly=\"spawn_exit\"/>",
				"friendly=\"spawn_exit\"><ParamsOverride id=\"spawnpoint\"><Param id=\"Par\" type=\"int\" value=\"3\"/></ParamsOverride></Actor>"));

			_open(game, new OnlineLevelBrowsingState(false, false));
			OnlineLevelBrowsingState browser = _listed(game);
			game.tap(Keyboard.KEY_E);
			_asked(game, browser, eAskStuffType.eAskStuffType_UserNameBeforeUpload);
			_type(game, "ann");
			game.tap(Keyboard.KEY_RETURN);
			_asked(game, browser, eAskStuffType.eAskStuffType_RequirePlay);
			game.tap(Keyboard.KEY_RETURN);
			_finishDefaultLevel(game);
			browser = _listed(game);
			_asked(game, browser, eAskStuffType.eAskStuffType_LevelSubmitted);

			String sent = "rocket#" + GameVars.UserID() + "@ann.btm";
			assertTrue(new File(server.m_folder, "levels/" + sent).isFile());
			ArrayList<LevelItem> items = new ArrayList<LevelItem>(Arrays.asList(new LevelItem(sent, 0)));
			fm.listPHPLevelAttribs(items, "Community/_attribs", false);
			assertEquals(3, items.get(0).par());
		}
	}

	// when the server does not take the level, the game tries five times, then says the upload failed
	@Test
	public void submitFailsAfterFiveTries() throws Exception
	{
		GameHarness game = _game();
		LoginManager.Instance().currentUserName("ann", false);
		final FileManager fm = FileManager.Instance();
		// a level finished since its last edit, as the game keeps it: the workspace file and its copy made at the exit
		String folder = "rocket#" + GameVars.UserID();
		fm.writeTextFileContent(EditorDriver.File("rocket"), true, CommunityFixture.level("rocket"));
		fm.writeTextFileContent("Community/MyWorkspace/@Packaging/" + folder + ".dat", true, CommunityFixture.level("rocket"));
		final int[] tries = { 0 };
		new FileManager() {{ m_Instance = this; }
			@Override public boolean uploadFileToFTP(String _file, boolean _bApproval) { tries[0]++; return super.uploadFileToFTP(_file, _bApproval); } };
		try (CommunityFixture server = new CommunityFixture())
		{
			server.offline();
			_open(game, new OnlineLevelBrowsingState(false, false));
			OnlineLevelBrowsingState browser = _listed(game);
			game.tap(Keyboard.KEY_E);
			_asked(game, browser, eAskStuffType.eAskStuffType_LevelSubmittedFailed);
			assertEquals(5, tries[0]);
		}
		finally
		{
			new FileManager() {{ m_Instance = fm; }};
		}
	}
}
