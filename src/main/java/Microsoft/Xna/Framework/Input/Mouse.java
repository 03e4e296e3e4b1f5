/*
 * Alternates between two MouseState buffers per frame id, as Keyboard does. It starts from index
 * 1, so the first new frame uses index 0. Each new frame calls updateGlobalDelta and then update
 * on the chosen buffer.
 */
package Microsoft.Xna.Framework.Input;

public class Mouse {

    protected static int LastGetStateFrameId = -1;
    protected static int m_stateId = 1;
    protected static MouseState[] m_mouseStates = new MouseState[] {new MouseState(),new MouseState()};

    public Mouse() {
    }

    public static MouseState GetState(int _frameId) {
        if( LastGetStateFrameId != _frameId ){
            m_stateId=( m_stateId + 1 ) % 2;
        }
        MouseState mouseState = m_mouseStates[m_stateId];
        if( LastGetStateFrameId != _frameId ){
            LastGetStateFrameId = _frameId;
            mouseState.updateGlobalDelta();
            mouseState.update();
        }
        return mouseState;
    }

    public static void SetPosition(int x, int y) {
        // Acts on the buffer most recently handed out, or on index 1 before any GetState call.
        m_mouseStates[m_stateId].setPosition(x, y);
    }
}
