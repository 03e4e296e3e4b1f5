/*
 * Declares the Matrix type in the framework package; it has no members.
 */
package Microsoft.Xna.Framework;

public class Matrix
{
}
