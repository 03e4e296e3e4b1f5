/*
 * Declares three texture address-mode constants with no fields or methods.
 */
package Microsoft.Xna.Framework.Graphics;

public enum TextureAddressMode 
{
	Wrap, 
	
	Clamp, 
	
	Mirror;
}
