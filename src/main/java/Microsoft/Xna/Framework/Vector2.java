/*
 * A mutable 2D float vector with shared Zero and One constants handed out as clones, in-place and
 * copying scaling, and static add and multiply that write into a caller-given result vector.
 */
package Microsoft.Xna.Framework;

public class Vector2 implements Cloneable
{
	public static final Vector2 _Zero = new Vector2(0, 0);
	public static final Vector2 _One = new Vector2(1, 1);

	public static final Vector2 Zero() { return _Zero.clone(); };
	public static final Vector2 One() { return _One.clone(); }

	public float X;
	public float Y;

	public Vector2() { X = 0; Y = 0; }
	public Vector2(Vector2 _vector) { X = _vector.X; Y = _vector.Y; }
	public Vector2(float xy) { X = xy; Y = xy; }
	public Vector2(float x, float y) { X = x; Y = y; }
	
    /**
     * Scales this vector in place, whereas multiply(float) returns a new vector.
     */
    public void selMultiply(float factor)
    {
        X *= factor;
        Y *= factor;
    }

    public Vector2 multiply(float factor)
    {
        return new Vector2(X * factor, Y * factor);
    }
    
	/**
	 * Each component is read just before it is written, so res may be the same object as a or b.
	 */
	public static void add(Vector2 a, Vector2 b, Vector2 res)
	{
		res.X = a.X + b.X;
		res.Y = a.Y + b.Y;
	}
	
	public static void multiply(Vector2 a, Vector2 b, Vector2 res)
	{
		res.X = a.X * b.X;
		res.Y = a.Y * b.Y;
	}
	
	public static void multiply(Vector2 a, float b, Vector2 res)
	{
		res.X = a.X * b;
		res.Y = a.Y * b;
	}

	@Override
	public Vector2 clone()
	{
		Vector2 o = null;
        try {
            o = (Vector2) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
	}

	public void copy(Vector2 toCopy)
	{
		X = toCopy.X;
		Y = toCopy.Y;
	}
}
