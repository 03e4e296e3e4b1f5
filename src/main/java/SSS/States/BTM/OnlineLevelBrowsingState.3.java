package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.TextDataBase;
import SSS.SssGroup;
import SSS.Tween.TweenManager.EaseType;
import SSS.Tween.TweenManager.LoopType;
import SSS.Tween.Tweenable;
import SSS.UI.MainMenuEntry;
import SSS.UI.MainMenuEntry.eType;
import SSS.Util.InputManager;
import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

public class OnlineLevelBrowsingState extends TemplateGameMenu
{
	static String[] TabsTxtId						= { "All", "Feat.",	"Top", "DL", "Mine" } ;
	
	// $>Icons
	FlxSprite 	m_bigThumbUp;
	FlxSprite 	m_bigThumbDown;
	FlxText		m_txtKeyBigThumbUp;
	FlxText		m_txtKeyBigThumbDown;
	FlxText		m_txtKeySkip;
	FlxText		m_txtSkip;
	FlxText		m_txtYes;
	FlxText		m_txtNo;
	FlxSprite	m_btnBigThumUp;
	FlxSprite	m_btnBigThumDown;
	FlxSprite	m_btnSkip;
	
	
	// $>Tab widgets
	MainMenuEntry[]	m_tabEntries;
	int				m_watchIdTabEntries = -1;
	FlxText			m_txtLeftTab;
	FlxText			m_txtRightTab;
	SssGroup		m_tabEntriesLayer;
	boolean			m_bUseWorkshop = false;
	
	
	/***************************************************************************************************************************
	 *	UI BUILD
	 ***************************************************************************************************************************/
	// Build the widgets needed for the voting infrastructure.
	protected void	_buildIcons()
	{
		TextDataBase tdb			= TextDataBase.Instance();
		
		float iconMiddleCenterX				= FlxG.width * 0.5f;
		float iconLeftCenterX				= FlxG.width * 0.35f;
		float iconRightCenterX				= FlxG.width * 0.65f;
		float iconLeftRightCenterY			= FlxG.height * 0.65f;
		float iconMiddleCenterY				= FlxG.height * 0.55f;

		
		
		m_bigThumbUp = new FlxSprite();
		m_bigThumbUp.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_like_yes_big") );
		m_bigThumbUp.x	= iconLeftCenterX - m_bigThumbUp.width*0.5f;
		m_bigThumbUp.y	= iconLeftRightCenterY - m_bigThumbUp.height*0.5f;
		
		m_bigThumbDown = new FlxSprite();
		m_bigThumbDown.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_like_no_big") );
		m_bigThumbDown.x	= iconRightCenterX - m_bigThumbDown.width*0.5f;
		m_bigThumbDown.y	= iconLeftRightCenterY - m_bigThumbDown.height*0.5f;
		
		m_txtSkip = new FlxText(0.f, 0.f, 200.f);
		m_txtSkip.alignment	= FlxText.FlxJustification.Center;
		m_txtSkip.color(Color.YellowSub() );
		m_txtSkip.text(tdb.getText("TXT_SKIP") );
		m_txtSkip.scale(2.0f);
		m_txtSkip.x = iconMiddleCenterX - 100.f;
		m_txtSkip.y = iconLeftRightCenterY - 20.f;
		
		add(m_txtSkip);
		
		m_txtYes = new FlxText(0.f, 0.f, 200.f);
		m_txtYes.alignment	= FlxText.FlxJustification.Center;
		m_txtYes.color(Color.Red() );
		m_txtYes.text(tdb.getText("TXT_YES") );
		m_txtYes.scale(3.0f);
		m_txtYes.x = m_bigThumbUp.x + m_bigThumbUp.width*0.5f - 100.f;
		m_txtYes.y = m_bigThumbUp.y + m_bigThumbUp.height*0.5f - 20.f;

		
		add(m_txtYes);
		
		m_txtNo = new FlxText(0.f, 0.f, 200.f);
		m_txtNo.alignment	= FlxText.FlxJustification.Center;
		m_txtNo.color(Color.Green() );
		m_txtNo.text(tdb.getText("TXT_NO") );
		m_txtNo.scale(3.0f);
		m_txtNo.x = m_bigThumbDown.x + m_bigThumbDown.width*0.5f - 100.f;
		m_txtNo.y = m_bigThumbDown.y + m_bigThumbDown.height*0.5f - 20.f;



		add(m_txtNo);
		
		m_btnBigThumUp	= ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
		m_btnBigThumUp.play("XBOX_X");
		m_btnBigThumUp.x = m_bigThumbUp.x 	+ m_bigThumbUp.width*0.5f - m_btnBigThumUp.width*0.5f;
		m_btnBigThumUp.y = m_bigThumbUp.y	+ m_bigThumbUp.height 	+ m_btnBigThumUp.height;
		add (m_btnBigThumUp);
		
		m_btnBigThumDown	= ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
		m_btnBigThumDown.play("XBOX_B");
		m_btnBigThumDown.x = m_bigThumbDown.x 	+ m_bigThumbDown.width*0.5f - m_btnBigThumDown.width*0.5f;
		m_btnBigThumDown.y = m_bigThumbDown.y	+ m_bigThumbDown.height 	+ m_btnBigThumDown.height;
		add (m_btnBigThumDown);			
		
		m_btnSkip	= ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
		m_btnSkip.play("XBOX_Y");
		m_btnSkip.x = iconMiddleCenterX - m_btnSkip.width*0.5f;
		m_btnSkip.y = m_txtSkip.y + m_btnSkip.height*2.0f;
		add (m_btnSkip);	
		
		m_txtKeyBigThumbUp = new FlxText(0.f, 0.f, 200);
		m_txtKeyBigThumbUp.alignment	= FlxText.FlxJustification.Center;
		m_txtKeyBigThumbUp.text("[Y]");
		m_txtKeyBigThumbUp.x = m_btnBigThumUp.x - 100.f + m_btnBigThumUp.width*0.5f;
		m_txtKeyBigThumbUp.y = m_btnBigThumUp.y;
		m_txtKeyBigThumbUp.scale(2.f);
		add(m_txtKeyBigThumbUp);
		
		m_txtKeyBigThumbDown = new FlxText(0.f, 0.f, 200);
		m_txtKeyBigThumbDown.alignment	= FlxText.FlxJustification.Center;
		m_txtKeyBigThumbDown.text("[N]");
		m_txtKeyBigThumbDown.x = m_btnBigThumDown.x - 100.f + m_btnBigThumDown.width*0.5f;
		m_txtKeyBigThumbDown.y = m_btnBigThumDown.y;
		m_txtKeyBigThumbDown.scale(2.f);
		add(m_txtKeyBigThumbDown);	
		
		m_txtKeySkip = new FlxText(0.f, 0.f, 200);
		m_txtKeySkip.alignment	= FlxText.FlxJustification.Center;
		m_txtKeySkip.text("[S]");
		m_txtKeySkip.x = m_btnSkip.x - 100.f + m_btnSkip.width*0.5f;
		m_txtKeySkip.y = m_btnSkip.y;
		m_txtKeySkip.scale(2.f);
		add(m_txtKeySkip);	
		
		// Add the big thumb icons last.
		add(m_bigThumbUp);
		add(m_bigThumbDown);
		
		_makeVoteIconsAppearDisappear(true, 0.f, -1,  false);
	}
	
	
	// ------------------------------------------------------------------------
	// Make the vote icons appear or disappear.
	protected void	_makeVoteIconsAppearDisappear(boolean _bAppear, float _time, int _ysnChoiceOrNeg, boolean _bYesNoQuestion)
	{
		float alpha	= 	_bAppear ? 0.0f : 1.0f;

		if (!_bYesNoQuestion)
		{
			m_bigThumbUp.alpha(alpha);
			m_bigThumbDown.alpha(alpha);
			m_txtSkip.alpha(alpha);
			m_txtYes.alpha(0.f);
			m_txtNo.alpha(0.f);
		}
		else
		{
			m_bigThumbUp.alpha(0.f);
			m_bigThumbDown.alpha(0.f);
			m_txtSkip.alpha(0.f);
			m_txtYes.alpha(alpha);
			m_txtNo.alpha(alpha);		
		}
		
		// Remove tweens on these objects.
		m_tweenManager.RemoveTweenable(m_btnBigThumUp);
		m_tweenManager.RemoveTweenable(m_btnBigThumDown);
		m_tweenManager.RemoveTweenable(m_txtKeyBigThumbUp);
		m_tweenManager.RemoveTweenable(m_txtKeyBigThumbDown);
		m_tweenManager.RemoveTweenable(m_txtKeySkip);
		m_tweenManager.RemoveTweenable(m_txtSkip);
		m_tweenManager.RemoveTweenable(m_btnBigThumUp);
		m_tweenManager.RemoveTweenable(m_btnBigThumDown);
		m_tweenManager.RemoveTweenable(m_btnSkip);
		
		if (_bYesNoQuestion)
		{
			m_tweenManager.RemoveTweenable(m_txtYes);
			m_tweenManager.RemoveTweenable(m_txtNo);
		}

		
		
		// Check if a gamepad is connected
		boolean bGamePad = InputManager.IsAnyGamepadConnected();
		
		if (bGamePad)
		{
			m_txtKeyBigThumbUp.alpha(0.f);
			m_txtKeyBigThumbDown.alpha(0.f);
			m_txtKeySkip.alpha(0.f);
			
			m_btnBigThumUp.alpha(alpha);
			m_btnBigThumDown.alpha(alpha);
			
			if (!_bYesNoQuestion)
				m_btnSkip.alpha(alpha);
		}
		
		if (!bGamePad)
		{
			m_txtKeyBigThumbUp.alpha(alpha);
			m_txtKeyBigThumbDown.alpha(alpha);
			if (!_bYesNoQuestion)
				m_txtKeySkip.alpha(alpha);
			
			m_btnBigThumUp.alpha(0.f);
			m_btnBigThumDown.alpha(0.f);
			m_btnSkip.alpha(0.f);		
		}

		if (_time > 0.f)
		{		
			alpha = 1.0f-alpha;
			
			if (!_bYesNoQuestion)
				m_tweenManager.ToAlpha((Tweenable) m_txtSkip, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
			else
			{
				m_tweenManager.ToAlpha((Tweenable) m_txtNo, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				m_tweenManager.ToAlpha((Tweenable) m_txtYes, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
			}

			
			if (bGamePad)
			{
				if (!_bYesNoQuestion)
					m_tweenManager.ToAlpha((Tweenable) m_btnSkip, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				
				m_tweenManager.ToAlpha((Tweenable) m_btnBigThumUp, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				m_tweenManager.ToAlpha((Tweenable) m_btnBigThumDown, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
			}
			if (!bGamePad)
			{
				if (!_bYesNoQuestion)
					m_tweenManager.ToAlpha((Tweenable) m_txtKeySkip, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				m_tweenManager.ToAlpha((Tweenable) m_txtKeyBigThumbUp, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				m_tweenManager.ToAlpha((Tweenable) m_txtKeyBigThumbDown, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
			}
				
			if (_bAppear)
			{	

				if (!_bYesNoQuestion)
				{
					m_tweenManager.ToScale(m_bigThumbUp, new Vector2(1.1f), 0.5f, EaseType.EASE_INOUTSIN, 0.f, LoopType.PingPong);
					m_tweenManager.ToScale(m_bigThumbDown, new Vector2(1.1f), 0.5f, EaseType.EASE_INOUTSIN, 0.f, LoopType.PingPong);
					
					m_tweenManager.ToAlpha((Tweenable) m_bigThumbUp, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
					m_tweenManager.ToAlpha((Tweenable) m_bigThumbDown, alpha, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				}
			}
			else
			{
				if (!_bYesNoQuestion)
				{
					m_tweenManager.RemoveTweenable(m_bigThumbUp);
					m_tweenManager.RemoveTweenable(m_bigThumbDown);
					
					Tweenable _selectedTween = null;
					
					if (_ysnChoiceOrNeg == 0)
						_selectedTween 	= m_bigThumbUp;
					else if (_ysnChoiceOrNeg == 2)
						_selectedTween		= m_bigThumbDown;
					
					if (_selectedTween != null)
						m_tweenManager.ToScale(_selectedTween, new Vector2(2.2f), _time, EaseType.EASE_OUTBOUNCE, 0.f, (CallbackSimple) null);
					
					
					m_tweenManager.ToAlpha((Tweenable) m_bigThumbUp, 0.f, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
					m_tweenManager.ToAlpha((Tweenable) m_bigThumbDown, 0.f, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				}
				else
				{
					m_tweenManager.ToAlpha((Tweenable) m_txtYes, 0.f, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
					m_tweenManager.ToAlpha((Tweenable) m_txtNo, 0.f, _time, EaseType.EASE_INOUTSIN, 0.f, (CallbackSimple) null);
				}
			}
		}
	}

	
	// ------------------------------------------------------------------------
	// Build the tab entries and the shoulder button hints beside them.
	protected void	_buildTabs()
	{
		float stepx					= 150.0f;
		float centerx				= FlxG.width*0.5f + stepx*(TabsTxtId.length-1)*0.5f;
		float centery				= 80.0f;
		
		m_txtLeftTab = new FlxText(0, 0, 100);
		m_txtRightTab = new FlxText(0, 0, 100);
		m_txtLeftTab.color(Color.Gray());
		m_txtRightTab.color(Color.Gray());
		m_txtLeftTab.scale(2.f);
		m_txtRightTab.scale(2.f);
		m_txtLeftTab.alignment 		= FlxText.FlxJustification.Right;
		m_txtRightTab.alignment 	= FlxText.FlxJustification.Left;
		
		if (InputManager.IsAnyGamepadConnected())
		{
			m_txtLeftTab.text("<LB");
			m_txtRightTab.text("RB>");
		}
		else
		{
			m_txtLeftTab.text("<" + InputManager.GetFriendlyButtonName(Buttons.LeftShoulder, true) );
			m_txtRightTab.text(InputManager.GetFriendlyButtonName(Buttons.RightShoulder, true) + ">");
		}


		
		m_tabEntriesLayer.add(m_txtLeftTab);
		m_tabEntriesLayer.add(m_txtRightTab);
		
		m_tabEntries			= new MainMenuEntry[TabsTxtId.length];
		boolean bWorkshopentry		= true;
		for (int i=TabsTxtId.length-1; i>=0; --i)
		{	
			m_tabEntries[i] 				= new MainMenuEntry(i, m_tabEntriesLayer, m_tweenManager, eType.CommunityTab, null, null, null, bWorkshopentry ? 0.5f  :  1.0f);
			m_tabEntries[i].positionateAt(centerx, centery);
			m_tabEntries[i].setText(TabsTxtId[i]);
			m_tabEntries[i].visible(true);
			centerx 					-= stepx;
			
			if (bWorkshopentry)
				m_tabEntries[i].addOffsetToText(0, 5);
			
			bWorkshopentry = false;
		}
		
		float txtOffsetx			= 20.0f;
		float txtOffsety			= -10.0f;
		m_txtLeftTab.x 				= m_tabEntries[0].getLeftX() 			- 100.f 	+ txtOffsetx;
		m_txtLeftTab.y 				= m_tabEntries[0].getCenterY() 			+ txtOffsety;
		m_txtRightTab.x 			= m_tabEntries[TabsTxtId.length-1].getRightX()	- txtOffsetx;
		m_txtRightTab.y 			= m_tabEntries[TabsTxtId.length-1].getCenterY() + txtOffsety;
	
		
		
		m_watchIdTabEntries 		= _templateWatchEntries(m_tabEntries);
		_updateTabSelectionColor(-1);
		
		if (m_bUseWorkshop)
		{
			m_txtLeftTab.scale(1.5f);
			m_txtLeftTab.x			+= txtOffsetx*0.5f;
			m_txtRightTab.scale(1.5f);
			m_txtRightTab.x			-= txtOffsetx*0.5f;
		}
	}
	
	
}
