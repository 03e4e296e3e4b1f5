/*
 * Reports display width, height and aspect ratio either from the shared NativeDisplayMode or from
 * the current LWJGL Display mode; the constructor flag picks which for each instance.
 * NativeDisplayMode must be assigned before a native instance is queried. Format is fixed to
 * Color.
 */
package Microsoft.Xna.Framework.Graphics;

import Microsoft.Xna.Framework.Rectangle;

import org.lwjgl.opengl.Display;

public class DisplayMode
{
	boolean m_bNative = false;
	
	public static  org.lwjgl.opengl.DisplayMode NativeDisplayMode = null;
	public DisplayMode(boolean _bNative)
	{
		m_bNative = _bNative;
	}
	
	public float AspectRatio()
	{
		if(m_bNative)
			return  (1.f* NativeDisplayMode.getWidth())/NativeDisplayMode.getHeight();
		else
			return  (1.f* Display.getDisplayMode().getWidth())/Display.getDisplayMode().getHeight();
	}

	public SurfaceFormat Format()
	{
		return SurfaceFormat.Color;
	}
	
	public int Height()
	{
		if(m_bNative)
			return NativeDisplayMode.getHeight();
		else
			return Display.getDisplayMode().getHeight();
	}
	
	Rectangle m_titleSafeArea = new Rectangle();
	public Rectangle TitleSafeArea()
	{
		return m_titleSafeArea;
	}
	
	public int Width()
	{
		if(m_bNative)
			return NativeDisplayMode.getWidth();
		else
			return Display.getDisplayMode().getWidth();

	}
	
}
