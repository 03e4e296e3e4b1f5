/*
 * Sets up a camera test scene: four stone actors in a fixed two-by-two grid, a background pinned
 * to the screen, and a red square the camera follows. Each frame, arrow keys move the square at a
 * time-scaled speed and nudge the background's scale. Numpad keys change a width/height factor and
 * an x/y offset, and every change is pushed to the graphics device by _updateOrthoProj. R flips
 * pixel rounding on all four stones, and Space flips the global MACRO.USE_RT flag.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Util.InputManager;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxState;

import precompiler.MACRO;

public class CameraTestState extends FlxState
{
	Actor m_actorStone01;
	Actor m_actorStone02;
	Actor m_actorStone03;
	Actor m_actorStone04;
	/**
	 * Pixels per second for the followed sprite; at 60 fps (elapsed about 0.0167) that is about
	 * 1.67 pixels per frame.
	 */
	float m_speed = 100;
	
	FlxSprite m_followSprite;
	FlxSprite m_background;
	
	
	/**
	 * Added to or removed from the projection offset once per frame while a numpad direction key
	 * is held, not scaled by elapsed time.
	 */
	float m_speedxy = 3;
	float m_speedwh = 0.01f;	
	
	float m_orthox = 0.0f;	
	float m_orthoy = 0.0f;
	
	/**
	 * Base projection size; the factors below multiply it, so a factor of 1.1 gives a 1408 by 792
	 * projection.
	 */
	float m_width = 1280.0f;
	float m_height = 720.0f;
	float m_widthFactor = 1.0f;
	float m_heightFactor = 1.0f;
	
	
	final float SlimeSpeed = 150;
	
	public void create()
	{
		FlxG.backColor = Color.Black();
			
		_build();
	}
	
	protected void _build()
	{
		// Resources must be loaded before InstanciateActor is called below.
		ResourcesLibrary.Instance().LoadResources();
				
		String id = "groundBloc";
		String animId = "24";
		
		m_actorStone01 = ResourcesLibrary.Instance().InstanciateActor(id, null);
		// The stones sit 64 pixels apart on both axes, at x 100 and 164 and y 136 and 200.
		m_actorStone01.x = 164;
		m_actorStone01.y = 200;
		m_actorStone01.play(animId);
		m_actorStone01.UseRounding(true);
		
		m_actorStone02 = ResourcesLibrary.Instance().InstanciateActor(id, null);
		m_actorStone02.x = 100;
		m_actorStone02.y = 200;
		m_actorStone02.play(animId);
		m_actorStone02.UseRounding(true);
		
		m_actorStone03 = ResourcesLibrary.Instance().InstanciateActor(id, null);
		m_actorStone03.x = 164;
		m_actorStone03.y = 136;
		m_actorStone03.play(animId);
		m_actorStone03.UseRounding(true);
		
		m_actorStone04 = ResourcesLibrary.Instance().InstanciateActor(id, null);
		m_actorStone04.x = 100;
		m_actorStone04.y = 136;
		m_actorStone04.play(animId);
		m_actorStone04.UseRounding(true);
		
		m_background = new FlxSprite();
		m_background.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/background_grass"));
		// A zero scroll factor keeps the background fixed on screen while the camera moves.
		m_background.scrollFactor = Vector2.Zero();
				
		// plain sprite the camera follows
		m_followSprite  = new FlxSprite();		
		m_followSprite.createGraphic( 64, 64, Color.Red());
		// Starts on the same spot as the first stone, so the camera opens centred there.
		m_followSprite.x = 164;
		m_followSprite.y = 200;
				
		// follow & bounds
		FlxG.followBounds(-10000, -10000, 10000, 10000);
		FlxG.follow( m_followSprite,  2.5f);
		FlxG.followAdjust(0.5f, 0.5f);
				
		// Order of adding sets draw order: background first, followed sprite last and on top.
		add(m_background);
		add(m_actorStone01);
		add(m_actorStone02);
		add(m_actorStone03);
		add(m_actorStone04);
		add(m_followSprite);
	}
	
	
	public void destroy()
	{
		super.destroy();
	}
	
	public void update()
	{
		// Base update runs before the input checks, so this frame's moves take effect on the next
		// update.
		super.update();		
		
		if(InputManager.IsKeyDown(Keys.Left))
		{
			m_followSprite.x -= FlxG.elapsed * m_speed;
			// The background scale changes by a fixed 0.01 per frame, not by elapsed time; if both
			// keys are held, Left wins because of the else-if.
			m_background.scaleX ( m_background.scaleX()+0.01f);
		}
		else if (InputManager.IsKeyDown(Keys.Right))
		{
			m_followSprite.x += FlxG.elapsed * m_speed;
			m_background.scaleX ( m_background.scaleX()-0.01f);
		}
		
		if(InputManager.IsKeyDown(Keys.Up))
		{
			m_followSprite.y -= FlxG.elapsed * m_speed;
			m_background.scaleY ( m_background.scaleY()+0.01f);
		}
		else if (InputManager.IsKeyDown(Keys.Down))
		{
			m_followSprite.y += FlxG.elapsed * m_speed;
			m_background.scaleY ( m_background.scaleY()-0.01f);
		}		
		
		if(InputManager.IsKeyDown(Keys.NumPad9))
		{
			// Both factors change together, keeping the 1280:720 aspect ratio.
			m_heightFactor += m_speedwh;
			m_widthFactor += m_speedwh;
			_updateOrthoProj();
		}
		else if(InputManager.IsKeyDown(Keys.NumPad7))
		{			
			m_heightFactor -= m_speedwh;
			m_widthFactor -= m_speedwh;
			_updateOrthoProj();
		}
		
		if(InputManager.IsKeyDown(Keys.NumPad8))
		{
			m_orthoy -= m_speedxy;
			_updateOrthoProj();
		}
		else if(InputManager.IsKeyDown(Keys.NumPad2))
		{
			m_orthoy += m_speedxy;
			_updateOrthoProj();
		}		
		
		if(InputManager.IsKeyDown(Keys.NumPad4))
		{
			m_orthox -= m_speedxy;
			_updateOrthoProj();
		}
		else if(InputManager.IsKeyDown(Keys.NumPad6))
		{
			m_orthox += m_speedxy;
			_updateOrthoProj();
		}
		
		if(InputManager.IsKeyDown(Keys.NumPad5))
		{
			m_orthox = 0.0f;			
			m_orthoy = 0.0f;
			m_heightFactor = 1.0f;
			m_widthFactor =1.0f;
			_updateOrthoProj();
			
			m_background.scaleX (1.0f );
			m_background.scaleY (1.0f );
		}
		
		// IsNewKeyPress fires once per press, so holding R does not toggle every frame.
		if(InputManager.IsNewKeyPress(Keys.R))
		{
			m_actorStone01.UseRounding ( !m_actorStone01.UseRounding() ); 
			m_actorStone02.UseRounding ( !m_actorStone02.UseRounding() ); 
			m_actorStone03.UseRounding ( !m_actorStone03.UseRounding() ); 
			m_actorStone04.UseRounding ( !m_actorStone04.UseRounding() ); 
		}
		
		if(InputManager.IsNewKeyPress(Keys.Space))
		{
			MACRO.USE_RT = !MACRO.USE_RT;
		}
	}	
	
	
	
	void _updateOrthoProj()
	{
		// Rebuilds the projection from the current offset and the scaled size, so each call
		// reflects every field change made since the last one.
		FlxG.Game.GraphicsDevice().OrthogonalProjection( m_orthox, m_orthoy, m_width*m_widthFactor, m_height*m_heightFactor);
	}
	
}
