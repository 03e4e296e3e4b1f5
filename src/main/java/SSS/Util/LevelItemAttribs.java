/*
 * Holds a level's par, requested par and custom-chest flag, each set by the constructor and
 * readable or replaceable through same-named get/set pairs.
 */
package SSS.Util;

public class LevelItemAttribs
{
	int m_parRequested = -1;
	public int parRequested() { return m_parRequested; }
	public void parRequested(int value) { m_parRequested = value; }

	int m_par = 0;
	public int par() {return m_par; }
	public void par(int value) {m_par = value; }

	boolean m_bCustomChest = false;
	public boolean customChest() {return m_bCustomChest; }
	public void customChest(boolean	value) {m_bCustomChest = value; }

	public LevelItemAttribs(int _par,boolean _bCustomChest, int _parRequested)
	{
		m_par = _par;
		m_bCustomChest = _bCustomChest;
		m_parRequested = _parRequested;
	}

}
