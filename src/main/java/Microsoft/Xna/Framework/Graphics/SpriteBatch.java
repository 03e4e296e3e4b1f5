/*
 * Draws textured quads and text right away with OpenGL immediate mode: every Draw overload binds
 * its texture, works out texture coordinates and corner positions, sets the vertex color and emits
 * one GL_QUADS primitive before it returns. Begin and End do nothing, so no batching, sorting or
 * blend setup happens here. _bindTexture holds the one piece of cross-call state: the id of the
 * last bound texture and whether GL_TEXTURE_2D is enabled, so repeated draws with the same texture
 * skip rebinding. Text calls hand off to SpriteFont after setting that binding state. The corner,
 * UV and size fields are scratch values that each draw overwrites.
 */
package Microsoft.Xna.Framework.Graphics;

import static org.lwjgl.opengl.GL11.*;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Matrix;
import Microsoft.Xna.Framework.Rectangle;
import Microsoft.Xna.Framework.Vector2;

import org.caltavik.FlxG;

public class SpriteBatch 
{
	public GraphicsDevice GraphicsDevice;

	public SpriteBatch(GraphicsDevice graphicsDevice) 
	{
		this.GraphicsDevice = graphicsDevice;
		
	}

	public void Begin() 
	{
	}
	
	public void Begin(SpriteSortMode sortMode, BlendState blendState) {
	}
	
	public void Begin(SpriteSortMode sortMode, BlendState blendState, SamplerState samplerState, DepthStencilState depthStencilState, RasterizerState rasterizerState) {
	}
	
	public void Begin(SpriteSortMode sortMode, BlendState blendState, SamplerState samplerState, DepthStencilState depthStencilState, RasterizerState rasterizerState, Effect effect) {
	}
	
	public void Begin(SpriteSortMode sortMode, BlendState blendState, SamplerState samplerState, DepthStencilState depthStencilState, RasterizerState rasterizerState, Effect effect, Matrix transformMatrix) {
	}
	
	protected void Dispose(boolean disposing) {
	}
	
	/**
	 * Scratch corners of the quad built by _genericDraw, in order top-left, top-right,
	 * bottom-right, bottom-left before rotation; they are reused on every call, so each draw
	 * overwrites the previous values.
	 */
	Vector2 m_v1 = new Vector2();
	Vector2 m_v2 = new Vector2();
	Vector2 m_v3 = new Vector2();
	Vector2 m_v4 = new Vector2();
	Vector2 m_translation = new Vector2();
	
	/**
	 * Ratio of the backing texture size (TexImpl) to the image size; 1 when they match.
	 */
	float uMin,vMin,uMax,vMax,uvTmp,texCorrectionU=1.f,texCorrectionV=1.f;
	float cT,sT,rx,ry;
	float w,h;
	
	/**
	 * Id of the texture last bound through _bindTexture; a draw that uses a texture with this id
	 * skips bind().
	 */
	protected int m_textureIdHelper = -100;
	protected boolean m_bTextureEnabled = false;
	
	/**
	 * Turns 0–255 color channels into OpenGL's 0–1 range, e.g. 255 gives 1.0 and 128 gives about
	 * 0.502.
	 */
	final float one_over_255 = 1.f/255.f;
	public void Draw(Texture2D texture, Rectangle destinationRectangle, Color color)
	{
		_bindTexture(texture);
		
		// Example: an image 100 pixels wide in a 128-pixel backing texture gives 1.28 here, and
		// uMax = 1/1.28 = 0.78125 = 100/128, so only the image area is sampled and the padding is
		// not.
		texCorrectionU = 1.f * texture.TexImpl().getTextureWidth() / texture.Width();
		texCorrectionV = 1.f * texture.TexImpl().getTextureHeight() / texture.Height();
		
		uMin = 0.f;
		vMin = 0.f;
		
		uMax = 1.f / texCorrectionU;
        vMax = 1.f / texCorrectionV;
        
        glColor4f(color.R*one_over_255, color.G*one_over_255, color.B*one_over_255, color.A*one_over_255);
        
		glBegin(GL_QUADS);
		glTexCoord2f(uMin, vMin);
		glVertex2f(destinationRectangle.X, destinationRectangle.Y);
		glTexCoord2f(uMax, vMin);
		glVertex2f(destinationRectangle.X+destinationRectangle.Width, destinationRectangle.Y);
		glTexCoord2f(uMax, vMax);
		glVertex2f(destinationRectangle.X+destinationRectangle.Width, destinationRectangle.Y+destinationRectangle.Height);
		glTexCoord2f(uMin, vMax);
		glVertex2f(destinationRectangle.X, destinationRectangle.Y+destinationRectangle.Height);
		glEnd();
	}
	
	public void Draw(Texture2D texture, Vector2 position, Color color)
	{
		_bindTexture(texture);
		
		// The quad is drawn at the image's own pixel size with its top-left corner at position.
		w = texture.Width();
		h = texture.Height();
		uMax = w / texture.TexImpl().getTextureWidth();
		vMax = h / texture.TexImpl().getTextureHeight();
		
		glColor4f(color.R*one_over_255, color.G*one_over_255, color.B*one_over_255, color.A*one_over_255);
		glBegin(GL_QUADS);
		glTexCoord2f(0.f,0.f);
		glVertex2f(position.X,position.Y);
		glTexCoord2f(uMax,0.f);
		glVertex2f((position.X+w),position.Y);
		glTexCoord2f(uMax,vMax);
		glVertex2f((position.X+w),(position.Y+h));
		glTexCoord2f(0.f,vMax);
		glVertex2f(position.X,(position.Y+h));
		glEnd();
	}
	
	public void Draw(Texture2D texture, Rectangle destinationRectangle, Rectangle sourceRectangle, Color color) 
	{
		_bindTexture(texture);
		// Source pixels become texture coordinates by dividing by the backing texture size, e.g.
		// X=32, Width=32 in a 128-wide texture gives uMin 0.25 and uMax 0.5.
		uMin = ((float)sourceRectangle.X)/(1.f*texture.TexImpl().getTextureWidth());
		vMin = ((float)sourceRectangle.Y)/(1.f*texture.TexImpl().getTextureHeight());
		uMax = ((float)(sourceRectangle.X+sourceRectangle.Width))/(1.f*texture.TexImpl().getTextureWidth());
		vMax = ((float)(sourceRectangle.Y+sourceRectangle.Height))/(1.f*texture.TexImpl().getTextureHeight());
		glColor4f(color.R*one_over_255, color.G*one_over_255, color.B*one_over_255, color.A*one_over_255);
		glBegin(GL_QUADS);
		glTexCoord2f(uMin, vMin);
		glVertex2f(destinationRectangle.X, destinationRectangle.Y);
		glTexCoord2f(uMax, vMin);
		glVertex2f(destinationRectangle.X+destinationRectangle.Width, destinationRectangle.Y);
		glTexCoord2f(uMax, vMax);
		glVertex2f(destinationRectangle.X+destinationRectangle.Width, destinationRectangle.Y+destinationRectangle.Height);
		glTexCoord2f(uMin, vMax);
		glVertex2f(destinationRectangle.X, destinationRectangle.Y+destinationRectangle.Height);
		glEnd();
	}
	
	public void Draw(Texture2D texture, Vector2 position, Rectangle sourceRectangle, Color color)
	{
		_bindTexture(texture);
		uMin = ((float)sourceRectangle.X)/(1.f*texture.TexImpl().getTextureWidth());
		vMin = ((float)sourceRectangle.Y)/(1.f*texture.TexImpl().getTextureHeight());
		uMax = ((float)(sourceRectangle.X+sourceRectangle.Width))/(1.f*texture.TexImpl().getTextureWidth());
		vMax = ((float)(sourceRectangle.Y+sourceRectangle.Height))/(1.f*texture.TexImpl().getTextureHeight());
		
		// The quad takes the source rectangle's pixel size, so the sub-image is drawn 1:1.
		w = sourceRectangle.Width;
		h = sourceRectangle.Height;
		
		glColor4f(color.R*one_over_255, color.G*one_over_255, color.B*one_over_255, color.A*one_over_255);
		glBegin(GL_QUADS);
		glTexCoord2f(uMin,vMin);
		glVertex2f(position.X,position.Y);
		glTexCoord2f(uMax,vMin);
		glVertex2f((position.X+w),position.Y);
		glTexCoord2f(uMax,vMax);
		glVertex2f((position.X+w),(position.Y+h));
		glTexCoord2f(uMin,vMax);
		glVertex2f(position.X,(position.Y+h));
		glEnd();
	}
	
	/**
	 * Reused for every call, so the scale and position passed to _genericDraw come from fields
	 * that the next call overwrites.
	 */
	protected Vector2 helperPosition = new Vector2(0.f);
	protected Vector2 helperScale = Vector2.One();
	public void Draw(Texture2D texture, Rectangle destinationRectangle, Rectangle sourceRectangle, Color color, float rotation, Vector2 origin, SpriteEffects effects, float layerDepth)
	{
		// Both sides must be under 2 for this branch; then the destination rectangle supplies both
		// the quad size and the texture coordinates.
		if(sourceRectangle.Width < 2 && sourceRectangle.Height < 2)
		{
			// tiny source rectangle: draw the destination rectangle itself, unscaled
			helperScale.X = 1.f;
			helperScale.Y = 1.f;
			helperPosition.X = destinationRectangle.X;
			helperPosition.Y = destinationRectangle.Y;
			this._genericDraw(texture, helperPosition, destinationRectangle, color, rotation, origin, helperScale, effects, layerDepth);
		}
		else
		{
			// Scale maps source pixels onto the destination size, e.g. a 32-wide source in a
			// 64-wide destination gives 2.
			helperScale.X = (1.f * destinationRectangle.Width) / sourceRectangle.Width;
			helperScale.Y = (1.f * destinationRectangle.Height) / sourceRectangle.Height;
			helperPosition.X = destinationRectangle.X;
			helperPosition.Y = destinationRectangle.Y;
			this._genericDraw(texture, helperPosition, sourceRectangle, color, rotation, origin, helperScale, effects, layerDepth);
		}
	}
	
	public void Draw(Texture2D texture, Vector2 position, Rectangle sourceRectangle, Color color, float rotation, Vector2 origin, float scale, SpriteEffects effects, float layerDepth) 
	{
		// Uniform scale: the same factor is used on both axes.
		helperScale.X = scale;
		helperScale.Y = scale;
		this._genericDraw(texture, position, sourceRectangle, color, rotation, origin, helperScale, effects, layerDepth);
	}
	
	protected void _bindTexture(Texture2D _texture)
	{
		// A null texture turns texturing off so text or plain colored quads draw untextured, and
		// it replaces the cached id with a marker so the next real texture is always rebound.
		if(_texture == null)
		{
			m_textureIdHelper = -111;
            if(m_bTextureEnabled)
            {
            	m_bTextureEnabled = false;
            	glDisable(GL_TEXTURE_2D);
            }
        }
        else if (m_textureIdHelper != _texture.id())
        {
            // Texturing is enabled only on the change from disabled, so the glEnable call is not
            // repeated for each texture switch.
            if(!m_bTextureEnabled)
            {
            	m_bTextureEnabled = true;
            	glEnable(GL_TEXTURE_2D);
            }
            m_textureIdHelper = _texture.id();
            _texture.bind();
        }
	}
	
	protected void _genericDraw(Texture2D texture, Vector2 position, Rectangle sourceRectangle, Color color, float rotation, Vector2 origin, Vector2 scale, SpriteEffects effects, float layerDepth) {

		this._bindTexture(texture);
        
        // Multiplying Width() by this ratio in the lines below gives back the backing texture
        // size, so the UVs are source pixels over backing-texture pixels.
        texCorrectionU = 1.f * texture.TexImpl().getTextureWidth() / texture.Width();
		texCorrectionV = 1.f * texture.TexImpl().getTextureHeight() / texture.Height();
		
		uMin = ((float)sourceRectangle.X)/(1.f*texture.Width()*texCorrectionU);
		vMin = ((float)sourceRectangle.Y)/(1.f*texture.Height()*texCorrectionV);
		
		uMax = ((float)(sourceRectangle.X + sourceRectangle.Width)) / (1.f*texture.Width()*texCorrectionU);
        vMax = ((float)(sourceRectangle.Y + sourceRectangle.Height)) / (1.f*texture.Height()*texCorrectionV);
        
        // Only FlipVertically and FlipHorizontally are handled, one at a time, by swapping the min
        // and max texture coordinates on one axis; any other value leaves them unchanged.
        if(effects != SpriteEffects.None)
        {
        	if(effects == SpriteEffects.FlipVertically)
        	{
        		uvTmp = vMin;
        		vMin=vMax;
        		vMax=uvTmp;
			}
        	else if(effects == SpriteEffects.FlipHorizontally)
        	{
        		uvTmp = uMin;
        		uMin = uMax;
        		uMax = uvTmp;
			}
		}
        
        m_translation.X = position.X;
        m_translation.Y = position.Y;
        
		// Corners are built relative to origin, so the later scale and rotation both pivot on
		// origin, and origin then lands on position.
		m_v1.X = -origin.X;
		m_v1.Y = -origin.Y;
        
		m_v2.X = m_v1.X + sourceRectangle.Width;
		m_v2.Y = m_v1.Y;
        
		m_v3.X = m_v2.X;
		m_v3.Y = m_v1.Y + sourceRectangle.Height;
        
		m_v4.X = m_v1.X;
		m_v4.Y = m_v3.Y;
        
        // Scaling comes before rotation so it stretches along the sprite's own axes rather than
        // the screen axes.
        if(scale.X != 1.f || scale.Y != 1.f)
        {	
        	m_v1.X *= scale.X;
        	m_v1.Y *= scale.Y;
        	
        	m_v2.X *= scale.X;
        	m_v2.Y *= scale.Y;
        	
        	m_v3.X *= scale.X;
        	m_v3.Y *= scale.Y;
        	
        	m_v4.X *= scale.X;
        	m_v4.Y *= scale.Y;
        }
        
        if(rotation != 0.f)
        {
            // Standard 2D rotation by rotation radians, e.g. with rotation π/2 the corner (10,0)
            // becomes (cos·10 − sin·0, sin·10 + cos·0) = (0,10).
            cT = (float) Math.cos(rotation);
            sT = (float) Math.sin(rotation);
            
            rx = cT*m_v1.X - sT*m_v1.Y;
            ry = sT*m_v1.X + cT*m_v1.Y;
        	
        	m_v1.X=rx;
        	m_v1.Y=ry;
        	
        	rx = cT*m_v2.X - sT*m_v2.Y;
            ry = sT*m_v2.X + cT*m_v2.Y;
        	m_v2.X=rx;
        	m_v2.Y=ry;
        	
        	rx = cT*m_v3.X - sT*m_v3.Y;
            ry = sT*m_v3.X + cT*m_v3.Y;
        	m_v3.X=rx;
        	m_v3.Y=ry;
        	
        	rx = cT*m_v4.X - sT*m_v4.Y;
            ry = sT*m_v4.X + cT*m_v4.Y;
        	m_v4.X=rx;
        	m_v4.Y=ry;
        }
        
        // Translation comes last, moving the pivot (origin) to position.
        m_v1.X+=m_translation.X;
        m_v1.Y+=m_translation.Y;
        
        m_v2.X+=m_translation.X;
        m_v2.Y+=m_translation.Y;
        
        m_v3.X+=m_translation.X;
        m_v3.Y+=m_translation.Y;
        
        m_v4.X+=m_translation.X;
        m_v4.Y+=m_translation.Y;
        
        // Vertex color for the quad, set before glBegin so every vertex uses it.
        glColor4f(color.R*one_over_255, color.G*one_over_255, color.B*one_over_255, color.A*one_over_255);
		
		glBegin(GL_QUADS);
		glTexCoord2f(uMin,vMin);
        glVertex2f(m_v1.X,m_v1.Y);

        glTexCoord2f(uMax,vMin);
        glVertex2f(m_v2.X,m_v2.Y);
        
        glTexCoord2f(uMax,vMax);
        glVertex2f(m_v3.X,m_v3.Y);
        
        glTexCoord2f(uMin,vMax);
        glVertex2f(m_v4.X,m_v4.Y);
        
		glEnd();  
       }
	
	
	public void Draw(Texture2D texture, Vector2 position, Rectangle sourceRectangle, Color color, float rotation, Vector2 origin, Vector2 scale, SpriteEffects effects, float layerDepth) {
	}
	
	public void DrawString(SpriteFont spriteFont, String text, Vector2 position, Color color) 
	{
		// Unbinds the sprite texture before the font draws, and resets the cached id so the next
		// sprite draw rebinds its own texture.
		this._bindTexture(null);
		// Uses whatever scale was last set on this font by another DrawString overload, since this
		// overload does not set it.
		spriteFont.DrawString(position.X, position.Y, text, color);
	}
	
	public void DrawString(SpriteFont spriteFont, StringBuilder text, Vector2 position, Color color) {
	}
	
	public void DrawString(SpriteFont spriteFont, String text, Vector2 position, Color color, float rotation, Vector2 origin, float scale, SpriteEffects effects, float layerDepth) 
	{
		this._bindTexture(null);
		// The scale is stored on the font and stays in effect for later DrawString calls on that
		// font.
		spriteFont.Scale(scale, scale);
		// Subtracting origin times scale puts the scaled origin point of the text at position.
		spriteFont.DrawString(position.X-origin.X*scale, position.Y-origin.Y*scale, text, color);
	}
	
	public void DrawString(SpriteFont spriteFont, String text, Vector2 position, Color color, float rotation, Vector2 origin, Vector2 scale, SpriteEffects effects, float layerDepth) 
	{
		// Binds FlxG.GetXnaSheet() rather than clearing the texture, so the cached id is that
		// sheet's id after this call.
		this._bindTexture(FlxG.GetXnaSheet());
		spriteFont.Scale(scale.X, scale.Y);
		spriteFont.DrawString(position.X-origin.X*scale.X, position.Y-origin.Y*scale.Y, text, color);
	}
	
	public void DrawString(SpriteFont spriteFont, StringBuilder text, Vector2 position, Color color, float rotation, Vector2 origin, float scale, SpriteEffects effects, float layerDepth) 
	{
		throw new AssertionError();
	}
	
	public void DrawString(SpriteFont spriteFont, StringBuilder text, Vector2 position, Color color, float rotation, Vector2 origin, Vector2 scale, SpriteEffects effects, float layerDepth) {
		throw new AssertionError();
	}
	
	public void End() {
	}
}
