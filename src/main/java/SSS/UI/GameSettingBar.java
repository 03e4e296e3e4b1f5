/*
 * Builds a horizontal slider from a bar sprite and a small cursor sprite, both added to the given
 * group. The cursor sits along the bar in proportion to a value between a min and a max.
 * positionateAt centres the bar on a point and setValue moves the value, and each of them
 * recomputes the cursor position from the current value and bar position.
 */
package SSS.UI;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.MathHelper;

import SSS.SssGroup;

import org.caltavik.FlxSprite;

public class GameSettingBar
{
	static int CursorWidth = 5;
	static int CursorHeight = 20;
	static int MedianBarHeight = 10;
	static Color BorderColor = Color.Black();
	static Color CursorColor = Color.DarkRed();

	SssGroup m_group;
	float m_min;
	float m_max;
	float m_value;
	FlxSprite m_medianBar;
	FlxSprite m_cursor;

	public GameSettingBar(float _min, float _max, int _width, SssGroup _layer)
	{
		m_min = _min;
		m_max = _max;
		// The value starts at the minimum, so the cursor begins at the bar's left end.
		m_value = _min;
		m_group = _layer;

		m_medianBar = new FlxSprite();
		m_medianBar.createGraphic(_width, MedianBarHeight, BorderColor);
		m_cursor = new FlxSprite();
		m_cursor.createGraphic(CursorWidth, CursorHeight, CursorColor);
		m_group.add(m_medianBar);
		m_group.add(m_cursor);
	}

	public void positionateAt(float centerX, float centerY)
	{
		m_medianBar.x = centerX - m_medianBar.width * 0.5f;
		m_medianBar.y = centerY - m_medianBar.height * 0.5f;
		
		_positionnateCursor();
	}

	protected void _positionnateCursor()
	{
		// For example, min 0, max 10 and value 5 give 0.5. The value is not clamped, so values
		// outside the range put the cursor past the bar's ends.
		float perc = (m_value - m_min) / (m_max - m_min);
		
        // The cursor centre moves between half a cursor width in from each end, so at 0 and at 1
        // the cursor stays inside the bar. For example, with bar x 100, bar width 200, cursor
        // width 5 and perc 0.5, the centre is 200, and after the next line x is 197.5.
        m_cursor.x=MathHelper.Lerp(m_medianBar.x+m_cursor.width*0.5f, m_medianBar.x+m_medianBar.width-m_cursor.width*0.5f, perc);
        m_cursor.x-=(m_cursor.width*0.5f); // center the cursor on its position
		        
		// Centres the cursor vertically on the bar's middle.
		m_cursor.y = m_medianBar.y + m_medianBar.height * 0.5f - m_cursor.height * 0.5f;
	}

	public void setValue(float _value)
	{
		m_value = _value;
		_positionnateCursor();
	}
}
