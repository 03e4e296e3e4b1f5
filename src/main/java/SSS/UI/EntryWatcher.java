/*
 * Holds an id fixed at construction, plus public menu-entry state: a slot number, helper entries,
 * and the entry under the mouse now and on the previous check.
 */
package SSS.UI;

public class EntryWatcher
{
    public int m_entrySlot=0;
    public MainMenuEntry[] m_helperEntries=null;
    public MainMenuEntry m_entryUnderMouse=null;
    public MainMenuEntry m_entryUnderMouseOld=null;

    public int Id()
    {
        return m_id;
    }

    int m_id;
    public EntryWatcher(int _id)
    {
        m_id=_id;
    }

}
