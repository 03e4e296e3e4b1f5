package Microsoft.Xna.Framework.Graphics;

import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;

public class RenderTarget2D extends Texture2D
{
	Image m_target = null;
	Graphics m_gTarget = null;
	
	public RenderTarget2D(GraphicsDevice graphicsDevice, int width, int height)
	{
		super(graphicsDevice, width, height);
		_create();
	}
	
	public RenderTarget2D(GraphicsDevice graphicsDevice, int width, int height, boolean mipMap, SurfaceFormat preferredFormat, DepthFormat preferredDepthFormat)
	{
		super(graphicsDevice, width, height);
		_create();
	}

	public RenderTarget2D(GraphicsDevice graphicsDevice, int width, int height, boolean mipMap, SurfaceFormat preferredFormat, DepthFormat preferredDepthFormat, int preferredMultiSampleCount, RenderTargetUsage usage)
	{
		super(graphicsDevice, width, height);
		_create();
	}
	

	
	protected void _create()
	{
		
		try {
			 
			m_target = new Image(Width,Height);
			m_gTarget = m_target.getGraphics();
			m_texture = m_target.getTexture();
			m_gTarget.flush();

		} catch (SlickException e) {
			e.printStackTrace();
		}
	}
	
	public void set(boolean bSet)
	{
		if(bSet)
			Graphics.setCurrent(m_gTarget);
		else
			m_gTarget.flush();
		
	}
	
	
	// Summary:
	//     Gets the DepthStencilFormat - the requested depth-stencil format for this render
	//     target.
	public DepthFormat DepthStencilFormat;
	//
	// Summary:
	//     Gets a value that indicates whether the render target contents have been
	//     lost.
	//
	// Returns:
	//     true if the render target is lost; otherwise, false.
	public boolean IsContentLost;
	//
	// Summary:
	//     Gets the MultiSampleCount - the requested number of multisamples for this
	//     render target.
	public int MultiSampleCount;
	//
	// Summary:
	//     Gets a value that indicates whether the contents of the render target will
	//     be preserved after it is used to render to something else.
	public RenderTargetUsage RenderTargetUsage;
	
}
