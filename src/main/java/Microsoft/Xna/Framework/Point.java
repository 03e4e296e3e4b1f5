/*
 * A mutable integer pair; Zero returns a fresh copy, so changing it leaves the shared _Zero
 * untouched.
 */
package Microsoft.Xna.Framework;

public class Point implements Cloneable
{
	public static final Point _Zero = new Point(0, 0);

	public static final Point Zero() { return _Zero.clone(); }

	public int X;
	public int Y;

	public Point() { X = 0; Y = 0; }
	public Point(int x, int y) { X = x; Y = y; }

	@Override
	public Point clone()
	{
		return new Point(X, Y);
	}

	public void copy(Point toCopy)
	{
		X = toCopy.X;
		Y = toCopy.Y;
	}
}
