/*
 * Holds the game's global settings and session state as static fields, each read and written
 * through a pair of same-named static methods, so every part of the game sees one shared copy.
 * Most accessors simply store and return. A few derive their answer: the community-mode test, the
 * cheat flags that combine stored values with the game mode and MACRO.DEBUG, and the tile step
 * whose reciprocal is kept in sync. Three player properties also have a backup that
 * BackUpPlayerProperties fills and RestorePlayerProperties writes back. They also have a save
 * snapshot taken when AvoidSavePlayerProperties is switched on.
 */
package SSS.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector4;

import precompiler.MACRO;

public class GameVars
{
	/**
	 * Attribute indices run from 0 to 7, one per slot; they are public and not final, so any code
	 * can reassign them at run time.
	 */
	public static int    ATTRIB_FILEID = 0;

	public static int    ATTRIB_CLOUD_FILENAME = 1;
	public static int    ATTRIB_TITLE = 2;
	public static int    ATTRIB_TAGS = 3;
	public static int    ATTRIB_CREATOR = 4;
	public static int    ATTRIB_LAST_MODIFIED = 5;
	public static int    ATTRIB_VOTE_FOR = 6;
	public static int    ATTRIB_VOTE_AGAINST = 7;


	protected static boolean _ChocolatePinkStick = false;
	/**
	 * The getter and setter share the property name and differ only by argument; most properties
	 * below repeat this pairing, and the setters store the value as given with no range or null
	 * check.
	 */
	public static boolean ChocolatePinkStick(){return _ChocolatePinkStick;}
	public static void  ChocolatePinkStick(boolean value) { _ChocolatePinkStick = value; }

    protected static float _ChocolateDestroyDelay = 0.1f;
    public static float ChocolateDestroyDelay(){return _ChocolateDestroyDelay;}
	public static void  ChocolateDestroyDelay(float value) { _ChocolateDestroyDelay = value; }

    protected static boolean _ChocolateBlockCanDoLines = true;
    public static boolean ChocolateBlockCanDoLines(){return _ChocolateBlockCanDoLines;}
	public static void  ChocolateBlockCanDoLines(boolean value) { _ChocolateBlockCanDoLines = value; }

    protected static boolean _ChocolateBlockCanBeCollected = true;
    public static boolean ChocolateBlockCanBeCollected(){return _ChocolateBlockCanBeCollected;}
	public static void  ChocolateBlockCanBeCollected(boolean value) { _ChocolateBlockCanBeCollected = value; }

    protected static boolean _CanGoCameraMode = true;
    public static boolean CanGoCameraMode(){return _CanGoCameraMode;}
	public static void  CanGoCameraMode(boolean value) { _CanGoCameraMode = value; }

    /**
     * Stays null until a setter call, so readers of this and the other null-initialised names
     * below have to handle null.
     */
    protected static String _NextCommunityAutoplayLevelName = null;
    public static String NextCommunityAutoplayLevelName(){return _NextCommunityAutoplayLevelName;}
	public static void  NextCommunityAutoplayLevelName(String value) { _NextCommunityAutoplayLevelName = value; }

	protected static String _LastCommunityEditLevelFolderName = null;
	public static String LastCommunityEditLevelFolderName(){return _LastCommunityEditLevelFolderName;}
	public static void  LastCommunityEditLevelFolderName(String value) { _LastCommunityEditLevelFolderName = value; }

	/**
	 * Unlike the neighbouring level names, this one starts as an empty string rather than null.
	 */
	protected static String _LastCommunityEditLevelFolderNameScreenshot = "";
	public static String LastCommunityEditLevelFolderNameScreenshot(){return _LastCommunityEditLevelFolderNameScreenshot;}
	public static void  LastCommunityEditLevelFolderNameScreenshot(String value) { _LastCommunityEditLevelFolderNameScreenshot = value; }

	/**
	 * Picks the community folder from the workshop flag declared below: true gives the
	 * WorkshopLevels root, false (its starting value) gives the CommunityLevels root. Both paths
	 * end in a slash so a name can be appended directly.
	 */
	public static String GetOnlineContentRoot()
	{		
		if (GameVars.LastCommunityPlayedLevelWasFromWorkshop())
    		return "/Community/WorkshopLevels/" ;
	    else
	    	return "/Community/CommunityLevels/" ;
	}

	protected static boolean _LastCommunityPlayedLevelWasFromWorkshop = false;
	public static boolean LastCommunityPlayedLevelWasFromWorkshop(){return _LastCommunityPlayedLevelWasFromWorkshop;}
	public static void  LastCommunityPlayedLevelWasFromWorkshop(boolean value) { _LastCommunityPlayedLevelWasFromWorkshop = value; }
	
	
	protected static String _LastCommunityEditLevelXmlName = null;
	public static String LastCommunityEditLevelXmlName(){return _LastCommunityEditLevelXmlName;}
	public static void  LastCommunityEditLevelXmlName(String value) { _LastCommunityEditLevelXmlName = value; }


    protected static String _LastCommunityPlayedLevelXmlName = null;
    public static String LastCommunityPlayedLevelXmlName(){return _LastCommunityPlayedLevelXmlName;}
	public static void  LastCommunityPlayedLevelXmlName(String value) { _LastCommunityPlayedLevelXmlName= value; }
	
    protected static String _LastCommunityPlayedLevelArchiveName = null;
    public static String LastCommunityPlayedLevelArchiveName(){return _LastCommunityPlayedLevelArchiveName;}
	public static void  LastCommunityPlayedLevelArchiveName(String value) { _LastCommunityPlayedLevelArchiveName= value; }
	
    /**
     * Results of the last community level played; ResetPlayerGameVars does not touch them, so they
     * keep their values until set again.
     */
    protected static boolean _LastCommunityPlayedLevelBTMChestFound = false;
    public static boolean LastCommunityPlayedLevelBTMChestFound(){return _LastCommunityPlayedLevelBTMChestFound;}
	public static void  LastCommunityPlayedLevelBTMChestFound(boolean value) { _LastCommunityPlayedLevelBTMChestFound= value; }
	
	protected static int _LastCommunityPlayedParRequestedValue = 0;
    public static int LastCommunityPlayedParRequestedValue(){return _LastCommunityPlayedParRequestedValue;}
	public static void  LastCommunityPlayedParRequestedValue(int value) { _LastCommunityPlayedParRequestedValue= value; }
	
    protected static int _LastCommunityPlayedLevelParValue = 0;
    public static int LastCommunityPlayedLevelParValue(){return _LastCommunityPlayedLevelParValue;}
	public static void  LastCommunityPlayedLevelParValue(int value) { _LastCommunityPlayedLevelParValue= value; }
	
    
	protected static String _DefaultUserID = "00000000-0000-0000-0000-000000000000";
    public static String DefaultUserID(){return _DefaultUserID;} 
    public static void DefaultUserID(String value){ _DefaultUserID = value; }

    protected static String _UserID = "00000000-0000-0000-0000-000000000000";
    public static String UserID(){return _UserID;} 
    public static void UserID(String value){ _UserID = value; }
    
    
    /**
     * Starts as GameMode_Unknown, so GameCommunityMode and the cheat checks below see neither
     * editor nor online mode until a mode is set.
     */
    protected static GameMode _GameMode= GameMode.GameMode_Unknown;
    public static GameMode GameMode(){return _GameMode;} 
    public static void GameMode(GameMode value){ _GameMode = value; }
    /**
     * True only for the local level editor and online content modes; every other mode, including
     * GameMode_Unknown, gives false.
     */
    public static boolean GameCommunityMode(){
    	if ( (_GameMode == GameMode.GameMode_LocalLevelEditor) ||
    			(_GameMode == GameMode.GameMode_OnlineContent))
    		return true;
    	else
    		return false;
    }

    protected static String _LastLevelFakeEdit = null;
    public static String LastLevelFakeEdit(){return _LastLevelFakeEdit;}
	public static void  LastLevelFakeEdit(String value) { _LastLevelFakeEdit = value; }
	
    protected static String _LastLevelFakeEditContent = null;
    public static String LastLevelFakeEditContent(){return _LastLevelFakeEditContent;}
	public static void  LastLevelFakeEditContent(String value) { _LastLevelFakeEditContent = value; }

    protected static boolean _UserEditAllowed = false;
    public static boolean UserEditAllowed(){return _UserEditAllowed;}
	public static void  UserEditAllowed(boolean value) { _UserEditAllowed = value; }
	
    
    protected static int _CheatedSave = 0;
    public static int CheatedSave(){return _CheatedSave;} 
    /**
     * While MACRO.DEBUG is true the argument is ignored and 0 is stored, so CheatedSave(5) reads
     * back 5 only when MACRO.DEBUG is false.
     */
    public static void CheatedSave(int value){
    	
    	if (MACRO.DEBUG)
    		_CheatedSave = 0;
    	else	
    		_CheatedSave = value; 
    }
    
    protected static boolean _CheatCanFly = false;
    /**
     * Online content mode takes precedence over everything, returning false even when the flag or
     * MACRO.DEBUG is true. Otherwise any one of the stored flag, MACRO.DEBUG or the local editor
     * mode gives true, so flying works in the editor without the flag being set.
     */
    public static boolean CheatCanFly(){
    	
    	if (_GameMode == GameMode.GameMode_OnlineContent)
    		return false;
    	
    	if (_CheatCanFly || 
    			MACRO.DEBUG ||
    			_GameMode == GameMode.GameMode_LocalLevelEditor)
    		return true;
    	else
    		return false;
    }
    /**
     * Sets only the stored flag; the getter can still report true through MACRO.DEBUG or editor
     * mode after CheatCanFly(false).
     */
    public static void CheatCanFly(boolean value){ _CheatCanFly = value;}
    
    protected static boolean _CheatCanSelectLockedContent = false;
    /**
     * True if the stored flag or MACRO.DEBUG is set; unlike CheatCanFly, the game mode plays no
     * part here.
     */
    public static boolean CheatCanSelectLockedContent(){
    	
		if (_CheatCanSelectLockedContent ||
			MACRO.DEBUG)
			return true;
		else
			return false;
    }
    public static void CheatCanSelectLockedContent(boolean value){ _CheatCanSelectLockedContent = value;}

    
    /**
     * Puts the player properties back to their field defaults through the setters: 0 for the cheat
     * save, lines and puzzle, false for the fly flag, and -1 for the drillable id. The backups,
     * the save snapshot and the avoid-save flag are left as they are.
     */
    public static void ResetPlayerGameVars(){
    	
    	CheatedSave(0);
    	CheatCanFly(false);
    	PlayerCanDoPuzzle(0);
    	PlayerCanDoLines(0);
    	MaxDrillableMatId(-1);
        
    }
    
    protected static String _GameVersion = "1.1.0.4c";
    public static String GameVersion(){ return _GameVersion; } 
    public static void GameVersion(String value){ _GameVersion = value; }

    protected static int _GameLoadSaveVersion = 1;
    public static int GameLoadSaveVersion(){ return _GameLoadSaveVersion; } 
    public static void GameLoadSaveVersion(int value){ _GameLoadSaveVersion = value; }
    /**
     * Has no public setter, unlike GameLoadSaveVersion, so it reads 2 unless a subclass changes
     * the protected field.
     */
    protected static int _GameSaveVersion = 2;
    public static int GameSaveVersion(){ return _GameSaveVersion;} 
    
    /**
     * Tracks the last value passed, so AvoidSavePlayerProperties acts only when the value actually
     * changes.
     */
    static boolean m_bAvoidSavePlayerProperties = false;
    /**
     * These snapshot fields hold the Java default 0 until avoid-save is first switched on.
     */
    protected static int _PlayerCanDoLinesToSave;
    protected static int _PlayerCanDoPuzzleToSave ;
    protected static int _MaxDrillableMatIdToSave ;
        
    
    /**
     * Does nothing when the value is unchanged. Switching on calls BackUpPlayerProperties, then
     * copies the live values into the ToSave fields, so later changes do not reach the ToSave
     * getters. For example, with lines at 2, calling true and then PlayerCanDoLines(5) leaves
     * PlayerCanDoLinesToSave at 2. Switching off only clears the flag; the live values are
     * restored only through RestorePlayerProperties.
     */
    public static void AvoidSavePlayerProperties(boolean value){
    	if (m_bAvoidSavePlayerProperties != value)
    	{
    		m_bAvoidSavePlayerProperties = value;
    		if (value)
    		{
    			// If a backup is already pending, this call keeps the older values, while the
    			// ToSave copies below take the current ones, so the two can differ.
    			BackUpPlayerProperties();
    			_PlayerCanDoLinesToSave = PlayerCanDoLines();
    			_PlayerCanDoPuzzleToSave = PlayerCanDoPuzzle();
    			_MaxDrillableMatIdToSave = MaxDrillableMatId();
    		}
    	}
    }
    public static int PlayerCanDoLinesToSave(){ return _PlayerCanDoLinesToSave;}
    public static int PlayerCanDoPuzzleToSave(){ return _PlayerCanDoPuzzleToSave;}
    public static int MaxDrillableMatIdToSave(){ return _MaxDrillableMatIdToSave;}
    
     
    public static boolean AvoidSavePlayerProperties(){return m_bAvoidSavePlayerProperties;}

    /**
     * True between a backup and its restore; it stops a second backup from overwriting the first.
     */
    static boolean m_bBackupDone = false;
    public static void BackUpPlayerProperties()
    {
    	if (!m_bBackupDone)
    	{
    		m_bBackupDone = true;
    		PlayerCanDoLinesBackUp(PlayerCanDoLines());
    		PlayerCanDoPuzzleBackup(PlayerCanDoPuzzle());
    		MaxDrillableMatIdBackup(MaxDrillableMatId());
    	}
    }
    
    /**
     * Writes the backups back only when a backup is pending, then clears the flag, so a second
     * restore, or one with no backup before it, changes nothing.
     */
    public static void RestorePlayerProperties()
    {
    	if (m_bBackupDone)
    	{
    		m_bBackupDone = false;
      		PlayerCanDoLines(PlayerCanDoLinesBackUp());
      		PlayerCanDoPuzzle(PlayerCanDoPuzzleBackup());
      		MaxDrillableMatId(MaxDrillableMatIdBackup());
    	}
    }
    
    
	/**
	 * Backup fields start at the same defaults as their live fields (0, 0 and -1), matching what
	 * ResetPlayerGameVars writes.
	 */
	protected static int _PlayerCanDoPuzzleBackup = 0; 
	public static int PlayerCanDoPuzzleBackup(){ return _PlayerCanDoPuzzleBackup;} 
    public static void PlayerCanDoPuzzleBackup(int value){ _PlayerCanDoPuzzleBackup = value; }
	protected static int _PlayerCanDoPuzzle = 0; 
	public static int PlayerCanDoPuzzle(){ return _PlayerCanDoPuzzle;} 
    public static void PlayerCanDoPuzzle(int value){ _PlayerCanDoPuzzle = value; }
    protected static int _PlayerCanDoLinesBackUp = 0;
	public static int PlayerCanDoLinesBackUp(){ return _PlayerCanDoLinesBackUp;} 
    public static void PlayerCanDoLinesBackUp(int value){ _PlayerCanDoLinesBackUp = value; }
    protected static int _PlayerCanDoLines = 0;
	public static int PlayerCanDoLines(){ return _PlayerCanDoLines;} 
    public static void PlayerCanDoLines(int value){ _PlayerCanDoLines = value; }
    protected static int _MaxDrillableMatIdBackup = -1;
	public static int MaxDrillableMatIdBackup(){ return _MaxDrillableMatIdBackup;} 
    public static void MaxDrillableMatIdBackup(int value){ _MaxDrillableMatIdBackup = value; }
    protected static int _MaxDrillableMatId = -1;
	public static int MaxDrillableMatId(){ return _MaxDrillableMatId;} 
    public static void MaxDrillableMatId(int value){ _MaxDrillableMatId = value; }
    
    protected static Vector2 _BlueScanShakeAmplitudeDuration = Vector2.Zero();
    public static Vector2 BlueScanShakeAmplitudeDuration(){ return _BlueScanShakeAmplitudeDuration;} 
    public static void BlueScanShakeAmplitudeDuration(Vector2 value){ _BlueScanShakeAmplitudeDuration = value; }
    
    protected static float _GreenScanSpeed = 1;
    public static float GreenScanSpeed(){ return _GreenScanSpeed;} 
    public static void GreenScanSpeed(float value){ _GreenScanSpeed = value; }

    protected static Vector4 _CameraBoundMarginsTBLR = Vector4.Zero();
    public static Vector4 CameraBoundMarginsTBLR(){ return _CameraBoundMarginsTBLR;} 
    public static void CameraBoundMarginsTBLR(Vector4 value){ _CameraBoundMarginsTBLR= value; }

    protected static Vector2 _CameraPercOffsetXY = new Vector2(0,0);
    public static Vector2 CameraPercOffsetXY(){ return _CameraPercOffsetXY;} 
    public static void CameraPercOffsetXY(Vector2 value){ _CameraPercOffsetXY= value; }

    /**
     * Kept apart from CameraPercOffsetXY; nothing in this class copies one into the other.
     */
    protected static Vector2 _CameraPercOffsetXYinit = new Vector2(0,0);
    public static Vector2 CameraPercOffsetXYinit(){ return _CameraPercOffsetXYinit;} 
    public static void CameraPercOffsetXYinit(Vector2 value){ _CameraPercOffsetXYinit= value; }
    
    protected static boolean _UseHudAroundCursor = true;
    public static boolean UseHudAroundCursor(){ return _UseHudAroundCursor;} 
    public static void UseHudAroundCursor(boolean value){ _UseHudAroundCursor= value; }

    protected static Vector2 _HudAroundCursorDistFactorXY = new Vector2(0.55f,0.9f);
    public static Vector2 HudAroundCursorDistFactorXY(){ return _HudAroundCursorDistFactorXY;} 
    public static void HudAroundCursorDistFactorXY(Vector2 value){ _HudAroundCursorDistFactorXY= value; }
    
    protected static Color _PuzzleModeColorAroundCursorGrid = Color.White();
    public static Color PuzzleModeColorAroundCursorGrid(){ return _PuzzleModeColorAroundCursorGrid;} 
    public static void PuzzleModeColorAroundCursorGrid(Color value){ _PuzzleModeColorAroundCursorGrid= value; }

    protected static Color _PuzzleModeColorFullscreenGrid = Color.White();
    public static Color PuzzleModeColorFullscreenGrid(){ return _PuzzleModeColorFullscreenGrid;} 
    public static void PuzzleModeColorFullscreenGrid(Color value){ _PuzzleModeColorFullscreenGrid= value; }

    /**
     * Colors are built from red, green and blue byte components.
     */
    protected static Color _PuzzleColorStain = new Color(15,250,15);
    public static Color PuzzleColorStain(){return _PuzzleColorStain;}
	public static void PuzzleColorStain(Color value) { _PuzzleColorStain = value; }

    protected static Color _PuzzleColorLine = new Color(34,159,255);
    public static Color PuzzleColorLine(){return _PuzzleColorLine;}
	public static void PuzzleColorLine(Color value) { _PuzzleColorLine = value; }
	
    protected static boolean _UseHologramZone = true;
    public static boolean UseHologramZone(){ return _UseHologramZone;} 
    public static void UseHologramZone(boolean value){ _UseHologramZone = value; }
    
    protected static int _TileStep = 64;
    public static int TileStep(){ return _TileStep;} 
    /**
     * Recomputes the reciprocal so OneOverTileStep stays in step, e.g. 64 gives 1/64 = 0.015625. A
     * step of 0 yields float infinity rather than an exception, because the int is promoted to
     * float before dividing.
     */
    public static void TileStep(int value){
    	_TileStep = value; 
    	_OneOverTileStep = (float)1/_TileStep;
    }
    /**
     * Static initialisers run in text order, so this reads 64. Placed above _TileStep, the
     * qualified reference would still compile but would read 0 and give infinity.
     */
    protected static float _OneOverTileStep = (float)1/GameVars._TileStep;
    /**
     * Has no setter of its own; only TileStep(int) changes this value.
     */
    public static float OneOverTileStep(){ return _OneOverTileStep;}
    
    protected static float _LineBlinkingTime = 1;
    public static float LineBlinkingTime(){ return _LineBlinkingTime;} 
    public static void LineBlinkingTime(float value){ _LineBlinkingTime = value; }
    
    protected static int _BlocManagerTick = 5;
    public static int BlocManagerTick(){ return _BlocManagerTick;} 
    public static void BlocManagerTick(int value){ _BlocManagerTick = value; }
    
    protected static float _TimeShakingBeforeFalling = 1;
    public static float TimeShakingBeforeFalling(){ return _TimeShakingBeforeFalling;} 
    public static void TimeShakingBeforeFalling(float value){ _TimeShakingBeforeFalling = value; }
    
    protected static int _BlocCountToFormPiece = 4;
    public static int BlocCountToFormPiece(){ return _BlocCountToFormPiece;} 
    public static void BlocCountToFormPiece(int value){ _BlocCountToFormPiece = value; }
    
    protected static String _LevelSequence = "";
    public static String LevelSequence(){return _LevelSequence;}
	public static void  LevelSequence(String value) { _LevelSequence = value; }
	
    protected static int _NumSecondBeforeTntExplode= 3;
    public static int NumSecondBeforeTntExplode(){return _NumSecondBeforeTntExplode;}
	public static void  NumSecondBeforeTntExplode(int value) { _NumSecondBeforeTntExplode = value; }
	
	
	public static int HologramBlocWidth(){ return _BlocManagerTick;} 
	
    protected static int _HologramBlocHeight = 4;
    public static int HologramBlocHeight(){ return _HologramBlocHeight;} 
    public static void HologramBlocHeight(int value){ _HologramBlocHeight = value; }
    

    protected static boolean m_bTakescreenshot = false;
    /**
     * Nothing in this class clears the flag, so it stays true until some caller sets it back to
     * false.
     */
    public static boolean TakeScreenshot(){ return m_bTakescreenshot;} 
    public static void TakeScreenshot(boolean value){ m_bTakescreenshot = value; }
}
