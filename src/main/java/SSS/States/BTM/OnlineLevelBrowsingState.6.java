package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;

import SSS.API.GameAPIManager;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.NewsFeedManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.FileManager;
import SSS.SssGroup;
import SSS.Tween.TweenManager;
import SSS.Tween.Tweenable;
import SSS.UI.MainMenuEntry;
import SSS.Util.LevelItem;
import SSS.Util.LevelItemAttribs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

public class OnlineLevelBrowsingState extends TemplateGameMenu
{
	NewsFeedManager m_newsFeed;
	FlxText[] m_txtThumbUp;
	FlxText[] m_txtThumbDown;
	FlxText[] m_txtLevelAutor;
	FlxSprite[] m_featuredIcons;
	FlxSprite[] m_localIcons;
	FlxSprite[] m_onlineIcons;
	FlxSprite[] m_thumbsUpIcons;
	FlxSprite[] m_thumbDownIcons;
	FlxSprite[] m_updateAvailableIcons;
	FlxSprite[] m_chestIcons;
	FlxSprite[] m_starIcons;
	FlxText[] m_workshopTxtIcon;
	MainMenuEntry[] m_tabEntries;
	int m_watchIdTabEntries = -1;
	static int m_tabSelected = 0;
	MainMenuEntry[] m_menuEntries;
	SssGroup m_entriesLayer;
	int m_menuEntrySelectedOld = -1;
	int m_menuEntrySelected = -1;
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

	boolean m_bOnlineBrowsing = false;

	boolean m_bLoadingStuff = false;
	boolean m_bLaunchingLevel = false;
	boolean m_bSomethingInBase = false;
	static ArrayList<Long> m_publishedWorkshopFileIDs = new ArrayList<Long>(10);
	static boolean m_bErrorInGettingFileIDs = false;
	boolean m_bUseWorkshop = false;
	FlxText m_txtEmptyBank;
	FlxText m_uploadingMode = null;
	static eLoadAction m_actionDeferred = eLoadAction.None;
	eLoadAction m_action = eLoadAction.None;
	boolean m_bCheckAutoplayNextlevel = false;
	static ArrayList<String> m_finishedLevels = new ArrayList<String>(20);
	static HashMap<String, LevelItemAttribs> m_finishedLevelsAttribs = new HashMap<String, LevelItemAttribs>(20);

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
		eAskStuffType_RequireScreenshot
	}

	public enum eLoadAction
	{
		None,
		Upload,
		SaveFinishedLevelContentDat,
		CommunityLevelDone,
		AutoLaunchLevel,
		ErrorTryToLoadLevelFromFuture,
		UploadAfterScreenshot
	}

	protected void _onListingDone( boolean _repositionnate )
	{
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
		
		m_bLoadingStuff = false;
		
		_repositionnateCursorOnlastKnownEntry( _repositionnate );
		
		_tweenLogoOff();
		
		if ( !m_bOnlineBrowsing )
		{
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
		
		
		m_actionDeferred = eLoadAction.None;
	}

	FlxSprite m_logoLoading;
	
	protected void _tweenLogoOn()
	{
		m_entriesLayer.visible = false;
		m_logoLoading.visible = true;
		
		m_logoLoading.alpha( 0.0f );
		m_logoLoading.scale( 1.0f );
		
		m_tweenManager.RemoveTweenable(m_logoLoading); // kill any tweening	
		
		m_tweenManager.ToAlpha( (Tweenable) m_logoLoading, 1.0f, 0.1f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null );
		m_tweenManager.ToAlpha( (Tweenable) m_logoLoading, 1.0f, 0.1f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null );
		m_tweenManager.ToScale( m_logoLoading, new Vector2( 1.2f ), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0.0f, TweenManager.LoopType.PingPong );
		
	}
	
	protected void _tweenLogoOff()
	{
		m_tweenManager.RemoveTweenable(m_logoLoading); // kill any tweening	
		m_tweenManager.ToAlpha( (Tweenable) m_logoLoading, 0.0f, 0.1f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null );
	}


	static int NumEntriesMaxPerPage = 5;


	void _computeNumPage()
	{
		m_numPage = m_levelNames.size() / NumEntriesMaxPerPage;
		if ( ( m_levelNames.size() % NumEntriesMaxPerPage ) != 0 )
		{
			m_numPage++;
		}
	}


	int _getIndexLevelOnPage()
	{
		return ( m_idPage - 1 ) * NumEntriesMaxPerPage + ( m_menuEntrySelected >= 0 ? m_menuEntrySelected : 0 );
	}


	int _getFirstIndexLevelOnPage()
	{
		return ( m_idPage - 1 ) * NumEntriesMaxPerPage;
	}


	protected void _selectEntry( int _slot )
	{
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

		m_cursorLeft.scale(0.5f);
		m_cursorRight.scale(0.5f);

		m_tweenManager.ToScale( (Tweenable) m_cursorLeft, Vector2.One(), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0.0f, (CallbackSimple) null );
		m_tweenManager.ToScale( (Tweenable) m_cursorRight, Vector2.One(), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0.0f, (CallbackSimple) null );
	}


	protected void _updateEntriesInfoAndVisibility( )
	{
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
                                if ( (  m_levelSaveLocally != null && m_levelSaveLocally.contains( item ) ) || item.WorkshopSaveLocally() )
                                {
                                        m_onlineIcons[i].visible = false;
                                        m_localIcons[i].visible = true;

                                        String nameWithoutExt = item.LevelFileName().substring(0,item.LevelFileName().lastIndexOf((int)'.'));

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

                                item.WorkshopFileID( 0 );

                                if ( lfn != null )
                                {
                                        ArrayList<File> files = FileManager.Instance().listFiles("/Community/MyWorkspace/"+lfn + "/workshop_donotdelete/", null, ".fileid" );
                                        if (files != null && files.size() > 0 )
                                        {
                                                long longID = 0;
                                                try 
                                                { 
                                                        String idName = files.get(0).getName();
                                                        idName = idName.substring(0,idName.lastIndexOf("."));
                                                        longID = Long.parseLong(idName);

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
		m_txtPageInfo.text( new StringBuilder().append(m_idPage).append("/").append( m_numPage ).toString() );
	}


	protected String _getLevelFriendlyName( String _longName )
	{
		if ( _longName.contains( "#") )
		{
			return _longName.substring( 0, _longName.lastIndexOf((int) '#') );
		}
		return _longName;
	}

	@Override
	public void destroy()
	{
		super.destroy();
		m_newsFeed.destroy();
	}


	@Override
	protected void _onNewEntryUnderMouse( MainMenuEntry _entry, int slot, int groupId )
	{
		if ( m_bLoadingStuff || m_bLaunchingLevel )
		{
			return;
		}

		if ( !_entry.visible() )
		{
			return;
		}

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
}
