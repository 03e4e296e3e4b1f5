/*
 * Draws a multi-line string as a stack of FlxText objects, one per line, that follow this sprite's
 * position, scale, alpha and color. changeText, reached through initAttributes, builds the lines.
 * Every setter or Tween call then copies the changed value to each line, and position changes
 * re-lay the lines out vertically around the anchor. Through Tweenable, a tween system can drive
 * position, color, alpha and scale using the sprite's center.
 */
package SSS.Util;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;
import Microsoft.Xna.Framework.Vector2;

import SSS.Tween.Tweenable;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

public class MultipleLinesText extends FlxSprite implements Tweenable
{
	//
	// Justification
	//
	FlxText.FlxJustification m_justification = FlxText.FlxJustification.Center;
	public FlxText.FlxJustification Justification() { return m_justification; }
	public void Justification(FlxText.FlxJustification value) { m_justification = value; }

	//
	// Texts
	//
	FlxText[] m_texts;
	/**
	 * Extra vertical gap placed between consecutive lines, on top of the first line's text height.
	 */
	float m_interline = 0;

	public MultipleLinesText()
	{
	}

	/**
	 * Each attribute is pushed to the lines only when it differs from the sprite's current value,
	 * so repeated calls with the same values do no work.
	 */
	public void updateAttributes(float _x, float _y, float _scale, float _angle, float _alpha)
	{
		// Scale
		if (this.scale() != _scale)
		{
			this.scale(_scale);
			_scaleTexts();
		}

		// Position
		if (this.x != _x || this.y != _y || this.scale() != _scale)
		{
			this.x = _x;
			this.y = _y;
			_positionnateTexts();
		}

		// Alpha
		if (this.alpha() != _alpha)
		{
			this.alpha(_alpha);
			_transparenceTexts();
		}
	}

	/**
	 * Enables a shadow on every line. The lines must already exist, since the loop reads
	 * m_texts.length without a null check. A later changeText discards these settings, because it
	 * recreates the lines with shadows off.
	 */
	public void updateShadowColor(Color _color, float _offset)
	{
		//
		// Shadow
		//
		FlxText txt = null;
		for (int i=0; i<m_texts.length; i++)
		{
			txt = m_texts[i];
			if (txt != null)
			{
				txt.UseShadow(true);
				txt.shadow(_color);
				txt.ShadowOffset(_offset);
			}
		}
	}

	public void setAlpha(float _alpha)
	{
		if (this.alpha() != _alpha)
		{
			this.alpha(_alpha);
			_transparenceTexts();
		}
	}

	/**
	 * The interline must be stored before changeText, because changeText ends by laying out the
	 * lines with it.
	 */
	public void initAttributes(String _text, Color _color, float _x, float _y, float _scale, float _alpha, float _interline)
	{
		this.x = _x;
		this.y = _y;
		this.scale(_scale);
		this.alpha(_alpha);
		this.color(_color);
		m_interline = _interline;
		changeText(_text);
	}


	public void changePosition(float _x, float _y)
	{
		this.x = _x;
		this.y = _y;
		_positionnateTexts();
	}

	public void changeText(String _text)
	{
		//
		// Create all texts
		//
		String[] lines = _text.split(FlxText.LineDelimiterRegEx);
		// Replaces any previous lines; each new FlxText is FlxG.width wide and receives the
		// current scale before it is positioned.
		m_texts = new FlxText[lines.length];
		FlxText txt = null;
		for (int i=0; i<m_texts.length; i++)
		{
			txt = new FlxText(0, 0, FlxG.width);
			txt.text(lines[i]);
			txt.color(_color);
			txt.alpha(_alpha);
			txt.scale(this.scale());
			txt.UseSpecialBalises = true;
			txt.ComposedText = true;
			txt.UseShadow(false);

			m_texts[i] = txt;
		}

		_positionnateTexts();
	}

	public void changeAlpha(float alpha)
	{
		_alpha = alpha;
		_transparenceTexts();
	}

	protected void _positionnateTexts()
	{
		if (m_texts != null && m_texts.length > 0)
		{
			// Lines are laid out around y, one step apart
			float step = m_texts[0].textHeight() + m_interline;
			// With Center justification, every line starts half of the first line's width to the
			// left of x; otherwise every line starts at x.
			float curx = m_justification == FlxText.FlxJustification.Center ? this.x - m_texts[0].width * .5f : this.x;
			float cury = this.y;
			// Centers the block on y. With 3 lines, text height 20 and interline 4, the step is
			// 24, so the first line sits at y - 24 + height/2 and each following line is 24 lower.
			cury -= ((float)(m_texts.length-1) * step) * .5f - m_texts[0].height * .5f;

			FlxText txt = null;
			for (int i=0; i<m_texts.length; i++)
			{
				txt = m_texts[i];
				txt.alignment = m_justification;
				txt.x = curx;
				txt.y = cury;
				cury += step;
			}
		}
	}

	protected void _colorizeTexts()
	{
		if (m_texts != null && m_texts.length > 0)
		{
			for (int i=0; i<m_texts.length; i++)
			{
				m_texts[i].color(this.color());
			}
		}
	}

	protected void _transparenceTexts()
	{
		if (m_texts != null && m_texts.length > 0)
		{
			for (int i=0; i<m_texts.length; i++)
			{
				m_texts[i].alpha(this.alpha());
			}
		}
	}

	protected void _scaleTexts()
	{
		if (m_texts != null && m_texts.length > 0)
		{
			for (int i=0; i<m_texts.length; i++)
			{
				m_texts[i].scale(this.scale());
			}
		}
	}

	/**
	 * Lines are drawn in array order, and nothing is drawn before changeText has run.
	 */
	public void render(final SpriteBatch spriteBatch)
	{
		if (m_texts != null && m_texts.length > 0)
		{
			float step = m_texts[0].textHeight();

			for (int i=0; i<m_texts.length; i++)
			{
				m_texts[i].render(spriteBatch);
			}
		}
	}


	/**
	 * The tween works with the center, so the center is turned into a top-left corner using the
	 * sprite's own width and height; GetTweenPosition performs the reverse.
	 */
	public void TweenPosition(float _cx, float _cy)
	{
		this.x = _cx - this.width * .5f;
		this.y = _cy - this.height * .5f;
		_positionnateTexts();
	}

	public void TweenColor(float _r , float _g, float _b)
	{
		this.color(new Color(_r, _g, _b));
		_colorizeTexts();
	}

	public void TweenAlpha(float _a)
	{
		setAlpha(_a);
		_transparenceTexts();
	}

	public void TweenAngle(float _angle)
	{
	}

	/**
	 * Only the horizontal factor is used, as one uniform scale for the sprite and all its lines.
	 */
	public void TweenScale(float _scalex, float _scaley)
	{
		this.scale(_scalex);
		_scaleTexts();
	}

	public void TweenVolume(float _volume)
	{
	}

	public Vector2 GetTweenPosition()
	{
		return new Vector2(this.x + this.width * .5f, this.y + this.height * .5f);
	}

	public Vector2 GetTweenScale()
	{
		// Reports both axes from the sprite, even though TweenScale applies only the horizontal
		// one.
		return new Vector2(this.scaleX(), this.scaleY());
	}

	public float GetTweenAlpha()
	{
		return (this.alpha());
	}

	public float GetTweenVolume()
	{
		return(0);
	}

}
