/*
 * Declares three sprite-effect constants that hold no data or behavior.
 */
package Microsoft.Xna.Framework.Graphics;

public enum SpriteEffects 
{
	None, 
	
	FlipHorizontally, 
	
	FlipVertically;
}
