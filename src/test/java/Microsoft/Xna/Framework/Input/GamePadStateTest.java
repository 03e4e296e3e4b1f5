package Microsoft.Xna.Framework.Input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Microsoft.Xna.Framework.Content.XDocument;
import Microsoft.Xna.Framework.PlayerIndex;

import org.junit.After;
import org.junit.Test;

public class GamePadStateTest
{
	@After
	public void restore()
	{
		GamePadMapper.Instance().loadMappings(XDocument.Instance().loadDocument("config/KeyMapping.xml"), null);
	}

	static GamePadState _stateWithAxes(float _x, float _y)
	{
		return new GamePadState(FakeController.Create("Test Pad", new boolean[4], new float[] { _x, _y }));
	}

	// an axis reads Pressed only past the threshold: raw value for a half axis (inverted or not), squared value for a whole one
	@Test
	public void axisIsPressedOnlyPastTheThreshold()
	{
		GamePadMapper.Instance().changeMapping(Buttons.LeftThumbstickRight, GamePadItemState.GamePadItemType.Axis_01_pos);
		GamePadMapper.Instance().changeMapping(Buttons.LeftThumbstickUp, GamePadItemState.GamePadItemType.Axis_02);
		assertTrue(_stateWithAxes(0.4f, -0.4f).IsButtonUp(Buttons.LeftThumbstickRight));
		assertTrue(_stateWithAxes(0.4f, -0.4f).IsButtonUp(Buttons.LeftThumbstickUp));
		assertTrue(_stateWithAxes(0.6f, -0.6f).IsButtonDown(Buttons.LeftThumbstickRight));
		assertTrue(_stateWithAxes(0.6f, -0.6f).IsButtonDown(Buttons.LeftThumbstickUp));
		assertTrue(_stateWithAxes(-0.6f, 0f).IsButtonUp(Buttons.LeftThumbstickRight));
		GamePadMapper.Instance().changeMapping(Buttons.A, GamePadItemState.GamePadItemType.Axis_01_pos_inv);
		assertTrue(_stateWithAxes(0.6f, 0f).IsButtonDown(Buttons.A));
		assertEquals(0.6f, _stateWithAxes(0.6f, 0f).ThumbSticks().Left().X, 0.001f);
	}

	// only pads whose lower-cased name holds a listed name count, never a virtual one; without one the state is disconnected
	@Test
	public void onlyListedPadsAreValid()
	{
		GamePad gamePad = GamePad.Instance();
		assertFalse(GamePad.GetState(PlayerIndex.Four).IsConnected());
		gamePad.m_validNames.add("gamepad");
		assertTrue(gamePad.isValidPartialGamepadName("USB GamePad 2"));
		assertFalse(gamePad.isValidPartialGamepadName("Virtual Gamepad"));
		assertFalse(gamePad.isValidPartialGamepadName("AT Keyboard"));
		gamePad.m_validNames.remove("gamepad");
		assertTrue(new GamePadState(null).IsButtonUp(Buttons.A));
	}
}
