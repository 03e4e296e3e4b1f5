package SSS.States.BTM;

import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.FileManager;
import SSS.UI.LevelItemRateComparator;
import SSS.Util.LevelItem;
import SSS.Util.LevelItemDateComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import precompiler.MACRO;

public class OnlineLevelBrowsingState extends TemplateGameMenu 
{
	static eTabAction TabsActions[] = {		
										eTabAction.TabAction_ShowAll,
										eTabAction.TabAction_ShowFeatured,
										eTabAction.TabAction_ShowTopRated,
										eTabAction.TabAction_ShowDL,
										eTabAction.TabAction_ShowMine,
										eTabAction.TabAction_ShowWorkshop,
							 		};

	static eTabAction m_lastTabAction = eTabAction.TabAction_ShowAll;
	static int m_tabSelected = 0;

	ArrayList<LevelItem> m_levelNamesBackupSearch;
	ArrayList<LevelItem> m_levelNames;
	ArrayList<LevelItem> m_levelSaveLocally;
	ArrayList<LevelItem> m_levelFeatured;
	static ArrayList<LevelItem> m_levelWorkshop;

	boolean m_bLoadingStuff = false;
	boolean m_bRepositionnateOnLastItem = true;
	boolean m_bLaunchSelectedLevelOnFrame = false;

	static boolean m_publishedWorkshopFileIDsGet = false;
	static ArrayList<Long> m_publishedWorkshopFileIDs = new ArrayList<Long>(10);
	static boolean m_bErrorInGettingFileIDs = false;
	
	boolean m_bUseWorkshop = false;
	
	
	Thread m_threadLoader;
	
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
	eLoadAction m_action = eLoadAction.None;
	
	boolean m_bCheckAutoplayNextlevel = false;
	
	CallbackSimple m_onListingDoneRepositionnate = new CallbackSimple(){
		public void onCallback(Object _sender, Object _args) {
			_onListingDone( true );
			_checkLevelErrorMessage();
		}
	};
	
	CallbackSimple m_onListingDoneNoRepositionnate = new CallbackSimple(){
		public void onCallback(Object _sender, Object _args) {
			_onListingDone( false );
			_checkLevelErrorMessage();
		}
	};
	
	public static String Tag_Star_Challenge = "Star Challenge";
	public static String Tag_Custom_BTM = "Custom BTM"; // This level has a custom BTM chest
	
	// Lists the local workspace levels on a worker thread
	protected void _loadWorkspaceThreaded()
	{	
		if ( !m_bLoadingStuff )
		{
			m_bLoadingStuff = true;
			
			Runnable r = new Runnable() { 				
				public void run() 
				{					
					_tweenLogoOn();					
					if ( MACRO.ALLOW_SAVE_LEVEL_ON_DISK )
					{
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
							m_bCheckAutoplayNextlevel = true;
						}			
						
						m_levelNames = FileManager.Instance().listDirectoriesLevelItem("Community/MyWorkspace", "#");
						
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
						m_levelNames = new ArrayList<LevelItem>();
					}
					
					m_onListingDoneRepositionnate.onCallback( this, null );
				}
			};
			
			m_threadLoader = new Thread( r );
			m_threadLoader.start();
		}
	}
	
	protected void _downloadAndPlayWorkshopLevelThreaded( final LevelItem _levelItem, final long _levelFileID, final String _levelFilename )
	{	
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
					if( FileManager.Instance().downloadFileFromWorkshop( levelFileID, "/Community/WorkshopLevels", levelFilename ) )
					{
						// play next frame
						if( levelItem != null )
							levelItem.upToDate( true );

						m_bLaunchSelectedLevelOnFrame = true;						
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
					if( FileManager.Instance().downloadFileFromURL( levelFilename, "/Community/CommunityLevels", false ) )
					{
						// play next frame
						m_bLaunchSelectedLevelOnFrame = true;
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
					
					m_lastTabAction = TabsActions[ m_tabSelected ];					

					_saveDoneLevelAttribs();
					
					_filter( null );
					
							if( MACRO.DEBUG )
							{
								System.out.println( "@@ Before workshop call" );
							}
							
							_fillWorkshopFilesItem();
							
							if( MACRO.DEBUG )
							{
								System.out.println( "@@ After workshop call" );
							}
					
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
	
	protected void _checkListContruction( boolean _bForceRefresh  )
	{
		boolean bNoPHPError = true;
		if( !_bForceRefresh && m_levelSaveLocally != null && m_levelNames != null && m_levelFeatured != null )
			return;

		m_levelSaveLocally = FileManager.Instance().listFilesLevelItem("Community/CommunityLevels", "#", ".btm" );
		if( m_levelSaveLocally != null )
		{
			m_levelNames = new ArrayList<LevelItem>( 10 );
		}
		else
		{
			m_levelSaveLocally = new ArrayList<LevelItem>( 10 );
			m_levelNames = new ArrayList<LevelItem>( 10 );
		}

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
		
		_cleanLevelSavedLocally();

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
			bNoPHPError = FileManager.Instance().listPHPThumbs( m_levelNames );
		}

		// Date order
		Collections.sort( m_levelNames, new LevelItemDateComparator() );
	}
	
	protected void _loadOnlineTabThreaded( boolean _bRepositionnateOnLastItem )
	{	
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
		
		String [][] fileDesc = FileManager.Instance().GetWorkshopFileSuscribedDescs( "level" );		
		if( fileDesc != null && fileDesc.length > 0 )
		{					
			for( int i = 0; i < fileDesc.length; i++ )
			{
				String [] attribs = fileDesc[ i ];
				if( attribs != null && attribs.length > 0 )					
				{					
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
						lastModifiedDate = Long.parseLong( attribs[ GameVars.ATTRIB_LAST_MODIFIED ] ) * 1000L; // steam is on second, java file date on millis										
					}
					catch ( Exception _ex )
					{														
					}
									
					LevelItem newItem= new LevelItem( worshopFilename, lastModifiedDate  );
					
					long fileID = 0L;	
					try
					{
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
												
					if( localFile != null && localFile.exists() && localFile.isFile() )
					{
						newItem.WorkshopSaveLocally( true );
						long localLastModifiedData = localFile.lastModified();
						
						if( MACRO.DEBUG )
							System.out.println( "Date comparison for " + attribs[ GameVars.ATTRIB_TITLE ] + ": local " + localLastModifiedData + " / workshop " + lastModifiedDate );
						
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
					
				
					newItem.WorkshopInit( fileID, wsFilename, attribs[ GameVars.ATTRIB_TITLE ], attribs[ GameVars.ATTRIB_CREATOR ], thumbsUp, thumbsDown );								
				
					m_levelWorkshop.add( newItem );																										
				}
			}
		}
	}
	
	protected void _updateTab()
	{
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
		if( m_levelNames != null && m_levelNames.size() > 0 )
		{
			Collections.sort( m_levelNames, new LevelItemRateComparator());
		}
	}
	
	protected void _showWorkshop()
	{	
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
}
