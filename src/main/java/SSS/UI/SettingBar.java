/*
 * One labelled horizontal bar that edits a single entry of FlxG.ArrayScreenCorrections, chosen by
 * the enum's ordinal. It reads the current value at construction and builds a label, a black
 * background and a blue fill in the given layer. While active, holding the stick moves the value
 * within min..max at a fixed rate, and button Y restores the default. Each change resizes the fill
 * and writes the value back to the shared array, so the screen correction follows the bar at once.
 */
package SSS.UI;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;

import SSS.Util.InputManager;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

public class SettingBar
{
	
	FlxText m_text;
	FlxSprite m_barBackground;
	FlxSprite m_barForeGround;
	
	FlxG.eScreenCorrection m_associatedValue;
	
	/**
	 * m_value is the live setting; m_min and m_max bound it and also set the fill fraction.
	 */
	float m_value,m_defaultValue,m_min,m_max;
	FlxGroup m_layer;
	
	boolean m_bActive=false;
	
	float m_centerx,m_centery;
	
	
	
	public SettingBar(FlxG.eScreenCorrection _associatedValue,float _min,float _max,FlxGroup _layer,float _centerx,float _centery,float _defaultValue)
	{
		m_associatedValue	= _associatedValue;
		m_layer				= _layer;
		m_min				= _min;
		m_max				= _max;
		m_centerx			= _centerx;
		m_centery			= _centery;
		m_defaultValue		= _defaultValue;
		
		// Init value depending on the associated screen correction
		m_value = FlxG.ArrayScreenCorrections[m_associatedValue.ordinal()];
		_build();
	}
	
	protected void _build()
	{
		// Init text
		String text;
		
		text="none";
		switch(m_associatedValue)
		{
		case Scale:			text="Screen Size";break;
		case Saturation:	text="Saturation";break;
		case Contrast:		text="Constrast";break;
		case Brightness:	text="Brightness";break;
		case RedBalance:	text="Red Color Balance";break;
		case BlueBalance:	text="Blue Color Balance";break;
		case GreenBalance:	text="Green Color Balance";break;
		default:			break;
		}
		m_text=new FlxText(0,0,(int)FlxG.width,text);
		m_text.alignment=FlxText.FlxJustification.Center;
		// The label is as wide as the screen, so with a center at half width it starts at x 0.
		m_text.x=m_centerx-m_text.width*0.5f;
		m_text.y=m_centery-m_text.height*0.5f;
		
		// Init bar background
		m_barBackground = new FlxSprite();
		// The background is a quarter of the screen wide and twice the label height, centred on
		// the label's centre.
		m_barBackground.createGraphic((int)(FlxG.width*0.25f),(int)(m_text.height*2.f),Color.Black());
		m_barBackground.scrollFactor=Vector2.Zero();
		m_barBackground.x=m_text.x+m_text.width*0.5f-m_barBackground.width*0.5f;
		m_barBackground.y=m_text.y+m_text.height*0.5f-m_barBackground.height*0.5f;
		
		// Init bar foreground
		m_barForeGround = new FlxSprite();
		// The fill starts zero wide and is 80% of the background height; _refreshProgressBar sets
		// its width.
		m_barForeGround.createGraphic(0,(int)(m_barBackground.height-m_barBackground.height*0.2f),Color.RoyalBlue());
		m_barForeGround.scrollFactor=Vector2.Zero();
		
		
		// Add all to the layer
		m_layer.add(m_barBackground);
		m_layer.add(m_barForeGround);
		m_layer.add(m_text);
		
		// Sizes the fill for the initial value straight away.
		_refreshProgressBar();
	}
	
	
	/**
	 * Only the active bar responds to input, and a red label marks it.
	 */
	public void setActive(boolean _bActive)
	{
		m_bActive=_bActive;
		if (_bActive)
		{
			m_text.color(Color.Red());
		}
		else
		{
			m_text.color(Color.White());
		}
	}
	
	
	// Refresh the progress bar
	protected void _refreshProgressBar()
	{
		m_barForeGround.x=m_barBackground.x;
		m_barForeGround.y=m_barBackground.y+m_barBackground.height*0.5f-m_barForeGround.height*0.5f;
		
		
		// Fraction of the range; e.g. 1.0 in 0 to 2.5 gives 0.4 of the background width, and a
		// colour balance at 0 in -0.5 to 0.5 gives half.
		float perc=(m_value-m_min)/(m_max-m_min);
		m_barForeGround.width=perc*m_barBackground.width;
		
	}
	
	public void update()
	{
		
		// At 0.1 per second, sweeping the full 0 to 2.5 Saturation range takes 25 seconds of
		// holding.
		float factor=0.1f; // value change per second
		if (m_bActive)
		{
			
			boolean refresh=false;
			
			float step=0;
			// Left takes priority if both directions are held.
			if (InputManager.IsButtonDown(Buttons.LeftThumbstickLeft))
			{
				step=-FlxG.elapsed*factor;
			}
			else if (InputManager.IsButtonDown(Buttons.LeftThumbstickRight))
			{
				step=FlxG.elapsed*factor;
			}
			
			if (InputManager.IsNewButtonPress(Buttons.Y))
			{
				m_value=m_defaultValue;
				refresh=true;
				// Clearing the step stops a held stick from moving the value away from the default
				// in the same frame.
				step=0;
			}
			
			if (step!=0)
			{
				m_value+=step;
				
				if (m_value>m_max) m_value=m_max;
				else if (m_value<m_min) m_value=m_min;
				
				refresh=true;
			}
			
			if (refresh)
			{
				_refreshProgressBar();
				// The shared array is only written when the value changed or was reset.
				FlxG.ArrayScreenCorrections[m_associatedValue.ordinal()]=m_value;
			}
		}
	}
	
	public void showHide(boolean _bShow)
	{
		m_text.visible=_bShow;
		m_barBackground.visible=_bShow;
		m_barForeGround.visible=_bShow;
	}
}
