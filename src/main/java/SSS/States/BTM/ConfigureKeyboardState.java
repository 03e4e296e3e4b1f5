/*
 * Runs a menu screen where the player chooses, one gamepad button at a time, which keyboard key
 * drives it. _build lays out the texts, key icons and arrow cursors, and loads the default
 * keyboard mapping from the config/KeyMapping XML into the static DefaultKeys map once per run.
 * update then reads Left/Right to move through ConfigButtonsOrder, Space to clear a binding and
 * Enter to capture the next pressed key, and pushes each change into InputManager. Each change
 * calls _updateTexts, which refreshes the labels and lays out the icons through _updateIconKey and
 * _positionnateIconKey. On leaving, any changes are written back to the same XML file and the game
 * moves to SettingsState.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.Tween.TweenManager;
import SSS.Util.InputManager;
import SSS.Util.MultipleLinesText;
import SSS.Util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;
import org.caltavik.data.FlxGamepad;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The _on… methods override hooks of TemplateGameMenu; which input triggers them is decided in
 * that class.
 */
public class ConfigureKeyboardState extends TemplateGameMenu
{
	/**
	 * Set by _onReturnPressed; update acts on it at the end of a frame and clears it after
	 * switching state.
	 */
	boolean m_bDone = false;
	/**
	 * Becomes true on the first binding that really differs, or on a reset to defaults, and gates
	 * the XML write on exit; nothing in this state sets it back to false.
	 */
	boolean m_bChangeMade = false;

    FlxText m_infoTxt;
    FlxText m_subInfoTxt;
    MultipleLinesText m_subInfoDetailTxt;
    FlxText m_subInfoCurrentBindingTxt;
    FlxText m_shortCutInfoTxt;

    Buttons m_currentButton;
    /**
     * Index into both ConfigButtonsOrder and ConfigButtonDesc, which are parallel arrays of 23
     * entries; update wraps it so it stays in 0..22.
     */
    int m_curIdButtons = 0;
    int m_numButtons;
    /**
     * While true, the next newly pressed key of any kind becomes the binding, so Space, Enter and
     * the arrow keys stop acting as commands.
     */
    boolean m_bWaitingForKey = false;

    /**
     * Cached Keys.values(), scanned on each frame while waiting for a key.
     */
    Keys[] m_allKeys;

    /**
     * Base scale of both key icons; the ask icon's pulse tween grows 5% above it.
     */
    float ScaleIconKey = 1.5f;
    FlxSprite m_iconKeyCurrent = null;
    FlxSprite m_iconKeyAsk = null;
    FlxText m_iconKeyCurrentTxt = null;
    FlxText m_iconKeyAskTxt = null;
    FlxText m_iconChevronTxt = null;

    FlxSprite m_cursorLeft;
    FlxSprite m_cursorRight;
	
    /**
     * Order used only when a fresh CustomKeyboardMappings section is written; it has 24 entries
     * and, unlike ConfigButtonsOrder, includes LeftStick.
     */
    static Buttons[] XmlConfigButtonsOrder = new Buttons[]
    {
		Buttons.DPadUp,
		Buttons.DPadDown,
		Buttons.DPadLeft,
		Buttons.DPadRight,
		Buttons.Start,
		Buttons.Back,
		Buttons.LeftStick,
		Buttons.RightStick,
		Buttons.LeftShoulder,
		Buttons.RightShoulder,
		Buttons.A,
		Buttons.B,
		Buttons.X,
		Buttons.Y,
		Buttons.LeftTrigger,
		Buttons.RightTrigger,
		Buttons.RightThumbstickUp,
		Buttons.RightThumbstickDown,
		Buttons.RightThumbstickLeft,
		Buttons.RightThumbstickRight,
		Buttons.LeftThumbstickUp,
		Buttons.LeftThumbstickDown,
		Buttons.LeftThumbstickLeft,
		Buttons.LeftThumbstickRight
    };
    /**
     * Order in which buttons are offered on screen; 23 entries, index-aligned with
     * ConfigButtonDesc, with no LeftStick entry, so that button can't be chosen here.
     */
    static Buttons[] ConfigButtonsOrder = new Buttons[]
    {
		Buttons.A,
		Buttons.B,
		Buttons.X,
		Buttons.Y,
		Buttons.Start,
		Buttons.Back,		
		Buttons.DPadUp,
		Buttons.DPadDown,
		Buttons.DPadLeft,
		Buttons.DPadRight,
		Buttons.LeftThumbstickUp,
		Buttons.LeftThumbstickDown,
		Buttons.LeftThumbstickLeft,
		Buttons.LeftThumbstickRight,
		Buttons.RightThumbstickUp,
		Buttons.RightThumbstickDown,
		Buttons.RightThumbstickLeft,
		Buttons.RightThumbstickRight,		
		Buttons.LeftShoulder,
		Buttons.RightShoulder,		
		Buttons.LeftTrigger,
		Buttons.RightTrigger,		
		Buttons.RightStick
    };
    
    /**
     * Set before the XML is read, so a missing file or section is not retried for the rest of the
     * run and the hard-coded values below stay in force.
     */
    static boolean DefaultKeysLoaded = false;
    /**
     * Hard-coded defaults, filled by an instance initializer on an anonymous HashMap subclass;
     * entries read from the XML overwrite them button by button. Every button in
     * ConfigButtonsOrder has an entry here, which _updateTexts relies on when it calls toString on
     * the looked-up key.
     */
    static HashMap<Buttons,Keys> DefaultKeys = new HashMap<Buttons,Keys>()
    {
		// Declared because the anonymous HashMap subclass is Serializable.
		private static final long serialVersionUID = 1L;

		{
	    	put(Buttons.A, Keys.Space);
	    	put(Buttons.B, Keys.W);
	    	put(Buttons.X, Keys.F);
	    	put(Buttons.Y, Keys.E);
	    	put(Buttons.Start, Keys.Escape);
	    	put(Buttons.Back, Keys.F1);
	    	
	    	
	    	put(Buttons.DPadUp, Keys.NumPad8);
	    	put(Buttons.DPadDown, Keys.NumPad2);
	    	put(Buttons.DPadLeft, Keys.NumPad4);
	    	put(Buttons.DPadRight, Keys.NumPad6);
	    	
	    	put(Buttons.LeftThumbstickUp, Keys.Up);
	    	put(Buttons.LeftThumbstickDown, Keys.Down);
	    	put(Buttons.LeftThumbstickLeft, Keys.Left);
	    	put(Buttons.LeftThumbstickRight, Keys.Right);
	    	
	    	put(Buttons.RightThumbstickUp, Keys.I);
	    	put(Buttons.RightThumbstickDown, Keys.K);
	    	put(Buttons.RightThumbstickLeft, Keys.L);
	    	put(Buttons.RightThumbstickRight, Keys.J);
	    	
	    	put(Buttons.LeftShoulder, Keys.R);
	    	put(Buttons.RightShoulder, Keys.T);
	    	put(Buttons.LeftTrigger, Keys.C);
	    	put(Buttons.RightTrigger, Keys.D);
	    	put(Buttons.LeftStick, Keys.LeftControl);
	    	put(Buttons.RightStick, Keys.RightControl);
	    }};
	    
	/**
	 * Text database keys for the friendly name of each entry of ConfigButtonsOrder, looked up by
	 * the same index.
	 */
	static String[] ConfigButtonDesc = new String[]
    {
		"TXT_FRIENDLY_A",
		"TXT_FRIENDLY_B",
		"TXT_FRIENDLY_X",
		"TXT_FRIENDLY_Y",
		"TXT_FRIENDLY_START",
		"TXT_FRIENDLY_BACK",		
		"TXT_FRIENDLY_DPAD_UP",
		"TXT_FRIENDLY_DPAD_DOWN",
		"TXT_FRIENDLY_DPAD_LEFT",
		"TXT_FRIENDLY_DPAD_RIGHT",
		"TXT_FRIENDLY_LSTICK_UP",
		"TXT_FRIENDLY_LSTICK_DOWN",
		"TXT_FRIENDLY_LSTICK_LEFT",
		"TXT_FRIENDLY_LSTICK_RIGHT",		
		"TXT_FRIENDLY_RSTICK_UP",
		"TXT_FRIENDLY_RSTICK_DOWN",
		"TXT_FRIENDLY_RSTICK_LEFT",
		"TXT_FRIENDLY_RSTICK_RIGHT",		
		"TXT_FRIENDLY_LB",
		"TXT_FRIENDLY_RB",		
		"TXT_FRIENDLY_LT",
		"TXT_FRIENDLY_RT",		
		"TXT_FRIENDLY_RSTICK"
    };

    @Override
	public void create()
	{
    	// create itself only sets the clear colour; everything else, including super.create(),
    	// happens in _build.
    	FlxG.backColor = Color.Black();
    	
		_build();
	}

    protected void _build()
    {
    	/// Super's methods
        super.create();

        MusicManager.Instance().playTracks("menu01", null, 1f, false);

        _templateDefineKeysOverride(Keys.Tab);
        
        // Background
        _templateBuildBackground();

        // Frame
        _templateBuildFrameAndLogo(TemplateGameMenu.eLogoPosition.LeftTiny);

        // Corner
        _templateBuildCornerIcons(TemplateGameMenu.eButtonAction.Return, TemplateGameMenu.eButtonAction.ResetDefault, TemplateGameMenu.eButtonAction.NoAction);
        TextDataBase tdb = TextDataBase.Instance();
        _templateChangeIconsTexts(tdb.getText("TXT_RETURN"), tdb.getText("TXT_RESET"), "");

        // Must run before the _updateTexts call at the end of the build, since that reads
        // DefaultKeys for the default-binding line.
        _loadDefaultControls();

        // Texts
        m_infoTxt = new FlxText(0, 0, FlxG.width);
        m_infoTxt.alignment = FlxText.FlxJustification.Center;
        m_infoTxt.y = FlxG.height * 0.1f;
        m_infoTxt.scale(2.0f);
        m_infoTxt.color(Color.Black());

        m_subInfoTxt = new FlxText(0, 0, FlxG.width);
        m_subInfoTxt.alignment = FlxText.FlxJustification.Center;
        m_subInfoTxt.y = FlxG.height * 0.25f;
        m_subInfoTxt.scale(2.0f);

        m_subInfoDetailTxt = new MultipleLinesText();
        m_subInfoDetailTxt.Justification(FlxText.FlxJustification.Center);
        m_subInfoDetailTxt.x = FlxG.width * 0.5f;
        m_subInfoDetailTxt.y = FlxG.height * 0.35f;
        m_subInfoDetailTxt.scale(2.0f);

        m_subInfoCurrentBindingTxt = new FlxText(0, 0, FlxG.width);
        m_subInfoCurrentBindingTxt.alignment = FlxText.FlxJustification.Center;
        m_subInfoCurrentBindingTxt.y = FlxG.height * 0.60f;
        m_subInfoCurrentBindingTxt.scale(1.5f);

        m_shortCutInfoTxt = new FlxText(0, 0, FlxG.width);
        m_shortCutInfoTxt.alignment = FlxText.FlxJustification.Center;
        m_shortCutInfoTxt.y = FlxG.height * 0.75f;
        m_shortCutInfoTxt.scale(1.5f);

        m_infoTxt.text(tdb.getText("TXT_KEYBOARD_CONFIG"));
        m_shortCutInfoTxt.text(tdb.getText("TXT_KEYBOARD_INSTRUCTIONS"));

        // Starts on the first button, A.
        m_curIdButtons = 0;
        m_currentButton = ConfigButtonsOrder[m_curIdButtons];
        m_numButtons = ConfigButtonsOrder.length;

        m_allKeys = Keys.values();

        // Make text blinking
        m_tweenManager.ToAlpha(m_subInfoTxt, 0.2f, 1.0f, TweenManager.EaseType.EASE_INOUTSIN, 0f, TweenManager.LoopType.PingPong);

        // Key displays
        m_iconKeyCurrent = new FlxSprite();
        m_iconKeyCurrent.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/keyboard_key"));
        m_iconKeyCurrent.scrollFactor = Vector2.Zero();
        m_iconKeyCurrent.scale(ScaleIconKey);

        m_iconKeyAsk = new FlxSprite();
        m_iconKeyAsk.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/keyboard_key"));
        m_iconKeyAsk.scrollFactor = Vector2.Zero();
        m_iconKeyAsk.scale(ScaleIconKey);

        m_iconKeyCurrentTxt = new FlxText(0, 0, 150);
        m_iconKeyCurrentTxt.alignment = FlxText.FlxJustification.Center;
        m_iconKeyCurrentTxt.color(Color.Black());
        m_iconKeyAskTxt = new FlxText(0, 0, 150);
        m_iconKeyAskTxt.alignment = FlxText.FlxJustification.Center;
        m_iconKeyAskTxt.text("?");
        // Fits the "?" label to the key icon, which is already scaled by ScaleIconKey.
        m_iconKeyAskTxt.scale(Utility.GetTextButtonScale(m_iconKeyAsk, m_iconKeyAskTxt));
        m_iconKeyAskTxt.color(Color.Black());

        m_iconChevronTxt = new FlxText(0, 0, 150);
        m_iconChevronTxt.alignment = FlxText.FlxJustification.Center;
        m_iconChevronTxt.text(">>");
        m_iconChevronTxt.scale(2.0f);
        m_iconChevronTxt.color(Color.Black());

        // Centres the ">>" between the two key icons, which _positionnateIconKey places at 40% and
        // 60% of the width while capturing.
        m_iconChevronTxt.x = FlxG.width * 0.5f - m_iconChevronTxt.width * 0.5f;
        m_iconChevronTxt.y = FlxG.height * 0.5f - m_iconChevronTxt.height * 0.5f;

        m_cursorLeft = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
        m_cursorLeft.play("pointLeft");
        this.add(m_cursorLeft);
        m_cursorRight = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
        m_cursorRight.play("pointRight");
        this.add(m_cursorRight);

        // Both arrow cursors pulse to 110% and back for as long as the state runs; these tweens
        // are advanced by m_tweenManager.update() in update.
        m_tweenManager.ToScale(m_cursorLeft, new Vector2(1.1f), 1.0f, TweenManager.EaseType.EASE_INOUTSIN, 0f, TweenManager.LoopType.PingPong);
        m_tweenManager.ToScale(m_cursorRight, new Vector2(1.1f), 1.0f, TweenManager.EaseType.EASE_INOUTSIN, 0f, TweenManager.LoopType.PingPong);

        // Sets the initial texts and layout before anything is added, so the first drawn frame
        // already shows button 1.
        _updateTexts();

        // Add to state
        this.add(m_iconChevronTxt);
        this.add(m_iconKeyCurrent);
        this.add(m_iconKeyAsk);
        this.add(m_iconKeyCurrentTxt);
        this.add(m_iconKeyAskTxt);
        
                
        this.add(m_infoTxt);
        this.add(m_subInfoTxt);
        this.add(m_subInfoDetailTxt);
        this.add(m_subInfoCurrentBindingTxt);
        this.add(m_shortCutInfoTxt);
        
    }
    
    protected void _loadDefaultControls()
	{
		// DefaultKeys and this flag are static, so later visits to the screen reuse what the first
		// visit loaded.
		if (!DefaultKeysLoaded)
		{
			DefaultKeysLoaded = true;
			
			Document doc = FlxG.Content().LoadXDocumentOutOfContent("config/KeyMapping");
			if (doc == null) return;
			
			// Only the first DefaultKeyboardMappings element is read; each Mapping child gives a
			// button name in id and a key name in value, e.g. id="A" value="Space".
			NodeList customList = doc.getElementsByTagName("DefaultKeyboardMappings");
			Element customGamepadMappingsElem = null;
			if (customList != null && customList.getLength() > 0)
			{
				customGamepadMappingsElem = (Element)customList.item(0);
				
				// read each default binding
	    		NodeList mappingElemNodeList = customGamepadMappingsElem.getElementsByTagName("Mapping");
	    		for (int i=0;i<mappingElemNodeList.getLength();i++)
	    		{
	    			Element elemMapping = (Element)mappingElemNodeList.item(i);

	    			String id = elemMapping.getAttribute("id");
	    			// valueOf throws IllegalArgumentException for a name that isn't a constant, so
	    			// every id and value in the file must match an enum name exactly, with the
	    			// same case.
	    			Buttons btn = Buttons.valueOf(id);
	    			
	    			String value = elemMapping.getAttribute("value");
	    			Keys key = Keys.valueOf(value);
	    			
	    			DefaultKeys.put(btn, key);
	    		}
			}
		}
	}
	
    public void destroy()
    {
    	super.destroy();
    }
    
    public void update()
    {
    	super.update();
    	
    	// nextStep asks for a move to the neighbouring button this frame; nextStepPositive picks
    	// the direction, Right moving forward and Left back.
    	boolean nextStep = false;
    	boolean nextStepPositive = true;
    	
    	// Record new key
        if (!m_bDone)
        {
            // The checks form one else-if chain, so at most one command is handled per frame, and
            // while waiting none of them are.
            if (m_bWaitingForKey)
            {
                // Scans every key for a fresh press; the binding goes through _changeMapping so
                // m_bChangeMade only flips on a real change.
                for (int i = 0; i < m_allKeys.length; i++)
                {
                	Keys key = m_allKeys[i];
                    if (InputManager.IsNewKeyPress(key))
                    {
                        _changeMapping(m_currentButton, key);

                        m_bWaitingForKey = false;
                        _updateTexts();
                    }
                }
            }
            else if (InputManager.IsNewKeyPress(Keys.Space))// disable current
            {
                _changeMapping(m_currentButton, Keys.None);

                _updateTexts();
            }
            else if (InputManager.IsNewKeyPress(Keys.Enter))
            {
                // Waiting is set only here, after this frame's key scan, so the Enter press that
                // started it is not itself captured; the scan begins on the next update.
                m_bWaitingForKey = true;
                _updateTexts();
            }
            else if (InputManager.IsNewKeyPress(Keys.Right))
            {
                nextStep = true;
            }
            else if (InputManager.IsNewKeyPress(Keys.Left))
            {
                nextStep = true;
                nextStepPositive = false;
            }

            if(nextStep)
            {
                // Wraps both ways: from index 0 Left goes to 22, and from 22 Right goes back to 0.
                m_curIdButtons = nextStepPositive ? m_curIdButtons + 1 : m_curIdButtons - 1;
                if (m_curIdButtons < 0)
                {
                    m_curIdButtons = ConfigButtonsOrder.length - 1;
                }
                else if (m_curIdButtons >= ConfigButtonsOrder.length)
                {
                    m_curIdButtons = 0;
                }

                if (m_curIdButtons < m_numButtons)
                {
                    m_currentButton = ConfigButtonsOrder[m_curIdButtons];
                    
                    if(m_currentButton != Buttons.BigButton)
                    {
                    	_updateTexts();
                    }
                }
                else
                {
                	m_bDone = true;
                }
            }
        }
        
        
        // Advances the tweens set up in _build and _positionnateIconKey: the blinking prompt, the
        // pulsing cursors and the pulsing ask icon.
        m_tweenManager.update();

        // Handled after this frame's tweens advance.
        if (m_bDone)
        {
            if (m_bChangeMade)
            {
                // The file is rewritten only if some binding actually changed or the defaults were
                // restored.
                _writeConfigFile();
            }

            FlxGamepad.GamepadConnectedFlagMask(false);
            FlxG.state(new SettingsState());
            // Cleared so the write and the state switch happen just once.
            m_bDone = false;
        }
    }
    
    protected void _onThanks(){}
    
    protected void _onReturnPressed()
    {
    	// Ignored while capturing, so this input can't close the screen mid-capture.
    	if (!m_bWaitingForKey)
        {
            m_bDone = true;
        }
    }
    
    protected void _onSelectPressed()
    {
    	// Reset is refused while capturing a key or while Enter is held.
    	if (m_bWaitingForKey || InputManager.IsKeyDown(Keys.Enter))
        	return;
        
		// Flashes white as feedback, then rebinds every button in DefaultKeys, including
		// LeftStick, which the screen itself never offers.
		FlxG.flash.start(Color.White());
		
		for(Map.Entry<Buttons,Keys> keys : DefaultKeys.entrySet())
        {
            InputManager.ChangeMappingKey(keys.getKey(), keys.getValue());
        }
        // Marked as changed whatever the previous bindings were, so leaving afterwards always
        // rewrites the file.
        m_bChangeMade = true;
        
        _updateTexts();
    }

    protected void _updateTexts()
    {
    	TextDataBase tdb = TextDataBase.Instance();
    	
        // Shows a 1-based position: index 0 reads (1/23), index 22 reads (23/23).
        m_infoTxt.text(tdb.getText("TXT_KEYBOARD_CONFIGURING") + " (" + (m_curIdButtons + 1) + "/" + m_numButtons + ")");

        // Both branches set the same button name; only the prompt above it differs.
        if (m_bWaitingForKey)
        {
            m_subInfoTxt.text(tdb.getText("TXT_PRESS_KEY_FOR") + " ");
            m_subInfoDetailTxt.changeText(TextDataBase.Instance().getText(ConfigButtonDesc[m_curIdButtons]));
        }
        else
        {
            m_subInfoTxt.text(tdb.getText("TXT_PRESS_ENTER_TO_RECONFIGURE") + " ");
            m_subInfoDetailTxt.changeText(TextDataBase.Instance().getText(ConfigButtonDesc[m_curIdButtons]));
        }

        // Shows the default key for the button, not the current one, which the key icon shows
        // instead.
        m_subInfoCurrentBindingTxt.text("(" + tdb.getText("TXT_DEFAULT_BINDING") + ": " + DefaultKeys.get(m_currentButton).toString() + ")");

        // Shortcut help is hidden while capturing, since those keys would be recorded as bindings.
        m_shortCutInfoTxt.visible = !m_bWaitingForKey;

        // Position
        _updateIconKey();
    }
    protected void _positionnateIconKey()
    {
        if (m_bWaitingForKey)
        {
            // The visibility check starts the pulse tween only when the ask icon appears, so
            // repeated calls while capturing don't add a second tween.
            if (!m_iconKeyAsk.visible)
            {
                m_iconKeyAsk.visible = true;
                // Scale is reset first so the pulse runs from ScaleIconKey up to 5% larger.
                m_iconKeyAsk.scale(ScaleIconKey);
                m_tweenManager.ToScale(m_iconKeyAsk, new Vector2(ScaleIconKey * 1.05f), 2.0f, TweenManager.EaseType.EASE_INOUTSIN, 0f, TweenManager.LoopType.PingPong);
            }

            m_iconKeyAskTxt.visible = true;
            m_iconChevronTxt.visible = true;

            m_iconKeyCurrent.x = FlxG.width * 0.40f - m_iconKeyCurrent.width * 0.5f;
            m_iconKeyCurrent.y = FlxG.height * 0.5f - m_iconKeyCurrent.height * 0.5f;
            m_iconKeyCurrentTxt.x = m_iconKeyCurrent.x + m_iconKeyCurrent.width * 0.5f - m_iconKeyCurrentTxt.width * 0.5f;
            m_iconKeyCurrentTxt.y = m_iconKeyCurrent.y + m_iconKeyCurrent.height * 0.5f - m_iconKeyCurrentTxt.height * 0.5f;


            // Shifts the label up from the icon's centre by 28 times its own scale, so a label at
            // scale 0.5 moves up 14.
            m_iconKeyCurrentTxt.y -= 28 * m_iconKeyCurrentTxt.scale();

            m_iconKeyAsk.x = FlxG.width * 0.60f - m_iconKeyAsk.width * 0.5f;
            m_iconKeyAsk.y = FlxG.height * 0.5f - m_iconKeyAsk.height * 0.5f;
            m_iconKeyAskTxt.x = m_iconKeyAsk.x + m_iconKeyAsk.width * 0.5f - m_iconKeyAskTxt.width * 0.5f;
            m_iconKeyAskTxt.y = m_iconKeyAsk.y + m_iconKeyAsk.height * 0.5f - m_iconKeyAskTxt.height * 0.5f;

            m_iconKeyAskTxt.y -= 28 * m_iconKeyAskTxt.scale();

            m_cursorLeft.visible = false;
            m_cursorRight.visible = false;
        }
        else
        {
            // On leaving capture, the ask icon is hidden, its scale restored and its pulse tween
            // dropped, so the next capture starts from the base scale.
            if (m_iconKeyAsk.visible)
            {
                m_iconKeyAsk.visible = false;
                
                m_iconKeyAsk.scale(ScaleIconKey);
                
                m_tweenManager.RemoveTweenable(m_iconKeyAsk);
            }

            m_iconKeyAskTxt.visible = false;
            m_iconChevronTxt.visible = false;

            // Idle layout: the single key icon is centred and the arrow cursors sit flush against
            // its left and right edges.
            m_iconKeyCurrent.x = FlxG.width * 0.5f - m_iconKeyCurrent.width * 0.5f;
            m_iconKeyCurrent.y = FlxG.height * 0.5f - m_iconKeyCurrent.height * 0.5f;
            m_iconKeyCurrentTxt.x = m_iconKeyCurrent.x + m_iconKeyCurrent.width * 0.5f - m_iconKeyCurrentTxt.width * 0.5f;
            m_iconKeyCurrentTxt.y = m_iconKeyCurrent.y + m_iconKeyCurrent.height * 0.5f - m_iconKeyCurrentTxt.height * 0.5f;

            m_iconKeyCurrentTxt.y -= 28 * m_iconKeyCurrentTxt.scale();

            m_cursorLeft.x = m_iconKeyCurrent.x - m_cursorLeft.width;
            m_cursorLeft.y = m_iconKeyCurrent.y + m_iconKeyCurrent.height * 0.5f - m_cursorLeft.height * 0.5f;
            m_cursorLeft.visible = true;

            m_cursorRight.x = m_iconKeyCurrent.x + m_iconKeyCurrent.width;
            m_cursorRight.y = m_cursorLeft.y;
            m_cursorRight.visible = true;
        }
    }
    protected void _updateIconKey()
    {
        // Adapt the text size
        if (m_iconKeyCurrentTxt.scale() != 1.0f)
        {
            m_iconKeyCurrentTxt.scale(1.0f);
        }

        // Shows the key InputManager currently maps to the button, which is Keys.None after a
        // Space clear.
        m_iconKeyCurrentTxt.text(InputManager.GetMappingKeyForButton(m_currentButton).toString());
        float scale = Utility.GetTextButtonScale(m_iconKeyCurrent, m_iconKeyCurrentTxt);
        m_iconKeyCurrentTxt.scale(scale);

        // Layout runs last, once the label's text and scale are final.
        _positionnateIconKey();
    }
    /**
     * Reloads the XML and, if a CustomKeyboardMappings section exists, only rewrites the value of
     * the Mapping elements it already holds; buttons missing from it are not added. Without that
     * section, a new one is appended to the root with all 24 buttons of XmlConfigButtonsOrder.
     */
    protected void _writeConfigFile()
    {
    	Document doc = FlxG.Content().LoadXDocumentOutOfContent("config/KeyMapping");
		if (doc == null) return;
		
		NodeList customList = doc.getElementsByTagName("CustomKeyboardMappings");
		Element customGamepadMappingsElem = null;
		if (customList != null && customList.getLength() > 0)
		{
			customGamepadMappingsElem = (Element)customList.item(0);
			
			// update each existing binding with the current mapping
    		NodeList mappingElemNodeList = customGamepadMappingsElem.getElementsByTagName("Mapping");
    		for (int i=0;i<mappingElemNodeList.getLength();i++)
    		{
    			Element elemMapping = (Element)mappingElemNodeList.item(i);

    			String id = elemMapping.getAttribute("id");
    			
    			// Same exact-name rule as when loading: an id that isn't a Buttons name throws
    			// IllegalArgumentException.
    			Buttons btn = Buttons.valueOf(id);
    			String attrib = InputManager.GetMappingKeyForButton(btn).toString();
    			
    			elemMapping.setAttribute("value", attrib);
    		}
		}
		else
		{
			customGamepadMappingsElem = doc.createElement("CustomKeyboardMappings");
			doc.getDocumentElement().appendChild(customGamepadMappingsElem);
			for (Buttons btn : XmlConfigButtonsOrder)
			{
				_addMappingBinding(doc, customGamepadMappingsElem, btn.name(), InputManager.GetMappingKeyForButton(btn).toString());
			}
		}
		
    	// Writes to the same path the document was read from.
    	FlxG.Content().WriteXDocumentOutOfContent("config/KeyMapping", doc, true);
    }
    
    /**
     * m_bChangeMade flips only when the new key differs from the current one; pressing Space on a
     * button already bound to Keys.None leaves it false. The mapping itself is set either way.
     */
    protected void _changeMapping(Buttons _button, Keys key)
    {
        if (!m_bChangeMade)
        {
            Keys oldKey = InputManager.GetMappingKeyForButton(_button);
            if ((oldKey) != key)
            {
                m_bChangeMade = true;
            }
        }

        InputManager.ChangeMappingKey(_button, key);
    }
    /**
     * Appends one Mapping child with id and value attributes to parent, the same shape
     * _loadDefaultControls and _writeConfigFile read.
     */
    protected void _addMappingBinding(Document doc, Element parent, String id, String value)
    {
    	Element elemGamepadMapping = doc.createElement("Mapping");
    	elemGamepadMapping.setAttribute("id", id);
    	elemGamepadMapping.setAttribute("value", value);
    	parent.appendChild(elemGamepadMapping);
    }
}
