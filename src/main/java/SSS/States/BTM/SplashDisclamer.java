/*
 * Shows a timed notice screen: a yellow title and a centred multi-line body fade in together, then
 * fade out, and the end of the title's fade-out moves the game to LauncherState. _build queues
 * every tween up front and update advances them each frame. The title's completion callback only
 * raises m_bDone, and update acts on that flag in its next pass.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;

import SSS.Events.CallbackSimple;
import SSS.Tween.TweenManager;
import SSS.Tween.Tweenable;
import SSS.Util.MultipleLinesText;

import org.caltavik.FlxG;
import org.caltavik.FlxState;
import org.caltavik.FlxText;

public class SplashDisclamer extends FlxState {

	FlxText m_Disclamer;
	MultipleLinesText m_DisclamerContent;
	
	TweenManager m_tweenManager;
	
	boolean m_bDone = false;
	
	/**
	 * Fractions of FlxG.height where the title and body centres sit; on a 720-pixel-high screen
	 * the title centre lands at 144 and the body at 360.
	 */
	static float PercTitleH = 0.2f;
	static float PercTextH = 0.5f;
	
	static float Duration = 10.0f;
	
	static String MessageContent = "This is a playable tech demo crafted to check performances and chase bugs." +
								  "[r]It does'nt reflect the full game experience of Blocks That Matter." +
								  "[r]For any report or suggestion, use contact@studio.example";
	
	public void create()
	{
		FlxG.backColor = Color.Black();
		
		_build();
	}
	
	protected void _build()
	{
		m_tweenManager = new TweenManager();
		
		m_Disclamer = new FlxText(0, 0, FlxG.width ); 
		m_Disclamer.text("IMPORTANT NOTE");
		m_Disclamer.scale(5f);
		// Centres the title horizontally, and vertically on the PercTitleH line, by subtracting
		// half of its own size.
		m_Disclamer.x = FlxG.width * 0.5f - m_Disclamer.width * 0.5f;
		m_Disclamer.y = FlxG.height * PercTitleH - m_Disclamer.height * 0.5f;
		m_Disclamer.color( Color.YellowSub() );
		
		m_Disclamer.alpha( 0.0f );
		
		m_DisclamerContent = new MultipleLinesText();
		m_DisclamerContent.Justification( FlxText.FlxJustification.Center );
		m_DisclamerContent.initAttributes( MessageContent, Color.White(), FlxG.width * 0.5f, FlxG.height * PercTextH, 2, 0, 6.0f );
		
		m_tweenManager.ToAlpha( (Tweenable)m_Disclamer, 1.0f, 1.5f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null );
		// Only this fade-out carries m_splashDone, so the state switch is timed by the title and
		// not the body; it passes Duration where the fade-in passes 0.
		m_tweenManager.ToAlpha( (Tweenable)m_Disclamer, 0.0f, 1.5f, TweenManager.EaseType.EASE_INOUTSIN, Duration, m_splashDone );

		m_tweenManager.ToAlpha( (Tweenable)m_DisclamerContent, 1.0f, 1.5f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null );
		m_tweenManager.ToAlpha( (Tweenable)m_DisclamerContent, 0.0f, 1.5f, TweenManager.EaseType.EASE_INOUTSIN, Duration, (CallbackSimple)null );
		
		add( m_Disclamer );		
		add( m_DisclamerContent );		
	}
	
	CallbackSimple m_splashDone = new CallbackSimple(){
		
		public void onCallback(Object _sender, Object _args){
			_splashDone(_sender,_args);
		}
	};
	
	protected void _splashDone(Object _sender, Object _e )
	{
		m_bDone = true;
	}
	
	public void destroy()
	{
		super.destroy();
	}
	
	public void update()
	{
		super.update();
		
		m_tweenManager.update();
		
		if( m_bDone )
		{
			FlxG.state( new LauncherState() );
			// Cleared after the switch so that later updates do not request another LauncherState.
			m_bDone = false;
		}
	}

}
