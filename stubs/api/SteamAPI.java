/*
 * Holds no state and sends nothing anywhere, so writes and later reads never meet: after
 * SteamRemoteStorage_FileWrite("a", data) a SteamRemoteStorage_FileRead("a") still gives null and
 * FileExists gives false, where Steam cloud storage would hand the stored bytes back.
 */
package api;

// STAND-IN for the Steam client (the JNI library of the Steam build), which this machine cannot have.
// SteamAPI_Init() is the ownership check: it always refuses, so SteamGameAPI stays uninitialised and
// the game takes its own "no Game API" path. Every other call answers false, 0 or null.
public class SteamAPI
{
	public SteamAPI()
	{
	}

	public String GetSteamJniVersionNumber() { return "stand-in"; }

	public boolean SteamAPI_Init() { return false; }
	public void SteamAPI_Shutdown() {}
	public void UpdateFrame() {}

	public void SteamUtil_SetOverlayNotificationPosition(int position) {}
	public long SteamUser_GetSteamID() { return 0; }
	public String SteamUser_GetUserDataFolder() { return null; }
	public String SteamFriends_GetPersonaName() { return null; }

	public boolean SteamUserStats_RequestCurrentStats() { return false; }
	public void SteamUserStats_SetAchievement(String id) {}
	public boolean SteamUserStats_GetAchievement(String id) { return false; }
	public void SteamUserStats_ResetAllStats(boolean achievementsToo) {}

	public boolean IsGameOverlayJustDeactivated() { return false; }
	public boolean IsGameOverlayJustActivated() { return false; }
	public boolean IsPlayerInOfficialGroup() { return false; }

	public int SteamRemoteStorage_GetQuota_AvailableSpace() { return 0; }
	public int SteamRemoteStorage_GetQuota_TotalSpace() { return 0; }
	public void SteamRemoteStorage_SetCloudEnabledForApp(boolean enabled) {}
	public boolean SteamRemoteStorage_FileExists(String file) { return false; }
	public boolean SteamRemoteStorage_FileDelete(String file) { return false; }
	public long SteamRemoteStorage_GetFileTimestamp(String file) { return 0; }
	public int SteamRemoteStorage_GetFileSize(String file) { return 0; }
	public boolean SteamRemoteStorage_FileWrite(String file, byte[] data) { return false; }
	public byte[] SteamRemoteStorage_FileRead(String file) { return null; }

	public void SteamFriends_ActivateGameOverlay(String dialog) {}
	public void SteamFriends_ActivateGameOverlayToWebPage(String url) {}

	public long SteamRemoteStorage_PublishWorkshopFile(long itemID, String file, String preview, String title, String description, int appId, int visibility, String[] tags, boolean updatePreview) { return 0; }
	public String[][] SteamRemoteStorage_EnumerateUserSubscribedFiles(String tagOrNull) { return null; }
	public boolean SteamRemoteStorage_UpdateUserPublishedItemVote(long itemID, boolean voteFor) { return false; }
	public byte[] SteamRemoteStorage_UGCDownload(long itemID) { return null; }
	public void SteamRemoteStorage_SetUserPublishedFileAction(long itemID, boolean played, boolean completed) {}
	public byte[] SteamScreenshots_TriggerScreenshot() { return null; }

	public boolean IsClientSubscribesNeedRefresh() { return false; }
	public void UnsubscribePublishedFile(long itemID) {}
	public void DeletePublishedFile(long itemID) {}
	public void ClearWorkshop() {}

	public void SetStat(String name, int value, boolean increase) {}
	public int GetStat(String name, boolean global) { return 0; }
	public void ResetAllStats() {}
}
