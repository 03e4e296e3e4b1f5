/*
 * Declares eight stencil-operation constants with no fields or methods of their own.
 */
package Microsoft.Xna.Framework.Graphics;

public enum StencilOperation 
{
	Keep, 
	
	Zero, 
	
	Replace, 
	
	Increment, 
	
	Decrement, 
	
	IncrementSaturation, 
	
	DecrementSaturation, 
	
	Invert;
}
