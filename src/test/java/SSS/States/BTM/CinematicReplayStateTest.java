package SSS.States.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SSS.Actor;
import SSS.BTM.LevelDriver;
import SSS.BTM.PlayState;
import SSS.Level;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelInfo;

import org.caltavik.GameHarness;
import org.junit.Test;

// job 31: the Main entry after L06 is the CLAP01 cinematic: the end of L06 plays it, then L07 starts
public class CinematicReplayStateTest
{
	@Test
	public void theCinematicBetweenTwoLevels() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		LevelDataBase db = LevelDataBase.Instance();
		try
		{
			LevelInfo clap = db.getLevelInfo("CLAP01", "Main");
			assertFalse(clap.Unlocked());
			Level level = LevelDriver.play("L06", LevelDriver.Drill, 1, 0);
			// what the exit portal sends once the results are shown
			level.MainPlayer().handleGenericMessage(Actor.eGenericMessage.eGenericMessage_GoToNextLevelGeneric, null);
			assertTrue(game.until(CinematicReplayState.class, 60));
			game.frames(2);
			assertTrue(clap.Unlocked());
			assertTrue(clap.BTMFound());

			game.frames(120);
			assertTrue("still playing", game.state() instanceof CinematicReplayState);
			assertTrue(game.until(PlayState.class, 600));
			game.frames(2);
			assertEquals("L07", ((PlayState)game.state()).Level().Name());
		}
		finally
		{
			db.reloadLevelUniverse();
		}
	}
}
