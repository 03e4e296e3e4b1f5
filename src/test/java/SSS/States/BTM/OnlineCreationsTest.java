package SSS.States.BTM;

import static SSS.States.BTM.CommunityDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SSS.BTM.PlayState;
import SSS.Managers.CommunityFixture;
import SSS.Managers.FileManager;
import SSS.States.BTM.OnlineLevelBrowsingState.eAskStuffType;
import SSS.Util.LevelItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// Community, against the stand-in: browsing the online levels, downloading and playing one, what follows
public class OnlineCreationsTest
{
	// newest first, five a page, Up from the first to the last; RB (T) goes through Featured, Top (thumbs), DL
	// (downloaded), Mine; a search (X, F) keeps the names holding the typed letters, an empty one all
	@Test
	public void browseTabsPagesAndSearch() throws Exception
	{
		GameHarness game = _game();
		// Try-with-resources closes the server even when an assertion fails.
		try (CommunityFixture server = _server())
		{
			OnlineLevelBrowsingState browser = _browse(game);
			// Six levels at five per page gives two pages.
			assertEquals(Arrays.asList("Future", "Mine", "Gap", "Drop", "Maze", "Pit"), _names(browser));
			assertEquals("1/2", browser.m_txtPageInfo.text());
			game.tap(Keyboard.KEY_RIGHT);
			assertEquals("2/2", browser.m_txtPageInfo.text());
			// The listings for each T press in turn: Featured, Top, DL, Mine, then back to newest
			// first. DL is empty because nothing has been downloaded in this test.
			String[][] tabs = { { "Maze" }, { "Gap", "Future", "Mine", "Maze", "Pit", "Drop" }, {}, { "Mine" }, { "Future", "Mine", "Gap", "Drop", "Maze", "Pit" } };
			for (String[] tab : tabs)
			{
				game.tap(Keyboard.KEY_T);
				assertEquals(Arrays.asList(tab), _names(_listed(game)));
			}
			// Up on the first level: the last page, on the last level it shows
			game.tap(Keyboard.KEY_UP);
			assertEquals("2/2", browser.m_txtPageInfo.text());
			assertEquals(Pit + ".btm", browser._getSelectedLevelItem().LevelFileName());
			game.tap(Keyboard.KEY_F);
			_type(game, "pi");
			game.tap(Keyboard.KEY_RETURN);
			assertEquals(Arrays.asList("Pit"), _names(browser));
			game.tap(Keyboard.KEY_F);
			// An empty search gives all six back.
			game.tap(Keyboard.KEY_RETURN);
			assertEquals(6, _names(browser).size());
		}
	}

	// the listing is the truth: a download the server no longer lists is deleted, one it lists is kept; with no
	// answer from the server nothing is deleted
	@Test
	public void downloadsNoMoreListedAreDeleted() throws Exception
	{
		GameHarness game = _game();
		try (CommunityFixture server = _server())
		{
			FileManager fm = FileManager.Instance();
			assertTrue(fm.downloadFileFromURL(Pit + ".btm", "/Community/CommunityLevels", false));
			assertTrue(fm.downloadFileFromURL(Maze + ".btm", "/Community/CommunityLevels", false));
			// Maze is removed on the server only; its local copy stays for now.
			fm.deletePHPLevel(Maze + ".btm");
			// With no answer from the server the list is empty, and the local copy of Maze must
			// survive.
			server.offline();
			assertEquals(0, _names(_browse(game)).size());
			assertTrue(_local(Maze).exists());
			// Back online, the listing lacks Maze, so its download is deleted while Pit's is kept.
			server.online();
			assertFalse(_names(_browse(game)).contains("Maze"));
			assertFalse(_local(Maze).exists());
			assertTrue(_local(Pit).exists());
		}
	}

	// A on a level not downloaded yet fetches it and plays it, a failed download leaves the list usable; a
	// level of a newer game version is refused with the update message and its download deleted
	@Test
	public void downloadAndPlay() throws Exception
	{
		GameHarness game = _game();
		try (CommunityFixture server = _server())
		{
			OnlineLevelBrowsingState browser = _browse(game);
			_select(game, browser, Pit);
			// the server gone since the listing: the download fails and the list comes back
			server.offline();
			game.tap(Keyboard.KEY_RETURN);
			for (int i = 0; i < 300 && browser.m_bLoadingStuff; i++)
				game.frames(1);
			assertFalse(browser.m_bLoadingStuff);
			assertTrue(browser.m_entriesLayer.visible);
			server.online();
			game.tap(Keyboard.KEY_RETURN);
			assertTrue(game.until(PlayState.class, 600));
			assertEquals("Pit", ((PlayState)game.state()).Level().Name());
			assertTrue(_local(Pit).exists());

			browser = _browse(game);
			_select(game, browser, Future);
			game.tap(Keyboard.KEY_RETURN);
			// Up to 900 frames for the download to finish and the browser to be replaced.
			for (int i = 0; i < 900 && game.state() == browser; i++)
				game.frames(1);
			browser = _listed(game);
			_asked(game, browser, eAskStuffType.eAskStuffType_LevelFromTheFuture);
			// The message carries the level's version string, and the download must be gone.
			assertTrue(browser.m_txtAnwser.text().contains("9.9.9.9"));
			assertFalse(_local(Future).exists());
		}
	}

	// a downloaded copy plays as it is; after finishing someone else's level Y (thumbs up) counts on the server
	// and in the list, E reports it to the server, Delete removes the downloaded copy (the level stays online)
	@Test
	public void rateReportAndDeleteAfterPlaying() throws Exception
	{
		GameHarness game = _game();
		try (CommunityFixture server = _server())
		{
			FileManager.Instance().downloadFileFromURL(Pit + ".btm", "/Community/CommunityLevels", false);
			// Recorded so the next checks can prove that playing a downloaded copy does not fetch
			// it again.
			long downloaded = _local(Pit).lastModified();
			OnlineLevelBrowsingState browser = _browse(game);
			_select(game, browser, Pit);
			game.tap(Keyboard.KEY_RETURN);
			_finishDefaultLevel(game);
			assertEquals(downloaded, _local(Pit).lastModified());
			browser = _listed(game);
			_asked(game, browser, eAskStuffType.eAskStuffType_Rate);
			game.tap(Keyboard.KEY_Y);
			assertEquals(1, browser._getSelectedLevelItem().thumbUp());
			// Polled rather than read once, because the count reaches the server after the tap: up
			// to 100 × 20 ms = 2 s.
			ArrayList<LevelItem> counted = new ArrayList<LevelItem>(Arrays.asList(new LevelItem(Pit + ".btm", 0)));
			for (int i = 0; i < 100 && counted.get(0).thumbUp() == 0; i++)
			{
				Thread.sleep(20);
				FileManager.Instance().listPHPThumbs(counted);
			}
			assertEquals(1, counted.get(0).thumbUp());

			game.tap(Keyboard.KEY_E);
			_type(game, "tooeasy");
			game.tap(Keyboard.KEY_RETURN);
			// A report is stored as the file name, a colon, a newline and the typed text.
			assertTrue(server.read("reports.txt").contains(Pit + ".btm:\ntooeasy"));
			game.tap(Keyboard.KEY_DELETE);
			assertFalse(_local(Pit).exists());
			// Delete removes only the local copy, so the entry stays listed.
			assertEquals(Pit + ".btm", browser._getSelectedLevelItem().LevelFileName());
		}
	}
}
