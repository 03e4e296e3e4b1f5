/*
 * Holds the fixed description of one level, read from a Level XML element, together with its
 * changeable progress flags. loadFromNode fills the fixed fields and links the BTM by id through
 * the shared LevelDataBase, so BTMs must already be loaded. Progress changes through updateInfo
 * and the flag setters, and clearInfo resets it. updateIconAnim chooses which BTM animation to
 * play from the unlock, found and done state and the owning group's flag.
 */
package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Color;

import org.w3c.dom.Element;

public class LevelInfo
{
	protected String		m_number		=	"";
	public String Number()	{	return m_number;	}
	
	protected String		m_friendlyName	=	"";
	public String FriendlyName()	{	return m_friendlyName;	}

	protected String		m_targetFile	=	"";
	public String TargetLevelFile()	{		return m_targetFile;	}

	protected boolean		m_bCinematicLevel	=	false;
	public boolean Cinematic()	{	return m_bCinematicLevel;	}
	public void Cinematic(boolean value)	{	m_bCinematicLevel = value;	}

	protected boolean		m_bTrackPlayer	=	false;
	public boolean TrackPlayer()	{	return m_bTrackPlayer;	}
	public void TrackPlayer(boolean value)	{	m_bTrackPlayer = value;	}

	protected boolean		m_bUnlocked		=	false;
	public boolean Unlocked()	{	return m_bUnlocked;	}
	public void Unlocked(boolean value)	{	m_bUnlocked = value;	}

	protected int		m_btmNeededToUnlock	=	0;
	public int BtmNeededToUnlock()	{	return m_btmNeededToUnlock;	}
	public void BtmNeededToUnlock(int value)	{	m_btmNeededToUnlock = value;	}

	protected int		m_starNeededToUnlock	=	0;
	public int StarNeededToUnlock()	{	return m_starNeededToUnlock;	}
	public void StarNeededToUnlock(int value)	{	m_starNeededToUnlock = value;	}

	
	protected boolean		m_bBTMFound		=	false;
	public boolean BTMFound()	{	return m_bBTMFound;	}
	public void BTMFound(boolean value)	{	m_bBTMFound = value;	}

	/**
	 * Starts at Integer.MAX_VALUE until loadFromNode replaces it, so before loading only a count
	 * of MAX_VALUE reaches par.
	 */
	protected int		m_parValue			=	Integer.MAX_VALUE;
	public int ParToReachValue()	{	return m_parValue;	}
	
	/**
	 * Highest collectable count reported so far; updateInfo only ever raises it.
	 */
	protected int			m_bestParValue			=	0;
	public int ParBestValue()	{	return m_bestParValue;	}
	public void ParBestValue(int value)	{	m_bestParValue = value;	}
	
	protected boolean m_bParDone = false;
	public boolean ParDone() { return m_bParDone; }
	public void ParDone(boolean value)	{	m_bParDone = value; }
	
	protected boolean 		m_Done				=	false;
	public boolean Done()	{	return m_Done;	}
	public void Done(boolean value)	{	m_Done = value;	}
	
	protected boolean 		m_Opened				=	false;
	public boolean Opened()	{	return m_Opened;	}
	public void Opened(boolean value)	{	m_Opened = value;	}
	
	protected BTMInfo		m_btm				=	null;
	public BTMInfo BTM()	{	return m_btm;	}
	
	/**
	 * Owning group, which updateIconAnim reads for the group flag.
	 */
	LevelGroup				m_levelGroup			=	null;
	
	public LevelInfo(LevelGroup _levelGroup)
	{
		m_levelGroup = _levelGroup;
	}

	public void loadFromNode(Element elemLevel)
	{
		m_targetFile = elemLevel.getAttribute("target");
		m_friendlyName = elemLevel.getAttribute("friendly");
		m_number = elemLevel.getAttribute("num");
		// par must be an integer, since Integer.parseInt throws NumberFormatException otherwise.
		m_parValue = Integer.parseInt(elemLevel.getAttribute("par"));
		
		// Any value other than "0" marks the level unlocked.
		m_bUnlocked = !elemLevel.getAttribute("unlocked").equals("0");
		
		String attribFlag = elemLevel.getAttribute("flag");
		// Flag "clap" makes a cinematic level and "track" a track-player level; the two exclude
		// each other because track is tested only for non-cinematic entries.
		m_bCinematicLevel = (attribFlag != null ? attribFlag.equals("clap") : false);
		if ( !m_bCinematicLevel )
		{
			m_bTrackPlayer = (attribFlag != null ? attribFlag.equals("track") : false);
		}
		
		String btmNeeded = elemLevel.getAttribute("btmNeed");
		// btmNeed and starNeed are parsed only when present and non-empty; otherwise they stay 0.
		if ( btmNeeded != null && btmNeeded.length() > 0 )
		{
			BtmNeededToUnlock(Integer.parseInt(btmNeeded));
		}
		String starNeeded = elemLevel.getAttribute("starNeed");
		if ( starNeeded != null && starNeeded.length() > 0 )
		{
			StarNeededToUnlock(Integer.parseInt(starNeeded));
		}
			
		// Looked up in the shared database at load time, so it is null when the btm id is unknown
		// or the BTMs are not loaded yet.
		m_btm = LevelDataBase.Instance().getBTM(elemLevel.getAttribute("btm"));
	}
	
	/**
	 * Does nothing without a BTM. Cinematic levels first copy Unlocked into BTMFound. Done levels
	 * in Bonuses or FeaturesLevels groups play the bonus-done animation; all others play the lock,
	 * found or unlock animation according to their flags. Tracks groups also turn off the
	 * unrevealed representation.
	 */
	public void updateIconAnim()
	{
		if ( m_btm != null )
		{
			if ( m_bCinematicLevel ) {
				m_bBTMFound = m_bUnlocked;
			}
			if ( (m_levelGroup.Flag() != LevelGroup.eSpecialFlag.Bonuses && m_levelGroup.Flag() != LevelGroup.eSpecialFlag.FeaturesLevels) || !m_Done )
			{
				if ( !m_bUnlocked )
					m_btm.playLockAnim();
				else
				{
					if ( m_bBTMFound )
						m_btm.playBTMFoundAnim();
					else
						m_btm.playUnLockAnim();
				}
			}
			else
				m_btm.playBonusDone();
				
			if ( m_levelGroup.Flag() == LevelGroup.eSpecialFlag.Tracks )
			{
				m_btm.UseUnrevealedRepresentation(false);
			}
		}
	}
	
	/**
	 * Resets progress but leaves Opened and the best par value unchanged.
	 */
	public void clearInfo()
	{
		BTMFound(false);
		Done(false);
		ParDone(false);
		Unlocked(false);
	}
	
	public void changeColor(Color _color)
	{
		m_btm.changeColor(_color);
	}
	
	/**
	 * Each report unlocks the level and raises ParBestValue to the highest value seen. BTMFound
	 * and ParDone only go from false to true here, while Opened and Done are overwritten. With par
	 * 10, reporting 12 sets best to 12 and ParDone to true; a later report of 8 keeps both, but a
	 * later call with _bDone false clears Done.
	 */
	public void updateInfo(boolean _bBTMfound, int _collectableLeft, boolean _bOpened, boolean _bDone)
	{
		Unlocked(true);
		if ( _collectableLeft > ParBestValue() )
			ParBestValue(_collectableLeft);
		if ( _bBTMfound )
			BTMFound(true);
		if ( _collectableLeft >= ParToReachValue() )
			ParDone(true);
		
		Opened(_bOpened);
		Done(_bDone);
	}
}
