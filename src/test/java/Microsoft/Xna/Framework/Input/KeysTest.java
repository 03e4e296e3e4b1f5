package Microsoft.Xna.Framework.Input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

public class KeysTest
{
	// every key the rebinding screen offers reads one LWJGL key, and each LWJGL key leads back to one Keys value
	@Test
	public void everyKeyHasItsOwnLwjglCode()
	{
		// Reverse map: a second key on the same code makes put return non-null.
		HashMap<Integer, Keys> back = new HashMap<Integer, Keys>();
		for (Keys key : Keys.values())
		{
			// None is not a real key and must have no code.
			if (key == Keys.None)
			{
				assertFalse(KeyboardState.KeysToLWJGL.containsKey(key));
				continue;
			}
			Integer code = KeyboardState.KeysToLWJGL.get(key);
			assertNotNull(key + " has no code", code);
			assertNull(key + " shares its code", back.put(code, key));
		}
		assertEquals(Keys.Enter, back.get(org.lwjgl.input.Keyboard.KEY_RETURN));
		assertEquals(Keys.NumPad8, back.get(org.lwjgl.input.Keyboard.KEY_NUMPAD8));
	}
}
