/*
 * Holds dialogs keyed by id, built from XML. The built-in table is filled once from the Dialogs
 * content file through load. A per-level custom table is refilled by populateCustomDatabase. Both
 * go through _populateMap, which turns every Dialog element under each Dialogs element into a
 * Dialog with its steps. getDialog reads the custom table in community mode, otherwise the
 * built-in one.
 */
package SSS.Managers.BTM;

import SSS.BTM.GameVars;
import SSS.Managers.BTM.Dialog.Dialog;
import SSS.Util.Debug;

import java.util.HashMap;

import org.caltavik.FlxG;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DialogDataBase 
{

	/**
	 * Built-in dialogs, filled only by _populateDatabase.
	 */
	HashMap<String, Dialog> m_dialogDataBase = new HashMap<String, Dialog>(100);
	
	//BTM
	public HashMap<String, Dialog> DialogDataBaseValues()
	{
		return this.m_dialogDataBase;
	}
	//ENDBTM
	
	// CUSTOM LEVEL
	String m_customLevelName = "";
	HashMap<String, Dialog> m_customDialogDataBase = new HashMap<String, Dialog>(20);	
	/**
	 * Set after the first load so the content file is read only once.
	 */
	boolean m_bLoaded = false;	
	protected static DialogDataBase m_Instance = null;
	/**
	 * Creates the shared instance on first call and returns the same one afterwards.
	 */
	public static DialogDataBase Instance()
	{
		if (m_Instance==null)
		{
			m_Instance = new DialogDataBase();
		}
		return m_Instance;
	}
	
	protected DialogDataBase()
    {

    }
	
	public Dialog getDialog(String _id) 
	{
		//SSS_KEEP IF
        if (GameVars.GameCommunityMode()){
            if (m_customDialogDataBase.size() > 0 && m_customDialogDataBase.containsKey(_id)) {
                return m_customDialogDataBase.get(_id);
            }else {
                // In community mode the id itself carries the text: ";;;" separates steps, ";;" is a line break
                String[] dialogStepsContent = _id.split(";;;");
                Dialog newDlg = new Dialog("DLG_ID_COMMUNITY",true, 0);
                if(dialogStepsContent != null) {
                    for (int i = 0; i < dialogStepsContent.length; i++) {
                        String bubbleContent = dialogStepsContent[i].replace(";;", "[r]");
                        newDlg.addStep(bubbleContent, "guy_silhouette", 0);
                    }
                }
                else{
                    newDlg.addStep("ERROR", "guy_silhouette", 0);
                }
                return newDlg;
            }
        }
		// HashMap.get gives null for an unknown id.
		return m_dialogDataBase.get(_id);
	}
	
	public void load()
	{
		if(!m_bLoaded)
		{
			_load();
			m_bLoaded = true;
		}		
	}
	
	/*
	 <Dialogs>
	 	<Dialog id="DLG_ID_TILEMAP_1">
	 		<DialogStep txtId="m_1_0" portraitAnim="time_out" />
	 		<DialogStep txtId="m_1_0" portraitAnim="time_out" />
	 	</Dialog>
	 	<Dialog id="DLG_ID_TILEMAP_1">
	 		<DialogStep txtId="m_1_0" portraitAnim="time_out" />
	 		<DialogStep txtId="m_1_0" portraitAnim="time_out" />
	 	</Dialog>
	 </Dialogs>
	 */
	protected void _load()
	{
		Document doc = null;
		try
		{
			doc = FlxG.Content().LoadXDocument("sss/metainfos/Dialogs");
		}
		catch( Exception e)
		{
			Debug.Assert(false,String.format( "Error Loading dialogDatabase file: \n{0}", e.getMessage()));
		}
		
		// If loading threw, doc stays null and nothing is added, yet load still marks the table as
		// loaded, so there is no retry.
		if(doc!=null) 
		{
			_populateDatabase(doc);
		}
		
	}
	
	public void populateCustomDatabase(String _customLevelName, Document _doc, boolean _bForce)
	{
		// The same level name without _bForce keeps the current table untouched.
		if(_bForce || !m_customLevelName.equals(_customLevelName))
		{		
			m_customLevelName = _customLevelName;
			m_customDialogDataBase.clear();
			// Custom steps always get the "guy_silhouette" portrait, whatever their portraitAnim
			// says.
			_populateMap(_doc, m_customDialogDataBase, "guy_silhouette");
		}
	}
	
	public void clearCustomDatabase()
	{
		m_customLevelName = "";
		m_customDialogDataBase.clear();
	}
	
	protected void _populateMap(Document _doc, HashMap<String, Dialog> _mapToFill, String _defaultIconAnimOrNil)
	{
		
		Dialog dialog;
		String timerAttrib = null;
		float fTimer = 0.0f;		
		
		NodeList dialogsNodeList = _doc.getElementsByTagName("Dialogs");
		Element elemDialogs = null;
		Element elemDialog = null;		
		Element elemDialogStep = null;
		NodeList dlgNodeList = null ;
		NodeList elemDialogStepNodeList = null;
		
		for (int dialogs = 0; dialogs < dialogsNodeList.getLength(); dialogs++)
		{
			elemDialogs = (Element) dialogsNodeList.item(dialogs);
			dlgNodeList = elemDialogs.getElementsByTagName("Dialog");
			
			for (int dlg = 0; dlg < dlgNodeList.getLength(); dlg++)
			{
				elemDialog = (Element) dlgNodeList.item(dlg);
				
				// TIMER
				boolean bNeedValitation = !elemDialog.getAttribute("needValidation").equals("0");				
				if(!bNeedValitation)
				{
					fTimer = Float.parseFloat(elemDialog.getAttribute("timer"));
				}
				else
				{
					fTimer = 0.f;
				}				
				dialog = new Dialog(elemDialog.getAttribute("id"), bNeedValitation, fTimer);
								
				elemDialogStepNodeList = elemDialog.getElementsByTagName("DialogStep");
				
				for (int dlgStep = 0; dlgStep < elemDialogStepNodeList.getLength(); dlgStep++)
				{
					elemDialogStep = (Element) elemDialogStepNodeList.item(dlgStep);
					
					// TIMER POUR DIALOGSTEP
					fTimer = 0.f;
					if(!bNeedValitation)
					{
						timerAttrib = elemDialogStep.getAttribute("timer");
						if(timerAttrib!=null && timerAttrib.length()>0)
						{
							fTimer = Float.parseFloat(timerAttrib);
						}
					}					
					dialog.addStep(elemDialogStep.getAttribute("txtId"), 
									((_defaultIconAnimOrNil!=null)?_defaultIconAnimOrNil:elemDialogStep.getAttribute("portraitAnim")), 
									fTimer);

				}
				// A later Dialog with the same id replaces the earlier one.
				_mapToFill.put(dialog.Id(), dialog);
			}	
		}
	}
	
	protected void _populateDatabase(Document _doc)
	{
		_populateMap(_doc, m_dialogDataBase, null);
	}
	
}
