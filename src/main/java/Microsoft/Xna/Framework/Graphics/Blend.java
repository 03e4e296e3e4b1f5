package Microsoft.Xna.Framework.Graphics;

public enum Blend
{
	One,
	Zero,
	/// <summary>
	/// Each component of the color is multiplied by the source color. <see cref="F:Microsoft.Xna.Framework.Graphics.Blend.SourceColor" /> is ordered (R, G, B, A).
	/// </summary>
	SourceColor,
	/// <summary>
	/// Each component of the color is multiplied by the inverse of the source color. <see cref="F:Microsoft.Xna.Framework.Graphics.Blend.InverseSourceColor" /> is ordered (1-R, 1-G, 1-B, 1-A). 
	/// </summary>
	InverseSourceColor,
	/// <summary>
	/// Each component of the color is multiplied by the alpha value of the source.
	/// </summary>
	SourceAlpha,
	/// <summary>
	/// Each component of the color is multiplied by the inverse of the alpha value of the source.
	/// </summary>
	InverseSourceAlpha,
	/// <summary>
	/// Each component of the color is multiplied by the color in the destination. <see cref="F:Microsoft.Xna.Framework.Graphics.Blend.DestinationColor" /> is ordered (R, G, B, A)
	/// </summary>
	DestinationColor,
	/// <summary>
	/// Each component of the color is multiplied by the inverse of the color in the destination. <see cref="F:Microsoft.Xna.Framework.Graphics.Blend.InverseDestinationColor" /> is ordered (1-R, 1-G, 1-B, 1-A)
	/// </summary>
	InverseDestinationColor,
	/// <summary>
	/// Each component of the color is multiplied by the alpha value of the destination.
	/// </summary>
	DestinationAlpha,
	/// <summary>
	/// Each component of the color is multiplied by the inverse of the alpha value of the destination.
	/// </summary>
	InverseDestinationAlpha,
	/// <summary>
	/// The constant color is blended.
	/// </summary>
	BlendFactor,
	/// <summary>
	/// The inverse of the constant color is blended.
	/// </summary>
	InverseBlendFactor,

	SourceAlphaSaturation,
}
