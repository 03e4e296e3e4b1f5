package org.caltavik;

import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.Events.CallbackSimple;

// A menu button driven by the menu (keys, pad): an "off" look, an "on" look when highlighted, a callback on click.
// Its sprites and texts keep their position relative to the button.
public class FlxButton extends FlxGroup
{
	CallbackSimple m_onClick;
	boolean m_bOver = false;
	FlxSprite m_off = null, m_on = null;
	FlxText m_offText = null, m_onText = null;
	float m_textOffsetX, m_textOffsetY;

	// _bUnused: kept for the callers' signature
	public FlxButton(int _x, int _y, CallbackSimple _onClick, boolean _bUnused)
	{
		x = _x;
		y = _y;
		m_onClick = _onClick;
	}

	public void loadGraphic(FlxSprite _off, FlxSprite _on)
	{
		remove(m_off);
		remove(m_on);
		m_off = _off;
		m_on = _on;
		width = _off.width;
		height = _off.height;
		add(_off, true);
		add(_on, true);
		_place();
	}

	// the texts' x, y now are their offsets in the button
	public void loadText(FlxText _off, FlxText _on)
	{
		remove(m_offText);
		remove(m_onText);
		m_offText = _off;
		m_onText = _on;
		m_textOffsetX = _off.x;
		m_textOffsetY = _off.y;
		add(_off, true);
		add(_on, true);
		_place();
	}

	public void onSimulateMouseOver()
	{
		m_bOver = true;
		_place();
	}

	public void onSimulateMouseLeft()
	{
		m_bOver = false;
		_place();
	}

	public void onSimulateMouseClick()
	{
		if (m_onClick != null)
			m_onClick.onCallback(this, null);
	}

	public String OnTextValue()
	{
		return m_offText != null ? m_offText.text() : "";
	}

	public void shift(float _dx, float _dy)
	{
		x += _dx;
		y += _dy;
	}

	@Override
	public void update()
	{
		_place();
		super.update();
	}

	@Override
	public void render(SpriteBatch _spriteBatch)
	{
		_place();
		super.render(_spriteBatch);
	}

	// children follow the button; one look shows at a time (both texts may be the same object)
	void _place()
	{
		if (m_off != null)
		{
			m_off.x = m_on.x = x;
			m_off.y = m_on.y = y;
			m_off.visible = !m_bOver || m_on == m_off;
			m_on.visible = m_bOver || m_on == m_off;
		}
		if (m_offText != null)
		{
			m_offText.x = m_onText.x = x + m_textOffsetX;
			m_offText.y = m_onText.y = y + m_textOffsetY;
			m_offText.visible = !m_bOver || m_onText == m_offText;
			m_onText.visible = m_bOver || m_onText == m_offText;
		}
	}
}
