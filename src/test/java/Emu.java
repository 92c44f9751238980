import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts AppMIDlet once in MicroEmulator's Headless host; every test shares that emulator. */
final class Emu {
	static AppMIDlet midlet;

	static synchronized AppMIDlet start() {
		if (midlet == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "AppMIDlet"});
			midlet = (AppMIDlet) MIDletBridge.getCurrentMIDlet();
			// startApp runs on the host's own thread
			for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
		}
		return midlet;
	}

	/** A canvas of its own, never shown, so a test drives it tick by tick. */
	static GameCanvas canvas() {
		start();
		return new GameCanvas(Display.getDisplay(midlet), midlet);
	}

	/** Ticks until done, FIRE closing every typed dialog page on the way; false after max frames. */
	static boolean runUntil(GameCanvas gc, BooleanSupplier done, int max) {
		for (int i = 0; i < max; i++) {
			if (done.getAsBoolean()) {
				return true;
			}
			if (gc.text != null && gc.text.pageDone) {
				gc.keyPressed(gc.getKeyCode(Canvas.FIRE));
			}
			gc.tick();
		}
		return false;
	}
}
