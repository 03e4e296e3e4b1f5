package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.Managers.BTM.NewsFeedManager;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.Tween.TweenManager;
import SSS.UI.MainMenuEntry;
import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class OnlineLevelBrowsingState extends TemplateGameMenu
{	
	static int 		NumEntriesMaxPerPage = 5;
	static float 	FirstEntryPercY = 0.2f;
	
	NewsFeedManager m_newsFeed;
	FlxText[] 	m_txtThumbUp, m_txtThumbDown;
	FlxText[] 	m_txtLevelAutor;		
	
	FlxSprite[] m_featuredIcons;
	FlxSprite[] m_localIcons;
	FlxSprite[] m_onlineIcons;
	FlxSprite[] m_thumbsUpIcons, m_thumbDownIcons;
	FlxSprite[] m_updateAvailableIcons;
	FlxSprite[] m_chestIcons, m_starIcons;	
	FlxText[]  m_workshopTxtIcon;
	FlxText		m_txtFiltering;
	
	MainMenuEntry[] m_menuEntries;	
	int				m_watchIdMenuEntries = -1;
	SssGroup 		m_entriesLayer;
	
	SssGroup		m_tabEntriesLayer;
		
	FlxSprite	  	m_cursorLeft;
	FlxSprite		m_cursorRight;
	
	FlxText 		m_txtViewInWorkshop;
	
	FlxText m_txtPageInfo;
	
	boolean m_bOnlineBrowsing = false; // false if WorkBank state is create/select
	boolean m_bUseWorkshop	  = false; // true if we should use the workshop tab VS upload on server	
	
	FlxText m_txtEmptyBank; // set visible = true if nobody is there...
	
	FlxText		m_uploadingMode 	= null;
	FlxSprite 	m_logoLoading;
	
	protected void _build()
	{		
		MusicManager.Instance().playTracks("menu01", null, 1.0f, false);
		
		
		_templateBuildBackground();
		_templateBuildFrameAndLogo(eLogoPosition.Hidden);
		_templateBuildCornerIcons(eButtonAction.Login
								, eButtonAction.Return
								, eButtonAction.Select
								, eButtonAction.ShareCommunity);
		
		TextDataBase tdb = TextDataBase.Instance();
		
		_updateIconTexts();
		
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
		
		chestIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/blocks64MAP"), true, false, 100, 100);
		
		chestIcon.addAnimation("0", new int[]{9});
		chestIcon.play("0");		
		chestIcon.scale(0.3f);
		
		FlxSprite starIcon = new FlxSprite();
		
		starIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/Star_big"));
		starIcon.scale(0.115f);
				
		float txtScaleFactor = m_bOnlineBrowsing ? 0.8f : 1.0f;
		
		for(int i = 0; i < NumEntriesMaxPerPage; i++)
		{ 						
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
			m_onlineIcons[i].y = m_localIcons[i].y + (m_localIcons[i].height * 0.5f) - (m_onlineIcons[i].height * 0.5f);
			
			m_thumbsUpIcons[i].x = centerx + 215;
			m_thumbsUpIcons[i].y = centery - 32;
						
			m_thumbDownIcons[i].x = m_thumbsUpIcons[i].x + 30;
			m_thumbDownIcons[i].y = m_thumbsUpIcons[i].y;
			
			m_updateAvailableIcons[i].x = m_localIcons[i].x + (m_localIcons[i].width * 0.5f) - (m_updateAvailableIcons[i].width * 0.5f);
			m_updateAvailableIcons[i].y = m_localIcons[i].y + (m_localIcons[i].height * 0.5f) - (m_updateAvailableIcons[i].height * 0.5f);
			m_updateAvailableIcons[i].color(Color.YellowSub());
			
			m_chestIcons[i].x = m_onlineIcons[i].x + (m_chestIcons[i].width * m_chestIcons[i].scale() * 0.5f);
			m_chestIcons[i].y = m_onlineIcons[i].y - (m_chestIcons[i].height * m_chestIcons[i].scale() * 0.5f);
			m_chestIcons[i].color( new Color(0.4f, 0.4f, 0.4f));
			
			m_starIcons[i].x = m_chestIcons[i].x + (m_chestIcons[i].width * 0.5f) - (m_starIcons[i].width * 0.5f);
			m_starIcons[i].y = m_chestIcons[i].y - (m_starIcons[i].height * 0.4f);
			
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
		
		
		m_watchIdMenuEntries = _templateWatchEntries(m_menuEntries);
		
		if(m_bOnlineBrowsing)
		{
			_buildTabs();
		}
				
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
		m_txtPageInfo.x 	 = FlxG.width - m_txtPageInfo.width;
		m_txtPageInfo.y 	 = FlxG.height - m_txtPageInfo.height - 15;		
				
		this.add(m_txtPageInfo);
						
		
		m_txtEmptyBank = new FlxText(0, 0, FlxG.width);
		m_txtEmptyBank.alignment = FlxText.FlxJustification.Center;
		m_txtEmptyBank.scale(2.0f);		
		m_txtEmptyBank.UseSpecialBalises = false;
		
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
	
}
