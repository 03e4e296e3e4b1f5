package SSS.States.BTM;

import SSS.API.GameAPIManager;
import SSS.BTM.GameVars;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.FileManager;
import SSS.Managers.LoginManager;
import SSS.Tween.TweenManager;
import SSS.UI.MainMenuEntry;
import SSS.Util.LevelItem;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.caltavik.FlxText;

import precompiler.MACRO;

//----------------------------------------------------------------------------------------------------
/**
 * File : OnlineLevelBrowsingState.java
 *
 * this state show the workshop or the SSS.com browser, and handles the upload
 * of the player's creations
 *
 */
public class OnlineLevelBrowsingState extends TemplateGameMenu {

	//----------------------------------------------------------------------------------------------------
	// Constants
	//----------------------------------------------------------------------------------------------------
	static eTabAction [] TabsActions       = { eTabAction.TabAction_ShowAll,
		                                       eTabAction.TabAction_ShowFeatured,
		                                       eTabAction.TabAction_ShowTopRated,
		                                       eTabAction.TabAction_ShowDL,
		                                       eTabAction.TabAction_ShowMine,
		                                       eTabAction.TabAction_ShowWorkshop };
	static int      NumEntriesMaxPerPage   = 5;


	/** the text shown while a search filter is active */
	FlxText     m_txtFiltering;

	/** The current tab selected in the browser. Persistent across state instances */
	static int m_tabSelected        = 0;

	/** list of the menu entries */
	MainMenuEntry[]              m_menuEntries;
	/** what level item is currently selected */
	int                          m_menuEntrySelected     = -1;
	/** store the Level names not beeing filtered (search) */
	ArrayList<LevelItem>         m_levelNamesBackupSearch;
	/** the level names to display */
	ArrayList<LevelItem>         m_levelNames;
	/** num pages */
	int                          m_numPage;
	/** what page id we are currently dispalying */
	int                          m_idPage                = 0;

	/** are we browsing the online levels ? */
	boolean                     m_bOnlineBrowsing        = false;
	/** are we still loading stuff ? */
	boolean                     m_bLoadingStuff          = false;
	/** are we launching a level ? */
	boolean                     m_bLaunchingLevel        = false;
	/** is there anything to browse */
	boolean                     m_bSomethingInBase       = false;
	/** do we use the workshop */
	boolean                     m_bUseWorkshop           = false;
	/** what type of upload should we do */
	static eUploadType                    m_uploadType      =  eUploadType.eUploadSSScomAndWorkshop;
	/** what action we are launching */
	eLoadAction             m_action                  = eLoadAction.None;
	/** should we check for a level to autoplay next */
	boolean                 m_bCheckAutoplayNextlevel = false;
	/** the name of the next level to autolaunch */
	String                  m_autoNextLevelName       = null;
	//----------------------------------------------------------------------------------------------------
	// Enumerations
	//----------------------------------------------------------------------------------------------------
	/** this are the different ask status */
	static enum eAskStuffType
	{
		eAskStuffType_None,
		eAskStuffType_LevelName,
		eAskStuffType_Search,
		eAskStuffType_RequirePlay,
		eAskStuffType_Report,
		eAskStuffType_LevelSubmitted,
		eAskStuffType_LevelSubmittedFailed,
		eAskStuffType_Rate,
		eAskStuffType_UserNameBeforeUpload,
		eAskStuffType_LevelFromTheFuture,
		eAskStuffType_DeleteCreation,
		eAskStuffType_DuplicateCreation,
		eAskStuffType_ShowLevelInWorkshop,
		eAskStuffType_ShowGameWorkshop,
		eAskStuffType_RequireScreenshot,

	};

	/** what load action are we doing */
	public enum eLoadAction
	{
		None,
		Upload,
		SaveFinishedLevelContentDat,
		CommunityLevelDone,
		AutoLaunchLevel,
		ErrorTryToLoadLevelFromFuture,
		UploadAfterScreenshot,
	};

	/** what action do we need when switching tab */
	static enum eTabAction
	{
		TabAction_ShowAll,
		TabAction_ShowFeatured,
		TabAction_ShowTopRated,
		TabAction_ShowDL,
		TabAction_ShowMine,
		TabAction_ShowWorkshop
	}

	static enum eUploadType
	{
		eUploadSSScomAndWorkshop,
		eUploadSSScom,
		eUploadWorkshop
	}

	//----------------------------------------------------------------------------------------------------
	// Protected functions
	//----------------------------------------------------------------------------------------------------
	protected void _checkAutoLoadLevel()
	{
		String levelName = GameVars.NextCommunityAutoplayLevelName();
		GameVars.NextCommunityAutoplayLevelName(null);
		if(levelName != null)
		{
			LevelItem item = null;
			if(m_bOnlineBrowsing)
			{
				item = _linearSearchLevelItem(levelName,true);
			}
			else
			{
				item = _linearSearchLevelItem(levelName,false);
			}
			if(item != null)
			{
				m_autoNextLevelName = item.LevelFileName();
				_launchNextAutoSelectedLevel();
			}
		}
		m_bCheckAutoplayNextlevel = false;
	}

	/**
	 * check if the letter passed is acceptable
	 */
	protected boolean _acceptableLetter(char letter)
	{
		// letters, digits, space, underscore and dash
		if (    (letter >= 'a' && letter <= 'z')
			||  (letter >= 'A' && letter <= 'Z')
			||  (letter >= '0' && letter <= '9')
			||  (letter == ' ')
			||  (letter == '_')
			||  (letter == '-')
			)
		{
			return true;
		}
		return false;
	}

	protected void _thumbs(boolean _bUp) {

		if(m_bOnlineBrowsing)
		{

			LevelItem item = _getSelectedLevelItem();
			if(item != null)
			{
				if(_bUp)
				{
					item.thumbUp(item.thumbUp() + 1);
				}
				else
				{
					item.thumbDown(item.thumbDown() + 1);
				}
			}

			final String levelName = GameVars.LastCommunityPlayedLevelArchiveName();
			final boolean bUp = _bUp;

			if(item.IsWorkshop())
			{
				final long fileID = item.WorkshopFileID();
				Runnable r = new Runnable() {
					public void run() {
						GameAPIManager.GameAPI().VoteForWorkshopItem(fileID,bUp);
				    }
				};
				Thread voteThread = new Thread(r);
				voteThread.start();
			}
			else
			{
				Runnable r = new Runnable() {
					public void run() {
						FileManager.Instance().thumbsPHPLevel(levelName, bUp);
				    }
				};
				Thread voteThread = new Thread(r);
				voteThread.start();
			}

			AchievementManager.Instance().unlockAchievement("ACH_CITIZEN");

			//update the text.
			_updateEntriesInfoAndVisibility(); // redo entry info to reflect there's now a new like/dislike value
		}

		if(m_action == eLoadAction.CommunityLevelDone)
		{
			m_action = eLoadAction.None;
		}
	}

	protected void _filter(String _filterSearch) {
		if(_filterSearch == null || _filterSearch.length() == 0) {
			m_txtFiltering.visible = false;
			m_tweenManager.RemoveTweenable(m_txtFiltering);
			if(m_levelNamesBackupSearch != null) {
				m_levelNames = new ArrayList<LevelItem>(m_levelNamesBackupSearch);
			}
		} else {
			if(m_levelNamesBackupSearch != null && m_levelNamesBackupSearch.size() > 0)
			{
				m_levelNames = new ArrayList<LevelItem>(m_levelNamesBackupSearch);
				m_levelNamesBackupSearch.clear();
			}

			if(m_levelNames != null && m_levelNames.size() > 0) {

				m_levelNamesBackupSearch = new ArrayList<LevelItem>(m_levelNames);
				m_levelNames.clear();
				Pattern p;
				Matcher m;
				p = Pattern.compile(_filterSearch, Pattern.MULTILINE);
				m = null;
				for (LevelItem item : m_levelNamesBackupSearch) {
					m = p.matcher(item.LevelFileName().toUpperCase());
					if (m != null && m.find()) {
						m_levelNames.add(item);
					}
				}
			}

			m_txtFiltering.visible = true;
			m_txtFiltering.alpha(1.0f);
			m_tweenManager.ToAlpha(m_txtFiltering, 0.2f, 1.0f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, TweenManager.LoopType.PingPong);
		}
	}

	protected void _filterTab(boolean _reinitPage) {
		if(m_tabSelected < 0 || m_tabSelected >= TabsActions.length)
			return;

		eTabAction action = TabsActions[m_tabSelected];
		_updateIconTexts();

		switch(action) {
		case TabAction_ShowWorkshop: {
			_loadOnlineWorkshopTabThreaded(!_reinitPage);
		} break;
		case TabAction_ShowAll: {
			_loadOnlineThreaded(!_reinitPage);
		} break;
		default: {
			_loadOnlineTabThreaded(!_reinitPage);
		} break;
		}
		if(_reinitPage) {
			_resetPage();
			_selectEntry(0);
		}

	}

	/**
	 * select the next entry, or go 1 page later, basically rule of the game for next or previous selection
	 * like switching a page if it is the end but still on listing etc
	 *
	 */
	protected void _selectNextEntry(boolean _bPrevious) {
		if(!m_bSomethingInBase)
			return;
		int nextEntry = m_menuEntrySelected + (_bPrevious ? -1 : +1);
		if(nextEntry < 0) {
			if(m_numPage > 1) {
				_skipPage(-1);
				_selectEntry(NumEntriesMaxPerPage - 1);
			} else {
				_selectEntry(NumEntriesMaxPerPage - 1);
				_recomputeSelectEntryOnNewPage();
			}
		} else if(nextEntry >= NumEntriesMaxPerPage) {
			_skipPage(+1);
			_selectEntry(0);
		} else {
			if(m_menuEntries[nextEntry].visible()) {
				_selectEntry(nextEntry);
			} else {
				_selectEntry(0);
				_skipPage(+1);
			}
		}
	}

	/**
	 * go back to the first page
	 */
	protected void _resetPage() {
		if(m_idPage != 1) {
			m_idPage = 1;
			_updateEntriesInfoAndVisibility();
			_recomputeSelectEntryOnNewPage();
			_updatePageInfo();
		}
	}

	/**
	 * skip a page
	 * @param stepPage
	 */
	protected void _skipPage(int stepPage) {
		if(!m_bSomethingInBase)
			return;

		int nextPageId = m_idPage + stepPage;
		if(nextPageId <= 0) {
			nextPageId = m_numPage;
		} else if(nextPageId > m_numPage) {
			nextPageId = 1;
		}

		if(nextPageId != m_idPage) {
			m_idPage = nextPageId;
			_updateEntriesInfoAndVisibility();
			_recomputeSelectEntryOnNewPage();
		}
		_updatePageInfo();
	}

	protected void _onThanks() {
	}

	protected void _onBuySelected() {
		_onSharePressed();
	}

	protected boolean _isWorkshopTabSelected() {
		if(m_bOnlineBrowsing && TabsActions[m_tabSelected] == eTabAction.TabAction_ShowWorkshop)
			return true;
		return false;
	}

	protected void _onSharePressed() {
		if(m_bLoadingStuff || m_bLaunchingLevel)
			return;

		if(m_bOnlineBrowsing) {
			if(_isWorkshopTabSelected()) {
				_triggerAsk(eAskStuffType.eAskStuffType_ShowLevelInWorkshop);
			} else {
				_triggerAsk(eAskStuffType.eAskStuffType_Report);
			}
		} else {
			if(! MACRO.ALLOW_SAVE_LEVEL_ON_DISK)
				return;

			if(LoginManager.Instance().isDefaultUserName()) {
				_triggerAsk(eAskStuffType.eAskStuffType_UserNameBeforeUpload);
			} else {
				if(m_bUseWorkshop && m_uploadType != eUploadType.eUploadSSScom) {
					boolean sameScreenshotName = GameVars.LastCommunityEditLevelFolderNameScreenshot().equals(GameVars.LastCommunityEditLevelFolderName());
					if(FileManager.Instance().fileExists("/Community/custom_level.jpg") && sameScreenshotName) {
						_launchPackageThread();
					} else {
						_triggerAsk(eAskStuffType.eAskStuffType_RequireScreenshot);
					}
				} else {
					_launchPackageThread();
				}
			}
		}
	}

}
