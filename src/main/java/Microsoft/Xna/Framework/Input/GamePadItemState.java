/*
 * Turns one selectable gamepad input into readings from an LWJGL Controller. The input can be a
 * numbered button, a whole axis, one direction of an axis (optionally sign-flipped), the Z or RZ
 * axis, or a POV hat direction. Each instance holds one GamePadItemType, which can be replaced at
 * any time. getButtonState reduces that input to Pressed or Released, and getFloatState reduces it
 * to a float. Both switch on the type and delegate to private helpers that check the index against
 * the controller's reported button or axis count. Z and POV reads are wrapped so that an exception
 * yields Released or 0.
 */
package Microsoft.Xna.Framework.Input;

import java.util.HashMap;

import org.lwjgl.input.Controller;

public class GamePadItemState {

	/**
	 * Static lookup from a zero-based controller button index to its Button enum value, built in
	 * an anonymous HashMap subclass's instance initializer. Only indices 0 to 29 are present, so
	 * any other index, and every axis or POV type, gets null from get. The map is public, static
	 * and mutable, so every caller shares whatever changes are made to it.
	 */
	public static HashMap<Integer, GamePadItemType> IdButtonToGamePadItemTypeButton = new HashMap<Integer, GamePadItemType>() {
		// The anonymous subclass inherits HashMap's Serializable, so it declares its own serial
		// version id.
		private static final long serialVersionUID = 1L;

		{
			put(0, GamePadItemType.Button01);
			put(1, GamePadItemType.Button02);
			put(2, GamePadItemType.Button03);
			put(3, GamePadItemType.Button04);
			put(4, GamePadItemType.Button05);
			put(5, GamePadItemType.Button06);
			put(6, GamePadItemType.Button07);
			put(7, GamePadItemType.Button08);
			put(8, GamePadItemType.Button09);
			put(9, GamePadItemType.Button10);
			put(10, GamePadItemType.Button11);
			put(11, GamePadItemType.Button12);
			put(12, GamePadItemType.Button13);
			put(13, GamePadItemType.Button14);
			put(14, GamePadItemType.Button15);
			put(15, GamePadItemType.Button16);
			put(16, GamePadItemType.Button17);
			put(17, GamePadItemType.Button18);
			put(18, GamePadItemType.Button19);
			put(19, GamePadItemType.Button20);
			put(20, GamePadItemType.Button21);
			put(21, GamePadItemType.Button22);
			put(22, GamePadItemType.Button23);
			put(23, GamePadItemType.Button24);
			put(24, GamePadItemType.Button25);
			put(25, GamePadItemType.Button26);
			put(26, GamePadItemType.Button27);
			put(27, GamePadItemType.Button28);
			put(28, GamePadItemType.Button29);
			put(29, GamePadItemType.Button30);
		}
	};

	/**
	 * Button01 to Button30 map to button indices 0 to 29. Axis_01 to Axis_08 map to axis indices 0
	 * to 7. The _pos and _neg variants read only one direction of an axis, and _inv flips the sign
	 * of the float result. Inverted variants exist only for axes 1 to 4. None matches no case, so
	 * it reads as Released or 0.
	 */
	public enum GamePadItemType {
		Button01, Button02, Button03, Button04, Button05, Button06,
		Button07, Button08, Button09, Button10, Button11, Button12,
		Button13, Button14, Button15, Button16,
		Button17, Button18, Button19, Button20,
		Button21, Button22, Button23, Button24, Button25, Button26, Button27,
		Button28, Button29, Button30,
		Axis_01, Axis_02, Axis_03, Axis_04, Axis_05, Axis_06, Axis_07, Axis_08, Axis_01_pos, Axis_01_neg, Axis_02_pos,
		Axis_02_neg, Axis_03_pos, Axis_03_neg, Axis_04_pos, Axis_04_neg, Axis_05_pos, Axis_05_neg, Axis_06_pos,
		Axis_06_neg, Axis_07_pos, Axis_07_neg, Axis_08_pos, Axis_08_neg, Axis_01_pos_inv, Axis_01_neg_inv,
		Axis_02_pos_inv, Axis_02_neg_inv, Axis_03_pos_inv, Axis_03_neg_inv, Axis_04_pos_inv, Axis_04_neg_inv, Axis_Z,
		Axis_RZ, Axis_Z_pos, Axis_Z_neg, PovX_pos, PovX_neg, PovY_pos, PovY_neg, None
	};

	/**
	 * The single selected input; every read switches on this value, so changeItemType takes effect
	 * on the next call.
	 */
	GamePadItemType m_gamepadItemType;

	public GamePadItemState(GamePadItemType _type) {
		this.m_gamepadItemType = _type;
	}

	public void changeItemType(GamePadItemType _newType) {
		this.m_gamepadItemType = _newType;
	}

	public GamePadItemType itemType() {
		return this.m_gamepadItemType;
	}

	/**
	 * Returns Released rather than asking the controller when the index is not below the reported
	 * button count. This keeps a layout that names a high button usable on a pad with fewer
	 * buttons.
	 */
	private ButtonState getButtonState(Controller _controller, int btnId, int buttonCount) {
		if (btnId < buttonCount) {
			return _controller.isButtonPressed(btnId) ? ButtonState.Pressed : ButtonState.Released;
		}
		return ButtonState.Released;
	}

	// An axis counts as pressed once its squared deflection reaches the thumbstick threshold
	private ButtonState getAxisButtonState(Controller _controller, int axisId) {
		// An out-of-range axis index falls through to Released instead of being passed to
		// getAxisValue.
		if (axisId < _controller.getAxisCount()) {
			if ((_controller.getAxisValue(axisId) * _controller.getAxisValue(axisId)) < GamePadState.ThumbstickThreshold)
				return ButtonState.Released;
			else
				return ButtonState.Pressed;
		}
		return ButtonState.Released;
	}

	/**
	 * Package-private digital read of the selected input. Whole axes compare their squared value
	 * against ThumbstickThreshold. Half axes, Z halves and POV directions compare the raw signed
	 * value against ThumbstickThresholdSquared in the chosen direction. The button count is
	 * fetched once up front and shared by all button cases.
	 */
	ButtonState getButtonState(Controller _controller) {
		int buttonCount = _controller.getButtonCount();
		switch (this.m_gamepadItemType) {
		case Button01:
			return getButtonState(_controller, 0, buttonCount);

		case Button02:
			return getButtonState(_controller, 1, buttonCount);

		case Button03:
			return getButtonState(_controller, 2, buttonCount);

		case Button04:
			return getButtonState(_controller, 3, buttonCount);

		case Button05:
			return getButtonState(_controller, 4, buttonCount);

		case Button06:
			return getButtonState(_controller, 5, buttonCount);

		case Button07:
			return getButtonState(_controller, 6, buttonCount);

		case Button08:
			return getButtonState(_controller, 7, buttonCount);

		case Button09:
			return getButtonState(_controller, 8, buttonCount);

		case Button10:
			return getButtonState(_controller, 9, buttonCount);

		case Button11:
			return getButtonState(_controller, 10, buttonCount);

		case Button12:
			return getButtonState(_controller, 11, buttonCount);

		case Button13:
			return getButtonState(_controller, 12, buttonCount);

		case Button14:
			return getButtonState(_controller, 13, buttonCount);

		case Button15:
			return getButtonState(_controller, 14, buttonCount);

		case Button16:
			return getButtonState(_controller, 15, buttonCount);

		case Button17:
			return getButtonState(_controller, 16, buttonCount);

		case Button18:
			return getButtonState(_controller, 17, buttonCount);

		case Button19:
			return getButtonState(_controller, 18, buttonCount);

		case Button20:
			return getButtonState(_controller, 19, buttonCount);

		case Button21:
			return getButtonState(_controller, 20, buttonCount);

		case Button22:
			return getButtonState(_controller, 21, buttonCount);

		case Button23:
			return getButtonState(_controller, 22, buttonCount);

		case Button24:
			return getButtonState(_controller, 23, buttonCount);

		case Button25:
			return getButtonState(_controller, 24, buttonCount);

		case Button26:
			return getButtonState(_controller, 25, buttonCount);

		case Button27:
			return getButtonState(_controller, 26, buttonCount);

		case Button28:
			return getButtonState(_controller, 27, buttonCount);

		case Button29:
			return getButtonState(_controller, 28, buttonCount);

		case Button30:
			return getButtonState(_controller, 29, buttonCount);

		case Axis_01:
			return getAxisButtonState(_controller, 0);

		case Axis_02:
			return getAxisButtonState(_controller, 1);

		case Axis_03:
			return getAxisButtonState(_controller, 2);

		case Axis_04:
			return getAxisButtonState(_controller, 3);

		case Axis_05:
			return getAxisButtonState(_controller, 4);

		case Axis_06:
			return getAxisButtonState(_controller, 5);

		case Axis_07:
			return getAxisButtonState(_controller, 6);

		case Axis_08:
			return getAxisButtonState(_controller, 7);

		// Inverted and plain variants share a case because inversion only changes the sign of a
		// float. The sign makes no difference to whether the deflection passed the threshold, so
		// both report Pressed under the same condition.
		case Axis_01_pos_inv:
		case Axis_01_pos:
			// getFloatState returns exactly 0 unless the axis exists and is past the threshold in
			// the requested direction. A non-zero result is therefore the press test, and the
			// factor of 1 has no effect here.
			if (getFloatState(_controller, 0, true, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		case Axis_01_neg_inv:
		case Axis_01_neg:
			if (getFloatState(_controller, 0, false, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		case Axis_02_pos_inv:
		case Axis_02_pos:
			if (getFloatState(_controller, 1, true, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		case Axis_02_neg_inv:
		case Axis_02_neg:
			if (getFloatState(_controller, 1, false, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		case Axis_03_pos_inv:
		case Axis_03_pos:
			if (getFloatState(_controller, 2, true, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		case Axis_03_neg_inv:
		case Axis_03_neg:
			if (getFloatState(_controller, 2, false, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		case Axis_04_pos_inv:
		case Axis_04_pos:
			if (getFloatState(_controller, 3, true, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		case Axis_04_neg_inv:
		case Axis_04_neg:
			if (getFloatState(_controller, 3, false, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		// Axes 5 to 8 have no inverted variants, so these cases stand alone without a fall-through
		// label.
		case Axis_05_pos:
			if (getFloatState(_controller, 4, true, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		case Axis_05_neg:
			if (getFloatState(_controller, 4, false, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		case Axis_06_pos:
			if (getFloatState(_controller, 5, true, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		case Axis_06_neg:
			if (getFloatState(_controller, 5, false, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		case Axis_07_pos:
			if (getFloatState(_controller, 6, true, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		case Axis_07_neg:
			if (getFloatState(_controller, 6, false, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		case Axis_08_pos:
			if (getFloatState(_controller, 7, true, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		case Axis_08_neg:
			if (getFloatState(_controller, 7, false, 1f) != 0f)
				return ButtonState.Pressed;
			else
				return ButtonState.Released;

		// The Z value is squared, so a deflection in either direction counts, matching the
		// whole-axis rule in getAxisButtonState.
		case Axis_Z:
			try {
				if (_controller.getZAxisValue() * _controller.getZAxisValue() < GamePadState.ThumbstickThreshold)
					return ButtonState.Released;
				else
					return ButtonState.Pressed;
			} catch (Exception e) {
				return ButtonState.Released;
			}

		case Axis_RZ:
			try {
				if (_controller.getRZAxisValue() * _controller.getRZAxisValue() < GamePadState.ThumbstickThreshold)
					return ButtonState.Released;
				else
					return ButtonState.Pressed;
			} catch (Exception e) {
				return ButtonState.Released;
			}

		// Only the positive side counts here: the raw Z value must exceed
		// ThumbstickThresholdSquared. The _neg case mirrors this by requiring the value to be
		// below the negated constant.
		case Axis_Z_pos:
			try {
				if (_controller.getZAxisValue() > GamePadState.ThumbstickThresholdSquared) {
					return ButtonState.Pressed;
				}
				return ButtonState.Released;
			} catch (Exception e) {
				return ButtonState.Released;
			}

		case Axis_Z_neg:
			try {
				if (_controller.getZAxisValue() < -GamePadState.ThumbstickThresholdSquared) {
					return ButtonState.Pressed;
				}
				return ButtonState.Released;
			} catch (Exception e) {
				return ButtonState.Released;
			}

		// POV hat directions reuse the stick threshold and the same one-sided comparison as the Z
		// halves.
		case PovX_pos:
			try {
				if (_controller.getPovX() > GamePadState.ThumbstickThresholdSquared) {
					return ButtonState.Pressed;
				}
				return ButtonState.Released;
			} catch (Exception e) {
				return ButtonState.Released;
			}

		case PovX_neg:
			try {
				if (_controller.getPovX() < -GamePadState.ThumbstickThresholdSquared) {
					return ButtonState.Pressed;
				}
				return ButtonState.Released;
			} catch (Exception e) {
				return ButtonState.Released;
			}

		case PovY_pos:
			try {
				if (_controller.getPovY() > GamePadState.ThumbstickThresholdSquared) {
					return ButtonState.Pressed;
				}
				return ButtonState.Released;
			} catch (Exception e) {
				return ButtonState.Released;
			}

		case PovY_neg:
			try {
				if (_controller.getPovY() < -GamePadState.ThumbstickThresholdSquared) {
					return ButtonState.Pressed;
				}
				return ButtonState.Released;
			} catch (Exception e) {
				return ButtonState.Released;
			}

		// Reached by None, which has no case of its own.
		default:
			return ButtonState.Released;
		}
	}

	/**
	 * Raw signed reading of one axis, or 0 when the index is not below the axis count. No
	 * threshold is applied, so small resting noise passes through unchanged.
	 */
	private float getFloatState(Controller _controller, int axisId) {
		if (axisId < _controller.getAxisCount()) {
			return _controller.getAxisValue(axisId);
		}
		return 0f;
	}

	/**
	 * One-sided axis read. It returns the axis value times factor only when the value lies beyond
	 * the threshold in the requested direction, and 0 otherwise, including when the axis does not
	 * exist. For example, a reading of 0.8 that clears the threshold with _positive true and
	 * factor -1 returns -0.8. A reading of -0.7 with _positive false returns -0.7 for factor 1 and
	 * 0.7 for factor -1.
	 */
	private float getFloatState(Controller _controller, int axisId, boolean _positive, float factor) {
		if (axisId < _controller.getAxisCount()) {
			float axisValue = _controller.getAxisValue(axisId);
			// The two branches are exclusive, so a reading on the wrong side, or inside the
			// threshold band, always reaches the 0 return.
			if ((_positive == true && axisValue > GamePadState.ThumbstickThresholdSquared)
					|| (_positive == false && axisValue < -GamePadState.ThumbstickThresholdSquared)) {
				// Results are not clamped, so the magnitude is whatever the controller reports,
				// scaled by factor.
				return axisValue * factor;
			}
			return 0f;
		}
		return 0f;
	}

	/**
	 * Converts the digital button read to 1 or 0 so that buttons can drive the same float
	 * consumers as axes. The button count is re-read on every call.
	 */
	private float getButtonFloatState(Controller _controller, int btnId) {
		int buttonCount = _controller.getButtonCount();
		if (this.getButtonState(_controller, btnId, buttonCount) == ButtonState.Pressed)
			return 1f;
		else
			return 0f;
	}

	/**
	 * Public analog read of the selected input, dispatched the same way as getButtonState. Buttons
	 * give 0 or 1, whole axes give the raw signed value, and half axes give the thresholded value,
	 * negated for _inv types. Z, RZ and POV reads print the stack trace and return 0 on failure.
	 */
	public float getFloatState(Controller _controller) {
		switch (this.m_gamepadItemType) {
		case Button01:
			return getButtonFloatState(_controller, 0);

		case Button02:
			return getButtonFloatState(_controller, 1);

		case Button03:
			return getButtonFloatState(_controller, 2);

		case Button04:
			return getButtonFloatState(_controller, 3);

		case Button05:
			return getButtonFloatState(_controller, 4);

		case Button06:
			return getButtonFloatState(_controller, 5);

		case Button07:
			return getButtonFloatState(_controller, 6);

		case Button08:
			return getButtonFloatState(_controller, 7);

		case Button09:
			return getButtonFloatState(_controller, 8);

		case Button10:
			return getButtonFloatState(_controller, 9);

		case Button11:
			return getButtonFloatState(_controller, 10);

		case Button12:
			return getButtonFloatState(_controller, 11);

		case Button13:
			return getButtonFloatState(_controller, 12);

		case Button14:
			return getButtonFloatState(_controller, 13);

		case Button15:
			return getButtonFloatState(_controller, 14);

		case Button16:
			return getButtonFloatState(_controller, 15);

		case Button17:
			return getButtonFloatState(_controller, 16);

		case Button18:
			return getButtonFloatState(_controller, 17);

		case Button19:
			return getButtonFloatState(_controller, 18);

		case Button20:
			return getButtonFloatState(_controller, 19);

		case Button21:
			return getButtonFloatState(_controller, 20);

		case Button22:
			return getButtonFloatState(_controller, 21);

		case Button23:
			return getButtonFloatState(_controller, 22);

		case Button24:
			return getButtonFloatState(_controller, 23);

		case Button25:
			return getButtonFloatState(_controller, 24);

		case Button26:
			return getButtonFloatState(_controller, 25);

		case Button27:
			return getButtonFloatState(_controller, 26);

		case Button28:
			return getButtonFloatState(_controller, 27);

		case Button29:
			return getButtonFloatState(_controller, 28);

		case Button30:
			return getButtonFloatState(_controller, 29);

		// Whole axes are not thresholded here, unlike in getButtonState, so a button press and a
		// non-zero float can disagree near rest.
		case Axis_01:
			return getFloatState(_controller, 0);

		case Axis_02:
			return getFloatState(_controller, 1);

		case Axis_03:
			return getFloatState(_controller, 2);

		case Axis_04:
			return getFloatState(_controller, 3);

		case Axis_05:
			return getFloatState(_controller, 4);

		case Axis_06:
			return getFloatState(_controller, 5);

		case Axis_07:
			return getFloatState(_controller, 6);

		case Axis_08:
			return getFloatState(_controller, 7);

		// The neg cases pass factor 1, so they return a negative number. Only their _inv
		// counterparts yield a positive magnitude.
		case Axis_01_pos:
			return getFloatState(_controller, 0, true, 1f);

		case Axis_01_neg:
			return getFloatState(_controller, 0, false, 1f);

		case Axis_02_pos:
			return getFloatState(_controller, 1, true, 1f);

		case Axis_02_neg:
			return getFloatState(_controller, 1, false, 1f);

		case Axis_03_pos:
			return getFloatState(_controller, 2, true, 1f);

		case Axis_03_neg:
			return getFloatState(_controller, 2, false, 1f);

		case Axis_04_pos:
			return getFloatState(_controller, 3, true, 1f);

		case Axis_04_neg:
			return getFloatState(_controller, 3, false, 1f);

		case Axis_05_pos:
			return getFloatState(_controller, 4, true, 1f);

		case Axis_05_neg:
			return getFloatState(_controller, 4, false, 1f);

		case Axis_06_pos:
			return getFloatState(_controller, 5, true, 1f);

		case Axis_06_neg:
			return getFloatState(_controller, 5, false, 1f);

		case Axis_07_pos:
			return getFloatState(_controller, 6, true, 1f);

		case Axis_07_neg:
			return getFloatState(_controller, 6, false, 1f);

		case Axis_08_pos:
			return getFloatState(_controller, 7, true, 1f);

		case Axis_08_neg:
			return getFloatState(_controller, 7, false, 1f);

		// The factor -1 flips only the sign of the result; which side of the axis is read is still
		// chosen by the _positive flag.
		case Axis_01_pos_inv:
			return getFloatState(_controller, 0, true, -1f);

		case Axis_01_neg_inv:
			return getFloatState(_controller, 0, false, -1f);

		case Axis_02_pos_inv:
			return getFloatState(_controller, 1, true, -1f);

		case Axis_02_neg_inv:
			return getFloatState(_controller, 1, false, -1f);

		case Axis_03_pos_inv:
			return getFloatState(_controller, 2, true, -1f);

		case Axis_03_neg_inv:
			return getFloatState(_controller, 2, false, -1f);

		case Axis_04_pos_inv:
			return getFloatState(_controller, 3, true, -1f);

		case Axis_04_neg_inv:
			return getFloatState(_controller, 3, false, -1f);

		// The raw Z value is returned unthresholded. If reading it throws, the stack trace is
		// printed and the input is treated as at rest.
		case Axis_Z:
			try {
				return _controller.getZAxisValue();
			} catch (Exception e) {
				e.printStackTrace();
				return 0f;
			}
		case Axis_RZ:
			try {
				return _controller.getRZAxisValue();
			} catch (Exception e) {
				e.printStackTrace();
				return 0f;
			}

		// getZAxisValue is called once for the test and again for the return, so the returned
		// value can differ slightly from the one that passed the test.
		case Axis_Z_pos: {
			try {
				if (_controller.getZAxisValue() > GamePadState.ThumbstickThresholdSquared) {
					return _controller.getZAxisValue();
				}
				return 0f;
			} catch (Exception e) {
				e.printStackTrace();
				return 0f;
			}
		}

		case Axis_Z_neg: {
			try {
				if (_controller.getZAxisValue() < -GamePadState.ThumbstickThresholdSquared) {
					// Unlike the Axis_NN_neg cases, the Z and POV negative halves multiply by -1.
					// A deflection of -0.9 past the threshold is therefore returned as 0.9.
					return _controller.getZAxisValue() * -1f;
				}
				return 0f;
			} catch (Exception e) {
				e.printStackTrace();
				return 0f;
			}
		}

		// POV values go through the same one-sided threshold. Positive directions return the raw
		// value, and negative directions return its negation, as with the Z halves.
		case PovX_pos: {
			try {
				if (_controller.getPovX() > GamePadState.ThumbstickThresholdSquared) {
					return _controller.getPovX();
				}
				return 0f;
			} catch (Exception e) {
				e.printStackTrace();
				return 0f;
			}
		}

		case PovX_neg: {
			try {
				if (_controller.getPovX() < -GamePadState.ThumbstickThresholdSquared) {
					return _controller.getPovX() * -1f;
				}
				return 0f;
			} catch (Exception e) {
				e.printStackTrace();
				return 0f;
			}
		}

		case PovY_pos: {
			try {
				if (_controller.getPovY() > GamePadState.ThumbstickThresholdSquared) {
					return _controller.getPovY();
				}
				return 0f;
			} catch (Exception e) {
				e.printStackTrace();
				return 0f;
			}
		}

		case PovY_neg: {
			try {
				if (_controller.getPovY() < -GamePadState.ThumbstickThresholdSquared) {
					return _controller.getPovY() * -1f;
				}
				return 0f;
			} catch (Exception e) {
				e.printStackTrace();
				return 0f;
			}
		}

		// None and any type without a case read as 0.
		default:
			return 0f;
		}
	}
}
