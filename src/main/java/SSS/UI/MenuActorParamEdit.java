/*
 * Overlay menu that lets the user step through every editable int, float and string parameter of
 * one actor's behaviours and retype each value from the keyboard. tweakActor collects the editable
 * parameters into m_listBehaviourParams and shows the overlay. After that, update must be called
 * every frame. It routes key presses into the m_paramValue text. Enter writes that text back to
 * the current behaviour and moves to the next entry, and Tab closes the menu. All the helpers
 * share the cursor m_behaviourParamId and the m_bEraseValue flag.
 */
package SSS.UI;

import Java.Tricks.ref;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Behaviour;
import SSS.BehaviourParameter;
import SSS.Util.InputManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

public class MenuActorParamEdit
{
	/**
	 * One editable parameter: which behaviour owns it, which typed dictionary it came from, and
	 * its key in that dictionary.
	 */
	class EditParam
	{
		/**
		 * Position of the owning behaviour in m_tweakingActor.Behaviours(), used as the index for
		 * every get and set call.
		 */
		public int m_index;
		public int m_type;//0 int 1 float 2 string
		public String m_name;
	}

	//frontend
	boolean m_bVisible;

	/**
	 * Also gates update(): while this is false, no input is read.
	 */
	public boolean Visible(){ return m_bVisible; }

	/**
	 * Group that receives the overlay sprites; it is supplied by the caller and only added to
	 * here.
	 */
	FlxGroup m_layer;

	/**
	 * Set by tweakActor; every text and parameter helper dereferences it, so none of them may run
	 * before the first tweakActor call.
	 */
	Actor m_tweakingActor;

	//frontend
	FlxSprite m_background;
	FlxText m_title;
	FlxText m_progression;
	FlxText m_paramId;
	FlxText m_paramValue;
	FlxText m_paramDesc;

	/**
	 * Used only to build the "behaviour n/total" label.
	 */
	int m_behaviourCount;
	ArrayList<EditParam> m_listBehaviourParams;
	/**
	 * Cursor into m_listBehaviourParams; Enter increments it, and reaching the list size ends the
	 * editing pass.
	 */
	int m_behaviourParamId;

	//user input value management
	boolean m_bEraseValue;
	/**
	 * Out parameter reused by each IsNewIntergerKeyPress call to receive the digit that was
	 * pressed.
	 */
	ref<Integer> HelperOutValue = new ref<Integer>(0);
	
	public MenuActorParamEdit(FlxGroup _layer)
	{
		m_bVisible = false;
		m_background = null;
		m_title = null;
		m_progression = null;
		m_paramId = null;
		m_paramValue = null;
		m_paramDesc = null;
		m_tweakingActor = null;
		m_behaviourCount = 0;
		m_listBehaviourParams = new ArrayList<EditParam>();
		m_behaviourParamId = 0;
		// True means the next digit typed replaces the displayed value instead of being appended
		// to it.
		m_bEraseValue = true;

		m_layer = _layer;

		// The sprites must exist before _showHide touches their visible flags.
		_buildMenu();
		_showHide(false);
	}
	
	protected void _buildMenu()
	{
		m_background = new FlxSprite();
		// A full-screen black sprite at 0.6 alpha dims the game behind the texts; zero scroll
		// factor keeps it fixed on screen while the camera moves.
		m_background.createGraphic((int)FlxG.width,(int)FlxG.height,Color.Black());
		m_background.scrollFactor = Vector2.Zero();
		m_background.alpha(0.6f);

		// The text lines are stacked 20 pixels apart, starting at the vertical middle of the
		// screen.
		float y = FlxG.height*0.5f;
		m_title = new FlxText(0, y, (int)FlxG.width);
		m_title.scrollFactor = Vector2.Zero();
		m_title.text("Title");

		y += 20.f;
		m_progression = new FlxText(0, y, (int)FlxG.width);
		m_progression.scrollFactor = Vector2.Zero();
		m_progression.text("Progression");

		y += 20.f;
		m_paramId = new FlxText(0, y, (int)FlxG.width);
		m_paramId.scrollFactor = Vector2.Zero();
		m_paramId.text("ParamId");

		y += 20.f;
		m_paramValue = new FlxText(0, y, (int)FlxG.width);
		m_paramValue.scrollFactor = Vector2.Zero();
		m_paramValue.text("ParamValue");

		y += 20.f;
		m_paramDesc = new FlxText(0, y, (int)FlxG.width);
		m_paramDesc.scrollFactor = Vector2.Zero();
		m_paramDesc.text("ParamDesc");

		// Members are drawn in the order they are added, so the background goes first and the
		// texts are drawn over it.
		m_layer.add(m_background);
		m_layer.add(m_progression);
		m_layer.add(m_paramId);
		m_layer.add(m_paramValue);
		m_layer.add(m_paramDesc);
	}

	protected void _showHide(boolean _bVisible)
	{
		m_bVisible = _bVisible;
		m_background.visible = _bVisible;
		m_progression.visible = _bVisible;
		m_paramId.visible = _bVisible;
		m_paramValue.visible = _bVisible;
		m_paramDesc.visible = _bVisible;
	}

	//first step 
	public void tweakActor(Actor _actor)
	{
		m_tweakingActor = _actor;
		m_bEraseValue = true;
		// An actor without behaviour parameters gets a red flash instead of the menu.
		if(m_tweakingActor.HasBehavioursParams())
		{
			m_behaviourCount = _actor.Behaviours().size();
			_initBehaviourParamList();
			_updateTexts();
			_showHide(true);
		}
		else 
		{
			FlxG.flash.start(Color.Red());
			_showHide(false);
		}
	}

	protected void _updateTexts()
	{
		// The list entry stores the behaviour's index, so labels and values are looked up through
		// that index rather than through the cursor.
		int behaviourID = m_listBehaviourParams.get(m_behaviourParamId).m_index;

		// For example, cursor 1 in a list of 5 gives " (param 2/5)".
		String paramCounter = " (param " + (int)(m_behaviourParamId+1) + "/" + (int)m_listBehaviourParams.size() + ")"; 
		
		m_title.text("Edit params for " + m_tweakingActor.FriendlyName());
		m_progression.text("Behaviour " + m_tweakingActor.Behaviours().get(behaviourID).Id() + " (behaviour " + (int)(behaviourID+1) + "/" + (int)m_behaviourCount + ")" + paramCounter);
		if(m_behaviourParamId < m_listBehaviourParams.size())
		{
			m_paramId.text("<" + _getTypeStringDependingTypeId(m_listBehaviourParams.get(m_behaviourParamId).m_type) + "> " + m_listBehaviourParams.get(m_behaviourParamId).m_name);
			m_paramValue.text( _getParamValueDependingTypeId(behaviourID,m_listBehaviourParams.get(m_behaviourParamId).m_type, m_listBehaviourParams.get(m_behaviourParamId).m_name));
			m_paramDesc.text("Desc: " + _getParamDescription(behaviourID,m_listBehaviourParams.get(m_behaviourParamId).m_name));
		}
	}

	protected void _validateCurrentParams()
	{
		// Sends the typed text, as shown, to the setter; parsing and change detection happen
		// there.
		_setParamValueDependingTypeId(
			m_listBehaviourParams.get(m_behaviourParamId).m_index, 
			m_listBehaviourParams.get(m_behaviourParamId).m_type, 
			m_listBehaviourParams.get(m_behaviourParamId).m_name, 
			m_paramValue.text());
	}

	protected String _getParamDescription(int _behaviourID, String _paramId)
	{
		return m_tweakingActor.Behaviours().get(_behaviourID).getParameterDescription(_paramId);
	}

	protected String _getParamValueDependingTypeId(int _behaviourIndex, int _typeId, String _paramId)
	{
		if( _typeId == 0 )
			return Integer.toString(m_tweakingActor.Behaviours().get(_behaviourIndex).getIntParameter(_paramId));
		else if( _typeId == 1 )
			return Float.toString(m_tweakingActor.Behaviours().get(_behaviourIndex).getFloatParameter(_paramId));
		else if( _typeId == 2 )
			return m_tweakingActor.Behaviours().get(_behaviourIndex).getStringParameter(_paramId);
		// Reached only for a type code other than 0, 1 or 2.
		return "error";
	}

	protected void _setParamValueDependingTypeId(int _behaviourId, int _typeId, String _paramId, String _paramValue)
	{
		if( _typeId == 0 )
		{
			int oldValue = m_tweakingActor.Behaviours().get(_behaviourId).getIntParameter(_paramId);
			int newValue = oldValue;
			// Unparseable text such as "-" or "" keeps the old value, so nothing is written.
			try { newValue = Integer.parseInt(_paramValue); } catch (NumberFormatException e) { }
			// The setter is called only when the parsed value differs from the stored one.
			if( oldValue != newValue)
				m_tweakingActor.Behaviours().get(_behaviourId).setIntParameter(_paramId,newValue);
		}
		if( _typeId == 1 )
		{
			float oldValue = m_tweakingActor.Behaviours().get(_behaviourId).getFloatParameter(_paramId);
			float newValue = oldValue;
			// Float.parseFloat accepts "3." as 3.0, so a trailing dot typed by the user still
			// commits.
			try { newValue = Float.parseFloat(_paramValue); } catch (NumberFormatException e) { }
			if( oldValue != newValue)
				m_tweakingActor.Behaviours().get(_behaviourId).setFloatParameter(_paramId,newValue);
		}
		if( _typeId == 2 )
		{
			String oldValue = m_tweakingActor.Behaviours().get(_behaviourId).getStringParameter(_paramId);
			String newValue = _paramValue;
			// A string parameter is always overwritten with the raw text when it differs,
			// including with an empty string.
			if( !oldValue.equals(newValue))
				m_tweakingActor.Behaviours().get(_behaviourId).setStringParameter(_paramId,newValue);
		}
	}

	protected String _getTypeStringDependingTypeId(int _typeId)
	{
		if( _typeId == 0 )
			return "int";
		if( _typeId == 1 )
			return "float";
		if( _typeId == 2 )
			return "string";
		return "none";
	}

	protected void _initBehaviourParamList()
	{
		// Clears the entries left over from a previously tweaked actor.
		m_listBehaviourParams.clear();

		for( int i = 0; i < m_tweakingActor.Behaviours().size(); i++)
		{
			Behaviour b = m_tweakingActor.Behaviours().get(i);
			if(b.HasParam())
			{
				//ints
				if( b.IntParamsDictionary() != null )
				{
					Iterator it = b.IntParamsDictionary().entrySet().iterator();
			    	while (it.hasNext()) 
			    	{
				        Map.Entry<String, BehaviourParameter<Integer>> paramInt = (Entry<String, BehaviourParameter<Integer>>)it.next();
				        BehaviourParameter<Integer> param = paramInt.getValue();
				        // Parameters not marked editable never enter the list, so the user never
				        // visits them.
				        if(param.isEditable())
				        {
				        	EditParam eparam = new EditParam();
				        	eparam.m_index = i;
				        	eparam.m_type = 0;
				        	eparam.m_name = paramInt.getKey();
				        	m_listBehaviourParams.add(eparam);
				        }
					}
				}

				//floats
				if( b.FloatParamsDictionary() != null )
				{
					Iterator it = b.FloatParamsDictionary().entrySet().iterator();
			    	while (it.hasNext()) 
			    	{
				        Map.Entry<String, BehaviourParameter<Float>> paramFloat = (Entry<String, BehaviourParameter<Float>>)it.next();
				        BehaviourParameter<Float> param = paramFloat.getValue();
				        if(param.isEditable())
				        {
				        	EditParam eparam = new EditParam();
				        	eparam.m_index = i;
				        	eparam.m_type = 1;
				        	eparam.m_name = paramFloat.getKey();
				        	m_listBehaviourParams.add(eparam);
				        }
				    }
				}
				//strings
				if( b.StringParamsDictionary() != null )
				{
					Iterator it = b.StringParamsDictionary().entrySet().iterator();
			    	while (it.hasNext()) 
			    	{
				        Map.Entry<String, BehaviourParameter<String>> paramString = (Entry<String, BehaviourParameter<String>>)it.next();
				        BehaviourParameter<String> param = paramString.getValue();
				        if(param.isEditable())
				        {
				        	EditParam eparam = new EditParam();
				        	eparam.m_index = i;
				        	eparam.m_type = 2;				        
				        	eparam.m_name = paramString.getKey();
				        	m_listBehaviourParams.add(eparam);
				        }
				    }
				}

				// The sort runs after each behaviour that has parameters, so the final visiting
				// order is EditParamComparator's order over the whole list, not the dictionaries'
				// iteration order.
				if( m_listBehaviourParams != null && m_listBehaviourParams.size() > 0)
					Collections.sort(m_listBehaviourParams, new EditParamComparator());

				// Each edit pass restarts at the first sorted entry.
				m_behaviourParamId = 0;
			}
		}
	}

	//auto update
	public void update()
	{
		if( Visible() )
		{
			// Tab closes the menu without committing the text on screen and without notifying the
			// actor.
			if(InputManager.IsNewKeyPress(Keys.Tab))
			{
				FlxG.flash.start(Color.White());
				_showHide(false);
			}
			else if( InputManager.IsNewKeyPress(Keys.Enter) )
			{
				_validateCurrentParams();
				// Commits the current parameter before advancing; erase is re-armed so the next
				// parameter's first digit replaces its shown value.
				m_behaviourParamId++;
				m_bEraseValue = true;
				if( m_behaviourParamId < m_listBehaviourParams.size() )
					_updateTexts();
				else
				{
					// The actor is notified once, after the last parameter is committed, and not
					// after each individual edit.
					m_tweakingActor.notifyBehavioursParameterChanges();
					_showHide(false);
				}
			}
	   		else _handleInputDependingParamType();

		}
	}

	protected void _handleInputDependingParamType()
	{
		// Backspace is checked before the type dispatch, so it works for every type.
		int type = m_listBehaviourParams.get(m_behaviourParamId).m_type;
		if(InputManager.IsNewKeyPress(Keys.Back))
		{
			// After a backspace, later digits are appended to the trimmed text instead of
			// replacing it.
			m_bEraseValue = false;
			if( m_paramValue.text().length() > 0 )
				m_paramValue.text( m_paramValue.text().substring(0,m_paramValue.text().length() - 1));

		}
		else if( type == 0)
		{
			_handleIntegerTyping();
		}
		else if( type == 1)
		{
			_handleFloatTyping();
		}
		else if( type == 2)
		{
			_handleStringTyping();
		}
	}
	
	protected void _handleIntegerTyping()
	{								
		int value = 0;
		if( InputManager.IsNewIntergerKeyPress(HelperOutValue) )
		{	
			value = HelperOutValue.get();
			// On the first digit after a parameter is shown, this clears the old value, so typing
			// 7 over "120" gives "7".
			_updateEraseFlag();
			m_paramValue.text(m_paramValue.text() + value);
		}
		else if( InputManager.IsNewMinusKeyPress())
		{
			// Minus does not prepend a sign; it replaces the whole field with "-".
			m_paramValue.text("-");
		}			
	}

	/**
	 * Same digit and minus handling as integers; a dot is appended only to non-empty text that has
	 * no dot yet, so "12" becomes "12." and a second dot is ignored.
	 */
	protected void _handleFloatTyping()
	{
		int value = 0;
		if( InputManager.IsNewIntergerKeyPress(HelperOutValue) )
		{
			value = HelperOutValue.get();
			_updateEraseFlag();
			m_paramValue.text(m_paramValue.text() + value);
		}
		else if( InputManager.IsNewMinusKeyPress())
		{
			m_paramValue.text("-");			
		}
		else if( InputManager.IsNewFloatDotKeyPress() && m_paramValue.text().length() > 0
			&& !m_paramValue.text().contains("."))
			{	m_paramValue.text(m_paramValue.text() + ".");}
	}

	protected void _handleStringTyping()
	{
		// A zero char means no character key was pressed this frame, and digits are then tried
		// instead.
		char c = InputManager.IsNewCharKeyPress(true);
		int integer = 0;
		// String typing never clears the field first, so characters are appended to the current
		// value.
		if( c != 0)
			m_paramValue.text(m_paramValue.text() + c);
		else if( InputManager.IsNewIntergerKeyPress(HelperOutValue) )
		{
			integer = HelperOutValue.get();
			m_paramValue.text(m_paramValue.text() + integer);
		}
	}

	/**
	 * One-shot flag: the first call clears the field, and later calls leave it alone until Enter
	 * or tweakActor re-arms it.
	 */
	protected void _updateEraseFlag()
	{
		if( m_bEraseValue )
		{
			m_paramValue.text("");
			m_bEraseValue = false;
		}
	}

}
