/*
 * Runs a paged menu that lists level items five per page. In local mode the items are the player's
 * own workspace levels; in online mode they are community and workshop levels. create() builds the
 * widgets and starts one worker thread that fills m_levelNames. The thread ends by calling a
 * listing-done callback, which shows the entries, places the cursor and runs any pending start
 * action. update() runs each frame: it drives the question overlay through m_bAskThingTriggered,
 * m_bAskThing and m_askedType, handles tab, page and entry navigation, and launches a level once a
 * download thread sets m_bLaunchSelectedLevelOnFrame. Static fields carry the start action, the
 * selected tab, the workshop caches and the done-level records from one instance to the next.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;
import SSS.API.GameAPIManager;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.NewsFeedManager;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.FileManager;
import SSS.Managers.LoginManager;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.Tween.TweenManager.EaseType;
import SSS.Tween.TweenManager.LoopType;
import SSS.Tween.TweenManager;
import SSS.Tween.Tweenable;
import SSS.UI.LevelItemRateComparator;
import SSS.UI.MainMenuEntry.eType;
import SSS.UI.MainMenuEntry;
import SSS.Util.InputManager;
import SSS.Util.LevelItem;
import SSS.Util.LevelItemAttribs;
import SSS.Util.LevelItemDateComparator;
import SSS.Util.Utility;
import SSS.editor.DefaultLevel;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;
import precompiler.MACRO;



public class OnlineLevelBrowsingState extends TemplateGameMenu
{
	/**
	 * Kinds of modal prompt. _triggerAsk stores one of these in m_askedType. On the next update()
	 * the question text is chosen from it, and on later frames the answer handling is chosen from
	 * it.
	 */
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
	
	/**
	 * Action for the next instance, set through NextStartAction before the state is built. The
	 * constructor copies it into m_action and resets the static to None, so each request applies
	 * to only one instance.
	 */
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
	/**
	 * Leaves m_nextStartActionArgs as it was, so an argument string from an earlier call stays
	 * set.
	 */
	public static void NextStartAction(eLoadAction _action)
	{
		m_nextStartAction = _action;
	}
	/**
	 * The argument is read only when the future-level prompt is built, where it replaces the [v]
	 * placeholder in the version text.
	 */
	public static void NextStartAction(eLoadAction _action, String _args)
	{
		m_nextStartAction = _action;
		m_nextStartActionArgs = _args;
	}
	
	/**
	 * Ordinals follow TabsActions, and m_tabSelected indexes that array. Tab slot 5 therefore
	 * always means the workshop tab.
	 */
	enum eTabAction
	{
		TabAction_ShowAll,
		TabAction_ShowFeatured,
		TabAction_ShowTopRated,
		TabAction_ShowDL,
		TabAction_ShowMine,
		TabAction_ShowWorkshop,
	}
	
	/**
	 * _selectedNextSubmitMode cycles through these in declaration order. _launchPackageThread
	 * turns the chosen value into separate workshop and server upload flags.
	 */
	enum eUploadType
	{
		eUploadSSScomAndWorkshop,
		eUploadSSScom,
		eUploadWorkshop,
	}
	/**
	 * Tab captions, indexed like TabsActions. The constructor replaces this static with the
	 * six-entry array when the workshop can be used, and that makes the workshop tab exist at all.
	 */
	static String [] TabsTxtId = { "All", "Feat.", "Top", "DL", "Mine"};
	static String [] TabsTxtIdWorkshop = { "All", "Feat.", "Top", "DL", "Mine", "Workshop"};
	/**
	 * Indexed by m_tabSelected. It always holds six actions, but index 5 can only be reached when
	 * six captions, and so six tab entries, were built.
	 */
	static eTabAction [] TabsActions = { eTabAction.TabAction_ShowAll, eTabAction.TabAction_ShowFeatured, eTabAction.TabAction_ShowTopRated, eTabAction.TabAction_ShowDL, eTabAction.TabAction_ShowMine, eTabAction.TabAction_ShowWorkshop,};
	/**
	 * The tab loading threads set this from m_tabSelected just before _updateTab reads it to pick
	 * the filter.
	 */
	static eTabAction m_lastTabAction = eTabAction.TabAction_ShowAll;
	
	/**
	 * Every page and index calculation uses this value. For example, with 12 levels there are 3
	 * pages, and page 2 shows indices 5 to 9.
	 */
	static int NumEntriesMaxPerPage = 5;
	/**
	 * Vertical position of the first entry as a fraction of the screen height. Online mode moves
	 * the entries a further 50 pixels down to leave room for the tabs.
	 */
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
	/**
	 * Static, so a new instance opens on the tab that was last chosen. _build uses it to decide
	 * between the workshop loader and the regular one.
	 */
	static int m_tabSelected = 0;
	
	FlxText m_txtLeftTab;
	FlxText m_txtRightTab;

	MainMenuEntry [] m_menuEntries;
	int m_watchIdMenuEntries = -1;
	SssGroup m_entriesLayer;
	SssGroup m_tabEntriesLayer;
	int m_menuEntrySelectedOld =-1;
	/**
	 * -1 means nothing is selected yet. _selectEntry returns early when asked for the slot that is
	 * already selected, and keeps the previous slot in m_menuEntrySelectedOld so it can be
	 * unselected.
	 */
	int m_menuEntrySelected = -1;
	
	/**
	 * Full list saved before a tab filter or a search narrows m_levelNames. _filter copies it back
	 * into m_levelNames when the filter is cleared.
	 */
	ArrayList<LevelItem> m_levelNamesBackupSearch;	
	/**
	 * The list that is currently shown and paged. All page numbers, slots and selection indices
	 * refer to positions in this list.
	 */
	ArrayList<LevelItem> m_levelNames;
	/**
	 * Downloaded .btm files found in the local community folder. An item in this list shows the
	 * local icon and can be launched without downloading.
	 */
	ArrayList<LevelItem> m_levelSaveLocally;
	/**
	 * Featured items from the server listing. An item in this list shows the featured icon, and
	 * this list is the source for the Featured tab.
	 */
	ArrayList<LevelItem> m_levelFeatured;
	/**
	 * Static, so the workshop listing survives between instances. _fillWorkshopFilesItem keeps it
	 * while it is non-empty. It is cleared when the player returns to the previous menu and when
	 * the subscription list reports that it needs a refresh.
	 */
	static ArrayList<LevelItem> m_levelWorkshop;
	
	FlxSprite m_cursorLeft;
	FlxSprite m_cursorRight;	
	FlxText m_txtViewInWorkshop;
	FlxText m_txtPageInfo;
	int m_numPage;
	/**
	 * 1-based page number. m_numPage is derived from the list size by _computeNumPage.
	 */
	int m_idPage = 0;
	
	boolean m_bOnlineBrowsing=false;
	boolean m_bSearchCurrentLevel=false;
	/**
	 * Set before each worker thread starts and cleared when the thread finishes. The loaders,
	 * input handlers and launches do nothing while it is set, so only one background job runs at a
	 * time.
	 */
	boolean m_bLoadingStuff=false;
	/**
	 * Set when the fade towards a level starts. It blocks further launches and all menu input
	 * until the state changes.
	 */
	boolean m_bLaunchingLevel=false;
	float m_timeFade=.8f;
	/**
	 * True when m_levelNames holds at least one item. Selection, cursor, paging and packaging
	 * return early when it is false, because the slot indices would not point at any item.
	 */
	boolean m_bSomethingInBase = false;
	boolean m_bRepositionnateOnLastItem = true;
	
	/**
	 * A download thread sets this flag instead of launching the level itself. update() clears it
	 * and launches on the main loop.
	 */
	boolean m_bLaunchSelectedLevelOnFrame = false;
	boolean m_bWaitingApproval = false;

	/**
	 * Static, so the player's published workshop IDs are fetched once. The workspace loader sets
	 * it after a successful fetch, and the return button clears it together with the ID list.
	 */
	static boolean m_publishedWorkshopFileIDsGet = false;
	/**
	 * Filled by the fetch and grown by each successful workshop upload. The local entry display
	 * checks each stored workshop ID against this list.
	 */
	static ArrayList<Long> m_publishedWorkshopFileIDs = new ArrayList<Long>(10);
	/**
	 * When the fetch fails, the local entry display skips the published-ID check, so no .fileid
	 * file is renamed on that basis.
	 */
	static boolean m_bErrorInGettingFileIDs = false;

	boolean m_bAskThingTriggered=false;
	/**
	 * m_bAskThingTriggered asks for a prompt. On the next update() it is turned into m_bAskThing,
	 * which keeps the prompt active and routes input to the answer handling until the prompt is
	 * closed.
	 */
	boolean m_bAskThing=false;
	eAskStuffType m_askedType;
	
	String m_lastSearch=null;
	
	/**
	 * Backspace repeat timer. The first press deletes a letter at once, and each further 0.08
	 * seconds of holding deletes another.
	 */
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
	
	/**
	 * Handed from the static setter to the next instance. m_actionDeferred is also static and
	 * survives into the next instance, because a play round-trip creates a new state before the
	 * deferred upload can run.
	 */
	static eLoadAction m_nextStartAction = eLoadAction.None;
	static eLoadAction m_actionDeferred = eLoadAction.None;
	eLoadAction m_action = eLoadAction.None;
	static String m_nextStartActionArgs;
	
	/**
	 * Set after a level finish or a vote has been handled. The next update() then looks for a
	 * queued autoplay level.
	 */
	boolean m_bCheckAutoplayNextlevel = false;
	String m_autoNextLevelName = null;
	/**
	 * Done-level names and their best results, kept as static fields so every instance shares
	 * them. They are loaded from, and written to, files in the community levels folder.
	 */
	static ArrayList<String> m_finishedLevels = new ArrayList<String>(20);
	static HashMap<String, LevelItemAttribs> m_finishedLevelsAttribs = new HashMap<String, LevelItemAttribs>(20);
	
	
	/**
	 * Worker threads call these callbacks directly to run the completion handlers below, so those
	 * handlers run on the worker thread.
	 */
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

	/**
	 * Both listing callbacks check for the future-level error after the list is shown. This one
	 * also moves the cursor to the last played or edited level.
	 */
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

	/**
	 * Workshop tag strings. _buildTags writes them when a level is uploaded.
	 * _fillWorkshopFilesItem reads them back: the star tag gives par 1 and the custom tag sets the
	 * chest flag.
	 */
	public static String Tag_Star_Challenge = "Star Challenge";
	public static String Tag_Custom_BTM = "Custom BTM";
	
	/**
	 * Called when the black fade ends. This one starts the queued autoplay level; the next one
	 * starts the level under the cursor.
	 */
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
	
	/**
	 * Takes the pending start action and resets it to None. Once the workshop check replaces the
	 * static caption array, later instances also use six captions.
	 */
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
		// Runs only when the mode text exists, which happens in local mode with the workshop
		// enabled. If the workshop is off, any mode other than eUploadSSScom is forced to that
		// mode, and the change-mode hint is then left out.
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
		
		// Moves to the next upload type and wraps at the end. From the last mode, ordinal 2,
		// (2+1)%3 gives 0, the first mode.
		eUploadType [] values = eUploadType.values();
		int mode = m_uploadType.ordinal();
		mode = (mode+ 1) % values.length;
		m_uploadType = values[mode];
		_updateSubmitMode();
	}
	
	
	@Override
	public void create()
	{
		// Builds this screen only after the template base has been created, because _build uses
		// its tween manager and default group.
		super.create();
		_build();
	}


	
	protected void _build()
	{		
		// Builds all widgets, then sets the game mode and starts the matching loader. The entries
		// layer starts hidden and is shown again by the listing callback.
		MusicManager.Instance().playTracks("menu01", null, 1.0f, false);
		
		
		_templateBuildBackground();
		_templateBuildFrameAndLogo(eLogoPosition.Hidden);
		_templateBuildCornerIcons(eButtonAction.Login
								, eButtonAction.Return
								, eButtonAction.Select
								, eButtonAction.ShareCommunity);
		
		TextDataBase tdb = TextDataBase.Instance();
		
		_updateIconTexts();
		
		// Entries are centred horizontally. Each entry is placed 100 pixels below the previous
		// one, starting at FirstEntryPercY of the screen height.
		float centerx 		= FlxG.width * 0.5f;
		float centery 		= (FlxG.height * FirstEntryPercY);
		float centeryStep   = 100;
		
		if(m_bOnlineBrowsing)
		{
			centery += 50;
		}			
		
		m_entriesLayer = new SssGroup();		
		m_entriesLayer.visible = false;	
		
		m_tabEntriesLayer = new SssGroup();
		
		this.add(m_entriesLayer);
		this.add(m_tabEntriesLayer);
		
		// Parallel per-slot arrays: index i in each array belongs to on-screen entry i. They have
		// the same length, so every helper can use one slot index for all of them.
		m_menuEntries = new MainMenuEntry[NumEntriesMaxPerPage];		
		m_txtThumbUp = new FlxText[NumEntriesMaxPerPage];		
		m_txtThumbDown = new FlxText[NumEntriesMaxPerPage];
		m_txtLevelAutor = new FlxText[NumEntriesMaxPerPage];
		
		m_featuredIcons = new FlxSprite[NumEntriesMaxPerPage];		
		m_localIcons 	= new FlxSprite[NumEntriesMaxPerPage];
		m_onlineIcons	= new FlxSprite[NumEntriesMaxPerPage];
		
		m_thumbsUpIcons = new FlxSprite[NumEntriesMaxPerPage];
		m_thumbDownIcons = new FlxSprite[NumEntriesMaxPerPage];
		
		m_updateAvailableIcons = new FlxSprite[NumEntriesMaxPerPage];
		
		m_chestIcons 	 = new FlxSprite[NumEntriesMaxPerPage];
		m_starIcons 	 = new FlxSprite[NumEntriesMaxPerPage];
		m_workshopTxtIcon = new FlxText[NumEntriesMaxPerPage];
		
		// Template sprites, each loaded once. Every slot gets its own copy, made through the
		// FlxSprite copy constructor, so each copy can move and hide on its own.
		FlxSprite thumbUpIcon = new FlxSprite();
		
		thumbUpIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_like_yes"));		
		
		FlxSprite thumbDownIcon = new FlxSprite();
		
		thumbDownIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_like_no"));
				
		FlxSprite featuredIcon = new FlxSprite();
		
		featuredIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_featured"));
		
		FlxSprite onlineIcon = new FlxSprite();
		
		onlineIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_online"));		
		
		FlxSprite localIcon = new FlxSprite();
		
		localIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_local"));
				
		FlxSprite updateIcon = new FlxSprite();
		
		updateIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_update"));
		
		FlxSprite chestIcon = new FlxSprite();
		
		// The chest icon is frame 9 of a sheet of 100 by 100 tiles, shown at 0.3 scale.
		chestIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/blocks64MAP"), true, false, 100, 100);
		
		chestIcon.addAnimation("0", new int[]{9});
		chestIcon.play("0");		
		chestIcon.scale(0.3f);
		
		FlxSprite starIcon = new FlxSprite();
		
		starIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/Star_big"));
		starIcon.scale(0.115f);
				
		// Online entries use smaller text (0.8) than local entries, to leave room for the votes
		// and the author.
		float txtScaleFactor = m_bOnlineBrowsing ? 0.8f : 1.0f;
		
		for(int i = 0; i < NumEntriesMaxPerPage; i++)
		{ 						
			// The entry type decides the look of each row: online rows or local rows.
			m_menuEntries[i] = new MainMenuEntry(i, m_entriesLayer, m_tweenManager, m_bOnlineBrowsing == true ? MainMenuEntry.eType.OnlineLevelEntry : MainMenuEntry.eType.LocalLevelEntry, null, null, null, txtScaleFactor);
			m_menuEntries[i].positionateAt(centerx, centery);
			m_menuEntries[i].setText("");
			m_menuEntries[i].visible(false);
			
			FlxText txtUp = new FlxText(0, 0, 15);
			FlxText txtDown = new FlxText(0, 0, 15);
			FlxText txtAuthor = new FlxText(0, 0, 200);
						
			txtUp.text("0");
			txtDown.text("0");
			txtAuthor.text("Anonymous Sailor");
			
			txtUp.color(Color.Green());
			txtDown.color(Color.Red());
			txtAuthor.color(Color.Gray());
			
			txtUp.scale(1.5f);
			txtDown.scale(1.5f);
			
			txtUp.alignment = FlxText.FlxJustification.Center;
			txtDown.alignment = FlxText.FlxJustification.Center;
			txtAuthor.alignment = FlxText.FlxJustification.Center;
			
			txtUp.visible = false;
			txtDown.visible = false;
			txtAuthor.visible = false;
			
			// Vote counts sit to the right of the entry, 30 pixels apart. The author name sits
			// below and to the left of the centre.
			float offsetx = 240;			
			float offsety = 15;
			
			txtUp.x = centerx + offsetx;
			txtUp.y = centery + offsety;
			
			txtDown.x = centerx + offsetx + 30;
			txtDown.y = centery + offsety;		
			
			float authorOffsetx = -90;			
			float authorOffsety = 20;
			
			txtAuthor.x = centerx + authorOffsetx;
			txtAuthor.y = centery + authorOffsety;
			
			m_txtLevelAutor[i] = txtAuthor;
					
			m_txtThumbUp[i] = txtUp;
			m_txtThumbDown[i] = txtDown;
			
			m_entriesLayer.add(txtUp);
			m_entriesLayer.add(txtDown);
			m_entriesLayer.add(txtAuthor);
			
			m_featuredIcons[i] = new FlxSprite(featuredIcon);
			m_localIcons[i]    = new FlxSprite(localIcon);
			m_onlineIcons[i]   = new FlxSprite(onlineIcon);
			
			m_thumbsUpIcons[i] = new FlxSprite(thumbUpIcon);
			m_thumbDownIcons[i] = new FlxSprite(thumbDownIcon);
			
			m_updateAvailableIcons[i] = new FlxSprite(updateIcon);
			
			m_chestIcons[i] = new FlxSprite(chestIcon);
			m_starIcons[i] = new FlxSprite(starIcon);
			
			m_featuredIcons[i].x = centerx - 294;
			m_featuredIcons[i].y = centery - 50;
			
			m_localIcons[i].x    = centerx - 286;
			m_localIcons[i].y    = centery - 12;
			
			// online icon centered on the local icon
			m_onlineIcons[i].x = m_localIcons[i].x + (m_localIcons[i].width * 0.5f) - (m_onlineIcons[i].width * 0.5f);
			// Centres the online icon on the local icon. The two share one spot, and only one of
			// them is shown at a time.
			m_onlineIcons[i].y = m_localIcons[i].y + (m_localIcons[i].height * 0.5f) - (m_onlineIcons[i].height * 0.5f);
			
			m_thumbsUpIcons[i].x = centerx + 215;
			m_thumbsUpIcons[i].y = centery - 32;
						
			m_thumbDownIcons[i].x = m_thumbsUpIcons[i].x + 30;
			m_thumbDownIcons[i].y = m_thumbsUpIcons[i].y;
			
			m_updateAvailableIcons[i].x = m_localIcons[i].x + (m_localIcons[i].width * 0.5f) - (m_updateAvailableIcons[i].width * 0.5f);
			m_updateAvailableIcons[i].y = m_localIcons[i].y + (m_localIcons[i].height * 0.5f) - (m_updateAvailableIcons[i].height * 0.5f);
			m_updateAvailableIcons[i].color(Color.YellowSub());
			
			// The chest is offset by half of its scaled size from the online icon, and the star
			// sits above the chest.
			m_chestIcons[i].x = m_onlineIcons[i].x + (m_chestIcons[i].width * m_chestIcons[i].scale() * 0.5f);
			m_chestIcons[i].y = m_onlineIcons[i].y - (m_chestIcons[i].height * m_chestIcons[i].scale() * 0.5f);
			m_chestIcons[i].color( new Color(0.4f, 0.4f, 0.4f));
			
			m_starIcons[i].x = m_chestIcons[i].x + (m_chestIcons[i].width * 0.5f) - (m_starIcons[i].width * 0.5f);
			m_starIcons[i].y = m_chestIcons[i].y - (m_starIcons[i].height * 0.4f);
			
			// A ping-pong fade that repeats without end on the update icon. It keeps running while
			// the icon is hidden.
			m_tweenManager.ToAlpha(m_updateAvailableIcons[i], 0.2f, 0.5f, TweenManager.EaseType.EASE_INOUTSIN, 0, TweenManager.LoopType.PingPong);
			
			FlxText text = new FlxText(0, 0, 100);
			
			text.scale(2.0f);
			text.alignment = FlxText.FlxJustification.Right;
			text.scale(1.1f);
			text.color(Color.Gray());
			text.text("workshop");
						
			text.x = m_thumbsUpIcons[i].x - 40;
			text.y = m_thumbsUpIcons[i].y - 7;
			text.visible = false;
			
			m_workshopTxtIcon[i] = text;
			
			// _hideIcons reads m_menuEntries[i] and every per-slot array at index i, so it can
			// only run after all of them have been filled for this slot.
			_hideIcons(i);
			
			m_entriesLayer.add(text);
			m_entriesLayer.add(m_featuredIcons[i]);
			m_entriesLayer.add(m_localIcons[i]);
			m_entriesLayer.add(m_onlineIcons[i]);
			m_entriesLayer.add(m_thumbsUpIcons[i]);
			m_entriesLayer.add(m_thumbDownIcons[i]);
			m_entriesLayer.add(m_updateAvailableIcons[i]);
			
			m_entriesLayer.add(m_chestIcons[i]);
			m_entriesLayer.add(m_starIcons[i]);
			
			centery += centeryStep;
		}
		
		
		// Registers the entries for mouse watching. The returned id lets the mouse handlers tell
		// entry events apart from tab events.
		m_watchIdMenuEntries = _templateWatchEntries(m_menuEntries);
		
		if(m_bOnlineBrowsing)
		{
			_buildTabs();
		}
				
		// Both cursors come from one arrow sprite played in opposite directions. They stay hidden
		// until an entry is selected.
		m_cursorLeft = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		m_cursorLeft.play("pointRight");
		m_cursorLeft.visible = false;
		
		m_entriesLayer.add(m_cursorLeft);
				
		m_cursorRight = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		m_cursorRight.play("pointLeft");
		m_cursorRight.visible = false;
		
		m_entriesLayer.add(m_cursorRight);
		
		m_txtViewInWorkshop = new FlxText(0, 0, 200);
		
		m_txtViewInWorkshop.alignment = FlxText.FlxJustification.Left;
		m_txtViewInWorkshop.color(Color.White());
		m_txtViewInWorkshop.scale(0.95f);
		m_txtViewInWorkshop.UseSpecialBalises = true;
		m_txtViewInWorkshop.text(TextDataBase.Instance().getText("TXT_VIEW_IN_WORKSHOP"));
		m_txtViewInWorkshop.visible = false;
		
		m_entriesLayer.add(m_txtViewInWorkshop);
		
		m_txtPageInfo = new FlxText(0, 0, 200);
		m_txtPageInfo.alignment = FlxText.FlxJustification.Right;
		m_txtPageInfo.color(Color.White());
		m_txtPageInfo.scale(2.0f);
		m_txtPageInfo.text("page 0/0");
		// Right-aligns the page counter to the bottom-right corner, 15 pixels above the bottom
		// edge.
		m_txtPageInfo.x 	 = FlxG.width - m_txtPageInfo.width;
		m_txtPageInfo.y 	 = FlxG.height - m_txtPageInfo.height - 15;		
				
		this.add(m_txtPageInfo);
						
		
		m_txtEmptyBank = new FlxText(0, 0, FlxG.width);
		m_txtEmptyBank.alignment = FlxText.FlxJustification.Center;
		m_txtEmptyBank.scale(2.0f);		
		m_txtEmptyBank.UseSpecialBalises = false;
		
		// Chooses the empty-list text: a demo message when local saving is disabled, a create hint
		// in local mode, and the workshop or regular text in online mode. _onListingDone may
		// replace it later, when the workshop tab changes.
		if(m_bOnlineBrowsing == false &&  MACRO.ALLOW_SAVE_LEVEL_ON_DISK == false)
		{
			String strDemoNothingHere		= tdb.getText("TXT_NOTHING_HERE_DEMO");
			m_txtEmptyBank.text(strDemoNothingHere);
		}
		else if (m_bOnlineBrowsing == false)
		{
			String strWorkingNothingHere	= tdb.getText("TXT_NOTHING_YET");
			String strWorkingUpload 		= tdb.getText("TXT_USE_CREATE_FOR_NEW_LEVEL");
			
			m_txtEmptyBank.text( strWorkingNothingHere + " " + strWorkingUpload );
		}
		else 
		{
			if(_isWorkshopTabSelected())
			{
				m_txtEmptyBank.UseSpecialBalises = true;
				m_txtEmptyBank.text(tdb.getText("TXT_NOTHING_YET_WS"));
			}
			else
			{
				m_txtEmptyBank.text(tdb.getText("TXT_NOTHING_YET"));
			}
		}
						
		m_txtEmptyBank.visible = false;
		m_txtEmptyBank.y = (FlxG.height * 0.5f) - 20;
		
		this.add(m_txtEmptyBank);
		
				
		if(m_bOnlineBrowsing)
		{			
			m_txtFiltering = new FlxText(0, 0, 50);
			m_txtFiltering.color(Color.YellowSub());
			m_txtFiltering.scale(1.2f);
			m_txtFiltering.text(tdb.getText("TXT_FILTERED_VIEW"));
			m_txtFiltering.alignment = FlxText.FlxJustification.Center;
			m_txtFiltering.x		= 80;
			m_txtFiltering.y		= 120;
			m_txtFiltering.visible = false;
			
			this.add(m_txtFiltering);
		}
		
		// The news feed draws into the template's default group and is updated every frame in
		// update().
		m_newsFeed.build(defaultGroup);
		
		{
			_buildAskUI();			
		}
		
		{
			m_logoLoading = new FlxSprite();
			
			m_logoLoading.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_logo"), false);
			m_logoLoading.x = (FlxG.width * 0.5f)  - (m_logoLoading.width * 0.5f);
			m_logoLoading.y = (FlxG.height * 0.5f) - (m_logoLoading.height * 0.5f);
			m_logoLoading.visible = false;
			
			this.add(m_logoLoading);			
		}
		
		// Only local mode with the workshop enabled gets the submit-mode text. _updateSubmitMode
		// fills it, and _onListingDone makes it visible.
		if(m_bUseWorkshop == true && m_bOnlineBrowsing == false)
		{
			m_uploadingMode = new FlxText(0, 0, FlxG.width);
			
			m_uploadingMode.x = 0;
			m_uploadingMode.y = FlxG.height * 0.85f;
			
			m_uploadingMode.alignment = FlxText.FlxJustification.Center;
			m_uploadingMode.scale(1.2f);
			m_uploadingMode.color(Color.YellowSub());
			m_uploadingMode.visible = false;
			
			this.add(m_uploadingMode);
			
			_updateSubmitMode();
		}
			
		// Local mode lists the workspace. Online mode starts with the workshop listing when the
		// remembered tab is the workshop tab, and otherwise with the full server listing.
		if(m_bOnlineBrowsing == false)
		{
			GameVars.GameMode(GameMode.GameMode_LocalLevelEditor);
			
			_loadWorkspaceThreaded();
		}
		else
		{			
			GameVars.GameMode(GameMode.GameMode_OnlineContent);
			
			if(_isWorkshopTabSelected())
			{
				
				_loadOnlineWorkshopTabThreaded(true);				
			}			
			else 
			{
				_loadOnlineThreaded(true);				
			}
		}			
	}


	
	protected void _updateIconTexts()
	{
		// The corner icon labels follow the mode and the tab. The first label becomes search,
		// workshop or create, and the last one becomes report, view-in-workshop or submit.
		TextDataBase tdb = TextDataBase.Instance();
		
		if(m_bOnlineBrowsing)
		{
			if(_isWorkshopTabSelected())
			{
				_templateChangeIconsTexts("WorkShop"
										, tdb.getText("TXT_RETURN")
										, tdb.getText("TXT_SELECT")
										, tdb.getText("TXT_VIEW_IN_WS"));
			}
			else 
			{
				_templateChangeIconsTexts(tdb.getText("TXT_SEARCH")
						, tdb.getText("TXT_RETURN")
						, tdb.getText("TXT_SELECT")
						, tdb.getText("TXT_REPORT"));
			}
		}
		else 
		{
			_templateChangeIconsTexts(tdb.getText("TXT_CREATE_NEW")
					, tdb.getText("TXT_RETURN")
					, tdb.getText("TXT_SELECT")
					, tdb.getText("TXT_SUBMIT"));
		}
	}


	
	
	/***************************************************************************************************************************
	 *	UI BUILD
	 ***************************************************************************************************************************/
	// Build the widgets needed for the voting infrastructure.
	protected void	_buildIcons()
	{
		TextDataBase tdb			= TextDataBase.Instance();
		
		// The thumbs sit at 35% and 65% of the screen width, at 65% of the height. The skip prompt
		// sits between them.
		float iconMiddleCenterX				= FlxG.width * 0.5f;
		float iconLeftCenterX				= FlxG.width * 0.35f;
		float iconRightCenterX				= FlxG.width * 0.65f;
		float iconLeftRightCenterY			= FlxG.height * 0.65f;
		float iconMiddleCenterY				= FlxG.height * 0.55f;

		
		
		m_bigThumbUp = new FlxSprite();
		m_bigThumbUp.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_like_yes_big") );
		m_bigThumbUp.x	= iconLeftCenterX - m_bigThumbUp.width*0.5f;
		m_bigThumbUp.y	= iconLeftRightCenterY - m_bigThumbUp.height*0.5f;
		
		m_bigThumbDown = new FlxSprite();
		m_bigThumbDown.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_like_no_big") );
		m_bigThumbDown.x	= iconRightCenterX - m_bigThumbDown.width*0.5f;
		m_bigThumbDown.y	= iconLeftRightCenterY - m_bigThumbDown.height*0.5f;
		
		m_txtSkip = new FlxText(0.f, 0.f, 200.f);
		m_txtSkip.alignment	= FlxText.FlxJustification.Center;
		m_txtSkip.color(Color.YellowSub() );
		m_txtSkip.text(tdb.getText("TXT_SKIP") );
		m_txtSkip.scale(2.0f);
		m_txtSkip.x = iconMiddleCenterX - 100.f;
		m_txtSkip.y = iconLeftRightCenterY - 20.f;
		
		add(m_txtSkip);
		
		// Yes is drawn over the thumbs-up position and No over the thumbs-down position, so a
		// yes/no question reuses the vote layout and the same buttons.
		m_txtYes = new FlxText(0.f, 0.f, 200.f);
		m_txtYes.alignment	= FlxText.FlxJustification.Center;
		m_txtYes.color(Color.Red() );
		m_txtYes.text(tdb.getText("TXT_YES") );
		m_txtYes.scale(3.0f);
		m_txtYes.x = m_bigThumbUp.x + m_bigThumbUp.width*0.5f - 100.f;
		m_txtYes.y = m_bigThumbUp.y + m_bigThumbUp.height*0.5f - 20.f;

		
		add(m_txtYes);
		
		m_txtNo = new FlxText(0.f, 0.f, 200.f);
		m_txtNo.alignment	= FlxText.FlxJustification.Center;
		m_txtNo.color(Color.Green() );
		m_txtNo.text(tdb.getText("TXT_NO") );
		m_txtNo.scale(3.0f);
		m_txtNo.x = m_bigThumbDown.x + m_bigThumbDown.width*0.5f - 100.f;
		m_txtNo.y = m_bigThumbDown.y + m_bigThumbDown.height*0.5f - 20.f;



		add(m_txtNo);
		
		// Gamepad button images under each thumb. _makeVoteIconsAppearDisappear shows these when a
		// gamepad is connected, and shows the keyboard hints otherwise.
		m_btnBigThumUp	= ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
		m_btnBigThumUp.play("XBOX_X");
		m_btnBigThumUp.x = m_bigThumbUp.x 	+ m_bigThumbUp.width*0.5f - m_btnBigThumUp.width*0.5f;
		m_btnBigThumUp.y = m_bigThumbUp.y	+ m_bigThumbUp.height 	+ m_btnBigThumUp.height;
		add (m_btnBigThumUp);
		
		m_btnBigThumDown	= ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
		m_btnBigThumDown.play("XBOX_B");
		m_btnBigThumDown.x = m_bigThumbDown.x 	+ m_bigThumbDown.width*0.5f - m_btnBigThumDown.width*0.5f;
		m_btnBigThumDown.y = m_bigThumbDown.y	+ m_bigThumbDown.height 	+ m_btnBigThumDown.height;
		add (m_btnBigThumDown);			
		
		m_btnSkip	= ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
		m_btnSkip.play("XBOX_Y");
		m_btnSkip.x = iconMiddleCenterX - m_btnSkip.width*0.5f;
		m_btnSkip.y = m_txtSkip.y + m_btnSkip.height*2.0f;
		add (m_btnSkip);	
		
		// Keyboard hints for Y, N and S. update() reads the same keys when answering a vote or a
		// delete question.
		m_txtKeyBigThumbUp = new FlxText(0.f, 0.f, 200);
		m_txtKeyBigThumbUp.alignment	= FlxText.FlxJustification.Center;
		m_txtKeyBigThumbUp.text("[Y]");
		m_txtKeyBigThumbUp.x = m_btnBigThumUp.x - 100.f + m_btnBigThumUp.width*0.5f;
		m_txtKeyBigThumbUp.y = m_btnBigThumUp.y;
		m_txtKeyBigThumbUp.scale(2.f);
		add(m_txtKeyBigThumbUp);
		
		m_txtKeyBigThumbDown = new FlxText(0.f, 0.f, 200);
		m_txtKeyBigThumbDown.alignment	= FlxText.FlxJustification.Center;
		m_txtKeyBigThumbDown.text("[N]");
		m_txtKeyBigThumbDown.x = m_btnBigThumDown.x - 100.f + m_btnBigThumDown.width*0.5f;
		m_txtKeyBigThumbDown.y = m_btnBigThumDown.y;
		m_txtKeyBigThumbDown.scale(2.f);
		add(m_txtKeyBigThumbDown);	
		
		m_txtKeySkip = new FlxText(0.f, 0.f, 200);
		m_txtKeySkip.alignment	= FlxText.FlxJustification.Center;
		m_txtKeySkip.text("[S]");
		m_txtKeySkip.x = m_btnSkip.x - 100.f + m_btnSkip.width*0.5f;
		m_txtKeySkip.y = m_btnSkip.y;
		m_txtKeySkip.scale(2.f);
		add(m_txtKeySkip);	
		
		// Add the big thumb icons last.
		add(m_bigThumbUp);
		add(m_bigThumbDown);
		
		// Starts with everything transparent: appearing with time 0 sets every alpha to 0 and
		// starts no tween.
		_makeVoteIconsAppearDisappear(true, 0.f, -1,  false);
	}


	
	
	// ------------------------------------------------------------------------
	// Make the vote icons appear or disappear.
	protected void	_makeVoteIconsAppearDisappear(boolean _bAppear, float _time, int _ysnChoiceOrNeg, boolean _bYesNoQuestion)
	{
		// alpha is the starting value: 0 when appearing and 1 when disappearing. The tweens below
		// move towards 1 - alpha.
		float alpha	= 	_bAppear ? 0.0f : 1.0f;

		// A vote uses the thumbs and the skip text. A yes/no question hides those and uses the Yes
		// and No texts instead.
		if (!_bYesNoQuestion)
		{
			m_bigThumbUp.alpha(alpha);
			m_bigThumbDown.alpha(alpha);
			m_txtSkip.alpha(alpha);
			m_txtYes.alpha(0.f);
			m_txtNo.alpha(0.f);
		}
		else
		{
			m_bigThumbUp.alpha(0.f);
			m_bigThumbDown.alpha(0.f);
			m_txtSkip.alpha(0.f);
			m_txtYes.alpha(alpha);
			m_txtNo.alpha(alpha);		
		}
		
		// Remove tweens on these objects.
		m_tweenManager.RemoveTweenable(m_btnBigThumUp);
		m_tweenManager.RemoveTweenable(m_btnBigThumDown);
		m_tweenManager.RemoveTweenable(m_txtKeyBigThumbUp);
		m_tweenManager.RemoveTweenable(m_txtKeyBigThumbDown);
		m_tweenManager.RemoveTweenable(m_txtKeySkip);
		m_tweenManager.RemoveTweenable(m_txtSkip);
		m_tweenManager.RemoveTweenable(m_btnBigThumUp);
		m_tweenManager.RemoveTweenable(m_btnBigThumDown);
		m_tweenManager.RemoveTweenable(m_btnSkip);
		
		// The Yes and No texts are untweened only for yes/no questions. A vote leaves any tween on
		// them running.
		if (_bYesNoQuestion)
		{
			m_tweenManager.RemoveTweenable(m_txtYes);
			m_tweenManager.RemoveTweenable(m_txtNo);
		}

		
		
		// Check if a gamepad is connected
		boolean bGamePad = InputManager.IsAnyGamepadConnected();
		
		// Only one set of hints is used. A connected gamepad shows the button images; otherwise
		// the keyboard texts are shown.
		if (bGamePad)
		{
			m_txtKeyBigThumbUp.alpha(0.f);
			m_txtKeyBigThumbDown.alpha(0.f);
			m_txtKeySkip.alpha(0.f);
			
			m_btnBigThumUp.alpha(alpha);
			m_btnBigThumDown.alpha(alpha);
			
			if (!_bYesNoQuestion)
				m_btnSkip.alpha(alpha);
		}
		
		if (!bGamePad)
		{
			m_txtKeyBigThumbUp.alpha(alpha);
			m_txtKeyBigThumbDown.alpha(alpha);
			if (!_bYesNoQuestion)
				m_txtKeySkip.alpha(alpha);
			
			m_btnBigThumUp.alpha(0.f);
			m_btnBigThumDown.alpha(0.f);
			m_btnSkip.alpha(0.f);		
		}

		// With time 0 the alphas set above are final. A positive time tweens them to the opposite
		// value.
		if (_time > 0.f)
		{		
			alpha = 1.0f-alpha;
			
			if (!_bYesNoQuestion)
				m_tweenManager.ToAlpha((Tweenable) m_txtSkip, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
			else
			{
				m_tweenManager.ToAlpha((Tweenable) m_txtNo, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				m_tweenManager.ToAlpha((Tweenable) m_txtYes, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
			}

			
			if (bGamePad)
			{
				if (!_bYesNoQuestion)
					m_tweenManager.ToAlpha((Tweenable) m_btnSkip, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				
				m_tweenManager.ToAlpha((Tweenable) m_btnBigThumUp, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				m_tweenManager.ToAlpha((Tweenable) m_btnBigThumDown, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
			}
			if (!bGamePad)
			{
				if (!_bYesNoQuestion)
					m_tweenManager.ToAlpha((Tweenable) m_txtKeySkip, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				m_tweenManager.ToAlpha((Tweenable) m_txtKeyBigThumbUp, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				m_tweenManager.ToAlpha((Tweenable) m_txtKeyBigThumbDown, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
			}
				
			// While appearing, the vote thumbs pulse forever with a ping-pong scale to 1.1.
			if (_bAppear)
			{	

				if (!_bYesNoQuestion)
				{
					m_tweenManager.ToScale(m_bigThumbUp, new Vector2(1.1f), 0.5f, EaseType.EASE_INOUTSIN, 0.f, LoopType.PingPong);
					m_tweenManager.ToScale(m_bigThumbDown, new Vector2(1.1f), 0.5f, EaseType.EASE_INOUTSIN, 0.f, LoopType.PingPong);
					
					m_tweenManager.ToAlpha((Tweenable) m_bigThumbUp, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
					m_tweenManager.ToAlpha((Tweenable) m_bigThumbDown, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				}
			}
			else
			{
				if (!_bYesNoQuestion)
				{
					m_tweenManager.RemoveTweenable(m_bigThumbUp);
					m_tweenManager.RemoveTweenable(m_bigThumbDown);
					
					// _ysnChoiceOrNeg 0 grows the thumbs-up and 2 grows the thumbs-down with a
					// bounce to 2.2. Skip (1) or -1 grows neither, and both thumbs still fade out.
					Tweenable _selectedTween = null;
					
					if (_ysnChoiceOrNeg == 0)
						_selectedTween 	= m_bigThumbUp;
					else if (_ysnChoiceOrNeg == 2)
						_selectedTween		= m_bigThumbDown;
					
					if (_selectedTween != null)
						m_tweenManager.ToScale(_selectedTween, new Vector2(2.2f), _time, EaseType.EASE_OUTBOUNCE, 0.f, (CallbackSimple) null);
					
					
					m_tweenManager.ToAlpha((Tweenable) m_bigThumbUp, 0.f, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
					m_tweenManager.ToAlpha((Tweenable) m_bigThumbDown, 0.f, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				}
				else
				{
					m_tweenManager.ToAlpha((Tweenable) m_txtYes, 0.f, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
					m_tweenManager.ToAlpha((Tweenable) m_txtNo, 0.f, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				}
			}
		}
	}



	
	// ------------------------------------------------------------------------
	// Build the tab entries and the shoulder button hints beside them.
	protected void	_buildTabs()
	{
		float stepx					= 150.0f;
		// centerx starts at the rightmost tab, because the loop counts down. With six tabs it
		// starts at width*0.5 + 150*5*0.5, which is the centre plus 375, and moves 150 pixels left
		// for each tab.
		float centerx				= FlxG.width*0.5f + stepx*(TabsTxtId.length-1)*0.5f;
		float centery				= 80.0f;
		
		m_txtLeftTab = new FlxText(0, 0, 100);
		m_txtRightTab = new FlxText(0, 0, 100);
		m_txtLeftTab.color(Color.Gray());
		m_txtRightTab.color(Color.Gray());
		m_txtLeftTab.scale(2.f);
		m_txtRightTab.scale(2.f);
		m_txtLeftTab.alignment 		= FlxText.FlxJustification.Right;
		m_txtRightTab.alignment 	= FlxText.FlxJustification.Left;
		
		if (InputManager.IsAnyGamepadConnected())
		{
			m_txtLeftTab.text("<LB");
			m_txtRightTab.text("RB>");
		}
		else
		{
			m_txtLeftTab.text("<" + InputManager.GetFriendlyButtonName(Buttons.LeftShoulder, true) );
			m_txtRightTab.text(InputManager.GetFriendlyButtonName(Buttons.RightShoulder, true) + ">");
		}


		
		m_tabEntriesLayer.add(m_txtLeftTab);
		m_tabEntriesLayer.add(m_txtRightTab);
		
		m_tabEntries			= new MainMenuEntry[TabsTxtId.length];
		// Only the first tab built, the last index, gets scale 0.5 and a 5-pixel text offset. With
		// six tabs that is the workshop tab; with five it is Mine.
		boolean bWorkshopentry		= true;
		for (int i=TabsTxtId.length-1; i>=0; --i)
		{	
			m_tabEntries[i] 				= new MainMenuEntry(i, m_tabEntriesLayer, m_tweenManager, eType.CommunityTab, null, null, null, bWorkshopentry ? 0.5f  :  1.0f);
			m_tabEntries[i].positionateAt(centerx, centery);
			m_tabEntries[i].setText(TabsTxtId[i]);
			m_tabEntries[i].visible(true);
			centerx 					-= stepx;
			
			if (bWorkshopentry)
				m_tabEntries[i].addOffsetToText(0, 5);
			
			bWorkshopentry = false;
		}
		
		float txtOffsetx			= 20.0f;
		float txtOffsety			= -10.0f;
		// The shoulder hints are attached to the outer edges of the first and last tab.
		m_txtLeftTab.x 				= m_tabEntries[0].getLeftX() 			- 100.f 	+ txtOffsetx;
		m_txtLeftTab.y 				= m_tabEntries[0].getCenterY() 			+ txtOffsety;
		m_txtRightTab.x 			= m_tabEntries[TabsTxtId.length-1].getRightX()	- txtOffsetx;
		m_txtRightTab.y 			= m_tabEntries[TabsTxtId.length-1].getCenterY() + txtOffsety;
	
		
		
		m_watchIdTabEntries 		= _templateWatchEntries(m_tabEntries);
		// -1 means no hover, so only the stored m_tabSelected tab is highlighted.
		_updateTabSelectionColor(-1);
		
		// With six tabs the row is wider, so the hints shrink and move inwards by 10 pixels.
		if (m_bUseWorkshop)
		{
			m_txtLeftTab.scale(1.5f);
			m_txtLeftTab.x			+= txtOffsetx*0.5f;
			m_txtRightTab.scale(1.5f);
			m_txtRightTab.x			-= txtOffsetx*0.5f;
		}
	}

 // This level has a custom BTM chest
	
	// Lists the local workspace levels on a worker thread
	protected void _loadWorkspaceThreaded()
	{	
		// Does nothing if another loader is running. m_bLoadingStuff stays set until the listing
		// callback clears it.
		if ( !m_bLoadingStuff )
		{
			m_bLoadingStuff = true;
			
			Runnable r = new Runnable() { 				
				public void run() 
				{					
					_tweenLogoOn();					
					if ( MACRO.ALLOW_SAVE_LEVEL_ON_DISK )
					{
						// After a finished playtest, the level XML is copied to the packaging
						// folder as a .dat file. _launchPackageThread later compares this copy
						// with the current file to decide whether the level must be played again
						// before upload.
						if( m_action == eLoadAction.SaveFinishedLevelContentDat )
						{							
							//copy
							byte[] content = null;
							if ( MACRO.ENCRYPT_LEVEL_EDITOR_FILES )
							{
								content = FileManager.Instance().getTextFileContentByte( "Community/MyWorkspace/" + GameVars.LastCommunityEditLevelFolderName() + "/" + GameVars.LastCommunityEditLevelXmlName() + ".xml.dat", true );
							}
							else
							{
								content = FileManager.Instance().getTextFileContentByte( "Community/MyWorkspace/" + GameVars.LastCommunityEditLevelFolderName() + "/" + GameVars.LastCommunityEditLevelXmlName() + ".xml", false );			
							}
							//paste
							FileManager.Instance().writeTextFileContent( "Community/MyWorkspace/@Packaging/" +  GameVars.LastCommunityEditLevelFolderName() + ".dat", true, new String( content ) );
		
							AchievementManager.Instance().unlockAchievement("ACH_PLAYTEST"); 
							// Asks update() to check for a queued autoplay level once the list is
							// ready.
							m_bCheckAutoplayNextlevel = true;
						}			
						
						// Lists the workspace folders; levels are named name#userId, which is the
						// form _launchLevelState splits on '#'.
						m_levelNames = FileManager.Instance().listDirectoriesLevelItem("Community/MyWorkspace", "#");
						
						// Fetches the published workshop IDs once per session. A failed fetch
						// leaves the flag unset, so the next load tries again.
						if( m_bUseWorkshop && !m_publishedWorkshopFileIDsGet )
						{							
							m_bErrorInGettingFileIDs = !( FileManager.Instance().GetWorkshopPublishedFileIDs( m_publishedWorkshopFileIDs, true ) );
														
							if( !m_bErrorInGettingFileIDs )
							{
								m_publishedWorkshopFileIDsGet = true;
							}														
						}												
					}
					else
					{
						// Without local saving, the workspace list is empty and the empty-list
						// text is shown.
						m_levelNames = new ArrayList<LevelItem>();
					}
					
					// Runs on the worker thread, so the listing-done handlers also run there.
					m_onListingDoneRepositionnate.onCallback( this, null );
				}
			};
			
			m_threadLoader = new Thread( r );
			m_threadLoader.start();
		}
	}


	
	protected void _downloadAndPlayWorkshopLevelThreaded( final LevelItem _levelItem, final long _levelFileID, final String _levelFilename )
	{	
		// Does nothing while another loader runs. The file ID and the file name select the
		// workshop download.
		if ( !m_bLoadingStuff )
		{
			m_bLoadingStuff = true;

			final String levelFilename = _levelFilename;
			final long levelFileID = _levelFileID;
			final LevelItem levelItem = _levelItem;

			Runnable r = new Runnable() 
			{ 				
				public void run() 
				{					
					_tweenLogoOn();
					// On success the item is marked up to date and the launch is left to the next
					// update(). The thread does not build the play state itself.
					if( FileManager.Instance().downloadFileFromWorkshop( levelFileID, "/Community/WorkshopLevels", levelFilename ) )
					{
						// play next frame
						if( levelItem != null )
							levelItem.upToDate( true );

						m_bLaunchSelectedLevelOnFrame = true;						
					}
					else
					{
						// On failure the logo is hidden, the entries are shown again and loading
						// is cleared, so the player can try another level.
						m_bLoadingStuff = false;
						_tweenLogoOff();
						m_entriesLayer.visible = true;
					}
				}
			};
			
			m_threadLoader = new Thread( r );
			m_threadLoader.start();
		}
	}


	
	protected void _downloadAndPlayLevelThreaded( final String _levelFilename )
	{	
		if ( !m_bLoadingStuff )
		{
			m_bLoadingStuff = true;

			final String levelFilename = _levelFilename;

			Runnable r = new Runnable() 
			{ 				
				public void run() 
				{					
					_tweenLogoOn();					
					// Same pattern for server levels: downloads into the community levels folder
					// and lets update() launch the level on the next frame.
					if( FileManager.Instance().downloadFileFromURL( levelFilename, "/Community/CommunityLevels", false ) )
					{
						// play next frame
						m_bLaunchSelectedLevelOnFrame = true;
					}
					else
					{
						m_bLoadingStuff = false;
						_tweenLogoOff();
						m_entriesLayer.visible = true;
					}
				}
			};
			
			m_threadLoader = new Thread( r );
			m_threadLoader.start();
		}
	}


	
	// Second case of loading thread ( workshop )
	protected void _loadOnlineWorkshopTabThreaded( boolean _bRepositionnateOnLastItem )
	{	
		if ( !m_bLoadingStuff )
		{
			// Stored in a field because the thread's runnable reads it to choose the repositioning
			// callback.
			m_bRepositionnateOnLastItem = _bRepositionnateOnLastItem;
			
			m_bLoadingStuff = true;

			Runnable r = new Runnable() 
			{ 				
				public void run() 
				{										
					_tweenLogoOn();
					// Grab the level saved locally
					m_levelSaveLocally = FileManager.Instance().listFilesLevelItem("Community/CommunityLevels", "#", ".btm" );
					if( m_levelSaveLocally == null )
					{
						m_levelSaveLocally = new ArrayList<LevelItem>( 10 );
					}
					
					// The tab action is refreshed here, so _updateTab below applies the workshop
					// case.
					m_lastTabAction = TabsActions[ m_tabSelected ];					

					// Records the result of the last played level, or loads the done records,
					// before the items are filled.
					_saveDoneLevelAttribs();
					
					// A null filter copies back the full list saved by a previous tab filter, so
					// the workshop tab starts from complete data.
					_filter( null );
					
							if( MACRO.DEBUG )
							{
								System.out.println( "@@ Before workshop call" );
							}
							
							// Fills the static workshop list only when it is empty. A non-empty
							// list from an earlier visit is kept.
							_fillWorkshopFilesItem();
							
							if( MACRO.DEBUG )
							{
								System.out.println( "@@ After workshop call" );
							}
					
					// With the workshop action, this copies the workshop items into m_levelNames,
					// unless m_levelNames is empty.
					_updateTab();
					
							try {
								Thread.sleep( 100 );
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						// Chooses whether the cursor returns to the last played level or starts at
						// the first entry.
						if( m_bRepositionnateOnLastItem )
						{							
							m_onListingDoneRepositionnate.onCallback( this, null );					
						}
						else
						{
							m_onListingDoneNoRepositionnate.onCallback( this, null );					
						}	
				}
			};
			
			m_threadLoader = new Thread( r );
			m_threadLoader.start();
		}
	}


	
	protected void _checkListContruction( boolean _bForceRefresh  )
	{
		boolean bNoPHPError = true;
		// Without force, reuses the three lists when all of them exist, so switching between
		// filter tabs does not query the server again.
		if( !_bForceRefresh && m_levelSaveLocally != null && m_levelNames != null && m_levelFeatured != null )
			return;

		m_levelSaveLocally = FileManager.Instance().listFilesLevelItem("Community/CommunityLevels", "#", ".btm" );
		// A missing local listing is replaced with an empty list. In both cases the server list
		// starts empty.
		if( m_levelSaveLocally != null )
		{
			m_levelNames = new ArrayList<LevelItem>( 10 );
		}
		else
		{
			m_levelSaveLocally = new ArrayList<LevelItem>( 10 );
			m_levelNames = new ArrayList<LevelItem>( 10 );
		}

		// bNoPHPError chains the server calls. After the first failure the remaining listings are
		// skipped, and the attribs below come from the local database instead.
		if( MACRO.TECH_DEMO )
		{
			if( bNoPHPError )
				bNoPHPError = FileManager.Instance().listPHPFiles("getBTM_Community_FileList", "#", ".btm", m_levelNames, null, false, true );	// download all .btm
		}	
		else
		{
			if( MACRO.DEBUG && MACRO.DEBUG_COMMUNITY )
			{
				if( bNoPHPError )
					bNoPHPError = FileManager.Instance().listPHPFiles("getBTM_Community_FileListDBG", "#", ".btm", m_levelNames, null, false, true);
			}
			else
			{
				if( bNoPHPError )
					bNoPHPError = FileManager.Instance().listPHPFiles("getBTM_Community_FileListFull", "#", ".btm", m_levelNames, null, false, true);
			}
		}
		
		// Runs after the server listing is fetched, so local downloads missing from it are
		// deleted.
		_cleanLevelSavedLocally();

		// Featured items are fetched into a new list each time, with different listing flags from
		// the full list.
		m_levelFeatured = new ArrayList<LevelItem>(20);
		if( MACRO.TECH_DEMO )
		{						
			if( bNoPHPError )
				bNoPHPError = FileManager.Instance().listPHPFiles("getBTM_Community_FileListFeatured", "#", ".btm", m_levelFeatured, null, true, false);
		}
		else
		{
			if( bNoPHPError )
				bNoPHPError = FileManager.Instance().listPHPFiles("getBTM_Community_FileListFeaturedFull", "#", ".btm", m_levelFeatured, null, true, false );
		}
		
		// Grab all the attribut comming from PHPFiles or local if no connection
		FileManager.Instance().listPHPLevelAttribs( m_levelNames, "Community/CommunityLevels/_LocalLevelAttribsDB", !bNoPHPError );		
		
		//Grab the thumb of the level
		if( bNoPHPError )
		{			
			// Thumbnails are fetched only while the server calls are still succeeding.
			bNoPHPError = FileManager.Instance().listPHPThumbs( m_levelNames );
		}

		// Date order
		Collections.sort( m_levelNames, new LevelItemDateComparator() );
	}


	
	protected void _loadOnlineTabThreaded( boolean _bRepositionnateOnLastItem )
	{	
		// Used for the Featured, Top, DL and Mine tabs. It reuses cached lists, restores the full
		// list and then applies the tab's filter or order.
		if ( !m_bLoadingStuff )
		{
			m_bRepositionnateOnLastItem = _bRepositionnateOnLastItem;
			
			m_bLoadingStuff = true;
			
			Runnable r = new Runnable() 
			{ 				
				public void run() 
				{
					_tweenLogoOn();

					m_lastTabAction = TabsActions[ m_tabSelected ];					
					
					// Without force, the lists from the last online load are reused.
					_checkListContruction(false);
					
					_filter( null );
			
					_updateTab();
					
					try {
						Thread.sleep( 100 );
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if( m_bRepositionnateOnLastItem )
					{
						m_onListingDoneRepositionnate.onCallback( this, null );					
					}
					else
					{
						m_onListingDoneNoRepositionnate.onCallback( this, null );					
					}
				}
			};

			m_threadLoader = new Thread( r );
			m_threadLoader.start();
		}
	}



	/**
	 * Builds the workshop level items from the subscribed workshop file descriptions
	 */
	protected void _fillWorkshopFilesItem()
	{
		// Creates the static list once. A non-empty list is kept, and only the done records are
		// refreshed. An empty list is rebuilt from the subscribed workshop files.
		if( m_levelWorkshop == null )
		{
			m_levelWorkshop = new ArrayList<LevelItem>( 20 );
		}
		else 
		{	
			if( m_levelWorkshop.size() > 0 )
			{			
				_saveDoneLevelAttribs();
				return;
			}
			
			m_levelWorkshop.clear();
		}
		
		// Each row is a string array indexed by the GameVars ATTRIB_ constants: cloud filename,
		// dates, IDs, votes, tags, title and creator.
		String [][] fileDesc = FileManager.Instance().GetWorkshopFileSuscribedDescs( "level" );		
		if( fileDesc != null && fileDesc.length > 0 )
		{					
			for( int i = 0; i < fileDesc.length; i++ )
			{
				String [] attribs = fileDesc[ i ];
				if( attribs != null && attribs.length > 0 )					
				{					
					// Splits at the last '/': for 'a/b/c.btm' the path is 'a/b' and the filename
					// is 'c.btm'. A name without '/' is kept whole.
					String workshopPath = attribs[ GameVars.ATTRIB_CLOUD_FILENAME ];
					if( workshopPath.contains( "/" ) )
						workshopPath = workshopPath.substring( 0, workshopPath.lastIndexOf( "/" ) );						
					else
						workshopPath = "";
				
					String worshopFilename = attribs[ GameVars.ATTRIB_CLOUD_FILENAME ];
					if( worshopFilename.contains( "/" ) )
						worshopFilename = worshopFilename.substring( worshopFilename.lastIndexOf( "/" ) + 1 );
					
					long lastModifiedDate = 0L;
					try
					{
						// If the date cannot be parsed it stays 0. A local copy is then never
						// older than it and counts as up to date.
						lastModifiedDate = Long.parseLong( attribs[ GameVars.ATTRIB_LAST_MODIFIED ] ) * 1000L; // steam is on second, java file date on millis										
					}
					catch ( Exception _ex )
					{														
					}
									
					LevelItem newItem= new LevelItem( worshopFilename, lastModifiedDate  );
					
					long fileID = 0L;	
					try
					{
						// A failed parse leaves the file ID at 0. If the first vote parse fails
						// both counts stay 0; if only the second fails, the up count is kept.
						fileID = Long.parseLong( attribs[ GameVars.ATTRIB_FILEID ] );
					}
					catch ( Exception _ex )
					{
						_ex.printStackTrace();
					}
					
					int thumbsUp = 0;
					int thumbsDown = 0;
					try
					{												
						thumbsUp = Integer.parseInt( attribs[ GameVars.ATTRIB_VOTE_FOR ] );
						thumbsDown = Integer.parseInt( attribs[ GameVars.ATTRIB_VOTE_AGAINST ] );
					}
					catch ( Exception _ex )
					{
						_ex.printStackTrace();
					}					
							
					String wsFilename = attribs[ GameVars.ATTRIB_CLOUD_FILENAME ];
					if( wsFilename.contains( "/" ) )
						wsFilename = wsFilename.substring( wsFilename.lastIndexOf( "/" ) + 1);
						
					//Check if the workshop level is available locally
					File localFile = FileManager.Instance().GetFile( null, "Community/WorkshopLevels", wsFilename );
												
					// The local copy must be a regular file. Its presence shows the local icon in
					// the list.
					if( localFile != null && localFile.exists() && localFile.isFile() )
					{
						newItem.WorkshopSaveLocally( true );
						long localLastModifiedData = localFile.lastModified();
						
						if( MACRO.DEBUG )
							System.out.println( "Date comparison for " + attribs[ GameVars.ATTRIB_TITLE ] + ": local " + localLastModifiedData + " / workshop " + lastModifiedDate );
						
						// Example: a workshop time of 1,000 seconds becomes 1,000,000 ms, so a
						// local file dated 999,000 ms is older and shows the update icon.
						if( localLastModifiedData < lastModifiedDate )
						{
							newItem.upToDate( false );	
						}
						else
						{
							newItem.upToDate( true );
						}	
					}
					else
					{												
						newItem.upToDate( false );
					}
					
					// Add tags to workshop items
					String tags = attribs[ GameVars.ATTRIB_TAGS ];
					// Tags mark star challenges (par 1) and custom-chest levels. Items without
					// tags keep the LevelItem defaults.
					if( tags != null )
					{
						newItem.WorkshopTags( tags );

						if( newItem.HasWorkshopTag( Tag_Star_Challenge ) )
						{
							newItem.par( 1 );
						}
						
						if( newItem.HasWorkshopTag( Tag_Custom_BTM ) )
						{
							newItem.hasCustomChest( true );
						}
					}
					
				
					// Sets ID, file name, title, creator and vote counts. The item is added even
					// when a parse above failed.
					newItem.WorkshopInit( fileID, wsFilename, attribs[ GameVars.ATTRIB_TITLE ], attribs[ GameVars.ATTRIB_CREATOR ], thumbsUp, thumbsDown );								
				
					m_levelWorkshop.add( newItem );																										
				}
			}
		}
	}


	
	protected void _updateTab()
	{
		// TabAction_ShowAll falls to the default case, so the full list keeps its date order.
		switch( m_lastTabAction )
		{
			case TabAction_ShowFeatured:
				_showFeaturedLevels();
				break;
				
			case TabAction_ShowTopRated:
				_orderByTopRated();
				break;
				
			case TabAction_ShowDL:
				_showDLlevels();
				break;
				
			case TabAction_ShowMine:
				_showMyCreationOnly();			
				break;
				
			case TabAction_ShowWorkshop:
				_showWorkshop();
				break;
				
			default:
				// do nothing
				break;
		}
	}


	
	protected void _orderByTopRated()
	{		
		// Sorts in place with the rating comparator. Unlike the filter tabs, it saves no backup.
		if( m_levelNames != null && m_levelNames.size() > 0 )
		{
			Collections.sort( m_levelNames, new LevelItemRateComparator());
		}
	}


	
	protected void _showWorkshop()
	{	
		// Replaces the shown items with the workshop list and saves the old list as the backup.
		// When m_levelNames is empty, nothing is replaced.
		if( m_levelNames != null && m_levelNames.size() > 0 && m_levelWorkshop != null )
		{
			m_levelNamesBackupSearch = new ArrayList<LevelItem>( m_levelNames );
			m_levelNames.clear();			
			for( LevelItem item : m_levelWorkshop )
			{
				m_levelNames.add( item );
			}
		}
	}


	
	protected void _showMyCreationOnly()
	{
		// Keeps items whose file name contains the player's user ID. Workspace folders are named
		// name#userId, so the player's own uploads match.
		if( m_levelNames != null && m_levelNames.size() > 0 )
		{
			m_levelNamesBackupSearch = new ArrayList<LevelItem>( m_levelNames );
			m_levelNames.clear();		
			String userId = GameVars.UserID();
			for( LevelItem item : m_levelNamesBackupSearch )
			{
				if( item.LevelFileName().contains( userId ) )
				{
					m_levelNames.add( item );
				}
			}
		}
	}


	
	protected void _showFeaturedLevels()
	{
		// Keeps items also found in the featured list, using ArrayList.contains and so LevelItem
		// equality. With no featured items the shown list becomes empty.
		if( m_levelNames != null && m_levelNames.size() > 0 )
		{
			m_levelNamesBackupSearch = new ArrayList<LevelItem>( m_levelNames );
			m_levelNames.clear();
			
			if( m_levelFeatured.size() > 0 )
			{
				for( LevelItem item : m_levelNamesBackupSearch )
				{
					if( m_levelFeatured.contains( item ) )
					{
						m_levelNames.add( item );
					}
				}			
			}
		}
	}


	
	protected void _showDLlevels()
	{
		// Keeps only downloaded items. With no downloads the shown list becomes empty.
		if( m_levelNames != null && m_levelNames.size() > 0 )
		{
			m_levelNamesBackupSearch = new ArrayList<LevelItem>( m_levelNames );
			m_levelNames.clear();
			
			if( m_levelSaveLocally.size() > 0 )
			{
				for( LevelItem item : m_levelNamesBackupSearch )
				{
					if( m_levelSaveLocally.contains( item ) )
					{
						m_levelNames.add( item );
					}
				}			
			}
		}
	}

	
	
	/**
	 * Rebuilds the online level list on a worker thread
	 */
	protected void _loadOnlineThreaded( final boolean _repositionnateOnLastItem )
	{	
		// Used for the All tab and for the first online load. It always forces a fresh server
		// listing.
		if ( !m_bLoadingStuff )
		{
			m_bLoadingStuff = true;
			
			Runnable r = new Runnable() 
			{ 				
				public void run() 
				{
					_tweenLogoOn();

					_checkListContruction(true);

					_saveDoneLevelAttribs();					
															
					// Reopening on a remembered filter tab highlights that tab and applies its
					// filter to the new listing.
					if( m_tabSelected != 0 ) // 0 is all
					{
						_updateTabSelectionColor( m_tabSelected );
						_updateTab();
					}
					
					m_onListingDoneRepositionnate.onCallback( this, null );
				}
			};

			m_threadLoader = new Thread( r );
			m_threadLoader.start();
		}
	}


	
	protected void _saveDoneLevelAttribs()
	{
		// Only right after a community level is played: records the level as done and merges its
		// chest and par results. Any other start action loads both records from disk instead.
		if(m_action == eLoadAction.CommunityLevelDone) 
		{
			String lastPlayedLevelName = GameVars.LastCommunityPlayedLevelArchiveName();
			// Adds the name only once, and rewrites the done file only when the list changed.
			if(false == m_finishedLevels.contains(lastPlayedLevelName))
			{
				m_finishedLevels.add(GameVars.LastCommunityPlayedLevelArchiveName());
				FileManager.Instance().writeCommaSeparatedValue("Community/CommunityLevels/_Done", m_finishedLevels);
			}
			
			if(null != lastPlayedLevelName)
			{
				LevelItemAttribs levelAttribs = m_finishedLevelsAttribs.get(lastPlayedLevelName);
				LevelItem levelItem = _linearSearchLevelItem(lastPlayedLevelName);
				// The lookup matches by prefix, so the item's file name must start with the
				// archive name for its results to apply.
				if((null != levelItem) && (levelItem.LevelFileName().startsWith(lastPlayedLevelName)))
				{	
					boolean bRefreshAttribs = false;
					
					// A custom chest found now is recorded only if it was not already recorded.
					if((levelItem.hasCustomChest()) && (true == GameVars.LastCommunityPlayedLevelBTMChestFound()))
					{
						if(( null == levelAttribs ) || ( false == levelAttribs.customChest() ) )
						{
							bRefreshAttribs = true;
							levelItem.customChestFound(true);
						}
					}
					// Workshop levels take the par value that was requested
					
					if (levelItem.IsWorkshop()) 
					{
						// A negative requested par means none was handed over, so the item's par
						// is kept.
						if(levelItem.par() != GameVars.LastCommunityPlayedParRequestedValue())
						{
							if (GameVars.LastCommunityPlayedParRequestedValue() >= 0) {
								levelItem.par(GameVars.LastCommunityPlayedParRequestedValue());
							}
						}
					}
					
					// Example: par 3, played value 4 and best 2 pass both tests, because 4 >= 3
					// and 4 > 2. If the stored par is at most 4, the best becomes 4.
					if(levelItem.par() != 0)
					{
						// PAR - BEST PAR update
						if ((GameVars.LastCommunityPlayedLevelParValue() >= levelItem.par()) && (GameVars.LastCommunityPlayedLevelParValue() > levelItem.bestPar()))
						{
							if(null == levelAttribs || levelAttribs.par() <= GameVars.LastCommunityPlayedLevelParValue())
							{
								bRefreshAttribs = true;
								levelItem.bestPar(GameVars.LastCommunityPlayedLevelParValue());
							}
						}
					}

					if(bRefreshAttribs)
					{
						// Looks up the record again and creates it if missing. Otherwise it keeps
						// the chest once found, raises the stored par only upward, and overwrites
						// the requested par.
						levelAttribs = m_finishedLevelsAttribs.get(lastPlayedLevelName);
						if(null == levelAttribs)
						{
							levelAttribs = new LevelItemAttribs(
									GameVars.LastCommunityPlayedLevelParValue(),
									GameVars.LastCommunityPlayedLevelBTMChestFound(),
									GameVars.LastCommunityPlayedParRequestedValue()); 
							m_finishedLevelsAttribs.put(lastPlayedLevelName, levelAttribs);
						}
						else
						{
							if(false == levelAttribs.customChest())
							{
								levelAttribs.customChest( GameVars.LastCommunityPlayedLevelBTMChestFound() );
							}
							if(levelAttribs.par() < GameVars.LastCommunityPlayedLevelParValue())
							{
								levelAttribs.par( GameVars.LastCommunityPlayedLevelParValue() );
							}
							levelAttribs.parRequested( GameVars.LastCommunityPlayedParRequestedValue() );
						}
						_writeDoneLevelAttribs();
					}
	 
					// Resets the handed-over results, so a later visit does not apply them a
					// second time.
					GameVars.LastCommunityPlayedParRequestedValue(-1);
					GameVars.LastCommunityPlayedLevelParValue(0);
					GameVars.LastCommunityPlayedLevelBTMChestFound(false);
				} 
			}
		}
		else
		{
			// Reads the done list into the static list and loads the attribs only if the map is
			// still empty.
			FileManager.Instance().readCommaSeparatedValue("Community/CommunityLevels/_Done", m_finishedLevels, true);
			_recoverDoneLevelAttribs();
		}
	}


	
	protected void _cleanLevelSavedLocally()
	{
		// Returns when either list is empty, so a failed or empty server listing does not remove
		// every download.
		if ((null == m_levelSaveLocally) ||
			(m_levelSaveLocally.size() <= 0) ||
			(null == m_levelNames) ||
			(m_levelNames.size() <= 0)) return;

		for (int i = 0; i < m_levelSaveLocally.size(); i++)
		{
			LevelItem levelItem = (LevelItem)m_levelSaveLocally.get(i);
			if (!m_levelNames.contains(levelItem))
			{
				if (!FileManager.Instance().deleteFile("/Community/CommunityLevels/" + levelItem.LevelFileName()))
				{
					System.out.println("Suppressing level fail: " + levelItem.LevelFileName());
				}
				m_levelSaveLocally.remove(levelItem);
				// Steps back after the removal, because the next item has moved down into index i.
				--i;
			}
		}
	}



	protected boolean _dirtyContains(ArrayList<LevelItem> _listToSearch, LevelItem _levelItem)
	{
		_levelItem.LevelFileName().contains("100 TNT");
		// Matches when compareTo returns 0, rather than using equals as ArrayList.contains does.
		for (int i = 0; i < _listToSearch.size(); i++)
		{
			LevelItem levelItem = (LevelItem)_listToSearch.get(i);
			levelItem.LevelFileName().contains("100 TNT");

			if (_levelItem.compareTo(levelItem) == 0)
			{
				return true;
			}
		}
		return false;
	}



	protected void _writeDoneLevelAttribs()
	{
		// Writes each entry as name|chest|par|parRequested, for example 'Cave|1|4|-1', and
		// rewrites the whole file each time.
		ArrayList<String> listToFill = new ArrayList<String>(20);
		   for (Map.Entry<String, LevelItemAttribs> entry: m_finishedLevelsAttribs.entrySet() ){
			   String key = (String)entry.getKey();
			   LevelItemAttribs itemAttribs = (LevelItemAttribs)entry.getValue();
		   
			key += "|" + (itemAttribs.customChest() ? "1" : "0");
			key += "|" + itemAttribs.par();
			key += "|" + itemAttribs.parRequested();
			listToFill.add( key );
		}
		FileManager.Instance().writeCommaSeparatedValue("Community/CommunityLevels/_DoneAttribs", listToFill);
	}



	protected void _recoverDoneLevelAttribs()
	{
		// Loads only when the map is empty, so records made during this session are not replaced
		// by older ones from disk.
		if ( m_finishedLevelsAttribs.size() == 0 )
		{
			ArrayList<String> listToFill = new ArrayList<String>(20);
			FileManager.Instance().readCommaSeparatedValue("Community/CommunityLevels/_DoneAttribs", listToFill, true);
					
			for ( int i = 0; i < listToFill.size(); ++i )
			{
				String data = listToFill.get(i);
				String[] arrayDatas = data.split("\\|");
				// levelName|customChestfound?|parvalue
				// levelName|customChestfound?|parvalue|parRequestedvalue
				if ( ( null != arrayDatas ) && ( arrayDatas.length > 2 ) )
				{
					// Rows with three fields are in the older format and get parRequested -1. Rows
					// with fewer than three fields are skipped.
					String levelName = arrayDatas[0];
					String customChestFound = arrayDatas[1];
					String bestParStr = arrayDatas[2];
					String parRequestedStr = "-1";
					if ( arrayDatas.length > 3 )
					{
						parRequestedStr = arrayDatas[3];
					}
					
					m_finishedLevelsAttribs.put( levelName, 
							new LevelItemAttribs(
									Integer.parseInt( bestParStr ), 
									Integer.parseInt( customChestFound ) > 0 ? true : false,
									Integer.parseInt(parRequestedStr) ) );
				}
			}
		}
	}



	protected void _buildAskUI()
	{
		// The answer bar is drawn at 55% of the screen height and the question at 50%, both raised
		// by 60 pixels.
		float offsety = -60;
		float percYAnswer = 0.55f;
		m_backgroundQuestion = new FlxSprite();
		m_backgroundQuestion.createGraphic(FlxG.width, FlxG.height,
				Color.Black());
		m_backgroundQuestion.scrollFactor = Vector2.Zero();
		m_backgroundQuestion.alpha(0.8f);
		m_backgroundQuestion.visible = false;
		add(m_backgroundQuestion);

		m_txtAskQuestion = new FlxText(0, 0, FlxG.width);
		m_txtAskQuestion.alignment = FlxText.FlxJustification.Center;
		m_txtAskQuestion.color(Color.YellowSub());
		m_txtAskQuestion.scale(3f);
		m_txtAskQuestion.y = FlxG.height * 0.5f + offsety;
		m_txtAskQuestion.text("Sample question?");
		m_txtAskQuestion.visible = false;
		add(m_txtAskQuestion);

		m_backgroundAnwser = new FlxSprite();
		m_backgroundAnwser.createGraphic((int) (FlxG.width * 0.5f), 30,
				Color.Gray());
		m_backgroundAnwser.scrollFactor = Vector2.Zero();
		m_backgroundAnwser.x = FlxG.width * 0.5f - m_backgroundAnwser.width * 0.5f;
		m_backgroundAnwser.y = FlxG.height * percYAnswer + offsety;
		m_backgroundAnwser.visible = false;
		add(m_backgroundAnwser);

		m_txtAnwser = new FlxText(0, 0, FlxG.width);
		m_txtAnwser.alignment = FlxText.FlxJustification.Center;
		m_txtAnwser.color(Color.White());
		m_txtAnwser.scale(2f);
		m_txtAnwser.y = FlxG.height * percYAnswer + offsety;
		m_txtAnwser.text("Sample answer");
		m_txtAnwser.visible = false;
		add(m_txtAnwser);

		// The vote widgets are added after the overlay sprites, so they are listed above them.
		_buildIcons();
	}



	protected void _makeQuestionAppear(String _question, boolean _bTweenApparition, String _subFakeAwnserOrNil)
	{
		m_txtAskQuestion.text(_question);
		m_backgroundQuestion.visible = true;
		m_txtAskQuestion.visible = true;

		// Prompts without a typed answer pass text here. A single space, as used by the vote
		// prompt, hides the answer bar and shows an empty line.
		if (null != _subFakeAwnserOrNil && _subFakeAwnserOrNil.length() > 0)
		{
			// a given answer is shown as plain text, without the answer field
			m_backgroundAnwser.visible = false;
			m_txtAnwser.text(_subFakeAwnserOrNil);
		}
		else
		{
			m_backgroundAnwser.visible = true;
			m_txtAnwser.text("");
		}
		m_txtAnwser.visible = true;

		// With tweening the widgets start transparent and fade in over 0.25 seconds. The
		// background stops at 0.8 opacity, like the built overlay.
		float alpha = _bTweenApparition ? 0.0f : 1.0f;
		m_backgroundQuestion.alpha(alpha);
		m_txtAskQuestion.alpha(alpha);
		m_backgroundAnwser.alpha(alpha);
		m_txtAnwser.alpha(alpha);

		if (_bTweenApparition)
		{
			m_tweenManager.RemoveTweenable(m_backgroundQuestion);
			m_tweenManager.RemoveTweenable(m_txtAskQuestion);
			m_tweenManager.RemoveTweenable(m_backgroundAnwser);
			m_tweenManager.RemoveTweenable(m_txtAnwser);

			float timeFade = 0.25f;

			// backgrounds fading in
			m_tweenManager.ToAlpha((Tweenable) m_backgroundQuestion, 0.8f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);
			m_tweenManager.ToAlpha((Tweenable) m_txtAskQuestion, 1.0f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);

			m_tweenManager.ToAlpha((Tweenable) m_backgroundAnwser, 1.0f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);
			m_tweenManager.ToAlpha((Tweenable) m_txtAnwser, 1.0f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);
		}
	}



	protected void _reEnableMenuInputs()
	{
		// Clears the ask state and gives input back to the corner icons, without touching the
		// overlay widgets.
		m_askedType = eAskStuffType.eAskStuffType_None;
		m_bAskThing = false;
		m_bAskThingTriggered = false;
		_templateAllowIconListening(true);
	}



	protected void _makeQuestionDisappear(boolean _bTween)
	{
		// Clears the ask state at once, even while the fade is still running, so the next update()
		// no longer treats key presses as answers.
		m_askedType = eAskStuffType.eAskStuffType_None;
		m_bAskThing = false;
		m_bAskThingTriggered = false;

		float alpha = _bTween ? 1.0f : 0.0f;

		// Fades every overlay widget to 0. Without tweening the alphas are set to 0 at once, and
		// the widgets stay visible but transparent.
		if (_bTween == true)
		{
			m_tweenManager.RemoveTweenable(m_backgroundQuestion);
			m_tweenManager.RemoveTweenable(m_txtAskQuestion);
			m_tweenManager.RemoveTweenable(m_backgroundAnwser);
			m_tweenManager.RemoveTweenable(m_txtAnwser);

			float timeFade = 0.25f;

			// backgrounds fading out
			m_tweenManager.ToAlpha((Tweenable) m_backgroundQuestion, 0.0f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);
			m_tweenManager.ToAlpha((Tweenable) m_txtAskQuestion, 0.0f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);

			m_tweenManager.ToAlpha((Tweenable) m_backgroundAnwser, 0.0f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);
			m_tweenManager.ToAlpha((Tweenable) m_txtAnwser, 0.0f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);
		}
		else
		{
			m_backgroundQuestion.alpha(alpha);
			m_txtAskQuestion.alpha(alpha);
			m_backgroundAnwser.alpha(alpha);
			m_txtAnwser.alpha(alpha);
		}
	}


	
	protected void _initInfos(int _idPageOrZero, int _idEntryOrZero)
	{
		// A page of 0 or less becomes page 1, and an entry of 0 or less becomes slot 0. The page
		// count is then recomputed from m_levelNames.
		m_idPage = _idPageOrZero > 0 ? _idPageOrZero : 1;
		_computeNumPage();
		_updateEntriesInfoAndVisibility();
		_updatePageInfo();

		_selectEntry(_idEntryOrZero > 0 ? _idEntryOrZero : 0);
	}


	
	protected void _repositionnateCursorOnlastKnownEntry(boolean _bRepositionnateOnLastKnown)
	{
		ArrayList<LevelItem> listToSearch = null;
		// The workshop tab searches the static workshop list; every other view searches the shown
		// list. An empty list leaves the cursor as it was.
		if (_isWorkshopTabSelected())
		{
			listToSearch = m_levelWorkshop;
		}
		else
		{
			listToSearch = m_levelNames;
		}
		if (null == listToSearch)
		{
			return;
		}
		if (listToSearch.size() == 0) return;

		{
			LevelItem curLI = null;
			String curName = null;
			int index = 0;
			int page = 0;
			if (_bRepositionnateOnLastKnown)
			{
				if (m_bOnlineBrowsing)
				{
					// Online items are stored with the .btm extension, so the played archive name
					// needs it added. Local items are matched by folder name.
					curName = GameVars.LastCommunityPlayedLevelArchiveName() + ".btm";
				}
				else
				{
					curName = GameVars.LastCommunityEditLevelFolderName();
				}

				if (null != curName && curName.length() > 0)
				{
					for(LevelItem levelItem : listToSearch)
					{
						if (levelItem.LevelFileName().equals(curName))
						{
							curLI = levelItem;
							break;
						}
						++index;
					}
				}
			}
			// If nothing matches, index 7 counted past every item falls back to 0. A match at
			// index 7 gives page 7/5+1 = 2 and slot 7%5 = 2.
			if (null == curLI) index = 0;
			if (index >= 0)
			{
				page = index / NumEntriesMaxPerPage +1;
				index = index % NumEntriesMaxPerPage;
			}
			// hard reset
			_initInfos(page, index);
			_updateEntriesInfoAndVisibility();
			_updateCursorPos();
		}
	}



	protected void _onUploadDone()
	{
		m_bLoadingStuff = false;
		// These upload callbacks run on the packaging thread. They clear loading, restore the
		// cursor and queue the success or failure message for update().
		_repositionnateCursorOnlastKnownEntry(true);
		
		_tweenLogoOff();
		_triggerAsk(eAskStuffType.eAskStuffType_LevelSubmitted);
	}


	protected void _onUploadFailed()
	{
		m_bLoadingStuff = false;

		_repositionnateCursorOnlastKnownEntry(true);
		
		_tweenLogoOff();
		_triggerAsk(eAskStuffType.eAskStuffType_LevelSubmittedFailed);
	}


	protected void _onUploadFail()
	{
		// Clears loading and hides the logo, but does not restore the entries layer.
		m_bLoadingStuff = false;
		_tweenLogoOff();
	}


	protected void _onUploadLevelNeedToBePlayed()
	{
		// The packaging thread found that the level must be played before upload; update() then
		// shows the play prompt.
		m_bLoadingStuff = false;
		_tweenLogoOff();
		_triggerAsk(eAskStuffType.eAskStuffType_RequirePlay);
	}


	protected void _onUploadLevelNeedToBeScreenshoted()
	{
		m_bLoadingStuff = false;
		_tweenLogoOff();
		_triggerAsk(eAskStuffType.eAskStuffType_RequireScreenshot);
	}



	protected void _checkLevelErrorMessage()
	{
		// Set when a play attempt was refused because the level needs a newer game version; the
		// prompt shows both versions.
		if (m_action == eLoadAction.ErrorTryToLoadLevelFromFuture)
		{
			_triggerAsk(eAskStuffType.eAskStuffType_LevelFromTheFuture);
		}
	}



	protected void _onListingDone( boolean _repositionnate )
	{
		// With no list yet, the workshop tab falls back to a copy of the workshop items. Any other
		// view returns, leaving loading set and the logo shown.
		if ( m_levelNames == null )
		{
			if ( !_isWorkshopTabSelected() || m_levelWorkshop == null )
			{
				return;
			}
			else
			{
				m_levelNames = new ArrayList<LevelItem>( m_levelWorkshop );
			}
		}
		
		// An empty list shows the empty-bank text and hides the entries.
		m_bSomethingInBase = m_levelNames.size() > 0;
		
		if ( !m_bSomethingInBase )
		{

			if ( _isWorkshopTabSelected() )
			{
				m_txtEmptyBank.UseSpecialBalises = true;
				m_txtEmptyBank.text( TextDataBase.Instance().getText("TXT_NOTHING_YET_WS") );
			}
			else
			{
				m_txtEmptyBank.text( TextDataBase.Instance().getText("TXT_NOTHING_YET") );
			}

			m_txtEmptyBank.visible = true;
			m_entriesLayer.visible = false;
		}
		else
		{
			
			// empty bank not visible
			m_txtEmptyBank.visible = false;
			
			m_entriesLayer.visible = true;
		}
		
		// Loading is cleared before the repositioning, because later calls such as _onSharePressed
		// check this flag.
		m_bLoadingStuff = false;
		
		_repositionnateCursorOnlastKnownEntry( _repositionnate );
		
		_tweenLogoOff();
		
		if ( !m_bOnlineBrowsing )
		{
			// After a playtest that was started for upload, or after a screenshot taken for
			// upload, the share step runs again automatically.
			if ( m_action == eLoadAction.SaveFinishedLevelContentDat && m_actionDeferred == eLoadAction.Upload )
			{
				_onSharePressed();
			}
			else if ( m_actionDeferred == eLoadAction.UploadAfterScreenshot )
			{
				_onSharePressed();
			}
			
			if ( m_bUseWorkshop && m_uploadingMode != null )
			{
				_updateSubmitMode();
				m_uploadingMode.visible = true;
			}
		}
		else if ( m_action == eLoadAction.CommunityLevelDone )
		{
			// Back from a workshop level: reports the play to the workshop API for the selected
			// item.
			if ( _isWorkshopTabSelected() )
			{
				LevelItem levelItem = _getSelectedLevelItem();	
				if ( levelItem != null && levelItem.IsWorkshop() )
				{
					GameAPIManager.GameAPI().SetUserPublishedFileAction( levelItem.WorkshopFileID(), true, true );
				}
			}
			
			String lastPlayedLevel = GameVars.LastCommunityPlayedLevelArchiveName();
			if ( lastPlayedLevel != null )
			{
				// Only levels whose archive name lacks the player's user ID are offered for
				// rating. The player's own levels go straight to the autoplay check.
				if ( !lastPlayedLevel.contains(GameVars.UserID()) )
				{
					_triggerAsk( eAskStuffType.eAskStuffType_Rate );
				}
				else
				{ 
					// the user played his own level
					m_bCheckAutoplayNextlevel = true;
				}
			}
		}
		
		
		// The deferred action is used once and cleared, whatever branch ran.
		m_actionDeferred = eLoadAction.None;
	}


	
	protected void _tweenLogoOn()
	{
		// Hides the entries while loading. The listing callback or the download failure paths show
		// them again.
		m_entriesLayer.visible = false;
		m_logoLoading.visible = true;
		
		m_logoLoading.alpha( 0.0f );
		// The logo fades in and then pulses forever with a ping-pong bounce, until _tweenLogoOff
		// removes the tweens.
		m_logoLoading.scale( 1.0f );
		
		m_tweenManager.RemoveTweenable(m_logoLoading); // kill any tweening	
		
		m_tweenManager.ToAlpha( (Tweenable) m_logoLoading, 1.0f, 0.1f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null );
		m_tweenManager.ToAlpha( (Tweenable) m_logoLoading, 1.0f, 0.1f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null );
		m_tweenManager.ToScale( m_logoLoading, new Vector2( 1.2f ), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0.0f, TweenManager.LoopType.PingPong );
		
	}


	
	protected void _tweenLogoOff()
	{
		// Removing the tweens stops the pulse. The logo only fades out and stays visible at alpha
		// 0.
		m_tweenManager.RemoveTweenable(m_logoLoading); // kill any tweening	
		m_tweenManager.ToAlpha( (Tweenable) m_logoLoading, 0.0f, 0.1f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null );
	}




	void _computeNumPage()
	{
		// Rounds up: 11 items give 11/5 = 2 pages plus 1 for the remainder, so 3. An empty list
		// gives 0.
		m_numPage = m_levelNames.size() / NumEntriesMaxPerPage;
		if ( ( m_levelNames.size() % NumEntriesMaxPerPage ) != 0 )
		{
			m_numPage++;
		}
	}




	int _getIndexLevelOnPage()
	{
		// Index of the selected item in m_levelNames. Page 2, slot 3 gives (2-1)*5+3 = 8. No
		// selection counts as slot 0.
		return ( m_idPage - 1 ) * NumEntriesMaxPerPage + ( m_menuEntrySelected >= 0 ? m_menuEntrySelected : 0 );
	}




	int _getFirstIndexLevelOnPage()
	{
		return ( m_idPage - 1 ) * NumEntriesMaxPerPage;
	}




	protected void _selectEntry( int _slot )
	{
		// Does nothing on an empty list or on the slot already selected, so the cursor tween does
		// not restart.
		if ( !m_bSomethingInBase )
		{
			return;
		}

		if ( _slot == m_menuEntrySelected )
		{
			return;
		}

		m_menuEntrySelectedOld = m_menuEntrySelected;

		m_menuEntrySelected = _slot;

		_updateCursorPos( );

		_tiltCursors( );

		_selectNewUnselectOldEntry( );
	}




	void _selectNewUnselectOldEntry()
	{
		// Selects the new slot and unselects the old one, checking that each slot index is within
		// the entry array.
		if ( !m_bSomethingInBase )
		{
			return;
		}

		// select new
		if ( m_menuEntrySelected >= 0 && m_menuEntrySelected < m_menuEntries.length )
		{
			m_menuEntries[ m_menuEntrySelected ].select();
		}

		// unselect old
		if ( m_menuEntrySelectedOld != m_menuEntrySelected && m_menuEntrySelectedOld >= 0 && m_menuEntrySelectedOld < m_menuEntries.length )
		{
			m_menuEntries[ m_menuEntrySelectedOld ].unselect();
		}
	}




	void _recomputeSelectEntryOnNewPage()
	{
		if ( !m_bSomethingInBase )
		{
			return;
		}

		// compute the last visible entry
		int maxMenuEntry = 0;
		// Finds the last visible slot, stopping at the first hidden one. On a last page with two
		// items it is slot 1, and a selection on slot 4 moves there.
		for( int i = 0; i < NumEntriesMaxPerPage; i++ )
		{
			if ( m_menuEntries[i].visible() == false )
			{
				break;
			}
			maxMenuEntry = i;
		}
		if ( maxMenuEntry < m_menuEntrySelected )
		{
			_selectEntry( maxMenuEntry );
		}
	}




	void _updateCursorPos()
	{
		if ( !m_bSomethingInBase )
		{
			return;
		}

		m_cursorLeft.visible = true;
		m_cursorRight.visible =true;

		// Reads m_menuEntries[m_menuEntrySelected] directly, so a non-empty list must already have
		// a selection of 0 or more.
		m_cursorLeft.x = m_menuEntries[m_menuEntrySelected].getLeftX() - m_cursorLeft.width * 0.5f;
		m_cursorRight.x = m_menuEntries[m_menuEntrySelected].getRightX() - m_cursorRight.width * 0.5f;

		m_cursorLeft.y = m_menuEntries[m_menuEntrySelected].getCenterY() - m_cursorLeft.height * 0.5f;
		m_cursorRight.y = m_menuEntries[m_menuEntrySelected].getCenterY() - m_cursorRight.height * 0.5f;

		if ( m_bOnlineBrowsing)
		{
			m_txtViewInWorkshop.visible = false;
		}
		else if ( m_bUseWorkshop )
		{
                    LevelItem li = _getSelectedLevelItem();
                    // In local mode, only items with a workshop ID show the view-in-workshop hint
                    // next to the right cursor.
                    if ( li != null && li.WorkshopFileID() > 0 )
                    {
                            m_txtViewInWorkshop.text( TextDataBase.Instance().getText("TXT_VIEW_IN_WORKSHOP") );
                            m_txtViewInWorkshop.visible = true;
                            m_txtViewInWorkshop.x = m_cursorRight.x + m_txtViewInWorkshop.width * 0.5f - 50;
                            m_txtViewInWorkshop.y = m_cursorRight.y + m_txtViewInWorkshop.height * 0.5f + 25;
                    }
                    else
                    {
                            m_txtViewInWorkshop.visible = false;
                    }
		}
		else
		{
			m_txtViewInWorkshop.visible = false;
		}

	}




	void _tiltCursors()
	{
		if ( !m_bSomethingInBase )
		{
			return;
		}

		// Shrinks both cursors to half size and bounces them back to full size, marking each
		// change of selection.
		m_cursorLeft.scale(0.5f);
		m_cursorRight.scale(0.5f);

		m_tweenManager.ToScale( (Tweenable) m_cursorLeft, Vector2.One(), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0.0f, (CallbackSimple) null );
		m_tweenManager.ToScale( (Tweenable) m_cursorRight, Vector2.One(), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0.0f, (CallbackSimple) null );
	}




	protected void _updateEntriesInfoAndVisibility( )
	{
		// Without force, nothing is refreshed while the list is empty.
		_updateEntriesInfoAndVisibility( false );
	}


	protected void _updateEntriesInfoAndVisibility( boolean _bForce )
	{
            if ( !_bForce && !m_bSomethingInBase)
            {
                return;
            }

            int indexLevel = _getFirstIndexLevelOnPage();
            LevelItem item = null;
            for ( int i = 0; i < NumEntriesMaxPerPage; i++ )
            {
                int realIndex = indexLevel + i;

                // Slots past the end of the list are hidden. On a last page with 3 items, slots 3
                // and 4 are cleared.
                if ( m_levelNames.size() > realIndex )
                {
                    try
                    {
                        item = m_levelNames.get( realIndex );
                    }
                    catch (Exception e)
                    {
                        item = null;
                    }
                    if ( item != null )
                    {
                        m_menuEntries[i].visible( true );
                        m_menuEntries[i].setText( item.FrienldyLevelName() );

                        if ( m_bOnlineBrowsing )
                        {
                                m_workshopTxtIcon[i].visible = false;
                                if ( m_levelFeatured != null && m_levelFeatured.contains( item ) )
                                {
                                        m_featuredIcons[i].visible = true;
                                }
                                else
                                {
                                        m_featuredIcons[i].visible = false;
                                }
                                // Local files and locally saved workshop copies show the local
                                // icon. Everything else shows the online icon in gray.
                                if ( (  m_levelSaveLocally != null && m_levelSaveLocally.contains( item ) ) || item.WorkshopSaveLocally() )
                                {
                                        m_onlineIcons[i].visible = false;
                                        m_localIcons[i].visible = true;

                                        // Cuts at the last '.', so 'name.btm' gives 'name'. The
                                        // done list and the attribs map store names in that form.
                                        String nameWithoutExt = item.LevelFileName().substring(0,item.LevelFileName().lastIndexOf((int)'.'));

                                        // Name color: red when an update is available, gold when
                                        // the level is done, black otherwise.
                                        if ( !item.upToDate() )
                                        {
                                                m_menuEntries[i].setTextColor( Color.Red() );
                                                m_updateAvailableIcons[i].visible = true;
                                        }
                                        else
                                        {
                                                if ( m_finishedLevels != null && m_finishedLevels.contains( nameWithoutExt ) )
                                                {
                                                        m_menuEntries[i].setTextColor( new Color( 215, 154, 0, 255 ) );
                                                }
                                                else
                                                {
                                                        m_menuEntries[i].setTextColor( Color.Black() );
                                                }
                                                m_updateAvailableIcons[i].visible = false;
                                        }

                                        // Copies the recorded chest and best par into the item, so
                                        // the chest and star icons below reflect earlier plays.
                                        LevelItemAttribs levelItemAttribs = m_finishedLevelsAttribs.get( nameWithoutExt );
                                        if (levelItemAttribs != null)
                                        {
                                            item.customChestFound(levelItemAttribs.customChest());
                                            item.bestPar(levelItemAttribs.par());
                                        }
                                }
                                else
                                {
                                        m_onlineIcons[i].visible = true;
                                        m_localIcons[i].visible = false;
                                        m_updateAvailableIcons[i].visible = false;
                                        m_menuEntries[i].setTextColor( Color.Gray() );
                                }
                                m_txtThumbUp[i].visible = true;
                                m_txtThumbDown[i].visible = true;
                                m_txtLevelAutor[i].visible = true;

                                m_txtThumbUp[i].text( Integer.toString( item.thumbUp() ) );
                                m_txtThumbDown[i].text( Integer.toString( item.thumbDown() ) );

                                // Counts above 99 shrink both texts from 1.5 to 1.1, so three
                                // digits fit in the 15-pixel fields.
                                if ( item.thumbUp() > 99 || item.thumbDown() > 99 )
                                {
                                    m_txtThumbUp[i].scale( 1.1f );
                                    m_txtThumbDown[i].scale( 1.1f );
                                }
                                else
                                {
                                    m_txtThumbUp[i].scale( 1.5f );
                                    m_txtThumbDown[i].scale( 1.5f );
                                }

                                m_chestIcons[i].visible = item.hasCustomChest();
                                if ( m_chestIcons[i].visible )
                                {
                                        if (item.customChestFound())
                                        {
                                                m_chestIcons[i].color( Color.White() );
                                        }
                                        else
                                        {
                                                m_chestIcons[i].color( new Color( 0.4f, 0.4f, 0.4f ) );
                                        }
                                }
                                // The star shows only for levels with a par. It is green when the
                                // best beats the par, white when it equals it, and dark when it is
                                // below.
                                m_starIcons[i].visible = ( item.par() > 0 );
                                if ( m_starIcons[i].visible )
                                {
                                        if (item.bestPar() > item.par())
                                        {
                                            m_starIcons[i].color( new Color( 0, 255, 0, 255 ) );
                                        }
                                        else if (item.bestPar() == item.par())
                                        {
                                                m_starIcons[i].color( Color.White() );
                                        }
                                        else
                                        {
                                            m_starIcons[i].color( new Color( 0.2f, 0.2f, 0.2f ) );
                                        }
                                }


                                m_thumbsUpIcons[i].visible = true;
                                m_thumbDownIcons[i].visible = true;

                                m_txtLevelAutor[i].text( item.Author() );
                        }
                        else
                        {
                                String lfn = item.LevelFileName();

                                // Local items read their workshop ID again from disk each time.
                                // Clearing it first means an item without a file shows no workshop
                                // label.
                                item.WorkshopFileID( 0 );

                                if ( lfn != null )
                                {
                                        // The workshop folder holds a file named after the ID:
                                        // '1234.fileid' gives ID 1234.
                                        ArrayList<File> files = FileManager.Instance().listFiles("/Community/MyWorkspace/"+lfn + "/workshop_donotdelete/", null, ".fileid" );
                                        if (files != null && files.size() > 0 )
                                        {
                                                long longID = 0;
                                                try 
                                                { 
                                                        String idName = files.get(0).getName();
                                                        idName = idName.substring(0,idName.lastIndexOf("."));
                                                        longID = Long.parseLong(idName);

                                                        // An ID that is not in the player's published list
                                                        // has its file renamed with a '.removed' suffix, and
                                                        // the item gets no ID. A parse failure also leaves
                                                        // the ID at 0.
                                                        if ( !m_bErrorInGettingFileIDs && !m_publishedWorkshopFileIDs.contains( longID ) )
                                                        {
                                                                File toRenameFile = files.get(0);
                                                                File newNameFile = new File( toRenameFile.getCanonicalPath() + ".removed" );
                                                                toRenameFile.renameTo( newNameFile );
                                                                longID = 0;
                                                        }
                                                }
                                                catch (Exception e)
                                                {
                                                }
                                                if ( longID != 0 )
                                                {
                                                        item.WorkshopFileID( longID );
                                                }
                                        }
                                }

                                if ( item.WorkshopFileID() > 0 )
                                {
                                        m_workshopTxtIcon[i].visible = true;
                                }
                                else
                                {
                                        m_workshopTxtIcon[i].visible = false;
                                }
                        }
                    }
                    else
                    {
                        m_menuEntries[i].visible ( false );
                        m_workshopTxtIcon[i].visible = false;

                        _hideIcons(i);
                    }
                }
                else
                {
                    _hideIcons(i);
                }
            }
	}


        
        protected void _hideIcons(int i)
        {
            // Hides the entry and every per-slot icon and text for slot i.
            m_menuEntries[i].visible(false);
            m_txtThumbUp[i].visible = false;
            m_txtThumbDown[i].visible = false;
            m_txtLevelAutor[i].visible = false;
            m_featuredIcons[i].visible = false;
            m_localIcons[i].visible = false;
            m_thumbsUpIcons[i].visible = false;
            m_onlineIcons[i].visible = false;
            m_thumbDownIcons[i].visible = false;
            m_updateAvailableIcons[i].visible = false;
            m_chestIcons[i].visible = false;
            m_starIcons[i].visible = false;
            m_workshopTxtIcon[i].visible = false;
        }




	protected void _updatePageInfo()
	{
		// Shows the page as current/total, for example '2/3'. An empty list shows '1/0'.
		m_txtPageInfo.text( new StringBuilder().append(m_idPage).append("/").append( m_numPage ).toString() );
	}




	protected String _getLevelFriendlyName( String _longName )
	{
		// Cuts at the last '#': 'Cave#42' gives 'Cave'. A name without '#' is returned as it is.
		if ( _longName.contains( "#") )
		{
			return _longName.substring( 0, _longName.lastIndexOf((int) '#') );
		}
		return _longName;
	}



	@Override
	public void destroy()
	{
		// The news feed is not part of the template's widgets and is destroyed separately.
		super.destroy();
		m_newsFeed.destroy();
	}




	@Override
	protected void _onNewEntryUnderMouse( MainMenuEntry _entry, int slot, int groupId )
	{
		// Mouse hover is ignored while loading or launching, and on hidden entries.
		if ( m_bLoadingStuff || m_bLaunchingLevel )
		{
			return;
		}

		if ( !_entry.visible() )
		{
			return;
		}

                // Hovering a tab only tints it, while hovering an entry selects it. The watch id
                // from registration tells the two apart.
                if ( m_watchIdTabEntries == groupId )
                {
                    _updateTabSelectionColor( slot );
                }
                else
                {
                    _selectEntry( slot );
                }							
	}




	@Override
	protected void _onNewEntryMouseLeave( MainMenuEntry _entry, int slot, int groupId )
	{
            if ( m_bLoadingStuff || m_bLaunchingLevel )
            {
                    return;
            }

            if ( !_entry.visible() )
            {
                    return;
            }

            // Leaving a tab removes the hover tint. Leaving an entry keeps its selection.
            if ( m_watchIdTabEntries == groupId )
            {
                _updateTabSelectionColor( -1 );
            }
	}


        
        protected void _updateTabSelectionColor( int _mouseOverIdOrNeg )
        {
            // update all accordingly
            for ( int i = 0; i < m_tabEntries.length; i++ )
            {
                // The selected tab stays yellow even under the mouse. Other tabs are gray under
                // the mouse and white otherwise.
                if ( i == m_tabSelected )
                {
                    m_tabEntries[ i ].changeBarColor( Color.YellowSub() );
                }
                else if ( i == _mouseOverIdOrNeg )
                {
                    m_tabEntries[ i ].changeBarColor( Color.Gray() );
                }
                else
                {
                    m_tabEntries[ i ].changeBarColor( Color.White() );
                }
            }
        }



	@Override
	protected void _onEntryUnderMouseSelected( MainMenuEntry _entry, int slot, int groupId )
	{
            if ( !_entry.visible() )
            {
                return;
            }

            // Clicking another tab while nothing is loading switches to it and reloads from page
            // 1. Clicking an entry behaves like the select button.
            if ( m_watchIdTabEntries == groupId )
            {
                if ( !m_bLoadingStuff )
                {
                    if ( m_tabSelected != slot )
                    {
                        m_tabSelected = slot;
                        
                        _updateTabSelectionColor( slot );
                        
                        _filterTab( true ); // reinit page and stuff

                    }
                }
            }
            else
            {
                _onSelectPressed();							
            }	
	}


        
        
        protected void _skipTab( int _shift )
        {
            if ( m_bLoadingStuff )
            {
                return;
            }
            
            if ( m_tabEntries == null )
            {
                return;
            }
            
            int nextTab = m_tabSelected + _shift;
            
            // Wraps around: from tab 0, -1 goes to the last tab; past the last tab, it goes to 0.
            if ( nextTab >= m_tabEntries.length )
            {
                nextTab = 0;
            }
            else if ( nextTab < 0 )
            {
                nextTab = m_tabEntries.length - 1;
            }
            
            if ( nextTab == m_tabSelected )
            {
                return;
            }
            
            m_tabSelected = nextTab;
            
            _updateTabSelectionColor( nextTab );
            
            _filterTab( true ); // reinit page and stuff
        }


	
	@Override
	public void update()
	{
		super.update();
		
		// In online mode with the workshop, a changed subscription list empties the workshop cache
		// and reloads that listing.
		if( m_bUseWorkshop && m_bOnlineBrowsing && !m_bLoadingStuff )
		{
			if( GameAPIManager.GameAPI().IsClientSubscribesNeedRefresh() )
			{
				if( m_levelWorkshop != null )
				{
					m_levelWorkshop.clear();
				}
				_loadOnlineWorkshopTabThreaded( true );
			}
		}
		
		m_newsFeed.update();
		
		// The flag is cleared first. With a queued level name the autoplay launch starts and the
		// rest of the frame is skipped.
		if( m_bCheckAutoplayNextlevel )
		{
			m_bCheckAutoplayNextlevel = false;
			if( GameVars.NextCommunityAutoplayLevelName() != null )
			{
				_checkAutoLoadLevel();
				return;
			}
		}
		
		// Launches here, on the main loop, for a download thread that finished. Loading is cleared
		// first, because _launchSelectedLevel refuses to run while it is set.
		if( m_bLaunchSelectedLevelOnFrame )
		{
			m_bLaunchSelectedLevelOnFrame = false;
			m_bLoadingStuff = false;
			_launchSelectedLevel();
		}
		
		if( m_bAskThing )
		{			
			// These two prompts show no question. They give input back at once and open the
			// workshop view.
			if( m_askedType == eAskStuffType.eAskStuffType_ShowLevelInWorkshop )
			{		
				_reEnableMenuInputs();
				LevelItem li = _getSelectedLevelItem();
				if( li != null )
				{
					if( li.IsWorkshop() )
					{
						Utility.OpenWorkshopItem( li.WorkshopFileID() );
					}
				}
			}
			else if( m_askedType == eAskStuffType.eAskStuffType_ShowGameWorkshop )
			{
				_reEnableMenuInputs();
				Utility.OpenWorkshop();
			}
			else if( m_askedType == eAskStuffType.eAskStuffType_Rate )
			{
				// Vote answers: X or Y is thumbs up, Y or S is skip, B or N is thumbs down. Each
				// closes the prompt and queues the autoplay check.
				if( InputManager.IsNewButtonPress( Buttons.X, true ) || InputManager.IsNewKeyPress( Keys.Y ) )
				{
					_thumbs( true );
					_makeQuestionDisappear( true );
					_templateAllowIconListening( true );
					_makeVoteIconsAppearDisappear( false, 0.25f, 0, false );
					m_bCheckAutoplayNextlevel = true;
				}
				else if( InputManager.IsNewButtonPress( Buttons.Y, true ) || InputManager.IsNewKeyPress( Keys.S ) )
				{
					_makeQuestionDisappear( true );
					_templateAllowIconListening( true );
					_makeVoteIconsAppearDisappear( false, 0.25f, 1, false );
					// A skip sends no vote, so CommunityLevelDone is cleared here, as _thumbs does
					// for a vote.
					if( m_action == eLoadAction.CommunityLevelDone )
					{
						m_action = eLoadAction.None;	
					}
					m_bCheckAutoplayNextlevel = true;
				}
				else if( InputManager.IsNewButtonPress( Buttons.B, true ) || InputManager.IsNewKeyPress( Keys.N ) )
				{
					_thumbs( false );

					_makeQuestionDisappear( true );
					_templateAllowIconListening( true );
					_makeVoteIconsAppearDisappear( false, 0.25f, 2, false );
					m_bCheckAutoplayNextlevel = true;
				}
			}
			else if( m_askedType == eAskStuffType.eAskStuffType_DeleteCreation )
			{
				// Confirming deletes only creations that are not online. It removes the item from
				// both lists, deletes any published workshop file and the workspace folder, then
				// refreshes the paging.
				if( InputManager.IsNewButtonPress( Buttons.X, true ) || InputManager.IsNewKeyPress( Keys.Y ) )
				{
					_makeQuestionDisappear( true );
					_templateAllowIconListening( true );
					_makeVoteIconsAppearDisappear( false, 0.25f, 0, true );

					LevelItem selection = _getSelectedLevelItem();
					if( selection != null )
					{			
						if( !selection.online() )
						{
							if( m_levelNames != null )
							{
								m_levelNames.remove( selection );
							}
							if( m_levelNamesBackupSearch != null )
							{
								m_levelNamesBackupSearch.remove( selection );
							}
							if( MACRO.CanUseWorkshop() && selection.WorkshopFileID() > 0 )
							{
								GameAPIManager.GameAPI().DeletePublishedWorkshopFile( selection.WorkshopFileID() );
							}
							
							FileManager.Instance().deleteFolder( "/Community/MyWorkspace/" + selection.LevelFileName() );
							
							// Moves the selection back one slot, because the deleted item's slot
							// may now be past the end of the list.
							_selectNextEntry( true );
							_computeNumPage();
							_updatePageInfo();
							_updateEntriesInfoAndVisibility();
							_recomputeSelectEntryOnNewPage();
						}
					}
				}
				else if( InputManager.IsNewButtonPress( Buttons.B, true ) || InputManager.IsNewKeyPress( Keys.N ) || InputManager.IsNewKeyPress( Keys.Escape ) )
				{
					_makeQuestionDisappear( true );
					_templateAllowIconListening( true );
					_makeVoteIconsAppearDisappear( false, 0.25f, 2, true );
				}
			}
			else
			{				
				// the pad's A and B only: the keys mapped to them (Space, W) are typed into the answer
				if( InputManager.IsNewKeyPress( Keys.Escape ) || InputManager.IsNewButtonPress( Buttons.B, true ) )
				{
					// Escape or B closes the text prompts. For the screenshot prompt, closing it
					// uploads without a new screenshot.
					if( m_askedType == eAskStuffType.eAskStuffType_Report ||
						m_askedType == eAskStuffType.eAskStuffType_Search ||
						m_askedType == eAskStuffType.eAskStuffType_LevelName ||
						m_askedType == eAskStuffType.eAskStuffType_RequirePlay ||
						m_askedType == eAskStuffType.eAskStuffType_DuplicateCreation )
					{
						_makeQuestionDisappear( true );
						_templateAllowIconListening( true );
					}
					else if( m_askedType == eAskStuffType.eAskStuffType_RequireScreenshot )
					{
						_makeQuestionDisappear( true );
						_templateAllowIconListening( true );
						_launchPackageThread();
					}
				}
				else
				if( InputManager.IsNewKeyPress( Keys.Enter ) || InputManager.IsNewButtonPress( Buttons.A, true ) || InputManager.IsLeftMouseButtonPress() )
				{			
					switch( m_askedType )
					{
						// Accepting the play prompt sets a deferred Upload and plays the level.
						// Back in this menu, _onListingDone sees the deferred action and shares
						// again.
						case eAskStuffType_RequirePlay:
							_templateAllowIconListening( true );
							_makeQuestionDisappear( true );	
							
							m_actionDeferred = eLoadAction.Upload;
							_onSelectPressed();
							break;
						// Accepting the screenshot prompt asks the game to take a screenshot
						// during play, with a deferred upload afterwards.
						case eAskStuffType_RequireScreenshot:
							_templateAllowIconListening( true );
							_makeQuestionDisappear( true );	
							
							m_actionDeferred = eLoadAction.UploadAfterScreenshot;
							GameVars.TakeScreenshot( true );
							_onSelectPressed();
							break;
							
						// Creates a workspace folder named name#userId, fills it with the default
						// level, where [n] is replaced by the name, and opens it in the editor.
						case eAskStuffType_LevelName:
						{
							if( m_txtAnwser.text().length() > 0 )
							{
								String levelName = m_txtAnwser.text();
								String levelFolderName = levelName + "#" + GameVars.UserID();
								String levelFullDir = "/Community/MyWorkspace/" + levelFolderName + "/";
								String levelData = DefaultLevel.GetDefaultContent().replace( "[n]", levelName );
								
								if( MACRO.ALLOW_SAVE_LEVEL_ON_DISK )
								{
									FileManager.Instance().createLevelEditDir( levelFullDir );
									
									if( MACRO.ENCRYPT_LEVEL_EDITOR_FILES )
									{
										FileManager.Instance().writeTextFileContent( levelFullDir + levelName + ".xml.dat", true, levelData );
									}
									else
									{
										FileManager.Instance().writeTextFileContent( levelFullDir + levelName + ".xml", false, levelData );
									}
								}
								else
								{
									// Without disk saving, the new level is kept only in GameVars
									// and is never written.
									GameVars.LastLevelFakeEdit( levelName );
									GameVars.LastLevelFakeEditContent( levelData );
								}
								
								GameVars.LastCommunityEditLevelFolderName( levelFolderName );
								GameVars.LastCommunityEditLevelXmlName( levelName );

								FlxG.fade.start( Color.Black() );
								FlxG.state( new PlayState( false, true, GameVars.LastCommunityEditLevelXmlName(), "Community" ) );
							}
							
							break;
						}
						
						// An empty or blank user name keeps the prompt open. A valid name is saved
						// before packaging starts.
						case eAskStuffType_UserNameBeforeUpload:
						{		
							String userName = m_txtAnwser.text().trim();
							if( userName.length() > 0 )
							{
								LoginManager.Instance().currentUserName( userName, true );
								
								_templateAllowIconListening( true );
								_makeQuestionDisappear( true );					
								_launchPackageThread();
							}
							break;
						}
						
						// Copies the selected folder to a new name#userId folder and renames its
						// level file to the new name. The workspace is then listed again.
						case eAskStuffType_DuplicateCreation:
							if( m_txtAnwser.text().length() > 0 )
							{
								String duplicateLevelName = m_txtAnwser.text();
								String duplicateLevelFolderName = duplicateLevelName + "#" + GameVars.UserID();
								String duplicateLevelFullDir = "/Community/MyWorkspace/" + duplicateLevelFolderName + "/";		

								LevelItem currentLevelItem = _getSelectedLevelItem();
								if( currentLevelItem != null )
								{
									String originalLevelFullDir = "/Community/MyWorkspace/" + currentLevelItem.LevelFileName() + "/";
									if( FileManager.Instance().duplicateDirectory( originalLevelFullDir, duplicateLevelFullDir, true ) )
									{
										String friendlyLevelName = duplicateLevelFullDir + currentLevelItem.FrienldyLevelName();
										String friendlyLevelNameDuplicated = duplicateLevelFullDir + duplicateLevelName;
										
										// Debug mode only
										if( MACRO.DEBUG )
										{
											FileManager.Instance().renameFileOrFolder( friendlyLevelName + ".xml", friendlyLevelNameDuplicated + ".xml" );						
										}
										FileManager.Instance().renameFileOrFolder( friendlyLevelName + ".xml.dat", friendlyLevelNameDuplicated + ".xml.dat" );								
									}
								}
							}
							
							_makeQuestionDisappear( true );
							_templateAllowIconListening( true );
							_loadWorkspaceThreaded();
							break;
					
						case eAskStuffType_Report:
						{				
							LevelItem li = _getSelectedLevelItem();
							if( li != null )
							{
								// A report is sent only for a level downloaded to the local
								// folder, and only with a non-empty message.
								if( FileManager.Instance().fileExists( "/Community/CommunityLevels", li.LevelFileName() ) )
								{
									String report = m_txtAnwser.text();
									if( report != null && report.length() > 0  )
									{
										_reportLevel( li, report );	
									}
								}
							}
							
							_templateAllowIconListening( true );
							_makeQuestionDisappear( true );
							break;
						}
							
						case eAskStuffType_Search:
						{
							String search = m_txtAnwser.text();
							// m_lastSearch is never set here, so with it null every search runs.
							// Empty text clears the filter without repositioning.
							if( m_lastSearch == null || m_lastSearch.equals( search ) )
							{
								if( search.length() == 0 )
								{	
									_filter( null );
									_onListingDone( false );
								}
								else
								{
									_filter( search );
									_onListingDone( true );
								}
							}
							
							_templateAllowIconListening( true );	
							_makeQuestionDisappear( true );
							break;
						}
							
						// Message prompts just close and redisplay the list with the cursor
						// restored.
						case eAskStuffType_LevelSubmitted:
						case eAskStuffType_LevelSubmittedFailed:
						case eAskStuffType_LevelFromTheFuture:
						{		
							_makeQuestionDisappear( true );
							_templateAllowIconListening( true );
							
							_onListingDone( true );
							break;
						}
						
						default:
							break;
					}
				}
				else
				{
					// Backspace removes one letter, repeating while held
					if( InputManager.IsKeyDown( Keys.Back ) )
					{
						// A new press deletes at once, because the timer is set to -1. Holding
						// then deletes one letter every 0.08 seconds.
						if( InputManager.IsNewKeyPress( Keys.Back ) )
						{
							m_timeAutoBack = -1.0f;
						}
						else
						{
							m_timeAutoBack -= FlxG.elapsed;
						}
						
						if( m_timeAutoBack < 0.0f )
						{
							m_timeAutoBack = m_timeAutoBackTick;
							if( m_txtAnwser.text().length() > 0 && m_backgroundQuestion.visible )
							{
								m_txtAnwser.text( m_txtAnwser.text().substring( 0, m_txtAnwser.text().length() - 1 ) );
							}
						}
					}
					else
					{
						// Typing is limited to the text prompts. Level and duplicate names allow
						// 22 characters; search, report and user name allow 40.
						m_timeAutoBack = m_timeAutoBackTick;
						
						switch( m_askedType )
						{
							case eAskStuffType_LevelName:
							case eAskStuffType_Search:
							case eAskStuffType_Report:
							case eAskStuffType_UserNameBeforeUpload:
							case eAskStuffType_DuplicateCreation:
							{
								// Level names are shorter than other typed answers
								int limitChar = 40;
								if( m_askedType == eAskStuffType.eAskStuffType_LevelName ||
									m_askedType == eAskStuffType.eAskStuffType_DuplicateCreation )
								{
									limitChar = 22;
								}
								
								// Adds one readable key per frame, filtered by _acceptableLetter
								// and the length limit.
								char letter = InputManager.GetNewKeyboardReadableKeyPress();
								if( _acceptableLetter( letter ) && m_txtAnwser.text().length() < limitChar )
								{
									m_txtAnwser.text( m_txtAnwser.text() + letter );
								}
								break;
							}
							
							default:
								break;
						}
					}
				}
			}
		}
		else
		{
			if( m_bAskThingTriggered )
			{
				// Turns a queued request into an active prompt and disables the corner icons until
				// the prompt closes.
				m_bAskThingTriggered = false;
				m_bAskThing = true;
				
				_templateAllowIconListening( false );
				
				TextDataBase tdb = TextDataBase.Instance();
				
				switch( m_askedType )
				{	
					case eAskStuffType_LevelName:
					{
						_makeQuestionAppear( tdb.getText( "TXT_NAME_OF_THE_LEVEL" ), true, null );		
						break;
					}	
					case eAskStuffType_Search:
						_makeQuestionAppear( tdb.getText( "TXT_SEARCH_FILTER" ), true, null );
						break;				
					case eAskStuffType_RequirePlay:
						_makeQuestionAppear( tdb.getText( "TXT_NEED_PLAY" ), true, tdb.getText( "TXT_VALIDATE_TO_PLAY" ) );
						break;					
					case eAskStuffType_Report:		
						_makeQuestionAppear( tdb.getText( "TXT_WHATS_WRONG_LEVEL" ), true, null );
						break;
					
					case eAskStuffType_LevelSubmitted:
						m_bWaitingApproval = false; // WE AUTOVALIDATE INSTEAD OF WAITING APPROVAL !!!
						if( m_bWaitingApproval )
						{
							_makeQuestionAppear( tdb.getText( "TXT_WAITING_APPROVAL" ), true, tdb.getText( "TXT_WAITING_APPROVAL_DESC" ) );
						}
						else
						{
							_makeQuestionAppear( tdb.getText( "TXT_LEVEL_UPLOADED" ), true, tdb.getText( "TXT_FIND_IT_IN_COMMUNITY" ) );
						}
						break;
					case eAskStuffType_LevelSubmittedFailed:
						_makeQuestionAppear( tdb.getText( "TXT_FAIL_UPLOAD" ), true, tdb.getText( "TXT_SOME_PROBLEM" ) );
						break;
					case eAskStuffType_Rate:
						// A single space as the given answer hides the answer bar, so only the
						// question and the vote icons show.
						_makeQuestionAppear( tdb.getText( "TXT_WAS_THIS_LEVEL_COOL" ), true, " " );		
						_makeVoteIconsAppearDisappear( true, 1.0f, -1, false );
						break;
						
					case eAskStuffType_UserNameBeforeUpload:
						_makeQuestionAppear( tdb.getText( "TXT_USERNAME" ), true, null );
						break;
						
					case eAskStuffType_LevelFromTheFuture:
					{
						// Fills the version text: [y] becomes the game version and [v] becomes the
						// argument passed with the start action.
						String subInfo = tdb.getText( "TXT_LVL_VERSION_COMPARE" );
						subInfo = subInfo.replace( "[y]", GameVars.GameVersion() );
						subInfo = subInfo.replace( "[v]", m_nextStartActionArgs );
						
						_makeQuestionAppear( tdb.getText( "TXT_LVL_REQUIRE_GAME_UPDATE" ), true, subInfo);	
						break;
					}
						
					case eAskStuffType_DeleteCreation:
					{
						_makeQuestionAppear( tdb.getText( "TXT_LVL_DEL_1" ), true, tdb.getText( "TXT_LVL_DEL_2" ) );	
						_makeVoteIconsAppearDisappear( true, 1.0f, -1, true );
						break;
					}
					
					case eAskStuffType_DuplicateCreation:
					{
						_makeQuestionAppear( tdb.getText( "TXT_LVL_DUP_1" ), true, null );
						break;					
					}	
						
					case eAskStuffType_RequireScreenshot:
					{
						_makeQuestionAppear( tdb.getText( "TXT_NEED_SCREENSHOT" ), true, tdb.getText( "TXT_VALIDATE_TO_SCREENSHOT" ) );
						break;
					}
					
					default:
						break;
				}							
			}
			else
			{	
				// Menu navigation runs only while no prompt is active and nothing is loading or
				// launching.
				if( !m_bLoadingStuff && !m_bLaunchingLevel )
				{											
					// Left shoulder goes to the previous tab online. Locally it cycles the upload
					// mode when the workshop is enabled.
					if( InputManager.IsNewButtonPress( Buttons.LeftShoulder ) )
					{
						if( m_bOnlineBrowsing )
						{
							_skipTab( -1 );	
						}
						else
						{
							if( m_bUseWorkshop )
							{
								_selectedNextSubmitMode();
							}
						}
					}
					else
					if( InputManager.IsNewButtonPress( Buttons.RightShoulder ) )
					{
						if( m_bOnlineBrowsing )
						{
							_skipTab( 1 );
						}
						else
						{
							// Right shoulder in local mode opens the selected creation in the
							// workshop when it has a workshop ID.
							if( m_bUseWorkshop )
							{
								LevelItem li = _getSelectedLevelItem();
								if( li != null )
								{
									if( li.IsWorkshop() || !m_bOnlineBrowsing )
									{
										if( li.WorkshopFileID() > 0 )
										{
											Utility.OpenWorkshopItem( li.WorkshopFileID() );
										}
									}	
								}
							}
						}
					}				
					else
					if( InputManager.IsNewButtonPress( Buttons.LeftThumbstickRight ) || InputManager.IsNewButtonPress( Buttons.DPadRight ) )
					{
						// Left and right change the page with wrap-around, then move the cursor
						// onto the slot on the new page.
						_skipPage( 1 );
						_updateCursorPos();
					}
					else
					if( InputManager.IsNewButtonPress( Buttons.LeftThumbstickLeft ) || InputManager.IsNewButtonPress( Buttons.DPadLeft ) )		
					{
						_skipPage( -1 );
						_updateCursorPos();			
					}
					else
					if( InputManager.IsNewButtonPress( Buttons.LeftThumbstickDown ) || InputManager.IsNewButtonPress( Buttons.DPadDown ) )
					{
						// Down moves to the next entry and up to the previous one.
						// _selectNextEntry crosses pages at the edges.
						_selectNextEntry( false );
					}
					else
					if( InputManager.IsNewButtonPress( Buttons.LeftThumbstickUp ) || InputManager.IsNewButtonPress( Buttons.DPadUp ) )
					{
						_selectNextEntry( true );
					} 
					else 
					if( InputManager.IsNewKeyPress( Keys.Delete ) ) 
					{
						if( m_bOnlineBrowsing )
						{
							LevelItem selection = _getSelectedLevelItem();
							if( selection != null )
							{			
								// Online Delete removes local copies without a prompt. A workshop
								// item is deleted and unsubscribed; a downloaded level is removed
								// from the lists, if it is not online, and from disk.
								if( selection.IsWorkshop() )
								{
									FileManager.Instance().deleteFile( "/Community/WorkshopLevels/" + selection.WorkshopFilename() );
									GameAPIManager.GameAPI().UnsubscribeWorkshopFile( selection.WorkshopFileID() );
								}
								else
								{
									if( m_levelSaveLocally.contains( selection ) )
									{
										m_levelSaveLocally.remove( selection );
										if( !selection.online() )
										{
											if( m_levelNames != null )
											{
												m_levelNames.remove( selection );
											}
											if( m_levelNamesBackupSearch != null )
											{
												m_levelNamesBackupSearch.remove( selection );
											}
										}
										FileManager.Instance().deleteFile( "/Community/CommunityLevels/" + selection.LevelFileName() );
										_updateEntriesInfoAndVisibility();
									}
								}
							}			
						}
						else
						{
							// Local Delete asks for confirmation first. Insert asks for a
							// duplicate name.
							_triggerAsk( eAskStuffType.eAskStuffType_DeleteCreation );
						}
					}
					else 
					if( InputManager.IsNewKeyPress( Keys.Insert ) ) 
					{
						if( !m_bOnlineBrowsing )
						{
							_triggerAsk( eAskStuffType.eAskStuffType_DuplicateCreation );
						}
					}
				}
			}
		}
	}



	//----------------------------------------------------------------------------------------------------
	// Protected functions
	//----------------------------------------------------------------------------------------------------
	protected void _checkAutoLoadLevel()
	{
		// Clears the queued name before searching, so the autoplay runs at most once. Online, the
		// match must also contain @ plus the current user name.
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

		// Counts the vote on the item at once, so the list shows it, and sends the vote on a
		// separate thread.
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

			// Workshop items are voted through the workshop API. Other items send a vote for the
			// last played archive name to the server.
			if(item != null && item.IsWorkshop())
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

		// Clears CommunityLevelDone, so a later listing does not ask to rate the same level again.
		if(m_action == eLoadAction.CommunityLevelDone)
		{
			m_action = eLoadAction.None;
		}
	}



	protected void _filter(String _filterSearch) {
		// An empty or null search copies the backup back into the shown list and stops the
		// filtered-view blinking.
		if(_filterSearch == null || _filterSearch.length() == 0) {
			m_txtFiltering.visible = false;
			m_tweenManager.RemoveTweenable(m_txtFiltering);
			if(m_levelNamesBackupSearch != null) {
				m_levelNames = new ArrayList<LevelItem>(m_levelNamesBackupSearch);
			}
		} else {
			// Puts the full list back first, so each search filters the full list rather than the
			// previous result.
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
				// the names are upper-cased: the typed letters match in either case
				p = Pattern.compile(_filterSearch, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
				m = null;
				for (LevelItem item : m_levelNamesBackupSearch) {
					// The typed text is compiled as a case-insensitive regular expression and
					// matched against the upper-cased file name. 'cave' finds 'CAVE#42'.
					m = p.matcher(item.LevelFileName().toUpperCase());
					if (m != null && m.find()) {
						m_levelNames.add(item);
					}
				}
			}

			m_txtFiltering.visible = true;
			m_txtFiltering.alpha(1.0f);
			// Blinks the filtered-view label while a search is active.
			m_tweenManager.ToAlpha(m_txtFiltering, 0.2f, 1.0f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, TweenManager.LoopType.PingPong);
		}
	}



	protected void _filterTab(boolean _reinitPage) {
		// Ignores tab indices outside TabsActions. The All and Workshop tabs have their own
		// loaders; the other tabs filter cached lists.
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
		// A user tab switch returns to page 1 and selects slot 0, while the loader runs on its
		// thread.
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
		// Before slot 0 it goes to the previous page, when there is more than one page, then
		// selects the last slot, clamped to the last visible one.
		if(nextEntry < 0) {
			if(m_numPage > 1)
				_skipPage(-1);
			_selectEntry(NumEntriesMaxPerPage - 1);
			_recomputeSelectEntryOnNewPage();
		} else if(nextEntry >= NumEntriesMaxPerPage) {
			_skipPage(+1);
			_selectEntry(0);
		} else {
			// A hidden next slot means the end of the list, so the selection wraps to slot 0 of
			// the next page; on a single page that is page 1.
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
		// Returns to page 1 only if it is not already on it, then clamps the selection to the
		// visible entries.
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

		// Wraps: from page 1, -1 goes to the last page; past the last page, it goes to page 1. The
		// page label is refreshed either way.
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
		// Routes this corner action to the share handler.
		_onSharePressed();
	}



	protected boolean _isWorkshopTabSelected() {
		// True only online with the workshop tab selected. Local mode always returns false.
		if(m_bOnlineBrowsing && TabsActions[m_tabSelected] == eTabAction.TabAction_ShowWorkshop)
			return true;
		return false;
	}



	protected void _onSharePressed() {
		// Online, share means viewing the level in the workshop or reporting it. Locally it starts
		// an upload after the name and screenshot checks.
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
				// A workshop upload needs a screenshot at /Community/custom_level.jpg taken for
				// this same level folder; otherwise the screenshot prompt is shown.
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



	protected void _launchPackageThread()
	{
		// Runs only with a non-empty list and no other loader running. m_bLoadingStuff stays set
		// until an upload callback clears it.
		if(m_bSomethingInBase && m_bLoadingStuff==false)
		{
			m_bLoadingStuff = true;
			Runnable r = new Runnable() {
				public void run() {
					
					boolean bUploadToWorkshop = true;
					boolean bUploadToSSScom = true;
					boolean bUploadWorkshopDone = false;
					boolean bUploadSSSDone = false;
					
					// Without the workshop, or in eUploadSSScom mode, only the server upload runs.
					// eUploadWorkshop skips the server. If both flags end up false, the server
					// upload is used.
					if(OnlineLevelBrowsingState.this.m_bUseWorkshop==false || OnlineLevelBrowsingState.m_uploadType==eUploadType.eUploadSSScom)
					{
						bUploadToWorkshop = false;
					}
					else if(OnlineLevelBrowsingState.m_uploadType==eUploadType.eUploadWorkshop)
					{
						bUploadToSSScom = false;
					}
					
					if(bUploadToSSScom==false && bUploadToWorkshop==false)
					{
						bUploadToSSScom = true;
					}
					
					ArrayList<String> tags = new ArrayList<String>();
					FileManager.Instance().createFolder("/Community/MyWorkspace/@Packaging/");
					FileManager.Instance().createFolder("/Community/MyWorkspace/@Packaging/_CRC");

					// The level under the cursor is packaged. If the index is past the end of the
					// list, nothing is uploaded and the failure callback runs.
					int indexLevel = _getFirstIndexLevelOnPage() + m_menuEntrySelected;
					boolean bUploadDone = false;
					String longName = "";
					boolean bCustomChestFromContent = false; 
					int parFromContent = 0; 
					if ( indexLevel < m_levelNames.size() )
					{
						LevelItem packagedLevelItem = m_levelNames.get(indexLevel);
						longName = packagedLevelItem.LevelFileName();
						// Remember last level for community editing. 
						GameVars.LastCommunityEditLevelFolderName(longName);
						// Drops anything after the last '@': 'Cave#42@Bob' gives 'Cave#42'.
						if(longName.contains("@"))
						{
							longName = longName.substring(0, longName.lastIndexOf('@'));
						}
						String friendlyName = _getLevelFriendlyName(longName);
						
						// First thing we check is to know if we need to ask the user to 
						// launch the level and play it: the cached content must match
						// the current level content.
						boolean bNeedPlayValidation = true;
						String cacheContent = FileManager.Instance().getTextFileContent("/Community/MyWorkspace/@Packaging/"+longName+".dat", true);
						if(cacheContent!=null)
						{
							String currentContent = null;
							if(MACRO.ENCRYPT_LEVEL_EDITOR_FILES )
							{
								currentContent = FileManager.Instance().getTextFileContent("/Community/MyWorkspace/"+longName+"/"+friendlyName+".xml.dat", true);
							}
							else
							{
								currentContent = FileManager.Instance().getTextFileContent("/Community/MyWorkspace/"+longName+"/"+friendlyName+".xml", false);
							}

							// Upload continues only if the cached playtest copy equals the current
							// level file. Otherwise the thread asks for a play and stops without
							// uploading.
							if(cacheContent.equals(currentContent))
							{
								bNeedPlayValidation = false;
							}
						}
						
						if(bNeedPlayValidation==true)
						{
							m_onUploadLevelNeedToBePlayed.onCallback(this, null);
							return;
						}
						
						_tweenLogoOn();
						String folderNameLocal = "/Community/MyWorkspace/"+longName;
						// The package folder is named friendly#userId@username, inside the
						// packaging folder.
						String folderNamePackage = "/Community/MyWorkspace/@Packaging/"+friendlyName+"#"+GameVars.UserID()+"@"+LoginManager.Instance().currentUserName();
						FileManager.Instance().createFolder(folderNamePackage);
						// --------------------------------------------------------------
						String contentLevel = null;
						// Builds the package's level file, compressing it or copying it as the
						// flags select.
						if(MACRO.ENCRYPT_BY_COMPRESSING_PACKAGED_LEVEL)
						{
							if(MACRO.ENCRYPT_LEVEL_EDITOR_FILES )
							{
								contentLevel = FileManager.Instance().getTextFileContent(folderNameLocal+"/"+friendlyName+".xml.dat", true);
								// Encore secure by compression.
								byte[] compressLevel = FileManager.Instance().compressData(contentLevel.getBytes());
								FileManager.Instance().writeTextFileContentByte(folderNamePackage+"/"+friendlyName+".xml.dat" , false, compressLevel);
							}
							else
							{
								FileManager.Instance().copyFile(friendlyName+".xml.dat", folderNameLocal, folderNamePackage, true);
							}
						}
						else
						{
							if(MACRO.ENCRYPT_LEVEL_EDITOR_FILES )
							{
								contentLevel = FileManager.Instance().getTextFileContent(folderNameLocal+"/"+friendlyName+".xml", true);
								FileManager.Instance().writeTextFileContent(folderNamePackage+"/"+friendlyName+".xml", false, contentLevel);
							}
							else
							{
								FileManager.Instance().copyFile(friendlyName+".xml", folderNameLocal, folderNamePackage, false);
							}
						}
						
						
						// This field is reset every time uploading. If it's on 'true'
						// that means the level requires validation. It does not 
						// need validation unless a custom BTM is used.
						m_bWaitingApproval = false;
						
						if(FileManager.Instance().isImageSizeValid(folderNameLocal+"/"+"btm.png", 256, 256))
						{
							// We only care to copy the png if the chest is really using a
							// custom texture. So we make sure here.
							bCustomChestFromContent = _customChestFromContent(contentLevel);
							if(bCustomChestFromContent)
							{
								// Copy the .png if it exists.
								byte[] btmImageDatas = FileManager.Instance().getTextFileContentByte(folderNameLocal+"/"+"btm.png", false);
								if( btmImageDatas != null)
								{
									FileManager.Instance().writeTextFileContentByte(folderNamePackage+"/"+"btm.png", false, btmImageDatas);
									m_bWaitingApproval = true;
								}
							}
						}

						// ----------
						// Workshop version
						// ----------
						String workshopFolderName = "workshop_donotdelete";
						String workshopFolderPath = folderNameLocal+"/"+workshopFolderName;
						TextDataBase tdb = TextDataBase.Instance();

						if(bUploadToWorkshop)
						{
							{
								if(m_uploadingMode!= null)
								{
									m_uploadingMode.text(tdb.getText("TXT_UPLOADING_TO_WORKSHOP"));
								}

								FileManager.Instance().createFolder(workshopFolderPath);

								// Workshop's field should be copied into the package folder too.
								File folder = FileManager.Instance().GetFile(null, folderNameLocal, workshopFolderName);
								// Makes a workshop key from the workshop folder and stores it as
								// the item's workshop file name, then copies the folder into the
								// package.
								if(folder.exists() && folder.isDirectory())
								{
									// Transfert the UUID into the "filename" field. 
									UUID workshopFileUUID = Utility.GetWorkshopKey(workshopFolderPath);
									packagedLevelItem.WorkshopFilename(workshopFileUUID.toString());
									Utility.RecreateWorkshopKeyAndNameFiles(workshopFolderPath, packagedLevelItem.WorkshopFilename(), packagedLevelItem.LevelFileName());

									if(!FileManager.Instance().copyDirectory(workshopFolderPath, folderNamePackage+"/"+workshopFolderName))
									{
										System.out.println("Error copying folders to the package.");
									}
								}
							}
						}

						// --------------------------------------------------------------
						// Get important informations so the server can keep them.
						parFromContent = _customParFromContent(contentLevel);
						_buildTags(cacheContent, tags);
						// --------------------------------------------------------------
						{
							// Custom dialogs are copied when present, and they add a 'Custom
							// Dialogs' tag.
							byte[] dialogDatas = FileManager.Instance().getTextFileContentByte(folderNameLocal+"/"+"Dialogs.xml", false);
							if( dialogDatas != null)
							{
								FileManager.Instance().writeTextFileContentByte(folderNamePackage+"/"+"Dialogs.xml", false, dialogDatas);
								tags.add("Custom Dialogs");
							}
						}
						// --------------------------------------------------------------
						if(FileManager.Instance().zipFolder(folderNamePackage))
						{
							// Delete package folder after compressing it.
							FileManager.Instance().deleteFolder(folderNamePackage);
							
							int numTryLeft = 5;
							String crcPath = "/Community/MyWorkspace/@Packaging/_CRC";
							String realFileName = longName+"@"+LoginManager.Instance().currentUserName()+".btm";
							if(bUploadToWorkshop)
							{
								tags.add("Level");
								String[] tagsArray = new String[0];
								tagsArray = tags.toArray(tagsArray);
								// A negative stored item ID becomes 0. The upload returns the ID
								// to record, with 0 meaning failure.
								long itemID = Utility.GetItemID(workshopFolderPath);
								if(itemID < 0)
								{
									itemID = 0;
								}
								
								String thumbnail = "/Community/custom_level.jpg";
								if(FileManager.Instance().fileExists(thumbnail) == false)
								{
									thumbnail = "/Community/custom_level_override.jpg";
								}
								
								long newItemID = FileManager.Instance().uploadFileToWorkshop(
										itemID, 
										folderNamePackage+".btm", 
										"levels", 
										packagedLevelItem.WorkshopFilename()+".btm",
										packagedLevelItem.FrienldyLevelName(),
										"",
										tagsArray,
										"/default_resources/thumbnail/custom_level.jpg",
										thumbnail);
								// Records the returned item ID in the workshop folder. A new
								// non-zero ID is added to the published list.
								Utility.WriteItemID(itemID, newItemID, workshopFolderPath);
								if(newItemID!=0)
								{
									bUploadWorkshopDone = true;
									if(!m_publishedWorkshopFileIDs.contains(newItemID))
									{
										m_publishedWorkshopFileIDs.add(newItemID);
									}	
								}
								else
								{
									bUploadWorkshopDone = false;
								}
								
								if(bUploadWorkshopDone)
								{
									try {
										Thread.sleep(48);
									} catch (Exception e) {if(MACRO.DEBUG){e.printStackTrace();}}
								}
							}
							else
							{
								// not asked for: it is no upload done (else a failed upload to the server shows as done)
								bUploadWorkshopDone = false;
							}

							if(bUploadToSSScom)
							{
								if(m_uploadingMode!= null)
								{
									m_uploadingMode.text(tdb.getText("TXT_UPLOADING_TO_SSS"));
								}
								// Up to 5 attempts: each uploads, downloads the archive back and
								// checks that it opens. If every attempt fails, the server entry
								// is deleted.
								do
								{
									boolean bApprovalNeeded = m_bWaitingApproval;
									bApprovalNeeded = false;
									bUploadSSSDone = FileManager.Instance().uploadFileToFTP(folderNamePackage+".btm", bApprovalNeeded);
									if(bUploadSSSDone)
									{
										try {
											Thread.sleep(48);
										} catch (Exception e) {if(MACRO.DEBUG){e.printStackTrace();}}
	
										// Download the uploaded archive back to check that it opens.
										FileManager.Instance().downloadFileFromURL(realFileName,crcPath, bApprovalNeeded);
										if(FileManager.Instance().checkArchiveOpens(crcPath,realFileName) == false)
										{
											bUploadSSSDone = false;
										}
										FileManager.Instance().deleteFile(crcPath+"/"+realFileName);
									}
								}while(--numTryLeft>0 && !bUploadSSSDone);
								
								if(!bUploadSSSDone)
								{
									FileManager.Instance().deletePHPLevel(realFileName);
								}
							}
						}
					}

					if(m_uploadingMode!= null)
					{
						m_uploadingMode.visible = false;
					}
					
					// After a server upload succeeds, the screenshot is deleted and the chest and
					// par attribs are sent.
					if(bUploadSSSDone == true)
					{
						FileManager.Instance().deleteFile("/Community/custom_level.jpg");
						
					    String levelNameID = longName+"@"+LoginManager.Instance().currentUserName();
					    FileManager.Instance().updateAttribsPHPLevel(levelNameID,bCustomChestFromContent,parFromContent);
					}
					
					// A level waiting for approval is reported automatically, so the custom chest
					// image gets checked.
					if(m_bWaitingApproval)
					{
						LevelItem li = m_levelNames.get(indexLevel);
						if(li!=null)
						{
							_reportLevel(li, "BTM CUSTOM This level uses a btm png file and needs a check");
						}
					}
					
					m_bWaitingApproval = false;
						
					// Success from either target counts as done and shows the uploaded message.
					// Otherwise the failure message is shown.
					if(bUploadSSSDone == true || bUploadWorkshopDone == true)
					{
						m_onUploadDone.onCallback(this, null);
					}
					else
					{
						m_onUploadFailed.onCallback(this, null);
					}
				}
			};
			m_threadLoader = new Thread(r);
			m_threadLoader.start();
		}
	}


	
	protected void _buildTags(String _content, ArrayList<String> tags)
	{
		// --------------------------------------------------------------------
		// Readd tags to the list if found in the content.
		// --------------------------------------------------------------------
		if(_content.contains("friendly=\"player\">")){
			tags.add("Customized Tetrobot");
		}
		if(_content.contains("friendly=\"doorBaseBloc\"")){
			tags.add("Door");
		}
		if(m_bWaitingApproval && _content.contains("friendly=\"chestBTMBloc\"")){
			tags.add(Tag_Custom_BTM);
		}
		if(_content.contains("friendly=\"tntBloc\"")){
			tags.add("TNT");
		}
		boolean bFireSlime 			= _content.contains("friendly=\"spawn_slime_little_fire\"");
		boolean bSlimeRegular 		= _content.contains("friendly=\"spawn_slime_little\"");
		boolean bSlimeWhite 		= _content.contains("friendly=\"spawn_slime_little_white\"");
		boolean bSlimeBlack 		= _content.contains("friendly=\"spawn_slime_little_black\"");
		boolean bSlimeBrown 		= _content.contains("friendly=\"spawn_slime_little_brown\"");
		boolean bSlimePink 			= _content.contains("friendly=\"spawn_slime_little_pink\"");
		boolean bChocolateWhite		= _content.contains("friendly=\"whiteChocolateBloc\"");
		boolean bChocolateBlack 	= _content.contains("friendly=\"blackChocolateBloc\"");
		boolean bChocolateBrown 	= _content.contains("friendly=\"brownChocolateBloc\"");
		boolean bChocolatePink 		= _content.contains("friendly=\"pinkChocolateBloc\"");
		if(		bFireSlime
			) {
			tags.add("Fire Slime");
		}
		if(bSlimeRegular || bSlimeWhite || bSlimeBlack || bSlimeBrown || bSlimePink){
			tags.add("Slime");
		}
		if(		_content.contains("friendly=\"spawn_slime_sleep\"")
			||	_content.contains("friendly=\"spawn_slime_big\"")
			||	_content.contains("friendly=\"spawn_slime_fire\"")
			) {
			tags.add("Big Mama");
		}
		if(_content.contains("friendly=\"groundsDRY_slimeDrop\"")){
			tags.add("Fire Drop");
		}
		// Each chocolate color counts only together with a slime of the same color.
		if(		bChocolateWhite && bSlimeWhite
			||	bChocolateBlack	&& bSlimeBlack
			||	bChocolateBrown	&& bSlimeBrown
			||	bChocolatePink	&& bSlimePink
			) {
			tags.add("Chocolate Reaction");
		}
		// Any par parameter in the content marks the level as a star challenge.
		// _fillWorkshopFilesItem reads that tag back as par 1.
		if( _content.contains("<Param id=\"Par\" type=\"int\" value=\"")) {
			tags.add(Tag_Star_Challenge);
		}
	}



	protected boolean _customChestFromContent(String _levelContent)
	{
		// True when the content has a custom chest block. Null content returns false.
		if(_levelContent!=null)
		{
			if(_levelContent.contains("friendly=\"chestBTMBloc\""))
			{
				return true;
			}
		}
		return false;
	}



	protected int _customParFromContent(String _levelContent)
	{
		if(_levelContent!=null)
		{
			// Reads the number after the par marker: '...value="3"' gives 3. A missing closing
			// quote, a missing marker, null content or a value that is not a number give 0.
			String dirtyToken = "id=\"Par\" type=\"int\" value=\"";
			if(_levelContent.contains(dirtyToken))
			{
				int index = _levelContent.indexOf(dirtyToken);
				int indexStart = index + dirtyToken.length();
				int indexEnd = _levelContent.indexOf("\"", indexStart);
				if(indexStart < indexEnd)
				{
					String value = _levelContent.substring(indexStart, indexEnd);
					int parValue = 0;
					try {
						parValue = Integer.parseInt(value);
					}
					catch (Exception e) {
						parValue = 0;
					}
					return parValue;
				}
			}
		}
		return 0;
	}


	
	@Override protected void _onLoginPressed()
	{
		// The first corner button means search, the workshop view, or a new level, depending on
		// mode and tab.
		if(m_bLoadingStuff==false && m_bLaunchingLevel==false)
		{
			if(m_bOnlineBrowsing)
			{
				if(_isWorkshopTabSelected())
				{
					_triggerAsk(eAskStuffType.eAskStuffType_ShowGameWorkshop);
				}
				else
				{
					_triggerAsk(eAskStuffType.eAskStuffType_Search);
				}
			}
			else
			{
				_triggerAsk(eAskStuffType.eAskStuffType_LevelName);
			}
		}
	}

	
    
    protected void _triggerAsk(eAskStuffType _type)
    {
        // Keeps the first request until update() takes it, so a second trigger in the same frame
        // is dropped.
        if (m_bAskThingTriggered==false)// avoid multiple ask
        {
            m_bAskThingTriggered = true;
            m_askedType = _type;
        }
    }


    
	
	@Override
	protected void _onReturnPressed()
	{
        // Clears the static workshop caches, so the next visit fetches the subscriptions and the
        // published IDs again.
        if (m_bUseWorkshop)
        {
            if (m_levelWorkshop!=null)
                m_levelWorkshop.clear();
            if (m_publishedWorkshopFileIDsGet)
            {
                m_publishedWorkshopFileIDs.clear();
                m_publishedWorkshopFileIDsGet = false;
            }
        }
        
		FlxG.state(new MenuCommunityState());
	}



    @Override
    protected void _onSelectPressed()
    {
        // Online, a downloaded up-to-date level launches at once. An outdated or missing one is
        // downloaded first, from the workshop or from the server.
        if (m_bSomethingInBase&&!m_bLoadingStuff)
        {
            if (m_bOnlineBrowsing)
            {
                final LevelItem selection = _getSelectedLevelItem();
                if (selection.upToDate()&&m_levelSaveLocally.contains(selection))//already in local folder
                {
                    _launchSelectedLevel();
                }
                else
                {
                    if (selection.IsWorkshop())
                    {
                        if (selection.upToDate()) // not needed to download workshop item
                            _launchSelectedLevel();
                        else
                            _downloadAndPlayWorkshopLevelThreaded(selection, selection.WorkshopFileID(), selection.WorkshopFilename());
                    }
                    else
                        _downloadAndPlayLevelThreaded(selection.LevelFileName());
                }
            }
            else //local mode
            {
            	_launchSelectedLevel();
            }
        }
    }



    protected String _getSelectedLevelName()
    {
        // Returns null when the selected slot is past the end of the list.
        int indexLevel = _getFirstIndexLevelOnPage();
        int realIndex = indexLevel+m_menuEntrySelected;

        String name = null;
        if (m_levelNames.size()>realIndex)
        {
            name = m_levelNames.get(realIndex).LevelFileName();
        }

        return name;
    }



    protected LevelItem _getSelectedLevelItem()
    {
        int indexLevel = _getFirstIndexLevelOnPage();
        int realIndex = indexLevel+m_menuEntrySelected;

        LevelItem name = null;
        if (m_levelNames.size()>realIndex)
        {
            try{
                name = m_levelNames.get(realIndex);
            }catch(Exception e){

            }
        }

        return name;
    }



    protected LevelItem _linearSearchLevelItem(String _levelName, ArrayList<LevelItem> _list)
    {
        LevelItem res = null;
        if (_list!=null&&_list.size()>0)
        {
            for (int i=0;i<_list.size();++i)
            {
                res = _list.get(i);
                // Matches by prefix, so the first item whose file name starts with the given name
                // is returned.
                if (res.LevelFileName().startsWith(_levelName))
                    return res;
            }
            return null;
        }
        return null;
    }



    protected LevelItem _linearSearchLevelItem(String _levelName)
    {
        // Falls back to the workshop list when the shown list has no match.
        LevelItem res = _linearSearchLevelItem(_levelName, m_levelNames);
        if (res==null)
        {
            res = _linearSearchLevelItem(_levelName, m_levelWorkshop); // do we need to do it ? maybe fill m_levelNames before ?
        }
        return res;
    }



    protected LevelItem _linearSearchLevelItem(String _levelName, boolean _bFromCurrentCreator, ArrayList<LevelItem> _list)
    {
        // Compares upper-cased names. When a creator is required, the file name must also contain
        // '@' plus the current user name.
        final String creatorName = "@"+LoginManager.Instance().currentUserName().toUpperCase();
        String searchLevel = _levelName.toUpperCase();

        String upperCaseLevelFilename;
        LevelItem res = null;
        if (_list!=null&&_list.size()>0)
        {
            for (int i=0;i<_list.size();++i)
            {
                res = _list.get(i);
                upperCaseLevelFilename = res.LevelFileName().toUpperCase();
                if (upperCaseLevelFilename.startsWith(searchLevel))
                {
                    if (!_bFromCurrentCreator)
                        return res;
                    else if (upperCaseLevelFilename.contains(creatorName))
                        return res;
                }
            }
            return null;
        }
        return null;
    }



    protected LevelItem _linearSearchLevelItem(String _levelName, boolean _bFromCurrentCreator)
    {
        LevelItem res = _linearSearchLevelItem(_levelName, _bFromCurrentCreator, m_levelNames);
        if (res==null)
        {
            res = _linearSearchLevelItem(_levelName, _bFromCurrentCreator, m_levelWorkshop); // do we need to do it ? maybe fill m_levelNames before ?
        }
        return res;
    }


	
	protected void _launchSelectedLevel()
	{
		// Starts the fade only when nothing is loading or launching. The fade listener then builds
		// the play state.
		if (m_bLoadingStuff==false&&!m_bLaunchingLevel)
		{
            m_bLaunchingLevel = true;
            //launch screen and play
            FlxG.fade.start(Color.Black(),m_timeFade,m_fadeLevelSelectComplete,true, true);
		}
	}


	
	protected void _launchNextAutoSelectedLevel()
	{
		if (m_bLoadingStuff==false&&!m_bLaunchingLevel)
		{
            m_bLaunchingLevel = true;
            //launch screen and play
            FlxG.fade.start(Color.Black(),m_timeFade,m_fadeLevelAutoSelectComplete,true, true);
		}
	}


	
	protected void _fadeLevelSelectComplete(Object sender, Object e)
	{
		// The selected item is read again when the fade ends. Workshop items launch from their
		// local copy by workshop file name.
		int indexLevel = _getFirstIndexLevelOnPage();
        int realIndex = indexLevel+m_menuEntrySelected;
		if (m_levelNames.size()>realIndex)
		{
            LevelItem levelItem = m_levelNames.get(realIndex);
            
			String name = null;
            boolean bWorkshop = levelItem.IsWorkshop();
            if (bWorkshop)
            {
                name = levelItem.WorkshopFilename();
                levelItem.WorkshopSaveLocally(true);// to be launched from local folder
            }
            else
            {
                name = levelItem.LevelFileName();
            }

            String xmlDatName = null;
            if (bWorkshop)
            {
                // Reads the level name from the archive's .name entry, or from its .xml.dat entry,
                // after taking off that extension. An archive with neither returns to the
                // community menu.
                String fileName = FileManager.Instance().getZipArchiveStringItem("/Community/WorkshopLevels/"+levelItem.WorkshopFilename(), null, ".name");
                if (fileName==null)
                {
                    fileName = FileManager.Instance().getZipArchiveStringItem("/Community/WorkshopLevels/"+levelItem.WorkshopFilename(), null, ".xml.dat");
                    if (fileName==null)
                    {
                        // workshop item not well formatted
                        System.out.println("Workshop file not well formatted. Aborting.");
                        FlxG.fade.stop();
                        FlxG.state(new MenuCommunityState());
                        return;
                    }
                    fileName = fileName.substring(0,fileName.lastIndexOf(".xml.dat"));
                }
                // Keeps the part after the last '/', then cuts at '#', or else at the last '.'.
                // 'lvl/Cave#42' gives 'Cave'.
                if (fileName.contains("/"))
                    fileName = fileName.substring(fileName.lastIndexOf("/")+1);
                if (fileName.contains("#"))
                    fileName = fileName.substring(0,fileName.lastIndexOf("#"));
                else if (fileName.contains("."))
                    fileName = fileName.substring(0,fileName.lastIndexOf("."));
                xmlDatName = fileName;
            }
            //launch state
            _launchLevelState(name, bWorkshop, xmlDatName);
		}
	}


	
	protected void _fadeLevelAutoSelectComplete(Object sender, Object e)
	{
		if (m_autoNextLevelName!=null)
		{
            _launchLevelState(m_autoNextLevelName, false, null);
            m_autoNextLevelName = null;
		}
	}


	
	protected void _launchLevelState(String levelName, boolean _bWorkshop, String _xmlDatNameIfWorkshopOrNil)
	{
		GameVars.LastCommunityPlayedLevelWasFromWorkshop(_bWorkshop);
		
		// Editor mode: 'Cave#42' gives 'Cave'. A deferred upload makes PlayState's first argument
		// true instead of false.
		if (!m_bOnlineBrowsing)// editor mode
		{
			GameVars.LastCommunityEditLevelFolderName(levelName);//levelZip
			GameVars.LastCommunityEditLevelXmlName(levelName.substring(0, levelName.lastIndexOf('#')));
			if (m_actionDeferred==eLoadAction.Upload||m_actionDeferred==eLoadAction.UploadAfterScreenshot)
				FlxG.state(new PlayState(true, true, GameVars.LastCommunityEditLevelXmlName(), "Community"));
			else
				FlxG.state(new PlayState(false, true, GameVars.LastCommunityEditLevelXmlName(), "Community"));
		}
		else
		{
			// online mode: play the selected level
			GameVars.LastCommunityPlayedLevelArchiveName(levelName.substring(0,levelName.lastIndexOf('.')));//should be in form xxxxxx.zip
			if (!_bWorkshop)
            {
                GameVars.LastCommunityPlayedLevelXmlName(levelName.substring(0, levelName.lastIndexOf('#')));
            }
            else
            {
                LevelItem levelItem = _getSelectedLevelItem();
                if (levelItem!=null)
                {
                    if (levelItem.IsWorkshop())
                    {
                        // Reports to the workshop API that the selected workshop item is being
                        // played. The XML name comes from the archive.
                        GameAPIManager.GameAPI().SetUserPublishedFileAction(levelItem.WorkshopFileID(), true, false);
                    }
                }
                GameVars.LastCommunityPlayedLevelXmlName(_xmlDatNameIfWorkshopOrNil);
            }
            FlxG.state(new PlayState(true, false, GameVars.LastCommunityPlayedLevelXmlName(), "Community"));
		}
	}


	
	public void _reportLevel(LevelItem _level, String messageStr)
	{
        // Sends the report with the player's ID, user name and the level file name. A null level
        // is ignored.
        if (_level!=null)
        {
            FileManager.Instance().reportLevelByMail(GameVars.UserID(), LoginManager.Instance().currentUserName(), _level.LevelFileName(), messageStr);
        }
	}
}
