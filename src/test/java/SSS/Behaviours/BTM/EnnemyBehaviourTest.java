package SSS.Behaviours.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import SSS.Actor;
import SSS.BTM.LevelDriver;
import SSS.BTM.PlayState;
import SSS.Level;

import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// L06: a slime walks in the pit (5..6,-1) under the stone (5,-3) that holds three sand blocks
public class EnnemyBehaviourTest
{
	@Test
	public void theFallingSandCrushesTheSlime() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = LevelDriver.play("L06", LevelDriver.Drill, 1, 0);
		// L06 has a single enemy, the first member.
		Actor slime = (Actor)level.Ennemies().members.get(0);
		// Drills while the stone is still at (5,-3), 300 frames at most.
		LevelDriver.drill(Keyboard.KEY_RIGHT, 300, () -> LevelDriver.at(level, 5, -3) != null);
		game.hold(Keyboard.KEY_LEFT, 6);
		// The sand has not reached the slime yet.
		assertFalse(slime.Dying());
		for (int i = 0; i < 300 && !slime.Dying(); i++)
			game.frames(1);
		assertTrue(slime.Dying());
		// 120 frames for the sand to settle at the bottom of the pit.
		game.frames(120);
		assertEquals(Actor.eActorMaterial.eActorMaterial_Sand, LevelDriver.at(level, 5, -1).Material());
		// The player is visible only while alive.
		assertTrue("the player lives", level.MainPlayer().visible);
	}

	// a first touch only hurts (2 s of electric blinking), touching it again kills: the level starts again
	@Test
	public void touchingTheSlimeKillsTetrobot() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = LevelDriver.play("L06", LevelDriver.Drill, 1, 0);
		PlayState state = (PlayState)game.state();
		Actor player = level.MainPlayer();
		// dropped into the pit, the stone still holding the sand
		player.x = 5 * 64 + 8;
		// The player's bottom edge is put at y = -64.
		player.y = -64 - player.height;
		// Waits for the first touch, at most 100 frames.
		for (int i = 0; i < 100 && !player.overlaps((Actor)level.Ennemies().members.get(0)); i++)
			game.frames(1);
		// 60 frames stays within the 2 s of blinking, so this is still only the hurt state.
		game.frames(60);
		assertTrue("hurt, not dead yet", player.visible && game.state() == state);
		// Staying on the slime gives the second touch; the PlayState is replaced within 400
		// frames.
		for (int i = 0; i < 400 && game.state() == state; i++)
			game.frames(1);
		assertNotSame("the level starts again", state, game.state());
		// The new state replays the same level.
		assertEquals("L06", ((PlayState)game.state()).Level().Name());
	}
}
