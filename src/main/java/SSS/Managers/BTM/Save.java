/*
 * Holds the game's save as an XML DOM document and moves data between it and the running game.
 * createFromData parses a save string and pushes its version, screen settings, player abilities
 * and per-level progress into GameVars, FlxG, MusicManager and LevelDataBase. It then raises
 * abilities to match main adventure progress. createFromLevelDataBase does the reverse, rebuilding
 * the document from the current game state, and getSaveContent turns it into text. The attribute
 * names written on one path are the ones read on the other, so a rename must be made in both
 * places.
 */
package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Content.XDocument;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Managers.MusicManager;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import precompiler.MACRO;

public class Save {

	/**
	 * The constructor's skeleton is used only until createFromData or createFromLevelDataBase
	 * replaces the whole document.
	 */
	Document m_saveDoc;
/*
/	----------------------------------------------------------------------------------
/
/	Constructeur, creates an empty save.
/
/	----------------------------------------------------------------------------------
/ */
	public Save() {
		m_saveDoc = null;
		// If a step here throws, m_saveDoc is left null or only partly built.
		try {				
			// Create an empty Document to reformat outputs
			m_saveDoc = XDocument.Instance().createEmptyDocument();
			Element saveElem = m_saveDoc.createElement("Save");
			m_saveDoc.appendChild(saveElem);
			saveElem.appendChild(m_saveDoc.createElement("Player"));  
			saveElem.appendChild(m_saveDoc.createElement("LevelsGroups"));  
		}catch (Exception e) {
			e.fillInStackTrace();
		}
	}

/*
/	----------------------------------------------------------------------------------
/
/	Charge à partir de données de sauvegarde.
/
/	----------------------------------------------------------------------------------
/ */
	public void createFromData(String _data) {
		// Null or empty data leaves both the document and the game state untouched.
		if (_data != null && _data.length() > 0) {
			// reset document
			m_saveDoc = XDocument.Parse(_data);
			// then apply to game
			_applySaveToGame();
		}
	}
	/**
	 * Rechargement à partir du document reçu.
	 */
	protected void _applySaveToGame()
	{	
		// Preallocate variable
		String attrib;
		// Retrieve data
		try {
			// Reload game from new db
			LevelDataBase.Instance().reloadLevelUniverse();
			// On retreive infos
			Element root=m_saveDoc.getDocumentElement();

			// Load save info
			attrib = root.getAttribute("saveVersion");
			// Root attributes apply only when non-empty, so a missing one keeps the current
			// GameVars value. saveVersion must be read before the levels because the par rule
			// below depends on it. Any exception in this method skips every later step, including
			// the patch, while the steps already done stay applied.
			if (attrib != null && attrib.length() > 0)
				GameVars.GameLoadSaveVersion(Integer.parseInt(attrib));
			attrib = root.getAttribute("saveCheated");
			if (attrib != null && attrib.length() > 0)
				GameVars.CheatedSave(Integer.parseInt(attrib));
			// Load Screen info
            NodeList elemScreenSettingsNodeList = m_saveDoc.getElementsByTagName("ScreenSettings"); 
            // Every ScreenSettings element is applied in turn, so if there are several, the last
            // one's values win.
            for (int elemPlayerId = 0; elemPlayerId < elemScreenSettingsNodeList
                    .getLength(); elemPlayerId++) {
                Element elemScreenSettings = (Element) elemScreenSettingsNodeList.item(elemPlayerId);
				attrib = elemScreenSettings.getAttribute("saturation");
				if (attrib != null)
					FlxG.RenderingSaturation(Float.parseFloat(attrib));
				attrib = elemScreenSettings.getAttribute("brightness");
				if (attrib != null)
					FlxG.RenderingBrightness(Float.parseFloat(attrib));
				attrib = elemScreenSettings.getAttribute("contrast");
				if (attrib != null)
					FlxG.RenderingContrast(Float.parseFloat(attrib));
				attrib = elemScreenSettings.getAttribute("rBalance");
				if (attrib != null)
					FlxG.RenderingRedBalance(Float.parseFloat(attrib));
				attrib = elemScreenSettings.getAttribute("gBalance");
				if (attrib != null)
					FlxG.RenderingGreenBalance(Float.parseFloat(attrib));
				attrib = elemScreenSettings.getAttribute("bBalance");
				if (attrib != null)
					FlxG.RenderingBlueBalance(Float.parseFloat(attrib));
				attrib = elemScreenSettings.getAttribute("volume");
				if (attrib != null)
					MusicManager.Instance().setVolumeAutoClamped(Float.parseFloat(attrib));
            }

			// Player info
            NodeList elemPlayerNodeList = m_saveDoc.getElementsByTagName("Player"); 
            // getElementsByTagName on the document searches all depths, so every Player element
            // found is applied.
            for (int elemPlayerId = 0; elemPlayerId < elemPlayerNodeList
                    .getLength(); elemPlayerId++) {
                Element elemPlayer = (Element) elemPlayerNodeList.item(elemPlayerId);
				attrib = elemPlayer.getAttribute("canDoPuzzle");
				if (attrib != null)
					GameVars.PlayerCanDoPuzzle(Integer.parseInt(attrib));
				attrib = elemPlayer.getAttribute("canDoLines");
				if (attrib != null)
					GameVars.PlayerCanDoLines(Integer.parseInt(attrib));
				attrib = elemPlayer.getAttribute("drillLevel");
				if (attrib != null)
					GameVars.MaxDrillableMatId(Integer.parseInt(attrib));
            }
            
            
            

            // Charge les infos pour la progression (groupes)
            NodeList elemLevelsGroupsNodeList = m_saveDoc.getElementsByTagName("LevelsGroups"); 
            // Nested lookups walk each LevelsGroup under LevelsGroups, and then each Level inside
            // that group.
            for (int elemLevelsGroupsId = 0; elemLevelsGroupsId < elemLevelsGroupsNodeList.getLength(); elemLevelsGroupsId++) {
                Element elemLevelsGroups = (Element) elemLevelsGroupsNodeList.item(elemLevelsGroupsId);
                // Pour les différent groupes
    			NodeList elemLevelsGroupNodeList = elemLevelsGroups.getElementsByTagName("LevelsGroup"); 
    			for (int elemLevelsGroupId = 0; elemLevelsGroupId < elemLevelsGroupNodeList.getLength(); elemLevelsGroupId++) {
    				Element elemLevelsGroup = (Element) elemLevelsGroupNodeList.item(elemLevelsGroupId);
    				// ID du groupe à charger
    				String groupId = elemLevelsGroup.getAttribute("id"); 		
    				boolean bOpened = false;
    				boolean bDone = false;
    				// Pour les level du groupe
        			NodeList elemLevelNodeList = elemLevelsGroup.getElementsByTagName("Level"); 
        			// For each level, btm is true unless it reads "0". par is zeroed when the
        			// loaded save version is below 2, so a version 1 save with par 12 records par
        			// 0.
        			for (int elemLevelId = 0; elemLevelId < elemLevelNodeList.getLength(); elemLevelId++) {
        				Element elemLevel = (Element) elemLevelNodeList.item(elemLevelId);
        				// level opened state
        				attrib = elemLevel.getAttribute("opened"); 
        				// Any value other than "0" counts as true, so both "1" and "yes" mark the
        				// level as opened.
        				bOpened = attrib != null ? (!attrib.equals("0")) : false;	
        				// level done state
        				attrib = elemLevel.getAttribute("done"); 
        				bDone = attrib != null ? (!attrib.equals("0")) : false;	
        				// level par
        				int par = Integer.parseInt(elemLevel.getAttribute("par"));
        				// Enlève le par pour les sauvegardes de version inférieure à 2
        				if (GameVars.GameLoadSaveVersion() < 2) par = 0;
        				// Update state
        				LevelDataBase.Instance().updateLevelStats(groupId, 
        					elemLevel.getAttribute("id"), 
        					!elemLevel.getAttribute("btm").equals("0"),
        					par,
        					bOpened,
        					bDone);
        			}   				
    			}
            }
            // Patch the loaded save with the rewards implied by the progression
            _PatchSaveFromErrors();
		}catch (Exception e) {
		}
	}
	/**
	 *  Grants the qualifications implied by the number of main adventure levels done.
	 */
	protected void _PatchSaveFromErrors() {
		// Read from the database just reloaded and updated, so done counts the levels restored
		// from this save.
		LevelGroup lvlGroup = LevelDataBase.Instance().getLevelGroup(MACRO.MAIN_AVENTURE_NAME);
		if (lvlGroup != null) {
			int done = lvlGroup.getLevelDoneNumber();
			// Some qualifications we should protect with done value
			if (done >= 1){
				if (GameVars.PlayerCanDoPuzzle() < 1)
					GameVars.PlayerCanDoPuzzle(1);
				// Drill levels are compared by Actor ordinal, so the order of those constants sets
				// their ranking.
				if (GameVars.MaxDrillableMatId() < Actor.UpdateDrillStep01.ordinal())
					GameVars.MaxDrillableMatId(Actor.UpdateDrillStep01.ordinal());
			}
			if (done >= 8) {
				if (GameVars.PlayerCanDoLines() < 1)
					GameVars.PlayerCanDoLines(1);
			}
			if (done >= 19){
				if (GameVars.MaxDrillableMatId() < Actor.UpdateDrillStep02.ordinal())
					GameVars.MaxDrillableMatId(Actor.UpdateDrillStep02.ordinal());
			}
			if (done >= 33) {
				if (GameVars.MaxDrillableMatId() < Actor.UpdateDrillStep03.ordinal())
					GameVars.MaxDrillableMatId(Actor.UpdateDrillStep03.ordinal());
			}
		}
	}
	
/*
/	----------------------------------------------------------------------------------
/
/	Création du document de sauvegarde
/
/	----------------------------------------------------------------------------------
/ */
	public void createFromLevelDataBase() 
	{
		// Create an empty Document to reformat outputs
		m_saveDoc = XDocument.Instance().createEmptyDocument();
		
		// Save Screen info
		Element screenSettingsElem =  m_saveDoc.createElement("ScreenSettings"); 
		// Values written with Float.toString here are read back with Float.parseFloat on load.
		screenSettingsElem.setAttribute("screensize",  Float.toString(FlxG.RenderingScale()));
		screenSettingsElem.setAttribute("saturation",  Float.toString(FlxG.RenderingSaturation()));
		screenSettingsElem.setAttribute("brightness",  Float.toString(FlxG.RenderingBrightness()));
		screenSettingsElem.setAttribute("contrast",  Float.toString(FlxG.RenderingContrast()));
		screenSettingsElem.setAttribute("rBalance",  Float.toString(FlxG.RenderingRedBalance()));
		screenSettingsElem.setAttribute("gBalance",  Float.toString(FlxG.RenderingGreenBalance()));
		screenSettingsElem.setAttribute("bBalance",  Float.toString(FlxG.RenderingBlueBalance()));
		screenSettingsElem.setAttribute("volume",  Float.toString(MusicManager.Instance().GeneralVolume()));
        
		// Save Player Info
		Element playerElem =  m_saveDoc.createElement("Player"); 
		// When this is true, the ...ToSave getters supply the player values instead of the live
		// ones.
		if (GameVars.AvoidSavePlayerProperties()) {
			playerElem.setAttribute("canDoPuzzle",  Integer.toString(GameVars.PlayerCanDoPuzzleToSave()));
		    playerElem.setAttribute("drillLevel",  Integer.toString(GameVars.MaxDrillableMatIdToSave()));
		    playerElem.setAttribute("canDoLines",  Integer.toString(GameVars.PlayerCanDoLinesToSave()));
		}else {
		    playerElem.setAttribute("canDoPuzzle",  Integer.toString(GameVars.PlayerCanDoPuzzle()));
		    playerElem.setAttribute("drillLevel",  Integer.toString(GameVars.MaxDrillableMatId()));
		    playerElem.setAttribute("canDoLines",  Integer.toString(GameVars.PlayerCanDoLines()));
	    }
		// Save Level Stats
		Element levelsGroupsElem =  m_saveDoc.createElement("LevelsGroups"); 
		ArrayList<LevelGroup> levelsGroups = LevelDataBase.Instance().LevelsGroups();
		for ( LevelGroup lg : levelsGroups) {
			Element elemLevelsGroup =  m_saveDoc.createElement("LevelsGroup"); 
			elemLevelsGroup.setAttribute("id",  lg.Id());
			ArrayList<LevelInfo> levelInfos = lg.LevelInfos();
			for (LevelInfo li : levelInfos) {
				// Only unlocked levels are written, so a locked level gets no Level element and
				// updateLevelStats never touches it on load.
				if (li.Unlocked()) {
				    Element levelElem = m_saveDoc.createElement("Level"); 
				    // The level file name is the id that _applySaveToGame later passes to
				    // updateLevelStats.
				    levelElem.setAttribute("id",  li.TargetLevelFile());
				    levelElem.setAttribute("par",  Integer.toString(li.ParBestValue()));
				    levelElem.setAttribute("btm",  li.BTMFound() ? "1" : "0");
				    levelElem.setAttribute("opened",  li.Opened() ? "1" : "0");
				    levelElem.setAttribute("done",  li.Done() ? "1" : "0");
				    elemLevelsGroup.appendChild(levelElem);
				}
			}
			levelsGroupsElem.appendChild(elemLevelsGroup);
		}
		// Construct the save in itself
		Element saveElem =  m_saveDoc.createElement("Save");
		saveElem.setAttribute("saveVersion",  Integer.toString(GameVars.GameSaveVersion()));
		saveElem.setAttribute("saveCheated",  Integer.toString(GameVars.CheatedSave()));
		saveElem.appendChild(screenSettingsElem);
		saveElem.appendChild(playerElem);
		saveElem.appendChild(levelsGroupsElem);
		
		// Add save in new save doc
		m_saveDoc.appendChild(saveElem);
	}
	
	/**
	 * Serializes whichever document is current: the constructor's skeleton, a parsed save or a
	 * rebuilt one.
	 */
	public String getSaveContent() {
		// Reformat
		return XDocument.Instance().getStringContentFromDoc(m_saveDoc);
	}
}
