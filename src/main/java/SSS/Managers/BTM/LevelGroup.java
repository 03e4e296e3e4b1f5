/*
 * Represents one ordered list of levels read from a LevelGroup XML element, plus a special flag
 * taken from its flag attribute. Levels keep document order, and that order defines next/previous
 * navigation. Lookups scan the list and return the first match, by target file name or by friendly
 * name. The counting and query methods total the per-level progress flags stored in LevelInfo, and
 * most of them skip cinematic entries.
 */
package SSS.Managers.BTM;

import SSS.Level;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LevelGroup {

	public enum eSpecialFlag
	{
		None,
		Tracks,
		Bonuses,
		Specials,
		SavesSlots,
		FeaturesLevels
	};
	
	/**
	 * Defaults to None; the constructor maps the strings tracks, specials, bonus, slots and
	 * feature, and any other value or null keeps None.
	 */
	eSpecialFlag 				m_flag 		= 	eSpecialFlag.None;
	public eSpecialFlag Flag()	{		return m_flag;	}
	
	protected String			m_id		=	"";
	public String Id()	{	return m_id;	}
	
	protected ArrayList<LevelInfo> 										m_levelInfos		=	new ArrayList<LevelInfo>(40);
	public ArrayList<LevelInfo> LevelInfos()
	{
		return m_levelInfos;
	}

	public LevelGroup(String id, String _flagOrNil)
	{
		m_id = id;
		if ( _flagOrNil != null ) 
		{
			if ( _flagOrNil.equals("tracks") )
				m_flag = eSpecialFlag.Tracks;
			else if ( _flagOrNil.equals("specials") )
				m_flag = eSpecialFlag.Specials;
			else if ( _flagOrNil.equals("bonus") )
				m_flag = eSpecialFlag.Bonuses;
			else if ( _flagOrNil.equals("slots") )
				m_flag = eSpecialFlag.SavesSlots;
			else if ( _flagOrNil.equals("feature") )
				m_flag = eSpecialFlag.FeaturesLevels;
		}
	}
	
	/**
	 * Appends levels in document order after any already present; getElementsByTagName also
	 * returns Level elements nested below direct children.
	 */
	public void loadFromNode(Element elemLevelGroup)
	{
		NodeList elemLevelNodeList = elemLevelGroup.getElementsByTagName("Level");
		Element elemLevel = null;
		for (int elemLevelId = 0; elemLevelId < elemLevelNodeList.getLength(); ++elemLevelId)
		{
			elemLevel = (Element)elemLevelNodeList.item(elemLevelId);
			LevelInfo lvlInfo = new LevelInfo(this);
			lvlInfo.loadFromNode(elemLevel);
			m_levelInfos.add(lvlInfo);
		}
	}
	
	public void updateLevelInfo(String _levelName, boolean _bBTMfound, int _collectableLeft, boolean _bOpened, boolean _bDone)
	{
		for (int i=0; i<m_levelInfos.size(); i++) {
			LevelInfo li = m_levelInfos.get(i);
			if ( li.TargetLevelFile().equals(_levelName) )
			{
				li.updateInfo(_bBTMfound,_collectableLeft,_bOpened, _bDone);
				break;
			}
		}
	}

	/**
	 * Matches on target file name, not friendly name, and returns the first match or null.
	 */
	public LevelInfo getLevelInfoOrNil(String _levelId)
	{
		LevelInfo li = null;
		for (int i=0; i<m_levelInfos.size(); i++) {
			if ( m_levelInfos.get(i).TargetLevelFile().equals(_levelId) )
			{
				li = m_levelInfos.get(i);
				break;
			}
		}
		return li;
	}

	public LevelInfo getLevelInfoWithFriendlyOrNil(String _friendly)
	{
		for (int i=0; i<m_levelInfos.size(); i++)
		{
			LevelInfo li = m_levelInfos.get(i);
			if ( li.FriendlyName().equals(_friendly) )
			{
				return li;
			}
		}
		return null;
	}
	
	public LevelInfo getLevelInfoOrNil(Level _level)
	{
		return getLevelInfoOrNil(_level.Name());
	}

	/**
	 * Finds the named level and steps one place forward or back. If the name is not found, index
	 * stays -1 and the result is null; stepping past either end also gives null. For example, with
	 * three levels and the name at index 2, next computes 3, which equals the size, so the result
	 * is null.
	 */
	public LevelInfo getNextLevelInfoOrNil(String _nextToLevelName,boolean _bNext)
	{
		int index = -1;

		for (int i=0; i<m_levelInfos.size(); i++) {
			LevelInfo li = m_levelInfos.get(i);
			if ( li.TargetLevelFile().equals(_nextToLevelName) )
			{
				if ( _bNext ) 
					index = i + 1;
				else
					index = i - 1;
				break;
			}
		}

		if ( index < 0 || index >= m_levelInfos.size() )
			return null;

		return (LevelInfo)m_levelInfos.get(index);
	}
	
	public String getNextLevelOrNil(String _nextToLevelName,boolean _bNext)
	{
		LevelInfo li = getNextLevelInfoOrNil(_nextToLevelName, _bNext);
		if ( li != null )
		{
			return li.TargetLevelFile();
		}
		return null;
	}
	
	/**
	 * Cinematic entries are not counted here, nor in the PAR and done counts below.
	 */
	public int getBTMFoundNumber()
	{
		int numBTMFound = 0;
		if ( m_levelInfos != null )
		{
			for (LevelInfo lvlInfo : m_levelInfos) {
				if ( !lvlInfo.Cinematic() && lvlInfo.BTMFound() )
					numBTMFound++;
			}
		}
		return numBTMFound;
	}
	public int getPARFoundNumber()
	{
		int numPARFound = 0;
		if ( m_levelInfos != null )
		{
			for (LevelInfo lvlInfo : m_levelInfos) {
				if ( !lvlInfo.Cinematic() && lvlInfo.ParDone() )
					numPARFound++;
			}
		}
		return numPARFound;
	}
	/**
	 * With true, returns the raw list size including cinematics; otherwise counts only
	 * non-cinematic levels.
	 */
	public int getLevelNumber(boolean bIncludeCinematics)
	{
		if ( bIncludeCinematics )
			return m_levelInfos.size();
		else
		{
			int numLevel = 0;
			if ( m_levelInfos != null )
			{
				for (LevelInfo lvlInfo : m_levelInfos) {
					if ( !lvlInfo.Cinematic() )
						numLevel++;
				}
			}
			return numLevel;
		}
	}
	/**
	 * Returns true once the number of non-cinematic, found levels whose BTM id is in the list
	 * reaches the list size. An empty list returns false. With the list [x,y], found levels with
	 * BTMs x and then y return true at y.
	 */
	public boolean hasBTMdone(ArrayList<String> _listOfBTMsearch)
	{
		int numBTMcontained = 0;
		if ( m_levelInfos != null )
		{
			for (LevelInfo lvlInfo : m_levelInfos) {
				if ( !lvlInfo.Cinematic() && lvlInfo.BTMFound() && lvlInfo.BTM() != null &&  _listOfBTMsearch.contains(lvlInfo.BTM().ID()) ) {
					numBTMcontained++;
					if ( numBTMcontained == _listOfBTMsearch.size() )
						return true;
				}
			}
			return false;
		}
		return false;
	}
	public int getLevelDoneNumber()
	{
		int numLevelDone = 0;
		if ( m_levelInfos != null )
		{
			for (LevelInfo lvlInfo : m_levelInfos) {
				if ( !lvlInfo.Cinematic() && lvlInfo.Done() )
				{ 
					numLevelDone++;
				}
			}
		}
		return numLevelDone;
	}
	
	public void clearLevelInfo()
	{
		for (LevelInfo levelInfo : m_levelInfos)
		{
			levelInfo.clearInfo();
		}
	}
	
	public ArrayList<String> buildLevelFriendlyNamesList()
	{
		ArrayList<String> result = new ArrayList<String>(20);
		if ( m_levelInfos != null )
		{
			for (LevelInfo lvlInfo : m_levelInfos) {
				if ( !lvlInfo.Cinematic() )
					result.add(lvlInfo.FriendlyName());
			}
		}
		return result;
	}

	/**
	 * Unlike the counters, does not skip cinematic levels; it checks only Done and the friendly
	 * name.
	 */
	public boolean isLevelDone(String _levelFriendlyName)
	{
		if ( m_levelInfos != null )
		{
			for (LevelInfo lvlInfo : m_levelInfos) {
				if ( lvlInfo.Done() && lvlInfo.FriendlyName().equals(_levelFriendlyName) )
					return true;
			}
		}
		return false;
	}
	
	/**
	 * True if any done level has reached par with a best value strictly above the target; a value
	 * exactly equal does not count.
	 */
	public boolean isAnyLevelGreenStared()
	{
		if ( m_levelInfos != null )
		{
			for (LevelInfo lvlInfo : m_levelInfos)
			{
				if ( lvlInfo.Done() && lvlInfo.ParDone() && lvlInfo.ParBestValue() > lvlInfo.ParToReachValue() )
					return true;
			}
		}
		return false;
	}
}
