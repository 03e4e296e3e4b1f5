/*
 * Keeps a vertical list of text buttons in a screen-fixed group and tracks one current entry. The
 * current entry is highlighted by simulating mouse-over on it and mouse-left on the previous one.
 * Entries are added with _addEntry, and the selection moves by index shift, by neighbour, by first
 * letter or by button. Neighbour and letter moves also scroll all buttons in 30-pixel steps until
 * the chosen one is on screen. _showHide and nonzero shifts in _updateButtonEntry reset the
 * confirmation-erase counter and hide its text.
 */
package SSS.UI;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;

import SSS.Events.CallbackSimple;
import SSS.Util.Debug;

import java.util.ArrayList;

import org.caltavik.FlxButton;
import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxObject;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

class Menu
{
	/**
	 * Reset to zero, and m_confirmText hidden, whenever visibility is set or the selection is
	 * shifted by a nonzero amount.
	 */
	int m_confirmationEraseCount = 0;
	FlxText m_confirmText = null;

	ArrayList<FlxButton> m_entries = new ArrayList<FlxButton>();
	/**
	 * -1 means no entry is selected yet.
	 */
	int m_currentEntryIndex = -1;
	FlxButton m_currentEntryBtn = null;
	public FlxButton CurrentEntry()
	{
		return m_currentEntryBtn;
	}

	FlxGroup m_layer;

	public FlxGroup Layer()
	{
		return m_layer;
	}

	boolean m_bVisible = false;

	public boolean Visible()
	{
		return m_bVisible;
	}

	public void Visible(boolean value)
	{
		m_bVisible = value;
		_showHide();
	}

	public Menu()
	{
		m_layer = new FlxGroup();
		m_layer.scrollFactor = Vector2.Zero();
	}

	protected void _destroyButtons()
	{

		// Each button is removed from the layer and killed before the list is cleared.
		// m_currentEntryIndex and m_currentEntryBtn are left as they were.
		for(FlxButton b : m_entries)
		{
			Layer().remove(b);
			b.kill();
		}
		m_entries.clear();
	}

	protected void _addEntry(boolean _default, String _text, float _y, CallbackSimple _callback)
	{
		FlxSprite rect = new FlxSprite();
		rect.loadGraphic(null, false, false, 200, 20);
		rect.color(Color.Red());
		rect.scrollFactor = Vector2.Zero();

		FlxSprite rect2 = new FlxSprite();
		rect2.loadGraphic(null, false, false, 200, 20);
		rect2.color(Color.White());
		rect2.scrollFactor = Vector2.Zero();

		FlxText txt = new FlxText(0, 0, 50, _text);
		txt.color(Color.Black());
		txt.alignment = FlxText.FlxJustification.Center;
		txt.scrollFactor = Vector2.Zero();
		txt.x = rect.width * 0.5f;

		FlxButton btn = new FlxButton(0, 0, _callback, true);
		btn.scrollFactor = Vector2.Zero();
		btn.loadGraphic(rect, rect2);
		btn.loadText(txt, txt);
		// Centres the 200-pixel-wide button horizontally on screen.
		btn.x = FlxG.width * 0.5f - rect.width * 0.5f;
		btn.y = _y;

		m_layer.add(btn);

		if(_default)
		{
			if(m_currentEntryBtn != null)
				m_currentEntryBtn.onSimulateMouseLeft();
			// With three entries already added, the new default entry gets index 3.
			m_currentEntryIndex = m_entries.size(); // index the new button will have
			m_currentEntryBtn = btn;
			m_currentEntryBtn.onSimulateMouseOver();
		}

		m_entries.add(btn);
	}

	protected void _hideEntries()
	{
		for(FlxButton btn : m_entries)
		{
			btn.visible = false;
		}
	}

	protected void _updateButtonEntry(int _shift)
	{
		m_currentEntryIndex += _shift;

		// Wraps once at either end. For example, with 4 entries, index 3 plus 1 becomes 0, and
		// index 0 minus 1 becomes 3.
		if(m_currentEntryIndex < 0)
			m_currentEntryIndex = m_entries.size() - 1;
		else if(m_currentEntryIndex >= m_entries.size())
			m_currentEntryIndex = 0;

		if(m_currentEntryBtn != null)
			m_currentEntryBtn.onSimulateMouseLeft();
		m_currentEntryBtn = m_entries.get(m_currentEntryIndex);
		m_currentEntryBtn.onSimulateMouseOver();

		// A zero shift only re-highlights the current entry and keeps the confirmation state.
		if(_shift != 0)
		{
			m_confirmationEraseCount = 0;
			if(m_confirmText != null)
				m_confirmText.visible = false;
		}
	}

	protected void _showHide()
	{
		// The entries are updated only when the layer's visibility actually changes.
		if(m_layer.visible != m_bVisible)
		{
			for(FlxObject obj : m_entries)
			{
				if(obj != null)
					obj.visible = m_bVisible;
			}
		}
		m_layer.visible = m_bVisible;

		// Showing the menu needs a current entry, for example a default one added through
		// _addEntry.
		if(m_bVisible)
			m_currentEntryBtn.active = true;

		m_confirmationEraseCount = 0;
		if(m_confirmText != null)
			m_confirmText.visible = false;
	}

	protected void _shftButtons(float _shiftY)
	{
		for(FlxButton btn : m_entries)
		{
			btn.shift(0, _shiftY);
			// necessary for display
			btn.update();
		}
	}

	protected void _makeButtonSelected(FlxButton _btn)
	{
		if(m_currentEntryBtn != null)
			m_currentEntryBtn.onSimulateMouseLeft();

		// The index is found by a linear search using equals. If the button is not in the list,
		// the index ends at the list size, which the assert catches.
		m_currentEntryIndex = 0;
		for(FlxButton b : m_entries)
		{
			if(b.equals(_btn))
				break;
			m_currentEntryIndex++;
		}
		Debug.Assert(m_currentEntryIndex < m_entries.size());

		m_currentEntryBtn = _btn;
		m_currentEntryBtn.onSimulateMouseOver();
	}

	protected void _selectFirstEntryByLetter(String _letter)
	{
		if(m_entries.size() > 0)
		{
			int nextId = -1;
			// The loop stops at the first button whose text starts with the same letter.
			for(int i = 0; (nextId < 0) && (i < m_entries.size()); ++i)
			{
				// 1st letter character - keep case insensitive
				if(m_entries.get(i).OnTextValue().regionMatches(true, 0, _letter, 0, 1))
					nextId = i;
			}
			if(nextId >= 0)
			{
				// The selection and scrolling change only if the match differs from the current
				// entry.
				if(m_currentEntryIndex != nextId)
				{
					_makeButtonSelected(m_entries.get(nextId));
					_makeButtonVisible(m_entries.get(nextId));
				}
			}
		}
	}

	protected void _selectNearEntry(boolean _bDown)
	{
		if(m_entries.size() > 0)
		{
			int shift = _bDown ? 1 : -1;
			int nextId = m_currentEntryIndex + shift;

			// Wraps at the ends. From -1 with no selection, moving down gives 0 and moving up
			// gives the last entry.
			if(nextId < 0)
				nextId = m_entries.size() - 1;
			else if(nextId >= m_entries.size())
				nextId = 0;

			if(nextId >= 0)
			{
				_makeButtonSelected(m_entries.get(nextId));
				_makeButtonVisible(m_entries.get(nextId));
			}
		}
	}

	protected void _makeButtonVisible(FlxButton _btn)
	{
		// Shifts every button 30 pixels and checks again until the button's top is at or below 0
		// and its bottom is above FlxG.height. For example, y -45 takes two shifts and ends at 15.
		if(_btn.y < 0)
		{
			_shftButtons(30);
			_makeButtonVisible(_btn);
		}
		else if(_btn.y + _btn.height >= FlxG.height)
		{
			_shftButtons(-30);
			_makeButtonVisible(_btn);
		}
	}
}
