/*
 * Abstract base holding a surface format and a level count; subclasses assign the protected
 * fields, and the getters return them as stored.
 */
package Microsoft.Xna.Framework.Graphics;

public abstract class Texture 
{
	protected SurfaceFormat Format;
	
	protected int LevelCount;

	public SurfaceFormat Format() 
	{
		return this.Format;
	}
	
	public int LevelCount() 
	{
		return this.LevelCount;
	}
}
