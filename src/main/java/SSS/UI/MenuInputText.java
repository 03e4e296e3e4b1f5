/*
 * Shows a full-screen black overlay with a label near the top and an editable line of text at
 * mid-height, and lets the keyboard edit that text. The caller adds the sprites to a state with
 * registerLayer, starts a session with beginInput, and calls update each frame. Enter fires the
 * done listeners and Tab fires the canceled listeners, each with this object and null. Nothing
 * here hides the overlay on those keys, so a listener or the caller calls endInput to hide it and
 * read the final text.
 */
package SSS.UI;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.Events.CallbackSimple;
import SSS.Util.InputManager;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxState;
import org.caltavik.FlxText;

public class MenuInputText
{
	/**
	 * The listener lists are created on the first add, so null means none are registered; in that
	 * case Enter or Tab is consumed without any effect.
	 */
	ArrayList<CallbackSimple> OnInputDoneCallback	= null;
	public void addOnInputDoneCallback(CallbackSimple _callback) { if (OnInputDoneCallback==null) OnInputDoneCallback=new ArrayList<CallbackSimple>(); OnInputDoneCallback.add(_callback); }
	
	ArrayList<CallbackSimple> OnInputCanceledCallback	= null;
	public void addOnInputCanceledCallback(CallbackSimple _callback) { if (OnInputCanceledCallback==null) OnInputCanceledCallback=new ArrayList<CallbackSimple>(); OnInputCanceledCallback.add(_callback); }
	
	/**
	 * Working copy of the typed text; m_inputText is updated from it after each edit.
	 */
	protected String m_inputTextString="";
	
	protected boolean m_bVisible=false;
	public boolean Visible(){return m_bVisible;}
	
	FlxText m_inputText;
	FlxText m_labelText;
	FlxSprite m_background;
	
	/**
	 * The sprites start hidden, so nothing shows until beginInput, even after registerLayer.
	 */
	public MenuInputText()	
	{
		_buildMenu();
		_hide();
	}
	
	protected void _buildMenu()
	{
		m_background = new FlxSprite();
		m_background.createGraphic((int)FlxG.width, (int)FlxG.height, Color.Black());
		
		m_labelText = new FlxText(0,0,(int)FlxG.width);
		m_labelText.alignment=FlxText.FlxJustification.Center;
		m_labelText.text("");
				
		m_inputText = new FlxText(0,0,(int)FlxG.width);
		m_inputText.alignment=FlxText.FlxJustification.Center;
		m_inputText.text("");
		
		// A zero scroll factor pins the overlay to the screen whatever the camera position.
		m_background.scrollFactor=Vector2.Zero();
		m_labelText.scrollFactor=Vector2.Zero();
		m_labelText.y=10;
		
		m_inputText.scrollFactor=Vector2.Zero();
		m_inputText.y=FlxG.height*0.5f;
	}
	
	
	protected void _hide()
	{
		m_background.visible=false;
		m_labelText.visible=false;
		m_inputText.visible=false;
		m_bVisible=false;
	}
	protected void _show()
	{
		m_background.visible=true;
		m_labelText.visible=true;
		m_inputText.visible=true;
		m_bVisible=true;
	}
	
	
	
	public void registerLayer(FlxState _ownerState)
	{
		_ownerState.add(m_background);
		_ownerState.add(m_labelText);
		_ownerState.add(m_inputText);
	}
	
	

	public void beginInput(String _textDesc,String _inputInit)
	{
		m_labelText.text(_textDesc);
		m_inputTextString=_inputInit;
		m_inputText.text(_inputInit);
		_show();
	}
	
	public String endInput()
	{
		_hide();
		return m_inputTextString;
	}
	
	/**
	 * Handles at most one key action per call, in the order Enter, Tab, Backspace, then a typed
	 * character; m_bVisible is not checked here.
	 */
	public void update()
	{
		if(InputManager.IsNewKeyPress(Keys.Enter))
		{
			if (OnInputDoneCallback!=null)
			{
				for (int i=0;i<OnInputDoneCallback.size();i++)
					OnInputDoneCallback.get(i).onCallback(this,null);
				// Returning skips the remaining branches; a listener may already have called
				// endInput at this point.
				return;
			}
		}
		else if(InputManager.IsNewKeyPress(Keys.Tab))
		{
			if (OnInputCanceledCallback!=null)
			{
				for (int i=0;i<OnInputCanceledCallback.size();i++)
					OnInputCanceledCallback.get(i).onCallback(this,null);
				return;
			}
		}
		else
		if(InputManager.IsNewKeyPress(Keys.Back))
		{
			// Backspace
			if (m_inputTextString.length()>0)
			{
				// Drops the last character, so "abc" becomes "ab"; an empty string is left
				// unchanged.
				m_inputTextString=m_inputTextString.substring(0,m_inputTextString.length()-1);
				m_inputText.text(m_inputTextString);
			}
		}
		else
		{
			char key=InputManager.GetNewKeyboardReadableKeyPress();
			// A zero char means no readable key was newly pressed this frame.
			if (key!=0)
			{
				m_inputTextString+=key;
				m_inputText.text(m_inputTextString);
			}
		}
	}
	
}
