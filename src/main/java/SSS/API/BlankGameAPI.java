/*
 * Implements every GameAPI call with no platform backend behind it, so the game can run when no
 * storefront service is in use. Build, Init and CorrectlyInitialized report success, and every
 * achievement ID reads as achieved. Cloud writes also report success, while cloud reads, workshop
 * and stat queries return 0, false or null, and setters do nothing. Only the two overlay methods
 * act, handing URLs to FileManager's openUrl so links still open in the system's own way.
 */
package SSS.API;

import SSS.Managers.FileManager;

public class BlankGameAPI implements GameAPI
{
	
	@Override
	public boolean Build()
	{
		return true;
	}

	@Override
	public boolean Init()
	{
		return true;
	}

	@Override
	public void ShutDown()
	{

	}

	@Override
	public void SetOverlayNotificationPosition(GameAPIOverlayPosition position)
	{

	}

	/**
	 * Always 0, as the stats and cloud sizes below are, so callers get a fixed identity and no
	 * quota.
	 */
	@Override
	public long GetUserID()
	{
		return 0;
	}

	@Override
	public String GetUserName()
	{
		return "John Doe";
	}

	@Override
	public boolean RequestCurrentStats()
	{
		return true;
	}

	@Override
	public void SetAchievement(String _ID)
	{

	}

	@Override
	public void UpdateFrame()
	{

	}

	/**
	 * Returns true for any string, including one that no achievement uses.
	 */
	@Override
	public boolean IsAchievementAchevied(String _ID)
	{
		return true;
	}

	@Override
	public void ResetAllStats(boolean _bEraseAchievementToo)
	{

	}
	
	@Override
	public int GetCloudAvailableSpace()
	{
		return 0;
	}
	
	@Override
	public int GetCloudTotalSpace()
	{
		return 0;
	}
	
	@Override
	public void SetCloudEnabled(boolean value)
	{
	}
	
	@Override
	public boolean CloudFileExists(String _filename)
	{
		return false;
	}
	
	@Override
	public boolean CloudFileDelete(String _filename)
	{
		return false;
	}
	
	@Override
	public long CloudFileTimestamp(String _filename)
	{
		return 0;
	}
	
	@Override
	public int CloudFileSize(String _filename)
	{
		return 0;
	}
	
	/**
	 * Reports success even though nothing is stored, so CloudFileRead still returns null for the
	 * same name afterwards.
	 */
	@Override
	public boolean CloudFileWrite(String _filename, byte[] data)
	{
		return true;
	}
	
	@Override
	public byte[] CloudFileRead(String _filename)
	{
		return null;
	}
	
	@Override
	public boolean CorrectlyInitialized()
	{
		return true;
	}
	
	@Override
	public void OpenGameOverlay(String _dialogID)
	{
		// A null ID is ignored; the two checks below are independent, and an ID that matches
		// neither opens nothing.
		if (_dialogID == null)
			return;
		// The fixed group ID maps to a hardcoded web page.
		if (_dialogID.equals("OfficialGameGroup"))
		{
			FileManager.Instance().openUrl("http://www.game-studio.example/games/puzzle-game/"); 
		}
		// Any other ID containing "http" is opened as a URL exactly as given; the group ID does
		// not contain it, so that page is never opened twice.
		if (_dialogID.contains("http"))
			FileManager.Instance().openUrl(_dialogID);
		
	}
	
	@Override
	public long PublishWorkshopFile(long _itemID, String pchFile, String pchPreview, String pchTiltle, String pchDescription,
			int _appId, int _visibility, String[] _tags, boolean _updatePreview)
	{
		return 0;
	}
	
	@Override
	public String[][] GetWorkshopFileSuscribedDescs(String _tagFilterOrNil)
	{	
		return null;
	}
	
	@Override
	public boolean VoteForWorkshopItem(long _itemID,boolean _bVoteFor)
	{
		return false;
	}
	
	@Override
	public void OpenGameOverlayUrl(String _url)
	{
		// Unlike OpenGameOverlay, there is no null check here; the URL goes straight to
		// FileManager.
		FileManager.Instance().openUrl(_url);
	}
	
	@Override
	public byte[] DownloadFileFromWorkshop(long _itemID)
	{
		return null;
	}
	
	@Override
	public void SetUserPublishedFileAction(long _itemID, boolean _bPlayed, boolean _bCompleted)
	{
		return;
	}
	
	@Override
	public byte[] TakeScreenshot()
	{
		return null;
	}
	
	@Override
	public String GetUserDataFolder()
	{
		return null;
	}
	
	@Override
	public boolean IsClientSubscribesNeedRefresh()
	{
		return false;
	}
	
	@Override
	public void UnsubscribeWorkshopFile(long _itemID)
	{
		return;
	}
	
	@Override
	public void DeletePublishedWorkshopFile(long _itemID)
	{
		return;
	}
	
	@Override
	public void ClearWorkshop()
	{
		return;
	}
	
	/**
	 * The value and the increase flag are both discarded, and GetStat below answers 0 for every
	 * name.
	 */
	@Override
	public void SetStat(String _name, int _value, boolean _increaseValue)
	{
		return;
	}
	
	@Override
	public int GetStat(String _name, boolean _global)
	{
		return 0;
	}
	
	@Override
	public void ResetAllStats()
	{
		return;
	}

}
