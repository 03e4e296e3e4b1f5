/*
 * A position and size as four public mutable integers, all zero by default.
 */
package Microsoft.Xna.Framework;

public class Rectangle
{
	public int X;
	public int Y;
	public int Width;
	public int Height;

	public Rectangle() { X = 0; Y = 0; Width = 0; Height = 0; }
	public Rectangle(int x, int y, int width, int height) { X = x; Y = y; Width = width; Height = height; }
}
