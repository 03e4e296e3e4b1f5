/*
 * Calls OnlineLevelBrowsingState._filter directly on a level list replaced with three hand-built
 * items, with no typing involved.
 */
package SSS.States.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SSS.Util.LevelItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;

public class OnlineLevelBrowsingStateTest
{
	static ArrayList<String> _names(ArrayList<LevelItem> _items)
	{
		// File names are collected so that lists of items can be compared with assertEquals.
		ArrayList<String> names = new ArrayList<String>();
		for (LevelItem item : _items)
			names.add(item.LevelFileName());
		return names;
	}

	// the search filters the listed level names (upper-cased) by the typed pattern; an empty search gives them all back
	@Test
	public void searchFiltersTheLevelNames() throws Exception
	{
		GameHarness game = GameHarness.Start();
		game.until(MenuMainState.class, 600);
		FlxG.state(new OnlineLevelBrowsingState(true, false));
		assertTrue(game.until(OnlineLevelBrowsingState.class, 10));
		OnlineLevelBrowsingState browser = (OnlineLevelBrowsingState)game.state();

		browser.m_levelNames = new ArrayList<LevelItem>(Arrays.asList(new LevelItem("Rocket jump#1@Ann.btm", 0),
			new LevelItem("Drill#2@Bob.btm", 0), new LevelItem("Pocket#3@Cid.btm", 0)));
		browser._filter("OCKET");
		assertEquals(Arrays.asList("Rocket jump#1@Ann.btm", "Pocket#3@Cid.btm"), _names(browser.m_levelNames));
		// Only Drill matching means "^" anchors the pattern at the name's start, as in a regular
		// expression.
		browser._filter("^D");
		assertEquals(Arrays.asList("Drill#2@Bob.btm"), _names(browser.m_levelNames));
		// The list had been narrowed to one item, so getting three back shows the filter keeps the
		// full list aside.
		browser._filter(null);
		assertEquals(3, browser.m_levelNames.size());
	}
}
