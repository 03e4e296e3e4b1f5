/*
 * A mutable four-float vector; Zero returns a new copy of _Zero, and copy writes another vector's
 * components into this one without allocating.
 */
package Microsoft.Xna.Framework;

public class Vector4 implements Cloneable
{
	public static final Vector4 _Zero = new Vector4(0, 0, 0, 0);

	public static final Vector4 Zero() { return _Zero.clone(); }

	public float X;
	public float Y;
	public float Z;
	public float W;

	public Vector4() { X = 0; Y = 0; Z = 0; W = 0; }
	public Vector4(float x, float y, float z, float w) { X = x; Y = y; Z = z; W = w; }

	@Override
	public Vector4 clone()
	{
		return new Vector4(X, Y, Z, W);
	}

	public void copy(Vector4 toCopy)
	{
		X = toCopy.X;
		Y = toCopy.Y;
		Z = toCopy.Z;
		W = toCopy.W;
	}
}
