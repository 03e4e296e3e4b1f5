package org.caltavik;

import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;

// Base of every game object: a box in the world that may move (velocity, acceleration, drag, max velocity)
public class FlxObject
{
	public float x, y, width, height;
	public boolean visible = true, active = true, exists = true, dead = false;
	// fixed: never pushed by collisions; moves: update() applies the motion
	public boolean fixed = false, moves = true;
	public Vector2 velocity = new Vector2(), acceleration = new Vector2(), drag = new Vector2(), maxVelocity = new Vector2();
	// (0,0) stays on screen whatever the camera scroll (HUD)
	public Vector2 scrollFactor = new Vector2(1, 1);

	// position before the last motion step (FlxU tells with it which side a collision comes from)
	float m_lastX, m_lastY;

	public void kill()
	{
		exists = false;
		dead = true;
	}

	// nothing to free here
	public void destroy()
	{
	}

	public void update()
	{
		m_lastX = x;
		m_lastY = y;
		if (moves)
		{
			velocity.X = _computeVelocity(velocity.X, acceleration.X, drag.X, maxVelocity.X);
			velocity.Y = _computeVelocity(velocity.Y, acceleration.Y, drag.Y, maxVelocity.Y);
			x += velocity.X * FlxG.elapsed;
			y += velocity.Y * FlxG.elapsed;
		}
	}

	// acceleration, else drag towards 0; a max of 0 means no limit
	protected static float _computeVelocity(float _velocity, float _acceleration, float _drag, float _max)
	{
		if (_acceleration != 0)
		{
			_velocity += _acceleration * FlxG.elapsed;
		}
		else if (_drag != 0)
		{
			float d = _drag * FlxG.elapsed;
			if (_velocity - d > 0)
				_velocity -= d;
			else if (_velocity + d < 0)
				_velocity += d;
			else
				_velocity = 0;
		}
		if (_max != 0)
		{
			if (_velocity > _max)
				_velocity = _max;
			else if (_velocity < -_max)
				_velocity = -_max;
		}
		return _velocity;
	}

	public void render(SpriteBatch _spriteBatch)
	{
	}

	// the boxes intersect (touching is not overlapping)
	public boolean overlaps(FlxObject _other)
	{
		return _other.x + _other.width > x && _other.x < x + width
			&& _other.y + _other.height > y && _other.y < y + height;
	}

	// _x, _y: a point on screen (the mouse)
	public boolean overlapsPoint(float _x, float _y)
	{
		float left = x + FlxG.scroll.X * scrollFactor.X;
		float top = y + FlxG.scroll.Y * scrollFactor.Y;
		return _x >= left && _x < left + width && _y >= top && _y < top + height;
	}

	// top-left of the object on screen, camera scroll applied through scrollFactor
	public Vector2 getScreenXY()
	{
		return new Vector2(x + FlxG.scroll.X * scrollFactor.X, y + FlxG.scroll.Y * scrollFactor.Y);
	}
}
