/*
 * Boots the game window: the constructor gathers display and data-folder options from args.txt,
 * the config/DisplayOptions XML and the command line, applies them through changeResolution, then
 * picks which game API to build. _readArgs has to run first because it fills resX, resY,
 * _fullScreen, _vsync, the frame-rate fields and bStartWindowedMode, which the constructor then
 * reads. changeResolution pushes a mode to the GraphicsDeviceManager and can persist it through
 * saveDisplaySettings, which rewrites the same XML file that _readArgs reads. Initialize registers
 * the FlxGame component and finishes game-API setup, and OnExiting shuts that API down.
 */
package org.caltavik;

import Microsoft.Xna.Framework.Game;
import Microsoft.Xna.Framework.GraphicsDeviceManager;

import SSS.API.GameAPIManager;
import SSS.API.GameAPIOverlayPosition;
import SSS.API.eGameAPI;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.DialogManager;
import SSS.Managers.BTM.ResolutionManager;
import SSS.Managers.FileManager;
import SSS.Util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.newdawn.slick.util.ClasspathLocation;
import org.newdawn.slick.util.FileSystemLocation;
import org.newdawn.slick.util.ResourceLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import precompiler.MACRO;

public class FlxFactory extends Game {
	private int resX = 1280; // intial value should be the same as FlxG width;
	private int resY = 720; // intial value should be the same as FlxG height;
	private boolean _fullScreen = false; // constructor calls changeResolution()
	private boolean _vsync = true; // constructor calls changeResolution()
	private boolean _limitFramerate = false; // constructor calls FrameRateLimit()
	private int _maxFramerate = 60; // constructor calls FrameRateLimit()
	
	private GraphicsDeviceManager _graphics;
	private FlxGame _flixelgame = null;
	/**
	 * Set only by the gameApiForceOff config element, and the constructor honours it only on OS X,
	 * where it makes the blank game API get built.
	 */
	private boolean m_bForceGameAPIDown = false;
	
	/**
	 * Empty hook called before anything else in the constructor, so an override runs before the
	 * GraphicsDeviceManager exists.
	 */
	protected void _Patch_Linux(){
		
	}
	
	public FlxFactory(String[] args){
		_Patch_Linux();
		_graphics = new GraphicsDeviceManager(this);
		Content().RootDirectory("Content");
		// Must come before FrameRateLimit and changeResolution, since it overwrites the
		// resolution, vsync, fullscreen and frame-rate fields that they read.
		_readArgs(args);
		
		// The FlxG logical size is fixed at 1280x720 whatever resX and resY were read from the
		// config or the arguments.
		FlxG.width = 1280;
		FlxG.height = 720;
		

		FrameRateLimit(_limitFramerate, _maxFramerate);	
		
		boolean bMacTooOld = false;
		
		if(Utility.GetOsType() == Utility.eOsType.OSX && MACRO.USED_GAME_API_IF_NOT_BLANK == eGameAPI.SteamGameAPI)
		{
			// Old OS X versions get no GameAPI services
			String osVersion2 = System.getProperty("os.version");
			System.out.println("OS version: " + osVersion2);
			// Prefix match on the version string: "10.5.8" and "10.4.11" count as too old, while
			// "10.6.8" and "10.10" do not.
			if(osVersion2.startsWith("10.5") || osVersion2.startsWith("10.4"))
			{
				bMacTooOld = true;
				System.out.println("WARN: Deactivating GameAPI services");
			}
		}
		
		
		FlxG.Game = this;
		FlxG.GraphicDeviceManager = _graphics;
		// With fullscreen=1 at 1920x1080 plus startwindowed, the 1920x1080 fullscreen switch is
		// handed to ResolutionManager and the window first opens at 1024x546, not fullscreen.
		if(_fullScreen && bStartWindowedMode)
		{
			ResolutionManager.DeferredFullscreen(resX, resY, _vsync);
			changeResolution(false, 1024,546, _vsync, false);			
		}
		else
		{
			changeResolution(_fullScreen, resX, resY, _vsync, false);
		}
		
		FlxG.mouse.testBuildMouse(); 
		// Blank API when MACRO.USE_BLANK_GAME_API is set, or when gameApiForceOff is on and the OS
		// is OS X; otherwise a too-old Mac also gets the blank API and every other case gets the
		// compiled-in one.
		if(!MACRO.USE_BLANK_GAME_API && (!m_bForceGameAPIDown || Utility.GetOsType() != Utility.eOsType.OSX)){
			if(bMacTooOld)
				GameAPIManager.BuildAPI(eGameAPI.BlankGameAPI);
			else
				GameAPIManager.BuildAPI(MACRO.USED_GAME_API_IF_NOT_BLANK);
		}
		else{
			GameAPIManager.BuildAPI(eGameAPI.BlankGameAPI);
		}
		// When Init returns false the overlay position is left unset and construction simply
		// continues.
		if(GameAPIManager.GameAPI().Init())
		{
			GameAPIManager.GameAPI().SetOverlayNotificationPosition(GameAPIOverlayPosition.PositionTopRight);
		}
	}
	
	/**
	 * Fields are assigned before anything is applied, so saveDisplaySettings later writes the
	 * requested values even if ApplyChanges fails.
	 */
	public void changeResolution(boolean _fullscreen, int _resX, int _resY, boolean _vsync, boolean _saveChanges){
		_fullScreen = _fullscreen;
		resX = _resX;
		resY = _resY;
		this._vsync = _vsync;
		
		_graphics.PreferMultiSampling(false);
		_graphics.PreferredBackBufferWidth(resX);
		_graphics.PreferredBackBufferHeight(resY);			
		_graphics.SynchronizeWithVerticalRetrace(_vsync);

		// only toggle when the current mode differs, to avoid a double toggle
		if(_fullScreen != _graphics.IsFullScreen()){
			_graphics.ToggleFullScreen();
		}
		
		// A failure here is only printed; the method still goes on and saves when asked.
		try{
			_graphics.ApplyChanges();
		}
		catch(Exception e){
			e.printStackTrace();
		}

		if(_saveChanges){
			saveDisplaySettings();
		}
	}
	
	/**
	 * Only updates the value attribute of elements already in the file and never creates missing
	 * ones. In fullscreen only fullscreenWidth/Height are rewritten and the windowed pair is kept,
	 * and the reverse when windowed, so each mode remembers its own size. Any exception, from
	 * loading through writing, is dropped silently.
	 */
	public void saveDisplaySettings() {

		try {
			Document dispOptDoc = Content().LoadXDocumentOutOfContent("config/DisplayOptions");
			if (dispOptDoc != null) {
				Element elemDisplayOptions = (Element)dispOptDoc.getElementsByTagName("DisplayOptions").item(0);
				if (elemDisplayOptions != null && elemDisplayOptions.hasChildNodes()) {
					NodeList listOptions = elemDisplayOptions.getChildNodes();
					for (int listOptionsId = 0; listOptionsId < listOptions.getLength(); ++listOptionsId) {
						Node node = listOptions.item(listOptionsId);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element elem = (Element)node;
							String nodeName = elem.getNodeName();
							if (nodeName.equals("fullscreen")) {
								elem.setAttribute("value", _fullScreen ? "1" : "0");
							} else if (!_fullScreen && nodeName.equals("windowedWidth")) {
								elem.setAttribute("value", Integer.toString(resX));
							} else if (!_fullScreen && nodeName.equals("windowedHeight")) {
								elem.setAttribute("value", Integer.toString(resY));
							} else if (_fullScreen && nodeName.equals("fullscreenWidth")) {
								elem.setAttribute("value", Integer.toString(resX));
							} else if (_fullScreen && nodeName.equals("fullscreenHeight")) {
								elem.setAttribute("value", Integer.toString(resY));
							} else if (nodeName.equals("stretched")) {
								elem.setAttribute("value", FlxG.RenderingStreched() ? "1" : "0");
							} else if (nodeName.equals("scale")) {
								elem.setAttribute("value", Float.toString(FlxG.RenderingScale()));
							}
						}
					}
					// The file is written back only when a DisplayOptions element with children
					// was found.
					Content().WriteXDocumentOutOfContent("config/DisplayOptions", dispOptDoc, true);
				}
			}
		}
		catch(Exception e){
		}
	}
	
	/**
	 * Assigned by _readArgs and read by the constructor after it returns; the startwindowed config
	 * element can only turn it on, while -startwindowed can also turn it off.
	 */
	boolean bStartWindowedMode = false;
	/**
	 * Each setting starts from the current field value, is overridden by config/DisplayOptions,
	 * then by the command line. Example: config fullscreen=1 at 1920x1080 and arguments "-w 1600"
	 * give a fullscreen 1600x1080 mode.
	 */
	protected void _readArgs(String[] args){
		// Defaults
		boolean bFullScreenArg = _fullScreen;
		boolean bVSync = _vsync;
		int iResXArg = resX;
		int iResYArg = resY;
		
		// Read args.txt if existing
		File extraArgsFile = new File("args.txt");
		if(extraArgsFile.exists() && extraArgsFile.isFile()) {
			int len = (int) extraArgsFile.length();
			if(len > 0) {
				byte[] data = new byte[len];
				int read, offset = 0;
				try {
					InputStream is = new FileInputStream(extraArgsFile);
					do {
						// Reading stops once read returns 0 or -1; on an exception the bytes read
						// so far are still parsed below.
						read = is.read(data, offset, len);
						len -= read;
						offset += read;
					}
					while(read > 0);
					is.close();
				} catch(Exception e) {
					if(MACRO.DEBUG) {
						e.printStackTrace();
					}
				}
				String contentExtraArgs = new String(data);
				// Splitting on any whitespace lets args.txt spread tokens over several lines; only
				// -homegamedata followed by an integer is acted on, with a value above 0 turning
				// the home data folder on.
				String[] extraArgs = contentExtraArgs.trim().split("\\s+");
				
				for(int i=0 ; i<extraArgs.length ; ++i) {
					String arg = extraArgs[i];
					// When the compiled-in API equals the one tested here, args.txt is ignored,
					// and the home data folder is forced off just below regardless.
					if(MACRO.USED_GAME_API_IF_NOT_BLANK != eGameAPI.SteamGameAPI)
					{
						if(arg.equals("-homegamedata")) {
							if(++i < extraArgs.length) {
								boolean bHomeData = ((Integer.parseInt(extraArgs[i])) > 0);
								if(bHomeData)
									MACRO.USE_EXTERNAL_GAMEDATA_FOLDER = true;
								else
									MACRO.USE_EXTERNAL_GAMEDATA_FOLDER = false;
							}
						}
					}
				}
			}
		}
		// The command-line -homegamedata is read early, overriding args.txt, because the
		// home-folder and resource setup below depend on it; the later argument loop only skips
		// its value.
		for(int i=0 ; i<args.length ; ++i) {
			if(args[i].equals("-homegamedata") && i + 1 < args.length)
				MACRO.USE_EXTERNAL_GAMEDATA_FOLDER = (Integer.parseInt(args[i + 1]) > 0);
		}
		if(MACRO.USED_GAME_API_IF_NOT_BLANK == eGameAPI.SteamGameAPI){
			MACRO.USE_EXTERNAL_GAMEDATA_FOLDER = false;
		}
		if(MACRO.USE_EXTERNAL_GAMEDATA_FOLDER){
			if(Utility.GetOsType() == Utility.eOsType.Linux || Utility.GetOsType() == Utility.eOsType.OSX){
				// On Linux and OS X the directory name gains a leading dot before renameHome is
				// called with the old and new names.
				MACRO.ROOT_DATA_GAME_DIR_NAME = "." + MACRO.ROOT_DATA_GAME_DIR_NAME;
				FileManager.Instance().renameHome(MACRO.ROOT_DATA_GAME_DIR_NAME_OLD, MACRO.ROOT_DATA_GAME_DIR_NAME);
			}
			FileManager.Instance().changeSaveFileFromLocalToHomeDir();
			File newRootPath = new File(FileManager.Instance().getRootHomePath());
			if (!newRootPath.exists()) {
				newRootPath.mkdir();
			}
			// Resource lookups are then tried in this order: home data folder, classpath, working
			// directory.
			ResourceLoader.removeAllResourceLocations();
			ResourceLoader.addResourceLocation(new FileSystemLocation(newRootPath));
			ResourceLoader.addResourceLocation(new ClasspathLocation());
			ResourceLoader.addResourceLocation(new FileSystemLocation(new File(".")));
		}
		
		if(MACRO.USE_EXTERNAL_GAMEDATA_FOLDER){
			FileManager.Instance().checkHomeFolderPresence("Blocks That Matter Save");
			FileManager.Instance().checkHomeFolderPresence("config");
			FileManager.Instance().checkHomeFolderPresence("Community");
			FileManager.Instance().checkHomeFolderPresence("custom_languages");
		}

		// Read config file if existing and override defaults
		Document dispOptDoc = Content().LoadXDocumentOutOfContent("config/DisplayOptions");
		if (dispOptDoc != null) {
			Element elemDisplayOptions = (Element)dispOptDoc.getElementsByTagName("DisplayOptions").item(0);
			if (elemDisplayOptions != null && elemDisplayOptions.hasChildNodes()) {
				// Each dimension starts from the pre-config resolution, so a file lacking
				// windowedWidth keeps 1280.
				int wWindowed = iResXArg;
				int hWindowed = iResYArg;
				int wFullscreen = iResXArg;
				int hFullscreen = iResYArg;

				NodeList listOptions = elemDisplayOptions.getChildNodes();
				for (int listOptionsId = 0; listOptionsId < listOptions.getLength(); ++listOptionsId) {
					Node node = listOptions.item(listOptionsId);
					if(node.getNodeType() == Node.ELEMENT_NODE){
						Element elem = (Element)node;
						String nodeName = elem.getNodeName();
						if(nodeName.equals("startwindowed")) {
							boolean value = ((Integer.parseInt(elem.getAttribute("value"))) > 0);
							if(value) {
								bStartWindowedMode = true;
							}
						}
						else if(nodeName.equals("fullscreen")) {
							bFullScreenArg = (Integer.parseInt(elem.getAttribute("value"))) > 0;
						}
						else if(nodeName.equals("windowedWidth")) {
							wWindowed = Integer.parseInt(elem.getAttribute("value"));
						}
						else if(nodeName.equals("windowedHeight")) {
							hWindowed = Integer.parseInt(elem.getAttribute("value"));
						}
						else if(nodeName.equals("fullscreenWidth")) {
							wFullscreen = Integer.parseInt(elem.getAttribute("value"));
						}
						else if(nodeName.equals("fullscreenHeight")) {
							hFullscreen = Integer.parseInt(elem.getAttribute("value"));
						}
						else if(nodeName.equals("stretched")) {
							FlxG.RenderingStreched(Integer.parseInt(elem.getAttribute("value")) > 0);
						}
						else if(nodeName.equals("language")) {
							 FlxG.Langage = elem.getAttribute("value");
							 String guess = elem.getAttribute("guess");
							 // DOM getAttribute returns an empty string for a missing attribute,
							 // so guess is applied only when present.
							 if(guess != null && guess.length() > 0) {
								 FlxG.GuessLangage = (Integer.parseInt(guess) > 0);
							 }
						}
						else if(nodeName.equals("vsync")) {
							 bVSync = Integer.parseInt(elem.getAttribute("value")) > 0;
						}
						else if(nodeName.equals("framerate")) {
							// Both limit and limitframerate must hold integers; otherwise parseInt
							// throws NumberFormatException, which is not caught here and leaves
							// the constructor.
							_limitFramerate = Integer.parseInt(elem.getAttribute("limit")) > 0;
							_maxFramerate = Integer.parseInt(elem.getAttribute("limitframerate"));
						}
						else if(nodeName.equals("scale")) 
						{
							try
							{
								float scale = Float.parseFloat(elem.getAttribute("value"));
								FlxG.RenderingScale(scale);
							}
							catch(Exception e){
								e.printStackTrace();
							}
						}
						else if(nodeName.equals("gameApiForceOff")){ //deactivate gameapi on OSX
							 try{
								 int forceGameAPIDown = Integer.parseInt(elem.getAttribute("value")); 
								 m_bForceGameAPIDown = forceGameAPIDown > 0;
							 }
							 catch(Exception e){
									e.printStackTrace();
							 }
						}
						else if(nodeName.equals("dialogAlwaysDisplay")){ //always display dialogs
							 try{
								 int forceDialog = Integer.parseInt(elem.getAttribute("value")); 
								 DialogManager.ForceDisplayDialogs = forceDialog > 0;
							 }
							 catch(Exception e){
									e.printStackTrace();
							 }
						}
					}
				}
				// DIALOG_VIEWER builds always use the windowed size from the config.
				if(MACRO.DIALOG_VIEWER)
				{
					bFullScreenArg = false;
				}
				// Picks the size pair for the chosen mode: fullscreen=0 with windowedWidth=1600
				// gives iResXArg 1600.
				if(bFullScreenArg) {
					iResXArg = wFullscreen;
					iResYArg = hFullscreen;
				} else {
					iResXArg = wWindowed;
					iResYArg = hWindowed;
				}
			}
		}

		// Read args to override config file and defaults
		for(int i=0 ; i<args.length ; ++i) {
			String arg = args[i];
			// Each flag takes the next token as its value; a flag at the very end with no value is
			// ignored.
			if(arg.equals("-startwindowed")) {
				if(++i < args.length)
					bStartWindowedMode = (Integer.parseInt(args[i]) > 0);
			} else if(arg.equals("-f")) {
				if(++i < args.length)
					bFullScreenArg = (Integer.parseInt(args[i]) > 0);
			} else if(arg.equals("-w")) {
				if(++i < args.length)
					iResXArg = Integer.parseInt(args[i]);
			} else if(arg.equals("-h")) {
				if(++i < args.length)
					iResYArg = Integer.parseInt(args[i]);
			} else if(arg.equals("-l")) {
				if(++i < args.length)
					FlxG.Langage = args[i];
			} else if(arg.equals("-v")) {
				if(++i < args.length)
					bVSync = (Integer.parseInt(args[i]) > 0);
			} 
			else if(arg.equals("-homegamedata")) {
				// value already applied before the home folder setup
				++i;
			}
		}

		// The fields change only here, after every source has been applied.
		_fullScreen = bFullScreenArg;
		_vsync = bVSync;
		resX = iResXArg;
		resY = iResYArg;
	}
	
	@Override
	protected void Initialize(){
		// Registered before the game-API cloud and achievement setup and before super.Initialize,
		// so the base Initialize also reaches this component.
		_flixelgame = new FlxGame();
		Components().add(_flixelgame);
		
		//After all FlxGame have been created to manage the Game instance
		if(GameAPIManager.GameAPI().Init())
		{
			GameAPIManager.GameAPI().SetCloudEnabled(true);
			AchievementManager.Instance().buildAchievements();
		
			if(MACRO.DEBUG)
			{
				long userId = GameAPIManager.GameAPI().GetUserID();
				System.out.println("User ID: " + userId);
				System.out.println("User Name: " + GameAPIManager.GameAPI().GetUserName());
				System.out.println("Resquest Stats Result: " + GameAPIManager.GameAPI().RequestCurrentStats());
	
				System.out.println("Cloud Space available: " + GameAPIManager.GameAPI().GetCloudAvailableSpace());
				System.out.println("Cloud Space total: " + GameAPIManager.GameAPI().GetCloudTotalSpace());
			}
		}
		super.Initialize();
	}
	
	@Override
	protected void OnExiting(Object sender, Object args){
		// Called on whichever API BuildAPI produced, the blank one included.
		GameAPIManager.GameAPI().ShutDown();
	}
}
