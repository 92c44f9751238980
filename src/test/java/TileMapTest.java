/*
 * Loads map "0" (and "noani") from /map.png on a 16-pixel grid and checks its size, passability,
 * tile lookups and scrolling. The scrolling check includes a goal that is clamped to the last
 * scroll position. The roof test also confirms that the roof cell over a unit is listed and drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TileMapTest {
	private TileMap load(int width, String mapId) {
		Emu.start();
		// A view of the given width, 220 pixels tall, on 16-pixel tiles.
		TileMap map = new TileMap(width, 220, 16, true);
		map.loadMap("/map.png", mapId, true);
		return map;
	}

	@Test
	public void theMapLoadsWithWallsAndChests() {
		TileMap map = load(176, "0");
		assertEquals(32, map.getMapCols());
		assertEquals(40, map.getMapRows());
		assertFalse(map.isPassable(6, 21));
		assertTrue(map.isPassable(6, 20));
		assertEquals(13, map.findTileCells(44).length);
		// the roof, tile 3, stands on one cell
		assertEquals(1, map.findTileCells(3).length);
		assertEquals(10, map.findTileCells(3)[0][0]);
	}

	@Test
	public void moveToScrollsUntilTheGoal() {
		TileMap map = load(176, "0");
		map.moveTo(3, 2, 0);
		int frames = 0;
		while (!map.updateMove() && frames < 100) {
			frames++;
		}
		// Goal tile (3, 2) times 16 pixels gives 48, 32.
		assertEquals(48, map.scrollX);
		assertEquals(32, map.scrollY);

		// a view of 170 px: tile 22 starts past the last scroll position, which is the goal then
		map = load(170, "0");
		map.moveTo(22, 0, 0);
		for (frames = 0; !map.updateMove() && frames < 200; frames++) {
		}
		// 32 columns of 16 pixels make 512; less the 170-pixel view, that leaves 342. Tile 22
		// starts at 352, so the scroll stops at 342.
		assertEquals(32 * 16 - 170, map.scrollX);
		// Once the goal is reached, further calls keep reporting done.
		assertTrue(map.updateMove());
	}

	@Test
	public void theRoofIsListedOverAUnitUnderIt() {
		TileMap map = load(176, "0");
		// The rectangle is in pixels {x, y, w, h} at column 10, row 3, under the roof; one cell
		// comes back holding 3 then 10.
		int[][] cells = map.findHideCells(0, 0, new int[] {10 * 16, 3 * 16, 16, 16});
		assertEquals(1, cells.length);
		assertEquals(3, cells[0][0]);
		assertEquals(10, cells[0][1]);
		assertEquals(0, map.findHideCells(0, 0, new int[] {5 * 16, 3 * 16, 16, 16}).length);

		// and drawn there on a map with no animation file (noani.map is 0.map alone)
		map = load(176, "noani");
		Image img = Image.createImage(176, 220);
		Graphics g = img.getGraphics();
		g.setColor(0xff00ff);
		g.fillRect(0, 0, 176, 220);
		map.drawCells(g, 0, 0, cells);
		int[] rgb = new int[1];
		// Samples the centre of that cell; anything but the magenta fill means the roof was drawn.
		img.getRGB(rgb, 0, 1, 10 * 16 + 8, 3 * 16 + 8, 1, 1);
		assertTrue((rgb[0] & 0xffffff) != 0xff00ff);
	}
}
