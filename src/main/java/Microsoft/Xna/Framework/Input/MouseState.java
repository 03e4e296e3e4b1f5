/*
 * Mirrors the LWJGL mouse into a snapshot of button states, cursor position and wheel total.
 * updateGlobalDelta keeps static state shared by every instance: it fetches the graphics device
 * manager from the game, grabs the mouse in fullscreen and releases it otherwise, and adds
 * relative motion into global coordinates. update then copies the button states and takes the
 * position from those sums in fullscreen or from the absolute position otherwise, so it relies on
 * updateGlobalDelta having run first.
 */
package Microsoft.Xna.Framework.Input;

import Microsoft.Xna.Framework.Game;
import Microsoft.Xna.Framework.GraphicsDeviceManager;

public class MouseState {

    /**
     * Running sums of relative motion, e.g. deltas 3 then -1 leave 2.
     */
    static int GlobalX = 0;
    static int GlobalY = 0;
    static int GlobalWheel = 0;
    static boolean FullsreenHandling = false;
    static boolean MouseGrabed = false;
    static GraphicsDeviceManager Gdm = null;
    boolean m_bLeftButton = false;
    boolean m_bRightButton = false;
    boolean m_bMiddleButton = false;

    /**
     * Read once at construction.
     */
    int m_buttonCount = 0;

    public MouseState() {
        m_buttonCount = org.lwjgl.input.Mouse.getButtonCount();
    }

    public void updateGlobalDelta() {
        // The first call only fetches the manager, so the fullscreen flag keeps its old value
        // until the next call.
        if (Gdm == null) {
            Gdm = Game.Instance().getGraphicDeviceManager();
        } else {
            FullsreenHandling = Gdm.IsFullScreen();
        }
        // setGrabbed is called only when the wanted grab state differs from the recorded one.
        if (FullsreenHandling != MouseGrabed) {
            if (FullsreenHandling) {
                org.lwjgl.input.Mouse.setGrabbed(true);
                MouseGrabed = true;
            } else {
                org.lwjgl.input.Mouse.setGrabbed(false);
                MouseGrabed = false;
            }
        }
        GlobalX += org.lwjgl.input.Mouse.getDX();
        GlobalY += org.lwjgl.input.Mouse.getDY();
    }

    public void update() {
        if (m_buttonCount >= 0) {
            m_bLeftButton = org.lwjgl.input.Mouse.isButtonDown(0);
        }
        if (m_buttonCount >= 1) {
            m_bRightButton = org.lwjgl.input.Mouse.isButtonDown(1);
        }
        if (m_buttonCount >= 2) {
            m_bMiddleButton = org.lwjgl.input.Mouse.isButtonDown(2);
        }
        if (FullsreenHandling) {
            X = GlobalX;
            Y = GlobalY;
        } else {
            X = org.lwjgl.input.Mouse.getX();
            Y = org.lwjgl.input.Mouse.getY();
        }
        // Wheel deltas add into a shared total, e.g. 120 then -120 return it to 0.
        if (org.lwjgl.input.Mouse.hasWheel()) {
            GlobalWheel += org.lwjgl.input.Mouse.getDWheel();
            this.ScrollWheelValue = GlobalWheel;
        }
    }

    public void setPosition(int x, int y) {
    }

    public ButtonState LeftButton() {
        if (m_bLeftButton) {
            return ButtonState.Pressed;
        } else {
            return ButtonState.Released;
        }
    }

    public ButtonState MiddleButton() {
        if (m_bMiddleButton) {
            return ButtonState.Pressed;
        } else {
            return ButtonState.Released;
        }
    }

    public ButtonState RightButton() {
        if (m_bRightButton) {
            return ButtonState.Pressed;
        } else {
            return ButtonState.Released;
        }
    }
    int ScrollWheelValue = 0;
    int X;
    ButtonState XButton1;
    ButtonState XButton2;
    int Y;

    public int ScrollWheelValue() {
        return ScrollWheelValue;
    }

    public int X() {
        return X;
    }

    public ButtonState XButton1() {
        return XButton1;
    }

    public ButtonState XButton2() {
        return XButton2;
    }

    public int Y() {
        return Y;
    }
}
