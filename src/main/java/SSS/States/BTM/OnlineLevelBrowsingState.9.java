package SSS.States.BTM;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.FileManager;
import SSS.Managers.LoginManager;
import SSS.Util.LevelItem;
import SSS.Util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class OnlineLevelBrowsingState extends TemplateGameMenu {
	
	enum eAskStuffType {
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
	
	int 						m_menuEntrySelected = -1;
	ArrayList<LevelItem> 		m_levelNames;
	boolean 					m_bOnlineBrowsing = false;
	boolean 					m_bLoadingStuff = false;
	boolean 					m_bLaunchingLevel = false;
	boolean 					m_bSomethingInBase = false;
	boolean 					m_bWaitingApproval = false;

	static ArrayList<Long> m_publishedWorkshopFileIDs = new ArrayList<Long>(10);
	
	boolean 					m_bUseWorkshop = false;
	enum eUploadType {
		eUploadSSScomAndWorkshop,
		eUploadSSScom,
		eUploadWorkshop
	};
	
	static eUploadType 	m_uploadType = eUploadType.eUploadSSScomAndWorkshop; 
	
	FlxText						m_uploadingMode = null;
	Thread 						m_threadLoader;
	
	CallbackSimple m_onUploadDone = new CallbackSimple(){
		@Override
		public void onCallback(Object _sender, Object _args) {
			_onUploadDone();
		}
	};

	CallbackSimple m_onUploadFailed = new CallbackSimple(){
		@Override
		public void onCallback(Object _sender, Object _args) {
			_onUploadFailed();
		}
	};
	CallbackSimple m_onUploadLevelNeedToBePlayed = new CallbackSimple(){
		@Override
		public void onCallback(Object _sender, Object _args) {
			_onUploadLevelNeedToBePlayed();
		}
	};


	public static String Tag_Star_Challenge = "Star Challenge";
	public static String Tag_Custom_BTM = "Custom BTM";

	protected void _launchPackageThread()
	{
		if(m_bSomethingInBase && m_bLoadingStuff==false)
		{
			m_bLoadingStuff = true;
			Runnable r = new Runnable() {
				public void run() {
					
					boolean bUploadToWorkshop = true;
					boolean bUploadToSSScom = true;
					boolean bUploadWorkshopDone = false;
					boolean bUploadSSSDone = false;
					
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
						String folderNamePackage = "/Community/MyWorkspace/@Packaging/"+friendlyName+"#"+GameVars.UserID()+"@"+LoginManager.Instance().currentUserName();
						FileManager.Instance().createFolder(folderNamePackage);
						// --------------------------------------------------------------
						String contentLevel = null;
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
								bUploadWorkshopDone = true;
							}

							if(bUploadToSSScom)
							{
								if(m_uploadingMode!= null)
								{
									m_uploadingMode.text(tdb.getText("TXT_UPLOADING_TO_SSS"));
								}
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
					
					if(bUploadSSSDone == true)
					{
						FileManager.Instance().deleteFile("/Community/custom_level.jpg");
						
					    String levelNameID = longName+"@"+LoginManager.Instance().currentUserName();
					    FileManager.Instance().updateAttribsPHPLevel(levelNameID,bCustomChestFromContent,parFromContent);
					}
					
					if(m_bWaitingApproval)
					{
						LevelItem li = m_levelNames.get(indexLevel);
						if(li!=null)
						{
							_reportLevel(li, "BTM CUSTOM This level uses a btm png file and needs a check");
						}
					}
					
					m_bWaitingApproval = false;
						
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
		if(		bChocolateWhite && bSlimeWhite
			||	bChocolateBlack	&& bSlimeBlack
			||	bChocolateBrown	&& bSlimeBrown
			||	bChocolatePink	&& bSlimePink
			) {
			tags.add("Chocolate Reaction");
		}
		if( _content.contains("<Param id=\"Par\" type=\"int\" value=\"")) {
			tags.add(Tag_Star_Challenge);
		}
	}

	protected boolean _customChestFromContent(String _levelContent)
	{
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
	
}
