/*
 * Wraps a Slick texture: constructors record only the size, setData later attaches the loaded
 * texture and asset name, and bind and id use it once it is attached.
 */
package Microsoft.Xna.Framework.Graphics;

public class Texture2D extends Texture 
{
	protected org.newdawn.slick.opengl.Texture m_texture = null;
	protected String m_assetName;
	
	public org.newdawn.slick.opengl.Texture TexImpl()
	{
		return m_texture;
	}
	
	/**
	 * Starts at zero and goes up by one on each increaseRefCount call.
	 */
	protected int m_refCount = 0;
	
	public void increaseRefCount()
	{
		m_refCount++;
	}
	
	public Texture2D(GraphicsDevice graphicsDevice, int width, int height) 
	{
		this.Height = height;
		this.Width = width;
	}

	/**
	 * Only width and height are kept from these arguments.
	 */
	public Texture2D(GraphicsDevice graphicsDevice, int width, int height, boolean mipMap, SurfaceFormat format) 
	{
		this.Height = height;
		this.Width = width;
	}
	
	protected int Height;
	
	protected int Width;
	
	public int Height() 
	{
		return this.Height;
	}
	
	public int Width() 
	{
		return this.Width;
	}
	
	public void setData(org.newdawn.slick.opengl.Texture _texture, String _assetName)
	{
		this.m_texture = _texture;
		this.m_assetName = _assetName;
	}
	
	public void bind()
	{
		// Does nothing until setData has supplied a texture.
		if(m_texture != null)
		{
			m_texture.bind();
		}
	}
	
	/**
	 * Returns the wrapped texture's ID, or 0 when no texture has been attached, for example right
	 * after construction.
	 */
	public int id()
	{
		if(m_texture != null)
		{
			return m_texture.getTextureID();
		}
		else
		{
			return 0;
		}
	}
}
