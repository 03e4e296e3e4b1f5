/*
 * Reads the two mapped trigger values as magnitudes. Left and Right report zero until the static
 * m_bActive latch, shared by all instances, has seen both values below
 * GamePadState.ThumbstickThreshold in one poll.
 */
package Microsoft.Xna.Framework.Input;

import org.lwjgl.input.Controller;

public class GamePadTriggers {
    float m_left = 0f;
    float m_right = 0f;

    // Triggers read as zero until they have been seen released once
    static boolean m_bActive = false;

    public GamePadTriggers() {
    }

    public void updateState(Controller _controller) {
       if (_controller != null) {
           m_left = GamePadMapper.Instance().getGamePadItemState(Buttons.LeftTrigger).getFloatState(_controller);
           m_right = GamePadMapper.Instance().getGamePadItemState(Buttons.RightTrigger).getFloatState(_controller);
           // A negative reading is flipped, so -0.4 is kept as 0.4. A null controller leaves the
           // last values in place.
           if (m_right < 0)
               m_right *= -1;
           if (m_left < 0)
               m_left *= -1;
           if (m_bActive == false
                   && m_left < GamePadState.ThumbstickThreshold
                   && m_right < GamePadState.ThumbstickThreshold) {
               m_bActive = true;
           }
       }

   }

    public float Left() {
        return m_bActive?m_left:0;
    }
    public float Right() {
        return m_bActive?m_right:0;
    }
}
