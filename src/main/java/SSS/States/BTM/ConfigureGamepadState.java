/*
 * Runs a wizard that binds each logical gamepad button, in a fixed order, to a physical control on
 * one chosen controller. Each update first polls the controllers until one with a valid name has a
 * button down, then compares the previous and current button, POV and axis readings to detect new
 * inputs. Each new input goes through _changeMapping, which applies it to GamePadMapper, enforces
 * a cooldown between changes and records whether any binding actually changed. When the sequence
 * ends or return is pressed, the KeyMapping XML is rewritten (only if something changed) and the
 * game switches to SettingsState. Defaults for the reset action come from the
 * DefaultGamepadMappings section of the same XML, read once into a static map.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.GamePad;
import Microsoft.Xna.Framework.Input.GamePadItemState;
import Microsoft.Xna.Framework.Input.GamePadMapper;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.Tween.TweenManager;
import SSS.Tween.Tweenable;
import SSS.Util.InputManager;
import SSS.Util.Utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;
import org.caltavik.data.FlxGamepad;
import org.lwjgl.input.Controller;
import org.lwjgl.input.Controllers;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigureGamepadState extends TemplateGameMenu
{
    /**
     * Pressed flags from the previous and current poll, sized to the chosen controller's button
     * count; _isNewButtonDown compares them to find a release-to-press edge.
     */
    boolean [] m_buttonDownOld;
    boolean [] m_buttonDown;
    
    /**
     * Two entries each, index 0 for the POV X reading and index 1 for Y, shifted old-from-current
     * by _updatePov every frame.
     */
    float [] m_povOld;
    float [] m_pov;
    
    /**
     * Axis readings start at zero when allocated, not at the controller's resting values.
     */
    float [] m_axisOld;
    float [] m_axis;
    /**
     * Skips the axis comparison on the first configuring frame, because the old values are still
     * the zeros from allocation; an axis resting beyond 0.8 in magnitude would otherwise look like
     * a fresh crossing and get bound.
     */
    boolean m_bFirstAxisEventToDiscard = true;
    
    /**
     * Set when the sequence runs past its last button or return is accepted; update acts on it in
     * the same frame.
     */
    boolean m_bDone = false;
    
    /**
     * Cooldown in seconds, decreased by FlxG.elapsed every update; _changeMapping accepts a change
     * only when it is at or below zero and then resets it to m_minTimeBetweenChange. For example,
     * a press mapped at t=0 blocks a POV flip at t=0.1 but not one at t=0.3.
     */
    float m_timeBetweenChange = 0.0f;
    float m_minTimeBetweenChange = 0.26f;
    /**
     * Becomes true the first time an applied item differs from the existing binding; it decides
     * whether the XML is rewritten on exit.
     */
    boolean m_bChangeMade = false;
    
    /**
     * Fractions of the screen height used to place the texts, e.g. 0.1 of a 720-pixel-high screen
     * puts the info text at y=72.
     */
    float InfoTxtPercY = 0.1f;
    FlxText m_infoTxt;
    FlxText m_subInfoTxt;
    
    float SubInfoTxtPercY = 0.15f;
    FlxText m_subInfoCurrentBindingTxt;
    
    float SubInfoCurrentBindingPercY = 0.77f;
    FlxText m_shortCutInfoTxt;
    
    float ShortCutInfoTxtPercY = 0.85f;
    
    /**
     * Stays null while waiting for the first press; the null check splits update into its
     * selection and configuring phases.
     */
    Controller m_controllerToConfigure = null;
    /**
     * Zero-based position of the chosen controller among only the validly named controllers, or -1
     * before one is chosen; written to the XML as forceIndex.
     */
    int m_forceIndex = -1;
    
    Buttons m_currentButton;
    /**
     * Index into ConfigButtonsOrder for the button being bound; it also selects the highlight
     * offset.
     */
    int m_curIdButtons = 0;
    int m_numButtons;
    
    FlxSprite m_gamepadSprite = null;
    FlxSprite m_gamepadCircleSprite = null;
    
    /**
     * Order in which the 24 GamepadMapping elements are written to the XML; it is independent of
     * the prompting order.
     */
    static Buttons [] XmlConfigButtonsOrder = new Buttons []
    {
        Buttons.LeftThumbstickUp,   
        Buttons.LeftThumbstickDown,   
        Buttons.LeftThumbstickLeft,   
        Buttons.LeftThumbstickRight,   
        Buttons.RightThumbstickUp,   
        Buttons.RightThumbstickDown,   
        Buttons.RightThumbstickLeft,   
        Buttons.RightThumbstickRight,   
        Buttons.LeftTrigger,   
        Buttons.RightTrigger,   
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
    };
    
    
    /**
     * Order in which the user is prompted; entry i pairs with HilightConfigButtonsOrderOffset[i],
     * so both arrays must stay the same length and aligned.
     */
    static Buttons [] ConfigButtonsOrder = new Buttons []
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
        Buttons.LeftStick,   
        Buttons.RightStick,   
    }; 
    
    /**
     * Static, so the XML defaults are read at most once while this class stays loaded, even across
     * several visits to this screen.
     */
    static boolean DefaultGamepadButtonsLoaded = false;
    /**
     * Every button starts at Button01 and is overwritten by entries from the XML; the reset action
     * applies this whole map. It is an anonymous HashMap subclass with an instance initializer,
     * hence the serialVersionUID.
     */
    static HashMap<Buttons,GamePadItemState.GamePadItemType> DefaultGamepadButtons = new HashMap<Buttons,GamePadItemState.GamePadItemType>() {
        	private static final long serialVersionUID = 1L;

		{
            put( Buttons.A, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.B, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.X, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.Y, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.Start, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.Back, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.DPadUp, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.DPadDown, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.DPadLeft, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.DPadRight, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.LeftThumbstickUp, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.LeftThumbstickDown, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.LeftThumbstickLeft, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.LeftThumbstickRight, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.RightThumbstickUp, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.RightThumbstickDown, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.RightThumbstickLeft, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.RightThumbstickRight, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.LeftShoulder, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.RightShoulder, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.LeftTrigger, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.RightTrigger, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.LeftStick, GamePadItemState.GamePadItemType.Button01 );
            put( Buttons.RightStick, GamePadItemState.GamePadItemType.Button01 );
        }
    };
    
    /**
     * Pixel offsets from the gamepad sprite's top-left corner where the highlight circle is placed
     * for each entry of ConfigButtonsOrder.
     */
    static Vector2 [] HilightConfigButtonsOrderOffset = new Vector2 []
    { 
        new Vector2(650,188),
        new Vector2(694,149),
        new Vector2(610,149),
        new Vector2(650,107),
        new Vector2(530,146),
        new Vector2(448,146),
        new Vector2(412,222),
        new Vector2(412,319),
        new Vector2(361,269),
        new Vector2(462,269),
        new Vector2(330,101),
        new Vector2(330,194),
        new Vector2(282,146),
        new Vector2(377,145),
        new Vector2(571,218),
        new Vector2(571,314),
        new Vector2(520,265),
        new Vector2(619,265),
        new Vector2(335,38),
        new Vector2(641,38),
        new Vector2(217,56),
        new Vector2(764,54),
        new Vector2(331,149),
        new Vector2(572,267),
    }; 
    

    @Override
    public void create()
    {
        // The background colour is set before _build, which runs the base-class create.
        FlxG.backColor = Color.Black();
        _build();
    }

    protected void _build()
    {
        super.create();

        // clear gamepad stuff for this screen
        FlxGamepad.GamepadConnectedFlagMask(false);

        // Starts the menu music through MusicManager.
        MusicManager.Instance().playTracks("menu01", null, 1.0f, false );
        
        
        //	--- BACKGROUND ---
        _templateDefineKeysOverride(Keys.Tab);
        // Template helpers build the background, the small left logo and the corner icons, where
        // Return and ResetDefault lead to _onReturnPressed and _onSelectPressed.
        _templateBuildBackground();
        _templateBuildFrameAndLogo(eLogoPosition.LeftTiny);
        _templateBuildCornerIcons(eButtonAction.Return, eButtonAction.ResetDefault, eButtonAction.NoAction);
        
        TextDataBase tdb = TextDataBase.Instance();
        // The third icon has no action, so it gets an empty label.
        _templateChangeIconsTexts(tdb.getText("TXT_RETURN"),
                                        tdb.getText("TXT_RESET"),
                                         "");
        
        
        // ---- CONTENT -----
        
        // load the default by reading from KeyMapping.xml
        _loadDefaultControls();

        
        //Info txt
        m_infoTxt = new FlxText(0,0,FlxG.width);
        // Centred across the full screen width at 10% of the height, drawn at double scale.
        m_infoTxt.alignment = FlxText.FlxJustification.Center;
        m_infoTxt.y = (FlxG.height * InfoTxtPercY);
        m_infoTxt.scale(2.0f);
        m_infoTxt.color(Color.Black());
        
        //sub info txt
        m_subInfoTxt = new FlxText(0,0,FlxG.width);
        m_subInfoTxt.alignment = FlxText.FlxJustification.Center;
        m_subInfoTxt.y = (FlxG.height * SubInfoTxtPercY);
        m_subInfoTxt.scale(2.0f);
        m_subInfoTxt.color(Color.Black());
        
        //sub info current binding txt
        m_subInfoCurrentBindingTxt = new FlxText(0,0,FlxG.width);
        // Left without a colour here, unlike the two texts above.
        m_subInfoCurrentBindingTxt.alignment = FlxText.FlxJustification.Center;
        m_subInfoCurrentBindingTxt.y = (FlxG.height * SubInfoCurrentBindingPercY);
        m_subInfoCurrentBindingTxt.scale(1.5f);
        
        //short cut info binding txt
        m_shortCutInfoTxt = new FlxText(0,0,FlxG.width);
        m_shortCutInfoTxt.alignment = FlxText.FlxJustification.Center;
        m_shortCutInfoTxt.y = (FlxG.height * ShortCutInfoTxtPercY);
        m_shortCutInfoTxt.scale(1.5f);
        
        
        m_infoTxt.text(tdb.getText("TXT_GAMEPAD_WIZ_PUSH_ANY"));
        // Tweens the prompt toward alpha 0.2 over one second and back in a ping-pong loop; this
        // pulse is removed once a controller is chosen.
        m_tweenManager.ToAlpha(m_infoTxt, 0.2f, 1, TweenManager.EaseType.EASE_INOUTSIN, 0, TweenManager.LoopType.PingPong);
        
        m_shortCutInfoTxt.text(tdb.getText("TXT_GAMEPAD_WIZ_INSTRUCTION"));
        m_shortCutInfoTxt.color(Color.YellowSub());
        
        // The sub info text pulses the same way for the whole screen; it stays empty until
        // _updateTexts fills it.
        m_tweenManager.ToAlpha(m_subInfoTxt, 0.2f, 1, TweenManager.EaseType.EASE_INOUTSIN, 0, TweenManager.LoopType.PingPong);

        //create the gamepad
        m_gamepadSprite = new FlxSprite();
        m_gamepadSprite.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/Gamepad"));
        m_gamepadSprite.scrollFactor = Vector2.Zero();
        // Centres the gamepad image, e.g. a 1280-wide screen and an 800-wide texture give x = 640
        // - 400 = 240.
        m_gamepadSprite.x = FlxG.width*0.5f - m_gamepadSprite.width * 0.5f;
        m_gamepadSprite.y = FlxG.height*0.5f - m_gamepadSprite.height * 0.5f;
        
        // create the circle to hilight
        m_gamepadCircleSprite = new FlxSprite();
        m_gamepadCircleSprite.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/Gamepad_highlight"));
        m_gamepadCircleSprite.scrollFactor = Vector2.Zero();
        // Hidden until _positionateHiligh places it over the first button.
        m_gamepadCircleSprite.visible = false;

        
        // keep this to last
        add(m_gamepadSprite);
        // The circle is added after the gamepad sprite and the texts after both.
        add(m_gamepadCircleSprite);
        
        add(m_infoTxt);
        add(m_subInfoTxt);
        add(m_subInfoCurrentBindingTxt);
        add(m_shortCutInfoTxt);
        
    }
    
    protected void _loadDefaultControls()
    {
       if ( !DefaultGamepadButtonsLoaded )
       {
           // The flag is set before loading, so a missing file or section is not looked up again.
           DefaultGamepadButtonsLoaded = true;
           
           Document doc = FlxG.Content().LoadXDocumentOutOfContent("config/KeyMapping");
		   if ( doc == null )
		   {
			   return;
		   }
           
           // Only the first DefaultGamepadMappings element is read; its GamepadMappings children
           // are per-OS variants.
           NodeList customList = doc.getElementsByTagName("DefaultGamepadMappings");
		   if ( customList.getLength() > 0 )
		   {
               Element customGamepadMappingsElem = (Element)customList.item(0);
               customList = customGamepadMappingsElem.getElementsByTagName("GamepadMappings");
               if ( customList != null && customList.getLength() > 0 )
               {
                   for (int os = 0; os < customList.getLength(); os++)
                   {
                       customGamepadMappingsElem = (Element)customList.item(os);
                       
                       String osStr = customGamepadMappingsElem.getAttribute("os");
                       // The first variant whose os attribute matches the running OS supplies the
                       // defaults; later matching variants are ignored because of the break below.
                       if ( Utility.IsOs(osStr) )
                       {
                           NodeList mappingElemNodeList = customGamepadMappingsElem.getElementsByTagName("GamepadMapping");
                           for (int i = 0; i < mappingElemNodeList.getLength(); ++i) 
                           {
                                Element elemMapping = (Element)mappingElemNodeList.item(i);
                                String id = elemMapping.getAttribute("id");
                                // The id and value attributes must be exact constant names of
                                // Buttons and GamePadItemType, and each entry overwrites the
                                // Button01 placeholder.
                                Buttons btn = Buttons.valueOf(id);

                                String value = elemMapping.getAttribute("value");
                                GamePadItemState.GamePadItemType gamepadItemType = GamePadItemState.GamePadItemType.valueOf(value);
                                DefaultGamepadButtons.put(btn, gamepadItemType);
                           }

                           // everything is loaded now, done
                           break;
                       }
                   }
               }
           }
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
        super.update();
        
        // The cooldown keeps decreasing in both phases, so it is usually already expired by the
        // time a controller is chosen.
        m_timeBetweenChange -= FlxG.elapsed;
        
        
        // first, we wait for any key/button pressed on any gamepad
        if ( !m_bDone )
        {
            if ( m_controllerToConfigure == null )
            {
                //select the gamepad with which the user pressed the first button
                m_forceIndex = -1;
                // cptValid counts validly named controllers seen so far, so validToUse is the
                // chosen pad's rank among them. For example, with controllers [invalid, padA,
                // padB] and padB pressing a button, cptValid reaches 2, controllerToUse = 2 and
                // validToUse = 1. If several valid pads have buttons down, the last one in the
                // loop wins.
                int cptValid = 0;
                int controllerToUse = -1;
                int validToUse = -1;
                for (int i = 0; i < Controllers.getControllerCount(); i++)
                {
                    Controller ctrl = Controllers.getController(i);
                    String name = ctrl.getName();
                    if ( GamePad.Instance().isValidPartialGamepadName(name) )
                    {
                        cptValid++;
                        
                        for (int btn = 0; btn < ctrl.getButtonCount(); btn++)
                        {
                            if ( ctrl.isButtonPressed(btn) )
                            {
                                if ( GamePad.Instance().isValidPartialGamepadName(name) )
                                {
                                    controllerToUse = i;
                                    validToUse = cptValid-1;
                                }
                            }
                        }
                    }
                }
                
                //is there an selected controller
                if ( controllerToUse > -1 )
                {
                    m_forceIndex = validToUse;
                    m_controllerToConfigure = Controllers.getController(controllerToUse);
                    
                    // set the old and current values to default
                    m_buttonDownOld = new boolean[m_controllerToConfigure.getButtonCount()];
                    Arrays.fill(m_buttonDownOld, false);
                    // Both arrays start all false.
                    m_buttonDown = Arrays.copyOf(m_buttonDownOld, m_buttonDownOld.length);
                    
                    m_povOld = new float[2];
                    Arrays.fill(m_povOld, 0.0f);
                    m_pov = Arrays.copyOf(m_povOld, m_povOld.length);
                    
                    m_axisOld = new float[m_controllerToConfigure.getAxisCount()];
                    // Java zero-fills new float arrays, which is why the first axis comparison is
                    // discarded later.
                    m_axis = Arrays.copyOf(m_axisOld, m_axisOld.length);
                    
                    

                    // setup the first button to modify
                    m_curIdButtons = 0;
                    m_numButtons = ConfigButtonsOrder.length;
                    m_currentButton = ConfigButtonsOrder[m_curIdButtons];
                    
                    // remove the tweens for push any button
                     m_tweenManager.RemoveTweenable(m_infoTxt);
                     // Alpha is forced back to 1 because removing the tween leaves it wherever the
                     // pulse was.
                     m_infoTxt.alpha(1);
                    
                    _updateTexts();
                    // Reads the current buttons once now, so the button that selected the pad is
                    // already "down" in the next frame's old state and is not taken as the binding
                    // for the first button.
                    _updateButtonsState();
                    _positionateHiligh();
                    
                }
            }
            else
            {
                // Must run every configuring frame before _isNewButtonDown, which reads the arrays
                // it shifts.
                _updateButtonsState();
                
                // parse everything, to find what changed exactly...
                boolean nextStep = false;
                boolean nextStepPositive = true;
                boolean allowWrap = false;
                
                // Space clears the current binding to None and advances without wrapping; like any
                // mapping, it is refused while the cooldown is running.
                if ( InputManager.IsNewKeyPress(Keys.Space) || m_currentButton == Buttons.BigButton )
                {
                    if ( _changeMapping( m_currentButton, GamePadItemState.GamePadItemType.None) )
                    {
                        nextStep = true;
                    }
                }
                else if ( InputManager.IsNewKeyPress(Keys.Right))
                {
                    nextStep = true;
                    allowWrap = true;
                }
                else if ( InputManager.IsNewKeyPress(Keys.Left))
                {
                    nextStep = true;
                    nextStepPositive = false;
                    allowWrap = true;
                }
                else 
                {
                //compare old and new state for buttons
                for (int idBtn = 0; idBtn < m_controllerToConfigure.getButtonCount(); idBtn++)
                {
                    // Only the first new press is bound. Because a successful _changeMapping
                    // restarts the cooldown, any POV or axis event in the same frame is refused,
                    // so at most one binding is made per frame.
                    if ( _isNewButtonDown(idBtn) )
                    {
                        if ( _changeMapping(m_currentButton, GamePadItemState.IdButtonToGamePadItemTypeButton.get(idBtn) ) )
                        {
                            nextStep = true;
                            break;
                        }
                    }
                }
                
                //compare old and new state for povs
                _updatePov();
                for (int idPov = 0; idPov < m_pov.length; idPov++)
                {
                    // Squared comparison means |value| > 0.9, and the value must differ from last
                    // frame. For example, a hat going from 0 to 1 binds PovX_pos once; holding it
                    // at 1 triggers nothing more.
                    if ( m_pov[idPov] * m_pov[idPov] > (0.9f*0.9f) && m_povOld[idPov] != m_pov[idPov])
                    {
                        if ( _changeMapping(m_currentButton, _determinePov(idPov, m_pov[idPov]) ))
                        {
                            nextStep = true;
                        }
                    }
                }
                
                //compare old and new state for axis ( only when the absolute value crosses 0.8 )
                _updateAxis();
                // the first axis event is discarded
                if ( m_bFirstAxisEventToDiscard )
                {
                    m_bFirstAxisEventToDiscard = false;
                }
                else
                {
                    for (int axis = 0; axis < m_controllerToConfigure.getAxisCount(); axis++)
                    {
                        float threashValue = 0.8f;
                        float axisSquare = (m_axis[axis]) * (m_axis[axis]);
                        float axisOldSquare = (m_axisOld[axis]) * (m_axisOld[axis]);

                        // Requires the old magnitude below 0.8 and the new one at or above it. For
                        // example, 0.5 to 0.85 gives 0.7225 >= 0.64 and 0.25 < 0.64, so it binds
                        // the positive direction; staying at 0.9 afterwards does not re-trigger.
                        if ( axisSquare >= (threashValue*threashValue) &&
                             ( (m_axisOld[axis] != m_axis[axis]) && (m_axisOld[axis] != m_axis[axis]) ) &&
                             axisOldSquare < (threashValue*threashValue) )
                        {
                            if ( _changeMapping(m_currentButton, _determineAxis(axis, m_axis[axis],m_currentButton) ))
                            {
                                nextStep = true;
                            }
                        }
                    }
                }
                }//END ELSE
                // check if we have the next step index
                if ( nextStep )
                {
                    // Every accepted step moves exactly one position, whether it came from a key,
                    // a mapping or Space.
                    m_curIdButtons = nextStepPositive ? m_curIdButtons+1 : m_curIdButtons-1;
                    
                    // With wrap, Left at index 0 goes to 23 and Right at 23 goes to 0. Without
                    // wrap, stepping past the last entry leaves the index at 24, which reaches the
                    // done branch below.
                    if ( allowWrap )
                    {
                        if ( m_curIdButtons < 0 )
                        {
                            m_curIdButtons = ConfigButtonsOrder.length-1;
                        }
                        else if ( m_curIdButtons >= ConfigButtonsOrder.length )
                        {
                            m_curIdButtons = 0;
                        }
                    }
                    
                    // Guards against a negative index so that ConfigButtonsOrder is never read
                    // below zero.
                    if ( m_curIdButtons < 0 )
                    {
                        m_curIdButtons = 0;
                    }
                    else if ( m_curIdButtons < m_numButtons )
                    {
                        // set the next button to press
                        m_currentButton = ConfigButtonsOrder[m_curIdButtons];
                        
                        if ( m_currentButton != Buttons.BigButton )
                        {
                            // do the options stuff
                            _updateTexts();
                            _positionateHiligh();
                        }
                    }
                    else
                    {
                        // mapping config is finished...we need to exit
                        m_bDone = true;
                    }
                }
            } 
        }
        
        // Tweens advance in both phases, so the pulsing prompt animates while waiting for a
        // controller.
        m_tweenManager.update();
        
        if ( m_bDone )
        {
            // we need to write the new mapping in the xml
            if ( m_bChangeMade )
                _writeConfigFile();
            
            // The connected flag mask is restored only on exit; while this state runs it is reset
            // to false every frame.
            FlxGamepad.GamepadConnectedFlagMask(true);
            
            FlxG.state(new SettingsState());
            // Cleared so that this done branch does not run a second time if update is called
            // again before the state switch takes effect.
            m_bDone = false;
        } 
        else
        {
            FlxGamepad.GamepadConnectedFlagMask(false);
        }
        
    }
    
    protected void _positionateHiligh()
    {
        // Any index outside the offset table, including the 24 reached when finishing, hides the
        // circle.
        if ( m_curIdButtons < 0 || m_curIdButtons >= HilightConfigButtonsOrderOffset.length )
        {
            m_gamepadCircleSprite.visible = false;
            return;
        }
        
        // reset
        m_gamepadCircleSprite.visible = true;
        // Removes the running ping-pong so that the new tweens below start from a known alpha of 0
        // and scale of 2.
        m_tweenManager.RemoveTweenable(m_gamepadCircleSprite);
        m_gamepadCircleSprite.alpha(0);
        m_gamepadCircleSprite.scale(2.0f);
        // set the position
        Vector2 offset = HilightConfigButtonsOrderOffset[m_curIdButtons];
        // The 5-pixel shift centres the circle on the spot. For example, offset (650,188) with the
        // sprite at (240,100) puts the circle at (885,283).
        m_gamepadCircleSprite.x = offset.X + m_gamepadSprite.x - 5;
        m_gamepadCircleSprite.y = offset.Y + m_gamepadSprite.y - 5;
        
        
        // appear fast
        float time = 0.5f;
        // Fades in and bounces down from scale 2 to 1 over 0.5 s; the looping pulse to 1.1 starts
        // only after that 0.5 s delay.
        m_tweenManager.ToAlpha((Tweenable) m_gamepadCircleSprite, 1.0f, time, TweenManager.EaseType.EASE_INOUTSIN, 0, (CallbackSimple) null);
        m_tweenManager.ToScale((Tweenable) m_gamepadCircleSprite, Vector2.One(), time, TweenManager.EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple) null);
       
        m_tweenManager.ToScale(m_gamepadCircleSprite, new Vector2(1.1f), 1.0f, TweenManager.EaseType.EASE_INOUTSIN, time, TweenManager.LoopType.PingPong);
    }

    @Override
    protected void _onThanks()
    {
    }

    @Override
    protected void _onReturnPressed()
    {
        // Ignored while any gamepad button is held; otherwise the done branch in update saves, if
        // needed, and leaves.
        if ( !InputManager.IsAnyGamepadButtonPressed() )
        {
            m_bDone = true;
        }
    }

    @Override
    protected void _onSelectPressed()
    {
        if ( !InputManager.IsAnyGamepadButtonPressed() )
        {
            // The white flash gives visible feedback that every binding was reset.
            FlxG.flash.start(Color.White());
            
            for (Map.Entry<Buttons, GamePadItemState.GamePadItemType> mapping : DefaultGamepadButtons.entrySet()) 
            {
                // every button at once: no wait between these changes
                m_timeBetweenChange = 0.0f;
                // Each key is distinct, so HashMap iteration order does not affect the result;
                // m_bChangeMade becomes true if any default differs from the current binding.
                _changeMapping(mapping.getKey(), mapping.getValue());
            }
            
            _updateTexts();
        }
    }

    
    
    protected void _updateTexts()
    {
        TextDataBase tdb = TextDataBase.Instance();
        
        if ( m_controllerToConfigure != null )
        {
            // Shows a one-based progress count, e.g. index 0 of 24 buttons shows "(1/24)".
            m_infoTxt.text(tdb.getText("TXT_CONFIGURING") + " " + m_controllerToConfigure.getName() + " (" +(m_curIdButtons+1)+"/"+m_numButtons + ")");
        }
        
        if ( m_currentButton != null )
        {
            m_subInfoTxt.text(tdb.getText("TXT_PRESS_BTN_FOR") + " " + m_currentButton);
            // Reads the live binding from GamePadMapper, so it reflects changes made by the reset
            // action or by the previous step.
            String actualBinding = GamePadMapper.Instance().getGamePadItemState(m_currentButton).itemType().toString();
            m_subInfoCurrentBindingTxt.text( "(" +tdb.getText("TXT_ACTUAL_BINDING") + ": "+actualBinding + ")" );
        }
    }

    /**
     * Shifts current into old and then polls, so a press counts as new only in the first frame it
     * is seen; it requires the arrays allocated when the controller was chosen.
     */
    protected void _updateButtonsState()
    {
        // fill the old and current buttons state
        for (int i = 0; i < m_buttonDown.length; i++)
        {
            m_buttonDownOld[i] = m_buttonDown[i];
        }
        
        for (int btn = 0; btn < m_controllerToConfigure.getButtonCount(); btn++)
        {
            m_buttonDown[btn] = m_controllerToConfigure.isButtonPressed(btn);
        }
    }
    
    /**
     * True only on the frame where the button goes from released to pressed.
     */
    protected boolean _isNewButtonDown(int btnId)
    {
        if ( m_buttonDown[btnId] && !m_buttonDownOld[btnId] )
            return true;
        return false;
    }
    
    /**
     * Same shift-then-read pattern as the buttons, with X in slot 0 and Y in slot 1.
     */
    protected void _updatePov()
    {
        // fill the old and current pov state
        for (int i = 0; i < m_povOld.length; i++)
        {
            m_povOld[i] = m_pov[i];
        }
        
        m_pov[0] = m_controllerToConfigure.getPovX();
        m_pov[1] = m_controllerToConfigure.getPovY();
    }
    
    /**
     * Called every configuring frame, including the discarded first one, so the old values are
     * real readings from the second frame on.
     */
    protected void _updateAxis()
    {
        // fill the old and current axis state
        for (int i = 0; i < m_axis.length; i++)
        {
            m_axisOld[i] = m_axis[i];
        }
        
        int axis = 0;
        for (axis = 0; axis < m_controllerToConfigure.getAxisCount(); axis++)
        {
            m_axis[axis] = m_controllerToConfigure.getAxisValue(axis);
        }
    }
    
    /**
     * Index 0 is treated as X and any other index as Y; a value of exactly 0 would give the
     * positive item, but callers only pass values with magnitude above 0.9.
     */
    protected GamePadItemState.GamePadItemType _determinePov(int idPov, float value)
    {
        if ( idPov == 0 ) // x
        {
            if ( value < 0.0f )
                return GamePadItemState.GamePadItemType.PovX_neg;
            return GamePadItemState.GamePadItemType.PovX_pos;
        }
        
        if ( value < 0.0f )
            return GamePadItemState.GamePadItemType.PovY_neg;
        return GamePadItemState.GamePadItemType.PovY_pos;
    }
    
    /**
     * Maps axes 0 to 7 to the Axis_01 to Axis_08 items by sign; any higher axis index yields None,
     * which the caller still applies as the binding and then advances.
     */
    protected GamePadItemState.GamePadItemType _determineAxis(int idAxis, float axisValue, Buttons associatedButton)
    {
        GamePadItemState.GamePadItemType res = GamePadItemState.GamePadItemType.None;
        
        switch( idAxis )
        {
            case 0 : 
                if ( axisValue > 0 )
                    res = GamePadItemState.GamePadItemType.Axis_01_pos;
                else
                    res = GamePadItemState.GamePadItemType.Axis_01_neg;
                break;
            case 1 : 
                if ( axisValue > 0 )
                    res = GamePadItemState.GamePadItemType.Axis_02_pos;
                else
                    res = GamePadItemState.GamePadItemType.Axis_02_neg;
                break;
            case 2 : 
                if ( axisValue > 0 )
                    res = GamePadItemState.GamePadItemType.Axis_03_pos;
                else
                    res = GamePadItemState.GamePadItemType.Axis_03_neg;
                break;
            case 3 : 
                if ( axisValue > 0 )
                    res = GamePadItemState.GamePadItemType.Axis_04_pos;
                else
                    res = GamePadItemState.GamePadItemType.Axis_04_neg;
                break;
            case 4 : 
                if ( axisValue > 0 )
                    res = GamePadItemState.GamePadItemType.Axis_05_pos;
                else
                    res = GamePadItemState.GamePadItemType.Axis_05_neg;
                break;
            case 5 : 
                if ( axisValue > 0 )
                    res = GamePadItemState.GamePadItemType.Axis_06_pos;
                else
                    res = GamePadItemState.GamePadItemType.Axis_06_neg;
                break;
            case 6 : 
                if ( axisValue > 0 )
                    res = GamePadItemState.GamePadItemType.Axis_07_pos;
                else
                    res = GamePadItemState.GamePadItemType.Axis_07_neg;
                break;
            case 7 : 
                if ( axisValue > 0 )
                    res = GamePadItemState.GamePadItemType.Axis_08_pos;
                else
                    res = GamePadItemState.GamePadItemType.Axis_08_neg;
                break;
        }
        
        return res;
    }
    
    
    protected void _writeConfigFile()
    {
       // Reloads the file from disk rather than reusing the defaults document, so other sections
       // of the file are kept as written. It returns without writing if the file is missing or no
       // controller was chosen.
       Document doc = FlxG.Content().LoadXDocumentOutOfContent("config/KeyMapping");
       if ( doc == null || m_controllerToConfigure == null )
       {
           return;
       }
       
       // Uses the first CustomGamepadMappings element, or creates one under the root element when
       // the file has none.
       NodeList customList = doc.getElementsByTagName("CustomGamepadMappings");
       Element customGamepadMappingsElem = null;
       if ( customList != null && customList.getLength() > 0 )
       {
           customGamepadMappingsElem = (Element)customList.item(0);
       }
       else
       {
           customGamepadMappingsElem = doc.createElement("CustomGamepadMappings");
           // a document only holds one root element, so attach under it
           doc.getDocumentElement().appendChild(customGamepadMappingsElem);
       }
       
       // check if there is already a part for this gamepad name..if yes delete everything in there
       NodeList allCustomMappingsList = customGamepadMappingsElem.getElementsByTagName("GamepadMappings");
        Element toUpdate = null;
        if ( allCustomMappingsList != null && allCustomMappingsList.getLength() > 0 )
        {            
            // Only the first GamepadMappings entry whose name equals the controller name exactly
            // is replaced, and the new entry is appended at the end.
            for (int i = 0; i < allCustomMappingsList.getLength(); i++)
            {
                Element temp = (Element)allCustomMappingsList.item(i);
                String configName = temp.getAttribute("name");
                
                if ( configName != null && configName.equals(m_controllerToConfigure.getName()) )
                {
                    toUpdate = temp;
                    break;
                }
            }
        }
        
        if( toUpdate != null )
        {
            // clear
            customGamepadMappingsElem.removeChild(toUpdate);
        }
        
        Element newCustomGameMappings = doc.createElement("GamepadMappings");
        // forceIndex is written only when it is above 0, so the first valid controller (index 0)
        // gets no forceIndex attribute.
        newCustomGameMappings.setAttribute("force", "0");
        newCustomGameMappings.setAttribute("name", m_controllerToConfigure.getName());
        newCustomGameMappings.setAttribute("os", Utility.GetOsType().toString());
        if ( m_forceIndex > 0 )
        {
            newCustomGameMappings.setAttribute("forceIndex", Integer.toString(m_forceIndex));
        }
        
        // Writes all 24 bindings from GamePadMapper's current state in XmlConfigButtonsOrder, not
        // just the ones changed in this session.
        for (int i=0; i < XmlConfigButtonsOrder.length; i++)
        {
            Buttons btn = XmlConfigButtonsOrder[i];
            _addMappingBinding(doc, newCustomGameMappings, btn.toString(), GamePadMapper.Instance().getGamePadItemState(btn).itemType().toString());
        }
       
        
        customGamepadMappingsElem.appendChild(newCustomGameMappings);
        
        if ( m_controllerToConfigure != null )
        {
            // The name is lowercased before it is compared with and added to the valid-name list.
            String gamepadName = m_controllerToConfigure.getName().toLowerCase();
            
            // dont add virtual gamepads
            if ( !gamepadName.contains("virtual") )
            {
                NodeList gamepadValidNamesList = doc.getElementsByTagName("GamepadValidNames");
                Element gamepadValidNamesElem = null;
                if ( gamepadValidNamesList != null && gamepadValidNamesList.getLength() > 0 )
                {
                    gamepadValidNamesElem = (Element)gamepadValidNamesList.item(0);

                    NodeList elemValidsNamesList = gamepadValidNamesElem.getElementsByTagName("Name");
                    // A new name is added only when GamepadValidNames exists and already holds at
                    // least one Name entry; an empty or missing list is left unchanged.
                    if ( elemValidsNamesList != null && elemValidsNamesList.getLength() > 0 )
                    {
                        boolean bfound = false;

                        for (int i = 0; i < elemValidsNamesList.getLength(); i++)
                        {
                            Element temp = (Element)elemValidsNamesList.item(i);
                            String validName = temp.getAttribute("value");

                            if ( validName != null && validName.equals(gamepadName) )
                            {
                                bfound = true;
                                break;
                            }
                        }

                        if ( !bfound )
                        {
                            if ( gamepadValidNamesElem != null )
                            {
                               Element newValidGamePadName = doc.createElement("Name");
                               newValidGamePadName.setAttribute("value", gamepadName);
                               gamepadValidNamesElem.appendChild(newValidGamePadName);
                            }
                        }
                    }
                }
            }
        }
        
        
       // The whole document is written back over config/KeyMapping.
       FlxG.Content().WriteXDocumentOutOfContent("config/KeyMapping", doc, true);
    }
    
    protected boolean _changeMapping(Buttons _button, GamePadItemState.GamePadItemType _item)
    {
        // Any accepted call restarts the cooldown and returns true even when the item equals the
        // existing binding; a refused call changes nothing and returns false, so the wizard stays
        // on the same button.
        if ( m_timeBetweenChange <= 0.0f )
        {
            m_timeBetweenChange = m_minTimeBetweenChange;
            
            // Once a difference has been seen, later calls skip the comparison, because the flag
            // only needs to become true once.
            if ( !m_bChangeMade )
            {
                GamePadItemState.GamePadItemType oldItem = GamePadMapper.Instance().getGamePadItemState(_button).itemType();
                if ( oldItem != _item )
                {
                    m_bChangeMade = true;
                }
            }
            
            GamePadMapper.Instance().changeMapping(_button, _item);
            return true;
        }
        
        return false;
    }
    
    
    /**
     * Appends one <GamepadMapping id=... value=...> element, the same shape _loadDefaultControls
     * reads back.
     */
    protected void _addMappingBinding(Document doc, Element parent, String id, String value)
    {
       // add something
       Element elemGamepadMapping = doc.createElement("GamepadMapping");
       elemGamepadMapping.setAttribute("id", id);
       elemGamepadMapping.setAttribute("value", value);
       parent.appendChild(elemGamepadMapping);
    }
}
