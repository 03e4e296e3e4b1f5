package SSS.Managers.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import SSS.States.BTM.LevelSelectionState;
import SSS.States.BTM.MenuMainStateTest;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;

// What unlocks a level: LevelUniverse.xml (only "0" locks), finishing the level before it, and for the bonus levels
// the BTMs / stars found in Main (btmNeed / starNeed, applied when their selection opens)
public class LevelDataBaseTest
{
	static LevelGroup _openBonuses(GameHarness _game)
	{
		// Opening the bonus selection is what applies btmNeed and starNeed.
		FlxG.state(new LevelSelectionState(false, "Bonus01", null));
		_game.frames(2);
		return LevelDataBase.Instance().getLevelGroup("Bonus01");
	}

	@Test
	public void levelUnlockRules() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		LevelDataBase db = LevelDataBase.Instance();
		try
		{
			// Reloaded first so progress left by earlier tests does not count.
			db.reloadLevelUniverse();
			LevelGroup main = db.getLevelGroup("Main");
			assertTrue(main.getLevelInfoOrNil("L01").Unlocked());
			assertFalse(main.getLevelInfoOrNil("L02").Unlocked());

			// the next level of the group, as the exit portal asks for it
			assertEquals("L02", db._getPreviousNextLevelName("L01", "Main", true, true));
			assertTrue(main.getLevelInfoOrNil("L02").Unlocked());
			assertFalse(main.getLevelInfoOrNil("L03").Unlocked());
			// L12 has no next level in Main.
			assertNull(db._getPreviousNextLevelName("L12", "Main", true, true));

			// B01 needs 1 BTM, B02 2 stars
			main.getLevelInfoOrNil("L01").BTMFound(true);
			// One BTM and one star so far: B01 opens and B02 does not.
			main.getLevelInfoOrNil("L01").ParDone(true);
			LevelGroup bonus = _openBonuses(game);
			assertTrue(bonus.getLevelInfoOrNil("B01").Unlocked());
			assertFalse(bonus.getLevelInfoOrNil("B02").Unlocked());
			// Second star, so B02 opens on the next opening of the selection.
			main.getLevelInfoOrNil("L02").ParDone(true);
			bonus = _openBonuses(game);
			assertTrue(bonus.getLevelInfoOrNil("B02").Unlocked());
		}
		finally
		{
			db.reloadLevelUniverse();
		}
	}
}
