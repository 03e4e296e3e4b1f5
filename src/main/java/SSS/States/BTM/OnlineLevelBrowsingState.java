package SSS.States.BTM;

import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.NewsFeedManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.SssGroup;
import SSS.UI.MainMenuEntry;
import SSS.Util.LevelItem;
import SSS.Util.LevelItemAttribs;
import java.util.ArrayList;
import java.util.HashMap;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class OnlineLevelBrowsingState extends TemplateGameMenu
{
	enum eAskStuffType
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
	}
	
	public enum eLoadAction
	{
		None,
		Upload,
		SaveFinishedLevelContentDat,
		CommunityLevelDone,
		AutoLaunchLevel,
		ErrorTryToLoadLevelFromFuture,
		UploadAfterScreenshot,
	}
	public static void NextStartAction(eLoadAction _action)
	{
		m_nextStartAction = _action;
	}
	public static void NextStartAction(eLoadAction _action, String _args)
	{
		m_nextStartAction = _action;
		m_nextStartActionArgs = _args;
	}
	
	enum eTabAction
	{
		TabAction_ShowAll,
		TabAction_ShowFeatured,
		TabAction_ShowTopRated,
		TabAction_ShowDL,
		TabAction_ShowMine,
		TabAction_ShowWorkshop,
	}
	
	enum eUploadType
	{
		eUploadSSScomAndWorkshop,
		eUploadSSScom,
		eUploadWorkshop,
	}
	static String [] TabsTxtId = { "All", "Feat.", "Top", "DL", "Mine"};
	static String [] TabsTxtIdWorkshop = { "All", "Feat.", "Top", "DL", "Mine", "Workshop"};
	static eTabAction [] TabsActions = { eTabAction.TabAction_ShowAll, eTabAction.TabAction_ShowFeatured, eTabAction.TabAction_ShowTopRated, eTabAction.TabAction_ShowDL, eTabAction.TabAction_ShowMine, eTabAction.TabAction_ShowWorkshop,};
	static eTabAction m_lastTabAction = eTabAction.TabAction_ShowAll;
	
	static int NumEntriesMaxPerPage = 5;
	static float FirstEntryPercY= 0.2f;
	
	
	NewsFeedManager m_newsFeed;
	
	FlxText [] m_txtThumbUp;
	FlxText [] m_txtThumbDown;
	FlxText [] m_txtLevelAutor;
	
	//Icons
	FlxSprite [] m_featuredIcons;
	FlxSprite [] m_localIcons;
	FlxSprite [] m_onlineIcons;
	FlxSprite [] m_thumbsUpIcons;
	FlxSprite [] m_thumbDownIcons;
	FlxSprite [] m_updateAvailableIcons;
	FlxSprite [] m_chestIcons;
	FlxSprite [] m_starIcons;
	FlxText [] m_workshopTxtIcon;
	
	FlxSprite m_bigThumbUp;
	FlxSprite m_bigThumbDown;
	FlxText m_txtKeyBigThumbUp;
	FlxText m_txtKeyBigThumbDown;
	FlxText m_txtKeySkip;
	FlxText m_txtSkip;
	FlxText m_txtYes;
	FlxText m_txtNo;
	
	FlxSprite m_btnBigThumUp;
	FlxSprite m_btnBigThumDown;
	FlxSprite m_btnSkip;
	
	FlxText m_txtFiltering;
	
	MainMenuEntry [] m_tabEntries;
	int m_watchIdTabEntries = -1;
	static int m_tabSelected = 0;
	
	FlxText m_txtLeftTab;
	FlxText m_txtRightTab;

	MainMenuEntry [] m_menuEntries;
	int m_watchIdMenuEntries = -1;
	SssGroup m_entriesLayer;
	SssGroup m_tabEntriesLayer;
	int m_menuEntrySelectedOld =-1;
	int m_menuEntrySelected = -1;
	
	ArrayList<LevelItem> m_levelNamesBackupSearch;	
	ArrayList<LevelItem> m_levelNames;
	ArrayList<LevelItem> m_levelSaveLocally;
	ArrayList<LevelItem> m_levelFeatured;
	static ArrayList<LevelItem> m_levelWorkshop;
	
	FlxSprite m_cursorLeft;
	FlxSprite m_cursorRight;	
	FlxText m_txtViewInWorkshop;
	FlxText m_txtPageInfo;
	int m_numPage;
	int m_idPage = 0;
	
	boolean m_bOnlineBrowsing=false;
	boolean m_bSearchCurrentLevel=false;
	boolean m_bLoadingStuff=false;
	boolean m_bLaunchingLevel=false;
	float m_timeFade=.8f;
	boolean m_bSomethingInBase = false;
	boolean m_bRepositionnateOnLastItem = true;
	
	boolean m_bLaunchSelectedLevelOnFrame = false;
	boolean m_bWaitingApproval = false;

	static boolean m_publishedWorkshopFileIDsGet = false;
	static ArrayList<Long> m_publishedWorkshopFileIDs = new ArrayList<Long>(10);
	static boolean m_bErrorInGettingFileIDs = false;

	boolean m_bAskThingTriggered=false;
	boolean m_bAskThing=false;
	eAskStuffType m_askedType;
	
	String m_lastSearch=null;
	
	float m_timeAutoBack = 0;		
	float m_timeAutoBackTick = 0.08f;

	boolean m_bUseWorkshop = false; 
	static eUploadType m_uploadType = eUploadType.eUploadSSScomAndWorkshop;
	
	FlxSprite m_backgroundQuestion;
	FlxSprite m_backgroundAnwser;
	FlxText m_txtAskQuestion;
	FlxText m_txtAnwser;
	FlxText m_txtEmptyBank;
	FlxText m_uploadingMode=null;
	
	FlxSprite m_logoLoading;
	Thread m_threadLoader;
	
	static eLoadAction m_nextStartAction = eLoadAction.None;
	static eLoadAction m_actionDeferred = eLoadAction.None;
	eLoadAction m_action = eLoadAction.None;
	static String m_nextStartActionArgs;
	
	boolean m_bCheckAutoplayNextlevel = false;
	String m_autoNextLevelName = null;
	static ArrayList<String> m_finishedLevels = new ArrayList<String>(20);
	static HashMap<String, LevelItemAttribs> m_finishedLevelsAttribs = new HashMap<String, LevelItemAttribs>(20);
	
	
	CallbackSimple m_onUploadDone = new CallbackSimple()
	{
		@Override
		public void onCallback(Object _sender, Object _args) {
			_onUploadDone();
		}
	};
	CallbackSimple m_onUploadFailed = new CallbackSimple()
	{
		@Override
		public void onCallback(Object _sender, Object _args) {
			_onUploadFailed();
		}
	};
	CallbackSimple m_onUploadFail = new CallbackSimple()
	{
		@Override
		public void onCallback(Object _sender, Object _args) {
			_onUploadFail();
		}
	};
	CallbackSimple m_onUploadLevelNeedToBePlayed = new CallbackSimple()
	{
		@Override
		public void onCallback(Object _sender, Object _args) {
			_onUploadLevelNeedToBePlayed();
		}
	};
	
	CallbackSimple m_onUploadLevelNeedToScreenshoted = new CallbackSimple()
	{
		@Override
		public void onCallback(Object _sender, Object _args) {
			_onUploadLevelNeedToBeScreenshoted();
		}
	};	

	CallbackSimple m_onListingDoneRepositionnate = new CallbackSimple()
	{
		@Override
		public void onCallback(Object _sender, Object _args) {
			_onListingDone(true);
			_checkLevelErrorMessage();
		}
	};	

	CallbackSimple m_onListingDoneNoRepositionnate = new CallbackSimple()
	{
		@Override
		public void onCallback(Object _sender, Object _args) {

			_onListingDone(false);
			_checkLevelErrorMessage();
		}
	};	

	public static String Tag_Star_Challenge = "Star Challenge";
	public static String Tag_Custom_BTM = "Custom BTM";
	
	FlxFadeListener m_fadeLevelAutoSelectComplete = new FlxFadeListener()
	{
		@Override
		public void fadeComplete(Object _sender, Object _e) {
			_fadeLevelAutoSelectComplete(_sender, _e);
		}
	};
	
	FlxFadeListener m_fadeLevelSelectComplete = new FlxFadeListener()
	{
		@Override
		public void fadeComplete(Object _sender, Object _e) {
			_fadeLevelSelectComplete(_sender, _e);
		}
	};
	
	public OnlineLevelBrowsingState(boolean _bOnlineBrowsing, boolean _bSearchCurrentLevel)
	{
		m_bOnlineBrowsing = _bOnlineBrowsing;
		m_bSearchCurrentLevel = _bSearchCurrentLevel;
		
		m_action = m_nextStartAction;
		m_nextStartAction = eLoadAction.None;
		
		m_newsFeed = new NewsFeedManager();
		m_bUseWorkshop = MACRO.CanUseWorkshop();
		
		if(m_bUseWorkshop)
		{	
			TabsTxtId = TabsTxtIdWorkshop;
		}		
	}
	protected void _updateSubmitMode()
	{
		if(m_uploadingMode != null)
		{
			boolean bMultipleChoice = true;
			
			if(!m_bUseWorkshop && m_uploadType != eUploadType.eUploadSSScom)
			{
				m_uploadType = eUploadType.eUploadSSScom;
				bMultipleChoice = false;
			}
			
			String text = "";
			TextDataBase tdb= TextDataBase.Instance();
			
			text+= tdb.getText("TXT_SUBMIT_MODE");
			switch (m_uploadType) {
			case eUploadSSScomAndWorkshop:
				text+= "SwingSwingSubmarine.com + Steam Workshop";
				break;
			case eUploadSSScom:
				text+= "SwingSwingSubmarine.com";
				break;
			case eUploadWorkshop:
				text+= "Steam Workshop";
				break;
			default:
				break;
			}
			
			if(bMultipleChoice)
			{
				text+= tdb.getText("TXT_CHANGE_MODE");
			}
		
			m_uploadingMode.text(text);			
		}
	}
	protected void _selectedNextSubmitMode()
	{
		
		eUploadType [] values = eUploadType.values();
		int mode = m_uploadType.ordinal();
		mode = (mode+ 1) % values.length;
		m_uploadType = values[mode];
		_updateSubmitMode();
	}
	
	
	@Override
	public void create()
	{
		super.create();
		_build();
	}
	

}
