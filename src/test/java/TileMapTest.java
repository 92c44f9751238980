import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TileMapTest {
	private TileMap load() {
		Emu.start();
		TileMap map = new TileMap(176, 220, 16, true);
		map.loadMap("/map.png", "0", true);
		return map;
	}

	@Test
	public void theMapLoadsWithWallsAndChests() {
		TileMap map = load();
		assertEquals(32, map.getMapCols());
		assertEquals(40, map.getMapRows());
		assertFalse(map.isPassable(6, 21));
		assertTrue(map.isPassable(6, 20));
		assertEquals(13, map.findTileCells(44).length);
	}

	@Test
	public void moveToScrollsUntilTheGoal() {
		TileMap map = load();
		map.moveTo(3, 2, 0);
		int frames = 0;
		while (!map.updateMove() && frames < 100) {
			frames++;
		}
		assertEquals(48, map.scrollX);
		assertEquals(32, map.scrollY);
	}

	@Test
	public void theRoofIsListedOverAUnitUnderIt() {
		TileMap map = load();
		int[][] cells = map.findHideCells(0, 0, new int[] {10 * 16, 3 * 16, 16, 16});
		assertEquals(1, cells.length);
		assertEquals(3, cells[0][0]);
		assertEquals(10, cells[0][1]);
		assertEquals(0, map.findHideCells(0, 0, new int[] {5 * 16, 3 * 16, 16, 16}).length);
	}
}
