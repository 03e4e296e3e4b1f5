/*
 * Builds a Controller as a dynamic proxy so input code can be tested without hardware; name,
 * button and axis queries read the given arrays.
 */
package Microsoft.Xna.Framework.Input;

import java.lang.reflect.Proxy;

import org.lwjgl.input.Controller;

// A pad for the tests: its buttons and axes are these arrays
class FakeController
{
	static Controller Create(final String _name, final boolean[] _buttons, final float[] _axes)
	{
		return (Controller)Proxy.newProxyInstance(Controller.class.getClassLoader(), new Class<?>[] { Controller.class }, (proxy, method, args) ->
		{
			switch (method.getName())
			{
			case "getName": return _name;
			case "getButtonCount": return _buttons.length;
			// The index is not range-checked, so an index past the array throws from the handler.
			case "isButtonPressed": return _buttons[(Integer)args[0]];
			case "getAxisCount": return _axes.length;
			case "getAxisValue": return _axes[(Integer)args[0]];
			}
			Class<?> type = method.getReturnType();
			// Any other method answers by return type: 0f, 0 or false, and null for object and
			// void returns.
			return type == float.class ? (Object)0f : type == int.class ? (Object)0 : type == boolean.class ? (Object)false : null;
		});
	}
}
