/*
 * Converts between the graphics device's current mode and a small numeric resolution id, and
 * applies an id back through FlxG.ChangeResolution. A fullscreen switch can also be recorded now
 * and carried out later, when DeferredFullscreenCheck runs.
 */
package SSS.Managers.BTM;

import Microsoft.Xna.Framework.GraphicsDeviceManager;

import org.caltavik.FlxG;

public class ResolutionManager {
/*
/ -------------------------------------------------------------------------
/
/ Construction d'un id de résolution.
/
/ -------------------------------------------------------------------------
/ /*/

    static public enum eResolutionID { Native_Fullscreen, Native_Stretched_Fullscreen, PixelPerfect_Fullscreen, PixelPerfect_Windowed, Fullscreen_80_Percent, Windowed_80_Percent };
    
	/**
	 * Checks run in order: stretched rendering wins over size, then exactly 1280x720, then larger
	 * in both axes. For example, unstretched fullscreen at 1920x1080 gives Native_Fullscreen (0),
	 * while 1280x1024 falls through to Fullscreen_80_Percent (4).
	 */
	public static int DetermineResolutionId() {
    	GraphicsDeviceManager gdm = FlxG.Game.getGraphicDeviceManager();
		// Get info from the resolution
		boolean fullscreen = gdm.IsFullScreen();
		int width = gdm.PreferredBackBufferWidth();
		int height = gdm.PreferredBackBufferHeight();
		// Determine the Id
		if (fullscreen) {
			if (FlxG.RenderingStreched())
				return eResolutionID.Native_Stretched_Fullscreen.ordinal();
			// These ids are enum ordinals, so the declaration order of eResolutionID must match
			// cases 0 to 5 in ChangeResolution.
			if (width == 1280 && height == 720)
				return eResolutionID.PixelPerfect_Fullscreen.ordinal();
			if (width > 1280 && height > 720)
				return eResolutionID.Native_Fullscreen.ordinal();
			return eResolutionID.Fullscreen_80_Percent.ordinal();
		} else {
			// Any windowed size other than 1280x720 maps to Windowed_80_Percent.
			if (width == 1280 && height == 720)
				return eResolutionID.PixelPerfect_Windowed.ordinal();
			return eResolutionID.Windowed_80_Percent.ordinal();			
		}
	}
	
	
	
	
	
	
	protected static boolean deferredFullscreen   = false;
	protected static int     deferredScreenX   = 1024;
	protected static int     deferredScreenY   = 576;
	protected static boolean deferredFullscreenVSync = false;
	/**
	 * Only stores the request; nothing changes until DeferredFullscreenCheck is called.
	 */
	public static void DeferredFullscreen(int _resX, int _resY, boolean _vsync) {
		deferredFullscreen = true;
		deferredFullscreenVSync = _vsync;
		deferredScreenX = _resX;
		deferredScreenY = _resY;
	}
	
	public static void DeferredFullscreenCheck() {
		if (deferredFullscreen) {
			// The flag is cleared before switching, so each request is applied once.
			deferredFullscreen = false;
			FlxG.ChangeResolution(true, deferredScreenX, deferredScreenY, deferredFullscreenVSync);
		}
	}
	/*
	/ -------------------------------------------------------------------------
	/
	/ Change Resolution.
	/  
	/ -------------------------------------------------------------------------
	/ */
	public static void ChangeResolution(int _resolutionID) {
		// Reset for security
		FlxG.RenderingStreched(false);
		// Carries the device's current vsync setting into the new mode.
		boolean vsync = FlxG.Game.getGraphicDeviceManager().SynchronizeWithVerticalRetrace();
		// set value
		switch(_resolutionID) {
		case 0: // Native_Fullscreen,
			FlxG.ChangeResolution(true, 2048, 2048, vsync);
			break;
		case 1: // Native_Stretched_Fullscreen,
			// Stretching was cleared at the top of the method, so only this case leaves it on.
			FlxG.RenderingStreched(true);
			FlxG.ChangeResolution(true, 2048, 2048, vsync);
			break;
		case 2: // PixelPerfect_Fullscreen,
			FlxG.ChangeResolution(true,   1280,   720, vsync);
			break;
		case 3: // PixelPerfect_Windowed,
			FlxG.ChangeResolution(false,   1280,   720, vsync);
		    break;
		case 4: // Fullscreen_80_Percent,
			FlxG.ChangeResolution(true,   1024,   576, vsync);
			break;
		case 5: // Windowed_80_Percent
			FlxG.ChangeResolution(false,   1024,   576, vsync);
			break;		
		// An unknown id leaves the resolution unchanged, with stretching already turned off.
		default:
			break;
		}
	}
	
}
