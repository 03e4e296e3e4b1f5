/*
 * Lists the game modes that GameVars stores and tests against.
 */
package SSS.BTM;

public enum GameMode
{
	GameMode_Unknown,
    GameMode_Main,
    GameMode_Bonus,
    GameMode_Tracks,
    GameMode_LocalLevelEditor,
	GameMode_OnlineContent
}
