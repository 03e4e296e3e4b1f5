/*
 * Polls the input devices once per frame and answers queries about them by comparing the newest
 * snapshot with the one before it. Update moves each new state into the old slot and reads fresh
 * ones, so it must run every frame before any query, or presses are missed or repeated. Button
 * queries check the first gamepad and, unless asked for the gamepad only, the key bound to that
 * button; the bindings load lazily on first use and stay in a shared static map. Text-entry
 * helpers build characters out of single-frame key presses, and mouse positions are converted to
 * game coordinates.
 */
package SSS.Util;

import Java.Tricks.ref;
import Microsoft.Xna.Framework.PlayerIndex;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Content.XDocument;
import Microsoft.Xna.Framework.Input.ButtonState;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.GamePad;
import Microsoft.Xna.Framework.Input.GamePadState;
import Microsoft.Xna.Framework.Input.Keyboard;
import Microsoft.Xna.Framework.Input.KeyboardState;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Input.Mouse;
import Microsoft.Xna.Framework.Input.MouseState;

import java.io.InputStream;
import java.util.EnumMap;

import org.caltavik.FlxG;
import org.newdawn.slick.util.ResourceLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Keyboard, mouse and first gamepad, as this frame and the last one saw them (Update(), once per frame, by FlxGame).
// A button query also answers for the key config/KeyMapping.xml binds to the button, unless it asks for the gamepad only.
public class InputManager
{
	/**
	 * Indexed by ordinal in the code below, so the lookups rely on D0 to D9, NumPad0 to NumPad9, A
	 * to Z and the eight stick directions each being declared as one unbroken run.
	 */
	static final Keys[] AllKeys = Keys.values();
	static final Buttons[] AllButtons = Buttons.values();

	/**
	 * Both fields point to the same object at start, so keyboard queries made before the first
	 * Update never see null and report no new press.
	 */
	static KeyboardState m_oldKeyboard = new KeyboardState();
	static KeyboardState m_newKeyboard = m_oldKeyboard;
	/**
	 * Mouse and pad snapshots start null; every query below checks for null before using them.
	 */
	static MouseState m_oldMouse = null;
	static MouseState m_newMouse = null;
	static GamePadState m_oldPad = null;
	static GamePadState m_newPad = null;
	/**
	 * -1 lets the first Update go ahead unless FlxG.FrameId happens to be -1.
	 */
	static int m_lastFrameId = -1;

	/**
	 * Null means not loaded yet; after one load attempt it stays non-null, even if empty, so the
	 * file is read only once.
	 */
	static EnumMap<Buttons, Keys> m_keyMapping = null;

	public static void Update()
	{
		// A second call in the same frame would copy new into old and erase every press of that
		// frame.
		if (FlxG.FrameId == m_lastFrameId)
			return;
		m_lastFrameId = FlxG.FrameId;

		// Keyboard and Mouse alternate two states per frame id, so the old ones stay intact
		m_oldKeyboard = m_newKeyboard;
		// While LWJGL has no keyboard, the previous state is kept, so old and new match and no key
		// reads as newly pressed.
		if (org.lwjgl.input.Keyboard.isCreated())
			m_newKeyboard = Keyboard.GetState(FlxG.FrameId);
		m_oldMouse = m_newMouse;
		if (org.lwjgl.input.Mouse.isCreated())
			m_newMouse = Mouse.GetState(FlxG.FrameId);
		m_oldPad = m_newPad;
		// Polled without a connection check; _padDown and IsAnyGamepadConnected test IsConnected.
		m_newPad = GamePad.GetState(PlayerIndex.One);
	}

	// CustomKeyboardMappings over DefaultKeyboardMappings: <Mapping id="Buttons" value="Keys"/>
	static void _loadKeyMapping()
	{
		// A missing or unreadable file leaves this map empty, so every button maps to Keys.None.
		m_keyMapping = new EnumMap<Buttons, Keys>(Buttons.class);
		Document doc = null;
		try (InputStream is = ResourceLoader.getResourceAsStream("config/KeyMapping.xml"))
		{
			doc = XDocument.Instance().loadDocument(is);
		}
		catch (Exception e)
		{
			System.out.println("InputManager: no config/KeyMapping.xml, no keyboard mapping");
		}
		if (doc == null)
			return;
		// Defaults go in first and custom entries go in after, so a custom entry for the same
		// button replaces the default through put.
		for (String block : new String[] { "DefaultKeyboardMappings", "CustomKeyboardMappings" })
		{
			NodeList blocks = doc.getElementsByTagName(block);
			if (blocks.getLength() == 0)
				continue;
			// Only the first element with each block name is read.
			NodeList mappings = ((Element)blocks.item(0)).getElementsByTagName("Mapping");
			for (int i = 0; i < mappings.getLength(); i++)
			{
				Element mapping = (Element)mappings.item(i);
				try
				{
					// valueOf throws IllegalArgumentException for an unknown or empty attribute,
					// which skips only that one entry.
					m_keyMapping.put(Buttons.valueOf(mapping.getAttribute("id")), Keys.valueOf(mapping.getAttribute("value")));
				}
				catch (IllegalArgumentException e)
				{
					System.out.println("InputManager: bad key mapping " + mapping.getAttribute("id") + "=" + mapping.getAttribute("value"));
				}
			}
		}
	}

	public static Keys GetMappingKeyForButton(Buttons _button)
	{
		if (m_keyMapping == null)
			_loadKeyMapping();
		Keys key = m_keyMapping.get(_button);
		// Keys.None stands for "no binding"; _mappedKeyDown treats it as never pressed.
		return key != null ? key : Keys.None;
	}

	public static void ChangeMappingKey(Buttons _button, Keys _key)
	{
		if (m_keyMapping == null)
			_loadKeyMapping();
		// Changes the binding in memory only; nothing here writes it to the file.
		m_keyMapping.put(_button, _key);
	}

	// ------------------------------------------------------------
	// buttons
	// ------------------------------------------------------------
	// sticks and triggers count as pressed past the thresholds of GamePadState
	static boolean _padDown(GamePadState _pad, Buttons _button)
	{
		if (_pad == null || !_pad.IsConnected())
			return false;
		// A stick direction counts when its axis goes past plus or minus this value. For a
		// threshold t, left.Y = t + 0.1 reads as Up but not Down.
		float threshold = GamePadState.ThumbstickThresholdSquared;
		Vector2 left = _pad.ThumbSticks().Left();
		Vector2 right = _pad.ThumbSticks().Right();
		switch (_button)
		{
			case LeftThumbstickUp:		return left.Y > threshold;
			case LeftThumbstickDown:	return left.Y < -threshold;
			case LeftThumbstickLeft:	return left.X < -threshold;
			case LeftThumbstickRight:	return left.X > threshold;
			case RightThumbstickUp:		return right.Y > threshold;
			case RightThumbstickDown:	return right.Y < -threshold;
			case RightThumbstickLeft:	return right.X < -threshold;
			case RightThumbstickRight:	return right.X > threshold;
			case LeftTrigger:			return _pad.Triggers().Left() > GamePadState.ThumbstickThreshold;
			case RightTrigger:			return _pad.Triggers().Right() > GamePadState.ThumbstickThreshold;
			// The remaining buttons use the pad's digital state.
			default:					return _pad.IsButtonDown(_button);
		}
	}

	static boolean _mappedKeyDown(KeyboardState _keyboard, Buttons _button)
	{
		Keys key = GetMappingKeyForButton(_button);
		// Checking for None first means the keyboard is never asked about Keys.None.
		return key != Keys.None && _keyboard.IsKeyDown(key);
	}

	public static boolean IsButtonDown(Buttons _button)
	{
		return IsButtonDown(_button, false);
	}

	public static boolean IsButtonDown(Buttons _button, boolean _bGamepadOnly)
	{
		// The pad is checked first, and the mapped key only when the query is not gamepad-only.
		return _padDown(m_newPad, _button) || (!_bGamepadOnly && _mappedKeyDown(m_newKeyboard, _button));
	}

	public static boolean IsNewButtonPress(Buttons _button)
	{
		return IsNewButtonPress(_button, false);
	}

	public static boolean IsNewButtonPress(Buttons _button, boolean _bGamepadOnly)
	{
		// Each source is edge-tested on its own. With the pad up in frame n and down in n+1, frame
		// n+1 answers true; if it stays down in n+2, the answer is false.
		return (_padDown(m_newPad, _button) && !_padDown(m_oldPad, _button))
			|| (!_bGamepadOnly && _mappedKeyDown(m_newKeyboard, _button) && !_mappedKeyDown(m_oldKeyboard, _button));
	}

	public static boolean IsNewKeyPress(Keys _key)
	{
		// Needs Update to run each frame. Before the first Update, old and new are the same
		// object, so this is false.
		return m_newKeyboard.IsKeyDown(_key) && !m_oldKeyboard.IsKeyDown(_key);
	}

	public static boolean IsKeyDown(Keys _key)
	{
		return m_newKeyboard.IsKeyDown(_key);
	}

	public static boolean IsAnyGamepadConnected()
	{
		// Only the first pad is polled, so "any" means PlayerIndex.One.
		return m_newPad != null && m_newPad.IsConnected();
	}

	public static boolean IsAnyGamepadButtonPressed()
	{
		// Goes through _padDown, so a tilted stick or a pulled trigger counts as a button.
		for (Buttons b : AllButtons)
		{
			if (_padDown(m_newPad, b))
				return true;
		}
		return false;
	}

	// a new press of any gamepad button, or of any key too
	public static boolean IsAnyButtonPress(boolean _bWithKeyboard)
	{
		for (Buttons b : AllButtons)
		{
			// This pass is gamepad-only; keys are covered by the key loop, so mapped keys are not
			// counted twice.
			if (IsNewButtonPress(b, true))
				return true;
		}
		if (_bWithKeyboard)
		{
			for (Keys k : AllKeys)
			{
				if (IsNewKeyPress(k))
					return true;
			}
		}
		return false;
	}

	public static boolean IsAnyStick()
	{
		// Walks the ordinals from LeftThumbstickUp to RightThumbstickRight, covering the eight
		// stick directions.
		for (int i = Buttons.LeftThumbstickUp.ordinal(); i <= Buttons.RightThumbstickRight.ordinal(); i++)
		{
			if (_padDown(m_newPad, AllButtons[i]))
				return true;
		}
		return false;
	}

	public static boolean IsNewGuidePress()
	{
		// Gamepad-only, so a key bound to BigButton does not count.
		return IsNewButtonPress(Buttons.BigButton, true);
	}

	// Xbox profile checks: a PC player is always signed in and may open the store
	public static boolean IsMainControllerLoggedIn()
	{
		return true;
	}

	public static boolean IsMainControllerCanGoToMarketPlace()
	{
		return true;
	}

	// ------------------------------------------------------------
	// names shown to the player: the pad's label when a pad is connected, else the bound key; "(A)" / "[Space]" with brackets
	// ------------------------------------------------------------
	public static String GetFriendlyButtonName(Buttons _button, boolean _bUseBracket)
	{
		// With no pad connected, the label comes from the bound key. An unbound button gives "" or
		// "[]" through the None case.
		if (!IsAnyGamepadConnected())
			return GetFriendlyKeyName(GetMappingKeyForButton(_button), _bUseBracket);
		String name = null;
		switch (_button)
		{
			case LeftShoulder:	name = "LB"; break;
			case RightShoulder:	name = "RB"; break;
			case LeftTrigger:	name = "LT"; break;
			case RightTrigger:	name = "RT"; break;
			case LeftStick:		name = "LS"; break;
			case RightStick:	name = "RS"; break;
			case BigButton:		name = "Guide"; break;
			// Other buttons use their enum name, for example A becomes "A", or "(A)" with
			// brackets.
			default:			name = _button.toString(); break;
		}
		return _bUseBracket ? "(" + name + ")" : name;
	}

	public static String GetFriendlyKeyName(Keys _key, boolean _bUseBracket)
	{
		String name = null;
		// Digits come from the ordinal offset: D7 gives "7" and NumPad3 gives "Num 3".
		if (_key.compareTo(Keys.D0) >= 0 && _key.compareTo(Keys.D9) <= 0)
			name = String.valueOf(_key.ordinal() - Keys.D0.ordinal());
		else if (_key.compareTo(Keys.NumPad0) >= 0 && _key.compareTo(Keys.NumPad9) <= 0)
			name = "Num " + (_key.ordinal() - Keys.NumPad0.ordinal());
		else
		{
			switch (_key)
			{
				case None:			name = ""; break;
				case Escape:		name = "Esc"; break;
				case Back:			name = "Backspace"; break;
				case Delete:		name = "Del"; break;
				case Insert:		name = "Ins"; break;
				case LeftShift:		name = "L Shift"; break;
				case RightShift:	name = "R Shift"; break;
				case LeftControl:	name = "L Ctrl"; break;
				case RightControl:	name = "R Ctrl"; break;
				case LeftAlt:		name = "L Alt"; break;
				case RightAlt:		name = "R Alt"; break;
				case Multiply:		name = "Num *"; break;
				case Subtract:		name = "Num -"; break;
				case Divide:		name = "Num /"; break;
				case Decimal:		name = "Num ."; break;
				case OemComma:		name = ","; break;
				case OemPeriod:		name = "."; break;
				case OemMinus:		name = "-"; break;
				default:			name = _key.toString(); break;
			}
		}
		// Brackets are added even to an empty name, so None with brackets gives "[]".
		return _bUseBracket ? "[" + name + "]" : name;
	}

	// ------------------------------------------------------------
	// mouse, in game coordinates (FlxG.WindowToGame)
	// ------------------------------------------------------------
	static boolean _isPressed(ButtonState _state)
	{
		return _state == ButtonState.Pressed;
	}

	public static boolean IsLeftMouseButtonPress()
	{
		// A press is down now and not down in the last snapshot. A missing old snapshot counts as
		// up, so a button already held at the first snapshot reads as a press.
		return m_newMouse != null && _isPressed(m_newMouse.LeftButton()) && !(m_oldMouse != null && _isPressed(m_oldMouse.LeftButton()));
	}

	public static boolean IsRightMouseButtonPress()
	{
		return m_newMouse != null && _isPressed(m_newMouse.RightButton()) && !(m_oldMouse != null && _isPressed(m_oldMouse.RightButton()));
	}

	static boolean _isMiddleMouseButtonPress()
	{
		return m_newMouse != null && _isPressed(m_newMouse.MiddleButton()) && !(m_oldMouse != null && _isPressed(m_oldMouse.MiddleButton()));
	}

	public static boolean IsAnyMouseButtonPress()
	{
		return IsLeftMouseButtonPress() || IsRightMouseButtonPress() || _isMiddleMouseButtonPress();
	}

	public static boolean IsAnyMouseButtonDown()
	{
		return m_newMouse != null && (_isPressed(m_newMouse.LeftButton()) || _isPressed(m_newMouse.RightButton()) || _isPressed(m_newMouse.MiddleButton()));
	}

	public static boolean IsMouseJustMoved()
	{
		// Needs two mouse snapshots, so this stays false until Update has read the mouse twice.
		return m_newMouse != null && m_oldMouse != null && (m_newMouse.X() != m_oldMouse.X() || m_newMouse.Y() != m_oldMouse.Y());
	}

	// the wheel move of this frame (LWJGL units, positive up)
	public static int MouseWheel()
	{
		// The difference of two running wheel totals; 0 while either snapshot is missing.
		return m_newMouse != null && m_oldMouse != null ? m_newMouse.ScrollWheelValue() - m_oldMouse.ScrollWheelValue() : 0;
	}

	public static boolean IsJustMouseWheelUp()
	{
		return MouseWheel() > 0;
	}

	public static boolean IsJustMouseWheelDown()
	{
		return MouseWheel() < 0;
	}

	static Vector2 _mouseInGame()
	{
		// With no mouse snapshot, the position is a zero vector.
		return m_newMouse != null ? FlxG.WindowToGame(m_newMouse.X(), m_newMouse.Y()) : new Vector2();
	}

	public static float MouseX()
	{
		return _mouseInGame().X;
	}

	public static float MouseY()
	{
		return _mouseInGame().Y;
	}

	// where the cursor sprite is drawn: the same screen position (callers subtract FlxG.scroll for the world)
	public static float MouseSpriteX()
	{
		// Returns exactly MouseX; no scroll is applied here.
		return MouseX();
	}

	public static float MouseSpriteY()
	{
		return MouseY();
	}

	// ------------------------------------------------------------
	// text entry
	// ------------------------------------------------------------
	static boolean _isShiftDown()
	{
		return IsKeyDown(Keys.LeftShift) || IsKeyDown(Keys.RightShift);
	}

	// a new press of a digit key (top row or numpad)
	public static boolean IsNewIntergerKeyPress(ref<Integer> _outDigit)
	{
		for (int digit = 0; digit <= 9; digit++)
		{
			// Each digit tests the top row and then the numpad. The lowest digit pressed in the
			// frame wins.
			if (IsNewKeyPress(AllKeys[Keys.D0.ordinal() + digit]) || IsNewKeyPress(AllKeys[Keys.NumPad0.ordinal() + digit]))
			{
				_outDigit.set(digit);
				return true;
			}
		}
		return false;
	}

	public static boolean IsNewMinusKeyPress()
	{
		return IsNewKeyPress(Keys.OemMinus) || IsNewKeyPress(Keys.Subtract);
	}

	public static boolean IsNewFloatDotKeyPress()
	{
		return IsNewKeyPress(Keys.OemPeriod) || IsNewKeyPress(Keys.Decimal);
	}

	// the letter (or ' ') of a new key press, 0 when none; upper case while shift is down when asked
	public static char IsNewCharKeyPress(boolean _bShiftForUpperCase)
	{
		// Space is tested before the letters.
		if (IsNewKeyPress(Keys.Space))
			return ' ';
		for (int i = Keys.A.ordinal(); i <= Keys.Z.ordinal(); i++)
		{
			if (IsNewKeyPress(AllKeys[i]))
			{
				// The letter comes from the ordinal offset: Keys.C is two after Keys.A, giving 'a'
				// + 2 = 'c'.
				char c = (char)('a' + i - Keys.A.ordinal());
				// Shift is read as held, not as a new press.
				return (_bShiftForUpperCase && _isShiftDown()) ? Character.toUpperCase(c) : c;
			}
		}
		// The char 0 means no key.
		return 0;
	}

	// a letter, digit, space or punctuation of a new key press, 0 when none
	public static char GetNewKeyboardReadableKeyPress()
	{
		// The order of the checks decides which character wins when several keys are pressed in
		// one frame: letters and space, then digits, minus, numpad minus, dot, comma.
		char c = IsNewCharKeyPress(true);
		if (c != 0)
			return c;
		// Filled by IsNewIntergerKeyPress only when it returns true.
		ref<Integer> digit = new ref<Integer>(0);
		if (IsNewIntergerKeyPress(digit))
			return (char)('0' + digit.get());
		// Shift with the main-row minus gives '_'; the numpad Subtract below always gives '-'.
		if (IsNewKeyPress(Keys.OemMinus))
			return _isShiftDown() ? '_' : '-';
		if (IsNewKeyPress(Keys.Subtract))
			return '-';
		if (IsNewFloatDotKeyPress())
			return '.';
		if (IsNewKeyPress(Keys.OemComma))
			return ',';
		return 0;
	}
}
