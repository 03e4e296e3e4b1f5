package test.textureExample;

import Microsoft.Xna.Framework.Content.ContentManager;
import Microsoft.Xna.Framework.Game;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Tween.TweenManager;
import SSS.Tween.Tweenable;
import SSS.Util.InputManager;

import org.caltavik.FlxG;
import org.caltavik.FlxGame;
import org.caltavik.FlxSprite;

/**
 * Simple test of textures, actors and tweens driven by the gamepad
 */
public class Test01 implements Test
{
	FlxGame m_flxGame;

	Game m_game;

	ContentManager m_contentManager;

	SpriteBatch m_spriteBatch;

	FlxSprite m_sprite;

	Actor m_actorStone01;
	Actor m_actorStone02;

	Actor m_slime;

	FlxSprite m_logo;

	final float SlimeSpeed = 150.0f;

	TweenManager m_tweenManager;

	//---------------------------------------------------------------------

	public void Init()
	{
		m_flxGame = new FlxGame();

		// A helper that will allow us to load the content
		m_contentManager = new ContentManager(m_flxGame.GraphicsDevice());

		m_spriteBatch = new SpriteBatch(m_flxGame.GraphicsDevice());

		// Create a Game instance holding the content manager
		m_game = new Game();
		m_game.Content(m_contentManager);

		FlxG.Game = m_game;

		FlxG.setGameData(m_flxGame, 1280, 720);
		FlxG.LoadContent(m_flxGame.GraphicsDevice());

		// Load all the ressources that will be used 
		ResourcesLibrary.Instance().LoadResources();
//----------------------------
		// this tests use an animated texture

		m_sprite = new FlxSprite();

		m_sprite.loadGraphic(m_contentManager.LoadTexture2D("sss/textures/slime_run_fire_big_ex"), 
				             true, //animated
				             false, 
				             (int)256f);

		m_sprite.addAnimation("idle", new int[]{ 0, 1 , 2 , 3} , 10, true);		
		m_sprite.play("idle");

		m_sprite.x = 150.0f;
		m_sprite.y = 300.0f;

//----------------------------
		// this tests use static sprites (regions or without)

		// instanciates a stone bloc actor
		m_actorStone01 = ResourcesLibrary.Instance().InstanciateActor("stoneBloc", null);
		m_actorStone01.x = 5.0f * 32.0f + 4.0f;
		m_actorStone01.y = 200.0f;

		m_actorStone02 = ResourcesLibrary.Instance().InstanciateActor("stoneBloc", null);
		m_actorStone02.x = 100;
		m_actorStone02.y = 200;
//----------------------------
		// this tests use statics textures that are not regions

		m_logo = new FlxSprite();

		m_logo.loadGraphic(m_contentManager.LoadTexture2D("sss/textures/menus/menu_logo"), 
	             false);

		m_logo.x = 140.0f;
		m_logo.y = 20.0f;
//----------------------------
		// this test instanciates the little slime actor
		m_slime = ResourcesLibrary.Instance().InstanciateActor("slime_little", null);
		m_slime.x = 0.0f;
		m_slime.y = 0.0f;

//----------------------------
		// Tests TWEEN

		m_tweenManager = new TweenManager();

		m_tweenManager.ToScale(m_logo, new Vector2(1.2f), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0, TweenManager.LoopType.PingPong);
	}

	//---------------------------------------------------------------------

	/**
	 * This is the main loop
	 */
	public void Update()
	{
		// Emulates a fixed frame time
		FlxG.elapsed = 0.016f;

		FlxG.gamepads.update();

		// Example update emulation:
		m_slime.update();
		m_logo.update();

		m_actorStone01.update();
		m_actorStone02.update();

		m_sprite.update();

		m_tweenManager.update();

		//---------------------------------------------------

		_updateTestGamepad();
	}

	//---------------------------------------------------------------------

	protected void _updateTestGamepad()
	{
		// Concerning Tween, here is an example on how to change a tween mid-execution
		//  On this example the input makes the stone scale from 1.0 to 1.5 and back
		if ( InputManager.IsNewButtonPress(Buttons.RightShoulder)
		  || InputManager.IsNewButtonPress(Buttons.LeftShoulder)
		  || InputManager.IsNewButtonPress(Buttons.A)
		  || InputManager.IsNewButtonPress(Buttons.B)
		  || InputManager.IsNewButtonPress(Buttons.X)
		  || InputManager.IsNewButtonPress(Buttons.Y)
		  || InputManager.IsNewButtonPress(Buttons.Start)
		  || InputManager.IsNewButtonPress(Buttons.Back)
		  || InputManager.IsNewButtonPress(Buttons.LeftStick)
		  || InputManager.IsNewButtonPress(Buttons.RightStick) )
		{
			m_actorStone01.scale(1.0f);

			// Remove ALL tweens for that actors stone 01
			//NOTE : This could affect scale/shake/move/fade,..... everything related to the tweenable
			m_tweenManager.RemoveTweenable(m_actorStone01);

			// Scale up to 1.5 in 1.0 seconds, starting now
			m_tweenManager.ToScale((Tweenable)m_actorStone01, new Vector2(1.5f), 1.0f, TweenManager.EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple)null);
			// Then do a tween from the 1.5, to 1.0 in 1.0 seconds, after a 1.0 seconds delay
			m_tweenManager.ToScale((Tweenable)m_actorStone01, new Vector2(1.0f), 1.0f, TweenManager.EaseType.EASE_OUTBOUNCE, 1.0f, (CallbackSimple)null);
		}

		if ( InputManager.IsButtonDown(Buttons.DPadRight) )
		{
			m_slime.x += FlxG.elapsed * SlimeSpeed;
		}

		else if ( InputManager.IsButtonDown(Buttons.DPadLeft) )
		{
			m_slime.x -= FlxG.elapsed * SlimeSpeed;
		}

		if ( InputManager.IsButtonDown(Buttons.DPadUp) )
		{
			m_slime.y -= FlxG.elapsed * SlimeSpeed;
		}

		else if ( InputManager.IsButtonDown(Buttons.DPadDown) )
		{
			m_slime.y += FlxG.elapsed * SlimeSpeed;
		}

		//--------------------------------

		if ( InputManager.IsButtonDown(Buttons.LeftThumbstickRight) )
		{
			m_actorStone01.x += FlxG.elapsed * SlimeSpeed;
		}

		else if ( InputManager.IsButtonDown(Buttons.LeftThumbstickLeft) )
		{
			m_actorStone01.x -= FlxG.elapsed * SlimeSpeed;
		}

		if ( InputManager.IsButtonDown(Buttons.LeftThumbstickUp) )
		{
			m_actorStone01.y -= FlxG.elapsed * SlimeSpeed;
		}

		else if ( InputManager.IsButtonDown(Buttons.LeftThumbstickDown) )
		{
			m_actorStone01.y += FlxG.elapsed * SlimeSpeed;
		}

		//--------------------------------

		if ( InputManager.IsButtonDown(Buttons.RightThumbstickRight) )
		{
			m_actorStone02.x += FlxG.elapsed * SlimeSpeed;
		}

		else if ( InputManager.IsButtonDown(Buttons.RightThumbstickLeft) )
		{
			m_actorStone02.x -= FlxG.elapsed * SlimeSpeed;
		}

		if ( InputManager.IsButtonDown(Buttons.RightThumbstickUp) )
		{
			m_actorStone02.y -= FlxG.elapsed * SlimeSpeed;
		}

		else if ( InputManager.IsButtonDown(Buttons.RightThumbstickDown) )
		{
			m_actorStone02.y += FlxG.elapsed * SlimeSpeed;
		}

		//--------------------------------

		if ( InputManager.IsButtonDown(Buttons.LeftTrigger) )
		{
			m_sprite.x -= FlxG.elapsed * SlimeSpeed;
		}

		if ( InputManager.IsButtonDown(Buttons.RightTrigger) )
		{
			m_sprite.x += FlxG.elapsed * SlimeSpeed;
		}
	}

	//---------------------------------------------------------------------

	public void Render()
	{
		m_slime.render(m_spriteBatch);

		m_actorStone01.render(m_spriteBatch);
		m_actorStone02.render(m_spriteBatch);

		m_sprite.render(m_spriteBatch);

		m_logo.render(m_spriteBatch);
	}

	//---------------------------------------------------------------------
}
