/*
 * Holds one text string; when it is flagged as a button definition, getText replaces each
 * bracketed button tag such as "[A]" with the friendly button name from the TextDataBase
 * singleton. The static table maps each tag string to its Buttons value.
 */
package SSS.Managers.BTM.Text;

import Microsoft.Xna.Framework.Input.Buttons;

import SSS.Managers.BTM.TextDataBase;

import java.util.HashMap;
import java.util.Map;

public class TextDataBaseItem
{
	//used by tag ButtonDef
	protected static HashMap<String, Buttons> ButtonDefToButtons = new HashMap<String, Buttons>() {
		private static final long serialVersionUID = 1L;
		{
		put("[A]", Buttons.A);
		put("[X]", Buttons.X);
		put("[Y]", Buttons.Y);
		put("[B]", Buttons.B);
		put("[RB]", Buttons.RightShoulder);
		put("[RT]", Buttons.RightTrigger);
		put("[LB]", Buttons.LeftShoulder);
		put("[LT]", Buttons.LeftTrigger);		
		put("[DPU]", Buttons.DPadUp);
		put("[DPD]", Buttons.DPadDown);
		put("[DPL]", Buttons.DPadLeft);
		put("[DPR]", Buttons.DPadRight);
		put("[RTU]", Buttons.RightThumbstickUp);
		put("[RTD]", Buttons.RightThumbstickDown);
		put("[RTL]", Buttons.RightThumbstickLeft);
		put("[RTR]", Buttons.RightThumbstickRight);
		put("[LTU]", Buttons.LeftThumbstickUp);
		put("[LTD]", Buttons.LeftThumbstickDown);
		put("[LTL]", Buttons.LeftThumbstickLeft);
		put("[LTR]", Buttons.LeftThumbstickRight);
		put("[SRT]", Buttons.Start);
		put("[BCK]", Buttons.Back);
		put("[LS]", Buttons.LeftStick);
		put("[RS]", Buttons.RightStick);
		put("[BB]", Buttons.BigButton);
		}};	
		
	String m_text;
	/**
	 * When true, getText replaces button tags; otherwise it returns the text unchanged.
	 */
	boolean m_bButtonDef;
		
	public TextDataBaseItem(String _text, boolean _bButtonDef)
	{
		m_text = _text;
		m_bButtonDef = _bButtonDef;	
	}	
	
	public String getText()
	{
		if(m_bButtonDef)
		{
			// Tags are tested against m_text but replaced in the copy, so m_text is never changed
			// and each call builds the result again.
			String copy = m_text;
			for ( Map.Entry<String, Buttons> tag : ButtonDefToButtons.entrySet() ) 
			{
				if ( m_text.contains(tag.getKey()) )
				{
					// String.replace replaces every occurrence of the tag, and the same true flag
					// is passed for every button.
					copy = copy.replace(tag.getKey(), TextDataBase.Instance()
							.getFriendlyButtonName(tag.getValue(), true));	
				}
			}
			return copy;
		}
		else
			return m_text;
	}
}
