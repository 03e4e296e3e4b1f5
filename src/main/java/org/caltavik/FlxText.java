package org.caltavik;

import static org.lwjgl.opengl.GL11.*;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;
import Microsoft.Xna.Framework.Graphics.SpriteEffects;
import Microsoft.Xna.Framework.Graphics.SpriteFont;

import SSS.Managers.BTM.TextDataBase;

import java.util.IdentityHashMap;

// Text justified in a box `width` wide, in the font of the current language. scale() is the size: a line is
// LineHeight pixels high at scale 1. The text scales about its justification point, at the middle of its lines.
public class FlxText extends FlxSprite
{
	public enum FlxJustification { Left, Center, Right }

	// "[r]" breaks the line (texts with UseSpecialBalises, MultipleLinesText)
	public static String LineDelimiterRegEx = "\\[r\\]";

	static final float LineHeight = 16.0f;
	// font pixels of a line, per font (fonts are all loaded at one size)
	static IdentityHashMap<SpriteFont, Float> FontLineHeights = new IdentityHashMap<SpriteFont, Float>();

	public FlxJustification alignment = FlxJustification.Center;
	// UseSpecialBalises: "[r]" breaks lines; ComposedText: already one line of a composed text, no split
	public boolean UseSpecialBalises = false, ComposedText = false;
	public Color backColor = Color.Black();

	String m_textValue = "";
	String[] m_lines = { "" };
	boolean m_bSplit = false;
	SpriteFont m_fontOrNil = null;
	boolean m_bUseShadow = true;
	Color m_shadowColor = Color.Black();
	float m_shadowOffset = 1.0f;
	Vector2 m_textPosition = new Vector2();

	public FlxText(float _x, float _y, float _width)
	{
		this(_x, _y, _width, "");
	}

	public FlxText(float _x, float _y, float _width, String _text)
	{
		super(_x, _y);
		width = _width;
		// texts are HUD texts: world texts set their scrollFactor (PuzzleBlocSpawner, SpawnText)
		scrollFactor = Vector2.Zero();
		text(_text);
	}

	public String text()
	{
		return m_textValue;
	}

	public void text(String _text)
	{
		m_textValue = _text != null ? _text : "";
		_measure();
	}

	public void UseShadow(boolean _bUse)
	{
		m_bUseShadow = _bUse;
	}

	public void shadow(Color _color)
	{
		m_shadowColor.copy(_color);
	}

	// in pixels at scale 1
	public void ShadowOffset(float _offset)
	{
		m_shadowOffset = _offset;
	}

	// height of one line at the current scale
	public float textHeight()
	{
		return LineHeight * scale();
	}

	// _font: null for the language font; _size: the scale
	public void setFormat(SpriteFont _font, float _size, Color _color, FlxJustification _alignment, Color _shadowColor)
	{
		m_fontOrNil = _font;
		scale(_size);
		color(_color);
		alignment = _alignment;
		shadow(_shadowColor);
		_measure();
	}

	// none before the engine has loaded its font
	SpriteFont _font()
	{
		if (m_fontOrNil != null || FlxG.DefaultFont() == null)
			return m_fontOrNil;
		SpriteFont font = FlxG.GetFontOrNil(TextDataBase.Instance().LangageId());
		return font != null ? font : FlxG.DefaultFont();
	}

	// game pixels per font pixel at scale 1
	static float _fontScale(SpriteFont _font)
	{
		Float lineHeight = FontLineHeights.get(_font);
		if (lineHeight == null)
		{
			lineHeight = Math.max(1.0f, _font.MeasureString("Ag").Y);
			FontLineHeights.put(_font, lineHeight);
		}
		return LineHeight / lineHeight;
	}

	// split the lines; height = all lines at scale 1
	void _measure()
	{
		m_bSplit = UseSpecialBalises && !ComposedText;
		m_lines = m_bSplit ? m_textValue.split(LineDelimiterRegEx, -1) : new String[] { m_textValue };
		height = LineHeight * m_lines.length;
	}

	@Override
	public void render(SpriteBatch _spriteBatch)
	{
		SpriteFont font = _font();
		float drawAlpha = _alpha * _color.A / 255.0f;
		if (font == null || drawAlpha <= 0)
			return;
		if (m_bSplit != (UseSpecialBalises && !ComposedText))
			_measure();
		float fontScale = _fontScale(font) * scale();
		float left = x - offset.X + FlxG.scroll.X * scrollFactor.X;
		float top = y - offset.Y + FlxG.scroll.Y * scrollFactor.Y;
		float anchorX = alignment == FlxJustification.Left ? left : (alignment == FlxJustification.Center ? left + width * 0.5f : left + width);
		float anchorY = top + height * 0.5f;
		float lineStep = LineHeight * scale();
		float lineTop = anchorY - lineStep * m_lines.length * 0.5f;
		if (angle() != 0)
		{
			glPushMatrix();
			glTranslatef(anchorX, anchorY, 0);
			glRotatef(angle(), 0, 0, 1);
			glTranslatef(-anchorX, -anchorY, 0);
		}
		for (String line : m_lines)
		{
			if (line.length() > 0)
			{
				float lineWidth = font.MeasureString(line).X * fontScale;
				m_textPosition.X = alignment == FlxJustification.Left ? anchorX : (alignment == FlxJustification.Center ? anchorX - lineWidth * 0.5f : anchorX - lineWidth);
				m_textPosition.Y = lineTop;
				if (UseRounding())
				{
					m_textPosition.X = (float)Math.floor(m_textPosition.X);
					m_textPosition.Y = (float)Math.floor(m_textPosition.Y);
				}
				if (m_bUseShadow)
				{
					m_drawColor.copy(m_shadowColor);
					m_drawColor.A = (int)(m_shadowColor.A * drawAlpha);
					m_textPosition.X += m_shadowOffset * scale();
					m_textPosition.Y += m_shadowOffset * scale();
					_spriteBatch.DrawString(font, line, m_textPosition, m_drawColor, 0, Vector2._Zero, fontScale, SpriteEffects.None, 0);
					m_textPosition.X -= m_shadowOffset * scale();
					m_textPosition.Y -= m_shadowOffset * scale();
				}
				m_drawColor.copy(_color);
				m_drawColor.A = (int)(drawAlpha * 255);
				_spriteBatch.DrawString(font, line, m_textPosition, m_drawColor, 0, Vector2._Zero, fontScale, SpriteEffects.None, 0);
			}
			lineTop += lineStep;
		}
		if (angle() != 0)
			glPopMatrix();
	}
}
