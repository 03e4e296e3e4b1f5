/*
 * Plays L07 and finds the workshop behaviour among the player layer's actors. Then it holds RIGHT,
 * with F held until two stones are collected, and keeps walking until the workshop starts
 * upgrading and later reaches idle-done. It checks that the drill now reaches gold, that the
 * stones were spent and where the player was put back, then drills the iron that could not be
 * taken before.
 */
package SSS.Behaviours.BTM;

import static org.junit.Assert.assertEquals;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.BTM.LevelDriver;
import SSS.Level;
import SSS.States.BTM.MenuMainState;

import org.caltavik.FlxG;
import org.caltavik.FlxObject;
import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// L07: the workshop (5..7, -2..0) opens for 2 stones; Tetrobot falls in and comes out with the gold drill
public class SpawnWorkshopBehaviourTest
{
	static final Actor.eActorMaterial Stone = Actor.eActorMaterial.eActorMaterial_Stone;
	static final Actor.eActorMaterial Iron = Actor.eActorMaterial.eActorMaterial_Iron;

	@Test
	public void twoStonesBuyTheGoldDrill() throws Exception
	{
		GameHarness game = GameHarness.Start();
		try
		{
			Level level = LevelDriver.play("L07", LevelDriver.Drill, 1, 0);
			// Stays null if no actor carries "spawnWorkshop", and the state assert below then
			// throws; if several did, the last one found wins.
			SpawnWorkshopBehaviour workshop = null;
			for (FlxObject actor : level.LayerPlayer().members)
			{
				if (((Actor)actor).getBehaviour("spawnWorkshop") != null)
					workshop = (SpawnWorkshopBehaviour)((Actor)actor).getBehaviour("spawnWorkshop");
			}
			assertEquals(SpawnWorkshopBehaviour.eWorkshopState.eWorkshopState_Closed, workshop.m_state);

			// the two stones, then on to the opened hatch (6,-2)
			game.key(Keyboard.KEY_RIGHT, true);
			game.key(Keyboard.KEY_F, true);
			for (int i = 0; i < 400 && level.MainPlayerBehaviour().getCollectableAmount(Stone) < 2; i++)
				game.frames(1);
			game.key(Keyboard.KEY_F, false);
			for (int i = 0; i < 900 && workshop.m_state != SpawnWorkshopBehaviour.eWorkshopState.eWorkshopState_Upgrading; i++)
				game.frames(1);
			// RIGHT stays held through the wait, so the player keeps walking onto the opened
			// hatch; it is released only once the state is upgrading.
			game.key(Keyboard.KEY_RIGHT, false);
			assertEquals(SpawnWorkshopBehaviour.eWorkshopState.eWorkshopState_Upgrading, workshop.m_state);
			for (int i = 0; i < 900 && workshop.m_state != SpawnWorkshopBehaviour.eWorkshopState.eWorkshopState_IdleDone; i++)
				game.frames(1);
			// MaxDrillableMatId holds a material ordinal as an int, so gold is compared through
			// its ordinal.
			assertEquals(Actor.eActorMaterial.eActorMaterial_Gold.ordinal(), GameVars.MaxDrillableMatId());
			assertEquals("the stones paid", 0, level.MainPlayerBehaviour().getCollectableAmount(Stone));
			// A bottom of -3 * 64 = -192 is the bottom edge of row -3, so the player rests on the
			// workshop's top row -2, within one pixel.
			assertEquals("put back on top", -3 * 64, level.MainPlayer().getBottom(), 1);

			// the iron (8,-3) gives way now
			LevelDriver.drill(Keyboard.KEY_RIGHT, 300, () -> LevelDriver.at(level, 8, -3) != null);
			// Drilling hands the iron over a few frames later; the loop stops at the first piece.
			for (int i = 0; i < 120 && level.MainPlayerBehaviour().getCollectableAmount(Iron) == 0; i++)
				game.frames(1);
			assertEquals(1, level.MainPlayerBehaviour().getCollectableAmount(Iron));
		}
		finally
		{
			// leaving the level unfinished takes the upgrade back, here rather than in the next test's level switch
			FlxG.state(new MenuMainState(false, false, false));
			game.frames(2);
		}
	}
}
