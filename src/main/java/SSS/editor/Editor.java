/*
 * Runs the level editor for one Level. It builds a cursor group and a screen-fixed text group,
 * creates the layer explorer, library explorer and cursor, and routes their change events to each
 * other through callback fields. The owning state must call registerLayer so the groups get drawn
 * and must call update once per frame. Load and destroy notices from the Level are passed on to
 * the editor's own listener lists. enterEditMode and leaveEditMode flip the shared edit flag
 * together with every panel's visibility.
 */
package SSS.editor;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Events.CallbackSimple;
import SSS.Level;
import SSS.Util.InputManager;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;
import org.caltavik.FlxState;
import org.caltavik.FlxText;

public class Editor
{ 
	/**
	 * Both listener lists are created on the first add, so they stay null until someone registers,
	 * and the notify methods check for that. Adding the same callback twice makes it run twice.
	 */
	protected ArrayList<CallbackSimple> LevelJustLoaded = null;
	public void addLevelJustLoaded(CallbackSimple callback) {
		if(LevelJustLoaded == null) {
			LevelJustLoaded = new ArrayList<CallbackSimple>();
		}
		LevelJustLoaded.add(callback);
	}
	
	protected ArrayList<CallbackSimple> LevelBeingDestroy = null;
	public void addLevelBeingDestroy(CallbackSimple callback) {
		if(LevelBeingDestroy == null) {
			LevelBeingDestroy = new ArrayList<CallbackSimple>();
		}
		LevelBeingDestroy.add(callback);
	}

	public static int m_FrameRate = 15;
    public static int FrameRate() { return m_FrameRate; }
	
	/**
	 * Static, so it is shared by every Editor instance; the most recent _showHideLayers call on
	 * any instance sets it.
	 */
	static boolean m_bEditMode = false; 
	public static boolean EditMode() { return m_bEditMode; }
	
	Actor m_player = null;
    public Actor Player() { return m_player; }
    
    FlxGroup m_layerCursorScene;
    FlxGroup m_layerText;
    
    FlxText m_textActorDesc = null;
    FlxText m_textHelp = null;
    
    LibExplorer m_libExplorer;
    public LibExplorer LibExplorer() { return m_libExplorer; }
    LayerExplorer m_layerExplorer;
    public LayerExplorer LayerExplorer() { return m_layerExplorer; }
    Cursor m_editorCursor = null;
    
    Level m_level = null;
    public Level Level() { return m_level; } 
    
    
    public Editor( Level _level )
	{
		m_level = _level;
		// Must come first: the text fields below are added to m_layerText, which is null until
		// _buildLayers creates it.
		_buildLayers();

		
        m_textActorDesc = new FlxText(0, FlxG.height - 20, FlxG.width);
        m_textActorDesc.alignment = FlxText.FlxJustification.Left;
        m_textActorDesc.text("");
        m_textActorDesc.scrollFactor = Vector2.Zero();
        m_layerText.add(m_textActorDesc);


        m_textHelp = new FlxText(0, FlxG.height - 40, FlxG.width);
        m_textHelp.alignment = FlxText.FlxJustification.Left;
        m_textHelp.text( "Press Select, F1 or ESC for HELP");
        m_textHelp.scrollFactor = Vector2.Zero();
        m_layerText.add(m_textHelp);
        
        m_layerExplorer = new LayerExplorer( this );
        // The callback fields are instance initializers, so Java has already set them before this
        // constructor body runs, even though they are declared further down.
        m_layerExplorer.LayerChanged = m_layerExplorerLayerChangedEvent;
        
        m_libExplorer = new LibExplorer();
        m_libExplorer.ItemChanged = m_libItemChangedEvent;
        
        // The cursor is built after both explorers, and _showHideLayers comes last because it
        // touches all three; the editor starts hidden with edit mode off.
        m_editorCursor = new Cursor(m_layerCursorScene, this);
        
        _showHideLayers(false);
        
        m_level.addLevelJustLoaded(m_levelJustLoaded);
        m_level.addLevelBeingDestroy(m_levelBeingDestroy);
	}
    
    CallbackSimple m_layerExplorerLayerChangedEvent = new CallbackSimple()
	{ 
		public void onCallback(Object _sender, Object _args) {
			layerExplorerLayerChangedEvent( _sender, _args );
		}
	};
	CallbackSimple m_libItemChangedEvent = new CallbackSimple()
	{ 
		public void onCallback(Object _sender, Object _args) {
			libItemChangedEvent( _sender, _args );
		}
	};
	
    public void updateInfoText()
    {
    	// An actor overlapping the cursor on the map takes priority over the actor the cursor
    	// holds; with neither, the line shows [none].
    	Actor cursor = m_editorCursor.CurActorCursor();
    	Actor underCursor = m_editorCursor.ActorOverlapingFirst();
    	if(underCursor != null) {
    		m_textActorDesc.text("[map] " + underCursor.getEditorDescription());
    	} else if(cursor != null) {
    		m_textActorDesc.text("[cursor] " + cursor.getEditorDescription());
    	} else {
    		m_textActorDesc.text("[none]");
    	}
    }
    
    public boolean hasLevelsSequence(String _sequenceName) {
    	return m_libExplorer.hasLevelsSequence(_sequenceName);
    }
    public ArrayList<String> getLevelsSequences() {
    	return m_libExplorer.getLevelsSequences();
    }
    public String getFirstLevelInSequence(String _sequenceName) {
    	return m_libExplorer.getFirstLevelInSequence(_sequenceName);
    }
    public String getLevelNextToLevel(String _levelName, String _sequenceName, boolean _bPreviousLevel) {
    	return m_libExplorer.getLevelNextToLevel(_levelName, _sequenceName, _bPreviousLevel);
    }
    
    
	CallbackSimple m_levelJustLoaded = new CallbackSimple() {
		public void onCallback(Object _sender, Object _args) {
			_levelJustLoaded(_sender, _args);
		}
	};
    protected void _levelJustLoaded( Object sender, Object e )
    {
    	_notifyLevelJustLoaded();
    }
    
    CallbackSimple m_levelBeingDestroy = new CallbackSimple() {
		public void onCallback(Object _sender, Object _args) {
			_levelBeingDestroy(_sender, _args);
		}
	};
    protected void _levelBeingDestroy( Object sender, Object e )
    {
    	_notifyLevelBeingDestroyed();
    }
    
    /**
     * Loads nothing itself; through _defaultPlayerLoad it only fires the just-loaded listeners.
     */
    public void initDefaultLevel() {
    	_defaultPlayerLoad();
    }
    
    protected void _defaultPlayerLoad() {
    	_notifyLevelJustLoaded();
	}
    
    protected void _notifyLevelJustLoaded() {
		if(LevelJustLoaded != null)
		{
			// size() is read again on every pass, so a listener added during dispatch is also
			// called in the same round.
			for(int i = 0; i < LevelJustLoaded.size(); ++i) {
				LevelJustLoaded.get(i).onCallback(this, null);
			}
		}
	}
    
    protected void _notifyLevelBeingDestroyed() {
		if(LevelBeingDestroy != null)
		{
			for(int i = 0; i < LevelBeingDestroy.size(); ++i) {
				LevelBeingDestroy.get(i).onCallback(this, null);
			}
		}
	}
    
    
	protected void _buildLayers()
	{
		// cursor layer
		m_layerCursorScene = new FlxGroup();
		
    	// layer of text 
    	m_layerText = new FlxGroup();
    	m_layerText.scrollFactor = Vector2.Zero();
	}

	//entity and layer management stuff
	public Actor instanciateActor( String _friendly, Level _level )
	{
		return m_libExplorer.instanciateActor( _friendly, _level );
	}
	//entity and layer management stuff
	public FlxSprite instanciateSprite( String _friendly )
	{
		return m_libExplorer.instanciateSprite( _friendly );
	}
	
	public void registerLayer( FlxState _ownerState )
	{
		_ownerState.add(m_layerCursorScene);
		// Groups are added in this order, so the text group, added last, is drawn above the
		// explorers and the cursor.
		_ownerState.add(m_libExplorer.LayerBackground());
		_ownerState.add(m_libExplorer.LayerAtlas());
		_ownerState.add(m_libExplorer.LayerCursor());
		_ownerState.add(m_layerExplorer.Layer());
		_ownerState.add(m_layerText);
	}
	
	public void showCursorActor()
	{
		m_editorCursor.setMode( Cursor.eCursorMode.eCursorMode_Insert );
	}
	
	public void hideCursorActor()
	{
		// Puts the cursor in delete mode; showCursorActor puts it back in insert mode.
		m_editorCursor.setMode( Cursor.eCursorMode.eCursorMode_Delete );
	}

	protected void _showHideLayers(boolean _visible)
	{
		m_bEditMode = _visible;
		m_layerCursorScene.visible = _visible;
    	m_layerText.visible = _visible;
    	
    	
    	m_layerExplorer.showHideLayer( _visible );
    	m_libExplorer.showHideLayer( _visible );
    	m_editorCursor.showHide( _visible );
	}

	protected void layerExplorerLayerChangedEvent( Object sender, Object e )
	{
		// The cursor is told first. The library explorer then receives the text of the newly
		// selected layer's label sprite, so CurLayerSprite must not be null here.
		m_editorCursor.onLayerChanged();
		m_libExplorer.onNewLayerSelected( m_layerExplorer.CurLayerSprite().TextString() );
	}

	
	protected void libItemChangedEvent( Object sender, Object e)
	{
		m_editorCursor.onLibItemChanged();
	}
	

	public void enterEditMode()
	{
    	_showHideLayers(true);
	}
	
	public void leaveEditMode()
	{
		_showHideLayers(false);
	}
    
    boolean m_bYcount = false;
	float m_elapsedTimeYdown = 0f;
	public void update()
	{
			// While the cursor is tweaking an actor the explorers are not updated, so their input
			// cannot change the selection mid-tweak; the cursor itself updates every frame.
			if( !m_editorCursor.TweakingActor() )
			{
				m_libExplorer.update();
				m_layerExplorer.update();
			}
			m_editorCursor.update();
			if(!m_level.PlayableMode())
    		{
	
				// A new press toggles the explorers, the cursor and the actor description, but not
				// the help line, and starts timing the hold.
				if( InputManager.IsNewButtonPress( Buttons.Y, true ) || InputManager.IsNewKeyPress(Keys.F6) )
	    		{
	    			m_libExplorer.toggleShowHide();
	    			m_layerExplorer.toggleShowHide();
	    			m_editorCursor.toggleShowHide();
	    			m_textActorDesc.visible = !m_textActorDesc.visible;
	    			m_bYcount = true;
	    			m_elapsedTimeYdown = 0.0f;
	    		}
	    			// holding the toggle for more than a second also toggles the main player's visibility
	    			if( ( InputManager.IsButtonDown( Buttons.Y, true ) || InputManager.IsKeyDown(Keys.F6) ) && m_bYcount )
	    			{
	    				// The press frame already counts, because the key is also down on that
	    				// frame. At 60 frames per second, with elapsed near 0.0167, the total
	    				// passes 1.0 after about 61 frames; the player's visibility then flips
	    				// once, and clearing m_bYcount stops any further flip until a new press.
	    				// Releasing early leaves the partial total in place, but the next press
	    				// resets it to zero.
	    				m_elapsedTimeYdown += FlxG.elapsed;
	    				if( m_elapsedTimeYdown > 1.0f )
	    				{
	    					m_bYcount = false;
	    					m_elapsedTimeYdown = 0.0f;
	    					m_level.MainPlayer().visible = !m_level.MainPlayer().visible;
	    				}
	    			}
    		}
	}
	
	public Actor getLibraryActor( String _friendlyName ) {
		return m_libExplorer.getLibraryActor( _friendlyName );
	}

	public Actor getActorCursor() {
		return (m_editorCursor != null ) ? m_editorCursor.CurActorCursor() : null;
	}

	public Actor instanciateActorUnderCursor( Actor _actor, float _x, float _y )
	{
		if( _actor != null )
		{
			// The template's box-tweak values are reset before it is copied, so the copy starts
			// from them, and restored afterwards so the template is left as it was. A null
			// template returns null and adds nothing.
			_actor.reinitValueBBoxTweakRelated();
			Actor newActor = new Actor( _actor, this.m_level );
			// The spawn message is sent before createComponents, and the default-colour message
			// after the colour is set to white, so a handler can replace the white.
			newActor.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_OnEditSpawn, _actor);
			newActor.createComponents( m_level, false );
			newActor.scrollFactor.X = 1.0f;
			newActor.scrollFactor.Y = 1.0f;
			newActor.x = _x;
			newActor.y = _y;
			newActor.color( Color.White() );
			newActor.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_ActorInitDefaultColor, _actor);
			m_layerExplorer.addActorInCurrentLayer( newActor );
			
			_actor.restaureValueBBoxTweakRelated();
			
			return newActor;
		}
		return null;
	}
	
    protected void _unloadLevel()
    {
    	// Listeners are told before unload, while the level is still intact.
    	_notifyLevelBeingDestroyed(); // warn the game
    	m_level.unload();
	}
    
    public void onLevelLoaded() {
    	m_editorCursor.reinit();
    }
}
