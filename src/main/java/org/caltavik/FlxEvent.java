package org.caltavik;

// Callback types of the engine
public class FlxEvent
{
	// called for each pair of overlapping objects; the answer tells whether the pair was handled
	public interface SpriteCollisionEvent
	{
		boolean callback(Object _sender, FlxObject _object1, FlxObject _object2);
	}
}
