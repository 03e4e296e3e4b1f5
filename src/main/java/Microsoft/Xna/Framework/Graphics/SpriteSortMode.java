/*
 * Declares five sort-mode constants; their ordinals follow declaration order, so reordering
 * changes them.
 */
package Microsoft.Xna.Framework.Graphics;

public enum SpriteSortMode 
{
	Deferred, 
	
	Immediate, 
	
	Texture, 
	
	BackToFront, 
	
	FrontToBack;
}
