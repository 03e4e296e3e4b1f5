/*
 * Holds rasterizer settings such as cull and fill mode, depth bias, antialiasing and scissor test
 * as public fields that callers set directly.
 */
package Microsoft.Xna.Framework.Graphics;

public class RasterizerState
{
	public static RasterizerState CullClockwise;
	
	public static RasterizerState CullCounterClockwise;

	public static RasterizerState CullNone;
	
	public CullMode CullMode;
	
	public float DepthBias;
	
	public FillMode FillMode;
	
	public boolean MultiSampleAntiAlias;
	
	public boolean ScissorTestEnable;

	public float SlopeScaleDepthBias;
}
