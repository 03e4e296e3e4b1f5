/*
 * An editor palette over the shared ResourcesLibrary that tracks a current tab and a cursor index
 * within it, fills the atlas group with that tab's items and places a cursor sprite under the
 * selected one. Pad buttons or the mouse wheel move the cursor, but only in edit mode and while
 * the palette is shown. onNewLayerSelected switches to the tab linked to a layer name, and
 * selectActor jumps to a matching item. Every change of selection fires ItemChanged, and
 * instanciateLibActor then builds an actor from the current tab and index. The level-sequence
 * methods simply pass through to the library.
 */
package SSS.editor;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Level;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Util.InputManager;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;

public class LibExplorer
{
	public FlxGroup LayerBackground()
	{
		return m_layerBackground;
	}
	
	public FlxGroup LayerCursor()
	{
		return m_layerCursorAtlas;
	}
	
	public FlxGroup LayerAtlas()
	{
		return m_layerAtlas;
	}

	public boolean hasLelevelSequences()
	{
		return m_resourceLibrary.hasLelevelSequences();
	}

	public ArrayList<String> getLevelsSequences()
	{
		return m_resourceLibrary.getLevelsSequences();
	}
	
	public String getFirstLevelInSequence(String _sequenceName)
	{
		return m_resourceLibrary.getFirstLevelInSequence(_sequenceName);
	}
	public String getLevelNextToLevel(String _levelName, String _sequenceName, boolean _bPreviousLevel)
	{
		return m_resourceLibrary.getLevelNextToLevel(_levelName, _sequenceName, _bPreviousLevel);
	}
	
	public boolean hasLevelsSequence(String _sequenceName)
	{
		return m_resourceLibrary.hasLevelsSequence(_sequenceName);
	}
	
	public LibExplorer()
	{
		super();
		m_layerBackground = new FlxGroup();
		m_layerCursorAtlas = new FlxGroup();
		m_layerAtlas = new FlxGroup();

		m_shellBackground = new FlxSprite(0,0);
		m_shellBackground.createGraphic(FlxG.width, 32,  Color.Beige());
		m_shellBackground.scrollFactor = Vector2.Zero();
		m_cursorLib = new FlxSprite();
		m_cursorLib.loadGraphic(FlxG.Content().LoadTexture2D("sss/editor/lib_cursor"), false, false, 16, 16);
		m_cursorLib.scrollFactor = Vector2.Zero();

		m_layerCursorAtlas.add(m_cursorLib);
		
		// The library must be set before the next two calls, which both read from it.
		m_resourceLibrary = ResourcesLibrary.Instance();
		
		// populateAtlas;
		_populateLayerAtlas();
		
		// Places the cursor on item 0 of tab 0; the actor the library returns is dereferenced
		// without a check.
		_positionatedLibCursor();
	}
	
	protected void _onLibItemChanged()
	{
		if (ItemChanged != null)
		{
			// The sender is this explorer and the second argument is always null; listeners read
			// the new selection from the explorer.
			ItemChanged.onCallback(this, null);
		}
	}
	
	ResourcesLibrary m_resourceLibrary = null;
	int m_indexCursorPos = 0;
	int	m_indexCursorTab = 0;
	FlxSprite m_cursorLib;
	FlxSprite m_shellBackground;
	
	protected void _positionatedLibCursor()
	{
		Actor actor = m_resourceLibrary.GetTabActor (m_indexCursorTab, m_indexCursorPos);
		// Centers the cursor horizontally under the item: an actor at x 100 with width 32 and a
		// 16-wide cursor gives 100 + 16 - 8 = 108.
		float x = actor.x + actor.width * 0.5f - m_cursorLib.width * 0.5f;
		m_cursorLib.x = x;
		// The vertical position is fixed at 64 whatever the item's y.
		m_cursorLib.y = 64;
	}
	
	/**
	 * Starts false, so input is ignored until showHideLayer(true) or a toggle.
	 */
	boolean m_bVisible = false;
	FlxGroup m_layerBackground;
	FlxGroup m_layerCursorAtlas;
	FlxGroup m_layerAtlas;
	
	protected void _populateLayerAtlas()
	{
		// Spacing is one and a half tile steps with integer division: a step of 32 gives 48, and a
		// step of 33 gives 33 + 16 = 49.
		int posxStep = GameVars.TileStep() + (GameVars.TileStep()/2);
		int posx = 0;
		
		// The atlas group is destroyed before the refill, so it is rebuilt from scratch for the
		// current tab.
		m_layerAtlas.destroy();
		
		m_resourceLibrary.PopulateLayer (m_layerAtlas, m_indexCursorTab, posx, posxStep, 0.0f, 0.0f);
	}
	
	public boolean onNewLayerSelected(String _layerName)
	{
		boolean bTabChanged = false;
		int newTabIndex = _findTabIndexAssociateWithLayer(_layerName);
		// Nothing happens when the layer has no linked tab (-1) or maps to the tab already shown;
		// the result is true only when the tab really changed.
		if (m_indexCursorTab != newTabIndex && newTabIndex > -1)
		{
			// The cursor resets to the first item because the old index may not exist in the new
			// tab; the atlas is refilled before the cursor is positioned and listeners are
			// notified.
			m_indexCursorPos = 0;
			m_indexCursorTab = newTabIndex;
			_populateLayerAtlas();
			bTabChanged = true;
			_positionatedLibCursor();
			_onLibItemChanged();
		}
		
		return bTabChanged;

	}
	
	protected int _findTabIndexAssociateWithLayer(String _layerName)
	{
		int res = -1;
	    for (int i = 0; i < m_resourceLibrary.Tabs().size(); ++i)
	    {
	        // The first tab whose linked layer name equals the argument wins.
	        if (((ResourcesLibrary.TabInfo) m_resourceLibrary.Tabs().get(i)).LinkedLayer().equals(_layerName))
			{
	            res = i;
				break;
			}
	    }
	    
	    return res;
	}
	
	public void showHideLayer(boolean _visible)
	{
		m_bVisible = _visible;
		m_layerBackground.visible = _visible;
		m_layerAtlas.visible = _visible;
		m_layerCursorAtlas.visible = _visible;
	}
	
	public void update()
	{
		if (Editor.EditMode())
		{
			_handleInput();
		}
	}
	
	protected void _toggleShowHide()
	{
		showHideLayer(!m_bVisible);
	}
	
	public void toggleShowHide()
	{
		_toggleShowHide();
	}
	
	public CallbackSimple ItemChanged = null;

	
	protected void _handleInput()
	{
		if (m_bVisible)
		{
			// Right takes priority: if right and left input arrive in the same frame, only the
			// right branch runs. Wheel scrolling counts only while neither Shift key is held.
			if (InputManager.IsNewButtonPress(Buttons.DPadRight) || InputManager.IsNewButtonPress(Buttons.RightShoulder) || (InputManager.IsJustMouseWheelUp() && !InputManager.IsKeyDown(Keys.RightShift) && !InputManager.IsKeyDown(Keys.LeftShift) ) )
	    	{
	    		// Clamps at the last item: with 5 actors in the tab the index stops at 4.
	    		if (m_indexCursorPos < (m_resourceLibrary.GetTabActorNum(m_indexCursorTab) - 1))
				{
	    			m_indexCursorPos++;
	    			_positionatedLibCursor();
	    			_onLibItemChanged();
				}
	    	}
	    	else if (InputManager.IsNewButtonPress(Buttons.DPadLeft) || InputManager.IsNewButtonPress(Buttons.LeftShoulder) || (InputManager.IsJustMouseWheelDown() && !InputManager.IsKeyDown(Keys.RightShift) && !InputManager.IsKeyDown(Keys.LeftShift) ))
	    	{
	    		if (m_indexCursorPos > 0)
				{
	    			m_indexCursorPos--;
	    			_positionatedLibCursor();
	    			_onLibItemChanged();
				}
	    	}
		}
	}
	
	public boolean selectActor(Actor _sameMaterialAsThisOne)
	{
		// Find _sameMaterialAsThisOne in current tab.
		int index = -1;
		int numActor = m_resourceLibrary.GetTabActorNum(m_indexCursorTab);
		Actor actor;
		for (int i= 0; i < numActor; ++i)
		{
			actor = m_resourceLibrary.GetTabActor(m_indexCursorTab, i);
			// A match needs the very same Material object (reference comparison) and an equal
			// friendly name, searched only in the current tab.
			if (actor.Material() == _sameMaterialAsThisOne.Material() && actor.FriendlyName().equals(_sameMaterialAsThisOne.FriendlyName()))
			{
				index = i;
				break;
			}
		}
		
		if (index >=  0)
		{
			m_indexCursorPos = index;
			_positionatedLibCursor();
			_onLibItemChanged();
		}
		
		
		// Returns false whether or not a match was found; a match shows up only through
		// ItemChanged.
		return false;
	}
	
	public FlxSprite instanciateSprite(String _friendly)
    {
		return m_resourceLibrary.InstanciateSprite(_friendly);
    }
	
	public Actor instanciateActor(String _friendly, Level _level)
    {
		return m_resourceLibrary.InstanciateActor(_friendly, _level);
    }
	
	public Actor getLibraryActor(String _friendlyName)
	{
		return m_resourceLibrary.GetLibraryActor(_friendlyName);
	}
	
	public Actor instanciateLibActor(Level _level)
	{
		return m_resourceLibrary.InstanciateLibActor(_level, m_indexCursorTab, m_indexCursorPos);
	}
}
