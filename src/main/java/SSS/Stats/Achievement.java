/*
 * Holds one achievement's ID, a progressive flag and a validated flag; only the validated flag can
 * change after construction, through the setter overload.
 */
package SSS.Stats;

public class Achievement 
{
	String m_ID;
	boolean m_bProgressive;
	boolean m_bValidated;
	
//=====================================	
//=====================================
	public String ID(){return m_ID;}
//-------------------------------------
	public boolean Validated(){return m_bValidated;}
	public void Validated(boolean value){m_bValidated = value;}
	
//=====================================	
	public Achievement(String _ID, boolean _bProgressive, boolean _bValidated)
	{
		m_ID = _ID;
		m_bProgressive = _bProgressive;
		m_bValidated = _bValidated;
	}
}
