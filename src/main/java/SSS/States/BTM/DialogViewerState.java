/*
 * Replays every dialog from the dialog database in sorted ID order on top of a placeholder level's
 * HUD. It shows which dialog and text step is playing and offers keyboard navigation, text reload,
 * a help overlay and a hand-off to the launcher. update() drives everything each frame. A pending
 * packaging request starts a background thread that archives the current language folder and
 * either uploads it to the Workshop or moves it beside the other languages; while that thread
 * runs, dialogs and inputs are not updated. m_currentDialog, an index into the sorted ID list, is
 * the selection shared by navigation, the info captions and playback.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.Level;
import SSS.Managers.BTM.Dialog.Dialog;
import SSS.Managers.BTM.Dialog.DialogStep;
import SSS.Managers.BTM.DialogDataBase;
import SSS.Managers.BTM.DialogManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.FileManager;
import SSS.Managers.MusicManager;
import SSS.Util.InputManager;
import SSS.Util.MultipleLinesText;
import SSS.Util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxState;
import org.caltavik.FlxText;
import org.caltavik.FlxText.FlxJustification;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import precompiler.MACRO;

public class DialogViewerState extends FlxState
{
	
	
	
	/**
	 * Step sizes used by Up/Down and Left/Right; _stepDialog wraps the result, so a step larger
	 * than the dialog count is still valid.
	 */
	protected static int STEP_SKIP = 10;
	protected static int STEP_NEXT = 1;
	
	DialogManager m_dialogManager;
	HashMap<String, Dialog> m_allDialogs;
	ArrayList<String> m_allDialogsID;
	/**
	 * Index into m_allDialogsID, kept in [0, size) by _stepDialog. The code needs at least one
	 * dialog: with an empty list, get(0) in _updateInfo throws during _build.
	 */
	int m_currentDialog = 0;
	/**
	 * Step index last read from the manager; stays -1 until the first _updateInfoTextID call.
	 */
	int m_currentStepText = -1;
	
	/**
	 * Makes the first text reload and first playback happen in update rather than during create.
	 */
	boolean m_bFirstUpdate = true;
	
	MultipleLinesText m_info;
	MultipleLinesText m_infoTextID;
	/**
	 * Set by _stepDialog and consumed once in _updateInputs, which restarts the newly selected
	 * dialog and rewrites the header.
	 */
	boolean m_bNeedRefreshInfo = false;
	/**
	 * When true, update switches to the game before doing anything else.
	 */
	boolean m_bDirectSkipToGame = false;
	String m_langageID = "";
	
	
	FlxSprite m_background;
	FlxText m_F1Txt;
	FlxText m_helpTxt;
	

	//Workshop stuff
	boolean m_bUseWorkshop = false;
	/**
	 * Set by F5 (or Shift+Ctrl+Enter) only when the Workshop is enabled; update starts a packaging
	 * thread once no earlier thread is alive.
	 */
	boolean m_bPackagingRequired = false;
	/**
	 * True from the start of a packaging run until update sees the thread has ended; while true,
	 * update returns early.
	 */
	boolean m_bPackaging = false;
	Thread m_threadPackaging = null;
	FlxText m_infoWorkshop = null;
	FlxText m_infoLanguage = null;
	
	
	
	
	@Override
	public void create()
	{
		FlxG.backColor = Color.Black();
		
		_build();
	}
	
	
	protected void _build()
	{
		MusicManager.Instance().playTracks(null, null, 1.0f, true);
		
		
		
		// The level only gives the DialogManager a level to work with and supplies the HUD layer
		// added below, where dialogs are drawn.
		Level fakeLevel = new Level(true);
		
		m_dialogManager = new DialogManager(fakeLevel);
		
		// IDs are copied out of the map and sorted as strings, so navigation order is alphabetical
		// rather than the map's iteration order.
		m_allDialogs =  DialogDataBase.Instance().DialogDataBaseValues();
		m_allDialogsID = new ArrayList<String>();
		for(Map.Entry<String, Dialog> dialog : m_allDialogs.entrySet())
		{
			m_allDialogsID.add(dialog.getKey());
		}
		
		if(m_allDialogsID.size() > 0)
		{
			Collections.sort(m_allDialogsID);
		}
		
		
		add(fakeLevel.LayerHud());
		
		m_info = new MultipleLinesText();
		m_info.initAttributes("", Color.White(), FlxG.width * 0.5f, FlxG.height - 150, 2.5f, 1.0f, 1.0f);
		m_info.Justification(FlxJustification.Center);
		add(m_info);

		m_infoTextID = new MultipleLinesText();
		m_infoTextID.initAttributes("", Color.White(), FlxG.width * 0.5f, FlxG.height - 50, 2.5f, 1.0f, 1.0f);
		m_infoTextID.Justification(FlxJustification.Center);
		add(m_infoTextID);
		

		// The grey overlay's visibility also serves as the help-visible flag read by
		// _isHelpVisible.
		m_background = new FlxSprite();
		m_background.createGraphic(FlxG.width, FlxG.height, Color.Gray());
		m_background.alpha(0.8f);
		m_background.visible = false;
		add(m_background);
		
		
	
		
		m_F1Txt = new FlxText(20, 20, 200, "F1: Help");
		m_F1Txt.alignment = FlxJustification.Left;
		m_F1Txt.scale(1.5f);
		m_F1Txt.visible = true;
		add(m_F1Txt);
		
		
		
		
		String helpContent = 
				"HELP\n"+
				"F1: Toggle this help\n" +
				"Enter: Restart the current dialog\n" +
				"Space: Next step into not automatic dialog\n" +
				"Left/Right Arrows: Previous/Next dialog\n" +
				"Up/Down Arrows: Skip +10/-10 dialogs\n" +
				"Control + R: Reload (text content, language switch), ALSO works in game menus\n" +
				"Change language: edit the 'DisplayOptions.xml' in your Documents/BlocksThatMatterUserDatas/config/ and relaunch the game\n" +
				"Change texts: edit the 'Texts.xml' file and Reload (Conrol + R)\n" +
				"Control + Enter: Launch the game with the current language (and use Reload shortcut in menus)\n" + 
				"ESC: Exit the editor"				
				;
				
		
		// m_infoWorkshop is created only in this branch; update can touch it only because
		// m_bPackagingRequired is set only when m_bUseWorkshop is true.
		if(MACRO.USE_WORKSHOP)
		{
			m_bUseWorkshop = true;
			
			helpContent += "\n\nWORKSHOP:\n";
			helpContent += "F5: Submit the file to the WORKSHOP!\n";
			helpContent += "F6: View in the WORKSHOP (if already submited once)\n";
			
			m_infoWorkshop = new FlxText(0, 0, FlxG.width);
			m_infoWorkshop.alignment = FlxJustification.Center;
			m_infoWorkshop.y = FlxG.height * 0.5f;
			m_infoWorkshop.color(Color.YellowSub());
			m_infoWorkshop.text("Submitting to Workshop...");
			m_infoWorkshop.visible = false;
			add(m_infoWorkshop);
			
		}
		
		m_infoLanguage = new FlxText(0, 0, FlxG.width);
		// Uses the text's own line height to sit one and a half lines above the bottom edge.
		m_infoLanguage.y = FlxG.height - m_infoLanguage.height * 1.5f;
		m_infoLanguage.color(Color.Gray());
		m_infoLanguage.visible = true;
		m_infoLanguage.alignment = FlxJustification.Left;
		m_infoLanguage.text("Editing Language id: "+TextDataBase.Instance().LangageId());
		add(m_infoLanguage);
		
		
		// Added after the background so the help text is drawn above the grey overlay.
		m_helpTxt = new FlxText(20, 20, FlxG.width - 40, helpContent);
		m_helpTxt.scale(1.5f);
		m_helpTxt.alignment = FlxJustification.Left;
		m_helpTxt.visible = false;
		
		add(m_helpTxt);
		
		_updateInfo();
	}
	
	/**
	 * Empty hook; _reload calls it before reloading texts so a subclass can pick the language
	 * first.
	 */
	protected void _determineLangageID()
	{
		//Do nothing
	}
	

	protected void _updateInfo()
	{
		// The header reads "Just played ... (Press Enter to restart)" when the manager is inactive
		// and "Playing ..." otherwise; the count is 1-based, so index 0 of 42 dialogs shows
		// (1/42).
		String currentID = m_allDialogsID.get(m_currentDialog);
		
		
		if(m_allDialogs.containsKey(currentID))
		{
			Dialog dialog = DialogDataBase.Instance().getDialog(currentID);
			
			boolean needValidation = dialog.NeedValidation();
			int steps = dialog.DialogSteps().size();
			
			if(m_dialogManager.isManagerInactive())
			{
				m_info.changeText("Just played dialog \""+dialog.Id()+"\" ("+ (m_currentDialog+1)+"/"+m_allDialogsID.size()+")"+"[r]"+(needValidation ? "dialog requiring validation" : "dialog auto")+" with "+steps+" steps"+"[r](Press Enter to restart)");
			}
			else
			{
				m_info.changeText("Playing dialog \""+dialog.Id()+"\" ("+ (m_currentDialog+1)+"/"+m_allDialogsID.size()+")"+"[r]"+(needValidation ? "dialog requiring validation" : "dialog auto")+" with "+steps+" steps");
			}
			
			_updateInfoTextID();
		}
	}
	

	
	protected void _updateInfoTextID()
	{
		String currentID = m_allDialogsID.get(m_currentDialog);
		
		
		if(m_allDialogs.containsKey(currentID))
		{
			Dialog dialog = DialogDataBase.Instance().getDialog(currentID);
			if(dialog != null)
			{
				// The manager's step index is used against this dialog's own step list, so both
				// must refer to the dialog currently selected.
				m_currentStepText = m_dialogManager.getDialogStep();
		
				int numDialogStep = m_dialogManager.getNumDialogStep();
				
				// When the step index is not below the step count, the caption is left as it was.
				if(m_currentStepText < numDialogStep)
				{
					String textID = ((DialogStep) dialog.DialogSteps().get(m_currentStepText)).TextId();
					
					m_infoTextID.changeText("current text: "+textID+" ("+ (m_currentStepText+1)+"/"+numDialogStep+")");
				}
			}
		}
	}

	
	
	
	@Override
	public void destroy()
	{
		super.destroy();
	}
	
	
	
	/**
	 * Runs the packaging steps on a new thread and stores it in m_threadPackaging; nothing joins
	 * it, and update polls isAlive to detect the end.
	 */
	protected void _packageThreaded()
	{
		Runnable r = new Runnable() 
		{
			
		    public void run() 
		    {
				String workshopFolderName = "workshop_donotdelete";
		    	
			    String currentLanguageId = TextDataBase.Instance().LangageId();
				
				String workshopFolderFullPath = "/custom_languages/datas/"+currentLanguageId+"/"+workshopFolderName;
				
				//Create Workshop folder
				//------------------------------------------------------------------------
				FileManager.Instance().createFolder(workshopFolderFullPath);
				//------------------------------------------------------------------------
				
				
				//Get Workshop key (uniqueID)
				//------------------------------------------------------------------------
				UUID keyUUID = Utility.GetWorkshopKey(workshopFolderFullPath);
				// The key string names both the packaging subfolder and the archive file.
				String stringKeyUUID = keyUUID.toString();
				
				//Re-write name and uuid file
				Utility.RecreateWorkshopKeyAndNameFiles(workshopFolderFullPath, stringKeyUUID, currentLanguageId);
				//------------------------------------------------------------------------
				
				
				//Create temp folder (that will contain uid folder + uid.btmlang file)
				//------------------------------------------------------------------------
				String PackagingFolder = "/custom_languages/datas/@packaging/";
				
				// Emptied first so leftovers from an earlier run cannot end up in the new archive.
				FileManager.Instance().deleteFolder(PackagingFolder);
				
				FileManager.Instance().createFolder(PackagingFolder);
				
				
				FileManager.Instance().createFolder(PackagingFolder + stringKeyUUID);
				
				FileManager.Instance().copyDirectory("/custom_languages/datas/"+currentLanguageId, PackagingFolder + stringKeyUUID);
				
				
				// The later rename and upload steps expect the archive at PackagingFolder + key +
				// ".btmlang".
				FileManager.Instance().zipFolder(PackagingFolder + stringKeyUUID, ".btmlang");
				//------------------------------------------------------------------------
				
				
				//Workshop upload (create [itemId] file, create or update)
				//------------------------------------------------------------------------
				// without the Workshop the archive goes where the game lists .btmlang languages
				if(!MACRO.CanUseWorkshop())
				{
					FileManager.Instance().renameFileOrFolder(PackagingFolder + stringKeyUUID + ".btmlang", "/custom_languages/datas/" + stringKeyUUID + ".btmlang");
					FileManager.Instance().deleteFolder(PackagingFolder);
					return;
				}
				long itemID = 0;
				
				long newItemID = 0;
				

				// The previous item ID stored in the workshop folder is passed to the upload so it
				// can update an existing item; WriteItemID then gets both the old and the new IDs.
				itemID = Utility.GetItemID(workshopFolderFullPath);

				
				
				String title = "Language \""+currentLanguageId+"\"";
				String description = "Custom language for the entire game. Language code: \""+currentLanguageId+"\".";
				String[] tabTags = new String[]{"Language"};
				
				// The default title and description are replaced by the "value" attributes of the
				// first Title and Desc elements of the language's Font document, when present and
				// non-empty.
				Document doc = FlxG.Content().LoadXDocumentOutOfContent("/custom_languages/datas/"+currentLanguageId+"/"+"Font");
				if(doc != null)
				{
					String realTitle = _getAttributeValue(doc, "Title");
					String realDesc = _getAttributeValue(doc, "Desc");
					if(realTitle != null)
					{
						title = realTitle;
					}
					
					if(realDesc != null)
					{
						description = realDesc;
					}
				}
				
				
				
				
				newItemID = FileManager.Instance().uploadFileToWorkshop(itemID, PackagingFolder + stringKeyUUID + ".btmlang", "languages", stringKeyUUID+".btmlang", title, description, tabTags, "/default_resources/thumbnail/custom_language.jpg", "/custom_languages/datas/custom_language.jpg");
				
				Utility.WriteItemID(itemID, newItemID, workshopFolderFullPath);

				//------------------------------------------------------------------------

				
				//Cleaning @packaging
				FileManager.Instance().deleteFolder(PackagingFolder);
				

		    }
		    
		};		
		
		
		m_threadPackaging = new Thread(r);
		m_threadPackaging.start();
	}
	
	
	
	/**
	 * Returns the "value" attribute of the first element with the given tag, or null when there is
	 * no such element; DOM's getAttribute yields "" for a missing attribute, which also gives null
	 * here.
	 */
	protected String _getAttributeValue(Document _doc, String _tag)
	{
		NodeList nodeList =  _doc.getElementsByTagName(_tag);
		if(nodeList != null)
		{
			if(nodeList.getLength() > 0)
			{
				Element elem=(Element) nodeList.item(0);
				
				String attrib = elem.getAttribute("value");
				
				if(attrib != null && attrib.length() > 0)
				{
					return attrib;
				}
			}
		}
		return null;
	}
	
	
	@Override
	public void update()
	{
		
		super.update();
		
		// Packaging starts only when no thread is alive. The frame then ends, and inputs are not
		// read again until the run finishes.
		if((m_threadPackaging == null || !m_threadPackaging.isAlive()) && m_bPackagingRequired)
		{
			m_bPackagingRequired = false;
			m_infoWorkshop.visible = true;
			m_infoWorkshop.text("Submitting to Workshop...");
			m_infoWorkshop.color(Color.YellowSub());
			
			m_bPackaging = true;
			
			_packageThreaded();
			
			return;
		}
		
		//Packaging thread finished
		if(m_bPackaging && (m_threadPackaging == null || !m_threadPackaging.isAlive()))
		{
			m_infoWorkshop.color(Color.Gray());
			m_infoWorkshop.text(MACRO.CanUseWorkshop() ? "Submitted to Workshop! Press F6 to see Workshop page." : "Packaged into custom_languages/datas/ (no Workshop here)");
			
			m_bPackaging = false;
		}
		
		
		if(m_bPackaging)
		{
			return;
		}
		
		
		if(m_bDirectSkipToGame)
		{
			_switchToGame();
			
			return;
		}
		

		// On the first frame, texts are reloaded and the selected dialog (index 0) is started.
		if(m_bFirstUpdate)
		{
			m_bFirstUpdate = false;
			_reload();
			_forcePlayCurrentDialog();
		}
		
		if(!_isHelpVisible())//needed for space to not propagate to the dialog manager
		{
			m_dialogManager.update();
		}
		
		_updateInputs();
		
		// Refreshed every frame so the step caption follows the manager as the dialog advances.
		_updateInfoTextID();
	}
	
	
	protected void _displayInWorkshop()
	{
		if(m_bUseWorkshop)
		{
			String workshopFolderName = "workshop_donotdelete";
			String currentLanguageId = TextDataBase.Instance().LangageId();
			String workshopFolderFullPath = "/custom_languages/datas/"+currentLanguageId+"/"+workshopFolderName;
			long fileID = Utility.GetWorkshopFileID(workshopFolderFullPath);
			
			if(fileID > 0)
			{
				Utility.OpenWorkshopItem(fileID);
			}
		}
	}
	
	

	/**
	 * The manager's inactive state from the previous frame; the header is rebuilt only when it
	 * changes, for example when a dialog ends and "Playing" becomes "Just played".
	 */
	boolean m_bLastManagerInactiveFlag = true;
	protected void _updateInputs()
	{
		if(InputManager.IsNewKeyPress(Keys.F1))
		{
			_toggleHelpVisibility();
		}
		
		// In the else-if chain only one of these actions runs per frame. Plain Ctrl+Enter misses
		// this branch but matches the Enter branch, so the dialog restarts before the game switch
		// at the end.
		if(	(InputManager.IsKeyDown(Keys.LeftShift) && InputManager.IsKeyDown(Keys.LeftControl) && InputManager.IsNewKeyPress(Keys.Enter))
				|| InputManager.IsNewKeyPress(Keys.F5))
		{
			if(m_bUseWorkshop)
			{
				m_bPackagingRequired = true;
			}
		}
		else if(InputManager.IsNewKeyPress(Keys.F6))
		{
			_displayInWorkshop();
		}
		else if(InputManager.IsNewKeyPress(Keys.R) && (InputManager.IsKeyDown(Keys.LeftControl) || InputManager.IsKeyDown(Keys.RightControl)))
		{
			_reload();
			
			FlxG.flash.start(Color.White(), 0.2f, null, true);
		}
		else if(InputManager.IsNewKeyPress(Keys.Up))
		{
			_stepDialog(STEP_SKIP);
		}
		else if(InputManager.IsNewKeyPress(Keys.Down))
		{
			_stepDialog(-STEP_SKIP);
		}
		else if(InputManager.IsNewKeyPress(Keys.Left))
		{
			_stepDialog(-STEP_NEXT);
		}
		else if(InputManager.IsNewKeyPress(Keys.Right))
		{
			_stepDialog(STEP_NEXT);
		}
		else if(InputManager.IsNewKeyPress(Keys.Enter))
		{
			_forcePlayCurrentDialog();
		}
		else if(InputManager.IsNewKeyPress(Keys.Escape))
		{
			FlxG.Game.Exit();
		}
		
		
		if(m_bLastManagerInactiveFlag != m_dialogManager.isManagerInactive())
		{
			_updateInfo();
		}
		m_bLastManagerInactiveFlag = m_dialogManager.isManagerInactive();
		

		
		// Navigation changed the index this frame, so the new dialog is started and the header
		// rewritten.
		if(m_bNeedRefreshInfo)
		{
			_forcePlayCurrentDialog();
			_updateInfo();
			
			m_bNeedRefreshInfo = false;
		}
		
		if(InputManager.IsNewKeyPress(Keys.Enter) && (InputManager.IsKeyDown(Keys.LeftControl) || InputManager.IsKeyDown(Keys.RightControl)))
		{
			_switchToGame();
		}
	}
	
	
	protected void _switchToGame()
	{
		// The global mode flags are changed before the launcher state is built, so it starts in
		// localisation-testing mode.
		MACRO.DIALOG_VIEWER = false;
		MACRO.LOCALISATION_TESTER = true;
		

		FlxG.state(new LauncherState(true));
	}
	
	

	protected void _toggleHelpVisibility()
	{
		// The background's visibility is the single state; the help text follows it and the F1
		// hint shows the opposite.
		boolean bNextVisible = !m_background.visible;
		m_background.visible = bNextVisible;
		m_helpTxt.visible = bNextVisible;
		
		m_F1Txt.visible = !bNextVisible;
	}
	
	protected boolean _isHelpVisible()
	{
		return m_background.visible;
	}
	
	


	
	protected void _reload()
	{
		_determineLangageID();

		// The language hook runs first, then texts are reloaded, then the manager is refreshed so
		// the playing dialog shows the new texts.
		TextDataBase.Instance().reload();
		m_dialogManager.forceRefresh();
	}

	
	protected void _stepDialog(int step)
	{
		m_bNeedRefreshInfo = true;
		
		m_currentDialog += step;
		if(m_currentDialog < 0)
		{
			// Negative wrap. With 25 dialogs, 3 - 10 = -7 and (25 + -7 % 25) % 25 = 18. With 5
			// dialogs, 0 - 10 = -10 gives (5 + 0) % 5 = 0, which the outer modulo keeps in range.
			m_currentDialog = (m_allDialogsID.size() + m_currentDialog % m_allDialogsID.size()) % m_allDialogsID.size();
		}
		else if(m_currentDialog >= m_allDialogsID.size())
		{
			// Positive wrap: with 5 dialogs, 4 + 10 = 14 becomes 4.
			m_currentDialog = m_currentDialog % m_allDialogsID.size();
		}
		
	}
	
	
	protected void _forcePlayCurrentDialog()
	{
		// Stops any dialog in progress so the selected one always starts from its first step.
		m_dialogManager.stopDialog();
		m_dialogManager.startDialog(m_allDialogsID.get(m_currentDialog), null, null, null);
	}

	

}
