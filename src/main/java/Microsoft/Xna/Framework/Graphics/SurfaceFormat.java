/*
 * Declares twenty surface-format constants with no fields or methods; Texture keeps one as its
 * format, and ordinals follow declaration order.
 */
package Microsoft.Xna.Framework.Graphics;

public enum SurfaceFormat 
{
	Color, 
	
	Bgr565, 
	
	Bgra5551, 
	
	Bgra4444, 
	
	Dxt1, 
	
	Dxt3, 
	
	Dxt5, 
	
	NormalizedByte2, 
	
	NormalizedByte4, 
	
	Rgba1010102, 
	
	Rg32, 
	
	Rgba64, 
	
	Alpha8, 
	
	Single, 
	
	Vector2, 
	
	Vector4, 
	
	HalfSingle, 
	
	HalfVector2, 
	
	HalfVector4, 
	
	HdrBlendable;
}
