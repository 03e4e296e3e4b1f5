/*
 * Builds seven adjustment bars for the global screen corrections and drives gamepad navigation
 * between them. Moving the stick up or down changes which bar is active, with wrap-around, and
 * only the active bar reacts to left and right in its own update. Pressing button A notifies the
 * validation listeners, and showHide toggles all bars together. Each bar adds its sprites to the
 * shared layer passed to the constructor.
 */
package SSS.UI;

import Microsoft.Xna.Framework.Input.Buttons;

import SSS.Events.CallbackSimple;
import SSS.Util.InputManager;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;

public class MenuSettingBars
{
	protected ArrayList<CallbackSimple> OnMenuValidation		=null;
	public void addOnMenuValidation(CallbackSimple _callback) { if (OnMenuValidation==null) OnMenuValidation=new ArrayList<CallbackSimple>();OnMenuValidation.add(_callback); }
	
	SettingBar[] m_settingBars;
	/**
	 * Index of the active bar, kept in 0..6 by the wrap-around in update.
	 */
	int m_curBarId=0;

	FlxGroup m_layer;
	
	boolean m_bVisible=true;
	public boolean Visible(){return m_bVisible;}
	
	public MenuSettingBars(FlxGroup _layer)
	{
		// The layer must be stored before _addBar runs, since each SettingBar adds its sprites to
		// it while it is being constructed.
		m_layer = _layer;
		float barcx=FlxG.width*0.5f;
		float barcy=FlxG.height*0.25f;
		
		m_settingBars	= new SettingBar[7];
		
		// Rows are stacked 30 pixels apart starting at a quarter of screen height; the last three
		// arguments are min, max and default, e.g. Saturation 0 to 2.5 defaulting to 1, and colour
		// balances -0.5 to 0.5 defaulting to 0.
		_addBar(FlxG.eScreenCorrection.Saturation	,0,barcx,barcy,0.f	,2.5f,1.f);barcy+=30;
		_addBar(FlxG.eScreenCorrection.Scale		,1,barcx,barcy,.5f	,1.5f,1.f);barcy+=30;
		_addBar(FlxG.eScreenCorrection.Brightness	,2,barcx,barcy,.1f	,1.5f,1.f);barcy+=30;
		_addBar(FlxG.eScreenCorrection.Contrast		,3,barcx,barcy,.1f	,1.5f,1.f);barcy+=30;
		_addBar(FlxG.eScreenCorrection.RedBalance	,4,barcx,barcy,-.5f	,.5f,0.f);barcy+=30;
		_addBar(FlxG.eScreenCorrection.GreenBalance	,5,barcx,barcy,-.5f	,.5f,0.f);barcy+=30;
		_addBar(FlxG.eScreenCorrection.BlueBalance	,6,barcx,barcy,-.5f	,.5f,0.f);barcy+=30;
		
		// Slot 0 starts as the active bar.
		_setCurrentBarActive(true);
	}
	
	protected void _setCurrentBarActive(boolean _bActive)
	{
		m_settingBars[m_curBarId].setActive(_bActive);
	}
	
	protected void _addBar(FlxG.eScreenCorrection _idType,int _slot,float _centerx,float _centery,float _min,float _max,float _default)
	{
		SettingBar bar = new SettingBar(_idType,_min,_max,m_layer,_centerx,_centery,_default);
		m_settingBars[_slot]=bar;
	}
	
	
	public void update()
	{
		
		if (InputManager.IsNewButtonPress(Buttons.A))
		{
			// Complete menu process
			if (OnMenuValidation!=null)
			{
				for (int i=0;i<OnMenuValidation.size();i++)
					OnMenuValidation.get(i).onCallback(this,null);
			}
		}
		else
		{
			boolean leftRight=InputManager.IsButtonDown(Buttons.LeftThumbstickLeft) || InputManager.IsButtonDown(Buttons.LeftThumbstickRight);
			// The selection only moves while the stick is not held left or right, so adjusting a
			// value does not also jump to another bar.
			if (leftRight==false)
			{
				
				if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickDown))
				{
					// The old bar is deactivated before the index moves, so exactly one bar stays
					// active; moving down from the last slot wraps to 0, and moving up from 0
					// wraps to the last slot.
					_setCurrentBarActive(false);
					m_curBarId++;
					if (m_curBarId>=m_settingBars.length)
						m_curBarId=0;
					_setCurrentBarActive(true);
					
				}
				else if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickUp))
				{
					_setCurrentBarActive(false);
					m_curBarId--;
					if (m_curBarId<0)
						m_curBarId=m_settingBars.length-1;
					_setCurrentBarActive(true);
				}
				
			}
		}
		// Runs even on the frame A is pressed; SettingBar.update ignores input unless that bar is
		// active.
		m_settingBars[m_curBarId].update();
	}
	
	public void showHide(boolean _bShow)
	{
		m_bVisible=_bShow;
		for (int i=0;i<m_settingBars.length;i++)
			m_settingBars[i].showHide(_bShow);
	}
}
