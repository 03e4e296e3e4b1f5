package Microsoft.Xna.Framework.Graphics;

import java.util.HashMap;

public class Effect
{
	protected Effect(final Effect cloneSource)
	{
		
	}
	
	public Effect(GraphicsDevice graphicsDevice, byte[] effectCode)
	{
		
	}

	// Summary:
	//     Gets or sets the currently active technique.
	public EffectTechnique CurrentTechnique;
	//
	// Summary:
	//     Gets the collection of parameters for this effect.

	public EffectParameterCollection Parameters;

	//
	// Summary:
	//     Gets the collection of techniques for this effect.
	public HashMap<String, EffectTechnique> Techniques;

}
