package Microsoft.Xna.Framework.Input;

// The logical gamepad buttons; their names are the ids of config/KeyMapping.xml
public enum Buttons
{
	A,
	B,
	X,
	Y,
	Start,
	Back,
	BigButton,
	LeftShoulder,
	RightShoulder,
	LeftTrigger,
	RightTrigger,
	LeftStick,
	RightStick,
	DPadUp,
	DPadDown,
	DPadLeft,
	DPadRight,
	LeftThumbstickUp,
	LeftThumbstickDown,
	LeftThumbstickLeft,
	LeftThumbstickRight,
	RightThumbstickUp,
	RightThumbstickDown,
	RightThumbstickLeft,
	RightThumbstickRight
}
