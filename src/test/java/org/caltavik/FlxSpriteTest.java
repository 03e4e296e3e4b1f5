package org.caltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Animations advance by FlxG.elapsed at their frame rate, loop or stop, and a copied sprite times its own.
public class FlxSpriteTest
{
	static FlxSprite sheet()
	{
		FlxSprite s = new FlxSprite();
		s.loadGraphic(null, true, false, 16, 16);
		s.addAnimation("walk", new int[] { 4, 5, 6 }, 10, true);
		s.addAnimation("open", new int[] { 1, 2 }, 10, false);
		return s;
	}

	static void frames(FlxSprite _s, int _count)
	{
		// At 10 frames per second, 0.1 s per update moves exactly one frame; CurFrame is the index
		// within the animation (0..2 for walk), not the sheet frame.
		FlxG.elapsed = 0.1f;
		for (int i = 0; i < _count; i++)
			_s.update();
	}

	@Test
	public void aLoopedAnimationAdvancesAndWraps()
	{
		FlxSprite s = sheet();
		s.play("walk");
		frames(s, 2);
		assertEquals(2, s.CurFrame());
		assertTrue(s.CurFrameJustChanged());
		frames(s, 1);
		assertEquals(0, s.CurFrame());
		assertFalse(s.finished);

		// playing it again goes on; forced, from a given frame
		s.play("walk");
		assertEquals(0, s.CurFrame());
		s.play("walk", true, 1);
		assertEquals(1, s.CurFrame());
	}

	@Test
	public void aNonLoopedAnimationStopsOnItsLastFrame()
	{
		FlxSprite s = sheet();
		s.play("open");
		frames(s, 1);
		assertEquals(1, s.CurFrame());
		// Reaching the last frame does not finish it yet; finished is set only after a further
		// delay, and the frame stays at index 1.
		assertFalse(s.finished);
		frames(s, 5);
		assertEquals(1, s.CurFrame());
		assertTrue(s.finished);
		assertFalse(s.CurFrameJustChanged());

		// a delay of 0 holds the frame until the original delay comes back
		s.play("walk");
		// With a delay of 0 the frame never advances, whatever the elapsed time.
		s.CurAnim().changeDelay(0);
		frames(s, 3);
		assertEquals(0, s.CurFrame());
		s.CurAnim().restaureOriginalDelay();
		frames(s, 1);
		assertEquals(1, s.CurFrame());
	}

	@Test
	public void aCopyPlaysTheSameAnimationOnItsOwnClockAtTheSameSize()
	{
		FlxSprite library = sheet();
		library.play("walk");
		library.scale(0.3f);
		FlxSprite copy = new FlxSprite(library);
		assertEquals("walk", copy.CurAnim().name);
		assertEquals(0.3f, copy.scale(), 0);
		// Only the copy's delay is zeroed, so the library sprite still moves to frame 1 while the
		// copy stays at 0.
		copy.CurAnim().changeDelay(0);
		frames(library, 1);
		frames(copy, 1);
		assertEquals(1, library.CurFrame());
		assertEquals(0, copy.CurFrame());
	}
}
