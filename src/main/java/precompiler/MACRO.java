/*
 * Holds the build-wide switches as static fields. The final ones fix a choice for the whole build,
 * while the non-final ones (TRIAL, the developer-tool flags, USE_BF and the data-folder settings)
 * can be set at run time, for instance by a tool's main. Workshop use is the one derived switch,
 * worked out by CanUseWorkshop from the flag and the live game API.
 */
package precompiler;

import SSS.API.GameAPIManager;
import SSS.API.eGameAPI;

// The build switches of the game: this build is the DRM-free storefront flavour, with the trial check in force
public class MACRO
{
	//
	// Release / development
	//
	public static final boolean DEBUG = false;
	public static final boolean DEBUG_COMMUNITY = false;
	public static final boolean DEBUG_WRITE_XML_LEVEL_COMMUNITY_LOADED = false;
	public static final boolean TECH_DEMO = false;
	public static final boolean USE_DISCLAMER = false;
	public static boolean TRIAL = true;

	//
	// Developer tools (set by their mains)
	//
	public static boolean DIALOG_VIEWER = false;
	public static boolean LOCALISATION_TESTER = false;
	public static boolean CINEMATIC_EDITOR = false;
	public static boolean USE_RT = false;

	//
	// Game API
	//
	public static final boolean USE_BLANK_GAME_API = false;
	public static final eGameAPI USED_GAME_API_IF_NOT_BLANK = eGameAPI.GenericGameAPI;
	public static final boolean USE_WORKSHOP = true;

	public static boolean CanUseWorkshop()
	{
		// All three must hold: the switch, a game API of type SteamGameAPI, and an API that
		// reports it initialized correctly; the short-circuit skips GameAPI() when the type
		// differs.
		return USE_WORKSHOP && GameAPIManager.GameAPIType() == eGameAPI.SteamGameAPI && GameAPIManager.GameAPI().CorrectlyInitialized();
	}

	//
	// Features
	//
	public static final boolean ACTIVATE_COMMUNITY = true;
	public static final boolean ACTIVATE_FEATURE = true;
	public static final boolean USE_LOGIN_AND_SLOT = true;
	public static final boolean ALLOW_STATS = true;
	public static final boolean ALLOW_SAVE_LEVEL_ON_DISK = true;
	public static final boolean ALLOW_MOUSE_PAUSE = true;

	//
	// Files
	//
	public static final boolean ENCRYPT_LEVEL_EDITOR_FILES = true;
	public static final boolean ENCRYPT_BY_COMPRESSING_PACKAGED_LEVEL = true;
	public static final boolean USE_ENCRYPTED_SAVE = true;
	public static boolean USE_BF = false;
	public static final boolean USE_BF_COMPRESSED = false;
	public static final String BF_NAME = "data.bf";
	public static boolean USE_EXTERNAL_GAMEDATA_FOLDER = false;
	public static String ROOT_DATA_GAME_DIR_NAME = "BlocksThatMatterUserDatas";
	/**
	 * The earlier folder name, kept beside ROOT_DATA_GAME_DIR_NAME, which is non-final and may be
	 * changed.
	 */
	public static final String ROOT_DATA_GAME_DIR_NAME_OLD = "BlocksThatMatter";
	public static final String MAIN_AVENTURE_NAME = "Main";
	public static final String MAIN_BONUS_CHAPTER_NAME = "Bonus01";
}
