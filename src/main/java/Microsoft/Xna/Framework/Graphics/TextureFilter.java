/*
 * Declares nine texture-filter constants; ordinals follow declaration order, so inserting one
 * shifts the later values.
 */
package Microsoft.Xna.Framework.Graphics;

public enum TextureFilter 
{
	Linear, 
	
	Point, 
	
	Anisotropic, 
	
	LinearMipPoint, 
	
	PointMipLinear, 
	
	MinLinearMagPointMipLinear, 
	
	MinLinearMagPointMipPoint, 
	
	MinPointMagLinearMipLinear, 
	
	MinPointMagLinearMipPoint;
}
