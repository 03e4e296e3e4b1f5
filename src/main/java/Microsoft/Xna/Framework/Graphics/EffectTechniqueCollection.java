/*
 * Declares technique collections as an Iterable of EffectTechnique, with no stored techniques.
 */
package Microsoft.Xna.Framework.Graphics;

import java.util.Iterator;

public class EffectTechniqueCollection implements Iterable<EffectTechnique> {
 
	@Override
	public Iterator<EffectTechnique> iterator() 
	{
		return null;
	}
}
