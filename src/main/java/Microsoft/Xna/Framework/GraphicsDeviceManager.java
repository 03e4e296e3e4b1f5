/*
 * Holds a Game's requested back-buffer size, fullscreen flag and vsync flag, and turns them into
 * an LWJGL display when ApplyChanges is called. The constructor registers the manager with the
 * game and records the desktop mode as the native limit. Setters only store values, and nothing
 * reaches the display until ApplyChanges copies the size into the device viewport and runs initGL.
 * initGL picks the closest allowed fullscreen mode or falls back to a window, creates the display,
 * and sets a pixel-unit orthographic GL projection, retrying with failed modes excluded.
 */
package Microsoft.Xna.Framework;

import SSS.Util.IconLoader;
import SSS.Util.Utility;

import System.Windows.Forms.MessageBox;

import java.util.ArrayList;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public class GraphicsDeviceManager
{
    protected Game m_game;

    boolean m_PreferMultiSampling = false;
    int m_PreferredBackBufferWidth = 0;
    int m_PreferredBackBufferHeight = 0;
    
    boolean m_bFullscreen = false;
    boolean m_bVSync = true;
    	
	/**
	 * Fullscreen modes whose setup threw; the next search skips them, and the list is cleared
	 * after a successful setup.
	 */
	ArrayList<DisplayMode> m_modesToAvoid;

    public GraphicsDeviceManager(Game game)
    {
        m_game = game;
        m_game.setGraphicDeviceManager(this);
        // Stored statically so initGL can limit fullscreen modes to the desktop's size and refresh
        // rate.
        Microsoft.Xna.Framework.Graphics.DisplayMode.NativeDisplayMode = Display.getDesktopDisplayMode();
        m_modesToAvoid = new ArrayList<DisplayMode>(10);
    }

    public void PreferMultiSampling(boolean b)
    {
        m_PreferMultiSampling = b;
    }

    public void PreferredBackBufferWidth(int resX)
    {
        m_PreferredBackBufferWidth = resX;
    }

    public int PreferredBackBufferWidth()
    {
        return m_PreferredBackBufferWidth;
    }

    public void PreferredBackBufferHeight(int resY)
    {
        m_PreferredBackBufferHeight = resY;
    }

    public int PreferredBackBufferHeight()
    {
        return m_PreferredBackBufferHeight;
    }

    public boolean IsFullScreen()
    {
        return m_bFullscreen;
    }
    
    public void ToggleFullScreen()
    {
        m_bFullscreen = !m_bFullscreen;
    }
    
    public void ApplyChanges()
    {
    	m_game.GraphicsDevice().Viewport().X = 0;
    	m_game.GraphicsDevice().Viewport().Y = 0;
    	// The viewport gets the requested size before initGL runs, and initGL may then replace the
    	// preferred values with the chosen mode's size while the viewport keeps the earlier
    	// values.
    	m_game.GraphicsDevice().Viewport().Width = m_PreferredBackBufferWidth;
    	m_game.GraphicsDevice().Viewport().Height = m_PreferredBackBufferHeight;
        initGL(m_PreferredBackBufferWidth, m_PreferredBackBufferHeight);
    }
	
	public boolean SynchronizeWithVerticalRetrace()
    {
        return m_bVSync;
    }
    
    public void SynchronizeWithVerticalRetrace(boolean value)
    {
        m_bVSync = value;
    }
    
	private void initGL(int width, int height) 
	{
		DisplayMode mode = null;
		int modeValidNum = 0;
		
		try 
		{
			// On Linux, when fullscreen is wanted and no display exists yet, the display is
			// created before the mode list is read.
			if (m_bFullscreen && Utility.GetOsType() == Utility.eOsType.Linux && !Display.isCreated() )
			{
				System.out.println("Create Display Before Tweaking on Linux Fullscreen...");
				Display.create();
			}
			
			if(m_bFullscreen)
			{
				DisplayMode[] modes = (DisplayMode[]) null;
				modes = Display.getAvailableDisplayModes();
				DisplayMode gameDisplayMode = Microsoft.Xna.Framework.Graphics.DisplayMode.NativeDisplayMode;
				// If the requested resolution is bigger than our native desktop one, we clamp it to the native one
				if(width > gameDisplayMode.getWidth()) width = gameDisplayMode.getWidth();
				if(height > gameDisplayMode.getHeight()) height = gameDisplayMode.getHeight();
				float heightWidthCorrel = Float.MAX_VALUE;
				float heightWidthCorrelBest = Float.MAX_VALUE;
				
				// We try to find the best available resolution corresponding
				for (DisplayMode mode1 : modes)
				{
					// A mode qualifies only if it is fullscreen capable, deeper than 16 bits per
					// pixel, no larger than the desktop in either dimension, at the desktop's
					// exact refresh rate, and not in the avoid list; modeValidNum counts the
					// qualifying modes seen before the loop stops.
					if (mode1.isFullscreenCapable() && mode1.getBitsPerPixel()>16 &&
						mode1.getWidth() <= gameDisplayMode.getWidth() && mode1.getHeight() <= gameDisplayMode.getHeight() && // We avoid to cross the limits
						mode1.getFrequency() == gameDisplayMode.getFrequency() &&
						!m_modesToAvoid.contains(mode1) )
					{
						modeValidNum++;
						// The score is the squared distance between the mode's size and the
						// requested size. For a 1280x720 request, a 1280x800 mode scores 0+6400
						// and a 1366x768 mode scores 7396+2304=9700, so 1280x800 wins; on a tie
						// the earlier mode is kept because the test is strictly less.
						heightWidthCorrel = (float)(mode1.getWidth()-width)*(mode1.getWidth()-width)+(float)(mode1.getHeight()-height)*(mode1.getHeight()-height);
						if(heightWidthCorrel < heightWidthCorrelBest) // Smaller is the square (heights and widths), better is the correlation-score
						{
							heightWidthCorrelBest = heightWidthCorrel;
							mode = mode1;
							if(heightWidthCorrelBest <= 0) // With this resolution, we are equal to the desired one -> Lucky enough we stop here
							{
								break;
							}
						}
					}
				}
			}
			Display.setTitle("Blocks That Matter");
			
			if(mode == null) // If no fullscreen resolution fits, or windowed mode request
			{
				// The window takes width and height as they stand, which were clamped to the
				// desktop only if fullscreen had been requested.
				m_bFullscreen = false;
				mode = new DisplayMode(width, height);
			}
			
			// From here the preferred size reports what the display actually uses, which can
			// differ from what was requested.
			m_PreferredBackBufferWidth = mode.getWidth();
			m_PreferredBackBufferHeight = mode.getHeight();
						
			try {
				// A missing or unreadable icon is only logged, and setup goes on without it.
				Display.setIcon(IconLoader.LoadIcon("icon/icon_btm_16.png","icon/icon_btm_32.png"));
				System.out.println("Loading icon succeeded");
			} catch (Exception e) {
				System.out.println("Loading icon failed");
				System.out.println(e.getMessage());
			}
			
			// A DisplayMode built by hand for the windowed case is not fullscreen capable, so in
			// that case this call produces a window.
			Display.setDisplayModeAndFullscreen(mode);

  			if (!Display.isCreated())
  				Display.create();
			
			Display.setVSyncEnabled(m_bVSync);
		}
		
		catch (LWJGLException e) 
		{
			if(m_bFullscreen)
			{
				// We found an invalid combination, we add it to the list of modes to avoid
				m_modesToAvoid.add(mode);
	
				// If at least one valid mode was found (but not applied yet), we redo initGL method, otherwise, we shutdown
				if(modeValidNum > 0)
				{
					// width and height already hold the clamped values, so the retry searches for
					// the same target with one more mode excluded.
					initGL(width, height);
				}
				else
				{
					System.out.println(e.getMessage());
					e.printStackTrace();
					MessageBox.Show("The requested fullscreen resolution configuration could not be achieved!\nPlease configure a new one (in config/DisplayOptions.xml) OR CHECK YOUR GRAPHICS DRIVER (OpenGL)",
											 "Resolution error (fullsreen)");
					System.exit(0);
				}
			}
			else
			{
				System.out.println(e.getMessage());
				e.printStackTrace();
				MessageBox.Show("The requested windowed resolution configuration could not be achieved!\nPlease configure a new one (in config/DisplayOptions.xml) OR CHECK YOUR GRAPHICS DRIVER (OpenGL)",
										 "Resolution error (windowed)");
				System.exit(0);
			}
			// After a retry this call stops here, so the GL setup below runs only once, in the
			// call that succeeded.
			return;
		}

		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		// The viewport and projection use width and height, the clamped request, rather than the
		// chosen mode's size.
		GL11.glViewport(0,0,width,height);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// Puts the origin at the top-left with y downward, one unit per pixel when the mode
		// matches the request.
		GL11.glOrtho(0, width, height, 0, 1, -1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		
		// Cleared only after success, so exclusions last for exactly one chain of retries.
		m_modesToAvoid.clear();
	}
}
