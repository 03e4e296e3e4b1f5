/*
 * Orders level entries newest date first, breaking date ties by file name in descending order.
 */
package SSS.Util;

import java.util.Comparator;

public class LevelItemDateComparator implements Comparator<LevelItem>
{

	public int compare(LevelItem o1, LevelItem o2)
	{
		long diff = o2.Date() - o1.Date();
		if (diff != 0)
		{
			// Returns only the sign instead of casting the long difference to int; dates 5 and 9
			// give a diff of 4, so the newer entry sorts first.
			return diff  > 0 ? 1 : -1;
		}
		else
		{
			return (o2.LevelFileName()).compareTo(o1.LevelFileName());
		}
	}

}
