package SSS.Managers.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import SSS.Actor;
import SSS.Actor.eActorMaterial;
import SSS.Level;
import SSS.BTM.LevelDriver;

import org.caltavik.GameHarness;
import org.junit.Test;

// The grid the level's blocs are registered in (L01), and the blocs that fall in it
public class BlocManagerTest
{
	// a bloc of the level file's cell (x, y) is in the grid at column x, line -y: the walls as ground (unremovable),
	// the stone and the sand as removable blocs; a point of the world gives its cell
	@Test
	public void theLevelBlocsAreInTheGrid() throws Exception
	{
		Level level = LevelDriver.play("L01", LevelDriver.Drill, 0, 0);
		BlocManager grid = level.BlocManager();
		// 20 columns (0..19) and 12 lines (0..11).
		assertEquals(19, grid.MaxValidColId());
		assertEquals(11, grid.MaxValidLineId());

		// Arguments are line, column, then true for removable blocs only; the stone is at file
		// cell (12,-3).
		Actor stone = grid.getActorInBlocSlot(3, 12, true);
		assertEquals(eActorMaterial.eActorMaterial_Stone, stone.Material());
		assertEquals(eActorMaterial.eActorMaterial_Sand, grid.getActorInBlocSlot(4, 12, true).Material());
		// With false, ground is returned too; walls only answer that way.
		assertNull("walls are not removable", grid.getActorInBlocSlot(3, 9, true));
		assertSame(grid.getGroundActorInBlocSlot(3, 9), grid.getActorInBlocSlot(3, 9, false));
		assertFalse(grid.isBlocSlotOccupied(3, 11));
		// (3,11) is free while the cell below it, (2,11), holds a bloc.
		assertTrue(grid.isBlocSlotOccupied(2, 11));

		// A point just above the stone's bottom edge lies inside its cell; the results go into the
		// static idCol and idLine holders.
		grid.getPointGridLocation(stone.getCenterX(), stone.getBottom() - 1, BlocManager.idCol, BlocManager.idLine);
		assertEquals(12, BlocManager.idCol.get().intValue());
		assertEquals(3, BlocManager.idLine.get().intValue());
	}

	// the sand over the destroyed stone shakes a while, falls and lands a line lower, where the grid has it again
	@Test
	public void aBlocWithNothingUnderFallsAndLands() throws Exception
	{
		GameHarness game = GameHarness.Start();
		Level level = LevelDriver.play("L01", LevelDriver.Drill, 0, 0);
		BlocManager grid = level.BlocManager();
		Actor sand = grid.getActorInBlocSlot(4, 12, true);
		float y = sand.y;
		// Destroyed through the same message the bloc mode's explosion sends.
		grid.getActorInBlocSlot(3, 12, true).handleGenericMessage(Actor.eGenericMessage.eGenericMessage_PuzzleModeExplode, null);
		game.frames(30);
		assertNull(grid.getActorInBlocSlot(3, 12, true));
		// After 30 frames the sand has not moved yet: it shakes before falling.
		assertEquals("shaking first", y, sand.y, 0);
		// At most 120 frames for the sand to travel one 64-pixel cell.
		for (int i = 0; i < 120 && sand.y < y + 64; i++)
			game.frames(1);
		// 10 more frames so it has landed and stopped.
		game.frames(10);
		assertEquals(y + 64, sand.y, 0);
		assertSame(sand, grid.getActorInBlocSlot(3, 12, true));
		assertNull(grid.getActorInBlocSlot(4, 12, true));
	}
}
