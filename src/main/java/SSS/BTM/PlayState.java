/*
 * Game state that owns one Level and decides in create() whether it plays or edits and what it
 * loads first. Constructors only record settings, apart from one that resolves a group id through
 * LevelDataBase. create() builds the Level and starts a sequence if one was given, or else may
 * load the named level. update() always forwards to the Level but advances the state itself only
 * while the Level is not paused.
 */
package SSS.BTM;

import SSS.Level;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelGroup;

import org.caltavik.FlxG;
import org.caltavik.FlxState;

public class PlayState extends FlxState
{
	protected Level m_level;

	public Level Level()
	{
		return m_level;
	}
	
	boolean m_bPlay = false ;
	boolean m_bAllowEdit = false ;
	
	String m_sequence = "" ;
	String m_levelName = "";
	LevelGroup m_levelGroup = null;
	boolean m_bLoadAtCreation = false;

	public PlayState() {
	}
	
	public PlayState( boolean _bPlayOnStart , boolean _bAllowEdit , String _sequence ) {
		m_bPlay = _bPlayOnStart ;
		m_bAllowEdit = _bAllowEdit ;
		m_sequence = _sequence ;
		
		m_levelName = "";
		m_levelGroup = null;
	}

	public PlayState(boolean _bPlayOnStart, boolean _bAllowEdit, String _levelName, String _levelGroupId) {
		LevelGroup levelGroup = null;
		if (_levelGroupId != null && _levelGroupId.length() > 0) {
			levelGroup = LevelDataBase.Instance().getLevelGroup(_levelGroupId);
		}
		_construct(_bPlayOnStart, _bAllowEdit, _levelName, levelGroup);
	}
	
	public PlayState(boolean _bPlayOnStart, boolean _bAllowEdit, String _levelName, LevelGroup _levelGroup) {	
		_construct(_bPlayOnStart, _bAllowEdit, _levelName, _levelGroup);
	}
	
	protected void _construct(boolean _bPlayOnStart, boolean _bAllowEdit, String _levelName, LevelGroup _levelGroup) {		
		m_bPlay = _bPlayOnStart ;
		m_bAllowEdit = _bAllowEdit ;
		m_sequence = "";
		// In the local editor or online modes, the caller's level name is ignored and the last
		// community level name stored in GameVars is used instead; online content is also never
		// editable.
		if (GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor) {
			m_levelName = GameVars.LastCommunityEditLevelXmlName();
		} else if (GameVars.GameMode() == GameMode.GameMode_OnlineContent) {
			m_bAllowEdit = false;
			m_levelName = GameVars.LastCommunityPlayedLevelXmlName();		
		} else {
			m_levelName = _levelName;
		}
		m_levelGroup = _levelGroup;
		m_bLoadAtCreation = true;
	}
	
	@Override
	public void create()
	{
        FlxG.SSSUseNearTextureFiltering = false ;
        
        System.gc();
		
		if( m_bPlay )
		{
			m_level = new Level(this , Level.eLevelMode.eLevelMode_Play );
			m_level.allowEdit( m_bAllowEdit );
			// A sequence takes priority: launching it clears m_bLoadAtCreation, so the named level
			// is not loaded as well below.
			if( null != m_sequence && m_sequence.length() > 0 )
			{
				m_level.launchFirstLevelInSequence( m_sequence );
				m_bLoadAtCreation = false ;
			}
		}
		else
		{
            m_level = new Level(this , Level.eLevelMode.eLevelMode_Edit );
		}
		
		// Only the constructors that take a level name set m_bLoadAtCreation, so the no-argument
		// and sequence constructors never load a named level here.
		if( m_bLoadAtCreation && m_levelName.length() > 0 )
		{
			m_level.loadLevel( m_levelName , m_levelGroup );
		}
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
		m_level.destroy();		
	}
	
	@Override
	public void update()
	{
		if( !m_level.Pause() )
		{
			super.update();
		}
		m_level.update();
	}
	
	
	


}
