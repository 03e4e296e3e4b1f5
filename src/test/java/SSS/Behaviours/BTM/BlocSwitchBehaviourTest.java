/*
 * Plays L05 with the drill and checks that the door in column 7 stays closed until the wood over
 * the switch is drilled away. Once the sand is on the switch cell, the door opens, the switch
 * observer reports all doors open and the door cells below the base are gone.
 */
package SSS.Behaviours.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import SSS.Actor;
import SSS.BTM.LevelDriver;
import SSS.Level;

import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// L05: the door (base in the ceiling at 7,-4) opens once the switch (1,0) holds the sand it waits for
public class BlocSwitchBehaviourTest
{
	@Test
	public void theSandOnTheSwitchOpensTheDoor() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = LevelDriver.play("L05", LevelDriver.Drill, 1, 0);
		// The door's state lives on the base actor in the ceiling under the behaviour id "door";
		// the three cells under it are checked on their own, as plain door material.
		DoorBehaviour door = (DoorBehaviour)LevelDriver.at(level, 7, -4).getBehaviour("door");
		assertEquals(DoorBehaviour.eDoorState.eSwitchState_Close, door.State());
		assertFalse(level.SwitchObserver().allDoorOpen());
		for (int y = -3; y <= -1; y++)
			assertEquals(Actor.eActorMaterial.eActorMaterial_Door, LevelDriver.at(level, 7, y).Material());

		// drill the wood that holds the sand above the switch
		LevelDriver.drill(Keyboard.KEY_LEFT, 300, () -> level.MainPlayerBehaviour().getCollectableAmount(Actor.eActorMaterial.eActorMaterial_Wood) == 0);

		// The loop ends as soon as the door opens, so 600 frames is only an upper bound; the
		// asserts after it tell a timeout apart from a success.
		for (int i = 0; i < 600 && door.State() != DoorBehaviour.eDoorState.eSwitchState_Open; i++)
			game.frames(1);
		assertEquals(Actor.eActorMaterial.eActorMaterial_Sand, LevelDriver.at(level, 1, -1).Material());
		assertEquals(DoorBehaviour.eDoorState.eSwitchState_Open, door.State());
		assertTrue(level.SwitchObserver().allDoorOpen());
		for (int y = -3; y <= -1; y++)
			assertNull(LevelDriver.at(level, 7, y));
	}
}
