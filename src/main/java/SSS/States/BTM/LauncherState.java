package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;

import SSS.BTM.GameVars;
import SSS.Managers.BTM.DialogDataBase;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.SaveManager;
import SSS.Managers.BTM.TextDataBase;

import org.caltavik.FlxG;
import org.caltavik.FlxState;

import precompiler.MACRO;

// The hub after the splash: loads the game data, then opens the main menu (the dialog viewer in that tool)
public class LauncherState extends FlxState
{
	// the shipped game plays its levels, the level editor is reached through the community workspace only
	public static boolean PlayOnStart()
	{
		return true;
	}

	public static boolean AllowEdit()
	{
		return false;
	}

	boolean m_bDataLoaded = false;
	boolean m_bDone = false;

	public LauncherState()
	{
	}

	// from the dialog viewer (localisation tester): the data are loaded already, the game itself starts
	public LauncherState(boolean _bDataLoaded)
	{
		m_bDataLoaded = _bDataLoaded;
	}

	@Override
	public void create()
	{
		FlxG.backColor = Color.Black();
		if (!m_bDataLoaded)
		{
			ResourcesLibrary.Instance().LoadResources();
			TextDataBase.Instance().load();
			LevelDataBase.Instance().load();
			DialogDataBase.Instance().load();
			// the slots and user names of the last session, then the save of the current slot
			SaveManager.Instance().recoverLastUserName();
			GameVars.UserID(SaveManager.Instance().recoverUserID());
			SaveManager.Instance().loadGameDataNotThreaded();
		}
	}

	@Override
	public void update()
	{
		super.update();
		if (!m_bDone)
		{
			m_bDone = true;
			if (MACRO.DIALOG_VIEWER)
				FlxG.state(new DialogViewerState());
			else
				FlxG.state(new MenuMainState(true, false, !m_bDataLoaded));
		}
	}
}
