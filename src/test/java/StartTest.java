/*
 * Starts the emulated app and checks that its first screen is a GameCanvas that paints a picture
 * of more than one colour and moves its cursor one grid column right on a RIGHT key press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsTheMapAndAKeyMovesTheCursor() {
		AppMIDlet m = Emu.start();
		Displayable d = Display.getDisplay(m).getCurrent();
		assertTrue(d instanceof GameCanvas);
		GameCanvas gc = (GameCanvas) d;
		// Holding the canvas's monitor keeps the paint and the key press from interleaving with
		// any other code that also locks the canvas.
		synchronized (gc) {
			Image img = Image.createImage(gc.width, gc.height);
			gc.paint(img.getGraphics());
			int[] rgb = new int[gc.width * gc.height];
			img.getRGB(rgb, 0, gc.width, 0, 0, gc.width, gc.height);
			int colours = 1;
			// The scan stops at the first pixel that differs from the top-left one, so colours
			// ends as 1 or 2, and 2 means the frame is not one flat fill.
			for (int i = 1; i < rgb.length && colours == 1; i++) {
				if (rgb[i] != rgb[0]) {
					colours++;
				}
			}
			assertEquals(2, colours);
			int x = gc.cursor.getGridX();
			gc.keyPressed(gc.getKeyCode(Canvas.RIGHT));
			assertEquals(x + 1, gc.cursor.getGridX());
		}
	}
}
