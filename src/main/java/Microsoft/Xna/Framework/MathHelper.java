/*
 * Provides float constants rounded to about six significant digits, and stateless helpers for
 * clamping, linear interpolation, minimum, maximum and degree-radian conversion.
 */
package Microsoft.Xna.Framework;

public class MathHelper
{
    public static final float E = 2.71828f;
    public static final float Log10E = 0.434294f;
    public static final float Log2E = 1.4427f;
    public static final float Pi = 3.14159f;
    public static final float PiOver2 = 1.5708f;
    public static final float PiOver4 = 0.785398f;
    public static final float TwoPi = 6.28319f;
    
    public static float Barycentric(float value1, float value2, float value3, float amount1, float amount2)
    {
        throw new AssertionError();
    }

    public static float CatmullRom(float value1, float value2, float value3, float value4, float amount)
    {
        throw new AssertionError();
    }

    public static float Clamp(float value, float min, float max)
    {
        // max is tested before min, so Clamp(5, 0, 3) gives 3, Clamp(-1, 0, 3) gives 0, and values
        // in range come back unchanged. A NaN value fails both tests and is returned as is.
        if (value > max)
        {
            return max;
        }
        if (value < min)
        {
            return min;
        }

        return value;
    }

    public static float Distance(float value1, float value2)
    {
        throw new AssertionError();
    }

    public static float Hermite(float value1, float tangent1, float value2, float tangent2, float amount)
    {
        throw new AssertionError();
    }

    public static float Lerp(float value1, float value2, float amount)
    {
        // An amount of 0 gives value1 and 1 gives value2, and Lerp(10, 20, 0.25) is 12.5; an
        // amount outside 0..1 extrapolates rather than clamping.
        return (1 - amount) * value1 + amount * value2;
    }

    public static float Max(float value1, float value2)
    {
        // On a tie, or when either argument is NaN, the comparison is false and value2 is
        // returned; Min behaves the same way.
        return (value1 > value2) ? value1 : value2;
    }

    public static float Min(float value1, float value2)
    {
        return (value1 < value2) ? value1 : value2;
    }

    public static float SmoothStep(float value1, float value2, float amount)
    {
        throw new AssertionError();
    }

    public static float ToDegrees(float radians)
    {
        // Uses the rounded Pi above, so results carry its error in both conversion directions.
        return radians * 180 / Pi;
    }

    public static float ToRadians(float degrees)
    {
        return Pi * degrees / 180;
    }

    public static float WrapAngle(float angle)
    {
        throw new AssertionError();
    }
}
