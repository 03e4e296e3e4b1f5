/*
 * Holds one playable or editable level as a fixed set of layered actor groups: it reads the level
 * from XML into those layers, writes it back, and moves between edit, test and play modes. The
 * full constructor builds the layers, adds them to the owning state, and then creates the editor,
 * the menus and the player. A load parses the document, builds the per-level managers and the
 * switch observer only in test or play mode, finds the player and spawn point again, and then
 * creates each actor's components. Each update first removes the actors queued for deletion and
 * recomputes queued ground animations. It then handles input, runs either the editor or the
 * managers depending on mode and pause, and finally acts on request flags that other code sets
 * between frames. Leaving edit mode saves the level and reloads it from that save; returning to
 * edit mode reloads it again.
 */
package SSS;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Content.XDocument;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor.eSpecialFlag;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Behaviours.BTM.DoorBehaviour;
import SSS.Behaviours.BTM.PlayerBehaviour;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.BlocManager;
import SSS.Managers.BTM.BlocksSoundsManager;
import SSS.Managers.BTM.DialogDataBase;
import SSS.Managers.BTM.DialogManager;
import SSS.Managers.BTM.LevelGroup;
import SSS.Managers.BTM.Particle.ParticleManager;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.SaveManager;
import SSS.Managers.BTM.SwitchObserver;
import SSS.Managers.FileManager;
import SSS.Managers.MusicManager;
import SSS.SssGroup.SSSLayerType;
import SSS.States.BTM.LauncherState;
import SSS.States.BTM.LevelSelectionState;
import SSS.States.BTM.MenuMainState;
import SSS.States.BTM.OnlineLevelBrowsingState;
import SSS.States.BTM.OnlineLevelBrowsingState.eLoadAction;
import SSS.States.BTM.PauseFakeState;
import SSS.Tween.TweenManager;
import SSS.UI.MenuEditor;
import SSS.Util.Debug;
import SSS.Util.InputManager;
import SSS.Util.Utility;
import SSS.editor.Editor;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;
import org.caltavik.FlxState;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import precompiler.MACRO;

public class Level
{
	
	/**
	 * Actors queued by removeActorFromLayer when _direct is false; each actor remembers its layer
	 * through TmpDeleteLayer, and _tmpFlushToDeleteList removes and kills them at the start of the
	 * next update, so layer member lists stay unchanged until then.
	 */
	protected ArrayList<Actor> m_actorsGarbage = new ArrayList<Actor>(30);
	/**
	 * Actors waiting for a ground animation recompute; the GroundToBeRecomputed flag keeps an
	 * actor from being queued twice, and _flushRecomputeGroundAnimList drains the list once per
	 * update.
	 */
	protected ArrayList<Actor> m_toRecomputeGroundAnim = new ArrayList<Actor>(30);
	/**
	 * Overwritten by the Level element's name attribute on every load and by SaveLevel; the
	 * default level and resetContent outside the editor use "tmp" as well.
	 */
	String m_name = "tmp";
	String m_version = "0.0.0.0";
	/**
	 * Set by _destructManagers and cleared by _buildManagers; while it is true in a playable mode,
	 * update returns at once, and destroy skips a second destruction.
	 */
	boolean m_bManagerDestroyed = false;
	
	/**
	 * Only loadLevel sets this, so it stays null for levels reached through sequences, universe
	 * navigation or a null argument.
	 */
	LevelGroup m_group = null;
	public String Name()
	{
		return m_name;
	}
	
	public LevelGroup Group()
	{
		return m_group;
	}
	
	/**
	 * Test and Play are the playable modes; Edit and the initial Unknown mode are not, which
	 * decides whether managers, the vignette and pause handling exist.
	 */
	public boolean PlayableMode()
	{
		if (Mode() == eLevelMode.eLevelMode_Test || Mode() == eLevelMode.eLevelMode_Play)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Gates only the guide-button path in _handleInput; Start, A, focus loss and mouse pause
	 * ignore it.
	 */
	protected boolean m_bGuidePauseAllowed = true;
	
	
	public void GuidePauseAllowed(boolean value)
	{
		m_bGuidePauseAllowed = value;
	}
	
	public boolean GuidePauseAllowed()
	{
		return m_bGuidePauseAllowed;
	}
	
	
	/**
	 * Stored and returned as given; nothing else in this class reads it.
	 */
	protected boolean m_bContainBigMama = false;
	public boolean ContainBigMama()
	{
		return m_bContainBigMama;
	}
	
	public void ContainBigMama(boolean value)
	{
		m_bContainBigMama = value;
	}
	
	/**
	 * Level bounds in world units, with y growing downward: LeftBottom holds the smallest x and
	 * the largest y, RightTop the largest x and the smallest y.
	 */
	Vector2 m_leftBottom = new Vector2(0,0);
	/**
	 * Overwritten as a whole on every load from the lbx/lby/rtx/rty attributes, and on every save
	 * by _computeLayerBBox.
	 */
	Vector2 m_rightTop = new Vector2(Float.MAX_VALUE, Float.MIN_VALUE);
	
	/**
	 * m_bboxShift is the offset that moves the left-bottom corner to the origin during a save;
	 * m_bboxShiftOld keeps the last one after _reinitShift so _checkLoadSave can move the player
	 * into the saved coordinates.
	 */
	Vector2 m_bboxShift = Vector2.Zero();
	Vector2 m_bboxShiftOld = Vector2.Zero();
	
	public Vector2 LeftBottom()
	{
		return m_leftBottom;
	}
	
	public Vector2 RightTop()
	{
		return m_rightTop;
	}
	
	
	/**
	 * Width from the stored bounds, e.g. lbx 0 and rtx 64 give 64.
	 */
	public float getWidth()
	{
		return m_rightTop.X - m_leftBottom.X;
	}
	
	/**
	 * Bottom minus top because y grows downward: the default level has lby 0 and rty -64, so the
	 * height is 0 - (-64) = 64.
	 */
	public float getHeight()
	{
		return m_leftBottom.Y - m_rightTop.Y;
	}

	/**
	 * The constructor sets this one frame ahead of the current FlxG.FrameId; each update then sets
	 * it to the frame being processed.
	 */
	int m_lastUpdateFrameId;
	
	boolean m_bAllowMaincharacterMove = true;
	boolean m_bAllowEnnemiesMove = true;
	
	MenuEditor m_menu;
	PauseFakeState m_pauseMenu;
	
	boolean m_bAllowEdit = true;
	public boolean AllowMaincharacterMove()
	{
		return m_bAllowMaincharacterMove;
	}
	
	public void AllowMaincharacterMove(boolean value)
	{
		m_bAllowMaincharacterMove = value;
	}
	
	public boolean AllowEnnemiesMove()
	{
		return m_bAllowEnnemiesMove;
	}
	
	/**
	 * Stores the flag and then sends FreezeEnnemy or UnFreezeEnnemy to each non-null member of the
	 * player layer, passing the main player as the message argument; when the player layer was
	 * never built, only the flag changes.
	 */
	public void AllowEnnemiesMove(boolean value)
	{
		m_bAllowEnnemiesMove = value;
		
		if (m_layerPlayer != null)
		{
			Actor actor = null;
			Actor.eGenericMessage message = m_bAllowEnnemiesMove ? Actor.eGenericMessage.eGenericMessage_UnFreezeEnnemy : Actor.eGenericMessage.eGenericMessage_FreezeEnnemy;
			for (int i = 0; i < m_layerPlayer.members.size(); i++)
			{
				actor = (Actor)m_layerPlayer.members.get(i);
				if (actor != null)
				{
					actor.handleGenericMessage(message, m_player);
				}
			}
		}
	}
	
	/**
	 * Needs the editor menu, which only the (PlayState, eLevelMode) constructor creates.
	 */
	public boolean isEditMenuVisible()
	{
		return m_menu.Visible();
	}
	
	/**
	 * Copied from the pause menu after each toggle in _handleInput; while it is true, update still
	 * runs collisions but skips the dialog, bloc, particle, tween and sound managers.
	 */
	boolean m_bPause = false;
	public boolean Pause()
	{
		return m_bPause;
	}
	
	/**
	 * The switch observer and the managers below are created by loading in test or play mode and
	 * are set to null for edit mode and on unload, so callers outside playable modes get null.
	 */
	SwitchObserver m_switchObserver = null;
	public SwitchObserver SwitchObserver()
	{
		return m_switchObserver; 
	}
	
	DialogManager m_dialogManager = null;
	
	public DialogManager DialogManager()
	{
		return m_dialogManager;
	}
	
	ParticleManager m_particlesManager = null;
	public ParticleManager ParticleManager()
	{
		return m_particlesManager;
	}
	
	BlocksSoundsManager m_blocSoundManager = null;
	
	public BlocksSoundsManager BlocSoundManager()
	{
		return m_blocSoundManager;
	}
	
	TweenManager m_tweenerManager=null;
	public TweenManager TweenManager()
	{
		return m_tweenerManager;
	}
	
	BlocManager m_blocManager=null;
	
	public BlocManager BlocManager()
	{
		return m_blocManager;
	}
	
	/**
	 * Request flags are set by callbacks or public requesters and consumed by the _check methods
	 * at the end of update; each _check method clears its flag before acting, so a request runs
	 * once.
	 */
	boolean m_bReturnToHubRequested = false;
	boolean m_bReturnToMainMenu = false;
	boolean m_bGoToThanks = false;
	
	boolean m_bLoadLevelInUniverseRequested = false;
	boolean m_bLoadLevelSequenceRequested = false;
	/**
	 * Shared by the universe and sequence requests, so the direction comes from whichever request
	 * was made last before the next update.
	 */
	boolean m_bNextLevel = true;
	String m_LoadLevelSequenceRequestedName;
	
	/**
	 * Wraps the handler so it can be passed to the threaded save; the handler only raises a flag,
	 * and the actual state switch happens later inside update.
	 */
	CallbackSimple m_returnToLevelHubAutoSaveComplete = new CallbackSimple()
	{
		@Override
		public void onCallback(Object _sender, Object _args)
		{
			Level.this._returnToLevelHubAutoSaveComplete(_sender, _args);
		}
	};
	
	CallbackSimple m_returnToMainMenuAutoSaveComplete = new CallbackSimple()
	{
		@Override
		public void onCallback(Object _sender, Object _args)
		{
			Level.this._returnToMainMenuAutoSaveComplete(_sender, _args);
		}
	};
	
	CallbackSimple m_goToThanksFadeComplete = new CallbackSimple()
	{
		@Override
		public void onCallback(Object _sender, Object _args)
		{
			Level.this._goToThanksFadeComplete(_sender, _args);
		}
	};
	
	/**
	 * Unknown is only the value before the first _setMode; each constructor path moves away from
	 * it.
	 */
	public enum eLevelMode
	{
		eLevelMode_Unknown,
		eLevelMode_Edit,
		eLevelMode_Test,
		eLevelMode_Play
	}
	
	
	eLevelMode m_mode = eLevelMode.eLevelMode_Unknown;

	public eLevelMode Mode()
	{
		return m_mode;
	}
	
	/**
	 * Listener lists are created on the first add; null means nobody has registered, which the
	 * notify loops check before iterating.
	 */
	ArrayList<CallbackSimple> LevelJustLoaded = null;
	ArrayList<CallbackSimple> LevelBeingDestroy = null;
	ArrayList<CallbackSimple> LevelModeChanged = null;
	
	public void addLevelJustLoaded(CallbackSimple _callback)
	{
		if (LevelJustLoaded == null)
		{
			LevelJustLoaded = new ArrayList<CallbackSimple>();
		}
		LevelJustLoaded.add(_callback);
	}
	
	public void addLevelBeingDestroy(CallbackSimple _callback)
	{
		if (LevelBeingDestroy == null)
		{
			LevelBeingDestroy = new ArrayList<CallbackSimple>();
		}
		LevelBeingDestroy.add(_callback);
	}
	
	public void addLevelModeChanged(CallbackSimple _callback)
	{
		if (LevelModeChanged == null)
		{
			LevelModeChanged = new ArrayList<CallbackSimple>();
		}
		LevelModeChanged.add(_callback);
	}
	
	/**
	 * Raised by restart and turned into a RestartLevel message to the player behaviour on the next
	 * update.
	 */
	boolean m_bRestart = false;
	
	Editor m_editor;
	
	public Editor Editor()
	{
		return m_editor;
	}
	
	/**
	 * The constructor instantiates this actor from the "player" library entry; unload kills it and
	 * sets it to null, and after a load _reinitPlayer takes the first Player-material actor of the
	 * player layer.
	 */
	Actor m_player=null;
	PlayerBehaviour m_playerBehaviour = null;
	
	public Actor MainPlayer()
	{
		return m_player;
	}
	
	public PlayerBehaviour MainPlayerBehaviour()
	{
		return m_playerBehaviour;
	}
	
	/**
	 * Actors told about puzzle mode changes; unload clears the list, so actors register again
	 * after each load.
	 */
	protected ArrayList<Actor> m_puzzleOnOffListeners = new ArrayList<Actor>(30);
	
	public void addPuzzleModeChangedListener(Actor _actor)
	{
		m_puzzleOnOffListeners.add(_actor);
	}
	
	public void removePuzzleModeChangedListener(Actor _actor)
	{
		m_puzzleOnOffListeners.remove(_actor);
	}
	
	/**
	 * Outside edit mode, update collides each member against the bloc manager, and
	 * overlapActorWithEnnemies tests actors against this group.
	 */
	protected SssGroup m_ennemiesToCollide = new SssGroup();
	public SssGroup Ennemies()
	{
		return m_ennemiesToCollide;
	}

	public void addEnnemyToCollide(Actor _actor)
	{
		m_ennemiesToCollide.add(_actor);
	}
	
	public void removeEnnemyToCollide(Actor _actor)
	{
		m_ennemiesToCollide.remove(_actor);
	}
	
	boolean m_bPuzzleMode = false;
	
	public boolean PuzzleMode()
	{
		return m_bPuzzleMode; 
	}
	
	/**
	 * m_bCheckTracks lets _checkTracks run once; m_soundSpawnerCount is only read there, where 0
	 * starts the default music.
	 */
	boolean m_bCheckTracks = true;
	int m_soundSpawnerCount=0;
	/**
	 * Clears m_bCheckTracks instead of changing the count, so a call before the first update means
	 * _checkTracks starts no default tracks.
	 */
	public void incrementSoundSpawnerCount()
	{
		m_bCheckTracks = false;
	}
	
	public void PuzzleMode(boolean value)
	{
		_changlePuzzleMode(value);
	}
	
	/**
	 * Acts only on an actual change: entering sends PuzzleModeEnter to each listener and mutes
	 * looped bloc sounds, and leaving sends PuzzleModeLeave and unmutes them; the bloc sound
	 * manager must exist, which holds only in test or play mode.
	 */
	protected void _changlePuzzleMode(boolean _newValue)
	{
		if (_newValue != m_bPuzzleMode)
		{
			m_bPuzzleMode = _newValue;
			if (m_bPuzzleMode)
			{
				for (int i = 0; i < m_puzzleOnOffListeners.size(); i++)
				{
					m_puzzleOnOffListeners.get(i).handleGenericMessage(Actor.eGenericMessage.eGenericMessage_PuzzleModeEnter, null);
				}
				m_blocSoundManager.muteLoopedSounds(true);
			}
			else
			{
				for (int i = 0; i < m_puzzleOnOffListeners.size(); i++)
				{
					m_puzzleOnOffListeners.get(i).handleGenericMessage(Actor.eGenericMessage.eGenericMessage_PuzzleModeLeave, null);
				}
				m_blocSoundManager.muteLoopedSounds(false);
			}			
		}
	}
	
	SssGroup m_layerActiveIsoDisplay;
	SssGroup m_layerPassiveIsoDisplay;
	
	/**
	 * Each TiledBackground _addLayer call replaces this field, unlike the single-slot layers,
	 * which keep their first group.
	 */
	SssGroup m_layersTiledBackground;
	
	/**
	 * _buildLayers adds two background and two foreground groups; their list index is the id
	 * attribute written and read in the XML.
	 */
	ArrayList<SssGroup> m_layersBackground;
	SssGroup m_layerPhysics;
	SssGroup m_layerPieceProjection = null;
	SssGroup m_layerBlocDelimiter = null;
	
	SssGroup m_layerPostProcess = null;
	
	SssGroup m_layerPlayer;
	
	ArrayList<SssGroup> m_layersForeground;
	
	SssGroup m_layerPortal;
	
	SssGroup m_layerParticleEffects;
	
	SssGroup m_layerVignettage;
	/**
	 * A new vignette sprite is added to the vignette layer on each load in a playable mode.
	 */
	FlxSprite m_vignettage = null;
	
	SssGroup m_layerHud;
	
	public SssGroup LayerIso()
	{
		return m_layerActiveIsoDisplay;
	}

	public SssGroup LayerPassiveIso()
	{
		return m_layerPassiveIsoDisplay;
	}	
	
	public SssGroup LayersTiledBackground()
	{
		return m_layersTiledBackground;
	}
	
	public ArrayList<SssGroup> LayerBackGround()
	{
		return m_layersBackground;
	}

	public SssGroup LayerPhysics()
	{
		return m_layerPhysics;
	}
	
	public SssGroup LayerPieceProjection()
	{
		return m_layerPieceProjection;
	}
	
	public SssGroup LayerBlocDelimiter()
	{
		return m_layerBlocDelimiter;
	}	
	
	public SssGroup LayerPostProcess()
	{
		return m_layerPostProcess;
	}
	
	public   SssGroup LayerPlayer()
	{
		return m_layerPlayer;
	}

	public ArrayList<SssGroup> LayerForeGround()
	{
		return m_layersForeground;
	}

	public SssGroup LayerPortal()
	{
		return m_layerPortal;
	}
	
	public SssGroup LayerParticleEffects()
	{
		return m_layerParticleEffects;
	}
	
	public SssGroup LayerVignettage()
	{
		return m_layerVignettage;
	}
	
	public SssGroup LayerHud()
	{
		return m_layerHud;
	}

	/**
	 * The actor named "spawn_player" found by _reinitPlayer; PlayerSpawnX and PlayerSpawnY return
	 * 0 when none is set.
	 */
	Actor m_playerSpawnpoint = null;
	
	public float PlayerSpawnX()
	{
		return m_playerSpawnpoint != null ? m_playerSpawnpoint.getCenterX() : 0f;
	}
	
	public float PlayerSpawnY()
	{
		return m_playerSpawnpoint != null ? m_playerSpawnpoint.getCenterY() : 0f;
	}
	
	/**
	 * When a different spawn point already exists, the old one is taken out of the player layer at
	 * once, killed, and replaced by _actor (even by null); passing the current spawn point changes
	 * nothing, and with no current spawn point _actor is simply stored.
	 */
	public void setPlayerSpawnPoint(Actor _actor)
	{
		if (m_playerSpawnpoint != null && !m_playerSpawnpoint.equals(_actor))
		{
			removeActorFromLayer(m_layerPlayer, m_playerSpawnpoint, true);
			m_playerSpawnpoint.kill();
			m_playerSpawnpoint = null;
			m_playerSpawnpoint = _actor;			
		}
		else if (m_playerSpawnpoint == null)
		{
			m_playerSpawnpoint = _actor;
		}
	}
	

	ResourcesLibrary m_resourceLibrary = null;
	
	/**
	 * Builds only the resource library reference, a HUD group and a bare Actor; the editor, menus,
	 * the other layers and the managers stay null, so methods that use them see null.
	 */
	public Level(boolean _bWarning_FakeLevel)
	{
		m_resourceLibrary = ResourcesLibrary.Instance();
		m_layerHud = new SssGroup();
		m_player = new Actor();
	}
	
	/**
	 * The order matters: the mode is set first, and from Unknown no reload happens in
	 * _checkLoadSave. Next the layers are built, and the editor and both menus are created before
	 * registerLayer, which calls each of their registerLayer methods.
	 */
	public Level(PlayState _state, eLevelMode _mode)
	{
		m_resourceLibrary = ResourcesLibrary.Instance();
		FlxG.DoFollowAvailable(true);
		m_bManagerDestroyed = false;
		_setMode(_mode, false);
		
		_buildLayers();
		
		m_editor = new Editor(this);
		
		m_editor.initDefaultLevel();
		
		m_menu = new MenuEditor(this);
		
		m_pauseMenu = new PauseFakeState(_state, null);
		m_pauseMenu.create();
		
		registerLayer(_state);
		
		// The player is created and added only after the layers are registered with the state, and
		// it goes through addActorToLayer so it also joins the active iso layer.
		m_player = m_editor.instanciateActor("player", this);
		m_player.createComponents(this, false);
		m_playerBehaviour = (PlayerBehaviour)(m_player.getBehaviour("player"));

		addActorToLayer(LayerPlayer(), m_player);
		
		_levelJustLoaded(null, null);
		_syncEditorDependingMode();
		
		// One frame ahead of the current frame id; the first update overwrites it with the frame
		// it processes.
		m_lastUpdateFrameId = FlxG.FrameId + 1;
	}

	public boolean hasLevelsSequence(String _sequenceName)
	{
		return m_editor.hasLevelsSequence(_sequenceName);
	}
	
	public ArrayList<String> getLevelsSequences()
	{
		return m_editor.getLevelsSequences();
	}

	
	public void allowEdit(boolean _bAllowEdit)
	{
		m_bAllowEdit = _bAllowEdit;
	}
	
	public boolean allowEdit()
	{
		return m_bAllowEdit;
	}
	
	/**
	 * Records the sequence in GameVars before loading its first level, with no level group.
	 */
	public void launchFirstLevelInSequence(String _sequenceName)
	{
		String name = m_editor.getFirstLevelInSequence(_sequenceName);
		
		GameVars.LevelSequence(_sequenceName);
		loadLevel(name, null);
	}
	
	/**
	 * Leaves edit mode and unloads before reading. If LoadLevel fails, it has already switched to
	 * another state through _checkGameVersionAndSafeState, so nothing more is done. In the local
	 * editor, Play mode stays Play and any other mode is forced into edit; every other game mode
	 * plays.
	 */
	public void loadLevel(String name, LevelGroup group)
	{
		m_group = group;
		m_editor.leaveEditMode();
		unload();
		if (!LoadLevel(name, false))
		{
			return;
		}
		if ( GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor )
		{
			if (m_mode == eLevelMode.eLevelMode_Play)
			{
				enterPlayMode(false);
			}
			else
			{
				enterEditMode(true);
			}
		}
		else
		{
			enterPlayMode(false);
		}
		// Runs after the mode change because the edit-to-play reload in _checkLoadSave replaces
		// the player, and placement only applies in Play mode.
		_placePlayerAtSpawnpoint();
		m_menu.Visible(false);
		if ( m_pauseMenu != null)
		{
			m_pauseMenu.determineCanSkip(this);
		}
	}
	
	/**
	 * Runs only when a sequence request is pending. The editor gives the neighbour of the current
	 * level, the previous one when m_bNextLevel is false, and a null name leaves the current level
	 * in place. The load result is not checked here, and neither m_group nor the pause menu's skip
	 * state is updated.
	 */
	protected void _checkLaunchNextLevelInSequence()
	{
		if (m_bLoadLevelSequenceRequested)
		{
			m_bLoadLevelSequenceRequested = false;
			if (hasLevelsSequence(m_LoadLevelSequenceRequestedName))
			{
				String name = m_editor.getLevelNextToLevel(m_name, m_LoadLevelSequenceRequestedName, !m_bNextLevel);
				if (name != null)
				{
					m_editor.leaveEditMode();
					unload();
					LoadLevel(name, false);
					enterPlayMode(false);
					_placePlayerAtSpawnpoint();
					m_menu.Visible(false);
				}
			}
		}
	}
	
	protected void _checkRestartLevel()
	{
		if (m_bRestart)
		{
			m_bRestart = false;
			m_playerBehaviour.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_RestartLevel, null);
		}
	}
	
	/**
	 * Editor and online modes raise the hub flag right away without saving; the main game first
	 * saves in a background thread and raises the flag when the save reports completion;
	 * _checkReturnToLevelHub does the switch.
	 */
	public void returnToLevelHub()
	{
		if ( GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor )
		{
			m_returnToLevelHubAutoSaveComplete.onCallback(this, null);
		}
		else if ( GameVars.GameMode() == GameMode.GameMode_OnlineContent)
		{
			m_returnToLevelHubAutoSaveComplete.onCallback(this, null);
		}
		else
		{
			SaveManager.Instance().saveGameDataThreaded(m_returnToLevelHubAutoSaveComplete);
		}
	}
	
	public void requestreturnToLevelHub()
	{
		m_bReturnToHubRequested = true;
	}
	
	/**
	 * _save matters only in the main game mode; the editor and online modes never save here.
	 */
	public void returnToMainMenu(boolean _save)
	{
		if ( GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor )
		{
			_returnToMainMenuAutoSaveComplete(null, null);
		}
		else if ( GameVars.GameMode() == GameMode.GameMode_OnlineContent)
		{
			_returnToMainMenuAutoSaveComplete(null, null);
		}
		else
		{
			if (_save)
			{
				SaveManager.Instance().saveGameDataThreaded(m_returnToMainMenuAutoSaveComplete);
			}
			else
			{
				_returnToMainMenuAutoSaveComplete(null, null);
			}
		}
	}
	
	/**
	 * Always saves first; the completion callback raises m_bGoToThanks, which
	 * _checkGoToThanksLevel turns into a new PlayState.
	 */
	public void goToTanksLevel()
	{
		SaveManager.Instance().saveGameDataThreaded(m_goToThanksFadeComplete);
	}
	
	protected void _returnToLevelHubAutoSaveComplete(Object sender, Object e)
	{
		m_bReturnToHubRequested = true;
	}
	
	protected void _goToThanksFadeComplete(Object sender, Object e)
	{
		m_bGoToThanks = true;
	}
	
	protected void _returnToMainMenuAutoSaveComplete(Object sender, Object e)
	{
		m_bReturnToMainMenu = true;
	}
	
	/**
	 * These _check methods run at the end of update, after the managers for the frame have
	 * updated; each one clears its flag before calling FlxG.state.
	 */
	protected void _checkGoToThanksLevel()
	{
		if (m_bGoToThanks)
		{
			m_bGoToThanks = false;
			FlxG.state (new PlayState(true, false, "THANKS", "Specials"));
		}
	}
	
	protected void _checkReturnToMainMenu()
	{
		if (m_bReturnToMainMenu)
		{
			m_bReturnToMainMenu = false;
			if ( GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor )
			{
				FlxG.state(new OnlineLevelBrowsingState(false, true));
			}
			else if ( GameVars.GameMode() == GameMode.GameMode_OnlineContent)
			{
				FlxG.state(new OnlineLevelBrowsingState(true, true));
			}
			else
			{
				FlxG.state (new MenuMainState(true, false, false));
			}
		}
	}
	
	
	/**
	 * Editor mode returns to local level browsing, online mode to online browsing, and the main
	 * game to level selection, which receives the current level name.
	 */
	protected void _checkReturnToLevelHub()
	{
		if (m_bReturnToHubRequested)
		{
			m_bReturnToHubRequested = false;
			if ( GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor )
			{
				FlxG.state(new OnlineLevelBrowsingState(false, true));				
			}
			else if ( GameVars.GameMode() == GameMode.GameMode_OnlineContent)
			{
				FlxG.state(new OnlineLevelBrowsingState(true, true));				
			}
			else
			{
				FlxG.state (new LevelSelectionState(true, null, Name()));
			}
		}
	}
	
	/**
	 * Both branches open the main menu, so the game mode does not change the destination.
	 */
	protected void _returnToSafeState()
	{
		if ( GameVars.GameMode() == GameMode.GameMode_Main )
		{
			FlxG.state(new MenuMainState(true, false, false));
		}
		else
		{
			FlxG.state(new MenuMainState(true, false, false));
		}		
	}
	
	/**
	 * Universe navigation is delegated to the player behaviour as GoToNext or GoToPrevious
	 * messages.
	 */
	protected void _checkLaunchNextLevelInUniverse()
	{
		if (m_bLoadLevelInUniverseRequested)
		{
			m_bLoadLevelInUniverseRequested = false;
			if (m_bNextLevel)
			{
				m_playerBehaviour.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_GoToNextLevelInUniverse, null);
			}
			else
			{
				m_playerBehaviour.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_GoToPreviousLevelInUniverse, null);
			}
		}
	}
	
	/**
	 * Deferred requests only set flags; several calls before the next update collapse into one,
	 * and the direction of the last call applies.
	 */
	public void launchNextLevelInUniverseDeffered()
	{
		m_bLoadLevelInUniverseRequested = true;
		m_bNextLevel = true;
	}
	
	public void launchPreviousLevelInUniverseDeffered()
	{
		m_bLoadLevelInUniverseRequested = true;
		m_bNextLevel = false;
	}
	
	public void launchNextLevelInSequenceDeffered(String _sequenceName)
	{
		m_bLoadLevelSequenceRequested = true;
		m_bNextLevel = true;
		m_LoadLevelSequenceRequestedName = _sequenceName;
	}

	public void launchPreviousLevelInSequenceDeferred(String _sequenceName)
	{
		m_bLoadLevelSequenceRequested = true;
		m_bNextLevel = false;
		m_LoadLevelSequenceRequestedName = _sequenceName;
	}
	
	/**
	 * Releases only the managers, once; layers, the player and the switch observer are left as
	 * they are.
	 */
	public void destroy()
	{
		if (!m_bManagerDestroyed)
		{
			_destructManagers();
		}
	}
	
	/**
	 * Does nothing when the mode is unchanged, so listeners hear only of real changes; listeners
	 * are notified after _checkLoadSave, so they see the reloaded content.
	 */
	protected void _setMode(eLevelMode _mode, boolean _bCheckAutoSave)
	{
		// The save/reload on mode change is always performed, whatever the caller asked.
		_bCheckAutoSave = true;
		if (m_mode != _mode)
		{
			eLevelMode oldMode = m_mode;
			m_mode = _mode;
			if (_bCheckAutoSave)
			{
				_checkLoadSave(oldMode, m_mode);
			}
			if (LevelModeChanged != null)
			{
				for (int i = 0; i < LevelModeChanged.size(); i++)
				{
					LevelModeChanged.get(i).onCallback(this, null);
				}
			}
		}
	}
	
	/**
	 * Bounds come from the physics layer alone, then the shift moves the left-bottom corner to the
	 * origin: leftBottom (32,160) and rightTop (96,64) give shift (-32,-160), leftBottom (0,0) and
	 * rightTop (64,-96), keeping width 64 and height 96; _writeLayer applies the same shift to the
	 * actors.
	 */
	protected void _computeBBoxShifted()
	{
		_computeLayerBBox(m_layerPhysics, true);
		m_bboxShift.X = -m_leftBottom.X;
		m_bboxShift.Y = -m_leftBottom.Y;
		m_leftBottom.X += m_bboxShift.X;
		m_leftBottom.Y += m_bboxShift.Y;
		m_rightTop.X += m_bboxShift.X;
		m_rightTop.Y += m_bboxShift.Y;
	}
	
	/**
	 * Keeps the shift of the save just written for _checkLoadSave and zeroes the current one.
	 */
	protected void _reinitShift()
	{
		m_bboxShiftOld = m_bboxShift;
		m_bboxShift = Vector2.Zero();
	}
	
	/**
	 * With _bInitMinMax true, the first non-cursor actor seeds both corners at its x,y before the
	 * bounds grow. An empty layer, or one holding only the cursor, leaves the previous bounds as
	 * they were. Every member must be a non-null Actor because of the cast and the equals call.
	 */
	protected void _computeLayerBBox(FlxGroup _layer, boolean _bInitMinMax)
	{
		Actor actor = null;
		// the editor's cursor actor lies in the layer being edited, it is no part of the level
		Actor cursor = m_editor != null ? m_editor.getActorCursor() : null;
		for (int i = 0; i < _layer.members.size(); i++)
		{
			actor = (Actor)_layer.members.get(i);
			if (actor.equals(cursor))
			{
				continue;
			}
			if (_bInitMinMax)
			{
				_bInitMinMax = false;
				m_leftBottom.X = m_rightTop.X = actor.x;
				m_leftBottom.Y = m_rightTop.Y = actor.y;
			}
			_updateMinMax(actor);
		}
	}
	
	/**
	 * The right edge is x+width and the bottom is y+height, while the top uses y because y grows
	 * downward. For example, seeding at (0,0) with a 32x32 actor gives rightTop.X 32 and
	 * leftBottom.Y 32, so the corners become (0,32) and (32,0).
	 */
	protected void _updateMinMax(Actor _actor)
	{
		float tmp = _actor.x + _actor.width;
		if (m_rightTop.X < tmp)
		{
			m_rightTop.X = tmp;
		}
		else if (m_leftBottom.X > _actor.x)
		{
			m_leftBottom.X = _actor.x;
		}
		tmp = _actor.y + _actor.height;
		if (m_rightTop.Y > _actor.y)
		{
			m_rightTop.Y = _actor.y;
		}
		else if (m_leftBottom.Y < tmp)
		{
			m_leftBottom.Y = tmp;
		}
	}
	
	/**
	 * The player's position is read before any reload, and the reload puts a new player object
	 * into m_player. Going from Edit to Play or Test saves under the current name and reads that
	 * save back, so the run starts from what was written.
	 */
	protected void _checkLoadSave(eLevelMode _oldMode, eLevelMode _newMode)
	{
		float savex = 0f;
		float savey = 0f;
		boolean bRestorePos = false;
		if (m_player != null)
		{
			savex = m_player.x;
			savey = m_player.y;
			bRestorePos = true;
		}
		if (_oldMode == eLevelMode.eLevelMode_Edit
				&& (_newMode == eLevelMode.eLevelMode_Play || _newMode == eLevelMode.eLevelMode_Test))
		{
			SaveLevel(m_name);
			LoadLevel(m_name, false);
			// Only Test keeps the editor position, offset by the save's shift into the saved
			// coordinates; Play leaves placement to the spawn point.
			if (bRestorePos && _newMode == eLevelMode.eLevelMode_Test)
			{
				m_player.x = savex + m_bboxShiftOld.X;
				m_player.y = savey + m_bboxShiftOld.Y;
			}
		}
		else if (_newMode == eLevelMode.eLevelMode_Edit
				&& (_oldMode == eLevelMode.eLevelMode_Play || _oldMode == eLevelMode.eLevelMode_Test))
		{
			// Back in edit the level is read again and the player returns to the unshifted
			// position it had; other transitions, such as Play to Test or any from Unknown, load
			// nothing.
			LoadLevel(m_name, true);
			if (bRestorePos)
			{
				m_player.x = savex;
				m_player.y = savey;
			}
		}
	}
	
	protected void _syncEditorDependingMode()
	{
		switch (m_mode)
		{
		case eLevelMode_Edit:
			m_editor.enterEditMode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Ground is recomputed over the physics layer with the editor cursor passed as the actor to
	 * leave out.
	 */
	public void recomputeGround()
	{
		BlocManager.RecomputeGround(m_layerPhysics, m_editor.getActorCursor());
	}
	
	/**
	 * The editor leaves edit mode before the mode change triggers the save and reload; _setMode
	 * ignores _bCheckAutoSave, and the cursor is hidden even when the mode was already Play.
	 */
	public void enterPlayMode(boolean _bCheckAutoSave)
	{
		if (m_mode != eLevelMode.eLevelMode_Play)
		{
			m_editor.leaveEditMode();
			_setMode(eLevelMode.eLevelMode_Play, _bCheckAutoSave);
		}
		m_editor.hideCursorActor();
	}
	
	public void enterTestMode()
	{
		if (m_mode != eLevelMode.eLevelMode_Test)
		{
			m_editor.leaveEditMode();
			_setMode(eLevelMode.eLevelMode_Test, true);
		}
		m_editor.hideCursorActor();
	}
	
	public void enterEditMode()
	{
		enterEditMode(false);
	}
	
	/**
	 * _bForced re-enters the editor even when already in Edit; _setMode then sees no change, so no
	 * reload happens, but the music manager's playTracks is still called every time.
	 */
	protected void enterEditMode(boolean _bForced)
	{
		if (m_mode != eLevelMode.eLevelMode_Edit || _bForced)
		{
			m_editor.enterEditMode();
			_setMode(eLevelMode.eLevelMode_Edit, true);
		}
		MusicManager.Instance().playTracks(null, null, 0f, true);
	}
	
	/**
	 * Reads the editor's static EditMode rather than this level's mode, and returns false when no
	 * editor exists.
	 */
	public boolean inEditMode()
	{
		return m_editor != null ? Editor.EditMode() : false;
	}
	
	/**
	 * Does nothing for online content; otherwise the level takes the new name before writing.
	 */
	public void SaveLevel(String _name)
	{
		if (GameVars.GameMode() == GameMode.GameMode_OnlineContent)
		{
			return;
		}
		m_name = _name;
		save(_name);
	}
	
	/**
	 * On a failed load the safe-state switch runs and false is returned. In playable modes a
	 * black, screen-fixed vignette is centred and scaled to the screen width plus 8, e.g. a
	 * 1280-wide screen with a 640-wide sprite gives scale 2.0125.
	 */
	public boolean LoadLevel(String _loadName, boolean _enterEditModeBeforeLoading)
	{
		boolean bLoaded = load(_loadName);
		if (!bLoaded)
		{
			_checkGameVersionAndSafeState();
			return false;
		}
		if (PlayableMode())
		{
			m_vignettage = m_editor.instanciateSprite("vignettage");
			m_vignettage.color(Color.Black());
			m_vignettage.scrollFactor = Vector2.Zero();
			m_vignettage.UseRounding(false);
			m_vignettage.x = FlxG.width * 0.5f - m_vignettage.width * 0.5f;
			m_vignettage.y = FlxG.height * 0.5f - m_vignettage.height * 0.5f;
			m_vignettage.scale((FlxG.width + 8) / m_vignettage.width);
			LayerVignettage().add(m_vignettage);
			m_pauseMenu.updatePauseScreenTitle();
		}
		m_editor.onLevelLoaded();
		return true;
	}
	
	/**
	 * Colours the tiled, physics, background, passive iso and foreground layers and the player
	 * layer, leaving out the main player; the active iso layer is skipped because its members are
	 * the physics and player actors already coloured.
	 */
	public void colorizeForBlocMode(Color _color, boolean _puzzleColorize)
	{
		colorizeForBlocMode(m_layersTiledBackground, _color, null, _puzzleColorize);
		colorizeForBlocMode(m_layerPhysics, _color, null, _puzzleColorize);
		for (FlxGroup layer : m_layersBackground)
		{
			colorizeForBlocMode(layer, _color, null, _puzzleColorize);
		}
		colorizeForBlocMode(m_layerPassiveIsoDisplay, _color, null, _puzzleColorize);
		for (FlxGroup layer : m_layersForeground)
		{
			colorizeForBlocMode(layer, _color, null, _puzzleColorize);
		}
		colorizeForBlocMode(m_layerPlayer, _color, m_player, _puzzleColorize);
	}
	
	/**
	 * Paint-material actors either multiply their current colour, which compounds with repeated
	 * calls, or get their default colour back by message; any other actor has its colour replaced.
	 * Null members and the excepted actor are skipped.
	 */
	public void colorizeForBlocMode(FlxGroup _layer, Color _color, Actor _exceptionOrNil, boolean _puzzleColorize)
	{
		Actor actor = null;
		for (int i = 0; i < _layer.members.size(); i++)
		{
			actor = (Actor)_layer.members.get(i);
			if (actor != null && (_exceptionOrNil == null || !actor.equals(_exceptionOrNil)))
			{
				if (actor.Material() == Actor.eActorMaterial.eActorMaterial_Paint)
				{
					if (_puzzleColorize)
					{
						actor.color().multiply(_color);
					}
					else
					{
						actor.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_ActorInitDefaultColor, null);
					}
				}
				else
				{
					actor.color(_color);
				}
			}
		}
	}
	
	/**
	 * Order sets the list index of the two background and two foreground groups, which must match
	 * the layer ids in saved XML; each other type is added once.
	 */
	protected void _buildLayers()
	{
		m_layersBackground = new ArrayList<SssGroup>();
		m_layersForeground = new ArrayList<SssGroup>();
		_addLayer(SSSLayerType.SSSLayerType_TiledBackground);
		_addLayer(SSSLayerType.SSSLayerType_Background);
		_addLayer(SSSLayerType.SSSLayerType_Background);
		_addLayer(SSSLayerType.SSSLayerType_Portal);
		_addLayer(SSSLayerType.SSSLayerType_PieceProjection);
		_addLayer(SSSLayerType.SSSLayerType_BlocDelimiter);
		_addLayer(SSSLayerType.SSSLayerType_Physics);
		_addLayer(SSSLayerType.SSSLayerType_Player);
		_addLayer(SSSLayerType.SSSLayerType_PassiveIsoRendering);
		_addLayer(SSSLayerType.SSSLayerType_ActiveIsoRendering);
		_addLayer(SSSLayerType.SSSLayerType_Foreground);
		_addLayer(SSSLayerType.SSSLayerType_Foreground);
		_addLayer(SSSLayerType.SSSLayerType_ParticleEffects);
		_addLayer(SSSLayerType.SSSLayerType_PostProcess);
		_addLayer(SSSLayerType.SSSLayerType_Vignettage);
		_addLayer(SSSLayerType.SSSLayerType_Hud);
	}
	
	/**
	 * For single-slot types a second call drops the new group and keeps the first. Portal,
	 * post-process, vignette and HUD get a zero scroll factor, so they stay fixed to the screen.
	 */
	protected void _addLayer(SSSLayerType _layerType)
	{
		SssGroup layer = new SssGroup();
		layer.LayerType(_layerType);
		switch (_layerType)
		{
		case SSSLayerType_Portal:
			if (m_layerPortal == null)
			{
				m_layerPortal = layer;
				m_layerPortal.scrollFactor = Vector2.Zero();
			}
			else
			{
				layer = null;
			}
			break;
		case SSSLayerType_Player:
			if (m_layerPlayer == null)
			{
				m_layerPlayer = layer;
			}
			else
			{
				layer = null;
			}
			break;
		case SSSLayerType_Background:
			m_layersBackground.add(layer);
			break;
		case SSSLayerType_Foreground:
			m_layersForeground.add(layer);
			break;
		case SSSLayerType_PieceProjection:
			if (m_layerPieceProjection == null)
			{
				m_layerPieceProjection = layer;
			}
			else
			{
				layer = null;
			}
			break;
		case SSSLayerType_BlocDelimiter:
			if (m_layerBlocDelimiter == null)
			{
				m_layerBlocDelimiter = layer;
			}
			else
			{
				layer = null;
			}
			break;
		case SSSLayerType_PassiveIsoRendering:
			if (m_layerPassiveIsoDisplay == null)
			{
				m_layerPassiveIsoDisplay = layer;
			}
			else
			{
				layer = null;
			}
			break;
		case SSSLayerType_ActiveIsoRendering:
			if (m_layerActiveIsoDisplay == null)
			{
				m_layerActiveIsoDisplay = layer;
			}
			else
			{
				layer = null;
			}
			break;
		case SSSLayerType_Physics:
			if (m_layerPhysics == null)
			{
				m_layerPhysics = layer;
			}
			else
			{
				layer = null;
			}
			break;
		case SSSLayerType_ParticleEffects:
			if (m_layerParticleEffects == null)
			{
				m_layerParticleEffects = layer;
			}
			else
			{
				layer = null;
			}
			break;
		case SSSLayerType_PostProcess:
			if (m_layerPostProcess == null)
			{
				m_layerPostProcess = layer;
				m_layerPostProcess.scrollFactor = Vector2.Zero();
			}
			else
			{
				layer = null;
			}
			break;
		case SSSLayerType_Vignettage:
			if (m_layerVignettage == null)
			{
				m_layerVignettage = layer;
				m_layerVignettage.scrollFactor = Vector2.Zero();
			}
			else
			{
				layer = null;
			}
			break;
		case SSSLayerType_Hud:
			if (m_layerHud == null)
			{
				m_layerHud = layer;
				m_layerHud.scrollFactor = Vector2.Zero();
			}
			else
			{
				layer = null;
			}
			break;
		case SSSLayerType_TiledBackground:
			m_layersTiledBackground = layer;
			break;
		default:
			layer = null;
			break;
		}
	}
	
	public Actor instanciateActor(String _friendly)
	{
		return m_resourceLibrary.InstanciateActor(_friendly, this);
	}
	
	public FlxSprite instanciateSprite(String _friendly)
	{
		return m_resourceLibrary.InstanciateSprite(_friendly);
	}
	
	/**
	 * Physics, player and piece-projection groups are not added to the state; physics and player
	 * actors reach it through the active iso layer, which addActorToLayer also fills. The editor,
	 * pause menu and editor menu register their own layers after the level's layers.
	 */
	public void registerLayer(FlxState _ownerState)
	{
		_ownerState.add(m_layersTiledBackground);
		_ownerState.add(m_layersBackground.get(0));
		_ownerState.add(m_layersBackground.get(1));
		_ownerState.add(m_layerPortal);
		_ownerState.add(m_layerActiveIsoDisplay);
		_ownerState.add(m_layerPassiveIsoDisplay);
		for (FlxGroup layer : m_layersForeground)
		{
			_ownerState.add(layer);
		}
		_ownerState.add(m_layerBlocDelimiter);
		_ownerState.add(m_layerParticleEffects);
		_ownerState.add(m_layerPostProcess);
		_ownerState.add(m_layerVignettage);
		_ownerState.add(m_layerHud);
		m_editor.registerLayer(_ownerState);
		m_pauseMenu.registerLayer();
		m_menu.registerLayer(_ownerState);
	}
	
	/**
	 * When the managers are gone in a playable mode, as after destroy, the whole update is
	 * skipped.
	 */
	public void update()
	{
		if (m_bManagerDestroyed && PlayableMode())
		{
			return;
		}
	
		int i = FlxG.FrameId;
		m_lastUpdateFrameId = FlxG.FrameId;
		
		// Queued deletions are flushed first so actors removed during the previous frame take part
		// in no collision; the ground flush uses the bloc manager, so queued actors need a
		// playable mode.
		_tmpFlushToDeleteList();
		_flushRecomputeGroundAnimList();
		
		_handleInput();
		
		// A visible editor menu takes the update instead of the editor.
		if (m_menu.Visible())
		{
			m_menu.update();
		}		
		else if (m_mode == eLevelMode.eLevelMode_Edit)
		{
			m_editor.update();
		}
		
		if ( GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor)
		{
			m_menu.checkShortcuts();
		}
		
		m_pauseMenu.update();
		
		// Collisions run outside edit mode even while paused; the bloc collision for the player is
		// skipped while its behaviour reports a debug grab move.
		if (m_mode != eLevelMode.eLevelMode_Edit)
		{
			m_player.checkCollisions();

			if (!m_playerBehaviour.DebugGrabMove())
			{
				m_blocManager.collideFast(m_player);
			}
			
			if (m_ennemiesToCollide.members.size() > 0)
			{
				for(int e=0; e < m_ennemiesToCollide.members.size(); e++)
				{
					m_blocManager.collideFast((Actor)m_ennemiesToCollide.members.get(e));
				}
			}
		}
		// Managers advance only when not paused and not editing.
		if (!m_bPause && m_mode != eLevelMode.eLevelMode_Edit)
		{
			m_dialogManager.update();
			
			m_blocManager.update();
			m_particlesManager.update();
			
			m_tweenerManager.update();
			
			m_blocSoundManager.update();
		}
		// Request handling comes last, so a state switch happens after the current frame's work.
		_checkLaunchNextLevelInSequence();
		_checkRestartLevel();
		_checkGoToThanksLevel();
		_checkLaunchNextLevelInUniverse();
		_checkReturnToLevelHub();
		_checkReturnToMainMenu();
		
		_checkTracks();
	}
	
	/**
	 * Runs its check once; later updates do nothing here.
	 */
	protected void _checkTracks()
	{
		if (m_bCheckTracks)
		{
			if (m_soundSpawnerCount == 0)
			{
				MusicManager.Instance().playTracks(null, null, 1.0f, false);
			}
			m_bCheckTracks = false;
		}
	}
	
	/**
	 * In playable modes Back toggles the editor menu only when editing is allowed. Pause toggles
	 * on Start, on guide while unpaused and allowed, on A while paused, on focus loss while
	 * unpaused, or on a mouse press when enabled and the menu is hidden. After a toggle the pause
	 * state is copied and camera following is turned off while paused. In edit mode Start or Back
	 * toggles the menu.
	 */
	protected void _handleInput()
	{
		if (PlayableMode())
		{
			if (allowEdit() && InputManager.IsNewButtonPress(Buttons.Back))
			{
				m_menu.Visible(!m_menu.Visible());			
			}
			if (InputManager.IsNewButtonPress(Buttons.Start)
					|| (!m_bPause && InputManager.IsNewGuidePress() && GuidePauseAllowed())
					|| (m_bPause && InputManager.IsNewButtonPress(Buttons.A))
					|| (!m_bPause && FlxG.justLostFocus())
					|| (MACRO.ALLOW_MOUSE_PAUSE && InputManager.IsLeftMouseButtonPress() && !m_menu.Visible())
				)
			{
				m_pauseMenu.togglePause();
				m_bPause = m_pauseMenu.Pause();
				FlxG.DoFollowAvailable(!m_pauseMenu.Pause());
			}
		}
		else
		{
			if (InputManager.IsNewButtonPress(Buttons.Start) 
					|| InputManager.IsNewButtonPress(Buttons.Back))
			{
				m_menu.Visible(!m_menu.Visible());
			}
		}
	}
	
	protected void _levelJustLoaded(Object sender, Object e)
	{
		_placePlayerAtSpawnpoint();
		_setupFollowAndBounce();
	}
	
	protected void _setupFollowAndBounce()
	{
		
	}
	
	/**
	 * Only in Play mode. X is the spawn x plus half the player's horizontal offset; Y aligns the
	 * two bottoms, e.g. a spawn at y 96 with height 32 and a player 48 high gives y 80.
	 */
	protected void _placePlayerAtSpawnpoint()
	{
		if (m_playerSpawnpoint != null && m_mode == eLevelMode.eLevelMode_Play)
		{
			m_player.x = m_playerSpawnpoint.x + m_player.offset.X * 0.5f;
			m_player.y = m_playerSpawnpoint.y + m_playerSpawnpoint.height - m_player.height;			
		}
	}
	
	/**
	 * Clears the camera follow target.
	 */
	protected void _levelBeingDestroy(Object sender, Object e)
	{
		FlxG.follow(null, 0f);
	}
	
	
	/**
	 * Empties every layer group, though the fields keep the same group objects for the next load.
	 * It then drops the managers and switch observer, kills the player, and clears the puzzle
	 * listeners and the enemy group.
	 */
	public void unload()
	{
		for (FlxGroup layer : m_layersBackground)
		{
			_detroyLayer(layer);
		}
		for (FlxGroup layer : m_layersForeground)
		{
			_detroyLayer(layer);
		}
		
		_detroyLayer(m_layersTiledBackground);
		_detroyLayer(m_layerPhysics);
		_detroyLayer(m_layerPlayer);
		_detroyLayer(m_layerPortal);
		_detroyLayer(m_layerPassiveIsoDisplay);
		_detroyLayer(m_layerActiveIsoDisplay);
		_detroyLayer(m_layerBlocDelimiter);
		_detroyLayer(m_layerPieceProjection);
		_detroyLayer(m_layerParticleEffects);
		_detroyLayer(m_layerPostProcess);
		_detroyLayer(m_layerVignettage);
		_detroyLayer(m_layerHud);
		
		_destructManagers();
		_destructSwitchObserver();
		if (m_player != null)
		{
			m_player.kill();
			m_player = null;
			m_playerBehaviour = null;
		}
		
		m_puzzleOnOffListeners.clear();
		m_ennemiesToCollide.destroy();
	}
	
	/**
	 * Loads the built-in empty level and then enters edit mode.
	 */
	public void newLevel()
	{
		_loadDefaultLevel();
		enterEditMode();
	}
	
	/**
	 * Creates components for the tiled, background, foreground, physics, passive iso and player
	 * layers with the given edit flag; doors are set up only outside edit, where the switch
	 * observer exists.
	 */
	protected void _initLayers(boolean _bEdit)
	{
		_initLayer(m_layersTiledBackground, _bEdit);
		for (FlxGroup layer : m_layersBackground)
		{
			_initLayer(layer, _bEdit);
		}
		for (FlxGroup layer : m_layersForeground)
		{
			_initLayer(layer, _bEdit);
		}
		_initLayer(m_layerPhysics, _bEdit);
		_initLayer(m_layerPassiveIsoDisplay, _bEdit);
		_initLayer(m_layerPlayer, _bEdit);
		
		if (!_bEdit)
		{
			_initDoors();
		}
	}
	
	/**
	 * Every member must be a non-null Actor.
	 */
	protected void _initLayer(FlxGroup _layer, boolean _bEdit)
	{
		Actor actor = null;
		for (int i = 0; i < _layer.members.size(); i++)
		{
			actor = (Actor)_layer.members.get(i);
			actor.createComponents(this, _bEdit);
		}
	}
	
	protected void _detroyLayer(FlxGroup _layer)
	{
		_layer.destroy();
	}
	
	/**
	 * Computes the shift, writes the Level header with the escaped name, the shifted bounds and
	 * the game version, then the backgrounds with ids 0 and 1, physics and player with id 0, and
	 * the foregrounds. Actors are moved by the shift as they are written, so after a save they sit
	 * in the saved coordinates.
	 */
	protected String _buildLevelContentXmlString()
	{
		_computeBBoxShifted();
		
		int id = 0;
		
		String res = "";

		StringWriter  stringWriter = new StringWriter();
		
		stringWriter.append(String.format("<Level name=\"%1$s\" lbx=\"%2$s\" lby=\"%3$s\" rtx=\"%4$s\" rty=\"%5$s\" version=\"%6$s\">\n", _escapeXml(m_name), Float.toString(m_leftBottom.X), Float.toString(m_leftBottom.Y), Float.toString(m_rightTop.X), Float.toString(m_rightTop.Y), GameVars.GameVersion()));
		
		id = 0;
		for (SssGroup layer : m_layersBackground)
		{
	    	_writeLayer(stringWriter, layer, id);
	    	id++;
		}		
		id = 0;
		_writeLayer(stringWriter, m_layerPhysics, id);
		
		id = 0;
		_writeLayer(stringWriter, m_layerPlayer, id);
		
		id = 0;
		for (SssGroup layer : m_layersForeground)
		{
	    	_writeLayer(stringWriter, layer, id);
	    	id++;
		}		
		
		stringWriter.append("</Level>\n");
		
		res = stringWriter.toString();
		
		_reinitShift();
		return res;
	}
	
	/**
	 * The editor cursor and null members are left out, and positions are written as IndexPosX and
	 * IndexPosY after the shift. For an actor with overrides, each behaviour that has overrides
	 * writes only editable parameters whose value differs from the library actor's matching
	 * behaviour, e.g. int 5 against a library 3 is written and an equal value is not.
	 */
	protected void _writeLayer(StringWriter _stringWriter, SssGroup _layer, int _id)
	{
		_stringWriter.append(String.format("<Layer type=\"%1$s\" id=\"%2$s\">\n", _layer.LayerType(), _id));
    	Actor actor = null;
    	Actor cursor = m_editor != null ? m_editor.getActorCursor() : null;
    	for (int i = 0; i < _layer.members.size(); i++)
    	{
    		actor = (Actor)(_layer.members.get(i));
    		if (actor != null && !actor.equals(cursor))
    		{
    			actor.x += m_bboxShift.X;
    			actor.y += m_bboxShift.Y;
    			
    			if (actor.HasBehavioursParamsOverride())
    			{
    				_stringWriter.append(String.format("\t<Actor x=\"%1$s\" y=\"%2$s\" friendly=\"%3$s\">\n", actor.IndexPosX(), actor.IndexPosY(), actor.FriendlyName()));

    				Actor referenceActor = m_editor.getLibraryActor(actor.FriendlyName());
    				
    				for (Behaviour b : actor.Behaviours())
    				{
    					if (b.HasParamOverride())
    					{
    						_stringWriter.append(String.format("\t\t<ParamsOverride id=\"%1$s\">\n", b.Id()));
    						
    						Behaviour referenceBehaviour = referenceActor.getBehaviour(b.Id());
    						if (b.IntParamsDictionary() != null)
    						{
    							for (Map.Entry<String, BehaviourParameter<Integer>> intParam : b.IntParamsDictionary().entrySet())
    							{
    								BehaviourParameter<Integer> param = intParam.getValue();
    								if (param.isEditable() && referenceBehaviour.getIntParameter(intParam.getKey()) != param.getValue())
    								{
    									_stringWriter.append(String.format("\t\t\t<Param id=\"%1$s\" type=\"int\" value=\"%2$s\"/>\n", intParam.getKey(), Integer.toString(intParam.getValue().getValue())));
    								}
    							}
    						}
    						
    						if (b.FloatParamsDictionary() != null)
    						{
    							for (Map.Entry<String, BehaviourParameter<Float>> floatParam : b.FloatParamsDictionary().entrySet())
    							{
    								BehaviourParameter<Float> param = floatParam.getValue();
    								if (param.isEditable() && referenceBehaviour.getFloatParameter(floatParam.getKey()) != param.getValue())
    								{
    									_stringWriter.append(String.format("\t\t\t<Param id=\"%1$s\" type=\"float\" value=\"%2$s\"/>\n", floatParam.getKey(), Float.toString(floatParam.getValue().getValue())));
    								}
    							}
    						}
    						
    						if (b.StringParamsDictionary() != null)
    						{
    							for (Map.Entry<String, BehaviourParameter<String>> stringParam : b.StringParamsDictionary().entrySet())
    							{
    								BehaviourParameter<String> param = stringParam.getValue();
    								if (param.isEditable() && !referenceBehaviour.getStringParameter(stringParam.getKey()).equals(param.getValue()))
    								{
    									_stringWriter.append(String.format("\t\t\t<Param id=\"%1$s\" type=\"string\" value=\"%2$s\"/>\n", _escapeXml(stringParam.getKey()), _escapeXml(stringParam.getValue().getValue())));
    								}
    							}
    						}
    						_stringWriter.append("\t\t</ParamsOverride>\n");    						
    					}	    					
    				}
    				_stringWriter.append("\t</Actor>\n");    					    				
    			}
    			else
    			{
    				_stringWriter.append(String.format("\t<Actor x=\"%1$s\" y=\"%2$s\" friendly=\"%3$s\"/>\n", actor.IndexPosX(), actor.IndexPosY(), actor.FriendlyName()));
    			}
	       	}
    	}
		_stringWriter.append("</Layer>\n");
	}	
	
	/**
	 * Ampersands are replaced first so the entities added afterwards are not escaped again: "a<b"
	 * becomes "a&lt;b", not "a&amp;lt;b"; null comes back as null.
	 */
	private static String _escapeXml(String _s)
	{
		if (_s == null)
		{
			return null;
		}
		return _s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}
	
	/**
	 * The loop stops once both the player and the spawn point are known. The first Player-material
	 * actor is taken only when m_player is null, as after unload, and in edit mode its components
	 * are created here without the edit flag. A spawn point is picked up only while none is set.
	 */
	protected void _reinitPlayer()
	{
		Actor actor = null;
		
		for (int i = 0; (m_player == null || m_playerSpawnpoint == null) && i < m_layerPlayer.members.size(); i++)
		{
			actor = (Actor)m_layerPlayer.members.get(i);
			if (m_player == null
					&& actor.Material() == Actor.eActorMaterial.eActorMaterial_Player)
			{
				m_player = actor;
				if (m_mode == eLevelMode.eLevelMode_Edit)
				{
					m_player.createComponents(this, false);
				}
				m_playerBehaviour = (PlayerBehaviour)m_player.getBehaviour("player");
			}
			else if (m_playerSpawnpoint == null
					&& actor.FriendlyName().equals("spawn_player"))
			{
				setPlayerSpawnPoint(actor);
			}
		}
		
		// Both run again after every load so the new player starts at the spawn point.
		_placePlayerAtSpawnpoint();
		_setupFollowAndBounce();
	}
	
	/**
	 * Parses the string through the content loader and reads it like a loaded document, ignoring
	 * the result.
	 */
	protected void _loadFromXmlString(String _xmlContent)
	{
		Document doc = FlxG.Content().CreateXDocument(_xmlContent);
		_loadFromXmlDoc(doc);
	}

	/**
	 * The level attributes come first because they build the managers and switch observer for the
	 * current mode before any actor is instantiated.
	 */
	protected boolean _loadFromXmlDoc(Document _doc)
	{
		_loadLevelAttributes(_doc);

		return _loadLayers(_doc);
	}
	
	/**
	 * A missing bound attribute comes back as an empty string, and Float.parseFloat throws
	 * NumberFormatException, an IllegalArgumentException, which load catches as a failed load.
	 */
	protected void _loadLevelAttributes(Document _doc)
	{
		Element elemLevel = _doc.getDocumentElement();
        
		m_name = elemLevel.getAttribute("name");
        m_leftBottom.X = Float.parseFloat(elemLevel.getAttribute("lbx"));
        m_leftBottom.Y = Float.parseFloat(elemLevel.getAttribute("lby"));
        m_rightTop.X = Float.parseFloat(elemLevel.getAttribute("rtx"));
        m_rightTop.Y = Float.parseFloat(elemLevel.getAttribute("rty"));

        String version = elemLevel.getAttribute("version");
        
        if (version != null && version.length() > 0)
        {
        	m_version = version;
        }
        else
        {
        	m_version = "1.0.0.0";
        }

        _buildManagers();
        _buildSwitchObserver();
	}
	
	/**
	 * Each Layer element is matched by type and id. An unknown type name makes valueOf throw,
	 * while an id outside the lists (e.g. Background id 2 with two groups) marks the result false
	 * and skips that layer, and the remaining layers still load.
	 */
	protected boolean _loadLayers(Document _doc)
	{
		boolean bRes = true;
		
		Element elemLevel = _doc.getDocumentElement();
		
        Actor actor = null;
        int elemActorId;
        int elemLayerId;
        Element elemLayer = null;
        Element elemActor = null;
        
        SSSLayerType layerType;
        NodeList elemLayerNodeList = elemLevel.getElementsByTagName("Layer");
        for(elemLayerId = 0; elemLayerId < elemLayerNodeList.getLength(); elemLayerId++) 
        {
        	elemLayer = (Element)elemLayerNodeList.item(elemLayerId);
        	
        	String type = elemLayer.getAttribute("type");
        	layerType = SSSLayerType.valueOf(type);
        	int id = Integer.parseInt(elemLayer.getAttribute("id"));
        	actor = null;
        	
        	SssGroup layer = null;
        	
        	switch(layerType)
        	{
        	case SSSLayerType_Player:
        		layer = m_layerPlayer;
        		break;
        	case SSSLayerType_Background:
        		if (id >= 0 && id < m_layersBackground.size())
        		{
        			layer = m_layersBackground.get(id);
        		}
        		break;
        	case SSSLayerType_Foreground:
        		if (id >= 0 && id < m_layersForeground.size())
        		{
        			layer = m_layersForeground.get(id);
        		}
        		break;
        	case SSSLayerType_Physics:
        		layer = m_layerPhysics;
        		break;
        	default:
        		break;
        	}
        	
        	if (layer == null)
        	{
        		bRes = false;
        		continue;
        	}
        	
        	// In community mode actors are created through the safe path, and an unknown friendly
        	// name only marks the result false.
        	boolean safeActorInstanciation = GameVars.GameCommunityMode();
        	
        	String friendly = null;
        	int x;
        	int y;

        	elemActor = null;
            NodeList elemActorNodeList = elemLayer.getElementsByTagName("Actor");
            for(elemActorId = 0; elemActorId < elemActorNodeList.getLength(); elemActorId++) 
            {
            	elemActor = (Element)elemActorNodeList.item(elemActorId);
            	
            	friendly = elemActor.getAttribute("friendly");
    			// x and y are grid indices, stored with IndexPosX and IndexPosY instead of world
    			// coordinates.
    			x = Integer.parseInt(elemActor.getAttribute("x"));
    			y = Integer.parseInt(elemActor.getAttribute("y"));
            	
            	if (safeActorInstanciation)
            	{
            		actor = m_resourceLibrary.InstanciateActorSafe(friendly, this);
            		if (actor == null)
            		{
            			bRes = false;
            		}
            	}
            	else
            	{
            		actor = m_resourceLibrary.InstanciateActor(friendly, this);
            	}
            	if (actor != null)
            	{
            		actor.IndexPosX(x);
            		actor.IndexPosY(y);
            		
            		// Overrides are applied before the actor joins its layer.
            		if (elemActor.hasChildNodes())
            		{
            			_loadParamsOverrides(elemActor, actor);
            		}
            		addActorToLayer(layer, actor);            		
            	}
            }
        }
        
		return bRes;
	}
	
	protected void _checkGameVersionAndSafeState()
	{
		if ( GameVars.GameMode() == GameMode.GameMode_OnlineContent)
		{
			String name = GameVars.GetOnlineContentRoot() + GameVars.LastCommunityPlayedLevelArchiveName() + ".btm";
			FileManager.Instance().deleteFile(name);
			
			if (GameVars.GameVersion().compareTo(m_version) < 0)
			{
				OnlineLevelBrowsingState.NextStartAction(eLoadAction.ErrorTryToLoadLevelFromFuture, m_version);
				if ( GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor )
				{
					FlxG.state(new OnlineLevelBrowsingState(false, true));
				}
				else if ( GameVars.GameMode() == GameMode.GameMode_OnlineContent)
				{
					FlxG.state(new OnlineLevelBrowsingState(true, true));
				}			
			}
			else
			{
				_returnToSafeState();
			}
		}
		else
		{
			_returnToSafeState();
		}
	}

	
	/**
	 * Each ParamsOverride names a behaviour of the actor, which must exist. Each Param inside it
	 * is handed over as strings for the behaviour to convert, and onLoadParamOverrideDone runs
	 * once per block.
	 */
	protected void _loadParamsOverrides(Element _elemActor, Actor _actor)
	{
		Element elemParamsOverride = null;
		NodeList elemParamsOverrideNodeList = _elemActor.getElementsByTagName("ParamsOverride");
		for(int elemParamsOverrideId = 0; elemParamsOverrideId < elemParamsOverrideNodeList.getLength(); elemParamsOverrideId++) 
        {
        	elemParamsOverride = (Element)elemParamsOverrideNodeList.item(elemParamsOverrideId);
        	
        	String id = elemParamsOverride.getAttribute("id");
        	
        	Behaviour behaviour = _actor.getBehaviour(id);

        	Element elemParam = null;
        	NodeList elemParamNodeList = elemParamsOverride.getElementsByTagName("Param");
        	for(int elemParamId = 0; elemParamId < elemParamNodeList.getLength(); elemParamId++) 
        	{
        		elemParam = (Element)elemParamNodeList.item(elemParamId);
	        	
	        	String idParam = elemParam.getAttribute("id");
	        	String typeParam = elemParam.getAttribute("type");
	        	String valueParam = elemParam.getAttribute("value");
	        	
	        	behaviour.overrideParameter(idParam, typeParam, valueParam);
        	}
			behaviour.onLoadParamOverrideDone();        	
        }
	}
	
	/**
	 * The mode at load time decides: test and play get new managers and clear the destroyed flag,
	 * and any other mode releases them.
	 */
	protected void _buildManagers()
	{
		if (m_mode == eLevelMode.eLevelMode_Test || m_mode == eLevelMode.eLevelMode_Play)
		{
			m_tweenerManager = new TweenManager();
			m_blocManager = new BlocManager(this);
			m_dialogManager = new DialogManager(this);
			m_particlesManager = new ParticleManager(this);
			m_blocSoundManager = new BlocksSoundsManager(this);
			m_bManagerDestroyed = false;
		}
		else
		{
			_destructManagers();
		}
	}
	
	/**
	 * The bloc sound manager is destroyed before its reference is dropped; the others are only set
	 * to null.
	 */
	protected void _destructManagers()
	{
		m_blocManager = null;
		m_dialogManager = null;
		m_particlesManager = null;
		if (m_blocSoundManager != null)
		{
			m_blocSoundManager.destroy();
		}
		m_blocSoundManager = null;
		m_bManagerDestroyed = true;
	}
	
	protected void _buildSwitchObserver()
	{
		if (m_mode == eLevelMode.eLevelMode_Test || m_mode == eLevelMode.eLevelMode_Play)
		{
			m_switchObserver = new SwitchObserver(this);
		}
		else
		{
			_destructSwitchObserver();
		}
	}
	
	protected void _destructSwitchObserver()
	{
		m_switchObserver = null;
	}
	
	/**
	 * Chooses the source by game mode and returns whether a document was read and fully parsed. In
	 * the local editor, workspace files are read unless disk saves are off or the name matches the
	 * in-memory level.
	 */
	public boolean load(String _loadName)
	{
		boolean bLoaded = false;
		
		String filename = "sss/level/" + _loadName;
		Document doc = null;
		ByteArrayInputStream bis = null;
		try
		{
			if ( GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor )
			{
				// With encryption the .xml.dat file comes first, and debug builds fall back to
				// plain .xml; without it, debug builds try .xml and then .xml.dat, and other
				// builds read .xml only.
				if (MACRO.ALLOW_SAVE_LEVEL_ON_DISK && !_loadName.equals(GameVars.LastLevelFakeEdit()))
				{
					filename = "/Community/MyWorkspace/" + GameVars.LastCommunityEditLevelFolderName() + "/" + GameVars.LastCommunityEditLevelXmlName();
					
					if (MACRO.ENCRYPT_LEVEL_EDITOR_FILES)
					{
						String decryptContent = FileManager.Instance().getTextFileContent(filename + ".xml.dat", true);
						if (MACRO.DEBUG)
						{
							System.out.println("***********************************************");
							System.out.println("LEVEL CONTENT");
							System.out.println("***********************************************");
							System.out.println(decryptContent);
							System.out.println("***********************************************");
						}
						if (decryptContent != null)
						{
							doc = XDocument.Parse(decryptContent);
						}
						else
						{
							if (MACRO.DEBUG)
							{
								doc = XDocument.Instance().loadDocument(filename + ".xml");
							}
						}
					}
					else
					{
						if (MACRO.DEBUG)
						{
							try
							{
								doc = XDocument.Instance().loadDocument(filename + ".xml");
							}
							catch(Exception e)
							{
								String decryptContent = FileManager.Instance().getTextFileContent(filename + ".xml.dat", true);
								if (decryptContent != null)
								{
									doc = XDocument.Parse(decryptContent);
								}		
							}
						}
						else
						{
							doc = XDocument.Instance().loadDocument(filename + ".xml");
						}
					}
				}
				else
				{
					doc = XDocument.Parse(GameVars.LastLevelFakeEditContent());
				}				
			}
			else if ( GameVars.GameMode() == GameMode.GameMode_OnlineContent)
			{
				// Online levels are read from an item inside the .btm archive, either the .xml or
				// the .xml.dat entry.
				String archiveFilename = GameVars.GetOnlineContentRoot() + GameVars.LastCommunityPlayedLevelArchiveName();
				filename = GameVars.LastCommunityPlayedLevelXmlName();
				bis = FileManager.Instance().getZipArchiveStreamItem(archiveFilename + ".btm", filename + ".xml", filename + ".xml.dat");
				doc = XDocument.Instance().loadDocument(bis);
				
				if (MACRO.DEBUG && MACRO.DEBUG_WRITE_XML_LEVEL_COMMUNITY_LOADED)
				{
					FileManager.Instance().writeTextFileContent("/Community/readable/" + GameVars.LastCommunityPlayedLevelArchiveName() + ".xml", false, XDocument.Instance().getStringContentFromDoc(doc));					
				}
				
				bis.close();
			}
			else
			{
				// The main game prefers the in-memory level when its name matches; with disk saves
				// off that content is used once and then cleared.
				if ((!MACRO.ALLOW_SAVE_LEVEL_ON_DISK || LauncherState.AllowEdit()) && GameVars.LastLevelFakeEdit() != null && _loadName.equals(GameVars.LastLevelFakeEdit()) && GameVars.LastLevelFakeEditContent() != null)
				{
					doc = XDocument.Parse(GameVars.LastLevelFakeEditContent());
					if (!MACRO.ALLOW_SAVE_LEVEL_ON_DISK)
					{
						GameVars.LastLevelFakeEdit(null);
						GameVars.LastLevelFakeEditContent(null);
					}
				}
				else
				{				
					// Otherwise it reads from the content folder when the launcher allows editing,
					// or from packaged content when user editing is not allowed; in any other case
					// doc stays null and the load fails.
					if (LauncherState.AllowEdit())
					{
						doc = XDocument.Instance().loadDocument(Utility.GetContentPath(Utility.eContentPath.eContentPath_Level) + _loadName + ".xml");
					}
					else if (!GameVars.UserEditAllowed()) 
					{
						doc = FlxG.Content().LoadXDocument(filename);
					}
				}
			}
			// Community levels also load their Dialogs.xml from the workspace folder or the
			// archive; a missing or unreadable database clears the custom dialogs.
			if (GameVars.GameCommunityMode())
			{
				Document docDataBase = null;
				String lastLevelName = "";
				if (GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor)
				{
					lastLevelName = GameVars.LastCommunityEditLevelXmlName();
					String dataBaseFilename = "/Community/MyWorkspace/" + GameVars.LastCommunityEditLevelFolderName() + "/Dialogs.xml";
					if (FileManager.Instance().fileExists(dataBaseFilename))
					{
						docDataBase = XDocument.Instance().loadDocument(dataBaseFilename);
					}
				}
				else
				{
					lastLevelName = GameVars.LastCommunityPlayedLevelXmlName();
					String dataBaseFilename = GameVars.GetOnlineContentRoot() + GameVars.LastCommunityPlayedLevelArchiveName() + ".btm";
					ByteArrayInputStream bisDataBase = FileManager.Instance().getZipArchiveStreamItem(dataBaseFilename, "Dialogs.xml", null);
					if (bisDataBase != null)
					{
						docDataBase = XDocument.Instance().loadDocument(bisDataBase);
						try
						{
							bisDataBase.close();
						}
						catch(Exception e)
						{
							
						}
					}
				}
				if (docDataBase != null)
				{
					try 
					{
						DialogDataBase.Instance().populateCustomDatabase(lastLevelName, docDataBase, true);
					}
					catch (Exception e)
					{
						DialogDataBase.Instance().clearCustomDatabase();
					}
				}
				else
				{
					DialogDataBase.Instance().clearCustomDatabase();
				}
			}
		}
        catch (Exception e)
        {
        	// Any failure while reading closes the archive stream, leaves doc null and switches to
        	// a safe state.
        	Debug.Assert(false, e.getMessage());
        	doc = null;   
        	if (bis != null)
        	{
            	try
            	{
            		bis.close();
            	}
            	catch(Exception e1)
            	{
            		
            	}
        	}
        	_checkGameVersionAndSafeState();
        }
        
        // The current level is unloaded only once a document is in hand, so a failed read leaves
        // it intact; number and enum parse errors count as a failed load.
        if (doc != null)
        {
        	unload();
        	try
        	{
        		bLoaded = _loadFromXmlDoc(doc);
        	}
        	catch (IllegalArgumentException e)
        	{
        		bLoaded = false;
        	}
        }
        
        if (bLoaded)
        {
            _loadEnd();
        }

        return bLoaded;
	}
	
	
	/**
	 * The player and spawn point are found first. Components are then created with the edit flag
	 * taken from the mode, the active iso layer gets special sort rendering, and load listeners
	 * are notified last.
	 */
	protected void _loadEnd()
	{
		_reinitPlayer();
		if (PlayableMode())
		{
			_initLayers(false);
		}
		else
		{
			_initLayers(true);
		}
		if (PlayableMode())
		{
			m_layerActiveIsoDisplay.SpecialSortRendering(true);			
		}
		else
		{
			m_layerActiveIsoDisplay.SpecialSortRendering(true);			
		}

		_notifyLevelJustLoaded();
	}
	
	/**
	 * Needs the switch observer, which exists only in test or play mode.
	 */
	public void addDoor(DoorBehaviour _door)
	{
		m_switchObserver.addDoor(_door);
	}
	
	protected void _initDoors()
	{
		m_switchObserver.initializeDoorsAndSwitches();
	}
	
	/**
	 * Loads the built-in one-player level without reading any file.
	 */
	protected void _loadDefaultLevel()
	{
		unload();
		_loadFromXmlString(EmptyLevel);
		
		_loadEnd();
	}
	
	/**
	 * Builds the XML even in online mode, where it returns false before writing anything. The
	 * cursor is hidden while writing and shown again afterwards in edit mode.
	 */
	public boolean save(String _saveName)
	{
		if (m_mode == eLevelMode.eLevelMode_Edit)
    	{
    		m_editor.hideCursorActor();
    	}
		String content = _buildLevelContentXmlString();
		
		String filename = null;

		if  ( GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor )
		{
	        filename = "/Community/MyWorkspace/" + GameVars.LastCommunityEditLevelFolderName() + "/" + GameVars.LastCommunityEditLevelXmlName() + ".xml";
		}
		else if ( GameVars.GameMode() == GameMode.GameMode_OnlineContent)
		{
			return false;
		}
		else
		{
			filename = Utility.GetContentPath(Utility.eContentPath.eContentPath_Level) + _saveName + ".xml";
		}
        
		boolean bSaved = true;
		try
	    {
			// The in-memory level is cleared first; when disk saves are off, the content becomes
			// the in-memory level that load reads back by name.
			GameVars.LastLevelFakeEdit(null);
			if (!MACRO.ALLOW_SAVE_LEVEL_ON_DISK)
			{
    			GameVars.LastLevelFakeEdit(_saveName);
    			GameVars.LastLevelFakeEditContent(content);
			}
			else if  ( GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor )
			{
				// The encrypted file gets the ".dat" suffix after ".xml", matching the .xml.dat
				// name that load reads.
				if (MACRO.ENCRYPT_LEVEL_EDITOR_FILES)
				{
					if (!FileManager.Instance().writeTextFileContent(filename + ".dat", true, content))
						throw new IOException("Cannot write " + filename + ".dat");
				}
				else if (!FileManager.Instance().writeTextFileContent(filename, false, content))
				{
					throw new IOException("Cannot write " + filename);
				}
			}
			else
			{
				// Other modes write the XML as UTF-8 to the content folder.
				FileOutputStream fos;
				
		        fos = new FileOutputStream(filename);
	
		        OutputStreamWriter out = new OutputStreamWriter(fos, "UTF-8");
		        out.write(content);
		        out.close();
			}
        }
        catch( IOException e )
        {
        	// handle stream I/O exception: the level stays in memory, and its loads read it from there until a save succeeds
        	e.printStackTrace();
			GameVars.LastLevelFakeEdit(_saveName);
			GameVars.LastLevelFakeEditContent(content);
			bSaved = false;
        }
        
		if (m_mode == eLevelMode.eLevelMode_Edit)
    	{
    		m_editor.showCursorActor();
    	}
		return bSaved;
	}
	
	protected void _notifyLevelJustLoaded()
	{
		if (LevelJustLoaded != null)
		{
			for (int i = 0; i < LevelJustLoaded.size(); i++)
			{
				LevelJustLoaded.get(i).onCallback(this, null);
			}
		}
	}
	
	protected void _notifyLevelBeingDestroyed()
	{
		if (LevelBeingDestroy != null)
		{
			for (int i = 0; i < LevelBeingDestroy.size(); i++)
			{
				LevelBeingDestroy.get(i).onCallback(this, null);
			}
		}
	}
	
	public void overlapActorWithEnnemies(Actor _actor, Behaviour _callbackBehaviour, int _callbackId)
	{
		Utility.SssU_overlap(m_ennemiesToCollide, _actor, _callbackBehaviour, _callbackId);
	}
	
	/**
	 * In playable modes, a passive-iso actor goes only to the passive iso layer; otherwise it
	 * joins the given layer, and physics or player actors are also added to the active iso layer,
	 * so they belong to two groups.
	 */
	public void addActorToLayer(SssGroup _layer, Actor _actor)
	{
		boolean bIsoPassive = _actor.hasFlag(eSpecialFlag.eSpecialFlag_PassiveIso);

		if (bIsoPassive && PlayableMode())
		{
			m_layerPassiveIsoDisplay.add(_actor);
		}
		else
		{			
			_layer.add(_actor);
			if ( (_layer.LayerType() == SSSLayerType.SSSLayerType_Physics) || (_layer.LayerType() == SSSLayerType.SSSLayerType_Player) )
			{
				m_layerActiveIsoDisplay.add(_actor);
			}
		}
	}
	
	/**
	 * The flag is removed before re-adding so addActorToLayer routes the actor to physics and the
	 * active iso layer rather than back to passive.
	 */
	protected void _transferIsoPassiveActorToIsoActive(Actor _actor)
	{
		if (_actor.hasFlag(eSpecialFlag.eSpecialFlag_PassiveIso))
		{
			m_layerPassiveIsoDisplay.members.remove(_actor);
			_actor.removeFlag(eSpecialFlag.eSpecialFlag_PassiveIso);
			addActorToLayer(m_layerPhysics, _actor);
		}
	}
	
	/**
	 * With _direct false, removal waits for the next update's flush, which also kills the actor.
	 */
	public void removeActorFromLayer(SssGroup _layer, Actor _actor, boolean _direct)
	{
		if (!_direct)
		{
			_addActorToGarbage(_actor, _layer);
		}
		else
		{
			_realRemoveActorFromLayer(_layer, _actor);
		}
	}
	
	/**
	 * Physics and player removals also take the actor out of the active iso layer; the passive iso
	 * layer is not touched.
	 */
	public void _realRemoveActorFromLayer(SssGroup _layer, Actor _actor)
	{
		_layer.members.remove(_actor);
		if (_layer.LayerType() == SSSLayerType.SSSLayerType_Physics || _layer.LayerType() == SSSLayerType.SSSLayerType_Player)
		{
			m_layerActiveIsoDisplay.members.remove(_actor);
		}
	}
	
	/**
	 * Adds straight to the physics group, so the actor does not join the active iso layer, and its
	 * components are created for play.
	 */
	public void materializeActorsInBlocManager(Actor _actor)
	{
		m_layerPhysics.add(_actor);
		_actor.createComponents(this, false);
	}
	
	public void materializeActorsInBlocManager(Actor[] _actor, boolean _bAddToBlocManager)
	{
		for (int i = 0; i < _actor.length; i++)
		{
			Actor act = _actor[i];
			materializeActorsInBlocManager(act);
		}
	}
	
	public void restart()
	{
		m_bRestart = true;
	}
	
	/**
	 * Kills the actor now while its removal from physics waits for the next update.
	 */
	public void removeActorsToPhysic(Actor _actor)
	{
		removeActorFromLayer(m_layerPhysics, _actor, false);
		_actor.kill();
	}

	/**
	 * The flag makes repeated calls in one frame queue the actor only once.
	 */
	public void addToRecomputeGroundAnimActor(Actor _actor)
	{
		if (!_actor.hasFlag(eSpecialFlag.eSpecialFlag_GroundToBeRecomputed))
		{
			_actor.addFlag(eSpecialFlag.eSpecialFlag_GroundToBeRecomputed);
			m_toRecomputeGroundAnim.add(_actor);			
		}
	}

	/**
	 * Flagged actors that are still passive-iso move to the active layers before their automatic
	 * animation is computed; the list is cleared afterwards, and the bloc manager must exist.
	 */
	protected void _flushRecomputeGroundAnimList()
	{
		if (m_toRecomputeGroundAnim.size() > 0)
		{
			for (Actor a : m_toRecomputeGroundAnim)
			{
				if (a.hasFlag(eSpecialFlag.eSpecialFlag_GroundToBeRecomputed))
				{
					a.removeFlag(eSpecialFlag.eSpecialFlag_GroundToBeRecomputed);
					if (a.hasFlag(eSpecialFlag.eSpecialFlag_PassiveIso))
					{
						_transferIsoPassiveActorToIsoActive(a);
					}
					m_blocManager.computeAutoAnimForActor(a);
				}
			}
			m_toRecomputeGroundAnim.clear();
		}
	}
	
	/**
	 * Each actor leaves the layer it remembered when it was queued and is then killed.
	 */
	protected void _tmpFlushToDeleteList()
	{
		if (m_actorsGarbage.size() > 0)
		{
			for(Actor a: m_actorsGarbage)
			{
				_realRemoveActorFromLayer(a.TmpDeleteLayer(), a);
				a.kill();
			}
			m_actorsGarbage.clear();
		}
	}
	
	protected void _addActorToGarbage(Actor _actor, SssGroup _layer)
	{
		_actor.TmpDeleteLayer(_layer);
		m_actorsGarbage.add(_actor);		
	}
	
	public void sortIsoLayer(SssGroup m_delimiterLayer)
	{
		
	}
	
	/**
	 * The default level: bounds 64 wide and 64 high, with only a player actor at grid position
	 * (0,3) in the player layer.
	 */
	static String EmptyLevel = "<Level name=\"tmp\" lbx=\"0\" lby=\"0\" rtx=\"64\" rty=\"-64\"><Layer type=\"SSSLayerType_Player\" id=\"0\"><Actor x=\"0\" y=\"3\" friendly=\"player\"/></Layer></Level>";
	static String EmptyLevelFlaged = "<Level name=\"[n]\" lbx=\"0\" lby=\"0\" rtx=\"64\" rty=\"-64\"><Layer type=\"SSSLayerType_Player\" id=\"0\"><Actor x=\"0\" y=\"3\" friendly=\"player\"/></Layer></Level>";

	/**
	 * Uses the workspace level name in the editor and "tmp" elsewhere, put in place of "[n]" in
	 * the template before the level is rebuilt.
	 */
	public void resetContent()
	{
		String currentName = "tmp";
		if ( GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor )
		{
	        currentName = GameVars.LastCommunityEditLevelXmlName();
		}
		
		String content = EmptyLevelFlaged.replace("[n]", currentName);
		
		unload();
		_loadFromXmlString(content);
		
		_loadEnd();		
	}
}
