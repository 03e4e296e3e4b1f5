package org.caltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

// Groups as the level uses them: members leave their layer while it updates, and a destroyed layer is reloaded.
public class FlxGroupTest
{
	@Test
	public void membersLeavingTheGroupDuringItsUpdateDoNotStopTheOthers()
	{
		final FlxGroup group = new FlxGroup();
		final int[] updates = new int[5];
		for (int i = 0; i < 5; i++)
		{
			final int id = i;
			group.add(new FlxObject()
			{
				@Override
				public void update()
				{
					updates[id]++;
					// the level takes actors out of their layer directly, the one updating and others
					if (id == 2)
					{
						// Member 2 removes member 0 and itself, yet every member is still updated
						// once, and 3 members remain.
						group.members.remove(0);
						group.members.remove(this);
					}
				}
			});
		}
		group.update();
		assertEquals("[1, 1, 1, 1, 1]", Arrays.toString(updates));
		assertEquals(3, group.members.size());
		group.update();
		// Only members 1, 3 and 4 are updated the second time.
		assertEquals("[1, 2, 1, 2, 2]", Arrays.toString(updates));
	}

	@Test
	public void aDestroyedGroupIsEmptyForTheLevelThatReloadsIntoIt()
	{
		FlxGroup layer = new FlxGroup();
		FlxSprite actor = new FlxSprite()
		{
			@Override
			public void destroy()
			{
				// This destroy only kills, so exists is false because of kill.
				kill();
			}
		};
		layer.add(actor);
		layer.destroy();
		// The layer is emptied, so a reload into it starts from no members.
		assertEquals(0, layer.members.size());
		assertFalse(actor.exists);
	}
}
