/*
 * Keeps one process-wide GameAPI, created by BuildAPI and returned by GameAPI(), together with the
 * type it was built as.
 */
package SSS.API;

import precompiler.MACRO;

public class GameAPIManager
{
	protected static GameAPI m_gameAPI = null;
	protected static eGameAPI m_apiType = eGameAPI.BlankGameAPI;
	
	public static eGameAPI GameAPIType()
	{
		return m_apiType;
	}
	
	private GameAPIManager()
	{
	}
	
	public static void BuildAPI(eGameAPI _type)
	{
		// Once an instance exists, later calls change nothing.
		if (m_gameAPI != null)
			return;
		m_apiType = _type;
		switch (_type)
		{
			case BlankGameAPI:
				m_gameAPI = new BlankGameAPI();
				break;
			case SteamGameAPI:
				m_gameAPI = new SteamGameAPI();
				break;
			default:
				m_gameAPI = new BlankGameAPI();
		}
		if (!m_gameAPI.Build()) //if cannot correctly use this API
		{
			// When a non-blank build fails, no instance is kept and the type reads as blank, so
			// GameAPI() returns null until a later BuildAPI call succeeds.
			if (_type != eGameAPI.BlankGameAPI) //then override it only if it wasn't blank already
			{
				m_gameAPI = null;
				m_apiType = eGameAPI.BlankGameAPI;
			}
		}
	}
	
	public static String GetApiFriendlyName()
	{
		String res = "";
		// The name comes from the compile-time macro, not from m_apiType, so it does not change
		// when a build falls back to blank.
		switch (MACRO.USED_GAME_API_IF_NOT_BLANK)
		{
		case SteamGameAPI:
			res = "Steam";
			break;	
		case DesuraGameAPI:
			res = "Desura";
			break;	
		case IndievaniaGameAPI:
			res = "Indievania";
			break;	
		case GamersGateGameAPI:
			res = "GamersGate";
			break;	
		case EurogamerGameAPI:
			res = "Eurogamer";
			break;	
		case HumbleGameAPI:
			res = "Humble Version";
			break;	
		case Direct2DriveGameAPI:
			res = "D2D";
			break;
		case GenericGameAPI:
			res = "full";
			break;	
		default:
			break;	
		}
		return res;
	}

	public static GameAPI GameAPI()
	{
		return m_gameAPI;
	}
}
