/*
 * Lists the backend choices; GameAPIManager builds a dedicated class only for the first two and
 * uses the blank one for every other entry.
 */
package SSS.API;

public enum eGameAPI
{
	BlankGameAPI,
	SteamGameAPI,
	DesuraGameAPI,
	IndievaniaGameAPI,
	GamersGateGameAPI,
	EurogamerGameAPI,
	HumbleGameAPI,
	ImpulseGameAPI,
	Direct2DriveGameAPI,
	GenericGameAPI,
	LeGameBundle
}
