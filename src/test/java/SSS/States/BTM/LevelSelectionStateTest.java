/*
 * Walks from the main menu into level selection and checks which entries may launch, after
 * temporarily overriding the unlocked flags of the second and twelfth Main levels and the first
 * Tracks level. _selection waits for the selection screen and returns it once it has settled.
 * Whether Return was accepted is read from m_bLaunchingLevel and m_selectedLevelIdValidated. The
 * original flags are saved in an array and put back in finally.
 */
package SSS.States.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SSS.BTM.PlayState;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelInfo;
import SSS.Managers.BTM.TextDataBase;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

// Play the game > chapter > level selection, in trial: a locked level and the 12th entry are refused, an
// unlocked one is launched; the Tracks chapter plays nothing
public class LevelSelectionStateTest
{
	static LevelSelectionState _selection(GameHarness _game)
	{
		// The state must appear within 5 frames; 10 more frames pass before its fields are read.
		assertTrue(_game.until(LevelSelectionState.class, 5));
		_game.frames(10);
		return (LevelSelectionState)_game.state();
	}

	@Test
	public void lockedAndTrialLevelsAreRefused() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		FlxG.state(new MenuMainState(false, false, false));
		assertTrue(game.until(MenuMainState.class, 600));
		ArrayList<LevelInfo> main = LevelDataBase.Instance().getLevelGroup("Main").LevelInfos();
		LevelInfo track = LevelDataBase.Instance().getLevelGroup("Tracks").LevelInfos().get(0);
		// Flags are read before being overwritten, in the same order the finally block restores
		// them.
		boolean[] unlocked = { main.get(1).Unlocked(), main.get(11).Unlocked(), track.Unlocked() };
		main.get(1).Unlocked(false);
		main.get(11).Unlocked(true);
		track.Unlocked(true);
		try
		{
			game.frames(10);
			game.tap(Keyboard.KEY_RETURN);
			assertTrue(game.until(MenuChapterSelectionState.class, 5));
			game.frames(10);
			game.tap(Keyboard.KEY_RETURN);
			LevelSelectionState selection = _selection(game);
			for (int i = 0; i < 3; i++)
				game.tap(Keyboard.KEY_R); // LB: 5 back
			// Three R taps, five back each, are expected to land on index 0 from wherever the
			// screen opened.
			assertEquals(0, selection.m_selectedLevelId);
			assertEquals(main.get(0).FriendlyName(), selection.m_txtLevelName.text());

			// the locked 2nd level
			game.tap(Keyboard.KEY_RIGHT);
			game.frames(30);
			assertEquals(1, selection.m_selectedLevelId);
			game.tap(Keyboard.KEY_RETURN);
			assertFalse(selection.m_bLaunchingLevel);

			// the 12th entry, unlocked but past the trial's first eleven (RB = T skips 5)
			game.tap(Keyboard.KEY_T);
			game.tap(Keyboard.KEY_T);
			// Two T taps of five each go from index 1 to 11 (1 + 5 + 5).
			assertEquals(11, selection.m_selectedLevelId);
			// Past the trial's range the name text is replaced by the not-in-trial message even
			// though the level is unlocked.
			assertEquals(TextDataBase.Instance().getText("TXT_NOT_IN_TRIAL"), selection.m_txtLevelName.text());
			game.tap(Keyboard.KEY_RETURN);
			assertFalse(selection.m_bLaunchingLevel);

			// Tracks: refused in trial, though unlocked
			game.tap(Keyboard.KEY_ESCAPE);
			assertTrue(game.until(MenuChapterSelectionState.class, 5));
			game.frames(10);
			// From Main, two Right taps reach the Tracks chapter, confirmed by m_bTracksSelection.
			game.tap(Keyboard.KEY_RIGHT);
			game.tap(Keyboard.KEY_RIGHT);
			game.tap(Keyboard.KEY_RETURN);
			selection = _selection(game);
			assertTrue(selection.m_bTracksSelection);
			game.tap(Keyboard.KEY_RETURN);
			// The validated id stays -1 after Return, which is how the refusal shows here.
			assertEquals(-1, selection.m_selectedLevelIdValidated);

			// back to the first level of Main, which launches
			game.tap(Keyboard.KEY_ESCAPE);
			assertTrue(game.until(MenuChapterSelectionState.class, 5));
			game.frames(10);
			game.tap(Keyboard.KEY_RETURN);
			selection = _selection(game);
			for (int i = 0; i < 3; i++)
				game.tap(Keyboard.KEY_R);
			game.tap(Keyboard.KEY_RETURN);
			assertTrue(selection.m_bLaunchingLevel);
			assertTrue(game.until(PlayState.class, 120));
			// The launched PlayState's level name must equal the first Main level's target file.
			assertEquals(main.get(0).TargetLevelFile(), ((PlayState)game.state()).Level().Name());
		}
		finally
		{
			main.get(1).Unlocked(unlocked[0]);
			main.get(11).Unlocked(unlocked[1]);
			track.Unlocked(unlocked[2]);
		}
	}
}
