package SSS.Managers.BTM;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SSS.API.BlankGameAPI;
import SSS.API.GameAPI;
import SSS.API.GameAPIManager;
import SSS.BTM.LevelDriver;
import SSS.States.BTM.MenuMainStateTest;

import java.util.ArrayList;

import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// This flavour's API (BlankGameAPI) answers every achievement as achieved, so the game never sends one; an
// API that knows none sees the game send them as they happen, here the self-destruct of L05 (ACH_NANORESET)
public class AchievementManagerTest
{
	@Test
	public void achievementsAreSentToTheGameApi() throws Exception
	{
		MenuMainStateTest._booted();
		AchievementManager achievements = AchievementManager.Instance();
		assertTrue(GameAPIManager.GameAPI() instanceof BlankGameAPI);
		// The shipped API reports it as achieved, so the game would not send it.
		assertTrue(achievements.isAchievementUnlocked("ACH_NANORESET"));

		final ArrayList<String> sent = new ArrayList<String>();
		GameAPI shipped = achievements.m_api;
		// Reports achieved only what has been sent, so every achievement starts unlocked = false.
		achievements.m_api = new BlankGameAPI()
		{
			@Override
			public boolean IsAchievementAchevied(String _ID) { return sent.contains(_ID); }

			@Override
			public void SetAchievement(String _ID) { sent.add(_ID); }
		};
		try
		{
			// Rebuilt so the manager reads the achieved state from the replacement API.
			achievements.buildAchievements();
			assertFalse(achievements.isAchievementUnlocked("ACH_NANORESET"));
			LevelDriver.play("L05", LevelDriver.Drill, 1, 0);
			// Starting the level sends nothing.
			assertTrue(sent.isEmpty());
			// B held past TimePressRetry (2.5 s)
			GameHarness.Start().hold(Keyboard.KEY_W, 170);
			assertTrue(sent.contains("ACH_NANORESET"));
		}
		finally
		{
			// The shipped API is put back and rebuilt from it, so later tests see its answers.
			achievements.m_api = shipped;
			achievements.buildAchievements();
		}
	}
}
