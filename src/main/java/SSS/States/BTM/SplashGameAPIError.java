/*
 * Shows a blocking error screen: a red title and a centred body fade in, a prompt appears later
 * and keeps pulsing, and any button or mouse press fades to black and then exits the game. _build
 * queues every tween once, and update advances them and polls input. The fade listener calls
 * _onQuitGame when the fade ends. No other state is reached from here; the only way out is
 * Game.Exit.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;

import SSS.Events.CallbackSimple;
import SSS.Tween.TweenManager;
import SSS.Tween.Tweenable;
import SSS.Util.InputManager;
import SSS.Util.MultipleLinesText;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxState;
import org.caltavik.FlxText;

public class SplashGameAPIError extends FlxState {

	FlxText m_Disclamer;
	MultipleLinesText m_DisclamerContent;
	
	TweenManager m_tweenManager;
	
	FlxText m_txtPress;
	
	boolean m_bDone = false;
	
	static float PercTitleH = 0.2f;
	static float PercTextH = 0.5f;
	
	static float Duration = 10.0f;
	
	static String MessageContent = "An error occured with your Game API."+
								   "[r]Please check that your digital distribution platform is running or force a restart.";
	
	public void create()
	{
		FlxG.backColor = Color.Black();
		
		_build();
	}
	
	protected void _build()
	{
		m_tweenManager = new TweenManager();
		
		m_Disclamer = new FlxText(0, 0, FlxG.width ); 
		m_Disclamer.text("ERROR");
		m_Disclamer.scale(5f);
		m_Disclamer.x = FlxG.width * 0.5f - m_Disclamer.width * 0.5f;
		m_Disclamer.y = FlxG.height * PercTitleH - m_Disclamer.height * 0.5f;
		m_Disclamer.color( Color.Red() );
		
		// Starts fully transparent; the first tween below raises it to 1.
		m_Disclamer.alpha( 0.0f );

		m_txtPress = new FlxText(0, 0, FlxG.width );
		m_txtPress.visible = true;
		m_txtPress.alpha( 0.0f );
		m_txtPress.text("Press anything to quit");
		m_txtPress.x = FlxG.width * 0.5f - m_txtPress.width * 0.5f;
		m_txtPress.y = FlxG.height * 0.85f - m_txtPress.height * 0.5f;	
		m_txtPress.scale(1.5f);
		
		m_DisclamerContent = new MultipleLinesText();
		m_DisclamerContent.Justification( FlxText.FlxJustification.Center );
		m_DisclamerContent.initAttributes( MessageContent, Color.White(), FlxG.width * 0.5f, FlxG.height * PercTextH, 2, 0, 6.0f );
		
		m_tweenManager.ToAlpha( (Tweenable)m_Disclamer, 1.0f, 1.5f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null );
		
		m_tweenManager.ToAlpha( (Tweenable)m_DisclamerContent, 1.0f, 1.5f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null );
		
		// The prompt stays hidden until this bounce fade-in, offset by 6.5 where the title uses 0.
		// The looping tween after it, offset by 7.0, then keeps moving its alpha toward 0.2.
		m_tweenManager.ToAlpha( (Tweenable)m_txtPress, 1.0f, 0.8f, TweenManager.EaseType.EASE_OUTBOUNCE, 6.5f, (CallbackSimple)null );
		
		m_tweenManager.ToAlpha( m_txtPress, 0.2f, 1.0f, TweenManager.EaseType.EASE_INOUTSIN, 7.0f, TweenManager.LoopType.Loop );
		
		add( m_Disclamer );		
		add( m_DisclamerContent );		
		add( m_txtPress );		
	}
	
	public void destroy()
	{
		super.destroy();
	}
	
	public void update()
	{
		super.update();
		
		m_tweenManager.update();
		
		// m_bDone makes only the first press count, so further input during the fade neither
		// restarts it nor queues a second exit.
		if( (InputManager.IsAnyButtonPress( true ) || InputManager.IsAnyMouseButtonPress() ) 
				&& !m_bDone )
		{
			m_bDone = true;
			
			FlxG.fade.start( Color.Black() , 1.0f, _onQuitGameListener, true, true );
		}
	}
	
	FlxFadeListener _onQuitGameListener = new FlxFadeListener(){

		public void fadeComplete(Object _sender, Object _e)
		{
	    	_onQuitGame(_sender, _e );
		}
    };
    
    protected void _onQuitGame(Object _sender, Object _e )
    {
    	// Reached only through the fade listener, once the screen has faded to black.
    	FlxG.Game.Exit();
    }

	
}
