/*
 * Contract between tweeners and animated objects: each Tween setter applies one interpolated
 * value, and each Get method reports the current value so a tween can start from it.
 */
package SSS.Tween;

import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector3;

public interface Tweenable
{
	public void TweenPosition(float x, float y);
	
	public void TweenColor(float r, float g, float b);
	
	public void TweenAlpha(float alpha);
	
	public void TweenAngle(float angle);
	
	public void TweenScale(float scaleX, float scaleY);
	
	public void TweenVolume(float volume);
	
	public Vector2 GetTweenPosition();
	
	public Vector2 GetTweenScale();
	
	public Vector3 GetTweenColor();
	
	public float GetTweenAlpha();
	
	public float GetTweenAngle();
	
	public float GetTweenVolume();
}
