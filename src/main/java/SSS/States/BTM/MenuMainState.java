/*
 * Builds and runs the game's main menu on top of the shared menu template. The constructor picks
 * the entry list and records stats. create() lays out the background, corner buttons, version line
 * and one MainMenuEntry per text id, then selects the first entry. Each frame, update() turns
 * stick and D-pad presses into _selectEntry calls, which move the two arrow sprites and swap
 * select/unselect on the entries; a confirmed entry sets m_bValidating and freezes further
 * navigation. Holding Start and Back together long enough leaves for a cheat or trial-end screen,
 * and the return key fades out before exiting the game.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.GamerServices.Guide;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;

import SSS.API.GameAPI;
import SSS.API.GameAPIManager;
import SSS.API.StatsID;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.Tween.TweenManager;
import SSS.Tween.Tweenable;
import SSS.UI.MainMenuEntry;
import SSS.Util.InputManager;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxGame;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class MenuMainState extends TemplateGameMenu {
	SssGroup m_layer;
	
	FlxText m_versionInfo;
	MainMenuEntry [] m_menuEntries;
	/**
	 * Fraction of the screen height where the first stacked entry is centred; on a 720-pixel-high
	 * screen it lands at y = 288.
	 */
	static float FirstEntryPercY = 0.4f;
	
	//Be carefull, update also "EntriesTextsIdsWithFeature"
	static String [] EntriesTextsIds = { 
		"TXT_PLAY_THE_GAME",
		"TXT_COMMUNITY",
		"TXT_OPTIONS",
		"TXT_CREDITS"
	};
	/**
	 * Must stay index-aligned with EntriesTypeFeature; the two empty ids belong to the side
	 * entries, which get no text because create() skips empty ids.
	 */
	static String [] EntriesTextsIdsWithFeature = { 
		"TXT_PLAY_THE_GAME",
		"TXT_COMMUNITY",
		"TXT_OPTIONS",
		"TXT_CREDITS",
		"",
		""
	};
	static MainMenuEntry.eType [] EntriesTypeFeature = {
		MainMenuEntry.eType.PlayTheGame,
		MainMenuEntry.eType.Community,
		MainMenuEntry.eType.Options,
		MainMenuEntry.eType.Credits,
		MainMenuEntry.eType.GameFeatures,
		MainMenuEntry.eType.TetrobotLink
	};
	MainMenuEntry.eType [] EntriesType = {
		MainMenuEntry.eType.PlayTheGame,
		MainMenuEntry.eType.Community,
		MainMenuEntry.eType.Options,
		MainMenuEntry.eType.Credits
	};
	
	int m_menuEntrySelectedOld=0;
	/**
	 * Last selected entry that was neither GameFeatures nor TetrobotLink, so leaving a side entry
	 * returns to the stacked entry it came from; -1 until a first change of selection.
	 */
	int m_menuEntrySelectedOldExceptSpecial=0;
	/**
	 * -1 means nothing is selected yet, which makes the first _selectEntry call always act.
	 */
	int m_menuEntrySelected = -1;
	
	FlxSprite m_cursorLeft;
	FlxSprite m_cursorRight;
	
	boolean m_bValidating = false;
	
	boolean m_bFadeIn = false;
	boolean m_bCheckAch = false;

	public MenuMainState(boolean _bFadeIn, boolean _bcheckAch, boolean _increaseStats)
	{
		m_bFadeIn = _bFadeIn;
		m_bCheckAch = _bcheckAch;
		
		// EntriesTextsIds is static, so once this swap runs it stays in place for every later
		// instance of the menu.
		if (MACRO.ACTIVATE_FEATURE)
		{
			EntriesTextsIds = EntriesTextsIdsWithFeature;
			EntriesType = EntriesTypeFeature;
		}
		
		if (MACRO.ALLOW_STATS)
		{
			if (_increaseStats)
			{
				GameAPIManager.GameAPI().SetStat(StatsID.NumMainMenuDisplay(), 1, true);
			}
		}
		
	
		if (MACRO.DEBUG)
		{
			if (MACRO.ALLOW_STATS)
			{
				//test debug stats
				debugStats();
			}
		}
	}
	
	void debugStats()
	{
		final GameAPI gameApi = GameAPIManager.GameAPI();
		
                Runnable r = new Runnable()
                {
                	@Override
			public void run() 
			{
				System.out.println("****** Steam Debug Stats Start ******");
					
                                System.out.println("----- DEBUG ------");
                                displayUserAndGlobalStat(gameApi, StatsID.stat_tetrobot_main_menu_display_debug);
                                displayUserAndGlobalStat(gameApi, StatsID.stat_tetrobot_btn_click_debug);
                                
                                
                                System.out.println("----- RELEASE ------");
                                displayUserAndGlobalStat(gameApi, StatsID.stat_tetrobot_main_menu_display_release);
                                displayUserAndGlobalStat(gameApi, StatsID.stat_tetrobot_btn_click_release);
				
				System.out.println("****** Steam Stats End ******");
			}
		};
                
                Thread thread = new Thread(r);
                thread.start();
	}
	
	void displayUserAndGlobalStat(final GameAPI gameApi, String _statID)
	{
		int userClick = gameApi.GetStat(_statID, false);
		System.out.println(_statID + " user: " + userClick);
				
		int globalClick = gameApi.GetStat(_statID, true);
		System.out.println(_statID + " global: " + globalClick);
	}
	
	@Override
	public void create()
	{
		super.create();
		
		// Player properties are restored before saving is re-enabled, so the restored values are
		// what later saves write.
		GameVars.RestorePlayerProperties();
					
		GameVars.AvoidSavePlayerProperties(false);
			
		FlxGame.CanCheckForTrialTimeOut = Guide.IsTrialMode();
		
		GameVars.GameMode(GameMode.GameMode_Unknown);
		
		_templateBuildBackground();
				
		_templateBuildFrameAndLogo(eLogoPosition.CenterTopMediumCommunity);
			
		TextDataBase tdb = TextDataBase.Instance();
		// Corner icon actions and their texts are passed in the same order, so each label lands on
		// its matching button.
		if (MACRO.USE_LOGIN_AND_SLOT)
		{
			_templateBuildCornerIcons(
					eButtonAction.Login,
					eButtonAction.Quit,
					eButtonAction.Select,
					eButtonAction.Buy
					);
			_templateChangeIconsTexts(
					tdb.getText("TXT_LOGIN"),
					tdb.getText("TXT_QUIT"),
					tdb.getText("TXT_SELECT"),
					tdb.getText("TXT_BUY")
					);
		}
		else
		{
			_templateBuildCornerIcons(
					eButtonAction.Quit,
					eButtonAction.Select,
					eButtonAction.Buy
					);
			_templateChangeIconsTexts(
					tdb.getText("TXT_QUIT"),
					tdb.getText("TXT_SELECT"),
					tdb.getText("TXT_BUY")
					);
		}
		
		m_versionInfo = new FlxText(0,0, FlxG.width);
		String plateform = GameAPIManager.GetApiFriendlyName();
		// A non-empty platform name becomes " (name)" after the version number in the "[v]"
		// placeholder; an empty name leaves the bare version.
		if (plateform.length()>0)
			plateform = " ("+plateform+")";
		m_versionInfo.text(TextDataBase.Instance().getText("TXT_VERSION").replace("[v]", GameVars.GameVersion()+plateform) );
		m_versionInfo.scale(1.8f);
		
		m_versionInfo.x = 0;
		// Keeps one and a half text lines of margin above the bottom of the screen.
		m_versionInfo.y = FlxG.height - m_versionInfo.textHeight() * 1.5f;
		
		add(m_versionInfo);
		
		
		// The entries and arrow cursors live in this group, which is added after the version text.
		m_layer = new SssGroup();
		add(m_layer);
		
		MusicManager.Instance().playTracks("menu01", null, 1, false);
		
		m_versionInfo = new FlxText(0,0, FlxG.width);
		m_versionInfo.x = 0;
		m_versionInfo.y = FlxG.height - m_versionInfo.height;
		
		m_menuEntries = new MainMenuEntry[EntriesTextsIds.length];
		float centerx = FlxG.width * 0.5f;
		float centery = FlxG.height * FirstEntryPercY;
		// Stacked entries are spaced 100 pixels apart; with a 720-pixel screen the four main
		// entries sit at y = 288, 388, 488 and 588.
		float centeryStep = 100f;
		for (int i=0; i<EntriesTextsIds.length; ++i)
		{
			m_menuEntries[i] = new MainMenuEntry(i, 
					m_layer, m_tweenManager, 
					EntriesType[i], 
					null, null, null);
			
			// The two feature entries sit at 65% of the height, one near each side, and do not
			// consume a vertical slot.
			if (EntriesType[i] == MainMenuEntry.eType.GameFeatures)
			{
				m_menuEntries[i].positionateAt(0.15f * FlxG.width, 0.65f * FlxG.height);
			}
			else if (EntriesType[i] == MainMenuEntry.eType.TetrobotLink)
			{
				m_menuEntries[i].positionateAt(0.85f * FlxG.width, 0.65f * FlxG.height);
			}
			else
			{
				m_menuEntries[i].positionateAt(centerx, centery);
				centery += centeryStep;
			}
			if (EntriesTextsIds[i].length()>0)
				m_menuEntries[i].setText(TextDataBase.Instance().getText(EntriesTextsIds[i]));
		}
		_templateWatchEntries(m_menuEntries);
		
		m_cursorLeft = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		m_cursorLeft.play("pointRight");
		m_layer.add(m_cursorLeft);
		
		m_cursorRight = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		m_cursorRight.play("pointLeft");
		m_layer.add(m_cursorRight);
		
		// Selecting slot 0 without tweening also places the arrows and plays their bounce-in.
		_selectEntry(false, 0);
		
		_tweenLogo(true, 0.5f, true);
		
		if (m_bFadeIn)
			FlxG.fade.start(Color.Black(), 0.5f, null, true, false);
		
		if (m_bCheckAch)
		{
			// Any failure in the achievement check is swallowed so the menu still opens.
			try
			{
				AchievementManager.Instance().saveLoadTimeCheckSaveBasedAchievments();
			}
			catch(java.lang.Exception e)
			{
				// nothing in case of error
			}
		}
	}
	
	/**
	 * Only acts when the slot changes. The _tween flag only matters when false, which snaps the
	 * arrows and bounces them back in; every call in this class passes false.
	 */
	protected void _selectEntry(boolean _tween, int _slot)
	{
		if (m_menuEntrySelected != _slot)
		{
			MainMenuEntry.eType selectedType = MainMenuEntry.eType.None;
			if (m_menuEntrySelected>-1)
			{
				selectedType = m_menuEntries[m_menuEntrySelected].Type();
			}
			
			// A side entry is never stored as the return target, so bouncing between the two side
			// entries still remembers the last stacked entry.
			if (
					(selectedType != MainMenuEntry.eType.TetrobotLink) &&
					(selectedType != MainMenuEntry.eType.GameFeatures)
				)
					m_menuEntrySelectedOldExceptSpecial = m_menuEntrySelected;
			
			m_menuEntrySelectedOld = m_menuEntrySelected;
			m_menuEntrySelected = _slot;
			
			if (_tween == false)
			{
				// Each arrow is centred on the left or right edge of the chosen entry and on its
				// vertical centre.
				m_cursorLeft.x = m_menuEntries[m_menuEntrySelected].getLeftX() - m_cursorLeft.width * 0.5f;
				m_cursorRight.x = m_menuEntries[m_menuEntrySelected].getRightX() - m_cursorRight.width * 0.5f;
				
				m_cursorLeft.y = m_menuEntries[m_menuEntrySelected].getCenterY() - m_cursorLeft.height * 0.5f;
				m_cursorRight.y = m_menuEntries[m_menuEntrySelected].getCenterY() - m_cursorRight.height * 0.5f;
				
				// Arrows shrink to half size, then tween back to full scale over 0.5 s with a
				// bounce.
				m_cursorLeft.scale(0.5f);
				m_cursorRight.scale(0.5f);
				
				m_tweenManager.ToScale((Tweenable) m_cursorLeft, Vector2.One(), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple) null);
				m_tweenManager.ToScale((Tweenable) m_cursorRight, Vector2.One(), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple) null);
			}
			
			if ((m_menuEntrySelected >= 0)&&(m_menuEntrySelected < m_menuEntries.length))
				m_menuEntries[m_menuEntrySelected].select();
	
			// On the very first selection the old index is -1, so no unselect happens.
			if ((m_menuEntrySelectedOld != m_menuEntrySelected) &&
				(m_menuEntrySelectedOld >= 0) && 
				(m_menuEntrySelectedOld < m_menuEntries.length))
				m_menuEntries[m_menuEntrySelectedOld].unselect();
		}
	}
	
	@Override
	protected void _onNewEntryUnderMouse(MainMenuEntry _entry, int slot, int groupId)
	{
		// Hovering moves the selection exactly like the stick does.
		_selectEntry(false, slot);
	}
	
	@Override
	protected void _onEntryUnderMouseSelected(MainMenuEntry _entry, int slot, int groupId)
	{
		// A click confirms through the same path as the select button, so it shares its time and
		// validation gate.
		_onSelectPressed();
	}
	
	@Override
	public void update()
	{
		super.update();
		
		// Once an entry has been confirmed, navigation and the cheat check stop, but entries keep
		// updating.
		if (m_bValidating == false)
		{
			_leftStickHandling();
			_checkCheat();
		}
		
		for (int i = 0; i<m_menuEntries.length; ++i)
		{
			m_menuEntries[i].update();
		}
	}
	
	FlxFadeListener _trialEndSimulationListener = new FlxFadeListener()
	{
		@Override
		public void fadeComplete(Object _sender, Object _e)
		{
			_trialEndSimulation(_sender, _e);
		}
	};
	CallbackSimple _onGoToCheatListener = new CallbackSimple()
	{
		@Override
		public void onCallback(Object _sender, Object _e)
		{
			_onGoToCheat(_sender, _e);
		}
	};
	
	float m_timeCheatPressed = 0f;
	static float TimeCheatMax = 3f;
	boolean m_cheatMenuActivated = false;
	protected void _checkCheat()
	{
		if (m_cheatMenuActivated == false)
		{
			if (
					InputManager.IsButtonDown(Buttons.Start) &&
					InputManager.IsButtonDown(Buttons.Back)
				)
			{
				if (m_bLastEventProcessed == false)// keyboard: Start (Esc) is also the quit key, the pair cancels the quit it began
				{
					m_bLastEventProcessed = true;
					FlxG.fade.stop();
				}
				// The timer only grows while both buttons stay down; releasing either resets it to
				// zero.
				m_timeCheatPressed += FlxG.elapsed;
				
				// After more than 3 s, for example about 181 frames at 60 fps, the latch is set so
				// the transition starts only once.
				if (m_timeCheatPressed> TimeCheatMax)
				{
					// In trial mode the screen fades to black and then opens the play state in its
					// buy mode; otherwise a blue flash and a short shake lead to the cheat screen.
					if (Guide.IsTrialMode())
					{
						m_cheatMenuActivated = true;
						FlxG.fade.start(Color.Black(), 0.5f, _trialEndSimulationListener, true, true);
					}
					else
					{
						m_cheatMenuActivated = true;
						FlxG.flash.start(Color.Blue(), 0.25f, _onGoToCheatListener, true);
						FlxG.quake.start(0.01f, 0.25f);
					}
				}
			}
			else
			{
				m_timeCheatPressed = 0;
			}
		}
	}
	
	@Override
	public void destroy()
	{
		// Entries are destroyed after the template's own teardown.
		super.destroy();
		for (int i = 0; i<m_menuEntries.length; ++i)
		{
			m_menuEntries[i].destroy();
		}
	}
	
	protected void _leftStickHandling()
	{
		//Down
		if(
				(InputManager.IsNewButtonPress(Buttons.LeftThumbstickDown)) ||
				(InputManager.IsNewButtonPress(Buttons.DPadDown))
			)
		{
			// Down from the last entry wraps to 0; with the feature list of six, that wrap also
			// passes through the two side entries at indices 4 and 5.
			if (m_menuEntrySelected < m_menuEntries.length-1)
			{
				_selectEntry(false, m_menuEntrySelected+1);
			}
			else
			{
				_selectEntry(false, 0);
			}
		}
		//Up
		else if (
				(InputManager.IsNewButtonPress(Buttons.LeftThumbstickUp)) ||
				(InputManager.IsNewButtonPress(Buttons.DPadUp))
			)
		{
			// Up from 0 wraps to the last index.
			if (m_menuEntrySelected == 0)
			{
				_selectEntry(false, m_menuEntries.length-1);
			}
			else
			{
				_selectEntry(false, m_menuEntrySelected-1);
			}
		}
		else if (MACRO.ACTIVATE_FEATURE)
		{
			// Left and right are only read when neither up nor down was pressed this frame.
			boolean right = (
					(InputManager.IsNewButtonPress(Buttons.LeftThumbstickRight)) ||
					(InputManager.IsNewButtonPress(Buttons.DPadRight))
					);
			boolean left = (
					(InputManager.IsNewButtonPress(Buttons.LeftThumbstickLeft)) ||
					(InputManager.IsNewButtonPress(Buttons.DPadLeft))
					);
			if ( (left || right) && 
					((m_menuEntrySelected >= 0)&&(m_menuEntrySelected < m_menuEntries.length))
				)
			{
				MainMenuEntry.eType selectedType = m_menuEntries[m_menuEntrySelected].Type();
				
				// Left cycles stacked entry → GameFeatures → TetrobotLink → back to the remembered
				// stacked entry; right runs the same cycle the other way.
				if (left)
				{
					if (selectedType == MainMenuEntry.eType.GameFeatures)
					{
						_selectEntry(false, getEntry(MainMenuEntry.eType.TetrobotLink));
					}
					else if (selectedType == MainMenuEntry.eType.TetrobotLink)
					{
						selectOldEntry();
					}
					else
					{
						_selectEntry(false, getEntry(MainMenuEntry.eType.GameFeatures));
					}
				}
				else if (right)
				{
					if (selectedType == MainMenuEntry.eType.GameFeatures)
					{
						selectOldEntry();
					}
					else if (selectedType == MainMenuEntry.eType.TetrobotLink)
					{
						_selectEntry(false, getEntry(MainMenuEntry.eType.GameFeatures));
					}
					else
					{
						_selectEntry(false, getEntry(MainMenuEntry.eType.TetrobotLink));
					}
				}
			}
		}
	}
	
	void selectOldEntry()
	{
		// Falls back to slot 0 when no stacked entry was remembered, such as the -1 stored on the
		// first selection.
		if ((m_menuEntrySelectedOldExceptSpecial >= 0)&&(m_menuEntrySelectedOldExceptSpecial < m_menuEntries.length))
			_selectEntry(false, m_menuEntrySelectedOldExceptSpecial);
		else
			_selectEntry(false, 0);
	}
	
	int getEntry(MainMenuEntry.eType _type)
	{
		for (int i =0; i<m_menuEntries.length; ++i)
		{
			if (m_menuEntries[i].Type() == _type)
				return i;
		}
		
		// An absent type yields slot 0, so a left/right press jumps to the first entry instead of
		// failing.
		return 0;
	}
	
	@Override
	protected void _onThanks()
	{
		_launchThanksMap();
	}
	@Override
	protected void _onReturnPressed()
	{
		if (InputManager.IsButtonDown(Buttons.Start, true)==false)//ignore quit while Start is held
		{
			// Clearing this flag lets _checkCheat stop this fade if Back is then held together
			// with Start.
			m_bLastEventProcessed = false;
			// The game only exits after the 1 s fade completes, through _onQuitGameListener.
			FlxG.fade.start(Color.Black(), 1f, _onQuitGameListener, true, true);
		}
	}
	@Override
	protected void _onSelectPressed()
	{
		// Presses are ignored until MinTimeInState has passed, so an input carried over from the
		// previous screen cannot confirm an entry.
		if ((m_bValidating == false) && (m_timeInState>MinTimeInState))
		{
			// Whether the menu locks depends on what the entry's confirm() reports.
			m_bValidating = m_menuEntries[m_menuEntrySelected].confirm();
		}
	}
	@Override
	protected void _onLoginPressed()
	{
		// Login opens the save-slot selection unless an entry has already been confirmed.
		if (m_bValidating == false)
		{
			FlxG.state(new LevelSelectionState(false, "SaveSlots", null));
		}
	}
	
	protected void _trialEndSimulation(Object _sender, Object _e)
	{
		FlxG.state(new PlayState(true, false, "BUY", "Specials"));
	}
	
	protected void _onGoToCheat(Object _sender, Object _e)
	{
		FlxG.state(new CheatCodeState());
	}
	
	FlxFadeListener _onQuitGameListener  = new FlxFadeListener()
	{
		@Override
		public void fadeComplete(Object _sender, Object _e)
		{
			_onQuitGame(_sender, _e);
		}
	};
	protected void _onQuitGame(Object _sender, Object _e)
	{
		FlxG.Game.Exit();
	}
}
