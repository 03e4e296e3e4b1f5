package Microsoft.Xna.Framework.Graphics;

public enum DepthFormat
{
	//
	// Summary:
	//     Indicates no depth or stencil buffers are created.
	None,
	//
	// Summary:
	//     Indicates the depth buffer will contain 16 bits per pixel.
	Depth16,
	//
	// Summary:
	//     Indicates the depth buffer will contain 24 bits per pixel.
	Depth24,
	//
	// Summary:
	//     Indicates the depth buffer will contain 24 bits per pixel and the stencil
	//     buffer will contain 8 bits per pixel.
	Depth24Stencil8;
}
