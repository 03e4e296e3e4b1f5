/*
 * Builds and drives one menu entry: a bar sprite, a glow sprite, a caption and, depending on the
 * entry type, a value slider, a cycling list of choices or a second caption. The constructor picks
 * textures and hit-box scales from the type and adds the sprites to the caller's layer. The owning
 * menu then calls positionateAt, select and unselect, the left/right methods, confirm and update.
 * select and unselect fade the glow in and out through the shared TweenManager. Left/right either
 * nudge a rendering or volume setting by elapsed time or step through the list, and confirm
 * switches game state or resets a setting; the erase entry needs two successive confirms before
 * data is reset.
 */
package SSS.UI;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.MathHelper;
import Microsoft.Xna.Framework.Vector2;

import SSS.API.GameAPIManager;
import SSS.API.StatsID;
import SSS.API.eGameAPI;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.ResolutionManager;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.SaveManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.States.BTM.CinematicReplayState;
import SSS.States.BTM.CommunityPlaceHolder;
import SSS.States.BTM.ConfigureGamepadState;
import SSS.States.BTM.ConfigureKeyboardState;
import SSS.States.BTM.LevelSelectionState;
import SSS.States.BTM.MenuChapterSelectionState;
import SSS.States.BTM.MenuCommunityState;
import SSS.States.BTM.OnlineLevelBrowsingState;
import SSS.States.BTM.SettingsState;
import SSS.Tween.TweenManager;
import SSS.Tween.TweenManager.EaseType;
import SSS.Tween.TweenManager.LoopType;
import SSS.Tween.Tweenable;
import SSS.Util.MultipleLinesText;

import java.util.Random;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class MainMenuEntry
{
	/**
	 * The type decides which sprites the constructor builds, what left/right change and what
	 * confirm does. Types with no case in those switches, such as None, show only a bar and a
	 * caption.
	 */
	public enum eType
	{
		PlayTheGame,
		Community,
		Options,
		Credits,
		GameMode,
		GameModeDesc,
		Volume,
		Constrast,
		Brightness,
		Saturation,
		EraseData,
		GamepadConfig,
		KeyboardConfig,
		ScreenResolution,
		ScreenSize,
		Language,
		GameModeOnlineLevel,
		GameModeLocalLevel,
		LocalLevelEntry,
		OnlineLevelEntry,
		CommunityTab,
		GameFeatures,
		TetrobotLink,
		None
	}


	
	public eType Type()
	{
		return m_type;
	}
	
	/**
	 * Choices that left/right cycle through for Language and ScreenResolution entries, with
	 * m_arraySubListSelection as the index; it stays null for every other type.
	 */
	String m_arraySubListOrNil[] = null;
	int m_arraySubListSelection = 0;
	/**
	 * Returns the chosen string, or null when there is no list or the index lies outside it.
	 */
	public String getSubListSelection()
	{
		if(m_arraySubListOrNil != null)
		{
			if( (m_arraySubListSelection >= 0) && (m_arraySubListSelection < m_arraySubListOrNil.length) )
			{
				return m_arraySubListOrNil[m_arraySubListSelection];
			}
		}
		return null;
	}

	
	/**
	 * Same as the full constructor with a text scale factor of 1.
	 */
	public MainMenuEntry(int _id,SssGroup _layer,TweenManager _tweenMgr,eType _type,String _mainTextIdOrNil,String _argumentsOrNil,String _animBarOrNil)
	{
		_constructor(_id,_layer,_tweenMgr,_type,_mainTextIdOrNil,_argumentsOrNil,_animBarOrNil,1.0f);
	}
	
	public MainMenuEntry(int _id,SssGroup _layer,TweenManager _tweenMgr,eType _type,String _mainTextIdOrNil,String _argumentsOrNil,String _animBarOrNil,float _scaleFactor)
	{
		_constructor(_id,_layer,_tweenMgr,_type,_mainTextIdOrNil,_argumentsOrNil,_animBarOrNil,_scaleFactor);
	}
	
	String m_argumentsOrNil = null;
	/**
	 * Works in three stages. It first chooses bar, glow, caption and hit-box scales by type, then
	 * adds glow, bar and caption to the layer in that order. Last it builds the slider or choice
	 * list and, for the link entry, starts its swinging tween.
	 */
	protected void _constructor(int _id,SssGroup _layer,TweenManager _tweenMgr,eType _type,String _mainTextIdOrNil,String _argumentsOrNil,String _animBarOrNil,float _scaleFactor)
	{
		m_id = _id;
		m_tweenManager = _tweenMgr;
		m_argumentsOrNil = _argumentsOrNil;
		m_type = _type;
		m_layer = _layer;

		// The three chapter-style types share a large glow sprite and a 200-wide caption; they
		// differ only in the bar frame they show.
		if ((_type == eType.GameMode)   || (_type == eType.GameModeOnlineLevel) || (_type == eType.GameModeLocalLevel))
		{
			m_barGlow = ResourcesLibrary.Instance().InstanciateSprite("menu_chapter");
			m_barGlow.play("big_glow");
			m_barGlow.alpha(0);

			if (_type == eType.GameModeOnlineLevel)
			{
				m_bar = new FlxSprite();
				m_bar.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_chapter2"),true);
			
				// The online bar uses frame 0 of this sheet; the local branch below uses frame 1.
				m_bar.addAnimation("0",new int[] { 0 });
				m_bar.play("0");
			}
			else if( _type == eType.GameModeLocalLevel)
			{
				m_bar = new FlxSprite();
				m_bar.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_chapter2"),true);
			
				m_bar.addAnimation("0",new int[] { 1 });
				m_bar.play("0");
			}
			else
			{
				m_bar = ResourcesLibrary.Instance().InstanciateSprite("menu_chapter");
			}
			m_scaleHitBoxX = 0.8f;

			// An animation name from the caller replaces the default "big" one.
			if (_animBarOrNil != null)
			{
				m_bar.play(_animBarOrNil);
			}
			else
			{
				m_bar.play("big");
			}
			m_text = new FlxText(0,0,200);
			m_text.scale(ScaleTextChapter * _scaleFactor);
		}
		else
		{
			if(_type == eType.CommunityTab)
			{
				m_bar = new FlxSprite();
				// The sheet is cut into 512x128 frames; frame 2 is the bar and frame 3 its glow.
				m_bar.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_barres2"),true,false,512,128);
				
				m_bar.addAnimation("0",new int[]{2});
				m_bar.play("0");

				m_barGlow = new FlxSprite();
				m_barGlow.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_barres2"),true,false,512,128);
			
				m_barGlow.addAnimation("1",new int[]{3});
				m_barGlow.play("1");
				m_barGlow.alpha(0);

				m_text = new FlxText(0,0,200);
				m_text.scale(ScaleTextChapter * _scaleFactor);
				m_scaleHitBoxX =0.3f;
				m_scaleHitBoxY = 0.9f;
			}
			else if(_type == eType.GameFeatures)
			{
				m_bar = new FlxSprite();
				m_bar.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/blocks64MAP"),true,false,100,100);
				
				m_bar.addAnimation("0",new int[]{41});
				m_bar.play("0");

				m_barGlow = new FlxSprite();
				m_barGlow.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_gow_1bloc"),true,false,256,128);
			
				m_barGlow.addAnimation("1",new int[]{0});
				m_barGlow.play("1");
				m_barGlow.alpha(0);

				m_text = new FlxText(0,0,200);
				m_text.scale(ScaleTextChapter * _scaleFactor);
				m_scaleHitBoxX =0.3f;
				m_scaleHitBoxY = 0.9f;

				// The hit box ends up as the full bar. The negative margin places getLeftX and
				// getRightX 35 pixels outside the bar rather than inside it.
				m_margin = -35;
				m_scaleHitBoxX = 1;
				m_scaleHitBoxY = 1;

				// Second caption drawn above the bar; select fades it in and unselect fades it
				// out.
				m_additionalText = new MultipleLinesText();
				m_additionalText.initAttributes("Humble Bundle[r]Update", Color.White(), 0,0, 2,0,1);
			}
			else if(_type == eType.TetrobotLink)
			{
				m_bar = new FlxSprite();
				m_bar.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/BTM_menu"),true,false,256,256);
				
				m_bar.addAnimation("0",new int[]{0});
				m_bar.play("0");

				m_barGlow = new FlxSprite();
				m_barGlow.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/BTM_menu_highlight"),true,false,256,256);
			
				m_barGlow.addAnimation("1",new int[]{0});
				m_barGlow.play("1");
				m_barGlow.alpha(0);

				m_text = new FlxText(0,0,200);
				m_text.scale(ScaleTextChapter * _scaleFactor);
				m_scaleHitBoxX =0.7f;
				m_scaleHitBoxY = 0.7f;

				// A margin of 20 keeps the cursor anchors inside the sprite, and the hit box is
				// half the sprite on each axis.
				m_margin = 20;
				m_scaleHitBoxX = 0.5f;
				m_scaleHitBoxY = 0.5f;

				m_additionalText = new MultipleLinesText();
				String textTetrobot;
				// The caption wording depends on whether the Steam API is the active game API.
				if (GameAPIManager.GameAPIType()==eGameAPI.SteamGameAPI)
					textTetrobot="Tetrobot and Co.[r]Now on Steam!";
				else
					textTetrobot="Tetrobot and Co.[r]Now available!";
				m_additionalText.initAttributes(textTetrobot, Color.White(), 0,0, 2,0,1);
			}
			else
			{
				// Default for every other type: a small bar from the shared library and a caption
				// as wide as FlxG.width.
				m_barGlow = ResourcesLibrary.Instance().InstanciateSprite("menubar");
				m_barGlow.play("small_glow");
				m_barGlow.alpha(0);

				m_bar = ResourcesLibrary.Instance().InstanciateSprite("menubar");
				m_bar.play("small");

				m_text = new FlxText(0,0,FlxG.width);
				m_text.scale(ScaleTextBar * _scaleFactor);
				m_scaleHitBoxX = 0.6f;
				m_scaleHitBoxY = 0.7f;
			}
		}

		m_text.color(TextColor);
		m_text.UseShadow(false);

		_layer.add(m_barGlow);
		_layer.add(m_bar);
		_layer.add(m_text);

		if (m_additionalText != null)
		{
			_layer.add( m_additionalText );
		}
       
		// setText also runs _customizeTextDependingType, so an erase entry gets its storage suffix
		// at once.
		if (_mainTextIdOrNil != null)
		{
			setText(TextDataBase.Instance().getText(_mainTextIdOrNil));
		}

		// The slider ranges match the clamp ranges used in _leftRightDown, so each slider spans
		// exactly the values the setting can reach.
		switch (_type)
		{
			case Constrast:
			{
				m_slider = new GameSettingBar(ContrastMin, ContrastMax, SliderWidth, _layer);
			}break;
			case Brightness:
			{
				m_slider = new GameSettingBar(BrightnessMin, BrightnessMax, SliderWidth, _layer);
			}break;
			case Saturation:
			{
				m_slider = new GameSettingBar(SaturationMin, SaturationMax, SliderWidth, _layer);
			}break;
			case Volume:
			{
				m_slider = new GameSettingBar(MusicManager.Instance().GeneralVolumeMin(), MusicManager.Instance().GeneralVolumeMax(), SliderWidth, _layer);
			}break;
			case ScreenSize:
			{
				m_slider = new GameSettingBar(ScreenScaleMin, ScreenScaleMax, SliderWidth, _layer);
			}break;
			case ScreenResolution:
			{
				// confirm passes this index to ResolutionManager.ChangeResolution, so the order of
				// the six labels must match its resolution ids.
				m_arraySubListSelection = ResolutionManager.DetermineResolutionId();
				m_arraySubListOrNil = new String[6];
				m_arraySubListOrNil[0] = "native (full)";
				m_arraySubListOrNil[1] = "native stretched (full)";
				m_arraySubListOrNil[2] = "pixperfect (full)";
				m_arraySubListOrNil[3] = "pixperfect (win)";
				m_arraySubListOrNil[4] = "80 % (full)";
				m_arraySubListOrNil[5] = "80 % (win)";
			}break;
			case Language:
			{
				// Selects the entry equal to the current language id. If none matches, the index
				// stays 0 and the caption is not rebuilt here.
				m_arraySubListOrNil = TextDataBase.Instance().BuildLanguageIdArray();
				String languageId = TextDataBase.Instance().LangageId();
				m_arraySubListSelection = 0;
				for (int i = 0; i < m_arraySubListOrNil.length; i++)
				{
					if (languageId.equals(m_arraySubListOrNil[i]))
					{
						m_arraySubListSelection = i;
						_customizeTextDependingType();
						break;
					}
				}
			}break;
		}

		// A forced zero-time step moves no setting but copies the current value into the slider.
		// It still clamps the value into range and sets m_bWrappedValueChanged.
		if (m_slider != null)
		{
			_leftRightDown(true, 0.0f, true,true);
		}


		// For the link entry, bar and glow first turn to AngleMax over TimeToAngleMax. After that
		// delay they loop between AngleMin and AngleMax over twice that time. Any looped tween
		// already on each sprite is removed first.
		if(m_type == eType.TetrobotLink)
		{
			m_tweenManager.RemoveTweenableLooped(m_bar);
			m_tweenManager.ToAngle((Tweenable) m_bar,AngleMax,TimeToAngleMax,EaseType.EASE_INOUTSIN,0,(CallbackSimple) null);
			m_tweenManager.ToAngle(m_bar,AngleMin,TimeToAngleMax*2,EaseType.EASE_INOUTSIN,TimeToAngleMax,LoopType.PingPong);

			m_tweenManager.RemoveTweenableLooped(m_barGlow);
			m_tweenManager.ToAngle((Tweenable) m_barGlow,AngleMax,TimeToAngleMax,EaseType.EASE_INOUTSIN,0,(CallbackSimple) null);
			m_tweenManager.ToAngle(m_barGlow,AngleMin,TimeToAngleMax*2,EaseType.EASE_INOUTSIN,TimeToAngleMax,LoopType.PingPong);
		}
	}

	/**
	 * Stops the bar's one-shot and looped tweens, and only for the link entry.
	 */
	public void destroy()
	{
		if (m_type == eType.TetrobotLink)
		{
			m_tweenManager.RemoveTweenable(m_bar);
			m_tweenManager.RemoveTweenableLooped(m_bar);
		}
	}

	/**
	 * Rebuilds the language list and finds the current id again. Ids containing '@' on both sides
	 * also match by prefix in either direction, e.g. id "fr@x" matches list entry "fr@x2". Unlike
	 * the constructor, it rebuilds the caption even when nothing matches, which then shows entry
	 * 0.
	 */
	public void refresh()
	{
		switch (m_type)
		{
			case Language:
			{
				m_arraySubListOrNil = TextDataBase.Instance().BuildLanguageIdArray();
				String languageId = TextDataBase.Instance().LangageId();

				boolean worskhopLanguage = languageId.contains("@");

				m_arraySubListSelection = 0;
				for (int i = 0; i < m_arraySubListOrNil.length; i++)
				{
					boolean worskhopLanguageSubList = m_arraySubListOrNil[i].contains("@");

					if ((worskhopLanguage && worskhopLanguageSubList && (m_arraySubListOrNil[i].startsWith(languageId) || languageId.startsWith(m_arraySubListOrNil[i]))) || languageId.equals(m_arraySubListOrNil[i]))
					{
						m_arraySubListSelection = i;
						break;
					}
				}
					
				_customizeTextDependingType();

			}break;
		}
	}
	
	String m_mainText = null;
	/**
	 * m_mainText keeps the base caption, which the Language and ScreenResolution entries extend
	 * and which unselect restores.
	 */
	public void setText(String _text)
	{
		m_mainText = _text;
		m_text.text(_text);
		_customizeTextDependingType();
	}
	
	public void setTextColor(Color _color)
	{
		m_text.color(_color);
	}
	
	/**
	 * Derives the shown caption from the type. The erase case appends a storage suffix to the text
	 * currently shown, so the text must be reset from m_mainText first, as setText and unselect
	 * do. Language and ScreenResolution append the selected choice to m_mainText.
	 */
	protected void _customizeTextDependingType()
	{

		if (m_type == eType.EraseData) 
		{

			if (m_text.text() != null) 
			{
				if (SaveManager.Instance().isStorageModeExists())
				{
					if (SaveManager.Instance().isStorageModeLookLikeHDD()) 
					{
						m_text.text(m_text.text().concat(" (HDD)"));
					}
					else
					{
						m_text.text(m_text.text().concat(" (MU)"));
					}
				}
				else
				{
					m_text.text(TextDataBase.Instance().getText("TXT_NO_STORAGE_MODE"));
				}
			}
		
		}
		else if ((m_type == eType.Language) && (m_arraySubListOrNil != null))
		{
			// For example, main text "Language" with choice "de@abc" shows "Language de".
			String value = m_arraySubListOrNil[m_arraySubListSelection];

			if (value.contains("@"))// workshop languages: only show the part before '@'
				value = value.substring(0,value.indexOf("@"));
			m_text.text(m_mainText + " " + value);
		}
		else if (m_type == eType.ScreenResolution)
			{
				m_text.text(m_mainText + " " + m_arraySubListOrNil[m_arraySubListSelection]);
			}
	}

	/**
	 * Fade listener that confirm passes to FlxG.fade, so the state switch happens only once the
	 * fade to black completes.
	 */
	FlxFadeListener m_onLaunchCredits = new FlxFadeListener()
	{
		@Override
		public void fadeComplete(Object _sender,Object _e)
		{
			_onLaunchCredits(_sender, _e);
		}
	};
	
	protected void _onLaunchCredits(Object _sender,Object _e)
	{
		// Credits play as a cinematic that returns to the main menu when finished.
		FlxG.state(new CinematicReplayState("CREDITS", null, CinematicReplayState.eSpecialFlag.ReturnToMainMenuOnFinish, "Specials"));
	}
	
	
	FlxSprite m_bar;
	FlxSprite m_barGlow;
	FlxText m_text;
	FlxSprite m_icon;
	GameSettingBar m_slider = null;
 
	
	/**
	 * Acts only when the entry becomes selected. The glow fades to 0.8 in TimeAlphaGlowInOut, then
	 * after that delay pulses between 0.25 and 0.8 with no end, while bar and glow bounce from
	 * 0.98 back to full scale.
	 */
	public void select()
	{
		if (!m_bSelected)
		{
			m_bSelected = true;
        
			m_tweenManager.ToAlpha((Tweenable) m_barGlow,AlphaGlowMax,TimeAlphaGlowInOut,EaseType.EASE_INOUTSIN,0,(CallbackSimple) null);
			m_tweenManager.ToAlpha(m_barGlow,AlphaGlowMedium,TimeAlphaGlowInOut*2,EaseType.EASE_INOUTSIN,TimeAlphaGlowInOut,LoopType.PingPong);
            
            m_bar.scale(0.98f);
            m_tweenManager.ToScale((Tweenable) m_bar,Vector2.One(),0.25f,EaseType.EASE_OUTBOUNCE,0,(CallbackSimple) null);
            
            if(m_type == eType.GameMode)
            {
                m_barGlow.scale(0.98f);
                m_tweenManager.ToScale((Tweenable) m_barGlow,Vector2.One(),0.25f,EaseType.EASE_OUTBOUNCE,0,(CallbackSimple) null);
            }
            else
            {
                m_barGlow.scale(0.98f);
                m_tweenManager.ToScale((Tweenable) m_barGlow,Vector2.One(),0.25f,EaseType.EASE_OUTBOUNCE,0,(CallbackSimple) null);
            }
			if(m_additionalText != null)
			{
				m_tweenManager.ToAlpha((Tweenable) m_additionalText,1,TimeAlphaGlowInOut,EaseType.EASE_INOUTSIN,0,(CallbackSimple) null);
			}
		}
	}
	
	public void bounce()
	{
	}
	
	/**
	 * Centres bar and glow on the point and places the caption relative to the bar. For example, a
	 * 400x100 bar centred at (640,360) goes to x=440, y=310. A GameMode caption is aligned to the
	 * bar's bottom, then lifted 125 pixels.
	 */
	public void positionateAt(float _centerX, float _centerY)
	{
		m_bar.x = _centerX - m_bar.width*0.5f;
		m_bar.y  = _centerY - m_bar.height*0.5f;

		m_barGlow.x  = _centerX - m_barGlow.width*0.5f;
		m_barGlow.y = _centerY - m_barGlow.height * 0.5f;

		if (m_type == eType.GameMode)
		{
			m_text.x =  m_bar.x + m_bar.width*0.5f - m_text.width*0.5f + TextChapterOffsetX;
			m_text.y =  m_bar.y + m_bar.height - m_text.height + TextChapterOffsetY;
		}
		else
		{
			m_text.x =  m_bar.x + m_bar.width*0.5f - m_text.width*0.5f + TextOffsetX;
			m_text.y =  m_bar.y + m_bar.height * 0.5f - m_text.height * 0.5f + TextOffsetY;
		}

		if (m_additionalText!= null)
		{
			// The second caption sits above the centre: 0.55 bar heights up for the link entry,
			// 1.2 for the others.
			if ( m_type == MainMenuEntry.eType.TetrobotLink ) m_additionalText.changePosition( _centerX, _centerY - m_bar.height * 0.55f );
			else m_additionalText.changePosition( _centerX, _centerY - m_bar.height * 1.2f );
		}

		if (m_slider != null) 
		{
			m_slider.positionateAt(_centerX + SliderOffsetX, _centerY + SliderOffsetY);
		}
	}

	public void addOffsetToText(float _x,float _y)
	{
		m_text.x += _x;
		m_text.y += _y;
	}

	/**
	 * Right cursor anchor: the bar's right edge moved inward by m_margin (180 by default).
	 */
	public float getRightX()
	{
		return m_bar.x + m_bar.width - m_margin;
	}

	/**
	 * Left cursor anchor: the bar's left edge moved inward by m_margin.
	 */
	public float getLeftX()
	{
		return m_bar.x + m_margin;
	}
	
	/**
	 * Horizontal cursor scale: -1 for the erase and controller-config entries, 1 for all others.
	 */
	public float getCursorScaleX()
	{
		if((m_type == eType.EraseData) || (m_type == eType.GamepadConfig) || (m_type == eType.KeyboardConfig) )
		{
			return -1;
		}
		return 1;
	}

	public float getCenterY()
	{
		return m_bar.y + m_bar.height * 0.5f;
	}

	public void changeBarColor(Color _color) 
	{
		m_bar.color(_color);
	}
    
    public void unselect()
    {
		// Acts only when the entry becomes unselected.
		if (m_bSelected)
		{
			// keep the alternative text while save game data is being deleted
			if ((m_altTextIdOrNil == null) || (m_numSuccessiveValidation <= 1))
			{
				// With an alternative id and two or more confirms, neither caption nor counter is
				// reset. Returning to the entry then keeps the counter at 2 or more, and further
				// erase confirms do nothing.
				if ((m_altTextIdOrNil != null) && (m_mainText != null))
				{
					m_text.text(m_mainText);
					_customizeTextDependingType();
				}
				m_numSuccessiveValidation = 0;
			}

			m_bSelected = false;
        
			// Stops the pulsing loop started by select before fading the glow to 0.
			m_tweenManager.RemoveTweenableLooped(m_barGlow);
			m_tweenManager.ToAlpha((Tweenable) m_barGlow,AlphaGlowMin,TimeAlphaGlowInOut,EaseType.EASE_INOUTSIN,0,(CallbackSimple) null);
			if (m_additionalText != null) 
			{
				m_tweenManager.ToAlpha((Tweenable) m_additionalText,0,TimeAlphaGlowInOut,EaseType.EASE_INOUTSIN,0,(CallbackSimple) null);
			}

		}
    }
	
	/**
	 * Shared by the four left/right methods and the slider refresh. Slider types add
	 * deltaTime*SliderSpeed*range, signed by direction, then clamp; contrast held right for 0.5 s
	 * at factor 1 adds 0.5*0.2*2 = 0.2. List types move one step only on a fresh press, wrapping
	 * at both ends. _bForce makes the call act on an unselected entry.
	 */
	protected void _leftRightDown( boolean _bRight, float _deltaTime,boolean _bForce,boolean _bJustDown)
	{
		if (m_bSelected || _bForce)
		{
			float value = 0; 
			switch (m_type)
			{
				case Volume:
				{
					// Clamping of the volume is left to MusicManager; the result is read back for
					// the slider.
					value = _deltaTime * SliderSpeed * (MusicManager.Instance().GeneralVolumeMax() - MusicManager.Instance().GeneralVolumeMin()) * (_bRight ? 1 : -1);
					MusicManager.Instance().increaseGeneralVolumeAutoClamped( value );
					m_bWrappedValueChanged = true;
					value = MusicManager.Instance().GeneralVolume();
				}
				break;
				case Constrast:
				{
					value = _deltaTime*SliderSpeed*(ContrastMax-ContrastMin) * (_bRight ? 1 : -1);
					FlxG.RenderingContrast( FlxG.RenderingContrast() + value );
					m_bWrappedValueChanged = true;
					// Clamping after the add keeps contrast, and the slider, within 0..2.
					FlxG.RenderingContrast( MathHelper.Clamp(FlxG.RenderingContrast(),ContrastMin, ContrastMax));
					value = FlxG.RenderingContrast();
				}break;
				case Brightness:
				{
					value = _deltaTime * SliderSpeed * (BrightnessMax - BrightnessMin) * (_bRight ? 1 : -1);
					FlxG.RenderingBrightness( FlxG.RenderingBrightness() + value );
					m_bWrappedValueChanged = true;
					FlxG.RenderingBrightness( MathHelper.Clamp(FlxG.RenderingBrightness(),BrightnessMin, BrightnessMax));
					value = FlxG.RenderingBrightness();
				}break;
				case Saturation:
				{
					value = _deltaTime * SliderSpeed * (SaturationMax - SaturationMin) * (_bRight ? 1 : -1);
					FlxG.RenderingSaturation( FlxG.RenderingSaturation() + value );
					m_bWrappedValueChanged = true;
					FlxG.RenderingSaturation( MathHelper.Clamp(FlxG.RenderingSaturation(),SaturationMin, SaturationMax));
					value = FlxG.RenderingSaturation();
				}break;
				case Language:
				case ScreenResolution:
				{
					if (_bJustDown) 
					{
						if (_bRight)
						{
							// With six choices, right from index 5 wraps to 0 and left from 0
							// wraps to 5.
							m_arraySubListSelection = (m_arraySubListSelection + 1) % m_arraySubListOrNil.length;
						}
						else
						{
							m_arraySubListSelection = m_arraySubListSelection - 1;
							if (m_arraySubListSelection < 0)
							{
								m_arraySubListSelection = m_arraySubListOrNil.length - 1;
							}
						}
					
						_customizeTextDependingType();
					}
				}break;
				case ScreenSize:
				{
					value = _deltaTime * SliderSpeed * (ScreenScaleMax - ScreenScaleMin)  * (_bRight ? 1 : -1);
					FlxG.RenderingScale( FlxG.RenderingScale() + value );
					m_bWrappedValueChanged = true;
					FlxG.RenderingScale( MathHelper.Clamp(FlxG.RenderingScale(),ScreenScaleMin, ScreenScaleMax) );
					value = FlxG.RenderingScale();
				}break;
			}
			// List types leave value at 0, but they have no slider.
			if (m_slider != null)
			{
				m_slider.setValue(value);
			}
		}
	}
	
	/**
	 * A held direction scales the step by the caller's speed factor. The JustDown variants use
	 * plain elapsed time and are the only calls that step lists.
	 */
	public void leftDown(float factorSpeed)
	{
		_leftRightDown(false, FlxG.elapsed * factorSpeed,false,false);
	}

	public void leftJustDown()
	{
		_leftRightDown(false, FlxG.elapsed,false,true);
	}
	
	public void rightDown(float factorSpeed)
	{
		_leftRightDown(true, FlxG.elapsed * factorSpeed,false,false);
	}

	public void rightJustDown()
	{
		_leftRightDown(true, FlxG.elapsed,false,true);
	}
		
	/**
	 * Counts confirms since the counter was last cleared in unselect; the erase and config entries
	 * act on particular counts.
	 */
	int m_numSuccessiveValidation = 0;
	String m_altTextIdOrNil = null;
	public void AlternativeTextId(String value)
	{
		m_altTextIdOrNil = value;
	}

	/**
	 * Acts only while selected. Slider types reset their setting to a default, then resync the
	 * slider. The result is true except after confirming the link entry.
	 */
	public boolean confirm() 
	{
		boolean bLockConfirm = true;
		if (m_bSelected)
		{
			m_numSuccessiveValidation++;
			switch (m_type)
			{
				case PlayTheGame:
				{
					FlxG.state(new MenuChapterSelectionState());
				}
				break;

				case Community:
				{
					GameVars.BackUpPlayerProperties();
					if(MACRO.ACTIVATE_COMMUNITY)
						FlxG.state(new MenuCommunityState());
					else
						FlxG.state(new CommunityPlaceHolder());
				}
				break;

				case Options:
				{
					FlxG.state(new SettingsState());
				}
				break;

				case Credits:
					// Credits start only when the half-second fade to black completes, through
					// m_onLaunchCredits.
					FlxG.fade.start(Color.Black(), 0.5f, m_onLaunchCredits, true, true);
				break;

				case GameMode:
				{
					FlxG.state(new LevelSelectionState(false,m_argumentsOrNil,null));
				}break;

				case GameFeatures:
				{
					FlxG.state(new LevelSelectionState(false,"Chocolate",null));
				}break;

				case Volume:
					MusicManager.Instance().defaultVolume();
				break;
				case Constrast:
					// Screen-correction defaults are read by index in this method: 0 scale, 1
					// saturation, 2 contrast, 3 brightness.
					FlxG.RenderingContrast(FlxG.DefaultArrayScreenCorrections[2]);
				break;
				case Brightness:
					FlxG.RenderingBrightness(FlxG.DefaultArrayScreenCorrections[3]);
				break;
				case Saturation:
					FlxG.RenderingSaturation(FlxG.DefaultArrayScreenCorrections[1]);
				break;

				case EraseData:
				{
					// The first confirm only swaps the caption to a prompt, and only when an
					// alternative id is set. The second resets the save data and shows the
					// alternative text. Without storage, each confirm shows the no-storage text
					// instead.
					if (m_numSuccessiveValidation == 1)
					{
						if (m_altTextIdOrNil != null)
						{
							if (SaveManager.Instance().isStorageModeExists())
							{
								m_text.text(TextDataBase.Instance().getText("TXT_CONFIRM"));
							}
							else
							{
								m_text.text(TextDataBase.Instance().getText("TXT_NO_STORAGE_MODE"));
							}
						}
					}
					else if (m_numSuccessiveValidation == 2)
					{
						if (SaveManager.Instance().isStorageModeExists())
						{
							FlxG.flash.start(Color.Red().clone(), 0.2f, null,true);
							SaveManager.Instance().resetGameData();

							if (m_altTextIdOrNil != null)
							{
								m_text.text(TextDataBase.Instance().getText(m_altTextIdOrNil));
							}
						}
						else
						{
							m_text.text(TextDataBase.Instance().getText("TXT_NO_STORAGE_MODE"));
						}
					}
				}break;
				case GamepadConfig:
				{
					// Only the first confirm switches state; more confirms before unselect do
					// nothing.
					if (m_numSuccessiveValidation == 1)
					{
						FlxG.state(new ConfigureGamepadState());
					}
				}break;
				case KeyboardConfig:
				{
					if (m_numSuccessiveValidation == 1)
					{
						FlxG.state(new ConfigureKeyboardState());
					}
				}break;
				case ScreenResolution:
				{
					ResolutionManager.ChangeResolution(m_arraySubListSelection);
				}break;
				case ScreenSize:
				{
					FlxG.RenderingScale(FlxG.DefaultArrayScreenCorrections[0]);
				}break;
				case Language:
				{
					// Only a successful ChangeLangageId rebuilds the settings state, passing this
					// entry's id.
					if( TextDataBase.Instance().ChangeLangageId(m_arraySubListOrNil[m_arraySubListSelection]))
					{
					// rebuild selection menu
						FlxG.state(new SettingsState(m_id));
					}
				}break;

				case GameModeOnlineLevel:

					FlxG.state(new OnlineLevelBrowsingState(true,false));
				break;


				case GameModeLocalLevel :
					FlxG.state(new OnlineLevelBrowsingState(false,false));
				break;
				case TetrobotLink:
					{
						if(MACRO.ALLOW_STATS) GameAPIManager.GameAPI().SetStat(StatsID.NumClickOnTetrobotButton(), 1,true);
						if (GameAPIManager.GameAPIType()!=eGameAPI.SteamGameAPI)
							GameAPIManager.GameAPI().OpenGameOverlayUrl("http://www.game-studio.example/games/tetrobot-and-co/");
						else
							GameAPIManager.GameAPI().OpenGameOverlayUrl("http://store.steampowered.com/app/APP_ID/");

						// Pinning the counter at 1 and returning false lets the link be opened
						// again on each confirm.
						m_numSuccessiveValidation=1;
						bLockConfirm=false;
					}
				break;
			}
			// Slider
			updateSlider();
		}
		return bLockConfirm;
	}

	/**
	 * A zero-time forced step copies the current setting into the slider, for example after
	 * confirm restored a default.
	 */
	public void updateSlider()
	{
		if (m_slider != null) 
		{
			_leftRightDown(true, 0.0f, true, false);
		}
	}

	/**
	 * True once any slider step has run, including the constructor's first sync; this class never
	 * clears it.
	 */
	public boolean WrappedValueChanged()
	{
		return m_bWrappedValueChanged;
	}
	
	/**
	 * Layout and tuning: the slider sits 210 pixels right of and 20 below the entry centre.
	 */
	static int SliderWidth = 140;
	static float SliderOffsetX = 210;
	static float SliderOffsetY = 20;
	/**
	 * Fraction of a setting's range covered per second at speed factor 1, so a full sweep takes 5
	 * s.
	 */
	static float SliderSpeed = 0.2f;
	
	static float ScreenScaleMin = 0.7f;
	static float ScreenScaleMax = 1.5f;
	
	static float BrightnessMin = 0;
	static float BrightnessMax = 2;
	
	static float ContrastMin = 0;
	static float ContrastMax = 2;
	
	static float SaturationMin = 0;
	static float SaturationMax = 2;
	 
	SssGroup m_layer;
	TweenManager m_tweenManager;
	/**
	 * Inset of the cursor anchors from the bar edges; two types override it with -35 and 20.
	 */
	float m_margin = 180;
	boolean m_bWrappedValueChanged = false;

	static float TimeAlphaGlowInOut = 0.2f;
	static float AlphaGlowMin = 0;
	static float AlphaGlowMedium = 0.25f;
	static float AlphaGlowMax = 0.8f;

	static float ScaleTextBar = 3.0f;
	static float ScaleTextChapter = 3.0f;

	static float TextOffsetX = 10;
	static float TextOffsetY = -5;
	
	static float TextChapterOffsetX = 10;
	static float TextChapterOffsetY = -125;
	
	eType m_type;
    
    static Color TextColor = Color.Black();
	MultipleLinesText m_additionalText = null;

	
	/**
	 * Fractions of the bar size used as the mouse hit box.
	 */
	float m_scaleHitBoxX = 1;
	float m_scaleHitBoxY = 1;
	
	boolean m_bSelected = false;
	int m_id=0;
	
	boolean m_bVisible = true;
	public boolean visible()
	{
		return m_bVisible;
	}
	/**
	 * Acts only on a change, and applies it to bar, glow and caption.
	 */
	public void  visible(boolean _bValue)
	{
		if (_bValue != m_bVisible) 
		{
			m_bVisible = _bValue; 
            m_bar.visible = _bValue; 
			if (m_barGlow != null) m_barGlow.visible = _bValue; 
			if (m_text != null) m_text.visible = _bValue; 
		}
	}
	
	/**
	 * Hidden entries never report a hit. Otherwise the bar's box, scaled by the hit-box factors,
	 * is tested.
	 */
	public boolean isUnderMouse(float mousex,float mousey)
	{
		if (!m_bVisible)
		{
			return false;
		}
		
		return m_bar.overlapsPointWithScale(mousex,mousey,m_scaleHitBoxX,m_scaleHitBoxY);
	}
	
	/**
	 * Swing of the link entry: ±5.5, taking 2 s for the first turn and 4 s per looped swing.
	 */
	static float TimeToAngleMax = 2.0f;
	static float AngleMax = 5.5f;
	static float AngleMin = -AngleMax;
	
	static Random random = new Random();
	static float MinUpdateTime = 3.5f;
	static float MaxUpdateTime = 4.5f;
	/**
	 * Each entry draws its first delay between 3.5 and 4.5 s from the shared Random.
	 */
	float timeUntilUpdateTween = MathHelper.Lerp(MinUpdateTime,MaxUpdateTime, random.nextFloat());
	boolean tweenUpdateDone=true;
	/**
	 * For an unselected link entry only, it counts down the delay, then shrinks the bar to 0.9 and
	 * bounces it back over 0.7 s, drawing a new delay. tweenUpdateDone stops the countdown until
	 * the tween's callback runs, so these pops never overlap.
	 */
	public void update()
	{
		if(Type()==eType.TetrobotLink)
		{
			if(m_bSelected==false)
			{
				if (tweenUpdateDone)
				{
					timeUntilUpdateTween-=FlxG.elapsed;
					if (timeUntilUpdateTween < 0)
					{
						tweenUpdateDone=false;

						timeUntilUpdateTween = MathHelper.Lerp(MinUpdateTime, MaxUpdateTime, random.nextFloat());
						m_bar.scale(0.9f);
						m_tweenManager.ToScale(m_bar,Vector2.One(),0.7f,EaseType.EASE_OUTBOUNCE, 0,new CallbackSimple()
							{
								public void onCallback(Object _sender, Object _args)
								{
									tweenUpdateDone=true;
								}
							});
					}
				}
			}
		}
	}
}
