/*
 * Modes Track uses to choose its next sound; setVarType selects one by ordinal position.
 */
package Microsoft.Xna.Framework.Audio;

public enum VariationPlaylist {

	Ordered, OrderedFromRandom, Random, RandomNoImmediateRepeats, Shuffle
}
