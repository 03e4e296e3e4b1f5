/*
 * Declares an effect parameter collection type that holds no state and has no members.
 */
package Microsoft.Xna.Framework.Graphics;

public class EffectParameterCollection
{
}
