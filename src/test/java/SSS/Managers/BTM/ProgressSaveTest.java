package SSS.Managers.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.BTM.LevelDriver;
import SSS.Behaviours.BTM.BlocBehaviourChocolateTest;
import SSS.Level;
import SSS.States.BTM.MenuMainStateTest;

import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// finishing C01 saves on its own; at the next start (shipped data, then the save as LauncherState loads it)
// C01 is done and Tetrobot has the powers of the main adventure, not the ones the Chocolate level lent him
public class ProgressSaveTest
{
	/**
	 * Compared with MaxDrillableMatId, which holds a material ordinal.
	 */
	static final int Gold = Actor.eActorMaterial.eActorMaterial_Gold.ordinal();

	@Test
	public void theLevelEndIsSavedAndLoadedAtTheNextStart() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		SaveManager save = SaveManager.Instance();
		try
		{
			// the main adventure's powers (the level selection of the Chocolate group keeps them for the save)
			GameVars.AvoidSavePlayerProperties(false);
			GameVars.MaxDrillableMatId(Gold);
			GameVars.PlayerCanDoPuzzle(1);
			GameVars.PlayerCanDoLines(1);
			Level level = BlocBehaviourChocolateTest.playC01(game);
			LevelInfo c01 = LevelDataBase.Instance().getLevelInfo("C01", "Chocolate");
			assertFalse(c01.Done());

			// the white block, then the exit: the brown tower is eaten meanwhile
			LevelDriver.drill(Keyboard.KEY_RIGHT, 900, () -> !c01.Done());
			assertTrue(c01.Done());
			// During C01 the drill limit is lower than gold.
			assertTrue("the level lent the wood drill", GameVars.MaxDrillableMatId() < Gold);
			// Waits up to 5 s for the save thread to finish writing.
			save.m_thread.join(5000);

			// Shipped data and reset variables stand for a fresh start: C01 is not done.
			LevelDataBase.Instance().reloadLevelUniverse();
			GameVars.ResetPlayerGameVars();
			assertFalse(LevelDataBase.Instance().getLevelInfo("C01", "Chocolate").Done());
			// Loads the save the way LauncherState does.
			save.loadGameDataNotThreaded();
			assertTrue(LevelDataBase.Instance().getLevelInfo("C01", "Chocolate").Done());
			// The main adventure's powers come back from the save, not the ones C01 lent.
			assertEquals(Gold, GameVars.MaxDrillableMatId());
			assertEquals(1, GameVars.PlayerCanDoPuzzle());
			assertEquals(1, GameVars.PlayerCanDoLines());
		}
		finally
		{
			GameVars.AvoidSavePlayerProperties(false);
			// Erases the save so later tests start without it.
			save.resetGameData();
		}
	}
}
