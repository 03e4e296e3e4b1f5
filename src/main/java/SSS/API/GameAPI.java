/*
 * Defines the calls the game makes to a platform backend: lifecycle, user identity, achievements
 * and stats, per-frame updates, cloud files, overlays, workshop items and screenshots.
 * GameAPIManager builds one implementation and hands it out. SteamGameAPI guards its calls on
 * CorrectlyInitialized and falls back to 0, false, null or a no-op when that is false.
 */
package SSS.API;

public interface GameAPI
{
	public boolean CorrectlyInitialized();
	/**
	 * Build creates the backend objects and Init starts the session; SteamGameAPI needs a
	 * successful Build first, since Init uses the object Build creates.
	 */
	public boolean Build();
	public boolean Init();
	public void ShutDown();
	
	public void SetOverlayNotificationPosition(GameAPIOverlayPosition position);
	
	public long GetUserID();
	public String GetUserName();
	
	public boolean RequestCurrentStats();
	public void SetAchievement(String _ID);
	public boolean IsAchievementAchevied(String _ID);
	public void ResetAllStats(boolean _bEraseAchievementToo);
	
	/**
	 * Meant to run once per game frame.
	 */
	public void UpdateFrame();
	
	public void SetCloudEnabled(boolean value);
	public int GetCloudAvailableSpace();
	public int GetCloudTotalSpace();
	
	public boolean CloudFileExists(String _filename);
	
	public boolean CloudFileDelete(String _filename);
	
	public long CloudFileTimestamp(String _filename);
	
	public int CloudFileSize(String _filename);
	
	public boolean CloudFileWrite(String _filename, byte[] data);
	
	public byte[] CloudFileRead(String _filename);
	
	public void OpenGameOverlay(String _dialogID);
	
	public long PublishWorkshopFile(long _itemID, String pchFile, String pchPreview, String pchTiltle, String pchDescription,int _appId, int _visibility, String[] _tags,boolean _updatePreview);
	
	/**
	 * The argument may be null, and both implementations here can return null instead of a table.
	 */
	public String[][] GetWorkshopFileSuscribedDescs(String _tagFilterOrNil);
	
	public boolean VoteForWorkshopItem(long _itemID, boolean _bVoteFor);
	
	public void OpenGameOverlayUrl(String _url);
	
	public byte[] DownloadFileFromWorkshop(long _itemID);
	
	public void SetUserPublishedFileAction(long _itemID, boolean _bPlayed, boolean _bCompleted);
	
	public byte[] TakeScreenshot();
	
	public String GetUserDataFolder();
	
	public boolean IsClientSubscribesNeedRefresh();
	
	public void UnsubscribeWorkshopFile(long _itemID);
	public void DeletePublishedWorkshopFile(long _itemID);
	public void ClearWorkshop();
	
	public void SetStat(String _name, int _value, boolean _increaseValue);
	public int GetStat(String _name, boolean _global);
	public void ResetAllStats();
}
