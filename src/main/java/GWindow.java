/*
 * Opens a 1024x768 fullscreen LWJGL display, sets up a pixel-unit orthographic projection with
 * alpha blending, and loads a TrueType font through Slick. It then redraws one blue rectangle with
 * yellow text on top until the window is asked to close. start runs every step in order: display
 * creation, GL state, font glyph loading, then the render loop, and it destroys the display when
 * the loop ends. main only builds a GWindow and calls start.
 */
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.newdawn.slick.Color;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.UnicodeFont;
import org.newdawn.slick.font.effects.ColorEffect;

public class GWindow
{
    private UnicodeFont font;
    /**
     * RGBA as 0..255 ints, yellow and fully opaque, used as the tint for the test string.
     */
    Color m_stringColor = new Color(255, 255, 0 ,255); 

    public void start()
    {
        try 
        {
            Display.setDisplayMode(new DisplayMode(1024, 768));
            
            Display.setFullscreen(true);
           
            // Exceptions from setting the mode, going fullscreen or creating the display are only
            // printed, and execution continues to the GL calls below.
            Display.create();
        }
        catch (LWJGLException e) 
        {
            e.printStackTrace();
        }
        /* OpenGL */  
        GL11.glViewport(0, 0, Display.getDisplayMode().getWidth(), Display.getDisplayMode().getHeight());
        
        GL11.glMatrixMode(GL11.GL_PROJECTION); 
        GL11.glLoadIdentity();
        // Left 0, right 1024, bottom 768 and top 0 put the origin at the top-left with y growing
        // downward, so vertex coordinates are screen pixels in this mode.
        GL11.glOrtho(0, 1024, 768, 0, -1, 1);
        
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
                
        GL11.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);
        
        GL11.glLoadIdentity();
        
        //enable textures since we're going to use these for our sprites
        GL11.glEnable(GL11.GL_TEXTURE_2D);
 
        GL11.glClearColor(0f, 0f, 0f, 0f);             
        GL11.glClearDepth(1);
        GL11.glEnable(GL11.GL_BLEND); 
        // Each drawn pixel is mixed with what is already behind it in proportion to its source
        // alpha.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        
        try
        {
            font = new UnicodeFont("Content/caltavik/deffont.ttf", 48, false, false);
        }
        catch (SlickException e1)
        {
            e1.printStackTrace();
        }
        font.getEffects().add(new ColorEffect(java.awt.Color.white));
        font.addAsciiGlyphs();
        try
        {
            // Glyph textures are built here, after Display.create, because building them needs the
            // GL context.
            font.loadGlyphs();
        }
        catch (SlickException e)
        {
            e.printStackTrace();    
        }
        
         
        while (!Display.isCloseRequested())
        {
       
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            GL11.glMatrixMode(GL11.GL_MODELVIEW);
            GL11.glLoadIdentity();
        
            // With texturing off, the quad below is filled with the flat color, and the texture
            // coordinates it sends have no visible effect.
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glPushMatrix();
         
            GL11.glColor4f(0.0f, 0.0f, 1.0f, 1.0f);
            
            // The strip order top-left, bottom-left, top-right, bottom-right yields two triangles
            // that cover the rectangle from (400,300) to (550,400), which is 150 by 100 pixels.
            GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
            {
                
                /* top left */
                GL11.glTexCoord2f(0.0f, 0.0f);
                GL11.glVertex2f(400, 300);
                
                /* bottom left */
                GL11.glTexCoord2f(0.0f, 1.0f);
                GL11.glVertex2f(400, 400);
                
                /* top right */
                GL11.glTexCoord2f(1.0f, 0.0f);
                GL11.glVertex2f(550, 300);
                
                /* bottom right */
                GL11.glTexCoord2f(1, 1f);
                GL11.glVertex2f(550, 400);
            }
            GL11.glEnd();
         
            GL11.glPopMatrix();
         
            // Drawn after the quad, so the text appears on top of it, starting at the quad's
            // top-left corner.
            font.drawString(400, 300, "Test1", m_stringColor);
         
            // Swaps the buffers and polls input, which is what lets isCloseRequested change
            // between iterations.
            Display.update();
        }
 
        Display.destroy();
    }
    
    public static void main(String[] args)
    {
        GWindow win = new GWindow();
        win.start();
    }
}
