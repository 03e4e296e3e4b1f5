/*
 * Static logging and assertion hooks whose bodies do nothing, so every call returns without
 * effect.
 */
package SSS.Util;

public class Debug
{
	//
	// Write
	//
	public static void WriteLine(String string, String filename)
	{

	}

	//
	// Assertion
	//
	public static void Assert(boolean b, String format)
	{
	}
	public static void Assert(boolean b)
	{
	}
	public static void Assert(boolean b, String string, String format)
	{
	}

}
