package Microsoft.Xna.Framework.Input;

import org.lwjgl.input.Controller;

// The state of one gamepad for one frame, read through the GamePadMapper
public class GamePadState
{
	// compared with squared axis values and raw trigger values
	public static float ThumbstickThreshold = 0.25f;
	// compared with raw axis and POV values
	public static float ThumbstickThresholdSquared = 0.5f;

	boolean m_bConnected;
	boolean[] m_buttonsDown = new boolean[Buttons.values().length];
	GamePadThumbSticks m_thumbSticks = new GamePadThumbSticks();
	GamePadTriggers m_triggers = new GamePadTriggers();

	GamePadState(Controller _controller)
	{
		m_bConnected = (_controller != null);
		if (m_bConnected)
		{
			GamePadMapper mapper = GamePadMapper.Instance();
			for (Buttons b : Buttons.values())
			{
				m_buttonsDown[b.ordinal()] = (mapper.getGamePadItemState(b).getButtonState(_controller) == ButtonState.Pressed);
			}
			m_triggers.updateState(_controller);
		}
		m_thumbSticks.updateState(_controller);
	}

	public boolean IsConnected()
	{
		return m_bConnected;
	}

	public boolean IsButtonDown(Buttons _button)
	{
		return m_buttonsDown[_button.ordinal()];
	}

	public boolean IsButtonUp(Buttons _button)
	{
		return !m_buttonsDown[_button.ordinal()];
	}

	public GamePadThumbSticks ThumbSticks()
	{
		return m_thumbSticks;
	}

	public GamePadTriggers Triggers()
	{
		return m_triggers;
	}
}
