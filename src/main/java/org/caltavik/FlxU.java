package org.caltavik;

import org.caltavik.event.FlxSpriteCollisionEvent;

// Collision separation: solve along X, then along Y. The object that moved is pushed out of the fixed one
// to the side it came from, and its velocity towards the other is cancelled.
public class FlxU
{
	// boxes closer than this do not overlap (float error after a separation)
	static final float Epsilon = 0.01f;

	public static void solveXCollision(Object _sender, FlxSpriteCollisionEvent _event)
	{
		_solve(_event.Object1(), _event.Object2(), true);
	}

	public static void solveYCollision(Object _sender, FlxSpriteCollisionEvent _event)
	{
		_solve(_event.Object1(), _event.Object2(), false);
	}

	static void _solve(FlxObject _object1, FlxObject _object2, boolean _bX)
	{
		if (_object1 == null || _object2 == null || (_object1.fixed && _object2.fixed))
			return;
		FlxObject still = _object2.fixed ? _object2 : _object1;
		FlxObject mover = _object2.fixed ? _object1 : _object2;

		// along X the mover is tested at its height before the move: only its horizontal motion counts
		float moverY = _bX ? mover.m_lastY : mover.y;
		if (!(mover.x + mover.width > still.x + Epsilon && mover.x < still.x + still.width - Epsilon
			&& moverY + mover.height > still.y + Epsilon && moverY < still.y + still.height - Epsilon))
			return;

		if (_bX)
		{
			// no motion along X: nothing to separate along it (a deep overlap is left to Y)
			float delta = mover.x - mover.m_lastX;
			if (delta == 0)
				return;
			if (delta > 0)
			{
				mover.x = still.x - mover.width;
				if (mover.velocity.X > 0)
					mover.velocity.X = 0;
			}
			else
			{
				mover.x = still.x + still.width;
				if (mover.velocity.X < 0)
					mover.velocity.X = 0;
			}
		}
		else
		{
			float delta = mover.y - mover.m_lastY;
			if (delta == 0)
				delta = (mover.y + mover.height * 0.5f) - (still.y + still.height * 0.5f) < 0 ? 1 : -1;
			if (delta > 0)
			{
				mover.y = still.y - mover.height;
				if (mover.velocity.Y > 0)
					mover.velocity.Y = 0;
			}
			else
			{
				mover.y = still.y + still.height;
				if (mover.velocity.Y < 0)
					mover.velocity.Y = 0;
			}
		}
	}
}
