/*
 * Drives the level editor's tile cursor: each frame it reads gamepad, keyboard and mouse input,
 * moves a tile-sized sprite on a grid, and keeps a preview actor from the library explorer aligned
 * under it. Placing an actor first erases the non-player actors it overlaps in the current layer,
 * then asks the editor to instantiate a copy at the preview position. Overlaps are tracked in a
 * list that is tinted red while hovering and restored whenever the cursor moves. A separate
 * parameter menu, once visible, takes over update until it closes.
 */
package SSS.editor;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.Events.CallbackSimple;
import SSS.UI.MenuActorParamEdit;
import SSS.Util.InputManager;

import java.util.ArrayList;

import org.caltavik.FlxEvent;
import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxObject;
import org.caltavik.FlxSprite;

public class Cursor {
	
	/**
	 * Grid cell under the mouse, recomputed only when the mouse moves; thumbstick moves change the
	 * sprite position directly and leave these untouched.
	 */
	int  m_lastCursorColId 		= 0;
	int  m_lastCursorLineId 	= 0;
	/**
	 * Previous mouse cell, compared with the new one so the sprite only snaps when the mouse
	 * crosses into another tile.
	 */
	int  m_lastCursorColIdOld 	= 0;
	int  m_lastCursorLineIdOld 	= 0;
	
	
	FlxSprite	m_cursor 		= null;
	/**
	 * Preview actor from the library explorer; it lives in the current layer and is null until a
	 * library item is instantiated or after showHide(false).
	 */
	Actor 		m_curActor 		= null;
	
	public Actor CurActorCursor()
	{
		return m_curActor;
	}

	FlxGroup 	m_refLayer 		= null;
	Editor		m_refEditor		= null;
	
	/**
	 * Filled by eraseOverlappingActor during an overlap pass and emptied by _flushEraseList, so
	 * actors are not removed from the layer while it is being iterated.
	 */
	ArrayList<Actor> m_listToErase 		= new ArrayList<Actor>();
	/**
	 * Actors currently tinted red under the preview actor; cleared by _checkUnHilight before each
	 * re-check.
	 */
	ArrayList<Actor> m_listOverlaps 	= new ArrayList<Actor>();
	
	MenuActorParamEdit m_editParamsActorMenu;
	
	
	public Actor ActorOverlapingFirst()
	{
		return m_listOverlaps.size() > 0 ? m_listOverlaps.get(0) : null;
	}
	
	Cursor.eCursorDir 	m_lastDir			= Cursor.eCursorDir.eCursorDir_None;
	Cursor.eCursorMode 	m_mode				= Cursor.eCursorMode.eCursorMode_Insert;
	/**
	 * Seconds a thumbstick direction has been held; once it passes m_maxTimeThumbDown the move
	 * auto-repeats and the timer restarts.
	 */
	float 				m_timeThumbDown 	= 0.f;
	float 				m_maxTimeThumbDown	= 0.25f;
	
	public enum			eCursorDir
	{
		eCursorDir_None,
		eCursorDir_Left,
		eCursorDir_Right,
		eCursorDir_Up,
		eCursorDir_Down,
		
	}
	public enum 			eCursorMode
	{
		eCursorMode_Insert,
		eCursorMode_Delete,
		
	}
	
	public 	float  X()
	{
		return m_cursor.x;
	}

	public 	float  Y()
	{
		return m_cursor.y;
	}
	
	public	boolean TweakingActor()
	{
		return m_editParamsActorMenu.Visible();
	}
	
	
	public Cursor(FlxGroup _layer, Editor _editor)
	{
		m_refLayer 	= _layer;
		m_refEditor	= _editor;
		m_cursor 	= new FlxSprite();
		m_cursor.loadGraphic(FlxG.Content().LoadTexture2D("sss/editor/cursor_64"), false, false, 64, 64);
    	// The 64-pixel texture is scaled to one tile, e.g. a tile step of 32 gives a scale of 0.5.
    	m_cursor.scale((float)GameVars.TileStep() / 64);
   	 	m_refLayer.add(m_cursor);
		
   	 	m_editParamsActorMenu = new MenuActorParamEdit(m_refLayer);
   	 	
		m_refEditor.addLevelJustLoaded(m_onLevelJustLoaded);
	}
	
	SSS.Events.CallbackSimple m_onLevelJustLoaded = new SSS.Events.CallbackSimple() {
		@Override
		public void onCallback(Object _sender, Object _args) {
			_onLevelJustLoaded(_sender, _args);
		}
	};
	
	/**
	 * A cursor actor is only created when the loaded level is not in playable mode.
	 */
	protected void _onLevelJustLoaded(Object sender, Object e) {
		if ( !m_refEditor.Level().PlayableMode() ) {
			onLibItemChanged();
		}
	}

	public void toggleShowHide() {
		m_cursor.visible = !m_cursor.visible;
		m_curActor.visible = !m_curActor.visible;
	}
   	
    public void update(){
        
    	// While the parameter menu is open it receives all input and the cursor itself does not
    	// move or place anything.
    	if ( m_editParamsActorMenu.Visible() ) {
    		m_editParamsActorMenu.update();
    		return;
    	}
    	
    	boolean bJustMove 	= false;
    	boolean bAuto		= false;
    	
    	if ( (InputManager.IsNewButtonPress(Buttons.RightTrigger))
    		|| (InputManager.IsRightMouseButtonPress() && (InputManager.IsKeyDown(Keys.LeftShift) || InputManager.IsKeyDown(Keys.RightShift) ))
    		|| (InputManager.IsNewKeyPress(Keys.Enter) && !m_refEditor.Level().isEditMenuVisible())) {
    		
    		// Tweaks the first overlapped actor if there is one, otherwise the cursor's own
    		// preview actor; ignored while any stick is deflected.
    		if ( !InputManager.IsAnyStick() ) {
	    		m_editParamsActorMenu.tweakActor(ActorOverlapingFirst() != null ? ActorOverlapingFirst() : CurActorCursor() );
    		}
    	}
    	
    	//(shift)left click test
    	if ( InputManager.IsNewButtonPress(Buttons.LeftTrigger) || (InputManager.IsLeftMouseButtonPress() && (InputManager.IsKeyDown(Keys.LeftShift) || InputManager.IsKeyDown(Keys.RightShift) )) ) {
	    	// With an overlapped actor, selects it in the library and copies its behaviour
	    	// parameters into the preview actor; otherwise asks the layer explorer for another
	    	// overlapping layer and retries, and flashes red if neither succeeds.
	    	if ( ActorOverlapingFirst() != null && CurActorCursor() != null ) {
	    		m_refEditor.LibExplorer().selectActor(ActorOverlapingFirst());
        		_copyParams(ActorOverlapingFirst(), CurActorCursor());
	    	}
	    	else if ( CurActorCursor() != null && _foundAndSwitchToOtherLayerOverlapping()) {
				if ( ActorOverlapingFirst() != null && CurActorCursor() != null ) {
		    		m_refEditor.LibExplorer().selectActor(ActorOverlapingFirst());
	        		_copyParams(ActorOverlapingFirst(), CurActorCursor());
		    	}
			}
			else {
        		FlxG.flash.start(Color.Red());
        	}
    	}
    	
    	// Only one direction is kept per frame, checked in the order down, left, right, up.
    	if ( InputManager.IsButtonDown(Buttons.LeftThumbstickDown, true) ) {
    		m_lastDir = Cursor.eCursorDir.eCursorDir_Down;
    	}
    	else if ( InputManager.IsButtonDown(Buttons.LeftThumbstickLeft, true) ) {
    		m_lastDir = Cursor.eCursorDir.eCursorDir_Left;
    	}
    	else if ( InputManager.IsButtonDown(Buttons.LeftThumbstickRight, true) ) {
    		m_lastDir = Cursor.eCursorDir.eCursorDir_Right;
    	}
    	else if ( InputManager.IsButtonDown(Buttons.LeftThumbstickUp, true) ) {
    		m_lastDir = Cursor.eCursorDir.eCursorDir_Up;
    	}
    	else {
    		m_lastDir = Cursor.eCursorDir.eCursorDir_None;
    	}
    	
    	if ( m_lastDir != Cursor.eCursorDir.eCursorDir_None ) {
    		m_timeThumbDown += FlxG.elapsed;
    		// Repeat delay is 0.25 s, or 0.0625 s while the right trigger is held, e.g. at 60 fps
    		// roughly every 15 or 4 frames.
    		if ( m_timeThumbDown > m_maxTimeThumbDown * (InputManager.IsButtonDown(Buttons.RightTrigger) ? 0.25f : 1.f) ) {
    			bAuto = true;
    			m_timeThumbDown = 0.f;
    		}
    	}
    	else {
    		m_timeThumbDown = 0.f;
    	}
		
    	if ( InputManager.IsMouseJustMoved() ) {
		
	    	m_lastCursorColIdOld 	= m_lastCursorColId;
	    	m_lastCursorLineIdOld 	= m_lastCursorLineId;
	    	
	    	// Mouse position converted to world space by removing the scroll offset.
	    	float cX = -FlxG.scroll.X + InputManager.MouseSpriteX();
	    	float cY = -FlxG.scroll.Y + InputManager.MouseSpriteY();
	    	// The int cast truncates toward zero, so one is subtracted and added back only for
	    	// non-negative values to keep negative positions in the cell to the left, e.g. with a
	    	// factor of 1/32: cX = 40 gives 1, then 0, then back to 1; cX = -10 gives 0, then -1,
	    	// which stays -1.
	    	m_lastCursorColId 		= (int) (cX * GameVars.OneOverTileStep()) - 1;
	    	m_lastCursorLineId 		= (int) (cY * GameVars.OneOverTileStep()) - 1;
	    	
	    	if ( cX >= 0 ) {
	    		m_lastCursorColId++;
	    	}
	    	if ( cY >= 0 ) {
	    		m_lastCursorLineId++;
	    	}
	    	
	    	if ( m_lastCursorColIdOld != m_lastCursorColId || m_lastCursorLineIdOld != m_lastCursorLineId ) {
		    	m_cursor.x   = m_lastCursorColId  * GameVars.TileStep();
		    	m_cursor.y   = m_lastCursorLineId * GameVars.TileStep();
		    	_synchronizeCurInstanceWithCursor();
		    	bJustMove = true;
	    	}
    	
    	}

       // Move the cursor with the left thumbstick
    	if ( InputManager.IsNewButtonPress(Buttons.LeftThumbstickLeft, true) || (bAuto && m_lastDir == eCursorDir.eCursorDir_Left) ) {
            m_cursor.x -=  (float)GameVars.TileStep();
            _synchronizeCurInstanceWithCursor();
            bJustMove = true;
        }
        else
    	if ( InputManager.IsNewButtonPress(Buttons.LeftThumbstickRight, true) || (bAuto && m_lastDir == eCursorDir.eCursorDir_Right) ) {
            m_cursor.x +=  (float)GameVars.TileStep();
            _synchronizeCurInstanceWithCursor();
            bJustMove = true;
        }
        else
    	if ( InputManager.IsNewButtonPress(Buttons.LeftThumbstickUp, true) || (bAuto && m_lastDir == eCursorDir.eCursorDir_Up) ) {
            m_cursor.y -=  (float)GameVars.TileStep();
            _synchronizeCurInstanceWithCursor();
            bJustMove = true;
       }
         else
        if ( InputManager.IsNewButtonPress(Buttons.LeftThumbstickDown, true) || (bAuto && m_lastDir == eCursorDir.eCursorDir_Down) ) {
            m_cursor.y +=  (float)GameVars.TileStep();
            _synchronizeCurInstanceWithCursor();
            bJustMove = true;
        }

        
        if ( InputManager.IsNewButtonPress(Buttons.X, true) ) {            
            _toggleMode();
        }
        
        // If the cursor has left the visible area, a movement this frame shifts the main player by
        // one tile instead; otherwise the cursor is snapped back to the tile at the view edge,
        // e.g. scroll.X = -100 and width 32 gives tmp 3 and x = 96.
        if ( (m_cursor.x < -FlxG.scroll.X) ) {
        	int tmp = (int) (-FlxG.scroll.X / m_cursor.width);
        	if ( bJustMove ) 
        		m_refEditor.Level().MainPlayer().x -= GameVars.TileStep();
        	else 
        		m_cursor.x = tmp * m_cursor.width;
        		
            _synchronizeCurInstanceWithCursor();
        }
        else if ( (m_cursor.x + m_cursor.width > FlxG.width-FlxG.scroll.X) ) {
        	int tmp = (int) ((FlxG.width-FlxG.scroll.X - m_cursor.width)/ m_cursor.width);
        	if ( bJustMove ) 
        		m_refEditor.Level().MainPlayer().x += GameVars.TileStep();
        	else 
        		m_cursor.x = tmp * m_cursor.width;
            
        	
            _synchronizeCurInstanceWithCursor();
        }

        if ( (m_cursor.y < -FlxG.scroll.Y) ) {
        	
        	int tmp = (int) (-FlxG.scroll.Y/ m_cursor.width);
        	if ( bJustMove )
        		m_refEditor.Level().MainPlayer().y -= GameVars.TileStep();
        	else 
            	m_cursor.y = tmp * m_cursor.height;
            
            _synchronizeCurInstanceWithCursor();
       
        }
        else if ( (m_cursor.y + m_cursor.height > FlxG.height-FlxG.scroll.Y ) ) {
            
        	int tmp = (int) ((FlxG.height-FlxG.scroll.Y - m_cursor.height) / m_cursor.height);
        	
        	if ( bJustMove )
        		m_refEditor.Level().MainPlayer().y += GameVars.TileStep();
        	else 
        		m_cursor.y = tmp * m_cursor.height;
        	
            _synchronizeCurInstanceWithCursor();
            
        }
        
        
        
        // bJustA fires once per press; bA stays true while held, letting a drag paint or erase on
        // every tile entered.
        boolean bJustA 	= InputManager.IsNewButtonPress(Buttons.A, true) || InputManager.IsAnyMouseButtonPress();
        boolean bA 		= InputManager.IsButtonDown(Buttons.A, true) || InputManager.IsAnyMouseButtonDown();
        // Plain left click forces insert mode; right click without shift forces delete mode, since
        // shift plus right click opens the parameter menu above.
        if ( InputManager.IsLeftMouseButtonPress() ) {
        	setMode(Cursor.eCursorMode.eCursorMode_Insert);
        }
        else if ( InputManager.IsRightMouseButtonPress() 
        		  && !InputManager.IsKeyDown(Keys.LeftShift) 
        		  && !InputManager.IsKeyDown(Keys.RightShift) ) {
        	setMode(Cursor.eCursorMode.eCursorMode_Delete);
        }

    	
        if ( !m_editParamsActorMenu.Visible() && (bJustA || (bA && bJustMove)) ) {
        	// Runs in both modes: overlapping actors in the current layer are erased first, so in
        	// delete mode a press only erases.
        	_checkOverlaps(true);
        	
        	if ( m_mode == eCursorMode.eCursorMode_Insert ) {
        		float x = m_curActor.x;
        		float y = m_curActor.y;
        		m_curActor.visible = true;
        		Actor newActor = m_refEditor.instanciateActorUnderCursor(m_curActor, x, y);
        		// Placing this material changes the ground, so it is recomputed right away.
        		if (newActor.Material() == Actor.eActorMaterial.eActorMaterial_UnbreakableAutoAnim) {
        			m_refEditor.Level().recomputeGround();
        		}
        		
        		// The preview actor is removed and added again in the current layer after the new
        		// instance is created.
        		m_refEditor.LayerExplorer().removeActorInCurrentLayer(m_curActor);
        		m_refEditor.LayerExplorer().addActorInCurrentLayer(m_curActor);
        		
        		_actorOverlapsFeedBack(true);
        	}
        }

    }

	protected boolean _foundAndSwitchToOtherLayerOverlapping() {
		return m_refEditor.LayerExplorer().findNextOverlappingLayer(CurActorCursor());
    }
	/**
	 * Every behaviour of the destination receives the values of every behaviour of the source, one
	 * pair at a time.
	 */
	protected void	_copyParams(Actor _source, Actor _dest) {
		for (Behaviour bvrSource : _source.Behaviours() ){
			for (Behaviour bvrDest : _dest.Behaviours() ){
				bvrDest.copyParametersValue(bvrSource);
			}
		}
    }
    protected void _toggleMode() {
    	if ( m_mode == eCursorMode.eCursorMode_Insert ) {
    		m_curActor.visible = false;
    		m_mode = eCursorMode.eCursorMode_Delete;
    	}
    	else if ( m_mode == eCursorMode.eCursorMode_Delete ){
    		m_curActor.visible = true;
    		m_mode = eCursorMode.eCursorMode_Insert;
    	}
    }
    /**
     * Unlike _toggleMode, tolerates a null preview actor and does nothing if the mode is
     * unchanged.
     */
    public void	setMode(Cursor.eCursorMode _mode) {
    	if ( m_mode != _mode ) {
    		if ( m_curActor != null )
    			m_curActor.visible = (_mode == eCursorMode.eCursorMode_Insert);
    		m_mode = _mode;
    	}
    }
    
    /**
     * Bottom-aligns the preview actor to the cursor cell, e.g. cursor y 64 and height 32 with an
     * actor 48 high gives y 48, so taller actors extend upward. Old highlights are cleared before
     * the move and overlaps are re-collected after it.
     */
    protected void _synchronizeCurInstanceWithCursor() {
    	if (m_curActor != null) {
    		_checkUnHilight();
    		m_curActor.x = m_cursor.x;
    		m_curActor.y = m_cursor.y + m_cursor.height - m_curActor.height;
    		
    		_checkOverlaps(false);
    	}
    	
    	m_refEditor.updateInfoText();
    }
    
    protected void		_checkUnHilight() {
    	for ( Actor act : m_listOverlaps) {
    		act.color(Color.White());
    		// Restores the actor's own default colour after the red tint.
    		act.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_ActorInitDefaultColor, null);
    	}
    	m_listOverlaps.clear();
    	
    }
    
    protected void		_checkOverlaps(boolean _destroyOverlapping) {
    	// The preview actor is reset to white before each pass; only a placement sets it gray.
    	_actorOverlapsFeedBack(false);
    	if ( _destroyOverlapping ) {
    		//delete all current layered overlapping actors
    		m_refEditor.LayerExplorer().overlapActorWithCurrentLayer(m_curActor, m_eraseOverlappingActor);
    		_flushEraseList();
    	}
    	else {
    		m_refEditor.LayerExplorer().overlapActorWithCurrentLayer(m_curActor, m_actorOverlapsExisting);
    	}
    }
    
 FlxEvent.SpriteCollisionEvent m_eraseOverlappingActor = new FlxEvent.SpriteCollisionEvent() 
	{
		public boolean callback(Object _sender, FlxObject Attacker,	FlxObject Target) 
		{
			return eraseOverlappingActor(_sender, Attacker,	Target);
		}
		
	};
 
	/**
	 * Collision callback for the erase pass; the attacker is cast to Actor, and player actors are
	 * never queued.
	 */
	public boolean eraseOverlappingActor(Object _object, FlxObject Attacker,
			FlxObject Target) {
		
			Actor act = ((Actor) Attacker);
			if ( act.Material() != Actor.eActorMaterial.eActorMaterial_Player ) {
				m_listToErase.add(act);
			}
			
		return true;	
	}
	
	/**
	 * Removes and destroys each queued actor, then recomputes the ground once if any of them had
	 * the auto-animated unbreakable material.
	 */
	protected void		_flushEraseList() {
		boolean bRecomputeOrdering = false;
		for (Actor actor : m_listToErase) {
			if (actor.Material() == Actor.eActorMaterial.eActorMaterial_UnbreakableAutoAnim) {
				bRecomputeOrdering = true;
			}
			m_refEditor.LayerExplorer().removeActorInCurrentLayer(actor);
			actor.destroyEdit();
		}
		m_listToErase.clear();
		
		if (bRecomputeOrdering)
			m_refEditor.Level().recomputeGround();
	}
	
	/**
	 * Showing creates a fresh preview actor from the current library item; hiding removes it from
	 * the layer, kills it and leaves the field null.
	 */
	public void			showHide(boolean _visible) {
		if ( _visible ) {
			onLibItemChanged();
		}

		else if (!_visible && m_curActor != null) {
			m_refEditor.LayerExplorer().removeActorInCurrentLayer(m_curActor);
			m_curActor.kill();
			m_curActor = null;
		}
	}
	
	
	/**
	 * Replaces the preview actor with a new instance of the selected library item; delete mode is
	 * switched back to insert so the new actor is visible.
	 */
	public void 		onLibItemChanged() {
		if ( m_curActor != null ) {
	    	m_refEditor.LayerExplorer().removeActorInCurrentLayer(m_curActor);
		}
		
    	m_curActor = m_refEditor.LibExplorer().instanciateLibActor(m_refEditor.Level());

    	// A scroll factor of one keeps the preview actor fixed to world coordinates like placed
    	// actors.
    	m_curActor.scrollFactor = Vector2.One();
    	m_refEditor.LayerExplorer().addActorInCurrentLayer(m_curActor);
    	
    	if ( m_mode == eCursorMode.eCursorMode_Delete )
    		_toggleMode();
    	
    	_synchronizeCurInstanceWithCursor();
	}

	protected void		_actorOverlapsFeedBack(boolean _overlap) {
		if (_overlap) {
			m_curActor.color(Color.Gray());
		}
		else {
			m_curActor.color(Color.White());
		}
	}
	
FlxEvent.SpriteCollisionEvent m_actorOverlapsExisting = new FlxEvent.SpriteCollisionEvent() 
	{
		public boolean callback(Object _sender, FlxObject Attacker,	FlxObject Target) 
		{
			return actorOverlapsExisting(_sender, Attacker,	Target);
		}
		
	};
	
	/**
	 * Collision callback for the hover pass: records the overlapped actor and tints it red until
	 * _checkUnHilight runs.
	 */
	public boolean actorOverlapsExisting(Object _object, FlxObject Attacker,
			FlxObject Target) {
		
		Actor act = ((Actor) Attacker);
			m_listOverlaps.add(act);
			act.color(Color.Red());
			
		return true;	
	}
	
	/**
	 * Only the pending erase list is cleared; highlights and the preview actor stay as they are.
	 */
	public void			reinit() {
		m_listToErase.clear();
	}
	
	//called when a layer changed, but cursor is synchronized
	public void 		onLayerChanged() {
		// Moves the preview actor from the old layer to the current one, then checks its overlaps
		// against the new layer's actors.
		if ( m_curActor != null ) {
			_checkUnHilight();
			
			m_refEditor.LayerExplorer().removeActorInOldLayer(m_curActor);
			m_refEditor.LayerExplorer().addActorInCurrentLayer(m_curActor);
			
			_checkOverlaps(false);
		}
    }
}
