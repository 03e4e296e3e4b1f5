/*
 * Turns a controller's mapped stick directions into left and right stick vectors, one poll per
 * updateState call. Each poll goes into the m_next vectors first. They are copied to the public
 * vectors only once the static m_bActive latch is set. The latch sets the first time all four
 * staged components fall inside the threshold together. Left and Right return the live vector
 * objects, so a caller holding one sees later polls in place.
 */
package Microsoft.Xna.Framework.Input;

import Microsoft.Xna.Framework.Vector2;

import org.lwjgl.input.Controller;

public class GamePadThumbSticks {

    Vector2 m_leftThumbstick = new Vector2(0);
    Vector2 m_rightThumbstick = new Vector2(0);

    /**
     * Written on every poll, even while the latch is off, so the centered test always sees the
     * newest reading.
     */
    Vector2 m_nextLeftThumbstick = new Vector2(0);
    Vector2 m_nextRightThumbstick = new Vector2(0);
    // Sticks are ignored until they have been seen centered once
    static boolean m_bActive = false;

    public GamePadThumbSticks() {
    }

    public void updateState(Controller _controller) {
        if (_controller != null) {
            // Each axis is the sum of the float states of its two opposite directions, as
            // GamePadMapper maps them.
            m_nextLeftThumbstick.X = GamePadMapper.Instance().getGamePadItemState(Buttons.LeftThumbstickLeft).getFloatState(_controller) + GamePadMapper.Instance().getGamePadItemState(Buttons.LeftThumbstickRight).getFloatState(_controller);
            m_nextLeftThumbstick.Y = GamePadMapper.Instance().getGamePadItemState(Buttons.LeftThumbstickUp).getFloatState(_controller) + GamePadMapper.Instance().getGamePadItemState(Buttons.LeftThumbstickDown).getFloatState(_controller);
            m_nextRightThumbstick.X = GamePadMapper.Instance().getGamePadItemState(Buttons.RightThumbstickLeft).getFloatState(_controller) + GamePadMapper.Instance().getGamePadItemState(Buttons.RightThumbstickRight).getFloatState(_controller);
            m_nextRightThumbstick.Y = GamePadMapper.Instance().getGamePadItemState(Buttons.RightThumbstickUp).getFloatState(_controller) + GamePadMapper.Instance().getGamePadItemState(Buttons.RightThumbstickDown).getFloatState(_controller);
            // Y is negated, so a raw sum of 0.5 is stored as -0.5.
            m_nextLeftThumbstick.Y *= -1;
            m_nextRightThumbstick.Y *= -1;
            // Each component is squared before the test, so 0.3 is compared as 0.09 against
            // GamePadState.ThumbstickThreshold. m_bActive is static, so once any instance sets it,
            // every instance copies.
            if (m_bActive == false
                    && m_nextLeftThumbstick.X * m_nextLeftThumbstick.X < GamePadState.ThumbstickThreshold
                    && m_nextLeftThumbstick.Y * m_nextLeftThumbstick.Y < GamePadState.ThumbstickThreshold
                    && m_nextRightThumbstick.X * m_nextRightThumbstick.X < GamePadState.ThumbstickThreshold
                    && m_nextRightThumbstick.Y * m_nextRightThumbstick.Y < GamePadState.ThumbstickThreshold) {
                m_bActive = true;
            }
            if (m_bActive) {
                m_leftThumbstick.X = m_nextLeftThumbstick.X;
                m_leftThumbstick.Y = m_nextLeftThumbstick.Y;
                m_rightThumbstick.X = m_nextRightThumbstick.X;
                m_rightThumbstick.Y = m_nextRightThumbstick.Y;
            }
        } else {
            // A null controller zeroes the public sticks but leaves the staged values and the
            // latch as they were.
            m_leftThumbstick.X = 0;
            m_leftThumbstick.Y = 0;
            m_rightThumbstick.X = 0;
            m_rightThumbstick.Y = 0;
        }
    }

    public Vector2 Left() {
        return m_leftThumbstick;
    }

    public Vector2 Right() {
        return m_rightThumbstick;
    }
}
