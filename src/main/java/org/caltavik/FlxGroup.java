package org.caltavik;

import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import java.util.ArrayList;

// A list of objects updated and rendered together; callers also edit members directly
public class FlxGroup extends FlxObject
{
	public ArrayList<FlxObject> members = new ArrayList<FlxObject>();

	public void add(FlxObject _object)
	{
		add(_object, false);
	}

	// _bShareScroll: the member uses the group's scrollFactor
	public void add(FlxObject _object, boolean _bShareScroll)
	{
		if (_object == null)
			return;
		if (_bShareScroll)
			_object.scrollFactor = scrollFactor;
		if (!members.contains(_object))
			members.add(_object);
	}

	public void remove(FlxObject _object)
	{
		members.remove(_object);
	}

	@Override
	public void update()
	{
		updateMembers();
	}

	// Members may remove themselves or others (or add some) while they update: every member still there is updated once.
	protected void updateMembers()
	{
		for (int i = 0; i < members.size(); i++)
		{
			FlxObject member = members.get(i);
			FlxObject next = i + 1 < members.size() ? members.get(i + 1) : null;
			if (member != null && member.exists && member.active)
				member.update();
			// removals before the next member shift it: carry on from where it is now
			if (next != null && (i + 1 >= members.size() || members.get(i + 1) != next))
			{
				int nextIndex = members.indexOf(next);
				if (nextIndex < 0)
				{
					// the next one went too: go on after this one, or from here if it went as well
					int index = members.indexOf(member);
					nextIndex = index >= 0 ? index + 1 : i;
				}
				i = nextIndex - 1;
			}
		}
	}

	@Override
	public void render(SpriteBatch _spriteBatch)
	{
		for (int i = 0; i < members.size(); i++)
		{
			FlxObject member = members.get(i);
			if (member != null && member.exists && member.visible)
				member.render(_spriteBatch);
		}
	}

	@Override
	public void kill()
	{
		for (int i = 0; i < members.size(); i++)
		{
			if (members.get(i) != null)
				members.get(i).kill();
		}
		super.kill();
	}

	// destroys the members and empties the group (the level reloads into its destroyed layers)
	@Override
	public void destroy()
	{
		for (FlxObject member : new ArrayList<FlxObject>(members))
		{
			if (member != null)
				member.destroy();
		}
		members.clear();
	}
}
