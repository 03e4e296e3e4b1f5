package SSS.Managers.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import SSS.BTM.GameVars;
import SSS.Managers.LoginManager;
import SSS.Managers.MusicManager;
import SSS.States.BTM.LauncherState;
import SSS.States.BTM.MenuMainState;
import SSS.States.BTM.MenuMainStateTest;

import java.io.File;
import java.nio.file.Files;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;

// The progression and the volume go to the current slot's file, encrypted, and come back from it
public class SaveManagerTest
{
	@Test
	public void saveIsWrittenAndReadBack() throws Exception
	{
		MenuMainStateTest._booted();
		SaveManager save = SaveManager.Instance();
		try
		{
			LevelInfo level = LevelDataBase.Instance().getLevelInfo("L02", "Main");
			level.Unlocked(true);
			level.Done(true);
			level.BTMFound(true);
			level.ParBestValue(level.ParToReachValue());
			LevelDataBase.Instance().getLevelInfo("L03", "Main").Unlocked(false);
			MusicManager.Instance().setVolumeAutoClamped(0.5f);
			save.threadDelegateSave();

			File file = new File("Blocks That Matter Save/" + LoginManager.Instance().currentSlotName() + "/BTMsave.sav.dat");
			assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("<Save"));

			// the shipped universe and volume, then the file read back
			LevelDataBase.Instance().reloadLevelUniverse();
			MusicManager.Instance().defaultVolume();
			assertFalse(LevelDataBase.Instance().getLevelInfo("L02", "Main").Unlocked());
			save.loadGameDataNotThreaded();
			level = LevelDataBase.Instance().getLevelInfo("L02", "Main");
			assertTrue(level.Unlocked());
			assertTrue(level.Done());
			assertTrue(level.BTMFound());
			assertTrue(level.ParDone());
			assertFalse(LevelDataBase.Instance().getLevelInfo("L03", "Main").Unlocked());
			assertEquals(0.5f, MusicManager.Instance().GeneralVolume(), 0.001f);
		}
		finally
		{
			save.resetGameData();
		}
	}

	// at the start-up a new install makes its user id on the first start and reads the same one back on the next
	@Test
	public void userIdIsMadeOnceThenReadBack() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		new File("Blocks That Matter Save/UserID").delete();
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++)
		{
			GameVars.UserID(GameVars.DefaultUserID());
			FlxG.state(new LauncherState());
			assertTrue(game.until(LauncherState.class, 5));
			assertTrue(game.until(MenuMainState.class, 60));
			ids[i] = GameVars.UserID();
		}
		assertNotEquals(GameVars.DefaultUserID(), ids[0]);
		assertEquals(ids[0], ids[1]);
	}
}
