/*
 * Wraps a Slick UnicodeFont built at size 40 from a TrueType stream or a file name, with a white
 * color effect, the ASCII glyphs and any extra code-point ranges the caller adds. The font is
 * built either in the constructor or later, when DeferedLoading is called with a stream. Extra
 * glyph ranges go into a list that _buid reads, so they must be added before the font is built.
 * DrawString draws through GL with a pushed, translated and scaled matrix, using the scale set by
 * Scale. MeasureString returns one shared Vector2 that each call overwrites.
 */
package Microsoft.Xna.Framework.Graphics;

import Microsoft.Xna.Framework.Point;
import Microsoft.Xna.Framework.Vector2;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.newdawn.slick.Color;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.UnicodeFont;
import org.newdawn.slick.font.effects.ColorEffect;

public class SpriteFont 
{
	Color m_stringColor = new Color(255,255,255,255);
	Font m_awtFont;
	UnicodeFont m_font;
	Vector2 m_lastMeasure = new Vector2(1.f,1.f);
	
	float m_scalex = 1.f;
	float m_scaley = 1.f;
	
	/**
	 * Extra [from, to] code-point ranges, kept as Point(X=from, Y=to); null until the first range
	 * is added.
	 */
	ArrayList<Point> m_additionnalGlyph=null;
	
	public SpriteFont(String filename, File _ttfFile , boolean _bDefferedLoading)
	{
		this._constructor(filename, _ttfFile, _bDefferedLoading, null, null);
	}
	
	public SpriteFont(String filename, File _ttfFile , boolean _bDefferedLoading, ArrayList<Point> _additionnalGlyphRanges)
	{
		this._constructor(filename, _ttfFile, _bDefferedLoading, _additionnalGlyphRanges, null);
		
	}
	
	public File GetDeferredFile()
	{
		// Returns null once DeferedLoading has built the font, because the file reference is
		// cleared then.
		return m_ttfFile;
	}
	
	public void DeferedLoading(InputStream inputStreamOrNil)
	{
		// Builds only once; later calls do nothing. A null stream makes _buid load by the stored
		// file name.
		if(m_bDeferedLoadingNeeded)
		{
			_buid(m_filename, inputStreamOrNil);
			m_bDeferedLoadingNeeded = false;
			m_ttfFile = null;
		}
	}
	
	public void AddGlyphRange(int _from, int _to)
	{
		// Ranges are split so that codes 32–255 are never added here. Examples: 20..300 adds
		// [20,31] and [256,300]; 0..100 adds [0,31]; 100..200 becomes [256,200], which
		// _addGlyphRange drops.
		if(_to <= _from)
		{
			return;
		}
		
		//divide strange range in sub-range
		if(_from < 32 && _to > 255)
		{
			_addGlyphRange(_from, 31);
			_addGlyphRange(256, _to);
		}
		else if(_from > 255)
		{
			_addGlyphRange(_from, _to);
		}
		else if(_from >= 32)
		{
			_addGlyphRange(256, _to);
		}
		else
		{
			_addGlyphRange(_from, Math.min(_to, 31));
		}
	}
	
	protected void _addGlyphRange(int _from, int _to)
	{
		// Empty or one-code-point ranges (from ≥ to) are ignored.
		if(_from >= _to)
		{
			return;
		}
		
		if(m_additionnalGlyph == null)
		{
			m_additionnalGlyph = new ArrayList<Point>();
		}
		
		m_additionnalGlyph.add(new Point(_from, _to));
	}
	
	public SpriteFont(String filename, InputStream inputStreamOrNil)
	{
		_constructor(filename, null, false, null, inputStreamOrNil);
	}
	
	public SpriteFont(String filename, InputStream inputStreamOrNil, ArrayList<Point> _additionnalGlyphRanges)
	{
		_constructor(filename, null, false , _additionnalGlyphRanges, inputStreamOrNil);
	}
	
	protected void _constructor(String filename, File _ttfFile , boolean _bDefferedLoading, ArrayList<Point> _additionnalGlyphRanges, InputStream inputStreamOrNil)
	{
		// Ranges are stored first so that _buid, whether it runs now or later, sees them.
		if(_additionnalGlyphRanges != null && !_additionnalGlyphRanges.isEmpty())
		{
			for(Point pt : _additionnalGlyphRanges)
			{
				AddGlyphRange(pt.X, pt.Y);
			}
		}
		
		if(_bDefferedLoading)
		{
			// Only the deferred path keeps the file name, because DeferedLoading needs it later
			// when no stream is given.
			m_filename = filename;
			
			m_ttfFile = _ttfFile;

			m_bDeferedLoadingNeeded = _bDefferedLoading;
		}
		else
		{
			_buid(filename, inputStreamOrNil);
		}
	}
	
	protected void _buid(String filename, InputStream inputStreamOrNil)
	{
		try {
			 // Size 40, not bold, not italic; a stream is read as an AWT TrueType font, and
			 // without one the font is loaded by file name.
			 m_font = inputStreamOrNil != null ? new UnicodeFont(Font.createFont(Font.TRUETYPE_FONT, inputStreamOrNil), 40, false, false) : new UnicodeFont(filename, 40, false, false);
			 m_font.getEffects().add(new ColorEffect(java.awt.Color.white));
			 m_font.addAsciiGlyphs();
	        
	        // Extra ranges must be added before loadGlyphs so their glyphs are rendered too.
	        if(m_additionnalGlyph != null)
	        {
	        	for(Point pt : m_additionnalGlyph)
	        	{
	        		m_font.addGlyphs(pt.X, pt.Y);
	        	}
	        }
	        try
	        {
	        	m_font.loadGlyphs();
	        }
	        catch (SlickException e)
	        {
	        	System.out.println("Font initialization error:");
				e.printStackTrace();
	        }
		} catch (SlickException | FontFormatException | IOException e) {
			// On any failure the error is only printed, so m_font may stay null and later measure
			// or draw calls would fail.
			e.printStackTrace();
		}
	}

	boolean m_bDeferedLoadingNeeded = false;
	String m_filename = null;
	File m_ttfFile = null;
	
	public Vector2 MeasureString(String _text)
	{
		if(_text.length() > 0)
		{
			// The shared m_lastMeasure is returned, so a caller that keeps the result must copy it
			// before measuring again.
			m_lastMeasure.X = m_font.getWidth(_text);
			m_lastMeasure.Y = m_font.getHeight(_text);
		}
		else // empty text measures as zero
		{
			m_lastMeasure.X = 0.f;
			m_lastMeasure.Y = 0.f;
		}
		return m_lastMeasure;
	}
	
	public void Scale(float _scalex, float _scaley)
	{
		m_scalex = _scalex;
		m_scaley = _scaley;
	}
	
	public void DrawString(float _x, float _y, String _text, Microsoft.Xna.Framework.Color _color)
	{
		// The shared Slick color is updated on every call, even when the text is empty and nothing
		// is drawn.
		m_stringColor.r = _color.R / 255.f;
		m_stringColor.g = _color.G / 255.f;
		m_stringColor.b = _color.B / 255.f;
		m_stringColor.a = _color.A / 255.f;
			
		if(_text != null && _text.length() > 0)
		{
			// Push and pop keep the translate and scale local to this string, so sprite quads
			// drawn later use the unchanged matrix; the scale pivots on (_x, _y).
			GL11.glPushMatrix();
			GL11.glTranslatef(_x, _y, 0);
			GL11.glScalef(m_scalex, m_scaley, 1);
			m_font.drawString(0,0,_text,m_stringColor);
			GL11.glPopMatrix();
		}
	}
	
}
