/*
 * Connects the GameAPI calls to the Steam JNI binding object. Build creates the binding and Init
 * starts the session, storing the result in m_bCorrecltyInitialized. Nearly every other method
 * checks that flag first, returns a neutral value when it is false, and otherwise forwards to the
 * binding. UpdateFrame must run every frame. On the first frame, and whenever the overlay closes,
 * it checks the official-group achievement through AchievementManager. On macOS it swaps the mouse
 * cursor as the overlay opens and closes, and it ends by running the binding's own update.
 */
package SSS.API;

import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.FileManager;
import SSS.Util.Utility;

import api.SteamAPI;

import org.caltavik.FlxG;

public class SteamGameAPI implements GameAPI
{
	/**
	 * Created in Build and left null if Build fails, so Init must only follow a successful Build.
	 */
	SteamAPI m_steamAPI;
	/**
	 * Set only by Init and cleared only by ShutDown; this is the flag the guard in each call
	 * reads.
	 */
	boolean m_bCorrecltyInitialized = false;
	/**
	 * While true, _checkAchievementOverlayRelated returns at once.
	 */
	boolean m_bThreadOverlayAchInProgress = false;
	/**
	 * Stays true until the first initialized UpdateFrame, so the group check runs once at startup
	 * even if no overlay event happens.
	 */
	boolean m_bFirstUpdate = true;
	/**
	 * Read once in Build, so the cursor handling in UpdateFrame runs only on macOS.
	 */
	boolean m_bMac = false;
	
	@Override
	public boolean Build()
	{
		m_bMac = Utility.GetOsType() == Utility.eOsType.OSX;
		// Any Exception thrown while constructing the binding or reading its version makes Build
		// return false, and GameAPIManager then drops this backend.
		try
		{
			m_steamAPI = new SteamAPI();
			System.out.println("Using Steam Jni Version "+ m_steamAPI.GetSteamJniVersionNumber());
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean Init()
	{
		// A failed init leaves the flag false, so every guarded method stays on its fallback.
		m_bCorrecltyInitialized = m_steamAPI.SteamAPI_Init();
		return m_bCorrecltyInitialized;
	}

	@Override
	public void ShutDown()
	{
		// Only a started session is shut down, and the flag is cleared, so a second call does
		// nothing.
		if (m_bCorrecltyInitialized)
		{
			m_steamAPI.SteamAPI_Shutdown();
			m_bCorrecltyInitialized = false;
		}
	}

	@Override
	public void SetOverlayNotificationPosition(GameAPIOverlayPosition position)
	{
		if (!m_bCorrecltyInitialized)
			return;
		// Maps the four corners to 0 through 3 in the order of the cases; any other value is sent
		// as 0, the same code as top-left.
		int value = 0;
		switch (position)
		{
			case PositionTopLeft:
				value = 0;
				break;
			case PositionTopRight:
				value = 1;
				break;
			case PositionBottomLeft:
				value = 2;
				break;
			case PositionBottomRight:
				value = 3;
				break;
			default:
				value = 0;
				break;
		}
			
		m_steamAPI.SteamUtil_SetOverlayNotificationPosition(value);
	}

	@Override
	public long GetUserID()
	{
		if (!m_bCorrecltyInitialized)
			return 0;
		return m_steamAPI.SteamUser_GetSteamID();
	}

	@Override
	public String GetUserName()
	{
		if (!m_bCorrecltyInitialized)
			return "ERROR";
		return m_steamAPI.SteamFriends_GetPersonaName();
	}

	@Override
	public boolean RequestCurrentStats()
	{
		// Without a session the request is reported as successful, not as failed.
		if (!m_bCorrecltyInitialized)
			return true;
		return m_steamAPI.SteamUserStats_RequestCurrentStats();
	}

	@Override
	public void SetAchievement(String _ID)
	{
		if (!m_bCorrecltyInitialized)
			return;
		m_steamAPI.SteamUserStats_SetAchievement(_ID);
	}

	@Override
	public void UpdateFrame()
	{
		if (!m_bCorrecltyInitialized)
			return;
		// Runs the group achievement check on the first initialized frame and on every frame in
		// which the binding reports that the overlay has just closed.
		if (m_steamAPI.IsGameOverlayJustDeactivated() || m_bFirstUpdate)
		{
			m_bFirstUpdate = false;
			_checkAchievementOverlayRelated();
		}
		if (m_bMac)
		{
			// Switches to FlxG's blank cursor when the overlay closes and to its native cursor
			// when it opens.
			if (m_steamAPI.IsGameOverlayJustDeactivated())
			{
				FlxG.mouse.useBlankCursor();
			}
			else if (m_steamAPI.IsGameOverlayJustActivated())
			{
				FlxG.mouse.useNativeCursor();
			}
				
		}
		// The binding's own frame update runs last, after this frame's overlay open and close
		// flags have been read.
		m_steamAPI.UpdateFrame();
	}
	
	protected void _checkAchievementOverlayRelated()
	{
		if ( m_bThreadOverlayAchInProgress ) //avoid several thread overlay achievement check at the same time
			return;

		// Once ACH_GROUP is unlocked locally, the membership query is no longer made.
		boolean bCheckGroup = !AchievementManager.Instance().isAchievementUnlocked("ACH_GROUP");
		if (bCheckGroup)
			groupCheckAchievement();
	}
	
	void groupCheckAchievement()
	{
		// Asks the binding synchronously; on success the unlock is only queued for the next frame
		// through AchievementManager.
		boolean isInGroup = m_steamAPI.IsPlayerInOfficialGroup();
		if (isInGroup)
			AchievementManager.Instance().unlockAchievementNextFrame("ACH_GROUP");
	}
	
	/**
	 * Checks membership on a background thread by downloading the group's member list XML through
	 * FileManager and searching it for the user's numeric ID as text.
	 */
	void groupCheckAchievementLegacy(boolean bCheckGroup)
	{
		final boolean threadCheckGroup = bCheckGroup;
		// The ID is read on the calling thread and captured, so the worker thread never touches
		// the binding.
		final long steamId = m_steamAPI.SteamUser_GetSteamID();
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				if (threadCheckGroup)
				{
					String groupContent = FileManager.Instance().listGroupMember("http://steamcommunity.com/games/blocksthatmatter/memberslistxml/?xml=1");
					if (groupContent != null)
					{
						// The page count comes from the totalPages tag, so
						// "<totalPages>3</totalPages>" gives 3; if the tag is missing or does not
						// parse, the count stays 1.
						int pageNumber = 1;
						if (groupContent.contains("totalPages"))
						{
							try
							{
								String xmlTag = "<totalPages>";
								int beginIndex = groupContent.indexOf(xmlTag, 0);
								int endIndex = groupContent.indexOf("</totalPages>", beginIndex);
								String numberStr = groupContent.substring(beginIndex + xmlTag.length(), endIndex);
								pageNumber = Integer.parseInt(numberStr);
							}
							catch (Exception e)
							{
								pageNumber = 1;
							}
						}
						// Each pass searches the content currently held, then replaces it with the
						// download for that page number. The loop ends on a match, which queues
						// the unlock, on a failed download, or after pageNumber passes.
						for (int page = 1; page <= pageNumber; ++page)
						{
							// A plain substring test on the decimal ID, so the ID is matched
							// wherever it appears in the XML.
							if (groupContent.contains(Long.toString(steamId)))
							{
								AchievementManager.Instance().unlockAchievementNextFrame("ACH_GROUP");
								return;
							}
							groupContent = FileManager.Instance().listGroupMember("http://steamcommunity.com/games/blocksthatmatter/memberslistxml/?xml=1&p=" + page);
							if (groupContent == null)
								return;
						}
					}
				}
			}
		};
		// The thread is started and not joined, so the method returns at once and the result
		// arrives only through the queued unlock.
		Thread t = new Thread(r);
		t.start();
	}
	

	
	@Override
	public boolean IsAchievementAchevied(String _ID)
	{
		if (!m_bCorrecltyInitialized)
			return false;
		return m_steamAPI.SteamUserStats_GetAchievement(_ID);
	}

	@Override
	public void ResetAllStats(boolean _bEraseAchievementToo)
	{
		if (!m_bCorrecltyInitialized)
			return;
		m_steamAPI.SteamUserStats_ResetAllStats(_bEraseAchievementToo);
		// Erasing achievements also resets AchievementManager's local state and rebuilds its list
		// after the binding call.
		if (_bEraseAchievementToo)
		{
			AchievementManager.Instance().resetAchievementDeferred();
			AchievementManager.Instance().buildAchievements();
		}
	}
	
	@Override
	public int GetCloudAvailableSpace()
	{
		if (!m_bCorrecltyInitialized)
			return 0;
		return m_steamAPI.SteamRemoteStorage_GetQuota_AvailableSpace();
	}
	
	@Override
	public int GetCloudTotalSpace()
	{
		if (!m_bCorrecltyInitialized)
			return 0;
		return m_steamAPI.SteamRemoteStorage_GetQuota_TotalSpace();
	}
	
	@Override
	public void SetCloudEnabled(boolean value)
	{
		if (!m_bCorrecltyInitialized)
			return;
		
		m_steamAPI.SteamRemoteStorage_SetCloudEnabledForApp(value);
	}
	
	@Override
	public boolean CloudFileExists(String _filename)
	{
		if (!m_bCorrecltyInitialized)
			return false;
		return m_steamAPI.SteamRemoteStorage_FileExists(_filename);
	}
	
	@Override
	public boolean CloudFileDelete(String _filename)
	{
		// Without a session, deletes and writes report success, while existence checks, reads,
		// sizes and timestamps report nothing found.
		if (!m_bCorrecltyInitialized)
			return true;
		return m_steamAPI.SteamRemoteStorage_FileDelete(_filename);
	}
	
	@Override
	public long CloudFileTimestamp(String _filename)
	{
		if (!m_bCorrecltyInitialized)
			return 0;
		return m_steamAPI.SteamRemoteStorage_GetFileTimestamp(_filename);
	}
	
	@Override
	public int CloudFileSize(String _filename)
	{
		if (!m_bCorrecltyInitialized)
			return 0;
		return m_steamAPI.SteamRemoteStorage_GetFileSize(_filename);
	}
	
	@Override
	public boolean CloudFileWrite(String _filename, byte[] data)
	{
		if (!m_bCorrecltyInitialized)
			return true;
		return m_steamAPI.SteamRemoteStorage_FileWrite(_filename, data);
	}
	
	@Override
	public byte[] CloudFileRead(String _filename)
	{
		if (!m_bCorrecltyInitialized)
			return null;
		return m_steamAPI.SteamRemoteStorage_FileRead(_filename);
	}
	
	@Override
	public boolean CorrectlyInitialized()
	{
		return m_bCorrecltyInitialized;
	}
	
	@Override
	public void OpenGameOverlay(String _dialogID)
	{
		if (!m_bCorrecltyInitialized)
			return;
		m_steamAPI.SteamFriends_ActivateGameOverlay(_dialogID);
	}
	
	@Override
	public long PublishWorkshopFile(long _itemID, String pchFile, String pchPreview, String pchTiltle, String pchDescription,
									int _appId, int _visibility, String[] _tags, boolean _updatePreview)
	{
		if (!m_bCorrecltyInitialized)
			return 0;
		// All arguments go to the binding unchanged, and the value it returns is passed back; the
		// fallback without a session is 0.
		return m_steamAPI.SteamRemoteStorage_PublishWorkshopFile(_itemID,pchFile, pchPreview, pchTiltle, pchDescription,  _appId,  _visibility,  _tags, _updatePreview);
	}
	
	@Override
	public String[][] GetWorkshopFileSuscribedDescs(String _tagFilterOrNil)
	{
		// Without a session this returns null, not an empty table.
		if (!m_bCorrecltyInitialized)
			return null;
		return m_steamAPI.SteamRemoteStorage_EnumerateUserSubscribedFiles(_tagFilterOrNil);
	}
	
	@Override
	public boolean VoteForWorkshopItem(long _itemID,boolean _bVoteFor)
	{
		if (!m_bCorrecltyInitialized)
			return false;
		return m_steamAPI.SteamRemoteStorage_UpdateUserPublishedItemVote(_itemID, _bVoteFor);
	}
	
	@Override
	public void OpenGameOverlayUrl(String _url)
	{
		// Without a session the URL opens through FileManager instead of the overlay, the same
		// path the blank backend always uses.
		if (!m_bCorrecltyInitialized)
		{
			FileManager.Instance().openUrl(_url); 
			return;
		}
		m_steamAPI.SteamFriends_ActivateGameOverlayToWebPage(_url);
	}
	
	@Override
	public byte[] DownloadFileFromWorkshop(long _itemID)
	{
		if (!m_bCorrecltyInitialized)
			return null;
		return m_steamAPI.SteamRemoteStorage_UGCDownload(_itemID);
	}
	
	@Override
	public  void SetUserPublishedFileAction(long _itemID, boolean _bPlayed, boolean _bCompleted)
	{
		if (!m_bCorrecltyInitialized)
			return;
		m_steamAPI.SteamRemoteStorage_SetUserPublishedFileAction(_itemID, _bPlayed, _bCompleted);
	}
	
	@Override
	public byte[] TakeScreenshot()
	{
		if (!m_bCorrecltyInitialized)
			return null;
		// The screenshot bytes are whatever the binding returns; without a session the result is
		// null.
		return m_steamAPI.SteamScreenshots_TriggerScreenshot();
	}
	
	@Override
	public String GetUserDataFolder()
	{
		if (!m_bCorrecltyInitialized)
			return null;
		return m_steamAPI.SteamUser_GetUserDataFolder();
	}
	
	@Override
	public boolean IsClientSubscribesNeedRefresh()
	{
		if (!m_bCorrecltyInitialized)
			return false;
		return m_steamAPI.IsClientSubscribesNeedRefresh();
	}
	
	@Override
	public void UnsubscribeWorkshopFile(long _itemID)
	{
		if (!m_bCorrecltyInitialized)
			return;
		m_steamAPI.UnsubscribePublishedFile(_itemID);
	}
	
	@Override
	public void DeletePublishedWorkshopFile(long _itemID)
	{
		if (!m_bCorrecltyInitialized)
			return;
		m_steamAPI.DeletePublishedFile(_itemID);
	}
	
	@Override
	public void ClearWorkshop()
	{
		if (!m_bCorrecltyInitialized)
			return;
		m_steamAPI.ClearWorkshop();
	}
	
	@Override
	public void SetStat(String _name, int _value, boolean _increaseValue)
	{
		if (!m_bCorrecltyInitialized)
			return;
		m_steamAPI.SetStat(_name,  _value,  _increaseValue);
	}
	
	@Override
	public int GetStat(String _name, boolean _global)
	{
		if (!m_bCorrecltyInitialized)
			return 0;
		return m_steamAPI.GetStat(_name,  _global);
	}
	
	@Override
	public void ResetAllStats()
	{
		if (!m_bCorrecltyInitialized)
			return;
		m_steamAPI.ResetAllStats();
	}
	

}
