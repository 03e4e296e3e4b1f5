package SSS.Behaviours.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SSS.Actor;
import SSS.BTM.LevelDriver;
import SSS.Level;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelGroup;
import SSS.States.BTM.CinematicReplayState;
import SSS.States.BTM.MenuMainStateTest;

import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// L06 (par 2): the stone and a sand block kept, the BTM chest (7,-3) drilled, then the exit portal (9,-3):
// the level is done in LevelDataBase, the next entry (the CLAP01 cinematic) unlocked, and the PAR and BTM results
// wait for a key each before the next level
public class PortalBehaviourTest
{
	static final Actor.eActorMaterial Sand = Actor.eActorMaterial.eActorMaterial_Sand;

	/**
	 * Null counts as not landed; a sand still falling has not landed either.
	 */
	static boolean _landed(Actor _sand)
	{
		return _sand != null && !((BlocBehaviour)_sand.getBehaviour("sand")).Falling();
	}

	@Test
	public void theExitPortalEndsTheLevelWithItsResults() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		LevelDataBase db = LevelDataBase.Instance();
		try
		{
			Level level = LevelDriver.play("L06", LevelDriver.Drill, 1, 0);
			PlayerBehaviour player = level.MainPlayerBehaviour();
			LevelGroup main = db.getLevelGroup("Main");
			// Progress before the run, so the changes below are the portal's.
			assertFalse(main.getLevelInfoOrNil("L06").Done());
			assertFalse(main.getLevelInfoOrNil("CLAP01").Unlocked());

			// the stone: the sand falls into the pit and the hole
			LevelDriver.drill(Keyboard.KEY_RIGHT, 300, () -> LevelDriver.at(level, 5, -3) != null);
			game.hold(Keyboard.KEY_LEFT, 6);
			// Waits until a sand has come to rest at (5,-3), at most 600 frames.
			for (int i = 0; i < 600 && !_landed(LevelDriver.at(level, 5, -3)); i++)
				game.frames(1);
			// the last sand, the chest, the exit
			LevelDriver.drill(Keyboard.KEY_RIGHT, 900, () -> level.MainPlayer().visible);
			// One sand drilled and the others left in the level.
			assertEquals(1, player.getCollectableAmount(Sand));
			assertTrue(player.BTM_Found());

			// The level database is updated a little after the portal, at most 120 frames.
			for (int i = 0; i < 120 && !main.getLevelInfoOrNil("L06").Done(); i++)
				game.frames(1);
			assertTrue(main.getLevelInfoOrNil("L06").Done());
			assertTrue(main.getLevelInfoOrNil("L06").BTMFound());
			// Par is 2, so this run meets it.
			assertTrue(main.getLevelInfoOrNil("L06").ParDone());
			assertTrue(main.getLevelInfoOrNil("CLAP01").Unlocked());
			assertTrue(player.PAR_NewRecord());

			// each result screen waits for a key
			int keys = LevelDriver.results(player, () -> !(game.state() instanceof CinematicReplayState));
			assertTrue(game.state() instanceof CinematicReplayState);
			assertTrue(keys > 2);
		}
		finally
		{
			// Reloads the universe so the done and unlock flags set here do not reach later tests.
			db.reloadLevelUniverse();
		}
	}
}
