/*
 * Abstract base menu state that builds a shared screen layout: a centered background and frame, a
 * logo placed by one of several presets, and up to four corner buttons. Each corner button is
 * bound to an action, a gamepad button and an optional keyboard key. Subclasses call the _template
 * builders while setting up. The tween helpers need create to have made m_tweenManager, and the
 * button helpers need _templateBuildCornerIcons to have filled m_iconKeys. Each frame, update
 * advances tweens, runs a purchase and sign-in flow, and polls the corners and mouse-watched entry
 * groups. It passes presses, hovers, wheel moves and clicks to abstract or overridable hook
 * methods.
 */
package SSS.States.BTM;

import Java.Tricks.ref;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.GamerServices.Guide;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.API.GameAPIManager;
import SSS.API.eGameAPI;
import SSS.BTM.PlayState;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.TextDataBase;
import SSS.Tween.TweenManager;
import SSS.Tween.Tweenable;
import SSS.UI.EntryWatcher;
import SSS.UI.MainMenuEntry;
import SSS.Util.InputManager;
import SSS.Util.Utility;

import java.util.ArrayList;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxState;
import org.caltavik.FlxText;

import precompiler.MACRO;

public abstract class TemplateGameMenu extends FlxState {
	// - TYPES ---------------------------------------------------------------------------
    protected enum eLogoPosition { CenterBig, CenterTopMedium, CenterTopMediumCommunity, LeftTiny, Hidden };
	
	/**
	 * _buildAndPositionate maps each action to a gamepad button: Quit is Back, Select is A, Return
	 * is B, Login and ResetDefault are X, and Buy, Share, ResetSave and ShareCommunity are Y.
	 * NoAction builds no sprite, so that corner stays null and is skipped everywhere.
	 */
	protected enum eButtonAction { NoAction, Quit, Select, Return, Buy, Share, Login, ResetDefault, ResetSave, ShareCommunity };
	/**
	 * Corners are built in the order LeftTop, RightTop, RightBot, LeftBot, and that order is also
	 * the index of each corner's key icon in m_iconKeys (0 to 3).
	 */
	protected enum eTouchPosition { LeftBot, RightBot, RightTop, LeftTop };
	
	// - MEMBERS -------------------------------------------------------------------------
	protected float m_timeInState = 0;
	/**
	 * Seconds the state must have run, counted in m_timeInState from FlxG.elapsed, before corner
	 * buttons or the mouse are polled, so presses in the first 0.1 s are ignored.
	 */
	protected static float MinTimeInState = 0.1f;
	/**
	 * When false, update skips both _checkButton and _checkMouse; it is changed only through
	 * _templateAllowIconListening.
	 */
	private boolean m_bAllowIconListening = true;
	/**
	 * Created in create and advanced once per update; every fade, scale and angle tween in this
	 * class runs through it.
	 */
	protected TweenManager m_tweenManager;
	
	// Objects
	protected FlxSprite m_logo;
	/**
	 * Frame and background are centered on screen and fixed to it with a zero scroll factor.
	 */
	protected FlxSprite m_background;
	protected FlxSprite m_frame;
	
	/**
	 * Labels showing the keyboard key or button name for each corner, created or reused by
	 * _buildLocalizedButtonText and shown only when no gamepad is connected.
	 */
	protected FlxText m_buttonLeftTopKeyText = null;
	protected FlxText m_buttonRightTopKeyText = null;
	protected FlxText m_buttonRightBotKeyText = null;
	protected FlxText m_buttonLeftBotKeyText = null;
		
	/**
	 * One holder reused for all four key labels, so each corner must be set, passed and read back
	 * before the next corner uses it.
	 */
	protected ref<FlxText> refKeyTest = new ref<FlxText>(null);
	
    protected FlxSprite m_buttonLeftTop = null;
    protected eButtonAction m_buttonLeftTopAction = eButtonAction.NoAction;
    /**
     * Each corner keeps its action, gamepad button and label both as a plain field and as a ref
     * holder. _templateBuildCornerIcons copies the fields into the holders, lets
     * _buildAndPositionate write into them, then copies them back. The initial values here are
     * only the construction defaults.
     */
    protected ref<eButtonAction> m_buttonLeftTopActionRef = new ref<eButtonAction>(m_buttonLeftTopAction);
    /**
     * Null until _buildAndPositionate assigns one; _checkButton returns at once for a null button,
     * so an unbuilt corner never reacts to input.
     */
    protected Buttons m_buttonLeftTopButton;
    protected ref<Buttons> m_buttonLeftTopButtonRef = new ref<Buttons>(m_buttonLeftTopButton);
    protected FlxText m_buttonLeftTopText = null;
    protected ref<FlxText> m_buttonLeftTopTextRef = new ref<FlxText>(null);
    
    protected FlxSprite m_buttonRightTop = null;
    protected eButtonAction m_buttonRightTopAction = eButtonAction.NoAction;
    protected ref<eButtonAction> m_buttonRightTopActionRef = new ref<eButtonAction>(m_buttonRightTopAction);
    protected Buttons m_buttonRightTopButton;
    protected ref<Buttons> m_buttonRightTopButtonRef = new ref<Buttons>(m_buttonRightTopButton);
    protected FlxText m_buttonRightTopText = null;
    protected ref<FlxText> m_buttonRightTopTextRef = new ref<FlxText>(null);

    protected FlxSprite m_buttonRightBot = null;
    protected eButtonAction m_buttonRightBotAction = eButtonAction.NoAction;
    protected ref<eButtonAction> m_buttonRightBotActionRef = new ref<eButtonAction>(m_buttonRightBotAction);
    protected Buttons m_buttonRightBotButton;
    protected ref<Buttons> m_buttonRightBotButtonRef = new ref<Buttons>(m_buttonRightBotButton);
    protected FlxText m_buttonRightBotText = null;
    protected ref<FlxText> m_buttonRightBotTextRef = new ref<FlxText>(null);

    protected FlxSprite m_buttonLeftBot = null;
    protected eButtonAction m_buttonLeftBotAction = eButtonAction.NoAction;
    protected ref<eButtonAction> m_buttonLeftBotActionRef = new ref<eButtonAction>(m_buttonLeftBotAction);
    protected Buttons m_buttonLeftBotButton;
    protected ref<Buttons> m_buttonLeftBotButtonRef = new ref<Buttons>(m_buttonLeftBotButton);
    protected FlxText m_buttonLeftBotText = null;
    protected ref<FlxText> m_buttonLeftBotTextRef = new ref<FlxText>(null);

    /**
     * _checkButton only dispatches while this is true; within this class only _launchThanksMap
     * changes it, clearing it so no corner press is handled during the fade.
     */
    protected boolean m_bLastEventProcessed = true;
    /**
     * Set when the trial just ended and consumed on the next update, which hides the right-top
     * corner and calls _onThanks.
     */
    protected boolean m_bCheckBuy = false;
    /**
     * While true, update waits for the system guide to close, then opens the sign-in guide and
     * moves on to the m_bCheckBuySignin stage.
     */
    protected boolean m_bCheckBuyShowSignin = false;
    /**
     * While true, update waits for the guide to close and the main controller to be logged in,
     * then calls _onBuySelected once.
     */
    protected boolean m_bCheckBuySignin = false;
    /**
     * Trial state seen on the previous call of _trialModeJustEnded, used to detect the
     * trial-to-full edge.
     */
    protected boolean m_bOldTrialModeFlag = false;
	
    
    /**
     * Four keyboard key sprites, one per corner in eTouchPosition build order;
     * _tweenAlphaToButtons and _manipulateAllButtons index it directly, so they need
     * _templateBuildCornerIcons to have run first.
     */
    protected FlxSprite[] m_iconKeys = null;
    
    /**
     * When a corner's override is not Keys.None, its label shows that key's name instead of the
     * gamepad button name, and _checkButton also accepts that key. Right-bottom defaults to Enter
     * and left-bottom to Escape. Overrides must be set before _templateBuildCornerIcons, because
     * the labels are built from them there.
     */
    protected Keys m_leftTopOverrideKey = Keys.None;
    protected Keys m_rightTopOverrideKey = Keys.None;
    protected Keys m_rightBotOverrideKey = Keys.Enter;
    protected Keys m_leftBotOverrideKey = Keys.Escape;
	
    // DEFINES
    static final float MarginTextKeyboard = 20;
 // States
 		boolean m_bWatchEntriesUnderMouse = false;
 		
		/**
		 * One EntryWatcher per registered entry group; a group's id equals its index in this list.
		 */
		ArrayList<EntryWatcher> m_templateWatcher = new ArrayList<EntryWatcher>();
 		
// - METHODS -------------------------------------------------------------------------
		
		

		protected abstract void _onThanks();
		protected abstract void _onReturnPressed();
		protected abstract void _onSelectPressed();
		protected void _onLoginPressed() {} 
		/**
		 * Default share action opens the game overlay through the active game API; any exception
		 * is printed and swallowed so the menu keeps running.
		 */
		protected void _onSharePressed() {
			try {
				GameAPIManager.GameAPI().OpenGameOverlay("OfficialGameGroup");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Empty by default; called on a Buy press and again after the sign-in flow in update
		 * completes.
		 */
		protected void _onBuySelected() {
	        
        }
		// to override these functions
		
		protected void _returnToMain()  {
			// Switches to a fresh main menu state, replacing this one.
			FlxG.state(new MenuMainState(true, false, false));	}
		
		protected void _launchThanksMap()
        {
            // Blocks further corner presses, then fades to black over 0.5 s; the fade listener
            // starts the special map only when the fade completes.
            m_bLastEventProcessed = false;
            FlxG.fade.start(Color.Black(), 0.5f , _onLaunchThanksMapFadeDoneListener, true, true);            
        }

        protected void _onLaunchThanksMapFadeDone( Object _sender , Object _e )
        {
        	// Launches the play state on the special map, reusing the launcher's play and edit
        	// settings.
        	FlxG.state(new PlayState(LauncherState.PlayOnStart(), LauncherState.AllowEdit(), "THANKS" , "Specials"));        	
        }
		
        protected void _templateAllowIconListening(boolean value) {
        	m_bAllowIconListening = value;
        }
        
        /**
         * Leaves the left-top override at its current value, Keys.None by default.
         */
        protected void _templateDefineKeysOverride(Keys _rightTopOverrideKey , Keys _rightBotOverrideKey , Keys _leftBotOverrideKey) {
        	m_rightTopOverrideKey = _rightTopOverrideKey;
            m_rightBotOverrideKey = _rightBotOverrideKey;
            m_leftBotOverrideKey = _leftBotOverrideKey;        	
        }
        
        protected void _templateDefineKeysOverride(Keys _rightBotOverrideKey) {
            m_rightBotOverrideKey = _rightBotOverrideKey;        	
        }
        
        protected void _templateBuildBackground() {        
            m_background = new FlxSprite();
            // Loads the background texture through the content manager before its size is used for
            // centering.
            m_background.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/cinematics/bg3"), false);
            // center the background on screen
            m_background.x = (FlxG.width * 0.5f) - (m_background.width * 0.5f);
            m_background.y = (FlxG.height * 0.5f) - (m_background.height * 0.5f);
            // A zero scroll factor pins the sprite to the screen whatever the camera does.
            m_background.scrollFactor = Vector2.Zero();
            this.add(m_background);        
        }
		
		/**
		 * Hides every built corner piece and the logo without touching alpha.
		 */
		protected void _templateHideAllButtons() {
			_manipulateAllButtons(true, false, false, 0.0f);			
		}
		
		protected void _templateShowAllButtons() {
			_manipulateAllButtons(true, true, false, 0.0f);			
		}
		
		/**
		 * Makes everything visible but at alpha 0, ready for _tweenAlphaToButtons to fade it in.
		 */
		protected void _templateAllButtonsTransparent() {
			_manipulateAllButtons(true, true, true, 0.0f);			
		}
		
		/**
		 * Fades each corner's input-mode pieces and its label, plus the logo, from _alphaStart to
		 * _alphaEnd. The logo is forced visible here, even when the Hidden preset hid it.
		 */
		protected void _tweenAlphaToButtons(float _alphaStart, float _alphaEnd, float _time) {
			_tweenAlphaToButton(m_buttonLeftTop, m_buttonLeftTopText, _alphaStart, _alphaEnd, _time,m_buttonLeftTopKeyText, m_iconKeys[0]);
			_tweenAlphaToButton(m_buttonRightTop, m_buttonRightTopText, _alphaStart, _alphaEnd, _time,m_buttonRightTopKeyText, m_iconKeys[1]);
			_tweenAlphaToButton(m_buttonRightBot, m_buttonRightBotText, _alphaStart, _alphaEnd, _time,m_buttonRightBotKeyText, m_iconKeys[2]);
			_tweenAlphaToButton(m_buttonLeftBot, m_buttonLeftBotText, _alphaStart, _alphaEnd, _time,m_buttonLeftBotKeyText, m_iconKeys[3]);
	    	m_logo.visible = true;
	    	m_logo.alpha(_alphaStart);  
	    	// The logo fade starts at once with no callback, like the per-button fades.
	    	m_tweenManager.ToAlpha((Tweenable) m_logo, _alphaEnd, _time, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null );		
		}
		
		// Logo animations
	    static float LogoScale = 1.0f;    
	    /**
	     * Logo presets as fractions of screen size, e.g. at 1280x720 the medium logo centers at
	     * (640, 144), or (640, 108) in the community layout.
	     */
	    static float MediumLogoScaleBeginTween = 0.2f;
	    static float MediumLogoPosPercX = 0.5f;
	    static float MediumLogoPosPercY = 0.2f;
	    static float MediumLogoPosPercYCommunity = 0.15f;
	    
	    /**
	     * The tiny preset centers the logo at 10% of width and height at half scale, e.g. (128,
	     * 72) on a 1280x720 screen.
	     */
	    static float TinyLogoScale = 0.5f;
	    static float TinyLogoPosPercX = 0.1f;
	    static float TinyLogoPosPercY = 0.1f;
	    
	    /**
	     * Optionally pops the logo from LogoScale minus 0.1 back to LogoScale with a bounce, then
	     * starts a sway. For example, with _timeScaleShake 0.5 the tilt to 1.5 starts at 0.5 s and
	     * takes 3 s, and the ping-pong between -1.5 and 1.5 starts at 3.5 s and takes 6 s per leg.
	     */
	    protected void _tweenLogo(boolean _bScaleShake, float _timeScaleShake, boolean _bAngleLoop) {
	        if (_bScaleShake) {
	        	// shake        
	        	m_logo.scale(LogoScale - 0.1f);
	    		m_tweenManager.ToScale((Tweenable) m_logo, new Vector2( LogoScale, LogoScale), _timeScaleShake, TweenManager.EaseType.EASE_OUTBOUNCE, 0.0f, (CallbackSimple) null );
	        }
			// Clears any earlier looping tween on the logo so repeated calls do not stack sways.
			m_tweenManager.RemoveTweenableLooped(m_logo);
	    	m_tweenManager.ToAngle((Tweenable) m_logo, LogoAngleMax, LogoTimeToAngleMax, TweenManager.EaseType.EASE_INOUTSIN, _timeScaleShake, (CallbackSimple) null );
	    	m_tweenManager.ToAngle(m_logo, LogoAngleMin, LogoTimeToAngleMax * 2.0f, TweenManager.EaseType.EASE_INOUTSIN,_timeScaleShake + LogoTimeToAngleMax, TweenManager.LoopType.PingPong );		
	    }
	    
		/**
		 * Sway timing and angle bounds shared by every _tweenLogo call.
		 */
		static float LogoTimeToAngleMax = 3.0f;
		static float LogoAngleMax = 1.5f;
		static float LogoAngleMin = -1.5f;
		

		
		/**
		 * With a gamepad connected, the button sprite is shown and faded while the key label and
		 * icon are hidden. Without one, the sprite is hidden and the key label and icon are shown
		 * and faded. The key label is used without a null check in the keyboard branch. The action
		 * label fades in both modes.
		 */
		private void _tweenAlphaToButton(FlxSprite _button, FlxText _buttonText, float _alphaStart, float _alphaEnd, float _time, FlxText _buttonKeyboardTextOrNil, FlxSprite _iconKeyOrNil) {
	        if (_button != null) {
	        	if (InputManager.IsAnyGamepadConnected()) {
	        		_button.visible = true;
	        		if (_buttonKeyboardTextOrNil != null) _buttonKeyboardTextOrNil.visible = false;
					if (_iconKeyOrNil != null) _iconKeyOrNil.visible = false;
	        		_button.alpha(_alphaStart);
	        		m_tweenManager.ToAlpha((Tweenable) _button, _alphaEnd, _time, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null );
	        	}
	        	// Keyboard
	        	else {
	        		_button.visible = false;
	        		_buttonKeyboardTextOrNil.visible = true;
	        		_buttonKeyboardTextOrNil.alpha(_alphaStart);
	        		m_tweenManager.ToAlpha((Tweenable) _buttonKeyboardTextOrNil, _alphaEnd, _time, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null );
	        		if (_iconKeyOrNil != null) {
						_iconKeyOrNil.visible = true;
		        		_iconKeyOrNil.alpha(_alphaStart);
		        		m_tweenManager.ToAlpha((Tweenable) _iconKeyOrNil, _alphaEnd, _time, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null );
					}
	        	}
	        	if (_buttonText != null) {
	        		_buttonText.visible = true;
	        		_buttonText.alpha(_alphaStart);   
	        		m_tweenManager.ToAlpha((Tweenable) _buttonText, _alphaEnd, _time, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null );
	        	}
	        }
	    	
		}
		
		/**
		 * Applies one visibility or alpha change to all four corners and then to the logo; each
		 * flag chooses whether its value is applied.
		 */
		private void _manipulateAllButtons(boolean _changeVisibility, boolean _bVisible, boolean _changeAlpha, float _alpha) {
			_manipulateButton(_changeVisibility, _bVisible, _changeAlpha, _alpha, m_buttonLeftTop, m_buttonLeftTopText, m_buttonLeftTopKeyText, m_iconKeys[0]);
			_manipulateButton(_changeVisibility, _bVisible, _changeAlpha, _alpha, m_buttonRightTop, m_buttonRightTopText, m_buttonRightTopKeyText, m_iconKeys[1]);
			_manipulateButton(_changeVisibility, _bVisible, _changeAlpha, _alpha, m_buttonRightBot, m_buttonRightBotText, m_buttonRightBotKeyText, m_iconKeys[2]);
			_manipulateButton(_changeVisibility, _bVisible, _changeAlpha, _alpha, m_buttonLeftBot, m_buttonLeftBotText, m_buttonLeftBotKeyText, m_iconKeys[3]);
	        if (_changeVisibility) {
		        m_logo.visible  = _bVisible;        	
	        }
	        if (_changeAlpha) {
	        	m_logo.alpha(_alpha);
	        }			
		}
		
		/**
		 * Visibility goes to the pieces for the current input mode, and the button sprite is then
		 * set to the same value in both modes. Alpha goes only to the mode's pieces plus the
		 * label. Null corners are skipped.
		 */
		private void _manipulateButton(boolean _changeVisibility, boolean _bVisible, boolean _changeAlpha, float _alpha, FlxSprite _button, FlxText _buttonText, FlxText _buttonKeyboardTextOrNil, FlxSprite _iconKeyOrNil) {
	        if (_button != null) {
	        	if (_changeVisibility) {
	        		if (InputManager.IsAnyGamepadConnected()) {
	        			_button.visible = _bVisible;
	        		}
	        		else {
		        		_buttonKeyboardTextOrNil.visible = _bVisible;
						_iconKeyOrNil.visible = _bVisible;
	        		}
	        		_button.visible = _bVisible;
	                if (_buttonText != null) {
	                    _buttonText.visible = _bVisible;
	                }
	                
	        	}
	        	if (_changeAlpha) {
	        		if (InputManager.IsAnyGamepadConnected()) {	        		
	        			_button.alpha(_alpha);
	        		} 
	        		else {
	        			_buttonKeyboardTextOrNil.alpha(_alpha);
						_iconKeyOrNil.alpha(_alpha);
	        		}
					if (_buttonText != null) {
	                    _buttonText.alpha(_alpha);
	                }	
	        	}
	        }			
		}

		/**
		 * Builds the centered frame, then the logo at the chosen preset; the frame is added first,
		 * so the logo draws on top of it.
		 */
		protected void _templateBuildFrameAndLogo(eLogoPosition _logoPostion) {
		    // frame
	        m_frame = new FlxSprite();
	        m_frame.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_cadre"), false);
	        // center the frame on screen
	        m_frame.x = (FlxG.width * 0.5f) - (m_frame.width * 0.5f);
	        m_frame.y = (FlxG.height * 0.5f) - (m_frame.height * 0.5f);
	        m_frame.scrollFactor = Vector2.Zero();
	        this.add(m_frame);
	
	        // logo
	        m_logo = new FlxSprite();
	        m_logo.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_logo"), false);
	        m_logo.scrollFactor = Vector2.Zero();
			// CenterBig falls to default and keeps the position and scale the sprite had after
			// loading. For example, CenterTopMedium on a 1280-wide screen with a 400-wide logo
			// gives x = 640 - 200 = 440.
			switch (_logoPostion) {
			case CenterTopMedium:
				m_logo.x = (FlxG.width * MediumLogoPosPercX) - (m_logo.width * 0.5f);
				m_logo.y = (FlxG.height * MediumLogoPosPercY) - (m_logo.height * 0.5f);
				m_logo.scale(1.0f);				
	        	break;
			case CenterTopMediumCommunity:
				m_logo.x = (FlxG.width * MediumLogoPosPercX) - (m_logo.width * 0.5f);
				m_logo.y = (FlxG.height * MediumLogoPosPercYCommunity) - (m_logo.height * 0.5f);
				// LogoScale is static, so this 0.8 also becomes the target scale for _tweenLogo in
				// every later menu.
				LogoScale = 0.8f;
				m_logo.scale(LogoScale);
	        	break;
			// Hidden falls through to LeftTiny so it gets the tiny placement, then is made
			// invisible at alpha 0.
			case Hidden:
	        	
			case LeftTiny:
				m_logo.x = (FlxG.width * TinyLogoPosPercX) - (m_logo.width * 0.5f);
				m_logo.y = (FlxG.height * TinyLogoPosPercY) - (m_logo.height * 0.5f);
				m_logo.scale(TinyLogoScale);
	        	if (_logoPostion == eLogoPosition.Hidden) {
					m_logo.alpha(0.0f);
					m_logo.visible = false;
		        }
				break;

			default:
			}
	        this.add(m_logo);
		}
		
		/**
		 * Corner button centers as fractions of the screen, e.g. on 1280x720 left-bottom is at
		 * (102.4, 633.6) and right-top at (1177.6, 86.4).
		 */
		static float ButtonIconLeftPosPercX = 0.08f;
	    static float ButtonIconRightPosPercX = 0.92f;
	    static float ButtonIconTopPosPercY = 0.12f;
	    static float ButtonIconBotPosPercY = 0.88f;
	    static float TextScale = 2.0f;
	    static float TextMarginOffsetBot = 10.0f;
	    static float TextMarginOffsetTop = 35.0f;
	            
		
		/**
		 * Leaves the left-top corner as NoAction, so no sprite or label is built there.
		 */
		protected void _templateBuildCornerIcons(eButtonAction _leftBotIcon, eButtonAction _rightBotIcon, eButtonAction _rightTopIcon)
		{
			_templateBuildCornerIcons(eButtonAction.NoAction, _leftBotIcon, _rightBotIcon, _rightTopIcon);			
		}
			
		/**
		 * The order of steps matters. Key icons are created first because _buildAndPositionate
		 * centers them on the sprites. Corners are built next because the key labels are
		 * positioned on the sprites and scaled from m_iconKeys[0]. Visibility is applied last,
		 * once every piece exists.
		 */
		protected void _templateBuildCornerIcons(eButtonAction _leftTopIcon, eButtonAction _leftBotIcon, eButtonAction _rightBotIcon, eButtonAction _rightTopIcon)
	     {
			// keyboard icons
			{
				// All four key sprites start hidden and are added to the state only for corners
				// that get a sprite.
				m_iconKeys = new FlxSprite[4];
				for (int i = 0; i < m_iconKeys.length; i++) {
					FlxSprite sp = new FlxSprite();
					sp.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/keyboard_key"));
					sp.scrollFactor = Vector2.Zero();
					sp.visible = false;
					m_iconKeys[i] = sp;
				}				
			}
			m_buttonLeftTopAction = _leftTopIcon;
			m_buttonRightTopAction = _rightTopIcon;
			m_buttonRightBotAction = _rightBotIcon;
			m_buttonLeftBotAction = _leftBotIcon;

            // Push the current field values into the holders so _buildAndPositionate reads the
            // chosen actions.
            m_buttonLeftTopActionRef.set(m_buttonLeftTopAction);
            m_buttonLeftTopButtonRef.set(m_buttonLeftTopButton);

            m_buttonRightTopActionRef.set(m_buttonRightTopAction);
            m_buttonRightTopButtonRef.set(m_buttonRightTopButton);

            m_buttonRightBotActionRef.set(m_buttonRightBotAction);
            m_buttonRightBotButtonRef.set(m_buttonRightBotButton);

            m_buttonLeftBotActionRef.set(m_buttonLeftBotAction);
            m_buttonLeftBotButtonRef.set(m_buttonLeftBotButton);

            m_buttonRightTopTextRef.set(m_buttonRightTopText);
            m_buttonRightBotTextRef.set(m_buttonRightBotText);
            m_buttonLeftBotTextRef.set(m_buttonLeftBotText);
            m_buttonLeftTopTextRef.set (m_buttonLeftTopText);

            m_buttonLeftTop = _buildAndPositionate(m_buttonLeftTopActionRef, eTouchPosition.LeftTop, m_buttonLeftTopButtonRef, m_buttonLeftTopTextRef, m_iconKeys[0]);
            m_buttonRightTop = _buildAndPositionate(m_buttonRightTopActionRef, eTouchPosition.RightTop, m_buttonRightTopButtonRef, m_buttonRightTopTextRef, m_iconKeys[1]);
            m_buttonRightBot = _buildAndPositionate(m_buttonRightBotActionRef, eTouchPosition.RightBot, m_buttonRightBotButtonRef, m_buttonRightBotTextRef, m_iconKeys[2]);
            m_buttonLeftBot = _buildAndPositionate(m_buttonLeftBotActionRef, eTouchPosition.LeftBot, m_buttonLeftBotButtonRef, m_buttonLeftBotTextRef, m_iconKeys[3]);

            // Read results back: a Buy action returns as Share when not in trial mode, and the
            // button holder keeps its old value for NoAction corners.
            m_buttonLeftTopAction = m_buttonLeftTopActionRef.get();
            m_buttonLeftTopButton = m_buttonLeftTopButtonRef.get();

            m_buttonRightTopAction = m_buttonRightTopActionRef.get();
            m_buttonRightTopButton = m_buttonRightTopButtonRef.get();

            m_buttonRightBotAction = m_buttonRightBotActionRef.get();
            m_buttonRightBotButton = m_buttonRightBotButtonRef.get();

            m_buttonLeftBotAction = m_buttonLeftBotActionRef.get();
            m_buttonLeftBotButton = m_buttonLeftBotButtonRef.get();

            m_buttonRightTopText = m_buttonRightTopTextRef.get();
            m_buttonRightBotText = m_buttonRightBotTextRef.get();
            m_buttonLeftBotText = m_buttonLeftBotTextRef.get();
            m_buttonLeftTopText = m_buttonLeftTopTextRef.get();
            
            // Each key label goes through the shared refKeyTest holder: set, build, then read back
            // into the corner's field.
            refKeyTest.set(m_buttonLeftTopKeyText);
            _buildLocalizedButtonText(refKeyTest, m_buttonLeftTopButton, m_buttonLeftTop, m_leftTopOverrideKey);
            m_buttonLeftTopKeyText = refKeyTest.get();            
            
            refKeyTest.set(m_buttonRightTopKeyText);
            _buildLocalizedButtonText(refKeyTest, m_buttonRightTopButton, m_buttonRightTop, m_rightTopOverrideKey);
            m_buttonRightTopKeyText = refKeyTest.get();
            
            
            refKeyTest.set(m_buttonRightBotKeyText);
            _buildLocalizedButtonText(refKeyTest, m_buttonRightBotButton, m_buttonRightBot, m_rightBotOverrideKey);
            m_buttonRightBotKeyText = refKeyTest.get();
            
            refKeyTest.set(m_buttonLeftBotKeyText);
            _buildLocalizedButtonText(refKeyTest, m_buttonLeftBotButton, m_buttonLeftBot, m_leftBotOverrideKey);
            m_buttonLeftBotKeyText = refKeyTest.get();     
            
           
            // Shows sprites or keyboard pieces according to whether a gamepad is connected right
            // now.
            _updateButtonLocolizedVisibility();            
        }
		
		/**
		 * Returns without touching the holder when the corner has no sprite. Otherwise it reuses
		 * the existing label or creates one 150 wide, and sets its text to the override key name
		 * or the gamepad button name. It then centers the label on the sprite.
		 */
		protected void _buildLocalizedButtonText(ref<FlxText> _outTextRef, Buttons _btn, FlxSprite _positionnerSprite, Keys _keyOverrideOrNone) {
			FlxText _outText = _outTextRef.get();
			
			if (_positionnerSprite == null) return;
			
			if (_outText == null) {
				_outText = new FlxText(0, 0, 150);
				this.add(_outText);
			}			
			_outText.alignment = FlxText.FlxJustification.Center;
			_outText.text(_keyOverrideOrNone != Keys.None ? TextDataBase.Instance().getFriendlyKeyName(_keyOverrideOrNone, false) : TextDataBase.Instance().getFriendlyButtonName(_btn, false));
	        _outText.x = _positionnerSprite.x + (_positionnerSprite.width * 0.5f) - (_outText.width * 0.5f);
	        _outText.y = _positionnerSprite.y + (_positionnerSprite.height * 0.5f) - (_outText.height * 0.5f);
	        _outText.scrollFactor = Vector2.Zero();
	        
	        float scale = 1.0f;
	        
	        // With key icons built, the label turns black and is scaled to fit icon 0; otherwise
	        // it uses scale 2.
	        if (m_iconKeys != null) {
				_outText.color(Color.Black());
				scale = Utility.GetTextButtonScale(m_iconKeys[0], _outText);
	        }
	        else
	        {
	            scale = 2;
	        }
	        
	        // The label is raised by 8 pixels per unit of scale, e.g. 16 pixels at scale 2.
	        _outText.y -= 8 * scale;
	        _outText.scale(scale);
	        
	        _outTextRef.set(_outText);           
		 }
		
		/**
		 * A connected gamepad shows the button sprites and hides the key labels and all four key
		 * icons; otherwise the reverse. Each built sprite is assumed to have a key label, which
		 * _templateBuildCornerIcons provides.
		 */
		protected void _updateButtonLocolizedVisibility() {
		   boolean bGamePadConnected = InputManager.IsAnyGamepadConnected();
	        
	        if (m_buttonLeftTop != null)
	        {
	            m_buttonLeftTop.visible = bGamePadConnected;
	            m_buttonLeftTopKeyText.visible = !bGamePadConnected;
	        }
	        
	        if (m_buttonRightTop != null)
	        {
	            m_buttonRightTop.visible = bGamePadConnected;
	            m_buttonRightTopKeyText.visible = !bGamePadConnected;
	        }
	        
	        if (m_buttonRightBot != null)
	        {
	            m_buttonRightBot.visible = bGamePadConnected;
	            m_buttonRightBotKeyText.visible = !bGamePadConnected;
	        }
	        
	        if (m_buttonLeftBot != null)
	        {
	            m_buttonLeftBot.visible = bGamePadConnected;
	            m_buttonLeftBotKeyText.visible = !bGamePadConnected;
	        }
	        
	        // icons
	        if (m_iconKeys != null)
			{
	        	// All four icons are toggled, including those of corners without a sprite; those
	        	// were never added to the state, so toggling them shows nothing.
	        	for (int i =0; i < m_iconKeys.length;i++)
				{
					m_iconKeys[i].visible = !bGamePadConnected;	        		
	        	}
	        }		
		}
		
		/**
		 * A null text becomes an empty label. The right-top label ignores its argument when the
		 * action is Share and shows the join text under the Steam API, or the share text
		 * otherwise. This includes Buy corners turned into Share outside trial mode.
		 */
		protected void _templateChangeIconsTexts(String _leftTopIconTextOrNil, String _leftBotIconTextOrNil, String _rightBotIconTextOrNil, String _rightTopIconTextOrNil) {
	        if (m_buttonLeftTopText != null)
	        {
				m_buttonLeftTopText.text((_leftTopIconTextOrNil != null ? _leftTopIconTextOrNil  : ""));
	        }

	        if (m_buttonLeftBotText != null)
	        {
	            m_buttonLeftBotText.text((_leftBotIconTextOrNil  != null ? _leftBotIconTextOrNil  : ""));
	        }

	        if (m_buttonRightTopText != null)
	        {
	        	if (m_buttonRightTopAction == eButtonAction.Share) {
	        		if (GameAPIManager.GameAPIType() == eGameAPI.SteamGameAPI) {
	        			m_buttonRightTopText.text( TextDataBase.Instance().getText("TXT_JOIN"));	        			
	        		} else {
						m_buttonRightTopText.text(TextDataBase.Instance().getText("TXT_SHARE_BTN"));
	        		}
				} else {
					m_buttonRightTopText.text((_rightTopIconTextOrNil != null ? _rightTopIconTextOrNil : ""));
				}
	            
	        }

	        if (m_buttonRightBotText != null)
	        {
	            m_buttonRightBotText.text((_rightBotIconTextOrNil != null ? _rightBotIconTextOrNil : ""));
	        }
		}
		
		/**
		 * Leaves the left-top label as it is, if one exists.
		 */
		protected void _templateChangeIconsTexts(String _leftBotIconTextOrNil, String _rightBotIconTextOrNil, String _rightTopIconTextOrNil) {
			_templateChangeIconsTexts(null, _leftBotIconTextOrNil, _rightBotIconTextOrNil, _rightTopIconTextOrNil);
		}

	    
	    // outputs are passed back through ref holders
        protected FlxSprite _buildAndPositionate(ref<eButtonAction> _action, eTouchPosition _position, ref<Buttons> _button, ref<FlxText> _buttonTextRef, FlxSprite _iconKeyOrNil)
        {
            // Picks the palette frame and gamepad button from the action. An action with no case,
            // such as NoAction, leaves res and the label null and leaves the button holder
            // unchanged.
            FlxSprite res = null;
            FlxText _buttonText = null;
                       
            switch (_action.get())
            {
                case Quit:
                    res = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
                    res.play("XBOX_BACK");
                    _button.set(Buttons.Back);                    
                    break;
                case Select:
                    res = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
                    res.play("XBOX_A");                    
                    _button.set(Buttons.A);
                    break;
                case Return:
                    res = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
                    res.play("XBOX_B");                    
                    _button.set(Buttons.B);
                    break;
                case Buy:
                    _button.set(Buttons.Y);
                    // In trial mode the corner stays Buy; otherwise the same Y sprite is used but
                    // the action becomes Share, so presses go to _onSharePressed.
                    if (Guide.IsTrialMode())
                    {
                        res = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
                        res.play("XBOX_Y");
                    }
                    else  // replace by share
                    {
                        res = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
                        res.play("XBOX_Y");
                                                
                        _action.set(eButtonAction.Share);
                    }
                    break;
                case Share:
                    _button.set(Buttons.Y);
                    res = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
                    res.play("XBOX_Y");                    
                    _action.set(eButtonAction.Share);
                    break;                
                case Login:
                    res = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
                    res.play("XBOX_X");                    
                    _button.set(Buttons.X);
                    break;
                case ResetDefault:
                    res = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
                    res.play("XBOX_X");                    
                    _button.set(Buttons.X);
                    break;
                case ResetSave:
                    res = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
                    res.play("XBOX_Y");                    
                    _button.set(Buttons.Y);
                    break;
                case ShareCommunity:
                    _button.set(Buttons.Y);                    
                    res = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
                    res.play("XBOX_Y");
                    break;
            }

            // text
            if (res != null) {
                // Action label starts 50 wide at scale 2 with empty text, filled later by
                // _templateChangeIconsTexts.
                _buttonText = new FlxText(0, 0, 50);     
				_buttonText.UseShadow(false);
				_buttonText.alignment = FlxText.FlxJustification.Center;
				_buttonText.color(Color.White());
				_buttonText.scale( TextScale);
				_buttonText.text("");
				
            	// Bottom labels sit below the sprite, top labels above it. For example, on a
            	// 720-high screen with a 64-high sprite, bottom y = 633.6 - 32 = 601.6, so the
            	// label y = 601.6 + 64 + 10 = 675.6.
            	switch (_position)
            	{
                case LeftBot:
                    res.x = (FlxG.width * ButtonIconLeftPosPercX) - (res.width * 0.5f);
                    res.y = (FlxG.height * ButtonIconBotPosPercY) - (res.height * 0.5f);
                    _buttonText.y = res.y + res.height + TextMarginOffsetBot;
                    					break;
                case RightBot:
                    res.x = (FlxG.width * ButtonIconRightPosPercX) - (res.width * 0.5f);
                    res.y = (FlxG.height * ButtonIconBotPosPercY) - (res.height * 0.5f);
                    _buttonText.y = res.y + res.height + TextMarginOffsetBot;
                    break;
                case RightTop:
                    res.x = (FlxG.width * ButtonIconRightPosPercX) - (res.width * 0.5f);
                    res.y = (FlxG.height * ButtonIconTopPosPercY) - (res.height * 0.5f);
                    // Top labels are raised by their own height plus a 35-pixel margin.
                    _buttonText.y = res.y - _buttonText.height - TextMarginOffsetTop;
                    break;
                case LeftTop:
                    res.x = (FlxG.width * ButtonIconLeftPosPercX) - (res.width * 0.5f);
                    res.y = (FlxG.height * ButtonIconTopPosPercY) - (res.height * 0.5f);
                    _buttonText.y = res.y - _buttonText.height  - TextMarginOffsetTop;
                     break;
                    }
            	
            }

            if (res != null) {
                // Label centered horizontally on the sprite.
                _buttonText.x = res.x + (res.width * 0.5f) - (_buttonText.width * 0.5f);
                _buttonText.scrollFactor = Vector2.Zero();
                
                res.scrollFactor = Vector2.Zero();
                this.add(res);

                // keyboard key icon centered on the button
                if (_iconKeyOrNil != null) {
					// The key icon is centered on the sprite and added after it, so it draws over
					// the sprite. The label is added later still and draws on top of the icon.
					_iconKeyOrNil.x = res.x + (res.width * 0.5f) - (_iconKeyOrNil.width * 0.5f);
					_iconKeyOrNil.y = res.y + (res.height * 0.5f) - (_iconKeyOrNil.height * 0.5f);
					this.add(_iconKeyOrNil);
                }
                this.add(_buttonText);
            }
            
            // The holder receives null when no sprite was built, so the caller's label field
            // becomes null too.
            _buttonTextRef.set(_buttonText);
            return res;
        }
	
	/**
	 * Forwards fade completion to _onLaunchThanksMapFadeDone; it is passed to the fade in
	 * _launchThanksMap.
	 */
	FlxFadeListener _onLaunchThanksMapFadeDoneListener = new FlxFadeListener() {		
		@Override
		 public void fadeComplete( Object _sender , Object _e) {
			_onLaunchThanksMapFadeDone(_sender,_e);			
		}
	};
	
	// - OVERRIDE METHODS ---------------------------------------------------------------------
	@Override
	public void create()
	{
	    // create a tween manager for this state
	    m_tweenManager = new TweenManager();
	}
	
	/**
	 * Each frame this runs the sign-in and buy flags, reacts to the end of the trial, advances
	 * tweens and the state timer, then polls corners and the mouse.
	 */
	@Override
	public void update()
	{      
		super.update();

	    // The two sign-in stages run one after the other, and the second is checked only on frames
	    // when the first is idle.
	    if (m_bCheckBuyShowSignin)
	    {
	        if ( !Utility.GuideIsVisible()) 
	        {
	           m_bCheckBuyShowSignin = false;
	           m_bCheckBuySignin = true;	           
	           Utility.ShowSignInGuideNotBlocking();
	        }
	    }
	    else if (m_bCheckBuySignin)
	    {
	        if (!Utility.GuideIsVisible())
	        {
	            // LOGIN or not
	            if (InputManager.IsMainControllerLoggedIn())
	            {
	                m_bCheckBuySignin = false;
	                _onBuySelected();
	            }            
	        }
	    }

	    // Must run every frame so m_bOldTrialModeFlag follows the trial state and the edge is
	    // caught.
	    if (_trialModeJustEnded()) 
	    {
						m_bCheckBuy = true;	    	
	    }
	
	    // When the trial ends, the right-top corner is hidden and disabled and the thanks hook
	    // runs. This requires the right-top sprite and label to exist.
	    if (m_bCheckBuy)
	    {
	    	Guide.SimulateTrialMode = false;
	        m_bCheckBuy = false;
	        
	        m_buttonRightTop.visible = false;	        
            m_buttonRightTopAction = eButtonAction.NoAction;
            m_buttonRightTopText.visible = false;

            if (m_iconKeys != null) {
            	m_iconKeys[1].visible = false;
            }
            	
	        
	        _onThanks();
	    }

	    // update tween manager
	    m_tweenManager.update();
	
	    // Accumulates seconds since this state began updating, compared against MinTimeInState.
	    m_timeInState += FlxG.elapsed;
	
		// The time gate is repeated inside _checkButton, so either check alone blocks early
		// presses.
		if (m_timeInState > MinTimeInState && m_bAllowIconListening) {
			_checkButton(m_buttonLeftTopAction, m_buttonLeftTopButton, m_leftTopOverrideKey);
			_checkButton(m_buttonRightTopAction, m_buttonRightTopButton, m_rightTopOverrideKey);
			_checkButton(m_buttonRightBotAction, m_buttonRightBotButton, m_rightBotOverrideKey);
			_checkButton(m_buttonLeftBotAction, m_buttonLeftBotButton, m_leftBotOverrideKey);
			_checkMouse();
		}
	
	    // With the localisation tester flag on, Ctrl+R reloads the text database and rebuilds the
	    // main menu.
	    if (MACRO.LOCALISATION_TESTER && 
	            (InputManager.IsNewKeyPress(Keys.R)) &&
	            ((InputManager.IsKeyDown(Keys.LeftControl) || InputManager.IsKeyDown(Keys.RightControl))))
	    {
	        TextDataBase.Instance().reload();
	        FlxG.state(new MenuMainState(false, false, false));	        
	    }
	}
	
	
	/**
	 * Returns true only on the call where the trial flag goes from true to false. For example,
	 * calls seeing trial, trial, full return false, false, true, and false afterwards. Since the
	 * stored flag starts false, a state that starts in full mode never reports an end.
	 */
	protected boolean _trialModeJustEnded()
	{
	    if ( m_bOldTrialModeFlag && !Guide.IsTrialMode())
	    {
	    	m_bOldTrialModeFlag = Guide.IsTrialMode();
	        return true;
	    }
	
		m_bOldTrialModeFlag = Guide.IsTrialMode();
	    return false;
	}
	
	
	/**
	 * A press counts if either the gamepad button or the override key is newly pressed this frame.
	 * Quit and Return both go to _onReturnPressed, ResetDefault goes to _onSelectPressed, and
	 * ResetSave goes to _onThanks.
	 */
	protected void _checkButton(eButtonAction _action, Buttons _button, Keys _keyOrNone)
	{
		if (_button == null) return;
		
		if (m_timeInState > MinTimeInState && m_bLastEventProcessed) {
			if (_action == eButtonAction.NoAction) return;
			
			if (InputManager.IsNewButtonPress(_button) || InputManager.IsNewKeyPress(_keyOrNone)) {
				switch (_action) {
				case Quit:
					_onReturnPressed();
					break;
				case Select:
					_onSelectPressed();
					break;
				case Return:
					_onReturnPressed();
					break;
				case Buy:
					_onBuySelected();
					break;
				case ShareCommunity:
				case Share:
					_onSharePressed();
					break;
				case Login:
					_onLoginPressed();
					break;
				case ResetDefault:
					_onSelectPressed();
					break;
				case ResetSave:
					_onThanks();
					break;
				
				}
			}
		} 
	}
 
	
	/**
	 * Registers a group of entries for mouse watching and returns its id, starting at 0 and
	 * growing by one per call; registering also enables mouse watching.
	 */
	protected int _templateWatchEntries(MainMenuEntry[] _entries ) {
		int id = m_templateWatcher.size();
		EntryWatcher entry = new EntryWatcher(id);
		entry.m_helperEntries = _entries;
		m_templateWatcher.add(entry);
		m_bWatchEntriesUnderMouse = true;
		return id;
	}
	
	/**
	 * A right click always triggers _onReturnPressed, even when no entries are watched; hover
	 * tests then run only on frames when the mouse moved.
	 */
	void _checkMouse() {
		if (InputManager.IsRightMouseButtonPress()) {
			_onReturnPressed();
		}
		if (!m_bWatchEntriesUnderMouse) return;
		
		if (m_templateWatcher.size() > 0 && InputManager.IsMouseJustMoved())
		{
			for (EntryWatcher entry : m_templateWatcher) {
				// The scan stops at the first entry under the mouse and reports it only if it
				// differs from the last one hovered. A leave event fires for the last hovered slot
				// only if the scan passes that slot before finding a hit. For example, moving from
				// slot 2 to slot 4 fires a leave for 2 and a new hover for 4, but moving from 2 to
				// 1 fires only the hover.
				entry.m_entryUnderMouseOld = entry.m_entryUnderMouse;				
				int i = 0;
				int lastEntrySlot = entry.m_entrySlot;
				for (i = 0; i < entry.m_helperEntries.length; i++)
				{
					if (entry.m_helperEntries[i].isUnderMouse(InputManager.MouseX(), InputManager.MouseY()))
					{
						entry.m_entryUnderMouse = entry.m_helperEntries[i];
						if (!entry.m_entryUnderMouse.equals(entry.m_entryUnderMouseOld))
						{
							entry.m_entrySlot = i;
							_onNewEntryUnderMouse(entry.m_entryUnderMouse, i, entry.Id());
						}
						break;
					} 
					else
					{
						// When nothing is hovered the slot is kept, so this leave event fires
						// again on each later mouse move until another entry is hovered.
						if (i == lastEntrySlot) _onNewEntryMouseLeave(entry.m_helperEntries[i], i,entry.Id());
					}
				}
				// The loop finishes with i equal to the length only when no entry matched, which
				// clears the hovered entry.
				if (i >= entry.m_helperEntries.length) entry.m_entryUnderMouse = null;
			}
		}
		
		// Runs every frame, moved or not. Both wheel directions call the same hook with the raw
		// wheel value, and a left click selects the hovered entry of each group.
		for (EntryWatcher entry : m_templateWatcher) {
					
			if (entry.m_entryUnderMouse != null) {
				if (InputManager.IsJustMouseWheelDown()) {
					_onEntryUnderMouseMouseWheel(entry.m_entryUnderMouse,entry.m_entrySlot, InputManager.MouseWheel(), entry.Id());
				} else if (InputManager.IsJustMouseWheelUp()) {
					_onEntryUnderMouseMouseWheel(entry.m_entryUnderMouse,entry.m_entrySlot, InputManager.MouseWheel(), entry.Id());
				}
				if (InputManager.IsLeftMouseButtonPress()) {
					_onEntryUnderMouseSelected(entry.m_entryUnderMouse,entry.m_entrySlot, entry.Id());
				}
			}
		}
	}
	
	/**
	 * Empty hover hooks for subclasses; slot is the entry's index and groupId the id returned by
	 * _templateWatchEntries.
	 */
	protected void _onNewEntryUnderMouse(MainMenuEntry _entry, int slot, int groupId) {}
		
	protected void _onNewEntryMouseLeave(MainMenuEntry _entry, int slot, int groupId) {}
	
	/**
	 * Empty by default; called for each group's hovered entry on a left click.
	 */
	protected void _onEntryUnderMouseSelected(MainMenuEntry _entry, int slot, int groupId) {}
	
	/**
	 * Empty by default; value is the raw wheel reading from InputManager.
	 */
	protected void _onEntryUnderMouseMouseWheel(MainMenuEntry _entry, int slot, int value, int groupId) {}
	
	
}
