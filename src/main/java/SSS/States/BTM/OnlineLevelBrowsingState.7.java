package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.API.GameAPIManager;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Managers.BTM.NewsFeedManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.FileManager;
import SSS.Managers.LoginManager;
import SSS.Util.InputManager;
import SSS.Util.LevelItem;
import SSS.Util.Utility;
import SSS.editor.DefaultLevel;
import java.util.ArrayList;
import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class OnlineLevelBrowsingState extends TemplateGameMenu
{	
	NewsFeedManager m_newsFeed;
	
	ArrayList<LevelItem> m_levelNamesBackupSearch;
	ArrayList<LevelItem> m_levelNames;
	ArrayList<LevelItem> m_levelSaveLocally;
	static ArrayList<LevelItem> m_levelWorkshop;
	
	public static enum eLoadAction
	{
		None,
		Upload,
		SaveFinishedLevelContentDat,
		CommunityLevelDone,
		AutoLaunchLevel,
		ErrorTryToLoadLevelFromFuture,
		UploadAfterScreenshot
	}

	boolean m_bOnlineBrowsing = false;
	
	boolean m_bLoadingStuff = false;
	boolean m_bLaunchingLevel = false;
	boolean m_bLaunchSelectedLevelOnFrame = false;
	boolean m_bWaitingApproval = false;
	
	FlxSprite m_backgroundQuestion;
	
	FlxText m_txtAnwser;
	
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
	
	boolean m_bAskThingTriggered = false;
	boolean m_bAskThing = false;
	eAskStuffType m_askedType;	
	
	String m_lastSearch = null;
	
	float m_timeAutoBack = 0.0f;
	float m_timeAutoBackTick = 0.08f;

	boolean m_bUseWorkshop = false;

	static eLoadAction m_actionDeferred = eLoadAction.None;
	eLoadAction m_action = eLoadAction.None;
	static String m_nextStartActionArgs;
	
	boolean m_bCheckAutoplayNextlevel = false;
	
	@Override
	public void update()
	{
		super.update();
		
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
		
		if( m_bCheckAutoplayNextlevel )
		{
			m_bCheckAutoplayNextlevel = false;
			if( GameVars.NextCommunityAutoplayLevelName() != null )
			{
				_checkAutoLoadLevel();
				return;
			}
		}
		
		if( m_bLaunchSelectedLevelOnFrame )
		{
			m_bLaunchSelectedLevelOnFrame = false;
			m_bLoadingStuff = false;
			_launchSelectedLevel();
		}
		
		if( m_bAskThing )
		{			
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
				if( InputManager.IsNewKeyPress( Keys.Escape ) || InputManager.IsNewButtonPress( Buttons.B, false ) )
				{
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
				if( InputManager.IsNewKeyPress( Keys.Enter ) || InputManager.IsNewButtonPress( Buttons.A, false ) || InputManager.IsLeftMouseButtonPress() )
				{			
					switch( m_askedType )
					{
						case eAskStuffType_RequirePlay:
							_templateAllowIconListening( true );
							_makeQuestionDisappear( true );	
							
							m_actionDeferred = eLoadAction.Upload;
							_onSelectPressed();
							break;
						case eAskStuffType_RequireScreenshot:
							_templateAllowIconListening( true );
							_makeQuestionDisappear( true );	
							
							m_actionDeferred = eLoadAction.UploadAfterScreenshot;
							GameVars.TakeScreenshot( true );
							_onSelectPressed();
							break;
							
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
						_makeQuestionAppear( tdb.getText( "TXT_WAS_THIS_LEVEL_COOL" ), true, " " );		
						_makeVoteIconsAppearDisappear( true, 1.0f, -1, false );
						break;
						
					case eAskStuffType_UserNameBeforeUpload:
						_makeQuestionAppear( tdb.getText( "TXT_USERNAME" ), true, null );
						break;
						
					case eAskStuffType_LevelFromTheFuture:
					{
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
				if( !m_bLoadingStuff && !m_bLaunchingLevel )
				{											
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
}
