/*
 * Checks Cursor on a 16-pixel grid of columns 0 to 31 and rows 0 to 39. A moveBy past an edge
 * keeps the cell, and step returns true only once the animated move reaches its pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CursorTest {
	@Test
	public void theFirstRowAndColumnAreReachable() {
		Cursor c = new Cursor();
		c.setBounds(16, 0, 0, 31, 39);
		c.moveTo(0, 0);
		assertEquals(0, c.getGridX());
		assertEquals(0, c.getGridY());
		c.moveTo(2, 2);
		c.moveBy(-1, -1, 4);
		assertEquals(1, c.getGridX());
		c.moveBy(-1, -1, 4);
		assertEquals(0, c.getGridX());
		assertEquals(0, c.getGridY());
	}

	@Test
	public void moveByStaysInsideTheBoundsAndStepArrives() {
		Cursor c = new Cursor();
		c.setBounds(16, 0, 0, 31, 39);
		c.moveTo(31, 0);
		c.moveBy(1, 0, 4);
		assertEquals(31, c.getGridX());
		assertTrue(c.step());
		c.moveBy(-1, 0, 4);
		assertEquals(30, c.getGridX());
		for (int i = 0; i < 3; i++) {
			assertFalse(c.step());
		}
		// The fourth step arrives: column 30 is 480 pixels.
		assertTrue(c.step());
		assertEquals(30 * 16, c.getPixelX());
	}
}
