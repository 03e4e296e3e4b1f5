package SSS.Behaviours.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.BTM.LevelDriver;
import SSS.BTM.PlayState;
import SSS.Level;
import SSS.States.BTM.LevelSelectionState;
import SSS.States.BTM.MenuMainStateTest;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// C01 (Chocolate group): the brown slime eats the brown tower (6, -5..-1) block after block; the white
// block (5,-1) beside it is left to the drill
public class BlocBehaviourChocolateTest
{
	static final Actor.eActorMaterial Brown = Actor.eActorMaterial.eActorMaterial_BrownChocolate;
	static final Actor.eActorMaterial White = Actor.eActorMaterial.eActorMaterial_WhiteChocolate;

	// C01 as its level selection launches it
	public static Level playC01(GameHarness _game) throws Exception
	{
		// The Chocolate group's selection; Return launches its selected level, C01.
		FlxG.state(new LevelSelectionState(false, "Chocolate", null));
		_game.frames(30);
		_game.tap(Keyboard.KEY_RETURN);
		// Fails if no PlayState has come within 300 frames.
		assertTrue(_game.until(PlayState.class, 300));
		_game.frames(2);
		return ((PlayState)_game.state()).Level();
	}

	@Test
	public void theSlimeEatsTheMatchingChocolateOnly() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		try
		{
			Level level = playC01(game);
			for (int y = -5; y <= -1; y++)
				assertEquals(Brown, LevelDriver.at(level, 6, y).Material());
			// The bottom block going is the stop condition, at most 400 frames; the whole tower is
			// checked after.
			for (int i = 0; i < 400 && LevelDriver.at(level, 6, -1) != null; i++)
				game.frames(1);
			for (int y = -5; y <= -1; y++)
				assertNull("eaten " + y, LevelDriver.at(level, 6, y));
			// White chocolate is not the slime's colour, so it stays.
			assertEquals(White, LevelDriver.at(level, 5, -1).Material());

			// the white one is collected by the drill
			LevelDriver.drill(Keyboard.KEY_RIGHT, 300, () -> level.MainPlayerBehaviour().getCollectableAmount(White) == 0);
			assertEquals(1, level.MainPlayerBehaviour().getCollectableAmount(White));
			assertNull(LevelDriver.at(level, 5, -1));
		}
		finally
		{
			// Set back to false whatever the Chocolate level left it at, so later tests start from
			// it.
			GameVars.AvoidSavePlayerProperties(false);
		}
	}
}
