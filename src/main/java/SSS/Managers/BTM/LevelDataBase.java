/*
 * Keeps one shared catalogue of BTM entries and level groups, built from two XML documents and
 * queried by id to read and change per-level progress. load() reads the BTMs document before the
 * LevelUniverse document, because each LevelInfo looks up its BTM through getBTM while it is
 * parsed. Groups stay in document order and are found by a linear scan of their ids. Levels inside
 * a group are addressed by their target file name, which callers pass in as Level.Name(). Progress
 * changes, the cheat helpers and next/previous navigation all find a LevelGroup first and then set
 * flags in place on its LevelInfo objects.
 */
package SSS.Managers.BTM;

import SSS.Level;

import java.util.ArrayList;
import java.util.HashMap;

import org.caltavik.FlxG;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LevelDataBase
{
	/**
	 * Set by load() once both documents are parsed, so later load() calls do nothing;
	 * reloadLevelUniverse neither reads nor resets it.
	 */
	protected boolean												m_bLoaded		=	false;
	protected static LevelDataBase									m_Instance		=	null;
	/**
	 * Creates the instance on first call, and the constructor also prepares BTMInfo default
	 * visuals, so that setup runs at the first access.
	 */
	public static LevelDataBase Instance()
	{
		if ( m_Instance == null )
			m_Instance = new LevelDataBase();
		return m_Instance;
	}
	
	/**
	 * BTM entries keyed by their id attribute; a repeated id in the XML replaces the earlier
	 * entry, and getBTM returns null for an unknown id.
	 */
	HashMap<String,BTMInfo>											m_BTMs			=	new HashMap<String,BTMInfo>(50);
	public BTMInfo getBTM(String _id)
	{
		return m_BTMs.get(_id);
	}
	
	ArrayList<LevelGroup>											m_levelGroups	=	new ArrayList<LevelGroup>(5);
	public ArrayList<LevelGroup> LevelsGroups()
	{
		return m_levelGroups;
	}
	/**
	 * Returns the first group in load order whose id equals _id; a null or unknown id gives null.
	 */
	public LevelGroup getLevelGroup(String _id)
	{
		LevelGroup res = null;
		for ( int i = 0; i < m_levelGroups.size(); ++i )
		{
			LevelGroup lg = m_levelGroups.get(i);
			if ( lg.Id().equals(_id) )
			{
				res = lg;
				break;
			}
		}
		return res;
	}
	
	public void cheatUnlockAllLevel(String _groupId)
	{
		LevelGroup lg = getLevelGroup(_groupId);
		if ( lg != null )
		{
			for (LevelInfo li : lg.LevelInfos())
			{
				li.Unlocked(true);
			}
		}
	}
	public void cheatDoAllLevel(String _groupId)
	{
		LevelGroup lg = getLevelGroup(_groupId);
		if ( lg != null )
		{
			for (LevelInfo li : lg.LevelInfos())
			{
				li.Unlocked(true);
				li.Done(true);
			}
		}
	}
	
	public void cheatUnlockAllBtm(String _groupIp)
	{
		LevelGroup lg = getLevelGroup(_groupIp);
		if ( lg != null )
		{
			for (LevelInfo li : lg.LevelInfos())
			{
				li.Unlocked(true);
				li.BTMFound(true);
			}
		}
	}
	/**
	 * Marks par as reached on every non-cinematic level and sets the best value equal to the
	 * target. Levels whose Number contains _numberExceptOrNil are skipped, and null skips none.
	 * For example, an except value of "3" also skips level "13".
	 */
	public void cheatUnlockAllPar(String _groupIp,String _numberExceptOrNil)
	{
		LevelGroup lg = getLevelGroup(_groupIp);
		if ( lg != null )
		{
			for (LevelInfo li : lg.LevelInfos())
			{
				if ( !li.Cinematic() && (_numberExceptOrNil == null || !li.Number().contains(_numberExceptOrNil)) )
				{
					li.ParDone(true);
					li.ParBestValue(li.ParToReachValue());
				}
			}
		}
	}

	/**
	 * Forwards to the group, which updates only the first level whose target file equals
	 * _levelName; an unknown group or level changes nothing.
	 */
	public void updateLevelStats(String _group, String _levelName, boolean _bBTMfound, int _numCollectableLeft, boolean _bOpened, boolean _bDone)
	{
		LevelGroup lg = getLevelGroup(_group);
		if ( lg != null )
		{
			lg.updateLevelInfo(_levelName, _bBTMfound, _numCollectableLeft, _bOpened, _bDone);
		}
	}

	/**
	 * Uses the group the Level itself reports and matches Level.Name() against target file names.
	 */
	public LevelInfo getLevelInfo(Level _level)
	{
		LevelInfo li = null;
		LevelGroup lg = _level.Group();
		if ( lg != null )
			li = lg.getLevelInfoOrNil(_level);
		return li;
	}
	
	/**
	 * Returns the position of the first entry with the same target file as _lvlInfo, so an
	 * equal-named copy also matches; null arguments or no match give -1.
	 */
	public int getLevelIndexInGroup(LevelGroup _lvlGroup, LevelInfo _lvlInfo)
	{
		if ( _lvlGroup == null || _lvlInfo == null )
			return -1;
		
		LevelInfo li = null;
		for (int i=0; i<_lvlGroup.LevelInfos().size(); i++) {
			li = _lvlGroup.LevelInfos().get(i);
			if ( li != null &&  li.TargetLevelFile().equals(_lvlInfo.TargetLevelFile()) )
			{
				return i;
			}
		}
		
		return -1;
	}


	public LevelInfo getLevelInfo(String _levelId,String _groupId)
	{
		LevelGroup lg = getLevelGroup(_groupId);
		return getLevelInfo(_levelId, lg);
	}

	public LevelInfo getLevelInfo(String _levelId,LevelGroup _group)
	{
		LevelInfo li = null;
		if ( _group != null )
			li = _group.getLevelInfoOrNil(_levelId);
		return li;
	}

	public LevelInfo getPreviousLevelInfoOrNil(String _levelId, LevelGroup _group)
	{
		return getPreviousNextLevelInfoOrNil(_levelId, _group, false);
	}
	public LevelInfo getNextLevelInfoOrNil(String _levelId, LevelGroup _group)
	{
		return getPreviousNextLevelInfoOrNil(_levelId, _group, true);
	}
	/**
	 * Always passes false for unlocking, so reading a neighbour never changes its Unlocked flag.
	 */
	protected LevelInfo getPreviousNextLevelInfoOrNil(String _levelId, LevelGroup _group, boolean _bNext)
	{
		LevelInfo li = null;
		if ( _group!= null )
		{
			String nextLevelName = _getPreviousNextLevelName(_levelId,_group,false,_bNext);
			if ( nextLevelName != null )
				li = getLevelInfo(nextLevelName, _group);
		}
		return li;
	}


	/**
	 * Returns the next level's target file, or null at the end of the group or when the level is
	 * not found; with the flag set it also unlocks that next level as a side effect.
	 */
	public String getNextLevelName(Level _refLevel,boolean _bUnlockNextLevelIfNotAlready)
	{
		return _getPreviousNextLevelName(_refLevel,_bUnlockNextLevelIfNotAlready,true);
	}
	
	/**
	 * Searches only the group with id "Tracks", by friendly name, and unlocks only entries loaded
	 * with the track flag.
	 */
	public void markTracksAsUnlocked(String _trackId)
	{
		LevelGroup tracksGroup = getLevelGroup("Tracks");
		if ( tracksGroup != null )
		{
			LevelInfo lvlInfo = tracksGroup.getLevelInfoWithFriendlyOrNil(_trackId);
			if ( lvlInfo != null && lvlInfo.TrackPlayer() )
				lvlInfo.Unlocked(true);
		}
	}
	
	public void markLevelAsDone(Level _refLevel)
	{
		LevelGroup lg = _refLevel.Group();
		if ( lg != null )
		{
			LevelInfo li = lg.getLevelInfoOrNil(_refLevel);
			if ( li != null )
				li.Done(true);
		}
	}
	
	/**
	 * Opening a level also unlocks it; Done is left as it is.
	 */
	public void markLevelAsOpened(Level _refLevel)
	{
		LevelGroup lg = _refLevel.Group();
		if ( lg != null )
		{
			LevelInfo li = lg.getLevelInfoOrNil(_refLevel);
			if ( li != null )
			{
				li.Opened(true);
				li.Unlocked(true);
			}
		}
	}

	public String getPreviousLevelName(Level _refLevel,boolean _bUnlockNextLevelIfNotAlready)
	{
		return _getPreviousNextLevelName(_refLevel,_bUnlockNextLevelIfNotAlready,false);
	}

	protected String _getPreviousNextLevelName(String _levelId, String _groupId, boolean _bUnlockNextLevelIfNotAlready, boolean _bNext)
	{
		if ( _groupId == null || _groupId.length() <= 0 )
			return null;
		
		LevelGroup lg = getLevelGroup(_groupId);
		return _getPreviousNextLevelName(_levelId,lg,_bUnlockNextLevelIfNotAlready,_bNext);
	}
	
	/**
	 * Shared core of the navigation methods: it asks the group for the neighbour (next when
	 * _bNext, else previous), unlocks it if asked, and returns its target file name. With levels
	 * [a,b,c], "b" gives "c" as next and "a" as previous, while "c" as next gives null.
	 */
	protected String _getPreviousNextLevelName(String _levelId, LevelGroup _group, boolean _bUnlockNextLevelIfNotAlready, boolean _bNext)
	{
		LevelGroup lg = _group;
		if ( lg != null )
		{
			LevelInfo li = lg.getNextLevelInfoOrNil(_levelId,_bNext);
			if ( li != null )
			{
				if ( _bUnlockNextLevelIfNotAlready )
					li.Unlocked(true);
				return li.TargetLevelFile();
			}
		}
		return null;
	}

	protected String _getPreviousNextLevelName(Level _refLevel, boolean _bUnlockNextLevelIfNotAlready, boolean _bNext)
	{
		return _getPreviousNextLevelName(_refLevel.Name(), _refLevel.Group(), _bUnlockNextLevelIfNotAlready, _bNext);
	}

	protected LevelDataBase()
	{
		BTMInfo.CreateDefaultVisuals();
	}
	
	String getNextLevelInLevelGroup(String _levelGroup, String _levelName)
	{
		LevelGroup lg = getLevelGroup(_levelGroup);
		if ( lg != null )
		{
			return lg.getNextLevelOrNil(_levelName, true);
		}
		
		return null;
	}

	/**
	 * BTMs must load first because LevelInfo.loadFromNode resolves its btm attribute through
	 * getBTM; with the calls reversed, every level's BTM would be null.
	 */
	public void load()
	{
		if ( !m_bLoaded )
		{
			_loadBTMs();
			_loadLevelGroups();
			m_bLoaded = true;
		}
	}

	protected void _loadBTMs()
	{
		Document doc = FlxG.Content().LoadXDocument("sss/metainfos/BTMs");

		if ( doc != null )
		{
			// Reads only the first BTMs element; a null document leaves the map empty.
			Element elem = (Element)doc.getElementsByTagName("BTMs").item(0);

			NodeList elemBTMNodeList = elem.getElementsByTagName("BTM");
			Element elemBTM = null;
			for (int elemBTMId = 0; elemBTMId < elemBTMNodeList.getLength(); ++elemBTMId)
			{
				elemBTM = (Element)elemBTMNodeList.item(elemBTMId);

				String id = elemBTM.getAttribute("id");

				String tmId = elemBTM.getAttribute("tmId");
				// An empty tmId is stored as null rather than as an empty string.
				if ( tmId.length() == 0 )
					tmId = null;
				
				m_BTMs.put(id, new BTMInfo(id,tmId,elemBTM.getAttribute("paletteId"),elemBTM.getAttribute("animId"),elemBTM.getAttribute("descTxtId")));
			}
		}
	}

	
	/**
	 * Discards all groups and rebuilds them from XML, so progress held in the old LevelInfo
	 * objects is lost; BTMs are not reloaded and keep their state.
	 */
	public void reloadLevelUniverse()
	{
		m_levelGroups.clear();
		_loadLevelGroups();
	}
	
	/**
	 * Resets the progress flags on every level in place, keeping the same LevelInfo objects,
	 * without reloading.
	 */
	public void clearLevelGroups()
	{
		for (LevelGroup levelGroup : m_levelGroups)
		{
			levelGroup.clearLevelInfo();
		}
	}
	
	/**
	 * Each LevelGroup element becomes one group, in document order, and the group parses its own
	 * Level elements.
	 */
	protected void _loadLevelGroups()
	{
		Document doc = FlxG.Content().LoadXDocument("sss/metainfos/LevelUniverse");

		if ( doc != null )
		{
			Element elem = (Element)doc.getElementsByTagName("LevelUniverse").item(0);

			String groupId = null;
			String flagAttrib = null;
			NodeList elemLevelGroupNodeList = elem.getElementsByTagName("LevelGroup");
			Element elemLevelGroup = null;
			for (int elemLevelGroupId = 0; elemLevelGroupId < elemLevelGroupNodeList.getLength(); ++elemLevelGroupId)
			{
				elemLevelGroup = (Element)elemLevelGroupNodeList.item(elemLevelGroupId);

				groupId = elemLevelGroup.getAttribute("id");
				flagAttrib = elemLevelGroup.getAttribute("flag");

				LevelGroup g = new LevelGroup(groupId,(flagAttrib != null ? flagAttrib : null));
				g.loadFromNode(elemLevelGroup);

				m_levelGroups.add(g);
			}
		}
	}
};
