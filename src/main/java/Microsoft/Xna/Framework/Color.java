/*
 * Stores an RGBA color as four public int channels, normally 0 to 255. It offers preset colors,
 * construction from 0..1 floats, in-place copy, tint multiply and an exact equality test. The
 * presets are shared static instances whose accessors return clones, so a caller that mutates its
 * copy leaves the shared value unchanged. Code that uses the underscore fields directly shares one
 * object with every other such user.
 */
package Microsoft.Xna.Framework;

public class Color implements Cloneable
{
    // Colors
	public static final Color _Black = new Color(0, 0, 0, 255);
    public static final Color _White = new Color(255, 255, 255, 255);
    public static final Color _Gray = new Color(128, 128, 128, 255);
    public static final Color _YellowLigh = new Color(255, 255, 250, 255);
    public static final Color _Yellow = new Color(255, 255, 0, 255);
    public static final Color _Blue = new Color(0, 0, 255, 255);
    public static final Color _Beige = new Color(245, 245, 220, 255);
    public static final Color _LightPink = new Color(255, 182, 193, 255);
    public static final Color _Red = new Color(255, 0, 0, 255);
    public static final Color _DarkGray = new Color(169, 169, 169, 255);
    public static final Color _Green = new Color(0, 128, 0, 255);
    public static final Color _BlueViolet = new Color(138, 43, 226, 255);
    public static final Color _Pink = new Color(255, 192, 203, 255);
    public static final Color _DarkGreen = new Color(0, 100, 0, 255);
    public static final Color _DarkRed = new Color(139, 0, 0, 255);
    public static final Color _RoyalBlue = new Color(65,105,225,255);
    public static final Color _YellowSub = new Color(255, 204, 0, 255);
    
    public static final Color YellowLigh() { return _YellowLigh.clone(); }
    public static final Color YellowSub() { return _YellowSub.clone(); }
    public static final Color Black() { return _Black.clone(); }
    public static final Color White() { return _White.clone(); }
    public static final Color Gray() { return _Gray.clone(); }
    public static final Color Yellow() { return _Yellow.clone(); }
    public static final Color Blue() { return _Blue.clone(); }
    public static final Color Beige() { return _Beige.clone(); }
    public static final Color LightPink() { return _LightPink.clone(); }
    public static final Color Red() { return _Red.clone(); }
    public static final Color DarkGray() { return _DarkGray.clone(); }
    public static final Color Green() { return _Green.clone(); }
    public static final Color BlueViolet() { return _BlueViolet.clone(); }
    public static final Color Pink() { return _Pink.clone(); }
    public static final Color DarkGreen() { return _DarkGreen.clone(); }
    public static final Color DarkRed() { return _DarkRed.clone(); }
    public static final Color RoyalBlue() { return _RoyalBlue.clone(); }
    
	/**
	 * Approximately 1/255, used to turn a 0..255 channel into a 0..1 factor in multiply.
	 */
	protected static float OneOver255 = 0.003921569f;
    
    public int R;
    public int G;
    public int B;
    public int A;

    public Color(int r, int g, int b, int a)
    {
    	R = r;
    	G = g;
    	B = b;
    	A = a;
    }

    public Color(int r, int g, int b)
    {
    	R = r;
    	G = g;
    	B = b;
    	A = 255;
    }

    /**
     * Each float is scaled by 255 and truncated, not rounded, so 0.5 gives 127 and 1.0 gives 255.
     * No clamping happens, so inputs outside 0..1 give channels outside 0..255; alpha is fixed at
     * 255.
     */
    public Color(float r, float g, float b)
    {
    	R = (int) (r * 255);
    	G = (int) (g * 255);
    	B = (int) (b * 255);
    	A = 255;
    }

    public Color(float r, float g, float b, float a)
    {
    	R = (int) (r * 255);
    	G = (int) (g * 255);
    	B = (int) (b * 255);
    	A = (int) (a * 255);
    }

    /**
     * Uses the same truncating scale as the float constructors, but alpha keeps its current value.
     */
    public void change(float r, float g, float b)
    {
    	R = (int) (r * 255);
    	G = (int) (g * 255);
    	B = (int) (b * 255);
    }

    public void copy(Color other)
    {
    	R = other.R;
    	G = other.G;
    	B = other.B;
    	A = other.A;
    }
    
    @Override
    public Color clone()
    {
        // Because Cloneable is implemented, super.clone makes a field-by-field copy; the null
        // result arises only if that call throws.
        Color o = null;
        try {
            o = (Color) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
    
    /**
     * Requires an exact match on all four channels, so any single difference, including in alpha,
     * returns false.
     */
    public boolean isSameColor(Color _other)
    {
        if(R == _other.R && G == _other.G && B == _other.B && A == _other.A) return true;
        return false;
    }
    
    /**
     * Modulates each channel in place as (this/255)*(other/255)*255, truncated by the int cast.
     * For example, 128 times 128 gives 64 (from 64.25), 255 times 128 gives close to 128, and a
     * white other leaves this color about unchanged.
     */
    public void multiply(Color _other)
    {    
        R = (int) (R * OneOver255 * _other.R * OneOver255 * 255);
        G = (int) (G * OneOver255 * _other.G * OneOver255 * 255);
        B = (int) (B * OneOver255 * _other.B * OneOver255 * 255);
        A = (int) (A * OneOver255 * _other.A * OneOver255 * 255);
    }
}
