/*
 * Keeps a snapshot of which keys are held, as an array of up flags indexed by LWJGL key code. A
 * static table maps each supported Keys value to its code. The constructor sizes the array from
 * the largest code in that table, and updateState polls LWJGL for every mapped code. IsKeyDown and
 * IsKeyUp look keys up through the same table, so any key outside it reads as up.
 */
package Microsoft.Xna.Framework.Input;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class KeyboardState {
    /**
     * Filled by an instance initializer inside an anonymous HashMap subclass, which needs the
     * serialVersionUID because HashMap is Serializable. Every value doubles as an index into
     * m_keyUpFlags. All entries are in place before any KeyboardState exists, which lets the
     * constructor size the arrays from them.
     */
    static HashMap<Keys, Integer> KeysToLWJGL = new HashMap<Keys, Integer>() {
        private static final long serialVersionUID = 1L;

        {
            put(Keys.Escape,org.lwjgl.input.Keyboard.KEY_ESCAPE);
            put(Keys.Tab,org.lwjgl.input.Keyboard.KEY_TAB);
            put(Keys.Back,org.lwjgl.input.Keyboard.KEY_BACK);
            put(Keys.OemComma,org.lwjgl.input.Keyboard.KEY_COMMA);
            put(Keys.OemPeriod,org.lwjgl.input.Keyboard.KEY_PERIOD);
            put(Keys.Decimal,org.lwjgl.input.Keyboard.KEY_DECIMAL);
            put(Keys.A, org.lwjgl.input.Keyboard.KEY_A);
            put(Keys.B, org.lwjgl.input.Keyboard.KEY_B);
            put(Keys.C, org.lwjgl.input.Keyboard.KEY_C);
            put(Keys.D, org.lwjgl.input.Keyboard.KEY_D);
            put(Keys.E, org.lwjgl.input.Keyboard.KEY_E);
            put(Keys.F, org.lwjgl.input.Keyboard.KEY_F);
            put(Keys.G, org.lwjgl.input.Keyboard.KEY_G);
            put(Keys.H, org.lwjgl.input.Keyboard.KEY_H);
            put(Keys.I, org.lwjgl.input.Keyboard.KEY_I);
            put(Keys.J, org.lwjgl.input.Keyboard.KEY_J);
            put(Keys.K, org.lwjgl.input.Keyboard.KEY_K);
            put(Keys.L, org.lwjgl.input.Keyboard.KEY_L);
            put(Keys.M, org.lwjgl.input.Keyboard.KEY_M);
            put(Keys.N, org.lwjgl.input.Keyboard.KEY_N);
            put(Keys.O, org.lwjgl.input.Keyboard.KEY_O);
            put(Keys.P, org.lwjgl.input.Keyboard.KEY_P);
            put(Keys.Q, org.lwjgl.input.Keyboard.KEY_Q);
            put(Keys.R, org.lwjgl.input.Keyboard.KEY_R);
            put(Keys.S, org.lwjgl.input.Keyboard.KEY_S);
            put(Keys.T, org.lwjgl.input.Keyboard.KEY_T);
            put(Keys.U, org.lwjgl.input.Keyboard.KEY_U);
            put(Keys.V, org.lwjgl.input.Keyboard.KEY_V);
            put(Keys.W, org.lwjgl.input.Keyboard.KEY_W);
            put(Keys.X, org.lwjgl.input.Keyboard.KEY_X);
            put(Keys.Y, org.lwjgl.input.Keyboard.KEY_Y);
            put(Keys.Z, org.lwjgl.input.Keyboard.KEY_Z);
            put(Keys.NumPad0, org.lwjgl.input.Keyboard.KEY_NUMPAD0);
            put(Keys.NumPad1, org.lwjgl.input.Keyboard.KEY_NUMPAD1);
            put(Keys.NumPad2, org.lwjgl.input.Keyboard.KEY_NUMPAD2);
            put(Keys.NumPad3, org.lwjgl.input.Keyboard.KEY_NUMPAD3);
            put(Keys.NumPad4, org.lwjgl.input.Keyboard.KEY_NUMPAD4);
            put(Keys.NumPad5, org.lwjgl.input.Keyboard.KEY_NUMPAD5);
            put(Keys.NumPad6, org.lwjgl.input.Keyboard.KEY_NUMPAD6);
            put(Keys.NumPad7, org.lwjgl.input.Keyboard.KEY_NUMPAD7);
            put(Keys.NumPad8, org.lwjgl.input.Keyboard.KEY_NUMPAD8);
            put(Keys.NumPad9, org.lwjgl.input.Keyboard.KEY_NUMPAD9);
            put(Keys.D0, org.lwjgl.input.Keyboard.KEY_0);
            put(Keys.D1, org.lwjgl.input.Keyboard.KEY_1);
            put(Keys.D2, org.lwjgl.input.Keyboard.KEY_2);
            put(Keys.D3, org.lwjgl.input.Keyboard.KEY_3);
            put(Keys.D4, org.lwjgl.input.Keyboard.KEY_4);
            put(Keys.D5, org.lwjgl.input.Keyboard.KEY_5);
            put(Keys.D6, org.lwjgl.input.Keyboard.KEY_6);
            put(Keys.D7, org.lwjgl.input.Keyboard.KEY_7);
            put(Keys.D8, org.lwjgl.input.Keyboard.KEY_8);
            put(Keys.D9, org.lwjgl.input.Keyboard.KEY_9);
            put(Keys.F1, org.lwjgl.input.Keyboard.KEY_F1);
            put(Keys.F2, org.lwjgl.input.Keyboard.KEY_F2);
            put(Keys.F3, org.lwjgl.input.Keyboard.KEY_F3);
            put(Keys.F4, org.lwjgl.input.Keyboard.KEY_F4);
            put(Keys.F5, org.lwjgl.input.Keyboard.KEY_F5);
            put(Keys.F6, org.lwjgl.input.Keyboard.KEY_F6);
            put(Keys.F7, org.lwjgl.input.Keyboard.KEY_F7);
            put(Keys.F8, org.lwjgl.input.Keyboard.KEY_F8);
            put(Keys.F9, org.lwjgl.input.Keyboard.KEY_F9);
            put(Keys.F10, org.lwjgl.input.Keyboard.KEY_F10);
            put(Keys.F11, org.lwjgl.input.Keyboard.KEY_F11);
            put(Keys.F12, org.lwjgl.input.Keyboard.KEY_F12);
            put(Keys.Up, org.lwjgl.input.Keyboard.KEY_UP);
            put(Keys.Down, org.lwjgl.input.Keyboard.KEY_DOWN);
            put(Keys.Left, org.lwjgl.input.Keyboard.KEY_LEFT);
            put(Keys.Right, org.lwjgl.input.Keyboard.KEY_RIGHT);
            put(Keys.Space, org.lwjgl.input.Keyboard.KEY_SPACE);
            put(Keys.Enter, org.lwjgl.input.Keyboard.KEY_RETURN);
            put(Keys.LeftShift, org.lwjgl.input.Keyboard.KEY_LSHIFT);
            put(Keys.RightShift, org.lwjgl.input.Keyboard.KEY_RSHIFT);
            put(Keys.LeftControl, org.lwjgl.input.Keyboard.KEY_LCONTROL);
            put(Keys.RightControl, org.lwjgl.input.Keyboard.KEY_RCONTROL);
            // LWJGL names the Alt keys LMENU and RMENU.
            put(Keys.LeftAlt, org.lwjgl.input.Keyboard.KEY_LMENU);
            put(Keys.RightAlt, org.lwjgl.input.Keyboard.KEY_RMENU);
            put(Keys.Multiply,org.lwjgl.input.Keyboard.KEY_MULTIPLY);
            put(Keys.OemMinus, org.lwjgl.input.Keyboard.KEY_MINUS);
            put(Keys.Subtract, org.lwjgl.input.Keyboard.KEY_SUBTRACT);
            put(Keys.Divide,org.lwjgl.input.Keyboard.KEY_DIVIDE);
            put(Keys.Delete, org.lwjgl.input.Keyboard.KEY_DELETE);
            put(Keys.Insert, org.lwjgl.input.Keyboard.KEY_INSERT);
        }
    };
    /**
     * Shared array length for every instance. It is -1 until the first constructor call computes
     * it, and it is not recomputed afterwards.
     */
    static int KeyFlagsSize = -1;
    private boolean[] m_keyUpFlags = null;

    public KeyboardState() {
        // Only the first construction scans the table. If the largest code is M, the length
        // becomes M + 1, so index M is valid.
        if (KeyFlagsSize < 0) {
            int maxId = 0;
            for (Map.Entry<Keys, Integer> keys : KeysToLWJGL.entrySet()) {
                int value = keys.getValue();
                if (value > maxId) {
                    maxId = value;
                }
            }
            KeyFlagsSize = maxId + 1;
        }
        m_keyUpFlags = new boolean[KeyFlagsSize];
        // Flags start true, so a state that has never been updated reports every key up.
        Arrays.fill(m_keyUpFlags, true);
    }

    /**
     * A key absent from the table returns false here and true from IsKeyUp, so the two methods
     * stay opposite for any key.
     */
    public boolean IsKeyDown(Keys key) {
        if (KeysToLWJGL.containsKey(key)) {
            return !m_keyUpFlags[KeysToLWJGL.get(key)];
        }
        return false;
    }

    public boolean IsKeyUp(Keys key) {
        if (KeysToLWJGL.containsKey(key)) {
            return m_keyUpFlags[KeysToLWJGL.get(key)];
        }
        return true;
    }

    /**
     * Only mapped codes are written, and all other slots keep their initial true.
     * Keyboard.GetState calls this once for each new frame id.
     */
    public void updateState() {
        for (Map.Entry<Keys, Integer> keys : KeysToLWJGL.entrySet()) {
            int value = keys.getValue();
            // A flag is true when LWJGL reports the key not held. The statement after the loop
            // then ANDs in the underline check on the minus slot. If minus is up (true) and
            // underline is held, true & false gives false, so OemMinus reads down.
            m_keyUpFlags[value] = !org.lwjgl.input.Keyboard.isKeyDown(value);
        }
        // on X11 LWJGL names Shift+minus after its shifted sign, underline
        m_keyUpFlags[org.lwjgl.input.Keyboard.KEY_MINUS] &= !org.lwjgl.input.Keyboard.isKeyDown(org.lwjgl.input.Keyboard.KEY_UNDERLINE);
    }
}
