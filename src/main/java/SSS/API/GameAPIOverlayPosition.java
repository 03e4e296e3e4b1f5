package SSS.API;

/**
 * Positions that can be used as overlay position in SteamUtil_SetOverlayNotificationPosition
 */
public enum GameAPIOverlayPosition
{
	PositionTopLeft, 
	PositionTopRight, 
	PositionBottomLeft, 
	PositionBottomRight
}
