/*
 * Shows the levels of one level group as a horizontal carousel of icons and lets the player
 * browse, unlock, erase or launch them. The constructor records which group to open and which
 * level to preselect. create() then runs _build, which sets the group's mode flags, builds icons,
 * overlays and texts, and lays them out through _positionate and the three trigger methods. Each
 * update reads sticks, mouse and shoulder buttons. A one-step move starts _launchTween, and
 * m_bTweening blocks further input until _tweeningDone snaps the layout and fades the overlays
 * back in. Static fields such as m_levelGroupId and the icon scales outlive an instance, so each
 * new instance inherits them.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.GamerServices.Guide;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.MathHelper;
import Microsoft.Xna.Framework.Vector2;

import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.BTMInfo;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelGroup;
import SSS.Managers.BTM.LevelInfo;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.SaveManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.LoginManager;
import SSS.Managers.MusicManager;
import SSS.Tween.TweenManager;
import SSS.Tween.Tweenable;
import SSS.Util.InputManager;
import SSS.Util.MultipleLinesText;

import java.util.ArrayList;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

import precompiler.MACRO;

/**
 * Inherits the background, frame, corner-button and m_tweenManager helpers from TemplateGameMenu,
 * and overrides its select, return and third-button handlers.
 */
public class LevelSelectionState extends TemplateGameMenu
{			
	
	/**
	 * Passing null for the group keeps the static m_levelGroupId left by the previous instance, or
	 * the main adventure at first. The up-hold skip cheat is armed only when the resulting group
	 * is the main adventure.
	 */
	public LevelSelectionState(boolean _bNeedFade,String _levelGroupOrNil,String _onStartSelectedLevelOrNil)
	{
		m_bNeedFade = _bNeedFade;
		m_onStartSelectedLevel = _onStartSelectedLevelOrNil;
		if(_levelGroupOrNil!=null)
		{
			m_levelGroupId = _levelGroupOrNil;
		}
		if(m_levelGroupId!=null)
		{
			if(m_levelGroupId.equals(MACRO.MAIN_AVENTURE_NAME))
			{
				m_bCheckMainAdventureBigMamaSkip=true;
			}
		}
	}

	
	/**
	 * Needs the group loaded before any flag is read, and needs every icon added before
	 * _positionate indexes m_icons with m_selectedLevelId.
	 */
	protected void _build()
	{
		_templateBuildBackground();
		
		boolean bSearchOnstartId = (m_onStartSelectedLevel!=null);
		
		// Loads the database before the lookup, because getLevelGroup reads the loaded data.
		LevelDataBase.Instance().load();
		m_levelGroup = LevelDataBase.Instance().getLevelGroup(m_levelGroupId);
		
		m_bTracksSelection = (m_levelGroup.Flag()==LevelGroup.eSpecialFlag.Tracks); 
		m_bSlotSelection = (m_levelGroup.Flag()==LevelGroup.eSpecialFlag.SavesSlots);
		if(m_bSlotSelection)
		{
			// Completions are computed now because _positionate appends getCompletionString for
			// the selected slot.
			LoginManager.Instance().computeCompletions();
		}
		
		if(m_levelGroup.Flag()==LevelGroup.eSpecialFlag.FeaturesLevels)
		{
			// Levels in a feature group keep player properties out of the save. Every other group
			// turns that saving back on, so the flag never leaks from a previous screen.
			GameVars.AvoidSavePlayerProperties(true);
			m_bFeatureLevel=true;
		}
		else
		{
			GameVars.AvoidSavePlayerProperties(false);
		}
		
		m_bBonusGroup = (m_levelGroup.Flag()==LevelGroup.eSpecialFlag.Bonuses);	
		
		if(m_bBonusGroup)
		{
			// Counting must come before the loop below, which compares these totals against each
			// bonus level's thresholds.
			_countBTMandStar();
		}
			
		
		if(m_bBonusGroup)
		{
			GameVars.GameMode(GameMode.GameMode_Bonus);
		}
		else if(m_bTracksSelection)
		{
			GameVars.GameMode(GameMode.GameMode_Tracks);
		}
		else
		{
			if(m_levelGroup.Flag()==LevelGroup.eSpecialFlag.None)
			{
				GameVars.GameMode(GameMode.GameMode_Main);
			}
			else
			{
				GameVars.GameMode(GameMode.GameMode_Unknown);
			}
		}
		
		// One icon is appended per LevelInfo, so m_icons index i and LevelInfos index i always
		// refer to the same level.
		for(int i=0;i<m_levelGroup.LevelInfos().size();i++)
		{
			LevelInfo lvlInfo = (LevelInfo) m_levelGroup.LevelInfos().get(i);
			
			//------------------------------------------------
			// Check if bonus lvl needs to be unveiled
			//------------------------------------------------
			if(m_bBonusGroup)
			{
				// Either threshold is enough, and a threshold of zero disables that criterion.
				// Example: BtmNeededToUnlock 10 with 12 found unlocks the level even when
				// StarNeededToUnlock is 40 and only 5 stars are found.
				if(!lvlInfo.Unlocked() && 
				  ((lvlInfo.BtmNeededToUnlock()>0 && m_numBtmFound>=lvlInfo.BtmNeededToUnlock()) ||
				   (lvlInfo.StarNeededToUnlock()>0 && m_numStarFound>=lvlInfo.StarNeededToUnlock())))
				{
					lvlInfo.Unlocked(true);		
				}				
			}
			else if(m_bSlotSelection)
			{
				// Every save slot counts as unlocked and found, so the lock icon never shows in
				// slot mode and the slot texts are filled.
				lvlInfo.Unlocked(true);
				lvlInfo.BTMFound(true);
			}
			//------------------------------------------------
			// Icon generation
			//------------------------------------------------
			lvlInfo.updateIconAnim();
			FlxSprite s = lvlInfo.BTM().RepresentationIcon();			
	    		
			//------------------------------------------------
			// Initial Selection
			//------------------------------------------------
			if(bSearchOnstartId)
			{
				if(m_onStartSelectedLevel.equals(lvlInfo.TargetLevelFile()))
				{
					// The icon for this level has not been added yet, so m_icons.size() equals i,
					// the index of the matching level.
					m_selectedLevelId = m_icons.size();
					m_nextSelectedLevelId = m_selectedLevelId;			
				}
			}
			else
			{
				// With no requested start level, the selection ends on the last unlocked level,
				// which is the furthest progress reached. Track groups keep index 0.
				if(!m_bTracksSelection && lvlInfo.Unlocked())
				{
					m_selectedLevelId = i;
				}
			}
			
			//------------------------------------------------
			// In slot mode, different color if different slot...
			// --> Current selected slot is yellow
			//------------------------------------------------
			if(m_bSlotSelection && i == LoginManager.Instance().currentSlotId())
			{
				lvlInfo.changeColor(Color.YellowSub());
			}
			
			m_icons.add(s);
		}
			
		// Example: with 10 levels all unlocked, the loop leaves index 9. Since 9 >= 9, the
		// selection wraps back to the first level.
		if(!bSearchOnstartId && !m_bTracksSelection && 
		   m_selectedLevelId >= m_levelGroup.LevelInfos().size()-1)
		{
			//---- Whole group unlocked --> select the first level
			m_selectedLevelId = 0; 
		}
		
		if(m_bSlotSelection)
		{
			// In slot mode the highlighted slot is always the one currently loaded, whatever the
			// loop chose.
			m_selectedLevelId = LoginManager.Instance().currentSlotId();
		}
		
	
			
		//---------------------------
		// Place on screen
		//---------------------------
		m_perfectCircle = new FlxSprite();
		// Centered on the carousel focus point and hidden at alpha 0.
		// _triggerPerfectCircleIfNecessary fades it in only for qualifying levels.
		m_perfectCircle.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_perfect"));
		m_perfectCircle.x = FlxG.width*BtmMainPercX-m_perfectCircle.width*0.5f;
		m_perfectCircle.y = FlxG.height*BtmMainPercY-m_perfectCircle.height*0.5f;
	    m_perfectCircle.scale(BtmPerfectCircleScale);
	    add(m_perfectCircle);
	    m_perfectCircle.alpha(0.0f);
	    
	    // Icons are added from last to first, so the container holds them in reverse index order.
	    for(int i=m_icons.size()-1;i>=0;i--)
	    {
	    	add(m_icons.get(i));
	    }
	    
	    //---- Par reached
	    if(m_levelGroup.Flag()==LevelGroup.eSpecialFlag.None)
	    {
		    m_parDoneIcon = new FlxSprite();
		    m_parDoneIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/Star_big"));
		    m_parDoneIcon.alpha(0.0f);
		    m_parDoneIcon.x = FlxG.width*BtmMainPercX  + BtmParDoneTrackOffsetX-m_parDoneIcon.width*0.5f;
		    m_parDoneIcon.y = FlxG.height*BtmMainPercY + BtmParDoneTrackOffsetY-m_parDoneIcon.height*0.5f;
	    	m_parDoneIcon.scale(BtmParDoneScaleRegular);
		    add(m_parDoneIcon);	    	
	    }
	    else
	    {
	    	m_parDoneIcon = null;
	    }
	    
	    
	    //---- Lock
	    m_lockedIcon = ResourcesLibrary.Instance().InstanciateSprite("BTMs_3");
	    // Starts transparent, like the other overlays, until _triggerLockIconIfNecessary fades it
	    // in for a locked level.
	    m_lockedIcon.play("9");
	    m_lockedIcon.alpha(0.0f);
	    m_lockedIcon.x = FlxG.width*BtmMainPercX - m_lockedIcon.width*0.5f;
	    m_lockedIcon.y = FlxG.height*BtmMainPercY - m_lockedIcon.height*0.5f;
	    m_lockedIcon.scale(BtmLockedScaleRegular);
	    add(m_lockedIcon);	    
	    
	    if(m_bTracksSelection)
	    {
	    	// In track mode the lock sits 10 pixels lower than the icon center.
	    	m_lockedIcon.y+= BtmLockedTrackOffsetY;
	    }
	    
	    _templateBuildFrameAndLogo(eLogoPosition.LeftTiny);
	    
	    if(m_bSlotSelection)
	    {
	    	// Slot mode swaps the third corner action from buying to resetting a save.
	    	_templateBuildCornerIcons(eButtonAction.Return, eButtonAction.Select, eButtonAction.ResetSave);
	    }
	    else
	    {
	    	_templateBuildCornerIcons(eButtonAction.Return, eButtonAction.Select, eButtonAction.Buy);
	    }
	    
	    //---- Bar
		m_barMain = ResourcesLibrary.Instance().InstanciateSprite("menubar");
		if(m_bTracksSelection)
		{
			m_barMain.play("small");
		}
		else
		{
			m_barMain.play("big");
		}
		m_barMain.x = FlxG.width*BarMainPercX - m_barMain.width*0.5f;
	    m_barMain.y = FlxG.height*BarMainPercY - m_barMain.height*0.5f;
	    add(m_barMain);
	    
	    //---- Info Text
	    m_txtLevelName = new FlxText(0,0,FlxG.width);
	    // The box is as wide as the screen. Example with a width of 1280: track mode gives x = 640
	    // - 640 = 0, otherwise x = 1280*0.558 - 640 = 74.24.
	    m_txtLevelName.setFormat(null, 3.0f, ColorText, FlxText.FlxJustification.Center, ColorText);
	    m_txtLevelName.text("");				
	    if(m_bTracksSelection)
	    {
	    	m_txtLevelName.x = FlxG.width*0.5f-m_txtLevelName.width*0.5f;
	    }
	    else
	    {
	    	m_txtLevelName.x = FlxG.width*TextMainPercX-m_txtLevelName.width*0.5f;
	    }
    	m_txtLevelName.y = FlxG.height*TextMainPercY-m_txtLevelName.height*0.5f;
    	
	    // A 100-pixel box centered at 28.2% of the width. Example with a width of 1280: x = 361 -
	    // 50 = 311.
	    m_txtLevelNumber = new FlxText(0,0,100);
	    m_txtLevelNumber.setFormat(null, 3.0f, ColorText, FlxText.FlxJustification.Center, ColorText);
	    m_txtLevelNumber.text("");				
	    m_txtLevelNumber.x = FlxG.width *TextLvlNumPercX-m_txtLevelNumber.width*0.5f;
    	m_txtLevelNumber.y = FlxG.height*TextLvlNumPercY-m_txtLevelNumber.height*0.5f;
	    add(m_txtLevelName);
	    add(m_txtLevelNumber);
	    
	    //---- Game Name
	    m_txtGameName = new FlxText(0,0,FlxG.width);
	    m_txtGameName.setFormat(null, TextGameNameScale, ColorText, FlxText.FlxJustification.Center, ColorText);
	    m_txtGameName.x = FlxG.width*TextGameNamePercX-m_txtLevelName.width*0.5f;
    	m_txtGameName.y = FlxG.height*TextGameNamePercY-m_txtLevelName.height*0.5f;
    	
    	//---- Trackmania sentence
    	m_txtTM = new MultipleLinesText();
    	m_txtTM.Justification(FlxText.FlxJustification.Center);
    	// Multi-line sentence centered horizontally near the bottom, at 95% of the screen height.
    	m_txtTM.initAttributes("",Color.White(),
    						   FlxG.width*0.5f,
    						   TextTMPercY*FlxG.height,
    						   TextScaleTM,1.0f, 1.0f);
    	
    	
	    //---- Dev Name
	    m_txtDevelName = new FlxText(0,0,FlxG.width);
	    m_txtDevelName.setFormat(null, TextGameDevByScale, ColorText, FlxText.FlxJustification.Center, ColorText);
	    m_txtDevelName.x = FlxG.width*TextGameDevByPercX-m_txtDevelName.width*0.5f;
    	m_txtDevelName.y = FlxG.height*TextGameDevByPercY-m_txtDevelName.height*0.5f;
    	
    	//---- Platforms
	    m_txtPlateform = new FlxText(0,0,FlxG.width);
	    m_txtPlateform .setFormat(null, TextGameAvailableOnScale, ColorText, FlxText.FlxJustification.Center, ColorText);
	    m_txtPlateform.x = FlxG.width*TextGameAvailableOnPercX-m_txtPlateform.width*0.5f;
    	m_txtPlateform.y = FlxG.height*TextGameAvailableOnPercY-m_txtPlateform.height*0.5f;
    	
	    	    
	    add(m_txtGameName );
	    add(m_txtTM);
	    add(m_txtDevelName);
	    add(m_txtPlateform);
	    
	    //---- Texts & Scales
	    TextDataBase tdb = TextDataBase.Instance();
	    
	    // The shared static scales are reset on every build, because track mode overwrites them
	    // and the next instance would otherwise inherit the enlarged values.
	    BtmScaleSelected = 1.0f;
	    BtmScaleNotSelected = 0.5f;
		if(m_bTracksSelection)
		{
			BtmScaleSelected = BtmScaleSelectedTrack;
			BtmScaleNotSelected = BtmScaleNotSelectedTrack;
			MusicManager.Instance().playTracks(null, null, 1.0f, false);
			_templateChangeIconsTexts(tdb.getText("TXT_RETURN"),
								  tdb.getText("TXT_PLAY"),
								  tdb.getText("TXT_BUY"));
			m_txtLevelName.text(TextDataBase.Instance().getText("TXT_TRACKS_ASK"));
		}
		else
		{
			if(m_bSlotSelection)
			{
				_templateChangeIconsTexts(tdb.getText("TXT_QUIT"),
						  tdb.getText("TXT_SELECT"),
						  tdb.getText("TXT_ERASE"));
			}
			else
			{
				m_bTracksSelection = false;
				MusicManager.Instance().playTracks("menu01", null, 1.0f, false);
				_templateChangeIconsTexts(tdb.getText("TXT_RETURN"),
									  tdb.getText("TXT_SELECT"),
									  tdb.getText("TXT_BUY"));
			}
		}
		if(m_bTracksSelection)
		{
			// Every track icon starts on its stopped animation. _onSelectPressed switches only the
			// chosen one to "play".
			for(int i=0;i<m_icons.size();i++)
			{
				m_icons.get(i).play("stoped");
			}
			
			m_strDevelopedBy     = tdb.getText("TXT_COMPOSED_BY_MORUSQUE");
			m_strAvailableOn     = tdb.getText("TXT_TRACK_AVAILABLE_ON");		    
		}
		else if(m_bSlotSelection)
		{
			m_strDevelopedBy     = tdb.getText("TXT_PROGRESSION");
			m_strAvailableOn     = "";
		}
		else
		{
			m_strDevelopedBy     = tdb.getText("TXT_DEVELOPED_BY");
			m_strAvailableOn     = tdb.getText("TXT_AVAILABLE_ON");
		}
	    // These localized strings are fetched once here and reused by _positionate on every move.
	    m_strLocked          = tdb.getText("TXT_LOCKED");
	    m_strNeed            = tdb.getText("TXT_NEED");
	    m_strBtmToUnlock     = tdb.getText("TXT_BTM_TO_UNLOCK");
	    m_strStarToUnlock    = tdb.getText("TXT_STARS_TO_UNLOCK");
	    m_strNotInTrial      = tdb.getText("TXT_NOT_IN_TRIAL");
		m_strBonusLevelComplete = tdb.getText("TXT_BONUS_COMPETE"); 
	    
	    // The first layout also forces the text alpha to 1, because no fade-in tween runs at
	    // startup.
	    _positionate(true);
	    
	    _triggerLockIconIfNecessary();
	    _triggerParDoneIconIfNecessary();
	    _triggerPerfectCircleIfNecessary();
	    
	}
	
	
	/**
	 * Totals always come from the main adventure group, whichever group is open, and cinematic
	 * entries are skipped. If that group is missing, both counts stay 0.
	 */
	protected void _countBTMandStar()
	{
		m_numBtmFound = 0;
		m_numStarFound = 0;
		LevelGroup lvlGroupToCount = LevelDataBase.Instance().getLevelGroup(MACRO.MAIN_AVENTURE_NAME);
		if(lvlGroupToCount!=null)
		{
			for(int i=0;i<lvlGroupToCount.LevelInfos().size();i++)
			{
				LevelInfo lvlInfoToCount = (LevelInfo) lvlGroupToCount.LevelInfos().get(i);
				if(lvlInfoToCount!=null && !lvlInfoToCount.Cinematic())
				{
					if(lvlInfoToCount.BTMFound())
					{
				  		m_numBtmFound++;
					}		
					if(lvlInfoToCount.ParDone())
					{
						m_numStarFound++;
					}
				}
			}
		}		
	}
	
	/**
	 * Places every icon instantly, with no tween, around the selected one and refreshes all texts
	 * for the selection. The first neighbour on each side sits 290 pixels from the center and each
	 * further one another 150. Example with the center at x 640: left neighbours at 350, 200 and
	 * 50, and right ones at 930, 1080 and 1230.
	 */
	protected void _positionate(boolean _bReinitTextAlpha)
	{
		FlxSprite sp = m_icons.get(m_selectedLevelId);
		
		float centerx=FlxG.width*BtmMainPercX;
		float centery=FlxG.height*BtmMainPercY;
		
		float curCenterx = centerx;
		float curCentery = centery;
		
		//------- Selected		  
		sp.x = curCenterx-sp.width*0.5f;
		sp.y = curCentery-sp.width*0.5f;
		sp.scale(BtmScaleSelected);		
		sp.visible=true;
		sp.alpha(1.0f);
		
		//------- Left
		boolean bDirectNextBloc = true;
		int visibleCounter = 0;
		curCenterx = centerx;
		curCentery = centery;
		// Walks outward from the selection, so visibleCounter 0 is the nearest neighbour. Only
		// counters below BtmNumVisibleOnSide, two per side, stay visible.
		for(int i=m_selectedLevelId-1;i>=0;i--)
		{
			sp = m_icons.get(i);
			if(bDirectNextBloc)
			{
				curCenterx-=BtmDistanceBetweenBigAndLittle;
			}
			else
			{
				curCenterx-=BtmDistanceBetweenLittles;
			}
			sp.x = curCenterx-sp.width*0.5f;
			sp.y = curCentery-sp.height*0.5f;
			sp.scale(BtmScaleNotSelected);		
			sp.visible = (visibleCounter<BtmNumVisibleOnSide);
			bDirectNextBloc = false;
			
			sp.alpha(1.0f);
			
			visibleCounter++;
		}
		
		//------- Right
	    bDirectNextBloc = true;
	    visibleCounter = 0;
	    curCenterx = centerx;
		curCentery = centery;
		for(int i=m_selectedLevelId+1;i<m_icons.size();i++)
		{
			sp = m_icons.get(i);
			if(bDirectNextBloc)
			{
				curCenterx+=BtmDistanceBetweenBigAndLittle;
			}
			else
			{
				curCenterx+=BtmDistanceBetweenLittles;
			}
			sp.x = curCenterx-sp.width*0.5f;
			sp.y = curCentery-sp.height*0.5f;
			sp.scale(BtmScaleNotSelected);		
			sp.visible = (visibleCounter<BtmNumVisibleOnSide);
			bDirectNextBloc = false;
			sp.alpha(1.0f);
			visibleCounter++;
		}
		
		//------- Texts		
		if(m_bTracksSelection)
		{
			// Track mode shows the game name and credits only for unlocked tracks, and "???"
			// otherwise. In trial mode it also replaces the prompt with the not-in-trial text.
			LevelInfo lvlInfo = (LevelInfo) m_levelGroup.LevelInfos().get(m_selectedLevelId);
			BTMInfo btmInfo = lvlInfo.BTM();
			boolean bUnlocked = lvlInfo.Unlocked();
		    	
			if(Guide.IsTrialMode())
			{
				m_txtGameName.text(bUnlocked?btmInfo.GameName():"???");
				m_txtDevelName.text(bUnlocked?m_strDevelopedBy:"");
				m_txtPlateform.text(bUnlocked?m_strAvailableOn:"");
				m_txtLevelName.text(m_strNotInTrial);
			}
			else
			{
				m_txtGameName.text(bUnlocked?btmInfo.GameName():"???");
				m_txtDevelName.text(bUnlocked?m_strDevelopedBy:"");
				m_txtPlateform.text(bUnlocked?m_strAvailableOn:"");
			}
			m_txtTM.visible=false;
		    	
		}
		else
		{			
			LevelInfo lvlInfo = (LevelInfo) m_levelGroup.LevelInfos().get(m_selectedLevelId);
			
			if(Guide.IsTrialMode())
			{				
				if (m_bBonusGroup)
				{
					m_txtLevelName.text(m_strNotInTrial);
				}
				else if(m_levelGroupId.equals("Main"))
				{
					// In trial mode the main group names only indexes 0 to 10. Later entries show
					// the not-in-trial text, though their number is still written just below.
					if(m_selectedLevelId<=10)
					{
						m_txtLevelName.text(lvlInfo.Unlocked()?lvlInfo.FriendlyName():m_strLocked);
						m_txtLevelNumber.text(lvlInfo.Number());
					}					
					else
					{
						m_txtLevelName.text(m_strNotInTrial);
					}	
				}
				
				m_txtLevelNumber.text(lvlInfo.Number());
				
			}
			else
			{
				// Locked bonus levels show how many more items are needed. Example: 20 needed and
				// 13 found gives "7 " followed by the localized phrase. The star count is used
				// only when no item threshold is set.
				if(m_bBonusGroup && !m_bFeatureLevel)
				{
					if(lvlInfo.Unlocked())
					{
						m_txtLevelName.text(lvlInfo.FriendlyName());
					}			
					else if(lvlInfo.BtmNeededToUnlock()>0)
					{
							m_txtLevelName.text(((lvlInfo.BtmNeededToUnlock()-m_numBtmFound)) + " " + m_strBtmToUnlock);
					}
					else
					{
						m_txtLevelName.text(((lvlInfo.StarNeededToUnlock()-m_numStarFound)) + " " + m_strStarToUnlock);
					}
				}
				else
				{
					m_txtLevelName.text(lvlInfo.Unlocked()?lvlInfo.FriendlyName():m_strLocked);
				}
				m_txtLevelNumber.text(lvlInfo.Number());
			}
			
			// btmInfo stays null unless the level's item was found, and every later dereference is
			// guarded by bFound.
			BTMInfo btmInfo = null;
			boolean bFound = lvlInfo.BTMFound();		
			if(bFound)
			{
				btmInfo = lvlInfo.BTM();
			}
			if(lvlInfo.Cinematic())
			{
				m_txtGameName.text("");
				m_txtDevelName.text("");
				m_txtPlateform.text("");
				m_txtTM.visible=false;
			}
			else if(m_levelGroup.Flag()==LevelGroup.eSpecialFlag.Bonuses)
			{
				m_txtGameName.text((lvlInfo.Done())?m_strBonusLevelComplete:"");
				m_txtDevelName.text("");
				m_txtPlateform.text("");
				m_txtTM.visible=false;
			}
			else if(m_bSlotSelection)
			{
				// Slot mode reuses m_strDevelopedBy as the progression label and appends the
				// selected slot's completion string.
				m_txtGameName.text(m_strDevelopedBy + LoginManager.Instance().getCompletionString(m_selectedLevelId));
				m_txtTM.visible=false;
			}
			else if(m_bFeatureLevel)
			{
				TextDataBase tdb = TextDataBase.Instance();
				
				if(lvlInfo.Done())
				{
					m_txtGameName.text(tdb.getText("TXT_BASED_ON_CC"));
					m_txtGameName.scale(3.5f);
				    m_txtDevelName.text(tdb.getText("TXT_DEVELOPED_BY") + "Lexaloffle Games");
				    m_txtPlateform.text(tdb.getText("TXT_AVAILABLE_ON") + "Win/Mac/Linux");
				}
				else
				{
					m_txtGameName.text("");
					m_txtDevelName.text("");
					m_txtPlateform.text("");					
				}
			}
			else
			{
				m_txtGameName.text(bFound?btmInfo.GameName():"???");
				m_txtDevelName.text(bFound?m_strDevelopedBy+btmInfo.DevTeam():"");
				m_txtPlateform.text(bFound?m_strAvailableOn+btmInfo.Platform():""); 
				// The extra sentence appears only for a found item with a non-empty text id, which
				// is looked up as a localized key.
				if(bFound && btmInfo.tmID()!=null && btmInfo.tmID().length()>0)
				{
					m_txtTM.visible=true;
					m_txtTM.changeText(TextDataBase.Instance().getText(btmInfo.tmID()));
				}
				else
				{
					m_txtTM.visible=false;
				}
			}				
		}
		// After a tween this stays false, so texts remain transparent until _tweeningDone fades
		// them back in.
		if(_bReinitTextAlpha)
		{
			m_txtGameName.alpha(1.0f);
			m_txtDevelName.alpha(1.0f);
			m_txtPlateform.alpha(1.0f);
			m_txtTM.changeAlpha(1.0f);							
		}			
	}
	
	/**
	 * Adapter that forwards the entrance fade's completion to _fadeLevelEntranceComplete.
	 */
	FlxFadeListener m_fadeLevelEntranceComplete = new FlxFadeListener()
	{
		public void fadeComplete(Object _sender, Object _e) {_fadeLevelEntranceComplete(_sender, _e);}
	};
	
	@Override
	public void create()
	{
		super.create();
		
		_build();
		
		// When requested, the fade runs on entry, after the whole screen has been built.
		if(m_bNeedFade)
	    {
			FlxG.fade.start(Color.Black(), m_timeFade, m_fadeLevelEntranceComplete,true,false);
	    }
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
	}

	@Override
	public void update()
	{			
		// A slot change completes in a callback, and the state switch happens here on the
		// following frame. The achievement flag is handed to the main menu and then cleared.
		super.update();		
		if(m_bMainMenuStateNextFrame)
		{
			m_bMainMenuStateNextFrame = false;
			FlxG.state(new MenuMainState(false,m_bCheckAchievementNextFrame,false));
			m_bCheckAchievementNextFrame=false;
			return;
		}
		// m_bWaitOneFrame starts true, so the first update after creation skips input and
		// rotation.
		if(m_bWaitOneFrame)
		{
			m_bWaitOneFrame = false;
			return;
		}
		
		//----- Rotate stuff
		m_perfectCircle.angle(m_perfectCircle.angle()+FlxG.elapsed*BtmPerfectCircleSpeed);
		
		
		if(m_bLaunchingLevel)
		{
			return;
		}
		
		// The flags are re-read from the sticks and d-pad each frame. The mouse wheel below can
		// set them only for the current frame.
		_updateStickFlags();
		if(!m_bLeftDown && !m_bRightDown)
		{
			m_timeElapsedTotal = 0;
			m_maxTime = m_maxTimeMax;
		}
		else
		{
			m_timeElapsedTotal +=FlxG.elapsed;
			// Holding a direction shortens each step's tween from 0.25 s to 0.18 s over 1.25 s.
			// Example: held for 0.625 s gives t = 0.5 and a duration of 0.215 s.
			m_maxTime = MathHelper.Lerp(m_maxTimeMax,m_maxTimeMin,Math.min(1.0f,m_timeElapsedTotal/m_timeElapsedToUseMin));
		}
		
		
		if(!m_bTweening)
		{
			if(InputManager.IsLeftMouseButtonPress())
			{
				// A click selects only when it lands on the currently selected icon. Clicking a
				// neighbour does nothing.
				if(m_icons.get(m_selectedLevelId).overlapsPoint(InputManager.MouseX(),InputManager.MouseY()))
				{
					_onSelectPressed();
				}
			}
			else if(InputManager.IsJustMouseWheelDown())
			{
				m_bRightDown = true;
			}
			else if(InputManager.IsJustMouseWheelUp())
			{
				m_bLeftDown = true;
			}
			
			if(m_bLeftDown)
			{
				_selectNeighbourLevel(false);
			}
			else if(m_bRightDown)
			{
				_selectNeighbourLevel(true);
			}
			else if(InputManager.IsNewButtonPress(Buttons.RightShoulder))
			{
				// Shoulder buttons jump ShoulderStep (5) entries instantly, clamped to the list
				// ends.
				_skipQuick(ShoulderStep);							
			}
			else if(InputManager.IsNewButtonPress(Buttons.LeftShoulder))
			{
				_skipQuick(-ShoulderStep);			
			}
			else if(m_bCheckMainAdventureBigMamaSkip &&
			   (InputManager.IsButtonDown(Buttons.LeftThumbstickUp) || 
			    InputManager.IsButtonDown(Buttons.DPadUp)))
			{
				m_bigMamaUnlockElapsedTime+=FlxG.elapsed;
				if(m_bigMamaUnlockElapsedTime>BigMamaMaxKeyDownTime)
				{
					if(_isLevelSelectedABigMamaLevel())
					{
						LevelInfo lvlInfoToComplete = (LevelInfo) m_levelGroup.LevelInfos().get(m_selectedLevelId);
						if(lvlInfoToComplete!=null && lvlInfoToComplete.Unlocked())
						{
							// Marks the listed level done and unlocks the next one if it is
							// neither done nor unlocked. The state is then rebuilt with a fade,
							// preselecting the completed level by its file.
							lvlInfoToComplete.Done(true);
							LevelInfo lvlInfoToUnlock = (LevelInfo) m_levelGroup.LevelInfos().get(m_selectedLevelId+1);
							if(lvlInfoToUnlock!=null && !lvlInfoToUnlock.Done() && !lvlInfoToUnlock.Unlocked())
							{
								lvlInfoToUnlock.Unlocked(true);
								FlxG.state(new LevelSelectionState(true,m_levelGroupId,lvlInfoToComplete.TargetLevelFile()));
							}
						}											
					}
					m_bigMamaUnlockElapsedTime = 0.0f;
				}
							
			}
		}
	}

	/**
	 * True only when the cheat is armed and the selection index is one of BigMamaLevelIndexes.
	 */
	protected boolean _isLevelSelectedABigMamaLevel()
	{
		if(m_bCheckMainAdventureBigMamaSkip)
		{
			for(int i=0;i<BigMamaLevelIndexes.length;i++)
			{
				if(m_selectedLevelId == BigMamaLevelIndexes[i])
				{
					return true;
				}
			}
			return false;			
		}
		return false;
	}
	
	/**
	 * Clamps the jump to the list bounds. Example: with 30 levels at index 27, a step of 5 gives
	 * 32, clamped to 29. At an end nothing moves and nothing is redrawn.
	 */
	protected void _skipQuick(int _step)
	{
		if(m_bSlotSelection)
		{
			// Any movement cancels a pending erase confirmation, so the next erase press asks
			// again.
			m_bSlotSelectionEraseConfirm=false;
		}
		
		int save = m_selectedLevelId;
		m_selectedLevelId+=_step;
		if(m_selectedLevelId<0)
		{
			m_selectedLevelId=0;
		}
		else if(m_selectedLevelId>=m_levelGroup.LevelInfos().size())
		{
			m_selectedLevelId=m_levelGroup.LevelInfos().size()-1;
		}
		if(save!=m_selectedLevelId)
		{
			// Tweens are cleared before the instant relayout, so no earlier fade can fight the new
			// overlay state.
			m_tweenManager.Clear();
			_positionate(true);
			_triggerLockIconIfNecessary();
			_triggerParDoneIconIfNecessary();
			_triggerPerfectCircleIfNecessary();
			FlxSprite sp = m_icons.get(m_selectedLevelId);
			// The new selection shrinks to 0.8, then bounces back to the selected scale over the
			// current step duration.
			sp.scale(0.8f);
			m_tweenManager.ToScale((Tweenable) sp,new Vector2(BtmScaleSelected),m_maxTime, TweenManager.EaseType.EASE_OUTBOUNCE, 0.0f, (CallbackSimple) null);
		}
	}
	
	protected void _updateStickFlags()
	{
		m_bLeftDown = InputManager.IsButtonDown(Buttons.LeftThumbstickLeft) || 
					  InputManager.IsButtonDown(Buttons.DPadLeft);
		
		
		m_bRightDown = InputManager.IsButtonDown(Buttons.LeftThumbstickRight) || 
					   InputManager.IsButtonDown(Buttons.DPadRight);
	}
	
	/**
	 * Nothing is needed after the entrance fade. The listener exists only to satisfy the fade API.
	 */
	protected void _fadeLevelEntranceComplete(Object sender,Object e)
	{
		
	}
		
	FlxFadeListener m_fadeLevelSelectComplete = new FlxFadeListener()
	{
		public void fadeComplete(Object _sender, Object _e) {_fadeLevelSelectComplete(_sender, _e);}
	};
	/**
	 * Runs after the launch fade. A cinematic gets the next level's file, or null when there is
	 * none; any other level starts a play session with the launcher's play and edit settings.
	 */
	protected void _fadeLevelSelectComplete(Object sender,Object e)
	{
		LevelInfo lvlInfo = (LevelInfo) m_levelGroup.LevelInfos().get(m_selectedLevelId);
		
		if(lvlInfo.Cinematic())
		{
			LevelInfo lvlInfoNextLevel = m_levelGroup.getNextLevelInfoOrNil(lvlInfo.TargetLevelFile(),true);
			FlxG.state(new CinematicReplayState(lvlInfo.TargetLevelFile(),
											    (lvlInfoNextLevel!=null)?(lvlInfoNextLevel.TargetLevelFile()):null,
											    CinematicReplayState.eSpecialFlag.None,
											    m_levelGroup));
		}
		else
		{
			FlxG.state(new PlayState(LauncherState.PlayOnStart(), 
									 LauncherState.AllowEdit(),
									 lvlInfo.TargetLevelFile(),
									 m_levelGroup));
		}	
	}
	
	/**
	 * Refuses a move past either end. _launchTween must run before the index changes, because it
	 * reads the current selection as the icon that shrinks.
	 */
	protected void _selectNeighbourLevel(boolean _bNext)
	{
		if(!m_bTweening)
		{
			if(m_bSlotSelection)
			{
				m_bSlotSelectionEraseConfirm=false;
			}
			
			int nextValue = m_selectedLevelId+(_bNext?1:-1);
			if(nextValue<0 || nextValue>=m_icons.size())
			{
				return;
			}
			_launchTween(m_selectedLevelId,_bNext);
			m_selectedLevelId = nextValue;
			m_nextSelectedLevelId = nextValue;
		}
	}
	
	/**
	 * Slot erase takes two presses: the first shows a confirmation prompt, the second erases, and
	 * only when save storage exists.
	 */
	@Override
	protected void _onThanks()
	{
		if(m_bSlotSelection)
		{
			if(!m_bSlotSelectionEraseConfirm)
			{
				m_txtLevelName.text(TextDataBase.Instance().getText("TXT_CONFIRM"));
				m_bSlotSelectionEraseConfirm=true;
			}
			else
			{
				if(SaveManager.Instance().isStorageModeExists())
				{
					FlxG.flash.start(Color.Red());
					
					// The current slot is the one to reset, no need to change it
					if(m_selectedLevelId != LoginManager.Instance().currentSlotId())									
					{
						// Erasing another slot first switches to it. The reset then happens in
						// _slotChangeForEraseComplete, and m_bLaunchingLevel blocks input until
						// that callback.
						m_bLaunchingLevel = true;
						LoginManager.Instance().changeSlot(m_selectedLevelId,m_slotChangeForEraseComplete);
					}
					else
					{
						SaveManager.Instance().resetGameData();
						LoginManager.Instance().computeCompletions();
						_positionate(true);
					}
				}
			}
		}
		else
		{		
			_launchThanksMap();
		}
	}
	
	CallbackSimple m_slotChangeForEraseComplete = new CallbackSimple()
	{
		public void onCallback(Object _sender, Object _args){_slotChangeForEraseComplete(_sender,_args);}
	};
	
	/**
	 * Resets the slot that is now current, then recolors every slot: the current one yellow, all
	 * others white. The prompt shows that slot's name.
	 */
	protected void _slotChangeForEraseComplete(Object sender,Object e)
	{
		SaveManager.Instance().resetGameData();
		LoginManager.Instance().computeCompletions();
		_positionate(true);
		
		for(int i=0;i<m_levelGroup.LevelInfos().size();i++)
		{
			LevelInfo lvlInfo = (LevelInfo) m_levelGroup.LevelInfos().get(i);
			if(i == LoginManager.Instance().currentSlotId())
			{
				lvlInfo.changeColor(Color.YellowSub());
				m_txtLevelName.text(lvlInfo.FriendlyName());
			}
			else
			{
				lvlInfo.changeColor(Color.White());
			}
		}
		m_bSlotSelectionEraseConfirm=false;
		m_bLaunchingLevel = false;
	}
	
	@Override
	protected void _onReturnPressed()
	{
		// Ignored while a launch or slot change is pending, so the screen cannot be left
		// mid-transition.
		if(m_bLaunchingLevel)
		{
			return;
		}
		m_bLastEventProcessed = false;
		// Slot and feature groups return to the main menu, and every other group returns to
		// chapter selection.
		if(m_bSlotSelection || m_bFeatureLevel)
		{
			FlxG.state(new MenuMainState(false,true,false));
		}
		else
		{
			FlxG.state(new MenuChapterSelectionState());
		}
	}

	@Override
	protected void _onSelectPressed()
	{
		boolean bLocked = false;
		if(m_bLaunchingLevel)
		{
			return;
		}
		// Trial mode refuses tracks, bonuses and any index above 10.
		if(Guide.IsTrialMode())
		{
			if(m_bTracksSelection)
			{
				return;
			}
			else if(m_bBonusGroup)
			{
				return;
			}
			else if(m_selectedLevelId>10)
			{
				return;
			}
		}
		
		LevelInfo lvlInfo = (LevelInfo) m_levelGroup.LevelInfos().get(m_selectedLevelId);
		bLocked = (!lvlInfo.Unlocked());
		// Locked levels are refused except in debug builds, where MACRO.DEBUG lets them through.
		if(!MACRO.DEBUG && bLocked)
		{
			return;
		}
		
		if(lvlInfo!=null && lvlInfo.TrackPlayer())
		{
			if(!lvlInfo.Unlocked() && !GameVars.CheatCanSelectLockedContent())
			{
				return;
			}
			lvlInfo.Done(true);
			// Remembering the playing track lets _triggerPerfectCircleIfNecessary show the circle
			// only while that track is selected.
			m_selectedLevelIdValidated = m_selectedLevelId;
			
			// The target file holds up to two track names separated by '|'. Example: "a|b" plays
			// ("a", "b"), "a" plays ("a", null), and "|b" plays (null, "b").
			String[] tracks = lvlInfo.TargetLevelFile().split("\\|");
			MusicManager.Instance().playTracks(tracks.length>0 && tracks[0].length()>0?tracks[0]:null,
											   tracks.length>1 && tracks[1].length()>0?tracks[1]:null,
											   1.0f,false);
			for(int i=0;i<m_icons.size();i++)
			{
				if(i== m_selectedLevelId)
				{
					m_icons.get(i).play("play");					
				}
				else
				{
					m_icons.get(i).play("stoped");
				}
			}
			
			_triggerPerfectCircleIfNecessary();
			_triggerLockIconIfNecessary();
			_triggerParDoneIconIfNecessary();
			m_txtLevelName.text(TextDataBase.Instance().getText("TXT_TRACKS_PLAYING")+lvlInfo.BTM().GameName());
			
		}
		else
		{
			if(m_bSlotSelection)
			{
				FlxG.flash.start(Color.White());
				m_bLaunchingLevel = true;
				// The slot switch is asynchronous. _slotChangeComplete only sets flags, and update
				// performs the menu switch on the next frame.
				LoginManager.Instance().changeSlot(m_selectedLevelId,m_slotChangeComplete);
			}
			else
			{
				m_bLaunchingLevel = true;
				// Fades to black, and _fadeLevelSelectComplete then opens the level or cinematic.
				FlxG.fade.start(Color.Black(), m_timeFade, m_fadeLevelSelectComplete,true,true);
			}
		}
	}
	
	CallbackSimple m_slotChangeComplete = new CallbackSimple()
	{
		public void onCallback(Object _sender, Object _args){_slotChangeComplete(_sender,_args);};
	};
	
	protected void _slotChangeComplete(Object sender,Object e)
	{
		m_bMainMenuStateNextFrame = true;
		m_bCheckAchievementNextFrame = true;
	}	

	/**
	 * Animates one step of the carousel; every tween shares the duration m_maxTime. factor is -1
	 * when moving to the next level, so all icons slide left, and +1 when moving back.
	 */
	protected void _launchTween(int _curCenterBlocId,
							    boolean _bNext)
	{
		Vector2 pos = Vector2.Zero();
		Vector2 scale= Vector2.Zero();
		
		m_bTweening = true;
		float factor = _bNext?-1:1;
		
		int toBeBig = m_selectedLevelId+(_bNext?1:-1);
		
		//---------------- Init: hide Text/Icons
		m_tweenManager.ToAlpha((Tweenable) m_txtGameName, 0.0f, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
		m_tweenManager.ToAlpha((Tweenable) m_txtDevelName, 0.0f, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
		m_tweenManager.ToAlpha((Tweenable) m_txtPlateform, 0.0f, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);				
		if(GameVars.GameMode()==GameMode.GameMode_Main)
		{
			m_tweenManager.ToAlpha((Tweenable) m_txtTM, 0.0f, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
		}
		if(!m_bTracksSelection)
		{
			m_tweenManager.ToAlpha((Tweenable) m_txtLevelName, 0.0f, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
		}			
		// Only overlays that are currently showing get a fade-out tween.
		if(!(m_perfectCircle.alpha()>0.0f))
		{	
		}
		else
		{
			m_tweenManager.ToAlpha((Tweenable) m_perfectCircle, 0.0f, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
		}
		if(!(m_lockedIcon.alpha()>0.0f))
		{
		}
		else
		{
			m_tweenManager.ToAlpha((Tweenable) m_lockedIcon, 0.0f, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
		}
		if(m_parDoneIcon!=null && !(m_parDoneIcon.alpha()>0.0f))
		{
		}
		else
		{
			if(m_parDoneIcon!=null)
			{
			   // The looping pulse started by _triggerParDoneIconIfNecessary is removed before the
			   // star fades out.
			   m_tweenManager.RemoveTweenableLooped(m_parDoneIcon);
   			   m_tweenManager.ToAlpha((Tweenable) m_parDoneIcon, 0.0f, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
			}
		}
		
		//----------------- Move current selection
		FlxSprite sp = m_icons.get(m_selectedLevelId);
		// Targets are given as centre points, the same convention as the screen-centre target used
		// for the icon that grows.
		pos = new Vector2( sp.x + sp.width*0.5f + BtmDistanceBetweenBigAndLittle*factor,
						   sp.y + sp.height*0.5f);
		
		// Only this tween carries m_tweeningDone. Because all tweens share one duration, its end
		// marks the end of the whole step.
		m_tweenManager.ToPosition(sp, pos , m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, m_tweeningDone);
		scale = new Vector2(BtmScaleNotSelected,BtmScaleNotSelected);
		m_tweenManager.ToScale((Tweenable) sp, scale, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
		
		//------------------ Right Neighbors
		int counter=0;
		for(int i=m_selectedLevelId+1;i<m_icons.size();i++)
		{
			sp = m_icons.get(i);	
			if(toBeBig==i)
			{
				pos = new Vector2(FlxG.width*BtmMainPercX,FlxG.height*BtmMainPercY);
				m_tweenManager.ToPosition(sp, pos , m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, null);
				
				//------- Selected							
				scale = new Vector2(BtmScaleSelected,BtmScaleSelected);
				m_tweenManager.ToScale((Tweenable) sp, scale, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
			}
			else
			{	
				// Counter values 0 to 2 are moved, which includes the icon just beyond the visible
				// range so it can slide into view.
				if(counter<=BtmNumVisibleOnSide)
				{
					pos = new Vector2(sp.x + sp.width*0.5f + BtmDistanceBetweenLittles*factor,
							  sp.y + sp.height*0.5f);
					m_tweenManager.ToPosition(sp, pos , m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, null);
				}
				if(_bNext)
				{
					// Example: selected 5 and moving next; right icons 6 (grows), 7 and 8 get
					// counters 0, 1 and 2, so icon 8 fades in as it becomes the second visible
					// neighbour.
					if(counter==BtmNumVisibleOnSide)
					{
						sp.alpha(0.0f);
						sp.visible=true;
						m_tweenManager.ToAlpha((Tweenable) sp, 1.0f, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
					}	
				}
				else
				{
					// When moving back, the second right neighbour (counter 1) fades out, since it
					// becomes the third from the center.
					if(counter==BtmNumVisibleOnSide-1)
					{
						sp.alpha(1.0f);
						sp.visible=true;
						m_tweenManager.ToAlpha((Tweenable) sp, 0.0f, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
					}
				}
			}
			counter++;
		}
		
		//-------------- Left neighbors 
		counter = 0;
		for(int i=m_selectedLevelId-1;i>=0;i--)
		{
			sp = m_icons.get(i);	
			if(toBeBig==i)
			{
				pos = new Vector2(FlxG.width*BtmMainPercX,FlxG.height*BtmMainPercY);
				m_tweenManager.ToPosition(sp, pos , m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, null);
				
				//------- Selected							
				scale = new Vector2(BtmScaleSelected,BtmScaleSelected);
				m_tweenManager.ToScale((Tweenable) sp, scale, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
			}
			else
			{	
				if(counter<=BtmNumVisibleOnSide)
				{
					pos = new Vector2(sp.x + sp.width*0.5f + BtmDistanceBetweenLittles*factor,
							  sp.y + sp.height*0.5f);
					m_tweenManager.ToPosition(sp, pos , m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, null);
				}
				if(_bNext)
				{
					// When moving next, the second left neighbour (counter 1) fades out, because
					// the old selection takes the first left slot.
					if(counter==BtmNumVisibleOnSide-1)
					{
						sp.alpha(1.0f);
						sp.visible=true;
						m_tweenManager.ToAlpha((Tweenable) sp, 0.0f, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
					}	
				}
				else
				{
					if(counter==BtmNumVisibleOnSide)
					{
						sp.alpha(0.0f);
						sp.visible=true;
						m_tweenManager.ToAlpha((Tweenable) sp, 1.0f, m_maxTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
					}	
				}
				
				
			}
			counter++;
		}
		
	}
	
	
	CallbackSimple m_tweeningDone = new CallbackSimple()
	{
		public void onCallback(Object _sender, Object _args){_tweeningDone(_sender,_args);};
	};
	
	/**
	 * Snaps the final layout while leaving text alpha untouched. If a direction is still held and
	 * the selection is not at an end, it returns with the overlays hidden, so the next step starts
	 * without a flicker.
	 */
	protected void _tweeningDone(Object _sender,Object _e)
	{
		m_bTweening = false;
		_positionate(false);
		
		_updateStickFlags();
		
		if(m_bLeftDown || m_bRightDown)
		{
			if (m_selectedLevelId == 0 || 
				m_selectedLevelId==m_icons.size()-1)
			{
				//--- Cannot progress left or right.
				// Must wait for new order
			}
			else
			{
				// Hidden until apparition conditions are met
				return;
			}
		}
		
		_triggerPerfectCircleIfNecessary();
		_triggerLockIconIfNecessary();
		_triggerParDoneIconIfNecessary();

		
		//------- Reappear Text/Icons
		m_tweenManager.ToAlpha((Tweenable) m_txtGameName, 1.0f, TextReappearTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
		m_tweenManager.ToAlpha((Tweenable) m_txtDevelName, 1.0f, TextReappearTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
		m_tweenManager.ToAlpha((Tweenable) m_txtPlateform, 1.0f, TextReappearTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
		if(GameVars.GameMode()==GameMode.GameMode_Main)
		{
			m_tweenManager.ToAlpha((Tweenable) m_txtTM, 1.0f, TextReappearTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
		}
		if(!m_bTracksSelection)
		{
			m_tweenManager.ToAlpha((Tweenable) m_txtLevelName, 1.0f, TextReappearTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);	
		}
	}
	
	/**
	 * A locked selection shows the lock growing from transparent at 1.2x to 0.8 alpha at 1.0x over
	 * 0.25 s. Otherwise its tweens are dropped and it is hidden.
	 */
	protected void _triggerLockIconIfNecessary()
	{
	    
		boolean bTrigger = false;		
		LevelInfo lvlInfo = (LevelInfo) m_levelGroup.LevelInfos().get(m_selectedLevelId);
		if(!lvlInfo.Unlocked())
		{
			bTrigger = true;
		}	    
		
		if(bTrigger)
	    {
			m_lockedIcon.scale(BtmLockedScaleBeginAppear);
			m_lockedIcon.alpha(0.0f);
			m_tweenManager.ToAlpha((Tweenable) m_lockedIcon, BtmLockedMaxAlpha, TextReappearTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
			m_tweenManager.ToScale((Tweenable) m_lockedIcon, new Vector2(BtmLockedScaleRegular), TextReappearTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
	    }
	    else
	    {
	    	//---- Nothing to do here
	    	m_tweenManager.RemoveTweenable(m_lockedIcon);
	    	m_lockedIcon.alpha(0.0f);
	    }	    	
	}
	
	protected void _triggerParDoneIconIfNecessary()
	{
		if(m_parDoneIcon!=null)
		{
		    boolean bTrigger = false;		
			LevelInfo lvlInfo = (LevelInfo) m_levelGroup.LevelInfos().get(m_selectedLevelId);
			if(lvlInfo.Unlocked() && lvlInfo.ParDone() && !lvlInfo.Cinematic())
			{
				bTrigger = true;
			}	    
			
			if(bTrigger)
		    {
				m_parDoneIcon.scale(BtmParDoneScaleBeginAppear);
				m_parDoneIcon.alpha(0.0f);
				m_parDoneIcon.angle(0.0f);
				// The star is tinted green when ParBestValue is greater than ParToReachValue, and
				// reset to white otherwise.
				if (lvlInfo.ParBestValue() > lvlInfo.ParToReachValue())
				{
					m_parDoneIcon.color().change(0.0f,1.0f,0.0f);
				}
				else
				{
					m_parDoneIcon.color().change(1.0f,1.0f,1.0f);				
				}
				
				m_tweenManager.ToAlpha((Tweenable) m_parDoneIcon, BtmParDoneMaxAlpha, TextReappearTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
				m_tweenManager.ToScale((Tweenable) m_parDoneIcon, new Vector2(BtmParDoneScaleRegular), TextReappearTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
				
				// After the 0.25 s appearance, the star pulses in a ping-pong between scale 0.30
				// and 0.33, taking 1.0 s each way.
				m_tweenManager.ToScale(m_parDoneIcon, new Vector2(BtmParDoneScaleRegular*1.1f), 
									   TextReappearTime*4.0f, TweenManager.EaseType.EASE_INOUTSIN, TextReappearTime, TweenManager.LoopType.PingPong);
		    }
		    else
		    {
		    	//---- Nothing to do here
		    	m_tweenManager.RemoveTweenable(m_parDoneIcon);
		    	m_parDoneIcon.alpha(0.0f);
		    }
		}
	}
	
	/**
	 * Slot mode never shows the circle. Bonus levels need Done, plain levels need a found item and
	 * no cinematic, and tracks need to be the validated playing track.
	 */
	protected void _triggerPerfectCircleIfNecessary()
	{										   
		if(m_bSlotSelection)
		{
			return;
		}
		boolean bTrigger = false;
		if(!m_bTracksSelection)
		{
			LevelInfo lvlInfo = (LevelInfo) m_levelGroup.LevelInfos().get(m_selectedLevelId);	
			
			if(m_levelGroup.Flag()==LevelGroup.eSpecialFlag.Bonuses)
			{
				if(lvlInfo.Done())
				{
					bTrigger = true;
				}
			}
			else if(lvlInfo.BTMFound() && !lvlInfo.Cinematic())
			{
				bTrigger = true;
			}
		}
		else
		{
			if(m_selectedLevelId==m_selectedLevelIdValidated)
			{
				bTrigger=true;
			}
		}
		
	    if(bTrigger)
	    {
	    	m_perfectCircle.alpha(0.0f);
	    	m_tweenManager.ToAlpha((Tweenable) m_perfectCircle, BtmPerfectCircleMaxAlpha, TextReappearTime, TweenManager.EaseType.EASE_INOUTSIN, 0.0f,(CallbackSimple) null);
	    }
	    else
	    {
	    	//---- Nothing to do here
	    	m_tweenManager.RemoveTweenable(m_perfectCircle);
	    	m_perfectCircle.alpha(0.0f);
	    }	    	
	}
	
	//-----------
	// Datas
	//-----------
	static String m_levelGroupId = MACRO.MAIN_AVENTURE_NAME; 
	LevelGroup m_levelGroup;
		
	/**
	 * Parallel to m_levelGroup.LevelInfos(): each index names the same level in both lists.
	 */
	ArrayList<FlxSprite> m_icons = new ArrayList<FlxSprite>(50);
	int m_selectedLevelId  = 0;
	/**
	 * -1 means no track has been played on this screen yet.
	 */
	int m_selectedLevelIdValidated = -1;
	int m_nextSelectedLevelId  = 0;
	boolean m_bLeftDown  = false;
	boolean m_bRightDown = false;
	/**
	 * Starts true so the first frame after creation is skipped by update.
	 */
	boolean m_bWaitOneFrame = true;
	
	boolean m_bNeedFade = false;	
	/**
	 * Set while a fade or slot change is pending, and blocks update input, return and select.
	 */
	boolean m_bLaunchingLevel = false;
	String  m_onStartSelectedLevel = null;
	float   m_timeFade = 0.80f; //seconds
	
	//--------------------------
	// Colors palet
	//--------------------------
	static Color ColorText = Color.Black();
	
	//--------------------------
	// Sticks settings
	//--------------------------
	static int   ShoulderStep = 5;
	
	//--------------------------
	// Main Bar position
	//--------------------------
	static float BarMainPercX = 0.50f; // pércent X of screen width
	static float BarMainPercY = 0.80f; // pércent Y of screen height
	static float TextReappearTime = 0.25f; //seconds
	
	//--------------------------
	// Text position
	//--------------------------	
	static float TextMainPercX = 0.558f;
	static float TextMainPercY = 0.795f;
	
	static float TextLvlNumPercX = 0.282f;
	static float TextLvlNumPercY = 0.795f;
	
	static float TextGameNamePercX = 0.5f;
	static float TextGameNamePercY = 0.12f;
	static float TextGameNameScale = 4.0f;
	
	static float TextTMPercY = 0.95f; 
	static float TextScaleTM = 1.0f;	 
	
	static float TextGameDevByPercX = 0.5f;
	static float TextGameDevByPercY = 0.2f;
	static float TextGameDevByScale = 2.0f;
	
	static float TextGameAvailableOnPercX = 0.5f;
	static float TextGameAvailableOnPercY = 0.23f;
	static float TextGameAvailableOnScale = 2.0f;
	
	
	//--------------------------
	// BTMs settings
	//--------------------------
	
	static float BtmMainPercX = 0.5f;
	static float BtmMainPercY = 0.5f;
	
	static float BtmScaleSelectedTrack = 1.2f;
	static float BtmScaleNotSelectedTrack = 0.7f;
	
	/**
	 * Shared by every instance. _build resets them, and track mode then overrides them.
	 */
	static float BtmScaleSelected    = 1.00f;
	static float BtmScaleNotSelected = 0.50f;
			
	/**
	 * Icons per side kept visible by _positionate; _launchTween also moves the one beyond them so
	 * it can slide in.
	 */
	static int   BtmNumVisibleOnSide						= 2;
	static float BtmDistanceBetweenLittles					= 150.0f;
	static float BtmDistanceBetweenBigAndLittle				= 290.0f;
	/**
	 * Degrees per second. The negative value makes the circle turn the opposite way to increasing
	 * angle.
	 */
	static float BtmPerfectCircleSpeed                      = -10.0f;
	static float BtmPerfectCircleScale                      = 2.5f;
	static float BtmPerfectCircleMaxAlpha					= 0.80f;
	static float BtmLockedTrackOffsetY						= 10.0f;
	static float BtmLockedScaleRegular                      = 1.0f;
	static float BtmLockedScaleBeginAppear                  = 1.2f;
	static float BtmLockedMaxAlpha							= 0.80f;
	
	/**
	 * Offset of the par star from the carousel center in pixels, applied in plain groups.
	 */
	float BtmParDoneTrackOffsetX = 116.0f;
	float BtmParDoneTrackOffsetY = -64.0f;
	
	float BtmParDoneScaleRegular                      = 0.30f;
	float BtmParDoneScaleBeginAppear                  = 1.2f;
	float BtmParDoneMaxAlpha						  = 0.99f;
	
	FlxSprite m_barMain;
	FlxSprite m_perfectCircle;
	FlxSprite m_lockedIcon;
	FlxSprite m_parDoneIcon;
	
	//--------------------------
	// Tween related
	//--------------------------
	boolean m_bTweening = false;
	float m_timeElapsedTotal = 0;
	/**
	 * Current step duration, recomputed each frame between m_maxTimeMax and m_maxTimeMin while a
	 * direction is held.
	 */
	float m_maxTime = 0.25f;
	float m_maxTimeMax = 0.25f;
	float m_maxTimeMin = 0.18f;
	float m_timeElapsedToUseMin = 1.25f;
	
	FlxText m_txtLevelName=null;
	FlxText m_txtLevelNumber=null;
	FlxText m_txtGameName=null;
	MultipleLinesText m_txtTM=null;
	String m_strBonusLevelComplete;
	String m_strLocked;
	String m_strNeed;
	String m_strBtmToUnlock;
	String m_strStarToUnlock;
	String m_strNotInTrial;		
	FlxText m_txtDevelName = null;
	FlxText m_txtPlateform = null;
			
	//-----------------------
	// Tracks selection
	//-----------------------
	String m_strDevelopedBy;
	String m_strAvailableOn;
	
	boolean m_bTracksSelection = false;
	boolean m_bSlotSelection   = false;
	/**
	 * True between the first and second erase press in slot mode. Any movement clears it.
	 */
	boolean m_bSlotSelectionEraseConfirm = false;
	boolean m_bFeatureLevel    = false;
	
	//-----------------------
	// BigMam->Cheat unlock
	//-----------------------
	boolean m_bCheckMainAdventureBigMamaSkip = false;
	float m_bigMamaUnlockElapsedTime = 0.0f;
	/**
	 * Selection indexes where holding up for BigMamaMaxKeyDownTime seconds completes the level.
	 */
	static int [] BigMamaLevelIndexes = {7,23,38};
	static float BigMamaMaxKeyDownTime = 5.0f;
	
	
	int m_numBtmFound  = 0;
	int m_numStarFound = 0;
	
	boolean m_bBonusGroup = false;

	/**
	 * Set by _slotChangeComplete and consumed at the start of the next update, which switches to
	 * the main menu.
	 */
	private boolean m_bMainMenuStateNextFrame = false;
	private boolean m_bCheckAchievementNextFrame = false;
	
}
