/*
 * A screen area as four public mutable integer fields.
 */
package Microsoft.Xna.Framework.Graphics;

public class Viewport
{
	public int X;
	public int Y;
	public int Width;
	public int Height;

	public Viewport(int x, int y, int width, int height) { X = x; Y = y; Width = width; Height = height; }
}
