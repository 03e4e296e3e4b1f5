package Microsoft.Xna.Framework.Graphics;

public enum CullMode
{
	//
	// Summary:
	//     Use no culling.
	None,
	//
	// Summary:
	//     Use clockwise culling.
	CullClockwiseFace,
	//
	// Summary:
	//     Use counter-clockwise culling.
	CullCounterClockwiseFace;
}
