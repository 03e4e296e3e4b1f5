package org.caltavik.data;

// The gamepad "connected" flag mask the configuration screens turn off while they read the pad themselves
public class FlxGamepad
{
	private static boolean m_bConnectedFlagMask = true;

	public static void GamepadConnectedFlagMask(boolean _bEnabled)
	{
		m_bConnectedFlagMask = _bEnabled;
	}
}
