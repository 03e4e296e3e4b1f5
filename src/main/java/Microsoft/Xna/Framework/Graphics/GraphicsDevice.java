/*
 * Wraps OpenGL state calls: setting the clear colour, switching render targets, loading an
 * orthographic projection with its origin at the top left, and enabling scissoring. It remembers
 * the last bound render target so that a switch deactivates the old one first. It also keeps a
 * current and a native DisplayMode and a viewport that callers can replace.
 */
package Microsoft.Xna.Framework.Graphics;

import Microsoft.Xna.Framework.Color;

import org.lwjgl.opengl.GL11;
import org.newdawn.slick.opengl.TextureImpl;
import org.newdawn.slick.opengl.pbuffer.GraphicsFactory;

public class GraphicsDevice 
{

	RenderTarget2D m_lastRenderTarget = null;
	DisplayMode m_displayMode = null;
	DisplayMode m_nativeDisplayMode = null;
	
	public GraphicsDevice()
	{
		GraphicsFactory.setUseFBO(true);
		viewport = new Viewport(0, 0, 0, 0);
		m_displayMode = new DisplayMode(false);
		m_nativeDisplayMode = new DisplayMode(true);
	}
	
	protected Viewport viewport;
	public Viewport Viewport(){
		return viewport;
	}
	public void Viewport(Viewport value){
		viewport = value;
	}
	
	public void Clear(Color color)
	{
		// Maps 0 to 255 channels onto 0 to 1, so 128 becomes about 0.502; this only sets the clear
		// colour.
		GL11.glClearColor(  (float)color.R/255.f,
							(float)color.G/255.f,
							(float)color.B/255.f,
							(float)color.A/255.f
							);
	}
	
	public void SetRenderTarget(RenderTarget2D backRender)
	{
		//Deactivate last render target
		if(m_lastRenderTarget != null && backRender != m_lastRenderTarget)
			m_lastRenderTarget.set(false);
		
		// Passing the target that is already bound skips set(true), so a target is activated only
		// on a change.
		if(backRender != null && backRender != m_lastRenderTarget)
			backRender.set(true);
		if(backRender == null)
			TextureImpl.unbind();
		m_lastRenderTarget = backRender;
	}
	
	public void OrthogonalProjection(float x, float y, float width, float height)
	{
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// Swapping bottom and top puts y=0 at the top edge, so y grows downward.
		GL11.glOrtho(x, x+width, y+height, y, 1, -1);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        
	}
	
	public void ScissorRectangle(int x, int y, int width, int height)
	{
		GL11.glEnable(GL11.GL_SCISSOR_TEST);
		GL11.glScissor( x, y, width, height);
	}
	
	public DisplayMode DisplayMode()
	{
		return m_displayMode;
	}
	
	public DisplayMode NativeDisplayMode()
	{
		return m_nativeDisplayMode;
	}
	

}
