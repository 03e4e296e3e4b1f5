package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;

import SSS.API.GameAPIManager;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Managers.FileManager;
import SSS.Managers.LoginManager;
import SSS.Util.LevelItem;
import java.util.ArrayList;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;

public class OnlineLevelBrowsingState extends TemplateGameMenu
{
    int      m_menuEntrySelected  = -1;

    // Variables
    ArrayList<LevelItem>                                            m_levelNames;
    ArrayList<LevelItem>                                            m_levelSaveLocally;
    static ArrayList<LevelItem>                                     m_levelWorkshop      = null;
	
    boolean                  m_bOnlineBrowsing    = false;
    
	boolean		 m_bLoadingStuff		 = false;		// to avoid press action during the load on selection
	boolean		 m_bLaunchingLevel		 = false;		// to avoid press action during the transition to level
	
    float                    m_timeFade			 = 0.8f;
    
	boolean m_bSomethingInBase = false;

    static boolean                                                  m_publishedWorkshopFileIDsGet = false;
    static ArrayList<Long>                                          m_publishedWorkshopFileIDs = new ArrayList<Long>(10);
    
    
    boolean                  m_bAskThingTriggered = false;
    eAskStuffType            m_askedType;
    
    boolean                  m_bUseWorkshop       = false;

    public static enum   eLoadAction
     {
         None,
         Upload,
         SaveFinishedLevelContentDat,
         CommunityLevelDone,
         AutoLaunchLevel,
         ErrorTryToLoadLevelFromFuture,
         UploadAfterScreenshot,
     };

    static eLoadAction       m_actionDeferred     = eLoadAction.None;
    
    String            m_autoNextLevelName   = null;

    FlxFadeListener m_fadeLevelAutoSelectComplete = new FlxFadeListener()
    {
        @Override
        public void fadeComplete(Object _sender, Object _e)
        {
            _fadeLevelAutoSelectComplete(_sender, _e);
        }
    };

    FlxFadeListener m_fadeLevelSelectComplete = new FlxFadeListener()
    {
        @Override
        public void fadeComplete(Object _sender, Object _e)
        {
            _fadeLevelSelectComplete(_sender, _e);
        }
    };
    
    enum eTabAction
    {
        TabAction_ShowAll,
        TabAction_ShowFeatured,
        TabAction_ShowTopRated,
        TabAction_ShowDL,
        TabAction_ShowMine,
        TabAction_ShowWorkshop
        
    };

    enum eUploadType
    {
        eUploadSSScomAndWorkshop,
        eUploadSSScom,
        eUploadWorkshop
    }

    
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
    
    protected void _triggerAsk(eAskStuffType _type)
    {
        if (m_bAskThingTriggered==false)// avoid multiple ask
        {
            m_bAskThingTriggered = true;
            m_askedType = _type;
        }
    }
    
	
	@Override
	protected void _onReturnPressed()
	{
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
                if (res.LevelFileName().startsWith(_levelName))
                    return res;
            }
            return null;
        }
        return null;
    }

    protected LevelItem _linearSearchLevelItem(String _levelName)
    {
        LevelItem res = _linearSearchLevelItem(_levelName, m_levelNames);
        if (res==null)
        {
            res = _linearSearchLevelItem(_levelName, m_levelWorkshop); // do we need to do it ? maybe fill m_levelNames before ?
        }
        return res;
    }

    protected LevelItem _linearSearchLevelItem(String _levelName, boolean _bFromCurrentCreator, ArrayList<LevelItem> _list)
    {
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
        if (_level!=null)
        {
            FileManager.Instance().reportLevelByMail(GameVars.UserID(), LoginManager.Instance().currentUserName(), _level.LevelFileName(), messageStr);
        }
	}

}
