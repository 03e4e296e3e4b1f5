package Microsoft.Xna.Framework.Graphics;

import Microsoft.Xna.Framework.Color;

public class BlendState
{

	public BlendState()
	{
		
	}
	
	// Summary:
	//     Instantiates a new instance of the blend state class.
	public BlendState(Blend colorSourceBlend, Blend colorDestinationBlend, BlendFunction colorBlendFunction,Blend alphaSourceBlend, Blend alphaDestinationBlend, BlendFunction alphaBlendFunction)
	{
		ColorSourceBlend = colorSourceBlend;
		ColorDestinationBlend = colorDestinationBlend;
		ColorBlendFunction = colorBlendFunction;

		AlphaSourceBlend = alphaSourceBlend;
		AlphaDestinationBlend = alphaDestinationBlend;
		AlphaBlendFunction = alphaBlendFunction;
	}
	
	// Summary:
	//     State object for additive blending.
	public static BlendState Additive = null;
	
	//
	// Summary:
	//     State object for alpha blending.
	public static BlendState AlphaBlend = null;
	//
	// Summary:
	//     State object for non-premultiplied blending.
	public static BlendState NonPremultiplied = null;
	//
	// Summary:
	//     State object for opaque blending.
	public static BlendState Opaque = null;
	
	// Summary:
	//     Gets or sets the blend function for the alpha value.
	public BlendFunction GetAlphaBlendFunction(){ return AlphaBlendFunction; }
	public void SetAlphaBlendFunction(BlendFunction value){ AlphaBlendFunction = value; }
	protected BlendFunction AlphaBlendFunction;
	
	// Summary:
	//     Gets or sets the blend value for the destination alpha value.
	public Blend GetAlphaDestinationBlend(){ return AlphaDestinationBlend; }
	public void SetAlphaDestinationBlend(Blend value){ AlphaDestinationBlend = value; }
	protected Blend AlphaDestinationBlend;
	
	// Summary:
	//     Gets or sets the blend value for the source alpha value.
	public Blend GetAlphaSourceBlend(){ return AlphaSourceBlend; }
	public void SetAlphaSourceBlend(Blend value){ AlphaSourceBlend = value; }
	protected Blend AlphaSourceBlend;
	
	// Summary:
	//     Gets or sets the blend factor color.
	public Color GetBlendFactor(){ return BlendFactor; }
	public void SetBlendFactor(Color value){ BlendFactor = value; }
	protected Color BlendFactor;
	
	//
	// Summary:
	//     Gets or sets the function used to combine color values.
	public BlendFunction GetColorBlendFunction(){ return ColorBlendFunction; }
	public void SetColorBlendFunction(BlendFunction value){ ColorBlendFunction = value; }
	protected BlendFunction ColorBlendFunction;
	
	// Summary:
	//     Gets or sets the blend value of the destination color blend factor.
	public Blend GetColorDestinationBlend(){ return ColorDestinationBlend; }
	public void SetColorDestinationBlend(Blend value){ ColorDestinationBlend = value; }
	protected Blend ColorDestinationBlend;
	
	// Summary:
	//     Gets or sets the blend value of the source color blend factor.
	public Blend GetColorSourceBlend(){ return ColorSourceBlend; }
	public void SetColorSourceBlend(Blend value){ ColorSourceBlend = value; }
	protected Blend ColorSourceBlend;
	
	//
	// Summary:
	//     Gets or sets a value indicating which color channels can be modified by a pixel
	//     shader.
	public ColorWriteChannels GetColorWriteChannels(){ return ColorWriteChannels; }
	public void SetColorWriteChannels(ColorWriteChannels value){ ColorWriteChannels = value; }
	protected ColorWriteChannels ColorWriteChannels;
	
	// Summary:
	//     Gets or sets a value indicating which color channels can be modified by a pixel
	//     shader for render target 1.
	public ColorWriteChannels GetColorWriteChannels1(){ return ColorWriteChannels1; }
	public void SetColorWriteChannels1(ColorWriteChannels value){ ColorWriteChannels1 = value; }
	protected ColorWriteChannels ColorWriteChannels1;
	
	// Summary:
	//     Gets or sets a value indicating which color channels can be modified by a pixel
	//     shader for render target 2.
	public ColorWriteChannels GetColorWriteChannels2(){ return ColorWriteChannels2; }
	public void SetColorWriteChannels2(ColorWriteChannels value){ ColorWriteChannels2 = value; }
	protected ColorWriteChannels ColorWriteChannels2;
	
	// Summary:
	//     Gets or sets a value indicating which color channels can be modified by a pixel
	//     shader for render target 3.
	public ColorWriteChannels GetColorWriteChannels3(){ return ColorWriteChannels3; }
	public void SetColorWriteChannels3(ColorWriteChannels value){ ColorWriteChannels3 = value; }
	protected ColorWriteChannels ColorWriteChannels3;
	
	// Summary:
	//     Gets or sets the multi-sample mask.
	public int GetMultiSampleMask(){ return MultiSampleMask; }
	public void SetMultiSampleMask(int value){ MultiSampleMask = value; }
	protected int MultiSampleMask;
	
}
