/*
 * Builds and drives an editor HUD that lists a level's layers as a column of LayerSprites and
 * tracks which layer is selected for editing. _rebuildLayer clears and refills m_layerSprites and
 * the HUD group from the level's background, physics, player and foreground layers, in that order.
 * Input in update moves the selection with wraparound or toggles between showing every layer and
 * showing only the selected one. The editor's level load and destroy events reset the selection,
 * and LayerChanged is fired after each selection change.
 */
package SSS.editor;

import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.SssGroup;
import SSS.Util.InputManager;
import SSS.Util.Utility;

import java.util.ArrayList;

import org.caltavik.FlxEvent;
import org.caltavik.FlxG;
import org.caltavik.FlxGroup;

/**
 *
 * Layer explorer
 */
public class LayerExplorer
{
	public FlxGroup Layer()
	{
		return m_layerHud;
	}
	
	public LayerSprite CurLayerSprite()
	{
		return m_curLayerSprite;
	}

	/**
	 * Field initializers run before this body, so both forwarding callbacks already exist when
	 * they are registered with the editor.
	 */
	public LayerExplorer(Editor _editor)
	{
		super();
		
		m_layerSprites = new ArrayList<LayerSprite>(20);

		m_layerHud = new FlxGroup();
		m_editor = _editor;
		
		m_editor.addLevelBeingDestroy(m_onLevelJustDestroyed);
		m_editor.addLevelJustLoaded(m_onLevelJustLoaded);

		_rebuildLayer();
	}
	
	/**
	 * Clearing both sprites before _layerChange(0) keeps the index _rebuildLayer chose, skips
	 * unselecting a stale sprite, reapplies the display mode and notifies listeners.
	 */
	protected void _onLevelJustLoaded(Object sender, Object e)
	{
		_rebuildLayer();
		m_curLayerSprite = null;
		m_oldLayerSprite = null;
		_layerChange(0);
	}
	
	protected void _onLevelJustDestroyed(Object sender, Object e)
	{
		m_curLayerSprite = null;
		m_oldLayerSprite = null;
	}
	
	public void toggleShowHide()
	{
		m_layerHud.visible = !m_layerHud.visible;
	}
	
	/**
	 * Dereferences m_curLayerSprite without a check, so it needs a selected layer, which is not
	 * the case between a level's destroy and its next load.
	 */
	public void removeActorInCurrentLayer(Actor _actor)
	{
		if (m_curLayerSprite.containsActor(_actor))
		{
			m_editor.Level().removeActorFromLayer(m_curLayerSprite.Layer(), _actor, true);
		}
	}
	
	public void removeActorInOldLayer(Actor _actor)
	{
		if (m_oldLayerSprite != null)
		{
			if (m_oldLayerSprite.containsActor(_actor))
			{
				m_editor.Level().removeActorFromLayer(m_oldLayerSprite.Layer(), _actor, true);
			}
		}
	}
	
	public void addActorInCurrentLayer(Actor _actor)
	{
		m_editor.Level().addActorToLayer(m_curLayerSprite.Layer(),_actor);
	}
	
	public void overlapActorWithCurrentLayer(Actor _actor, FlxEvent.SpriteCollisionEvent Collide)
	{
		Utility.SssU_overlapWithScale_Garbage(m_curLayerSprite.Layer(), _actor, Collide, 0.99f);
	}

	public void updateContent()
	{
		_rebuildLayer();
	}
	
	public void update()
	{
		// handle input
		_handleInput();
	}
	
	protected void _notifyOnLayerChanged()
	{
		if (LayerChanged != null)
		{
			LayerChanged.onCallback(this, null);
		}
	}
	
	/**
	 * Down (D-pad, or wheel down with either Shift held) moves one entry down the list, and up
	 * moves one entry up; B or F5 switches display mode.
	 */
	protected void _handleInput()
	{
		if (InputManager.IsNewButtonPress(Buttons.DPadDown) || (InputManager.IsJustMouseWheelDown() && (InputManager.IsKeyDown(Keys.LeftShift) || InputManager.IsKeyDown(Keys.RightShift))) )
		{
			_layerChange(1);
		}
		else if (InputManager.IsNewButtonPress(Buttons.DPadUp) || (InputManager.IsJustMouseWheelUp() && (InputManager.IsKeyDown(Keys.LeftShift) || InputManager.IsKeyDown(Keys.RightShift))) )
		{
			_layerChange(-1);
		}
		
		if (InputManager.IsNewButtonPress(Buttons.B,  true) || InputManager.IsNewKeyPress(Keys.F5))
		{
			_toggleDisplay();
		}
	}

	/**
	 * Flips the mode, whereas _updateDisplayMode reapplies the current one.
	 */
	protected void _toggleDisplay()
	{
		switch (m_displayMode)
		{
		case eLayerDisplay_All :
			_gotoActiveMode();
			break;
		case eLayerDisplay_Active:
			_gotoAllVisibleMode();
			break;
		}
	}
	
	protected void _updateDisplayMode()
	{
		switch (m_displayMode)
		{
		case eLayerDisplay_All :
			_gotoAllVisibleMode();
			break;
		case eLayerDisplay_Active:
			_gotoActiveMode();
			break;
		}
	}
	
	protected void _gotoActiveMode()
	{
		m_displayMode = eLayerDisplay.eLayerDisplay_Active;
		_layersVisibility(true, false);
	}
	
	protected void _gotoAllVisibleMode()
	{
		m_displayMode = eLayerDisplay.eLayerDisplay_All;
		_layersVisibility(true, true);
	}
    
    /**
     * The loop also touches the current sprite, so its selected animation and visibility must be
     * applied after the loop to override it.
     */
    protected void _layersVisibility(boolean _bCurrentLayerVisible, boolean _bAllOtherLayersVisible)
    {
		for (LayerSprite layer  : m_layerSprites)
		{
			if (!_bAllOtherLayersVisible)
			{
				layer.unvisibleAnim();
			}
			else
			{
				layer.unselectAnim();
			}
			_showHideLayerAndAllContent(layer.Layer(), _bAllOtherLayersVisible);
		}

		m_curLayerSprite.selectedAnim();
		_showHideLayerAndAllContent(m_curLayerSprite.Layer(), _bCurrentLayerVisible);
    }
    
	/**
	 * Members are only updated when the group's own flag changes, so actors shown or hidden
	 * individually keep their state if the group already matches. Every non-null member is cast to
	 * Actor.
	 */
	protected void _showHideLayerAndAllContent(FlxGroup _layer, boolean _bVisible)
	{
		if (_layer.visible != _bVisible)
		{
			_layer.visible = _bVisible;
			Actor act = null;
			for (int i = 0; i < _layer.members.size(); ++i)
			{
				act = (Actor)_layer.members.get(i);
				if (act != null)
					act.visible = _bVisible;
			}
		}
	}

	/**
	 * Wraps only one step past either end, so _sense must be -1, 0, 1 or an exact offset to a
	 * valid index. With 5 sprites, index 4 plus 1 gives 5, which becomes 0, and index 0 minus 1
	 * gives 4.
	 */
	protected void _layerChange(int _sense)
	{
		m_curLayerSpriteId += _sense;
		if (m_curLayerSpriteId < 0)
		{
			m_curLayerSpriteId = m_layerSprites.size() - 1;
		}
		else if (m_curLayerSpriteId >= m_layerSprites.size())
		{
			m_curLayerSpriteId = 0;
		}
		
		m_oldLayerSprite = m_curLayerSprite;
		m_curLayerSprite = m_layerSprites.get(m_curLayerSpriteId);
		
		if (m_oldLayerSprite != null)
		{
			m_oldLayerSprite.unselectAnim();	
		}
		m_curLayerSprite.selectedAnim();

		_updateDisplayMode();
		_notifyOnLayerChanged();
	}

	// Selects the topmost other layer whose content overlaps the actor.
	public boolean findNextOverlappingLayer(Actor _actor)
	{
		int nextLayerId = m_curLayerSpriteId;
		int layerId = m_layerSprites.size() - 1;
		while (layerId >= 0)
		{
			if (layerId != m_curLayerSpriteId)
			{
				if (Utility.SssU_overlapSomethingWithScale(m_layerSprites.get(layerId).Layer(), _actor, 0.99f))
				{
					nextLayerId = layerId;
					break;
				}
			}
			--layerId;
		}
		
		if (nextLayerId != m_curLayerSpriteId)
		{
			// The offset from the current index lands exactly on layerId, so no wrapping occurs.
			_layerChange (nextLayerId - m_curLayerSpriteId);
			return true;
		}
		
		return false;
	}
	
	
	ArrayList<LayerSprite> m_layerSprites = null;
	
	FlxGroup m_layerHud;
	Editor m_editor;
	float m_marginRight = 5;
	/**
	 * The list starts two tiles below the top of the screen.
	 */
	float m_marginTop = GameVars.TileStep() * 2;
	float m_marginInterLayer = 2;
	
	float m_cur_y;
	LayerSprite m_curLayerSprite = null;
	LayerSprite m_oldLayerSprite = null;
	int m_curLayerSpriteId = 0;
	eLayerDisplay m_displayMode = eLayerDisplay.eLayerDisplay_All;	
	
	/**
	 * Counting the background layers leaves m_curLayerSpriteId at the physics entry: with 3
	 * backgrounds at indices 0 to 2, physics sits at 3 and is selected.
	 */
	protected void _rebuildLayer()
	{
		m_layerSprites.clear();
		m_layerHud.destroy();
		m_cur_y = m_marginTop;

		m_curLayerSpriteId = 0;
		for (SssGroup lay : m_editor.Level().LayerBackGround())
		{
			_addLayerSprite(lay, m_editor.Level().LayerBackGround(), LayerSprite.eLayerType.eLayerType_Background);
			++m_curLayerSpriteId;
		}
		
		_addLayerSprite (m_editor.Level().LayerPhysics(), null, LayerSprite.eLayerType.eLayerType_Physics);
		
		
		_addLayerSprite (m_editor.Level().LayerPlayer(), null, LayerSprite.eLayerType.eLayerType_Player);

		for (SssGroup lay : m_editor.Level().LayerForeGround())
		{
			_addLayerSprite(lay, m_editor.Level().LayerForeGround(), LayerSprite.eLayerType.eLayerType_Foreground);
		}

		m_curLayerSprite = m_layerSprites.get(m_curLayerSpriteId);
		m_curLayerSprite.selectedAnim();
	}
	
	protected LayerSprite _addLayerSprite(SssGroup _layer, ArrayList<SssGroup> _layerList, LayerSprite.eLayerType _layerType)
	{
		LayerSprite ls = new LayerSprite(_layerType);
		ls.selfInit();
		ls.Layer (_layer);	
		ls.LayerList(_layerList);
		m_layerHud.add(ls);
		m_layerSprites.add(ls);
		
		// Right-aligns each sprite: with a screen width of 320 and a sprite width of 40, x is 320
		// - 40 - 5 = 275. Each following sprite is placed its own height plus 2 lower.
		ls.x = FlxG.width - ls.width - m_marginRight;
		ls.y = m_cur_y;
		m_cur_y += ls.height + m_marginInterLayer;
		return ls;
	}
	
	public void showHideLayer(boolean _visible)
	{
		m_layerHud.visible = _visible;
	}
	
	public enum eLayerDisplay
	{
	    eLayerDisplay_All,
	    eLayerDisplay_Active
	}
	
	
	/**
	 * Called with this and null arguments after every selection change.
	 */
	public CallbackSimple LayerChanged = null;

	CallbackSimple m_onLevelJustLoaded = new CallbackSimple()
	{
		public void onCallback(Object _sender, Object _args)
		{
		_onLevelJustLoaded(_sender, _args);
		}
	};
	
	
	CallbackSimple m_onLevelJustDestroyed = new CallbackSimple()
	{
		public void onCallback(Object _sender, Object _args)
		{
		_onLevelJustDestroyed(_sender, _args);
		}
	};
}
