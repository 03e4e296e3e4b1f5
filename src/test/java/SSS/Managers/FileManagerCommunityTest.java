package SSS.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SSS.Util.LevelItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.caltavik.GameHarness;
import org.junit.Test;

// The game's community client against the stand-in: what the online browser reads from the server's answers
public class FileManagerCommunityTest
{
	static final String Rocket = "Rocket#00000000-0000-0000-0000-000000000000@Ann", Pit = "Pit#11111111-1111-1111-1111-111111111111@Bob";

	static ArrayList<LevelItem> _listing(String _script) throws Exception
	{
		ArrayList<LevelItem> items = new ArrayList<LevelItem>();
		assertTrue(FileManager.Instance().listPHPFiles(_script, "#", ".btm", items, null, false, true));
		return items;
	}

	static LevelItem _item(ArrayList<LevelItem> _items, String _level)
	{
		return _items.get(_items.indexOf(new LevelItem(_level + ".btm", 0)));
	}

	// one online LevelItem per level archive ("<name>#<id>@<author>.btm"), dated by the server; the featured listing
	// holds the featured ones; a downloaded copy older than the server's is no longer up to date
	@Test
	public void listingGivesOnlineLevelItems() throws Exception
	{
		GameHarness.Start();
		FileManager fm = FileManager.Instance();
		fm.deleteFolder("Community");
		try (CommunityFixture server = new CommunityFixture())
		{
			CommunityFixture.upload(Pit, CommunityFixture.level("Pit"));
			assertTrue(fm.downloadFileFromURL(Pit + ".btm", "/Community/CommunityLevels", false));
			new File("Community/CommunityLevels/" + Pit + ".btm").setLastModified(1000);
			CommunityFixture.upload(Rocket, CommunityFixture.level("Rocket"));
			new File(server.m_folder, "levels/readme.btm").createNewFile();
			Files.write(new File(server.m_folder, "featured.txt").toPath(), (Pit + ".btm\n").getBytes());

			ArrayList<LevelItem> all = _listing("getBTM_Community_FileListFull");
			assertEquals(2, all.size());
			LevelItem rocket = _item(all, Rocket), pit = _item(all, Pit);
			assertTrue(rocket.online() && pit.online());
			assertEquals(new File(server.m_folder, "levels/" + Rocket + ".btm").lastModified(), rocket.Date());
			assertTrue(rocket.upToDate());
			assertFalse(pit.upToDate());
			assertEquals(Arrays.asList(pit), _listing("getBTM_Community_FileListFeaturedFull"));
		}
	}

	// votes add up per level; the custom chest and par sent with a level come back with the listing and, offline,
	// from the local copy of the last answer
	@Test
	public void votesAndAttributesPerLevel() throws Exception
	{
		GameHarness.Start();
		FileManager fm = FileManager.Instance();
		try (CommunityFixture server = new CommunityFixture())
		{
			CommunityFixture.upload(Pit, CommunityFixture.level("Pit"));
			CommunityFixture.upload(Rocket, CommunityFixture.level("Rocket"));
			fm.thumbsPHPLevel(Pit, true);
			fm.thumbsPHPLevel(Pit, false);
			fm.thumbsPHPLevel(Pit, true);
			fm.updateAttribsPHPLevel(Rocket, true, 3);

			ArrayList<LevelItem> all = _listing("getBTM_Community_FileListFull");
			assertTrue(fm.listPHPThumbs(all));
			assertEquals(Arrays.asList(2, 1, 0, 0), Arrays.asList(_item(all, Pit).thumbUp(), _item(all, Pit).thumbDown(),
				_item(all, Rocket).thumbUp(), _item(all, Rocket).thumbDown()));
			fm.listPHPLevelAttribs(all, "Community/_attribs", false);
			assertTrue(_item(all, Rocket).hasCustomChest() && !_item(all, Pit).hasCustomChest());
			assertEquals(3, _item(all, Rocket).par());

			ArrayList<LevelItem> offline = new ArrayList<LevelItem>(Arrays.asList(new LevelItem(Rocket + ".btm", 0)));
			server.offline();
			fm.listPHPLevelAttribs(offline, "Community/_attribs", true);
			assertEquals(3, offline.get(0).par());
			assertFalse(fm.listPHPThumbs(offline));
		}
	}
}
