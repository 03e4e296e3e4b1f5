/*
 * Builds a test scene from content and the ResourcesLibrary: an animated sprite sheet, two
 * stone-block actors, a menu logo and a small slime actor. The logo gets a ping-pong scale tween,
 * which update advances each frame.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Tween.TweenManager;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxState;

public class Test01 extends FlxState {
	
	FlxSprite m_sprite;
	
	Actor m_actorStone01;
	Actor m_actorStone02;
	
	Actor m_slime;
	FlxSprite m_logo;
	
	final float SlimeSpeed = 150.0f;
	
	TweenManager m_tweenManager;
	
	public void create()
	{
		FlxG.backColor = Color.Black();
		
		_build();
	}
	
	protected void _build()
	{
		// Loaded before any InstanciateActor call below, which asks the library for actors by
		// name.
		ResourcesLibrary.Instance().LoadResources();
		
		//------------------------------------------------------------------------		
		// SPRITEs
		{
			m_sprite = new FlxSprite();
			// Animated sheet cut into frames 256 pixels wide; frames 0 to 3 then play as a looping
			// idle at 10 frames per second.
			m_sprite.loadGraphic( FlxG.Content().LoadTexture2D("sss/textures/slime_run_fire_big_ex"), true, false, 256);
			
			m_sprite.addAnimation("idle", new int[]{0,1,2,3}, 10, true);
			m_sprite.play("idle");
			
			m_sprite.x = 150.0f;
			m_sprite.y = 300.0f;
		}
		
		// ASSET
		{
			m_actorStone01 = ResourcesLibrary.Instance().InstanciateActor("stoneBloc", null );

			m_actorStone01.x = 164.0f;
			m_actorStone01.y = 200.0f;
			
			m_actorStone02 = ResourcesLibrary.Instance().InstanciateActor("stoneBloc", null );

			// Same y as the first stone and 64 pixels to its left (164 - 100), so the two blocks
			// share one row.
			m_actorStone02.x = 100.0f;
			m_actorStone02.y = 200.0f;
		}	
		
		{
			m_logo = new FlxSprite();
			
			m_logo.loadGraphic( FlxG.Content().LoadTexture2D("sss/textures/menus/menu_logo") );

			m_logo.x = 140.0f;
			m_logo.y = 20.0f;
		}
		
		{
			m_slime = ResourcesLibrary.Instance().InstanciateActor("slime_little", null );
			
			m_slime.x = 0;
			m_slime.y = 0;
		}
		
		m_tweenManager = new TweenManager();
		
		m_tweenManager.ToScale(m_logo, new Vector2( 1.2f ), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0, TweenManager.LoopType.PingPong);
		
		// Add order sets draw order, so the slime, added last, is drawn over everything else.
		add( m_sprite );
		add( m_actorStone01 );
		add( m_actorStone02 );

		add( m_logo );

		add( m_slime );
		
	}
	
	public void destroy()
	{
		super.destroy();
	}
	
	public void update()
	{
		super.update();
		
		m_tweenManager.update();
		
	}
}
