/*
 * Immutable pair of thumbs-up and thumbs-down counts, fixed by the constructor.
 */
package SSS.Util;

public class LevelItemThumbs
{
	int m_upCount = 0;
	public int upCount() { return m_upCount; }
	int m_downCount =0;
	public int downCount() { return m_downCount; }


	public LevelItemThumbs(int _up, int _down)
	{
		m_upCount = _up;
		m_downCount = _down;
	}
}
