/*
 * Fades a centred logo in and back out on black, then routes on. If the game API failed to
 * initialise it goes to SplashGameAPIError; otherwise it goes to SplashDisclamer when
 * MACRO.USE_DISCLAMER is set, or else to LauncherState. The fade-out's callback only sets m_bDone,
 * and update makes the choice on its next pass.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;

import SSS.API.GameAPIManager;
import SSS.Events.CallbackSimple;
import SSS.Tween.TweenManager;
import SSS.Tween.Tweenable;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxState;

import precompiler.MACRO;

public class SplashScreenState extends FlxState {

	FlxSprite m_logo;
	
	TweenManager m_tweenManager;
	
	boolean m_bDone = false;
	
	public void create()
	{
		FlxG.backColor = Color.Black();
		
		_build();
	}
	
	protected void _build()
	{
		m_tweenManager = new TweenManager();
		
		m_logo = new FlxSprite();
		m_logo.loadGraphic( FlxG.Content().LoadTexture2D("sss/textures/cinematics/ssslogo_draw"), false );
		
		m_logo.x = FlxG.width * 0.5f - m_logo.width * 0.5f;
		m_logo.y = FlxG.height * 0.5f - m_logo.height * 0.5f;
		
		m_logo.alpha( 0.0f );
		
		m_tweenManager.ToAlpha( (Tweenable)m_logo, 1.0f, 1.5f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null );
		// Carries m_splashDone, so the routing in update waits for this fade-out, which is offset
		// by 2.0 where the fade-in uses 0.
		m_tweenManager.ToAlpha( (Tweenable)m_logo, 0.0f, 1.5f, TweenManager.EaseType.EASE_INOUTSIN, 2.0f, m_splashDone );
		
		add( m_logo );
	}
	
	CallbackSimple m_splashDone = new CallbackSimple(){
		
		public void onCallback(Object _sender, Object _args){
			_splashDone(_sender,_args);
		}
	};
	
	protected void _splashDone( Object _sender, Object _e )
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
			// Check if the API initialized correctly
			if( !GameAPIManager.GameAPI().CorrectlyInitialized() ){
				
				FlxG.state( new SplashGameAPIError() );
			}
			else if(MACRO.USE_DISCLAMER){
				
				FlxG.state( new SplashDisclamer() );
			}else{
				
				FlxG.state( new LauncherState() );
			}
			
			// Reset so the routing runs only once, even if update is called again before the new
			// state takes over.
			m_bDone = false;
		}
	}

}
