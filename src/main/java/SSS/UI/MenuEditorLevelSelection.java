/*
 * Full-screen chooser listing the level XML files found in the level content folder, one button
 * per file with the extension stripped. startSelection builds the list and shows it, and update()
 * handles letter jumps, stick navigation with a repeat delay, A to confirm and B to cancel.
 * Confirming records the chosen name and fires every registered done callback, and cancelling
 * fires the cancel callbacks; both then hide the menu, so a listener reads LevelSelected() inside
 * its done callback.
 */
package SSS.UI;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;

import SSS.Events.CallbackSimple;
import SSS.Util.InputManager;
import SSS.Util.Utility;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxState;

public class MenuEditorLevelSelection  extends Menu
{

 /**
  * Created lazily on first registration; a null list means no one is notified.
  */
 ArrayList<CallbackSimple> OnSelectionDoneCallback = null;
 public void addOnSelectionDoneCallback(CallbackSimple callback)
 {
  if( OnSelectionDoneCallback == null )
   OnSelectionDoneCallback = new ArrayList<CallbackSimple>();
  OnSelectionDoneCallback.add(callback);
 }
 
 ArrayList<CallbackSimple> OnSelectionCanceledCallback = null;
 public void addOnSelectionCanceledCallback(CallbackSimple callback)
 {
  if( OnSelectionCanceledCallback == null )
   OnSelectionCanceledCallback = new ArrayList<CallbackSimple>();
  OnSelectionCanceledCallback.add(callback);
 }
 
 FlxSprite m_background;

 boolean m_bFocus     = false;
 char m_keyChar       = 0;
 /**
  * Seconds between repeated moves while the stick is held.
  */
 static final float m_timeBetweenMove = 0.11f;
 float m_timeLeftToMove = 0.0f;
 
 /**
  * Set by _confirmLoad from the highlighted button's text just before its click fires the done
  * callbacks.
  */
 String m_levelSelected = "";
 public String LevelSelected() { return m_levelSelected; }
 
 
 public MenuEditorLevelSelection()
 {
  m_background = new FlxSprite();
  m_background.width  = FlxG.width;
  m_background.height = FlxG.height;
  m_background.color(Color.Black());
  m_background.x = 0;
  m_background.y = 0;
  m_background.scrollFactor = Vector2.Zero();
  m_background.visible = Visible();
  
  Layer().add(m_background);
 }
 
 /**
  * Ignored while already shown, so a second call does not rebuild the list.
  */
 public void startSelection()
 {
  if( Visible() == false )
  {
   m_bFocus = true;
   _buildButtons();
   
   m_background.visible = true;
   Visible(true);
  }
 }
 

 /**
  * Drops focus so update() ignores input, then hides the menu; does nothing if it is already
  * hidden.
  */
 protected void _endSelection()
 {
  if( Visible() )
  {
   m_bFocus = false;
   
   Visible(false);
   m_background.visible = false;
  }
 }
 

 FilenameFilter m_filterXmlExtension = new FilenameFilter(){
  public boolean accept(File dir, String name){ return name.endsWith(".xml"); }};
 // one entry per level xml file found in the level content folder
 protected void _buildButtons()
 {
  // Clears the buttons from a previous opening before rebuilding.
  _destroyButtons();
  
  String contentPath = Utility.GetContentPath(Utility.eContentPath.eContentPath_Level);
  File dir = new File(contentPath);
  // Only names ending in .xml are listed; File.list returns null when the path is not a readable
  // directory, which leaves the menu empty, and it guarantees no order.
  String[] children = dir.list(m_filterXmlExtension);
  
  // Buttons stack from y 10 at 30 apart, so the third file lands at 70.
  float cury = 10.0f;
  boolean bDefault = true;
  if (children != null) 
  {        
   for (int i=0; i< children.length; i++) 
   {
    _addEntry(bDefault, children[i].replace(".xml","") , cury, m_onLoadItem);
    cury += 30;
   }
  }
 }
 
 public void update()
 {
  if( m_bFocus )
  {
   // Zero means no character key; space is ignored, and any other character jumps to the first
   // entry starting with it.
   m_keyChar = InputManager.IsNewCharKeyPress(false);
   if( m_keyChar != 0 && m_keyChar != ' ' )
   {
    _selectFirstEntryByLetter(String.valueOf(m_keyChar));
   }
   
   if ( InputManager.IsNewButtonPress(Buttons.B) )
   {
    _cancelLoad();
   }
   else if ( InputManager.IsNewButtonPress(Buttons.A) )
   {
    _confirmLoad();
   }  
   // Holding the stick moves once immediately, because release resets the timer to 0, then once
   // every 0.11 s.
   if( InputManager.IsButtonDown(Buttons.LeftThumbstickDown) )
   {
    if( _checkTimeMoves() ) _selectNearEntry(true);
   }
   else  if( InputManager.IsButtonDown(Buttons.LeftThumbstickUp) )
   {
    if( _checkTimeMoves() ) _selectNearEntry(false);
   }
   else
    m_timeLeftToMove = 0;
  }
 }
 
 /**
  * Counts the timer down by the frame time and returns true when it reaches zero, reloading 0.11.
  * At 60 frames per second (about 0.0167 s each) a held stick moves every seventh frame: six
  * frames leave 0.01, and the seventh goes below zero.
  */
 protected boolean _checkTimeMoves()
 {
  boolean res = false;
  m_timeLeftToMove-=FlxG.elapsed;
  if( m_timeLeftToMove <= 0 )
  {
   m_timeLeftToMove = m_timeBetweenMove;
   res = true;
  }
  return res;
 }
 

 CallbackSimple m_onLoadItem = new CallbackSimple(){
  public void onCallback(Object _sender, Object _args){ onLoadItem(); }};
 /**
  * Target of every button: notifies each done listener in registration order, then hides the menu.
  */
 protected void onLoadItem()
 {
  if( OnSelectionDoneCallback != null )
  {
   for(int i = 0; i < OnSelectionDoneCallback.size(); i++)
   OnSelectionDoneCallback.get(i).onCallback(this, null);
  }
  _endSelection();
 }
 /**
  * Does nothing when there is no highlighted entry.
  */
 protected void _confirmLoad()
 {
  if( CurrentEntry() != null )
  {
   m_levelSelected = CurrentEntry().OnTextValue();
   CurrentEntry().onSimulateMouseClick();
  }
 }
 /**
  * Notifies each cancel listener, then hides the menu; the recorded level choice is left as it
  * was.
  */
 protected void _cancelLoad()
 {
  if( OnSelectionCanceledCallback != null )
  {
   for(int i = 0; i < OnSelectionCanceledCallback.size(); i++)
    OnSelectionCanceledCallback.get(i).onCallback(this, null);
  }
  _endSelection();
 }
 
 
 public void registerLayer(FlxState _ownerState)
 {
  _ownerState.add(Layer());
 }
}
