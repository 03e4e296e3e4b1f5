package Microsoft.Xna.Framework.Graphics;

public enum ColorWriteChannels
{
	//
	// Summary:
	//     Indicates that no color channel can be modified by the pixel shader.
	None,
	//
	// Summary:
	//     Indicates the red channel can be modified by the pixel shader.
	Red,
	//
	// Summary:
	//     Indicates the green channel can be modified by the pixel shader.
	Green,
	//
	// Summary:
	//     Indicates the blue channel can be modified by the pixel shader.
	Blue,
	//
	// Summary:
	//     Indicates the alpha channel can be modified by the pixel shader.
	Alpha,
	//
	// Summary:
	//     Indicates that all color channels can be modified by the pixel shader.
	All
}
