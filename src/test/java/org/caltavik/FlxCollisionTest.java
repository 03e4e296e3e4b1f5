package org.caltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.caltavik.event.FlxSpriteCollisionEvent;
import org.junit.Before;
import org.junit.Test;

// The physics the level rests on: objects move in update(), then BlocManager separates them from the fixed
// blocs with FlxU, along X then along Y, with one reused event (bloc first, moving actor second).
public class FlxCollisionTest
{
	/**
	 * One event is reused for every pair, as BlocManager does.
	 */
	FlxSpriteCollisionEvent m_event = new FlxSpriteCollisionEvent(null, null);

	@Before
	public void frame()
	{
		// Frames are 1/30 s long, so 30 steps make one second.
		FlxG.elapsed = 1.0f / 30.0f;
		// Scroll is reset because overlapsPoint depends on it and another test changes it.
		FlxG.scroll.X = 0;
		FlxG.scroll.Y = 0;
	}

	static FlxObject box(float _x, float _y, float _w, float _h, boolean _bFixed)
	{
		FlxObject o = new FlxObject();
		o.x = _x;
		o.y = _y;
		o.width = _w;
		o.height = _h;
		o.fixed = _bFixed;
		return o;
	}

	// one frame as the level runs it
	void step(FlxObject _actor, FlxObject... _blocs)
	{
		_actor.update();
		for (FlxObject bloc : _blocs)
		{
			if (_actor.overlaps(bloc))
			{
				// The bloc is Object1 and the moving actor is Object2, as BlocManager orders them.
				m_event.Object1(bloc);
				m_event.Object2(_actor);
				FlxU.solveXCollision(this, m_event);
				FlxU.solveYCollision(this, m_event);
			}
		}
	}

	@Test
	public void aFallingActorLandsOnTheBlocsAndStops()
	{
		// two floor blocs side by side: walking over the seam must not push the actor sideways
		FlxObject left = box(0, 100, 64, 64, true), right = box(64, 100, 64, 64, true);
		// The actor spans x 40 to 60 and walks across the seam at x 64. The 30-pixel-high actor
		// lands on y 100, so it rests at 70.
		FlxObject actor = box(40, 20, 20, 30, false);
		actor.acceleration.Y = 900;
		actor.velocity.X = 60;
		for (int i = 0; i < 30; i++)
			step(actor, left, right);
		assertEquals(70, actor.y, 0.001f);
		assertEquals(0, actor.velocity.Y, 0.0f);
		// 60 pixels per second over 30 frames of 1/30 s moves it 60 pixels, from 40 to 100.
		assertEquals(40 + 60 * 30 / 30.0f, actor.x, 0.01f);
		assertEquals(60, actor.velocity.X, 0.0f);
	}

	@Test
	public void anActorWalkingIntoAWallStopsAgainstIt()
	{
		FlxObject wall = box(100, 0, 64, 64, true);
		FlxObject actor = box(50, 20, 20, 30, false);
		actor.velocity.X = 300;
		for (int i = 0; i < 10; i++)
			step(actor, wall);
		// The wall starts at x 100 and the actor is 20 wide, so it stops at 80.
		assertEquals(80, actor.x, 0.001f);
		assertEquals(20, actor.y, 0.0f);
		assertEquals(0, actor.velocity.X, 0.0f);
	}

	@Test
	public void overlapsOfBoxesAndOfAScreenPoint()
	{
		FlxObject a = box(0, 0, 10, 10, false);
		assertTrue(a.overlaps(box(9, 9, 5, 5, false)));
		// Box a spans 0 to 10, so a box starting at 10 only touches it.
		assertFalse("touching is not overlapping", a.overlaps(box(10, 0, 5, 5, false)));

		// the point is on screen (the mouse): the camera scroll moves the object, not a HUD one
		FlxG.scroll.X = -100;
		FlxObject world = box(120, 0, 10, 10, false);
		assertTrue(world.overlapsPoint(25, 5));
		assertFalse(world.overlapsPoint(125, 5));
		// With scrollFactor 0 the object stays at 120 to 130 whatever the scroll.
		world.scrollFactor.X = 0;
		assertTrue(world.overlapsPoint(125, 5));
	}
}
