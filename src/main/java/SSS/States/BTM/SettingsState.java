/*
 * Builds and runs the settings menu: six entries (volume, keyboard, gamepad, resolution, screen
 * size, language) stacked vertically, moved through with the stick, D-pad or mouse, with two
 * cursor sprites and four pulsing edge arrows. create() lays everything out, selects the starting
 * slot through _selectEntry, then may start a background thread that syncs subscribed workshop
 * language files into /custom_languages/datas/. That thread and the menu share only the threaded
 * file-id list in TextDataBase; once update() sees the thread has ended, it merges that list and
 * refreshes the language entry. Returning saves settings when any of the first three entries
 * changed, and the save callback raises a flag that update() turns into the switch to the main
 * menu.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;

import SSS.API.GameAPIManager;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.SaveManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.FileManager;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.Tween.TweenManager.EaseType;
import SSS.Tween.TweenManager.LoopType;
import SSS.Tween.Tweenable;
import SSS.UI.MainMenuEntry;
import SSS.UI.MainMenuEntry.eType;
import SSS.Util.InputManager;
import SSS.Util.Utility;

import java.io.File;
import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class SettingsState extends TemplateGameMenu {
	float FirstEntryPercCenterY = 0.22f;
	/**
	 * Vertical distance in pixels between entry centres; with FlxG.height 720 the first entry sits
	 * at 720 * 0.22 = 158.4 and the sixth at 158.4 + 5 * 88 = 598.4.
	 */
	float StepBetweenEntries = 88f;
	static float TitlePercY = 0.1f;
	static float TitleScale = 3f;
	/**
	 * Edge arrows in the order top, bottom, left, right; create() positions and rotates them by
	 * index.
	 */
	FlxSprite[] m_arrows = new FlxSprite[4];
	static float ArrowsScale = 0.5f;
	static float ArrowMarginOffset = 5f;
	FlxText m_txtViewInWorkshop, m_txtViewWorkshop;
	SssGroup m_layer;
	MainMenuEntry[] m_menuEntries;
	/**
	 * Parallel to EntriesType: index i pairs a text id with an entry type. update() assumes
	 * Language is the last slot.
	 */
	static String[] EntriesTextsIds = { "TXT_SETTING_VOLUME", "TXT_KEYBOARD_CONFIG", "TXT_GAMEPAD_CONFIG", "TXT_SCREEN_RESOLUTION", "TXT_SCREEN_SIZE", "TXT_LANGUAGE" };
	/**
	 * Non-null while a workshop sync thread is running or has ended but not yet been collected by
	 * update().
	 */
	Thread m_threadCheckWorkshop = null;

	MainMenuEntry.eType[] EntriesType = { MainMenuEntry.eType.Volume, MainMenuEntry.eType.KeyboardConfig, MainMenuEntry.eType.GamepadConfig, MainMenuEntry.eType.ScreenResolution, MainMenuEntry.eType.ScreenSize, MainMenuEntry.eType.Language };

	int m_menuEntrySelectedOld = 0;
	/**
	 * Starts at -1 so the first _selectEntry call always differs from it and runs the full
	 * selection path.
	 */
	int m_menuEntrySelected = -1;
	boolean m_bValidating = false;
	private boolean m_bReturnToPreviousScreen = false;
	FlxText m_txtTitle;
	FlxSprite m_cursorLeft;
	FlxSprite m_cursorRight;
	FlxText m_syncingWorkshop;
	boolean m_syncWorkshopRequired = false;
	/**
	 * Set when the game API reports that subscriptions need a refresh; update() starts a new sync
	 * only once no sync thread is pending.
	 */
	boolean m_bTriggerWorkshopUpdateAfterOverlayOut = false;

	// *******************
	// INIT
	// *******************
	public SettingsState() {
		// Only this constructor allows the workshop sync in _syncWithWorkshop.
		m_syncWorkshopRequired = true;
	}

	/**
	 * this will avoid loading of data and only select this entry
	 * 
	 * @param _entrySelectedId
	 */
	public SettingsState(int _entrySelectedId) {
		// Field initialisers run before the constructor body, so the value set here is not
		// overwritten by the declaration below.
		m_entrySelectedId = _entrySelectedId;
		m_syncWorkshopRequired = false;
	}

	int m_entrySelectedId = 0;

	@Override
	public void create() {
		// The template helpers below build the background, frame, logo and corner icons before
		// this state adds its own layer on top.
		super.create();
		this._templateBuildBackground();
		this._templateBuildFrameAndLogo(eLogoPosition.LeftTiny);
		this._templateBuildCornerIcons(eButtonAction.Return, eButtonAction.Select, eButtonAction.Buy);
		TextDataBase tdb = TextDataBase.Instance();
		this._templateChangeIconsTexts(tdb.getText("TXT_RETURN"), tdb.getText("TXT_SELECT"), tdb.getText("TXT_BUY"));

		m_layer = new SssGroup();
		this.add(m_layer);

		MusicManager.Instance().playTracks("menu01", null, 1.0f, false);

		m_menuEntries = new MainMenuEntry[EntriesTextsIds.length];
		float centerx = FlxG.width * 0.5f;
		float centery = FlxG.height * this.FirstEntryPercCenterY;

		for (int i = 0; i < EntriesTextsIds.length; i++) {
			// Each entry is placed at the running centery, then centery advances one step, giving
			// one entry per row from top to bottom.
			m_menuEntries[i] = new MainMenuEntry(i, m_layer, m_tweenManager, this.EntriesType[i], null, null, null);
			m_menuEntries[i].positionateAt(centerx, centery);
			m_menuEntries[i].setText(TextDataBase.Instance().getText(EntriesTextsIds[i]));
			centery += this.StepBetweenEntries;
			// special cases
			if (m_menuEntries[i].Type() == eType.EraseData) {
				m_menuEntries[i].AlternativeTextId("TXT_ERASE_SAVE_DONE");
			} else if (m_menuEntries[i].Type() == eType.Language) {
				m_menuEntries[i].refresh();
			}
		}

		// Workshop help texts are only created here; _updateWorkshopTexts positions and shows them
		// later.
		if (MACRO.CanUseWorkshop()) {

			m_txtViewInWorkshop = new FlxText(0, 0, 200);
			m_txtViewInWorkshop.alignment = FlxText.FlxJustification.Left;
			m_txtViewInWorkshop.color(Color.White());
			m_txtViewInWorkshop.scale(0.95f);
			m_txtViewInWorkshop.UseSpecialBalises = true;
			m_txtViewInWorkshop.text("View in workshop:[r]");
			m_txtViewInWorkshop.visible = false;
			m_layer.add(m_txtViewInWorkshop);

			m_txtViewWorkshop = new FlxText(0, 0, 200);
			m_txtViewWorkshop.alignment = FlxText.FlxJustification.Right;
			m_txtViewWorkshop.color(Color.White());
			m_txtViewWorkshop.scale(0.95f);
			m_txtViewWorkshop.UseSpecialBalises = true;
			m_txtViewWorkshop.text("Workshop:[r]");
			m_txtViewWorkshop.visible = false;
			m_layer.add(m_txtViewWorkshop);

		}

		_templateWatchEntries(m_menuEntries);

		m_txtTitle = new FlxText(0, 0, FlxG.width);
		m_txtTitle.UseShadow(false);
		m_txtTitle.color(Color.Black());
		m_txtTitle.text(TextDataBase.Instance().getText("TXT_SETTINGS"));
		m_txtTitle.scale(TitleScale);
		m_txtTitle.y = FlxG.height * TitlePercY;
		this.add(m_txtTitle);

		// CURSORS
		m_cursorLeft = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		// Both cursors use the same sprite sheet and differ only by animation; _selectEntry moves
		// and scales them.
		m_cursorLeft.play("pointLeft");
		m_layer.add(m_cursorLeft);
		m_cursorRight = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		m_cursorRight.play("pointRight");
		m_layer.add(m_cursorRight);
		// ARROWS
		for (int arrowIndex = 0; arrowIndex < m_arrows.length; arrowIndex++) {
			// Arrows start hidden and only appear when the screen-size entry is selected.
			m_arrows[arrowIndex] = ResourcesLibrary.Instance().InstanciateSprite("look_arrow");
			m_arrows[arrowIndex].scale(ArrowsScale);
			m_arrows[arrowIndex].visible = false;
			m_layer.add(m_arrows[arrowIndex]);
		}
		// Pushes each arrow outward past the screen edge by a margin plus half its scaled width;
		// for a 64-pixel wide arrow, offset = 5 + 64 * 0.5 * 0.5 = 21.
		float offset = ArrowMarginOffset + m_arrows[0].width * ArrowsScale * 0.5f;

		// top
		m_arrows[0].x = FlxG.width * 0.5f - m_arrows[0].width * 0.5f;
		m_arrows[0].y = 0 - offset;
		m_arrows[0].angle(0);

		// bottom
		m_arrows[1].x = FlxG.width * 0.5f - m_arrows[1].width * 0.5f;
		m_arrows[1].y = FlxG.height - m_arrows[1].height + offset;
		m_arrows[1].angle(180);

		// left
		m_arrows[2].x = 0 - offset;
		m_arrows[2].y = FlxG.height * 0.5f - m_arrows[2].height * 0.5f;
		m_arrows[2].angle(-90);

		// right
		m_arrows[3].x = FlxG.width - m_arrows[3].width + offset;
		m_arrows[3].y = FlxG.height * 0.5f - m_arrows[3].height * 0.5f;
		m_arrows[3].angle(90);

		// start
		this._selectEntry(false, this.m_entrySelectedId);

		// Runs after the layout so the sync text is added on top of the rest.
		this._syncWithWorkshop();
	}

	// ----------------------------------------------------------------------------------------------------
	protected void _syncWithWorkshop() {
		// use workshop
		if (m_syncWorkshopRequired && MACRO.CanUseWorkshop()) {
			// The sync text is placed one and a half text heights above the bottom edge and hidden
			// by update() once the thread ends.
			m_syncingWorkshop = new FlxText(0, 0, FlxG.width);
			m_syncingWorkshop.text("Workshop sync...");
			m_syncingWorkshop.color(Color.YellowSub());
			m_syncingWorkshop.visible = true;
			m_syncingWorkshop.y = FlxG.height - m_syncingWorkshop.height * 1.50f;
			this.add(m_syncingWorkshop);
			Runnable r = new Runnable() {

				@Override
				public void run() {
					// get language files on WORKSHOP
					ArrayList<String> fileNameSubscribedList = new ArrayList<>(10); // used to check those to remove at end
					// we reset the threaded list
					TextDataBase.ClearThreadedWorkshopBtmLangFileID();
					// Each description is a string array indexed by the GameVars ATTRIB_
					// constants.
					String[][] descs = FileManager.Instance().GetWorkshopFileSuscribedDescs("language");
					if (descs != null && descs != null && descs.length > 0) {
						for (int i = 0; i < descs.length; i++) {
							boolean needSync = false;

							String[] attribs = descs[i];
							String filename = attribs[GameVars.ATTRIB_CLOUD_FILENAME];
							// cloud storage is strange: "btm/file.name", we want only "file.name"
							if (filename.contains("/")) {
								// Keeps only the part after the last slash, e.g. "btm/file.name"
								// becomes "file.name". Names that carried a folder prefix are
								// recorded here; the cleanup pass below deletes any local .btmlang
								// file whose name is not in this list.
								filename = filename.substring(filename.lastIndexOf("/") + 1);
								// store them for later removing the files list outdated
								fileNameSubscribedList.add(filename);

							}

							// File
							File file = FileManager.Instance().GetFile(null, "/custom_languages/datas/", filename);
							// An id that does not parse leaves fileID at 0, which skips both
							// recording and downloading for that item.
							String fileIDstr = attribs[GameVars.ATTRIB_FILEID];
							long fileID = 0;
							try {
								fileID = Long.parseLong(fileIDstr);
							} catch (Exception ex) {
							}
							if (fileID > 0) {
								TextDataBase.AddThreadedWorkshopBtmLangFileIDItem(filename, fileID);
							}
							if (file != null && file.exists()) {
								// check modification date between the local file and the workshop's one
								long localDate = file.lastModified();
								// Defaults to the local date so an unparsable workshop date never
								// triggers a download; the workshop value is in seconds and is
								// multiplied by 1000 to compare with lastModified() milliseconds.
								long workshopDate = localDate;
								try {
									workshopDate = Long.parseLong(attribs[GameVars.ATTRIB_LAST_MODIFIED]) * 1000; // sec to ms
								} catch (Exception ex) {
								}
								if (workshopDate > localDate) {
									needSync = true;
								}
							} else {
								// new file
								needSync = true;
							}
							if (needSync && fileID > 0) {
								// download
								byte[] datas = GameAPIManager.GameAPI().DownloadFileFromWorkshop(fileID);
								// A null download leaves the local file untouched.
								if (datas != null) {
									FileManager.Instance().writeTextFileContentByte("/custom_languages/datas/" + filename, false, datas);
								}
							}
						}
					}
					// delete outdated files
					ArrayList<File> fileOnDriveList = FileManager.Instance().listFiles("/custom_languages/datas/", null, ".btmlang");
					// Runs after every subscribed item is handled, so freshly downloaded files are
					// already on disk when the listing is taken.
					if (fileOnDriveList != null) {
						for (int i = 0; i < fileOnDriveList.size(); i++) {
							File file = fileOnDriveList.get(i);
							String key = file.getName();
							if (!fileNameSubscribedList.contains(key)) {
								FileManager.Instance().deleteFile(file);
							}
						}
					}
				}
			};
			// threaded
			m_threadCheckWorkshop = new Thread(r);
			// The thread is only started here; update() polls isAlive() to learn when it has
			// finished, with no join or callback.
			m_threadCheckWorkshop.start();
		}
	}

	// ----------------------------------------------------------------------------------------------------
	@Override
	protected void _onNewEntryUnderMouse(MainMenuEntry _entry, int slot, int groupId) {
		// Hovering an entry selects it without the tween path, exactly like keyboard navigation.
		this._selectEntry(false, slot);
	}

	// ----------------------------------------------------------------------------------------------------
	@Override
	protected void _onEntryUnderMouseSelected(MainMenuEntry _entry, int slot, int groupId) {
		this._onSelectPressed();
	}

	// ----------------------------------------------------------------------------------------------------
	@Override
	protected void _onEntryUnderMouseMouseWheel(MainMenuEntry _entry, int slot, int value, int groupId) {
		// The wheel amount is scaled down before being passed as a speed; a value of 5 gives
		// rightDown(0.1), and a negative value passes a negative speed.
		if (value != 0) {
			_entry.rightDown(value * 0.02f);
		}
	}

	// ----------------------------------------------------------------------------------------------------
	protected void _selectEntry(boolean _tween, int _slot) {
		// Reselecting the current slot does nothing, so cursors, arrows and workshop texts are
		// only touched on a real change.
		if (m_menuEntrySelected != _slot) {
			m_menuEntrySelectedOld = m_menuEntrySelected;
			m_menuEntrySelected = _slot;
			MainMenuEntry entrySelected = null;
			if (m_menuEntrySelected >= 0 && m_menuEntrySelected < m_menuEntries.length) {
				entrySelected = m_menuEntries[m_menuEntrySelected];
			}
			if (!_tween) {
				// Only the non-tween path moves the cursors: each is centred on the entry's left
				// or right x and its centre y.
				m_cursorLeft.x = m_menuEntries[this.m_menuEntrySelected].getLeftX() - m_cursorLeft.width * 0.5f;
				m_cursorRight.x = m_menuEntries[this.m_menuEntrySelected].getRightX() - m_cursorRight.width * 0.5f;
				m_cursorLeft.y = m_menuEntries[this.m_menuEntrySelected].getCenterY() - m_cursorLeft.height * 0.5f;
				m_cursorRight.y = m_menuEntries[this.m_menuEntrySelected].getCenterY() - m_cursorRight.height * 0.5f;
				// apply entry's cursor scale.x
				float factor = m_menuEntries[this.m_menuEntrySelected].getCursorScaleX();
				// Cursors start at half the entry's scale factor and bounce up to the full factor,
				// giving a pop-in on each selection.
				m_cursorLeft.scale(0.5f * factor);
				m_cursorRight.scale(0.5f * factor);
				// animate
				m_tweenManager.ToScale((Tweenable) m_cursorLeft, new Vector2(factor), 0.5f, EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple) null);
				m_tweenManager.ToScale((Tweenable) m_cursorRight, new Vector2(factor), 0.5f, EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple) null);
			}
			// select new one
			if (m_menuEntrySelected >= 0 && m_menuEntrySelected < m_menuEntries.length) {
				// Selecting the screen-size entry shows the edge arrows; the unselect block below
				// hides them when leaving that entry.
				if (m_menuEntries[m_menuEntrySelected].Type() == eType.ScreenSize) {
					this._tweenShowArrows();
				}
				m_menuEntries[m_menuEntrySelected].select();
			}
			// unselect old one
			if (m_menuEntrySelectedOld != m_menuEntrySelected && m_menuEntrySelectedOld >= 0 && m_menuEntrySelectedOld < m_menuEntries.length) {
				if (m_menuEntries[m_menuEntrySelectedOld].Type() == eType.ScreenSize) {
					this._tweenHideArrows();
				}
				m_menuEntries[m_menuEntrySelectedOld].unselect();
			}
			// update help texts for WORKSHOP
			_updateWorkshopTexts(entrySelected);
		}
	}

	// -------------------------------------------------------------------------
	// Workshop help texts shown next to the language entry
	protected void _updateWorkshopTexts(MainMenuEntry _entrySelected) {
		// Shows help only on the language entry: the "View in workshop" text needs a file id from
		// _getLanguageFileId, while the "Workshop" text always shows there; both are placed
		// relative to the cursors.
		if (MACRO.CanUseWorkshop()) {
			if (_entrySelected != null && (_entrySelected.Type() == eType.Language)) {
				boolean displayHelp = false;
				String fileId = this._getLanguageFileId(_entrySelected);
				if (fileId != null) {
					displayHelp = true;
				}
				// right
				if (displayHelp) {
					m_txtViewInWorkshop.text("View in workshop:[r]" + InputManager.GetFriendlyButtonName(Buttons.RightShoulder, true));
					m_txtViewInWorkshop.x = m_cursorRight.x + m_txtViewInWorkshop.width * 0.5f - 50;
					m_txtViewInWorkshop.y = m_cursorRight.y + m_txtViewInWorkshop.height * 0.5f + 25;
				}
				m_txtViewInWorkshop.visible = displayHelp;
				// left
				m_txtViewWorkshop.text("Workshop:[r]" + InputManager.GetFriendlyButtonName(Buttons.LeftShoulder, true));
				m_txtViewWorkshop.x = m_cursorLeft.x - m_txtViewInWorkshop.width * 0.5f - 100;
				m_txtViewWorkshop.y = m_cursorLeft.y + m_txtViewInWorkshop.height * 0.5f + 25;
				m_txtViewWorkshop.visible = true;
			} else {
				m_txtViewInWorkshop.visible = false;
				m_txtViewWorkshop.visible = false;
			}
		}

	}

	// -------------------------------------------------------------------------
	/** we expect a xxxx@language@workshopFileId string */
	protected String _getLanguageFileId(MainMenuEntry _entrySelected) {
		// The sub-list selection is split on "@": "name@lang@123" returns "123" directly, while
		// "name@lang" looks up the id saved for "lang" in TextDataBase. An empty or missing id
		// gives null.
		if (_entrySelected != null && _entrySelected.Type() == eType.Language) {
			String selectionDetail = _entrySelected.getSubListSelection();
			if (selectionDetail != null && selectionDetail.contains("@")) {
				String[] details = selectionDetail.split("\\@");
				if (details != null && details.length >= 2) {
					String langName = details[1];
					String fileId = null;
					if (details.length == 3) {
						fileId = details[2];
					} else {
						// we get from list saved
						Long fileID = TextDataBase.GetdWorkshopBtmLangFileID(langName);
						if (fileID != null) {
							fileId = fileID.toString();
						}
					}
					if (fileId != null && fileId.length() > 0) {
						return fileId;
					}
				}
			}
			return null;
		}
		return null;
	}

	// ----------------------------------------------------------------------------------------------------
	protected void _tweenShowArrows() {
		// Existing tweens are removed first so a hide fade still running does not fight the new
		// pulse; alpha then ping-pongs between 0.2 and 1 over 2 seconds.
		for (int i = 0; i < m_arrows.length; i++) {
			m_tweenManager.RemoveTweenable(m_arrows[i]);
			m_arrows[i].visible = true;
			m_arrows[i].alpha(0.2f);
			m_tweenManager.ToAlpha(m_arrows[i], 1.0f, 2.0f, EaseType.EASE_INOUTSIN, 0.0f, LoopType.PingPong);
		}

	}

	// ----------------------------------------------------------------------------------------------------
	protected void _tweenHideArrows() {
		// Arrows stay visible and fade to alpha 0 in 0.2 seconds instead of being hidden at once.
		for (int i = 0; i < m_arrows.length; i++) {
			m_tweenManager.RemoveTweenable(m_arrows[i]);
			m_arrows[i].visible = true;
			m_tweenManager.ToAlpha((Tweenable) m_arrows[i], 0.0f, 0.2f, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);
		}
	}

	// *******************
	// UPDATE
	// *******************
	@Override
	public void update() {
		// Any exception during the frame is caught and dropped, so the rest of that frame's
		// handling is skipped.
		try {
			super.update();
			if (MACRO.USE_WORKSHOP) {
				if (GameAPIManager.GameAPI().IsClientSubscribesNeedRefresh()) {
					m_bTriggerWorkshopUpdateAfterOverlayOut = true;
				}
				// any scanning workshop?
				if (m_threadCheckWorkshop != null && !m_threadCheckWorkshop.isAlive()) {
					// Safe to touch m_syncingWorkshop here because it is created together with the
					// thread in _syncWithWorkshop.
					m_syncingWorkshop.visible = false;
					m_threadCheckWorkshop = null;
					// the thread has recorded its results in the threaded list
					// so here we just trigger options selection updates
					TextDataBase.SyncThreadedWorkshopBtmLangFileID();
					// The thread's results are merged into TextDataBase first, so the refresh
					// below sees the new file ids.
					MainMenuEntry languageEntry = m_menuEntries[m_menuEntries.length - 1]; // only one entry for "language" (last one)
					if (languageEntry.Type() == eType.Language) {
						// reset selections
						languageEntry.refresh();
						_updateWorkshopTexts(languageEntry);
					}
				} else if (m_threadCheckWorkshop == null && m_bTriggerWorkshopUpdateAfterOverlayOut) {
					// AFTER overlay closed, we want to run a workshop check again IF it seems required
					m_bTriggerWorkshopUpdateAfterOverlayOut = false;
					this._syncWithWorkshop();
				}
			}
			// The switch to the main menu happens here on the update loop, after the save callback
			// has only raised the flag.
			if (m_bReturnToPreviousScreen) {
				m_bReturnToPreviousScreen = false;
				FlxG.state(new MenuMainState(false, false, false));
			}
			// While m_bValidating is set, stick input and the shoulder-button workshop shortcuts
			// are ignored.
			if (!this.m_bValidating) {
				this._leftStickHandling();
				if (InputManager.IsNewButtonPress(Buttons.RightShoulder)) { // working only if in "Language" entry
					MainMenuEntry entry = m_menuEntries[this.m_menuEntrySelected];
					if (entry.Type() == eType.Language) {
						String fileIDstr = this._getLanguageFileId(entry);
						long fileID = 0;
						if (fileIDstr != null) {
							try {
								fileID = Long.parseLong(fileIDstr);
							} catch (Exception e) {
							}

							Utility.OpenWorkshopItem(fileID);
						}
					}
				} else if (InputManager.IsNewButtonPress(Buttons.LeftShoulder)) { // working only if in "Language" entry
					MainMenuEntry entry = m_menuEntries[this.m_menuEntrySelected];
					if (entry.Type() == eType.Language) {
						Utility.OpenWorkshopLanguage();
					}
				}

			}
		} catch (Exception ex) {
		}
	}

	// ----------------------------------------------------------------------------------------------------
	// UPDATE
	// ----------------------------------------------------------------------------------------------------
	protected void _leftStickHandling() {
		// PRESS?
		if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickLeft) || InputManager.IsNewButtonPress(Buttons.DPadLeft)) {
			// The else-if chain gives one action per frame: a fresh left or right press wins over
			// a held direction, so the first frame calls leftJustDown or rightJustDown and not
			// also leftDown or rightDown.
			this.m_menuEntries[this.m_menuEntrySelected].leftJustDown();
			_updateWorkshopTexts(this.m_menuEntries[this.m_menuEntrySelected]);
		} else if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickRight) || InputManager.IsNewButtonPress(Buttons.DPadRight)) {
			this.m_menuEntries[this.m_menuEntrySelected].rightJustDown();
			_updateWorkshopTexts(this.m_menuEntries[this.m_menuEntrySelected]);
		}
		// DOWN?
		else if (InputManager.IsButtonDown(Buttons.LeftThumbstickLeft) || InputManager.IsButtonDown(Buttons.DPadLeft)) {
			// Held directions keep calling leftDown or rightDown every frame at speed 1.0.
			this.m_menuEntries[this.m_menuEntrySelected].leftDown(1.0f); // speed multi
		} else if (InputManager.IsButtonDown(Buttons.LeftThumbstickRight) || InputManager.IsButtonDown(Buttons.DPadRight)) {
			this.m_menuEntries[this.m_menuEntrySelected].rightDown(1.0f); // speed multi
		}
		// UP, DOWN
		else if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickDown) || InputManager.IsNewButtonPress(Buttons.DPadDown)) {
			// Vertical moves wrap around: with six entries, down from slot 5 selects 0 and up from
			// 0 selects 5.
			if (this.m_menuEntrySelected < this.m_menuEntries.length - 1) {
				this._selectEntry(false, m_menuEntrySelected + 1);
			} else {
				this._selectEntry(false, 0);
			}
		} else if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickUp) || InputManager.IsNewButtonPress(Buttons.DPadUp)) {
			if (this.m_menuEntrySelected == 0) {
				this._selectEntry(false, m_menuEntries.length - 1);
			} else {
				this._selectEntry(false, m_menuEntrySelected - 1);
			}
		}
	}

	// ----------------------------------------------------------------------------------------------------
	@Override
	protected void _onThanks() {
		// Delegates to the template's thanks map.
		this._launchThanksMap();
	}

	// ----------------------------------------------------------------------------------------------------
	@Override
	protected void _onReturnPressed() {
		// m_bLastEventProcessed is cleared so further return presses are ignored while this one is
		// handled.
		if (m_bLastEventProcessed) {
			m_bLastEventProcessed = false;
			if (this._anyBarValueChanged()) {
				try {
					FlxG.SaveDisplaySettings();
					SaveManager.Instance().saveGameDataThreaded(this.m_autoSaveComplete);
				} catch (Exception e) {
					this._autoSaveComplete(null, null);
				}
			} else {
				this._autoSaveComplete(null, null);
			}

		}
	}

	/**
	 * Checks only the first three slots (Volume, KeyboardConfig and GamepadConfig in EntriesType
	 * order). An exception yields false, which takes the no-save path in _onReturnPressed.
	 */
	protected boolean _anyBarValueChanged() {
		try {
			for (int i = 0; i < 3; i++) {
				if (m_menuEntries[i].WrappedValueChanged()) {
					return true;
				}
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	// ----------------------------------------------------------------------------------------------------

	CallbackSimple m_autoSaveComplete = new CallbackSimple() {
		// Handed to SaveManager as the completion callback; it forwards to _autoSaveComplete.
		@Override
		public void onCallback(Object _sender, Object _args) {
			_autoSaveComplete(_sender, _args);
		}
	};

	/**
	 * Only raises the flag; update() performs the actual screen change on its next pass.
	 */
	protected void _autoSaveComplete(Object _sender, Object _e) {
		m_bReturnToPreviousScreen = true;
	}

	// ----------------------------------------------------------------------------------------------------

	@Override
	protected void _onSelectPressed() {
		// Presses arriving before MinTimeInState has passed since the state was entered are
		// ignored.
		if (this.m_timeInState > MinTimeInState) {
			// fast, no tween
			this.m_menuEntries[m_menuEntrySelected].confirm();
			// update all sliders
			for (int i = 0; i < this.m_menuEntries.length; i++) {
				// Every entry's slider is refreshed after the confirm, not only the confirmed
				// entry's.
				this.m_menuEntries[i].updateSlider();
			}
		}
	}

}
