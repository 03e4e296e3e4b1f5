/*
 * An in-game level editor menu that lays out a column of buttons, shows a help panel and sends
 * each button press to operations on the owned Level. The constructor picks the entry set from the
 * game mode and stacks entries downward through the running m_cury offset. It then wires three
 * sub-menus (level picker, name input and screen setting bars) whose callbacks report back here.
 * update gives input first to the screen settings, then to whichever sub-menu Save or Load opened
 * while m_bWaitingForAsync is set, and only then to its own navigation. registerLayer must run
 * before any of these layers are drawn by the owning state.
 */
package SSS.UI;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Level;
import SSS.Managers.BTM.SaveManager;
import SSS.Util.InputManager;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxState;
import org.caltavik.FlxText;

/**
 * Relies on inherited Menu members (Layer, m_layer, _addEntry, CurrentEntry, _updateButtonEntry,
 * _hideEntries, m_confirmText, m_confirmationEraseCount, m_currentEntryBtn) for entry storage and
 * selection.
 */
public class MenuEditor extends Menu
{
 Level m_level = null;

 /**
  * Running vertical position for the next entry: starts at 60 or 70 and grows by 25 or 30 per
  * entry. For example, in local editor mode the first entry lands at 85 and the fifth at 185; in
  * the full menu the first is at 100 and the twelfth at 430.
  */
 float        m_cury = 0;
 /**
  * True while the level picker or the name input owns input; set by onSave and onLoad, cleared by
  * their done and cancel handlers.
  */
 boolean      m_bWaitingForAsync = false;

 MenuEditorLevelSelection m_levelSelection = null;
 MenuInputText            m_levelSaveInput = null;

 FlxText      m_txt;
 FlxText      m_txtAdditionnal;


 FlxSprite	  m_helpBackground;
 FlxText      m_txtHelp;
 
 MenuSettingBars  m_screenSettings;


 public MenuEditor(Level _level)
 {
  m_level = _level;
  // we're using the editor in test mode alone in the game
  if( GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor )
   m_cury = 60;
  else
   m_cury = 70;
  
  m_txt = new FlxText(0,0,56,"Menu WIP");
  m_txt.alignment = FlxText.FlxJustification.Center;
  m_txt.color(Color.White());
  m_txt.scrollFactor = Vector2.Zero();
  m_txt.antialiasing = true;
  m_txtAdditionnal = new FlxText(0, 0, FlxG.width);

  // Centering needs the width of the text built just above, so it is done after construction.
  m_txt.x = FlxG.width * 0.5f - m_txt.width * 0.5f;
  m_txt.y = m_cury;
  
  Layer().add(m_txt);
  Layer().add(m_txtAdditionnal);

  // Help stays on in local editor mode and in online content mode; only the full-menu branch turns
  // it off.
  boolean bDisplayHelp = true;
  // build editor menu entry
  if( GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor )
  {
   m_cury += 25;   _addEntry(true, "Test/Edit", m_cury, m_onTestEdit);
   m_cury += 25;   _addEntry(false, "Play/Edit", m_cury, m_onPlayEdit);
   // Unlike the full menu's Save, this entry never asks for a name; see onSaveWithoutAsk.
   m_cury += 25;   _addEntry(false, "Save", m_cury, m_onSaveWithoutAskName);
   m_cury += 25;   _addEntry(false, "Reset the level", m_cury, m_onResetLevel);
   m_cury += 25;   _addEntry(false, "Return to Level Hub", m_cury, m_onReturnToHub);
  }
  // full editor menu for any mode other than online content
  else if( GameVars.GameMode() != GameMode.GameMode_OnlineContent )
  {
   m_cury += 30;   _addEntry(false, "New Level", m_cury, m_onNewLevel);
   m_cury += 30;   _addEntry(true, "Test/Edit", m_cury, m_onTestEdit);
   m_cury += 30;   _addEntry(false, "Play/Edit", m_cury, m_onPlayEdit);
   m_cury += 30;   _addEntry(false, "Save",  m_cury, m_onSave);
   m_cury += 30;   _addEntry(false, "Load",  m_cury, m_onLoad);
   m_cury += 30;   _addEntry(false, "Recompute Ground",  m_cury, m_onRecomputeGround);
   m_cury += 30;   _addEntry(false, "Screen Setting",  m_cury, m_onScreenSetting);
   m_cury += 30;   _addEntry(false, "Return to Level Hub",   m_cury, m_onReturnToHub);
   m_cury += 30;   _addEntry(false, "Reset Game Save",   m_cury, m_onResetGameSave);
   m_cury += 30;   _addEntry(false, "Update Game Save",   m_cury, m_onUpdateGameSave);
   m_cury += 30;   _addEntry(false, "Full Power Game Save",   m_cury, m_onFullPowerGameSave);
   m_cury += 30;   _addEntry(false, "Toggle Console",   m_cury, m_onToggleConsole);
   
   
   // Sequence entries go below the fixed ones, continuing from the m_cury left by the last fixed
   // entry.
   _buildMenuFromSequences();
   bDisplayHelp = false;
  }

  // Hidden until the first press of Reset, when onResetLevel moves it next to the selected button.
  m_confirmText = new FlxText(0, 0, 200);
  m_confirmText.scrollFactor = Vector2.Zero();
  m_confirmText.color(Color.Red());
  m_confirmText.alignment = FlxText.FlxJustification.Left;
  m_confirmText.text("Confirm?");
  m_confirmText.visible = false;
  m_layer.add(m_confirmText);

  // Always created so _showHide can set its visibility unconditionally; it only gets a graphic and
  // joins the layer when help is shown. It is 75% of screen width by 67% of height, centered
  // horizontally, with its middle at 64% of height: on a 640x480 screen that is 480x321 at x=80,
  // y≈146.7.
  m_helpBackground = new FlxSprite();
  if( bDisplayHelp )
  {
   m_helpBackground.createGraphic((int) (FlxG.width * 0.75f),(int) (FlxG.height * 0.67f),Color.Gray());
   m_helpBackground.x = FlxG.width * 0.5f - m_helpBackground.width * 0.5f;
   m_helpBackground.y = FlxG.height * 0.64f - m_helpBackground.height * 0.5f;
   m_helpBackground.alpha(0.85f);
   m_helpBackground.scrollFactor = Vector2.Zero();
   m_layer.add(m_helpBackground);
  }
 

  // Also always created for the same unconditional visibility update in _showHide.
  m_txtHelp = new FlxText(0, 0, FlxG.width);
  if( bDisplayHelp )
  {
   m_txtHelp.alignment = FlxText.FlxJustification.Left;
   m_txtHelp.UseShadow(true);
   m_txtHelp.ShadowOffset(1.0f);
   m_txtHelp.color(Color.YellowSub());
   m_txtHelp.shadow(Color.Black());
   String helpContent = 
         "INFOS\n"
        +"Your level is saved each time you Play or Test it" + "\n"
        +"WARN: in the Tech Demo, NOTHING is saved, but only pretend to by saved! And not all the editor stuff is available (to avoid spoil!)" + "\n"
        +"This is a pretty WIP Editor, so it may crash sometimes (if you put wrong this as arguments to some attribs etc.)" + "\n"
        +"You can use your gamepad to build levels, but you will have to guess the buttons (common', there is not a lot of buttons!)" + "\n"
        +"-------------------------------\n"
        +"SHORCUTS\n"
        +"F1: Show/hide help and editor wip menu\n"
        +"F2: Test/Edit shortcut: to test subpart of your level without restarting from begining\n"
        +"F3: Play/Edit shortcut: to play your ENTIRE level from the begining\n"
        +"F5: Toggle show/hide all actors/actors in the current layer\n"
        +"F6: Toggle show/hide Actor Library and Layer HUD\n"
        +"Arrows keys: move Tetrobot (Edit or not Edit)\n"
        +"Enter: edit attribs of the cursor actor or the actor in the scene (see left bottom info text)\n"
        +"Rightstick/right control: grab/ungrab Tetrobot in test mode. When grabbed, use directions to flyyyyy\n"
        +"Dpad Up-Down/NumPad8-2: increase/decrease the current material count in test mode\n"
        +"-------------------------------\n"
        +"MOUSE\n"
        +"Move: move the cursor in the scene, with the cursor actor attached\n"
        +"LC: (Left Click) instanciate selected actor in the scene\n"
        +"RC: (Right Click) remove under cursor actor in the scene\n"
        +"MW: (Mouse Wheel) change the selected cursor actor with the next/previous in Actor Library\n"
        +"Shift + MW: change the layer (will change the Actor Library as well)\n"
        +"Shift + LC on an existing actor in the scene: copy all attributes of this actor and put it in the cursor actor\n"
        +"Cltr: put the Tetrobot under the mouse\n"
        +"Cltr + mouse move: attrack Tetobot where the cursor is\n"
        +"-------------------------------\n"
        +"WIP MENU NAVIGATION\n"
        +"Use arrows to navigate, and Enter to make your choice\n"
        ;
     m_txtHelp.text(helpContent);
     m_txtHelp.x = m_helpBackground.x + 5.0f;
     m_txtHelp.y = m_helpBackground.y;
     m_layer.add(m_txtHelp);
  }
    
  m_levelSelection = new MenuEditorLevelSelection();
  m_levelSelection.addOnSelectionDoneCallback(m_onLevelSelectionDone);
  m_levelSelection.addOnSelectionCanceledCallback(m_onLevelSelectionCancel);
    
  m_levelSaveInput = new MenuInputText();
  m_levelSaveInput.addOnInputDoneCallback(m_onInputDone);
  m_levelSaveInput.addOnInputCanceledCallback(m_onInputCancel);

  // Shares this menu's layer, so registerLayer has no separate step for it; it starts hidden so
  // update does not divert input to it.
  m_screenSettings = new MenuSettingBars(this.Layer());
  m_screenSettings.showHide(false);
  m_screenSettings.addOnMenuValidation(m_onScreenSettingsValidate);

  // Applies the initial visible state, including the paused layout and the main character move
  // lock.
  _showHide();
 }
 
 /**
  * When the menu shows but the level forbids editing, the title becomes a centered Paused message
  * with a hint line under it, and the entries are hidden. Hiding the menu also closes the screen
  * settings bars, and the help panel follows the menu's visibility.
  */
 @Override
 protected void _showHide()
 {
  super._showHide();
  
  if( Visible() && !m_level.allowEdit() )
  {
   m_txt.text("Paused");
   m_txt.alignment = FlxText.FlxJustification.Center;
   m_txt.x = FlxG.width * 0.5f - m_txt.width * 0.5f;
   m_txt.y = FlxG.height * 0.5f - m_txt.height * 0.5f;
   
   m_txtAdditionnal.text("Press [Y] to return to level hub");
   m_txtAdditionnal.x = FlxG.width * 0.5f - m_txtAdditionnal.width * 0.5f;
   m_txtAdditionnal.y = m_txt.y + m_txt.height;

   _hideEntries();
  }

  m_helpBackground.visible = Visible();
  m_txtHelp.visible        = Visible();
  if( !Visible() )
   m_screenSettings.showHide(false);

  // the main character can only move while the menu is hidden
  m_level.AllowMaincharacterMove(Visible() == false);
 }
 
 protected void _buildMenuFromSequences()
 {
  // A null list adds no entries. Each sequence gets its own entry 30 apart, and all of them share
  // m_onLoadSequence, which tells them apart by the selected entry's text.
  ArrayList<String> refListSequenceName = m_level.getLevelsSequences();
  if( refListSequenceName != null )
  {
   for(String sequenceName : refListSequenceName )
   {
    m_cury += 30;
    _addEntry(false, sequenceName, m_cury, m_onLoadSequence);
   }
  }    
 }

 
 CallbackSimple m_onScreenSettingsValidate = new CallbackSimple()
 {
  public void onCallback(Object _sender, Object _args) { _onScreenSettingsValidate(); }
 };
 /**
  * Closing the bars hands input back to the normal navigation in update.
  */
 protected void _onScreenSettingsValidate()
 {
  m_screenSettings.showHide(false);
 }
 
 
 CallbackSimple m_onInputDone = new CallbackSimple()
   {
    public void onCallback(Object _sender, Object _args) { onInputDone(_sender,_args); }
   };
 /**
  * endInput returns the typed text. A null or empty result skips the save, and the waiting flag is
  * cleared either way so the menu takes input again.
  */
 public void onInputDone(Object sender, Object e)
 {
  String typedText = m_levelSaveInput.endInput();
  if( typedText != null && typedText.length() > 0 )
  {
   m_level.SaveLevel( typedText );
  }

  m_bWaitingForAsync = false;
 }

 CallbackSimple m_onInputCancel = new CallbackSimple()
   {
    public void onCallback(Object _sender, Object _args) { onInputCancel(_sender,_args); }
   };
 public void onInputCancel(Object sender, Object e)
 {
  // Closes the input without saving anything.
  m_levelSaveInput.endInput();
  m_bWaitingForAsync = false;
 }

 CallbackSimple m_onLevelSelectionDone = new CallbackSimple()
  {
   public void onCallback(Object _sender, Object _args) { onLevelSelectionDone(_sender,_args); }
  };
 /**
  * Loads the picked level and hides the menu, so the loaded level gets control.
  */
 public void onLevelSelectionDone(Object sender, Object e)
 {
  m_bWaitingForAsync = false;
  
  m_level.LoadLevel(m_levelSelection.LevelSelected(), true );
  this.Visible(false);
 }
 
 CallbackSimple m_onLevelSelectionCancel = new CallbackSimple()
  {
   public void onCallback(Object _sender, Object _args) { onLevelSelectionCancel(_sender,_args); }
  };
 public void onLevelSelectionCancel(Object sender, Object e)
 {
  m_bWaitingForAsync = false;
 }

 /**
  * Priority order: screen settings first, then the pending sub-menu, then the menu's own
  * navigation. Each earlier stage returns so only one consumer handles input per frame.
  */
 public void update()
 {
  if( m_screenSettings.Visible() )
  {
   m_screenSettings.update();
   return;
  }

  if( m_bWaitingForAsync )
  {
   if( m_levelSelection.Visible() )
    m_levelSelection.update();
   else if( m_levelSaveInput.Visible() )
    m_levelSaveInput.update();
   return;
  }
  
   
  // Navigation runs only while the level allows editing; in the paused layout the entries are
  // hidden and nothing here responds. The else-if chain handles at most one action per frame, with
  // up moving the selection by -1 and down by +1.
  if( m_level.allowEdit() )
  {
   if( InputManager.IsNewButtonPress(Buttons.LeftThumbstickUp) )
   {
    _updateButtonEntry(-1);
   }
   else if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickDown) )
   {
    _updateButtonEntry(1);
   }
   else if( InputManager.IsNewButtonPress(Buttons.A) )
   {
    // Gamepad A and Enter both fire the selected entry as if it were clicked with the mouse.
    CurrentEntry().onSimulateMouseClick();
   }
   else if( InputManager.IsNewKeyPress(Keys.Enter) )
   {
    CurrentEntry().onSimulateMouseClick();        
   }    
  }
 }
 
 CallbackSimple m_onNewLevel = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onNewLevel(); } };
 public void onNewLevel()
 {
  m_level.newLevel();
  Visible(false);
 }

 CallbackSimple m_onUpdateGameSave = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onUpdateGameSave(); } };
 public void onUpdateGameSave()
 {
  // Saves the current game data with a green flash on completion through m_onSaveComplete.
  SaveManager.Instance().saveGameDataThreaded( m_onSaveComplete );
 }
 
 CallbackSimple m_onToggleConsole = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onToggleConsole(); } };
 public void onToggleConsole()
 {
  FlxG.Console().toggle();
 }
 
 
 
 
 CallbackSimple m_onFullPowerGameSave = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onFullPowerGameSave(); } };
 public void onFullPowerGameSave()
 {
  // Powers are unlocked before the save starts so the written data includes them.
  m_level.MainPlayerBehaviour().unlockAllPower();
  SaveManager.Instance().saveGameDataThreaded( m_onSaveComplete );
 }

 
 CallbackSimple m_onSaveComplete = new CallbackSimple()
  {
   public void onCallback(Object _sender, Object _args) { _onSaveComplete( _sender, _args ); }
  };
 protected void _onSaveComplete(Object _sender, Object _args)
 {
  FlxG.flash.start( Color.Green() );
 }

 CallbackSimple m_onResetGameSave = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onResetGameSave(); } };
 public void onResetGameSave()
 {
  // Resets at once with a red flash; unlike Reset the level, there is no confirmation step.
  SaveManager.Instance().resetGameData();
  FlxG.flash.start( Color.Red() );
 }
 
 CallbackSimple m_onReturnToHub = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onReturnToHub(); } };
 public void onReturnToHub()
 {
  // warning NO CHECK ABOUT LEVEL STATUS AND CO
  m_level.returnToLevelHub();
 }

 CallbackSimple m_onResetLevel = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onResetLevel(); } };
 public void onResetLevel()
 {
  // Two-press confirmation: the first press sets the counter to 1 and shows "Confirm?" to the
  // right of the selected button, and the second resets the counter, hides the prompt, flashes
  // white and clears the level content in edit mode.
  if( m_confirmationEraseCount == 0 )
  {
   m_confirmationEraseCount++;
   m_confirmText.x = m_currentEntryBtn.x + m_currentEntryBtn.width + 2;
   m_confirmText.y = m_currentEntryBtn.y + 2;
   m_confirmText.visible = true;
  }
  else
  {
   m_confirmationEraseCount = 0;
   m_confirmText.visible = false;
   FlxG.flash.start( Color.White() );
   m_level.enterEditMode();
   m_level.resetContent();
  }
 }

 CallbackSimple m_onTestEdit = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onTestEdit(); } };
 /**
  * Toggles between edit and test mode, then hides the menu so the level receives input.
  */
 public void onTestEdit()
 {
  if( m_level.inEditMode() )
  {
   m_level.enterTestMode();
  }
  else
  {
   m_level.enterEditMode();
  }
  Visible(false);
 }
 
 CallbackSimple m_onPlayEdit = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onPlayEdit(); } };
 /**
  * From edit mode this starts play mode with the flag set to true; from any other mode it returns
  * to edit mode.
  */
 public void onPlayEdit()
 {
  if( m_level.inEditMode() )
  {
   m_level.enterPlayMode(true);
  }
  else
  {
   m_level.enterEditMode();
  }
  Visible(false);
 }

 

 CallbackSimple m_onSaveWithoutAskName = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onSaveWithoutAsk(); } };
 /**
  * Saves under the name from GameVars.LastCommunityEditLevelXmlName. The white flash appears only
  * when save returns true, but the menu hides in either case.
  */
 public void onSaveWithoutAsk()
 {
  m_level.enterEditMode();
  
  if( m_level.save(GameVars.LastCommunityEditLevelXmlName()) )
   FlxG.flash.start( Color.White() );
  Visible(false);
 }


 CallbackSimple m_onSave = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onSave(); } };
 /**
  * The actual save happens later in onInputDone. The input opens prefilled with the current level
  * name, and the flag routes update to it meanwhile.
  */
 public void onSave()
 {
  m_level.enterEditMode();

  m_bWaitingForAsync = true;
  m_levelSaveInput.beginInput("Enter the name of the level with the keyboard", m_level.Name() );
 }

 CallbackSimple m_onLoadSequence = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onLoadSequence(); } };
 public void onLoadSequence()
 {
  // Sequence entries are labeled with the sequence name, so the label is the lookup key; the check
  // skips labels that are not known sequences.
  String curButtonName = CurrentEntry().OnTextValue();
  if( m_level.hasLevelsSequence(curButtonName) )
  {
   m_level.launchFirstLevelInSequence(curButtonName);
  }
 }
 
 
 
 
 CallbackSimple m_onRecomputeGround = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onRecomputeGround(); } };
 public void onRecomputeGround()
 {
  m_level.recomputeGround();
 }

 CallbackSimple m_onScreenSetting = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onScreenSetting(); } };
 public void onScreenSetting()
 {
  m_screenSettings.showHide(true);
 }
 
 CallbackSimple m_onLoad = new CallbackSimple() {public void onCallback(Object _sender, Object _args) { onLoad(); } };
 /**
  * The load itself happens in onLevelSelectionDone once a level is picked.
  */
 public void onLoad()
 {
  m_level.enterEditMode();
  
  m_bWaitingForAsync = true;
  m_levelSelection.startSelection();
 }
 
 
 /**
  * Adds this menu's layer and both sub-menu layers to the owning state; the screen settings bars
  * already live in this menu's layer.
  */
 public void registerLayer(FlxState _ownerState)
 {
  _ownerState.add(Layer());
  m_levelSelection.registerLayer(_ownerState);
  m_levelSaveInput.registerLayer(_ownerState);
 }
 
 
 /**
  * F2 or Ctrl+T runs Test/Edit, and F3 or Ctrl+P runs Play/Edit, through the same callbacks as the
  * entries, so the menu also hides. Only the first match acts in a frame, and update never calls
  * this, so the caller must call it.
  */
 public void checkShortcuts()
 {
  boolean ctrl = InputManager.IsKeyDown(Keys.LeftControl) || InputManager.IsKeyDown(Keys.RightControl);
  if ( InputManager.IsNewKeyPress(Keys.F2) || (ctrl && InputManager.IsNewKeyPress(Keys.T) ) ) 
   m_onTestEdit.onCallback(this, null);
  else if( InputManager.IsNewKeyPress(Keys.F3) || (ctrl && InputManager.IsNewKeyPress(Keys.P)) )
   m_onPlayEdit.onCallback(this, null);
 }

}
