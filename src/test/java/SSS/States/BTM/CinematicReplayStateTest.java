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
import org.lwjgl.input.Keyboard;

// the Main entry after L06 is the CLAP01 cinematic: the end of L06 plays it, then L07 starts; after L07,
// L08 to L10 are played through their exits and results, and the end of L10 (the trial's last) leads to the level selection
public class CinematicReplayStateTest
{
	static final String[] AfterL07 = { "L08", "L09", "L10" };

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

			((PlayState)game.state()).Level().MainPlayer().handleGenericMessage(Actor.eGenericMessage.eGenericMessage_GoToNextLevelGeneric, null);
			for (String name : AfterL07)
			{
				game.frames(2);
				assertTrue(game.until(PlayState.class, 60));
				PlayState play = (PlayState)game.state();
				Level next = play.Level();
				assertEquals(name, next.Name());
				LevelDriver.enter(next);
				LevelDriver.drill(Keyboard.KEY_RIGHT, 900, () -> next.MainPlayer().visible);
				for (int i = 0; i < 120 && !db.getLevelInfo(name, "Main").Done(); i++)
					game.frames(1);
				assertTrue(db.getLevelInfo(name, "Main").ParDone());
				LevelDriver.results(next.MainPlayerBehaviour(), () -> game.state() == play);
			}
			assertTrue(game.until(LevelSelectionState.class, 60));
		}
		finally
		{
			db.reloadLevelUniverse();
		}
	}
}
