package Microsoft.Xna.Framework.Graphics;

public enum FillMode
{
	//
	// Summary:
	//     Fills a solid surface.
	Solid,
	//
	// Summary:
	//     Fills the edges of a surface.
	WireFrame;
}
