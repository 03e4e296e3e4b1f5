package org.caltavik;

import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import java.util.ArrayList;

// A screen of the game; FlxG.state() switches to another one
public class FlxState
{
	public FlxGroup defaultGroup = new FlxGroup();

	// drawn over everything, updated by their owner (the pause menu)
	private ArrayList<FlxGroup> m_overallGroups = new ArrayList<FlxGroup>();

	public void add(FlxObject _object)
	{
		defaultGroup.add(_object);
	}

	public void addOverall(FlxGroup _group)
	{
		if (_group != null && !m_overallGroups.contains(_group))
			m_overallGroups.add(_group);
	}

	public void create()
	{
	}

	public void update()
	{
		defaultGroup.update();
	}

	public void destroy()
	{
		defaultGroup.destroy();
	}

	public void render(SpriteBatch _spriteBatch)
	{
		defaultGroup.render(_spriteBatch);
		for (int i = 0; i < m_overallGroups.size(); i++)
		{
			FlxGroup group = m_overallGroups.get(i);
			if (group.exists && group.visible)
				group.render(_spriteBatch);
		}
	}
}
