package SSS.Util;

import static org.junit.Assert.assertEquals;

import SSS.UI.LevelItemRateComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class LevelItemTest
{
	// the online list shows "<name>#<user id>@<author>.btm" as its name and its author
	@Test
	public void archiveNameGivesFriendlyNameAndAuthor()
	{
		// The second argument is the date order: the higher value is newer, as the Top tab test
		// uses it.
		LevelItem item = new LevelItem("my level#0000-1111@Jane Doe.btm", 0);
		assertEquals("my level", item.FrienldyLevelName());
		assertEquals("Jane Doe", item.Author());

		LevelItem plain = new LevelItem("plain", 0);
		assertEquals("plain", plain.FrienldyLevelName());
		// Without "#" and "@", the whole string is the name and the author is "???".
		assertEquals("???", plain.Author());
	}

	// the Top tab orders by thumbs ratio, then by balance, then newest first
	@Test
	public void topTabOrdersByRatioThenBalanceThenDate()
	{
		// Ratio 9 to 0 comes before ratio 9 to 2. The two unrated items tie, so date 5 comes
		// before date 2.
		LevelItem liked = new LevelItem("a", 1);
		liked.thumbUp(9);
		LevelItem mixed = new LevelItem("b", 1);
		mixed.thumbUp(9);
		mixed.thumbDown(2);
		LevelItem newer = new LevelItem("c", 5);
		LevelItem older = new LevelItem("d", 2);

		ArrayList<LevelItem> list = new ArrayList<LevelItem>(Arrays.asList(older, mixed, newer, liked));
		Collections.sort(list, new LevelItemRateComparator());
		assertEquals(Arrays.asList(liked, mixed, newer, older), list);
	}
}
