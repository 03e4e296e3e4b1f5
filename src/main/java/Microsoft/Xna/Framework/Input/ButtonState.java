/*
 * The two states a mapped gamepad item reports.
 */
package Microsoft.Xna.Framework.Input;

public enum ButtonState
{
	Pressed,
	Released
}
