/*
 * Checks how GamePadMapper builds its button map from a KeyMapping document: defaults for the
 * running OS, a custom block picked by pad name, and rebinding at run time, with GamePadState then
 * reading a fake pad through that map.
 */
package Microsoft.Xna.Framework.Input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Microsoft.Xna.Framework.Content.XDocument;

import SSS.Util.Utility;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;

public class GamePadMapperTest
{
	/**
	 * The second defaults block uses the OS the tests run on, so it applies; the OtherOs block is
	 * expected not to, which leaves X unmapped.
	 */
	static final String Os = String.valueOf(Utility.GetOsType());
	static final Document KeyMapping = XDocument.Parse(
		"<KeyMapping><DefaultGamepadMappings>"
		+ "<GamepadMappings os=\"OtherOs\"><GamepadMapping id=\"X\" value=\"Button09\"/></GamepadMappings>"
		+ "<GamepadMappings os=\"" + Os + "\"><GamepadMapping id=\"A\" value=\"Button02\"/><GamepadMapping id=\"B\" value=\"Button03\"/></GamepadMappings>"
		+ "</DefaultGamepadMappings><CustomGamepadMappings>"
		+ "<GamepadMappings force=\"0\" name=\"Test Pad\" os=\"" + Os + "\"><GamepadMapping id=\"B\" value=\"PovX_pos\"/></GamepadMappings>"
		+ "</CustomGamepadMappings></KeyMapping>");

	@After
	public void restore()
	{
		// The mapper is a shared singleton, so after each test the real config/KeyMapping.xml is
		// loaded again and later tests don't see these mappings.
		GamePadMapper.Instance().loadMappings(XDocument.Instance().loadDocument("config/KeyMapping.xml"), null);
	}

	// the defaults of this OS apply, then the custom mapping saved under the pad's name
	@Test
	public void defaultsOfThisOsThenCustomMappingOfThePad()
	{
		GamePadMapper mapper = GamePadMapper.Instance();
		// The Test Pad custom block overrides only B (PovX_pos), so A keeps its default Button02.
		mapper.loadMappings(KeyMapping, "Test Pad");
		assertEquals(GamePadItemState.GamePadItemType.Button02, mapper.getGamePadItemState(Buttons.A).itemType());
		assertEquals(GamePadItemState.GamePadItemType.PovX_pos, mapper.getGamePadItemState(Buttons.B).itemType());
		assertEquals(GamePadItemState.GamePadItemType.None, mapper.getGamePadItemState(Buttons.X).itemType());

		// A pad name with no custom block brings B back to its default Button03, showing a reload
		// drops the previous pad's custom mapping.
		mapper.loadMappings(KeyMapping, "Another Pad");
		assertEquals(GamePadItemState.GamePadItemType.Button03, mapper.getGamePadItemState(Buttons.B).itemType());
	}

	// physical button 2 (index 1) is the logical A; a rebinding moves it
	@Test
	public void physicalButtonReadsAsItsMappedButton()
	{
		GamePadMapper mapper = GamePadMapper.Instance();
		mapper.loadMappings(KeyMapping, null);
		boolean[] buttons = new boolean[4];
		buttons[1] = true;
		GamePadState state = new GamePadState(FakeController.Create("Test Pad", buttons, new float[2]));
		assertTrue(state.IsButtonDown(Buttons.A));
		assertTrue(state.IsButtonUp(Buttons.B));

		// Y now takes Button02 and A is set to None, so the same pressed index 1 should read as Y
		// and not as A.
		mapper.changeMapping(Buttons.Y, GamePadItemState.GamePadItemType.Button02);
		mapper.changeMapping(Buttons.A, GamePadItemState.GamePadItemType.None);
		state = new GamePadState(FakeController.Create("Test Pad", buttons, new float[2]));
		assertTrue(state.IsButtonDown(Buttons.Y));
		assertFalse(state.IsButtonDown(Buttons.A));
	}
}
