/*
 * A mutable three-float vector; Zero and One return new copies of the shared constants, and copy
 * overwrites this vector's components in place instead of allocating.
 */
package Microsoft.Xna.Framework;

public class Vector3 implements Cloneable
{
	public static final Vector3 _Zero = new Vector3(0, 0, 0);
	public static final Vector3 _One = new Vector3(1, 1, 1);

	public static final Vector3 Zero() { return _Zero.clone(); }
	public static final Vector3 One() { return _One.clone(); }

	public float X;
	public float Y;
	public float Z;

	public Vector3() { X = 0; Y = 0; Z = 0; }
	public Vector3(float x, float y, float z) { X = x; Y = y; Z = z; }

	@Override
	public Vector3 clone()
	{
		return new Vector3(X, Y, Z);
	}

	public void copy(Vector3 toCopy)
	{
		X = toCopy.X;
		Y = toCopy.Y;
		Z = toCopy.Z;
	}
}
