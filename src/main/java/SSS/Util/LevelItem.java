/*
 * Describes one level entry, either a local file or a workshop item, along with its display data.
 * Counters, chest flags and par values are plain get/set pairs. WorkshopInit switches the entry to
 * workshop mode, after which Author and FrienldyLevelName return the stored workshop values
 * instead of parsing the file name. Equality and natural ordering both rest on the level file name
 * alone.
 */
package SSS.Util;

public class LevelItem implements Comparable<LevelItem>
{
	//
	// Workshop Tags
	//
	String m_wokshopTags = null;
	public void WorkshopTags(String _tags)
	{
		m_wokshopTags = _tags;
	}
	/**
	 * Substring match on the single stored tag string, so "Ha" matches "Hard"; returns false when
	 * no tags were ever set.
	 */
	public boolean HasWorkshopTag(String _tag)
	{
		 if (m_wokshopTags != null && m_wokshopTags.contains(_tag))
		 {
			 return true;
		 }
		 return false;
	}


	//
	// Is a workshop item
	//
	boolean m_bWokshop = false;
	public boolean IsWorkshop()
	{
		return m_bWokshop;
	}

	//
	// Workshop item identifier
	//
	long m_workshopFileID;
	public long WorkshopFileID() { return m_workshopFileID;	}
	public void WorkshopFileID(long value) { m_workshopFileID = value;	}

	//
	// Need to save file locally
	//
	boolean m_bWorkshopSaveLocally = false;
	public boolean WorkshopSaveLocally() { return m_bWorkshopSaveLocally; }
	public void WorkshopSaveLocally(boolean value) { m_bWorkshopSaveLocally = value; }

	//
	// Local location filename
	//
	String m_workshopFilename;
	public String WorkshopFilename() { return m_workshopFilename; }
	public void WorkshopFilename(String _value) { m_workshopFilename = _value; }

	//
	// Name
	//
	String m_levelFile;
	public String LevelFileName()
	{
		return m_levelFile;
	}

	//
	// Creation/Modification date
	//
	long m_date;
	public long Date() { return m_date; }
	public void Date(long value) { m_date = value; }

	//
	// Up to date
	//
	boolean m_bUpToDate = true;
	/**
	 * Starts true, so an entry counts as up to date until a caller says otherwise.
	 */
	public boolean upToDate() { return m_bUpToDate; }
	public void upToDate(boolean value) { m_bUpToDate = value; }

	//
	// Thumbs count
	//
	int m_thumbUp = 0;
	public int thumbUp() { return m_thumbUp; }
	public void thumbUp(int value) { m_thumbUp = value; }
	int m_thumbDown = 0;
	public int thumbDown() { return m_thumbDown; }
	public void thumbDown(int value) {m_thumbDown = value; }

	//
	// Online
	//
	boolean m_bOnline = false;
	public boolean online() { return m_bOnline; }
	public void online(boolean value) {m_bOnline = value; }

	//
	// Has custom chest
	//
	boolean m_bHasCustomChest = false;
	public boolean hasCustomChest() { return m_bHasCustomChest; }
	public void hasCustomChest(boolean value) {m_bHasCustomChest = value; }

	//
	// Has all custom chest found
	//
	boolean m_bCustomChestFound = false;
	public boolean customChestFound() { return m_bCustomChestFound; }
	public void customChestFound(boolean value) {m_bCustomChestFound = value; }

	//
	// Par
	//
	int m_par = 0;
	public int par() { return m_par; }
	public void par(int value) { m_par = value; }

	//
	// Best Par
	//
	int m_bestPar =0;
	public int bestPar() { return m_bestPar; }
	public void bestPar(int value) { m_bestPar = value; }

	public LevelItem(String _name, long _date)
	{
		m_levelFile = _name;
		m_date = _date;
	}

	/**
	 * Sets the workshop flag, which is never cleared here; from then on Author and
	 * FrienldyLevelName return the given author and friendly name rather than values derived from
	 * the file name.
	 */
	public void WorkshopInit(long _fileID, String _workshopFilename, String _friendlyName, String _author,int _thumbUp, int _thumbDown)
	{
		m_bWokshop = true;
		m_workshopAuthor = _author;
		m_workshopFileID = _fileID;
		m_workshopFriendlyName = _friendlyName;
		m_workshopFilename = _workshopFilename;
		this.thumbUp(_thumbUp);
		this.thumbDown(_thumbDown);
	}

    @Override
    public boolean equals(Object aThat)
    {
    	// Only file names are compared, so two entries with different dates or workshop data but
    	// the same name are equal.
    	boolean res = m_levelFile.equals(((LevelItem)aThat).LevelFileName());
        return res;
    }

	@Override
	public int compareTo(LevelItem o)
	{
		// Natural order is lexicographic by file name, unlike LevelItemDateComparator, which puts
		// the newest date first.
		return m_levelFile.compareTo(o.LevelFileName());
	}




	String m_workshopAuthor;
	public String Author()
	{
		if (m_bWokshop)
		{
			return m_workshopAuthor;
		}

		if (m_levelFile != null && m_levelFile.contains("@"))
		{
			String author = m_levelFile.substring(m_levelFile.lastIndexOf('@') + 1, m_levelFile.lastIndexOf('.'));
			return author;
		}
		// Returned when there is neither workshop data nor an '@' in the name.
		return "???";
	}


	String m_workshopFriendlyName;
	public String FrienldyLevelName()
	{
		if (m_bWokshop)
		{
			return m_workshopFriendlyName;
		}

		if (m_levelFile != null && m_levelFile.contains("#"))
		{
			String friendlyName = m_levelFile.substring(0, m_levelFile.lastIndexOf('#'));
			return friendlyName;
		}

		// A name without '#' is shown whole, and a null name shows "???".
		return (m_levelFile != null ? m_levelFile : "???");
	}
}
