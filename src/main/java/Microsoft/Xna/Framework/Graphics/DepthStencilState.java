package Microsoft.Xna.Framework.Graphics;

public class DepthStencilState
{
	//
	// Summary:
	//     Default depth-stencil state.
	public static DepthStencilState Default;
	//
	// Summary:
	//     Depth-stencil state for read-only depth.
	public static DepthStencilState DepthRead;
	//
	// Summary:
	//     Depth-stencil state without depth buffer testing.
	public static DepthStencilState None;
	//
	// Summary:
	//     Gets or sets the stencil operation to perform if the depth-buffer test for
	//     counterclockwise-facing primitives fails.
	public StencilOperation CounterClockwiseStencilDepthBufferFail;
	//
	// Summary:
	//     Gets or sets the stencil operation to perform if the counterclockwise stencil
	//     test of a pixel fails.
	public StencilOperation CounterClockwiseStencilFail;
	//
	// Summary:
	//     Gets or sets the comparison function for counterclockwise stencil operations.
	public CompareFunction CounterClockwiseStencilFunction;
	//
	// Summary:
	//     Gets or sets the stencil operation to perform for counterclockwise-facing
	//     primitives if both the stencil-test and depth-buffer test succeed.
	public StencilOperation CounterClockwiseStencilPass;
	//
	// Summary:
	//     Gets or sets a Boolean value indicating whether the depth buffer is enabled.
	//     true if the depth buffer is enabled for depth-buffer testing; otherwise, false.
	public boolean DepthBufferEnable;
	//
	// Summary:
	//     Gets or sets the comparison function for the depth-buffer.
	public CompareFunction DepthBufferFunction;
	//
	// Summary:
	//     Gets or sets a Boolean value indicating whether writes to the depth buffer
	//     are enabled.
	//
	// Returns:
	//     If true, writes to the depth buffer are enabled; otherwise, false.
	public boolean DepthBufferWriteEnable;
	//
	// Summary:
	//     Gets or sets the reference value for the stencil test.
	public int ReferenceStencil;
	//
	// Summary:
	//     Gets or sets the stencil operation to perform for clockwise-facing primitive
	//     if the depth-buffer test fails.
	public StencilOperation StencilDepthBufferFail;
	//
	// Summary:
	//     Gets or sets a Boolean value indicating whether stenciling is enabled.
	//
	// Returns:
	//     True to enable stenciling; false to disable.
	public boolean StencilEnable;
	//
	// Summary:
	//     Gets or sets the stencil operation to perform if the stencil test fails.
	public StencilOperation StencilFail;
	//
	// Summary:
	//     Gets or sets the comparison function for all clockwise stencil-tests.
	public CompareFunction StencilFunction;
	//
	// Summary:
	//     Gets or sets the stencil-test mask value. A mask used in a stencil test starts
	//     with 1 for each bit in the stencil buffer to be included in the test. A mask
	//     bit is set to 0 to exclude the bit from the test.
	public int StencilMask;
	//
	// Summary:
	//     Gets or sets the depth-stencil operation to perform if both the stencil test
	//     and the depth test pass.
	public StencilOperation StencilPass;
	//
	// Summary:
	//     Gets or sets the depth-stencil write mask.
	public int StencilWriteMask;
	//
	// Summary:
	//     Gets or sets a value indicating whether two-sided stenciling is enabled.
	//     True to enable two-sided stenciling; false to disable.
	public boolean TwoSidedStencilMode;
}
