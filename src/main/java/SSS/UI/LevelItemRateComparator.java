/*
 * Sorts level items best-rated first, by up/down ratio, then net thumbs, then up votes, then
 * larger Date(), then file name in reverse order.
 */
package SSS.UI;

import SSS.Util.LevelItem;

import java.util.Comparator;

public class LevelItemRateComparator implements Comparator<LevelItem>
{
	@Override
	public int compare(LevelItem o1, LevelItem o2)
	{
		// The +1 keeps zero down votes from dividing by zero; for example, 9 up and 2 down gives
		// 3.0.
		float ratio1 = o1.thumbUp() * 1.f / (o1.thumbDown() + 1);
		float ratio2 = o2.thumbUp() * 1.f / (o2.thumbDown() + 1);
		
		if(ratio1 != ratio2)
		{
			if(ratio1 < ratio2)
				return 1;
			else
				return -1;
		}
		
		int thumb1 = o1.thumbUp()-o1.thumbDown();
		int thumb2 = o2.thumbUp()-o2.thumbDown();
		
		if(thumb1 != thumb2)
		{
			if(thumb1 < thumb2)
				return 1;
			else
				return -1;
		}
		
		if(o1.thumbUp() > o2.thumbUp())
			return -1;
		if(o1.thumbUp() < o2.thumbUp())
			return 1;
		
		// Only the sign of the difference is returned, so the long is never narrowed to an int.
		long diff = o2.Date()-o1.Date();
		
		if(diff != 0)
			return diff > 0 ? 1 : -1;
		
		return o2.LevelFileName().compareTo(o1.LevelFileName());
	}
}
