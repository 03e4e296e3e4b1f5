/*
 * Provides one shared default adapter, created when the class loads. Its current display mode
 * follows the live LWJGL Display rather than the native mode. Identity queries return fixed
 * values. The constructor is protected, so other instances come only from subclasses or this
 * package.
 */
package Microsoft.Xna.Framework.Graphics;

public class GraphicsAdapter 
{
	
	protected static GraphicsAdapter DefaultAdapter = new GraphicsAdapter();
	protected DisplayMode m_displayMode = null;
	
	protected GraphicsAdapter()
	{
		m_displayMode = new DisplayMode(false);
	}
	
	public DisplayMode CurrentDisplayMode()
	{
		return m_displayMode;
	}
	
	public static GraphicsAdapter DefaultAdapter()
	{
		return DefaultAdapter;
	}
	
	public String Description()
	{
		return "Description To Implement";
	}
	
	public int DeviceId()
	{
		return 0;
	}

	public String DeviceName()
	{
		return "DeviceName To Implement!";
	}

	public boolean IsDefaultAdapter()
	{
		return true;
	}

	public boolean IsWideScreen()
	{
		return true;
	}
	
	public int Revision()
	{
		return 0;
	}
	
	public int SubSystemId()
	{
		return 0;
	}
	
	public int VendorId()
	{
		return 0;
	}
	
	
}
