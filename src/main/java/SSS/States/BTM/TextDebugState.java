/*
 * Shows one sample text line, tripled in scale, placed at mid-height across the full screen width
 * on black; nothing changes after create.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;

import org.caltavik.FlxG;
import org.caltavik.FlxState;
import org.caltavik.FlxText;

public class TextDebugState extends FlxState {

	FlxText m_text;
	
	public TextDebugState() {}	
	
	public void create()
	{
		FlxG.backColor = Color.Black();

		_build();
	}
	
	protected void _build()
	{
		m_text = new FlxText( 0, FlxG.height * 0.5f, 1.0f*FlxG.width, "A sample text" );
		m_text.scale( 3.0f );
		
		add( m_text );
	}
	
	public void destroy()
	{
		super.destroy();
	}
	
	public void update()
	{
		super.update();
	}

}
