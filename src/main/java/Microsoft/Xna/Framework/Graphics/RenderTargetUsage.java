package Microsoft.Xna.Framework.Graphics;

public enum RenderTargetUsage
{
	//
	// Summary:
	//     After the device writes the backbuffer data to the render target, the backbuffer
	//     content is discarded.
	DiscardContents,
	//
	// Summary:
	//     After the device writes the backbuffer data to the render target, the backbuffer
	//     content is retained for later use.
	PreserveContents,
	//
	// Summary:
	//     Used when creating a render target that other processes read and write to.
	PlatformContents;
}
