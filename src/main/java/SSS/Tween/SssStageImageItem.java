/*
 * Draws a sprite, a solid rectangle or centred multi-line text as an item that tweeners can move,
 * fade, tint, rotate and scale. The item's own small graphic is an anchor box: position, angle and
 * scale live on it, and render copies them onto the wrapped sprite or text. The wrapped object is
 * centred inside the box. Alpha and colour go straight to the wrapped object. Scroll factors are
 * zero, so items stay fixed on screen rather than scrolling with the camera.
 */
package SSS.Tween;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector3;

import SSS.Util.MultipleLinesText;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

public class SssStageImageItem extends FlxSprite implements Tweenable
{
	enum Type
	{
		Sprite, Rect, Text
	};

	/**
	 * Picks which wrapped field is used: m_encaptulsatedText for Text, m_encapsulatedSprite
	 * otherwise; the other one stays null.
	 */
	Type m_type = Type.Sprite;

	static Color ColorDefault = Color.Red();
	static Color ColorSelected = Color.Green();

	FlxSprite m_encapsulatedSprite = null;
	MultipleLinesText m_encaptulsatedText = null;

	public static boolean RenderDebugAnchor = false;

	public SssStageImageItem(String _spriteName)
	{
		super();

		m_type = Type.Sprite;

		m_encapsulatedSprite = new FlxSprite();
		m_encapsulatedSprite.UseRounding(false);
		m_encapsulatedSprite.loadGraphic(FlxG.Content().LoadTexture2D(_spriteName));
		m_encapsulatedSprite.scrollFactor = Vector2.Zero();

		// The 20x20 box is the anchor, drawn only in debug mode; its width and height set the
		// centre used by TweenPosition and render.
		createGraphic(20, 20, ColorDefault);
		
		scrollFactor = Vector2.Zero();
	}

	public SssStageImageItem(float _w, float _h, Color _color)
	{
		super();

		m_type = Type.Rect;

		m_encapsulatedSprite = new FlxSprite();
		m_encapsulatedSprite.UseRounding(false);
		m_encapsulatedSprite.createGraphic((int) _w, (int) _h, _color);
		m_encapsulatedSprite.scrollFactor = Vector2.Zero();
		
		createGraphic(20, 20, ColorDefault);
		
		scrollFactor = Vector2.Zero();
	}

	public SssStageImageItem(String _textValue, Color _color, float _interlineOrZero)
	{
		super();

		m_type = Type.Text;

		m_encaptulsatedText = new MultipleLinesText();
		m_encaptulsatedText.Justification(FlxText.FlxJustification.Center);
		m_encaptulsatedText.initAttributes(_textValue, _color, 0, 0, 1, 1, _interlineOrZero);
		m_encaptulsatedText.UseRounding(false);

		scrollFactor = Vector2.Zero();
	}

	public void updateShadowColor(Color _color, float _offset)
	{
		if (m_type == Type.Text && m_encaptulsatedText != null)
		{
			m_encaptulsatedText.updateShadowColor(_color, _offset);
		}
	}

	/**
	 * Tints the anchor box, not the wrapped sprite or text, so the effect shows only when
	 * RenderDebugAnchor is on.
	 */
	public void onMouseOver()
	{
		color(ColorSelected);
	}

	public void onMouseLeft()
	{
		color(ColorDefault);
	}

	@Override
	public void render(SpriteBatch spriteBatch)
	{
		if (m_type == Type.Text)
		{
			// Fully transparent content is skipped entirely.
			if (m_encaptulsatedText.alpha() > 0)
			{
				// Centres the text in the box: x=100, width=20, text width 60 gives 100+10-30=80.
				// Only scaleX is passed, so the text scales uniformly.
				m_encaptulsatedText.updateAttributes(x + width * 0.5f - m_encaptulsatedText.width * 0.5f, y + height * 0.5f
						- m_encaptulsatedText.height * 0.5f, this.scaleX(), this.angle(), m_encaptulsatedText.alpha());

				m_encaptulsatedText.render(spriteBatch);
			}
		}
		else
		{
			if (m_encapsulatedSprite.alpha() > 0)
			{
				// Same centring as the text branch, then angle and both scales are copied from the
				// anchor each frame.
				m_encapsulatedSprite.x = x + width * 0.5f - m_encapsulatedSprite.width * 0.5f;
				m_encapsulatedSprite.y = y + height * 0.5f - m_encapsulatedSprite.height * 0.5f;
				m_encapsulatedSprite.angle(this.angle());
				m_encapsulatedSprite.scaleX(scaleX());
				m_encapsulatedSprite.scaleY(scaleY());

				m_encapsulatedSprite.render(spriteBatch);
			}
		}

		if (RenderDebugAnchor)
		{
			super.render(spriteBatch);
		}
	}

	@Override
	public void TweenPosition(float _cx, float _cy)
	{
		// The tween gives a centre point; subtracting half the size turns it into the top-left
		// corner the sprite stores.
		this.x = _cx - this.width * 0.5f;
		this.y = _cy - this.height * 0.5f;
	}

	@Override
	public void TweenColor(float _r, float _g, float _b)
	{
		if (m_type == Type.Text)
		{
			m_encaptulsatedText.color(new Color(_r, _g, _b));
		}
		else
		{
			m_encapsulatedSprite.color(new Color(_r, _g, _b));
		}
	}

	@Override
	public void TweenAlpha(float _a)
	{
		if (m_type == Type.Text)
		{
			m_encaptulsatedText.setAlpha(_a);
		}
		else
		{
			m_encapsulatedSprite.alpha(_a);
		}
	}

	@Override
	public void TweenAngle(float _angle)
	{
		this.angle(_angle);
	}

	@Override
	public void TweenScale(float _scalex, float _scaley)
	{
		scaleX(_scalex);
		scaleY(_scaley);
	}

	@Override
	public Vector2 GetTweenPosition()
	{
		// Returns the centre, matching TweenPosition's input, so a position tween can start from
		// the current spot.
		return new Vector2(this.x + this.width * 0.5f, this.y + this.height * 0.5f);
	}

	@Override
	public Vector2 GetTweenScale()
	{
		return new Vector2(this.scaleX(), this.scaleY());
	}

	@Override
	public float GetTweenAlpha()
	{
		if (m_type == Type.Text)
		{
			return m_encaptulsatedText.alpha();
		}
		else
		{
			return m_encapsulatedSprite.alpha();
		}
	}

	@Override
	public Vector3 GetTweenColor()
	{
		if (m_type == Type.Text)
		{
			// Colour bytes are divided by 255 into the 0..1 range TweenColor takes as floats.
			return new Vector3(m_encaptulsatedText.color().R / 255.0f, m_encaptulsatedText.color().G / 255.0f,
					m_encaptulsatedText.color().B / 255.0f);
		}
		else
		{
			return new Vector3(m_encapsulatedSprite.color().R / 255.0f, m_encapsulatedSprite.color().G / 255.0f,
					m_encapsulatedSprite.color().B / 255.0f);
		}
	}
}
