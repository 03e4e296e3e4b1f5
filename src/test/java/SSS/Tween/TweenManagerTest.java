package SSS.Tween;

import static org.junit.Assert.assertEquals;

import SSS.Events.CallbackSimple;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.junit.Test;

// rule: an angle tween starts from the angle the sprite has, whatever its alpha
public class TweenManagerTest
{
	@Test
	public void angleTweenStartsFromTheCurrentAngle()
	{
		FlxSprite sprite = new FlxSprite();
		sprite.angle(30f);
		TweenManager tweens = new TweenManager();
		tweens.ToAngle(sprite, 40f, 1f, TweenManager.EaseType.EASE_LINEAR, 0f, (CallbackSimple)null);
		FlxG.elapsed = 0.1f;
		tweens.update();
		assertEquals(31f, sprite.angle(), 0.01f);
	}
}
