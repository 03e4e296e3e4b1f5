package org.caltavik.event;

import org.caltavik.FlxObject;

// The two objects of a collision or overlap (one instance is reused by its sender)
public class FlxSpriteCollisionEvent
{
	private FlxObject m_object1;
	private FlxObject m_object2;

	public FlxSpriteCollisionEvent(FlxObject _object1, FlxObject _object2)
	{
		m_object1 = _object1;
		m_object2 = _object2;
	}

	public FlxObject Object1()
	{
		return m_object1;
	}

	public void Object1(FlxObject _object)
	{
		m_object1 = _object;
	}

	public FlxObject Object2()
	{
		return m_object2;
	}

	public void Object2(FlxObject _object)
	{
		m_object2 = _object;
	}
}
