/*
 * Entry point of the MIDlet: it builds one GameCanvas tied to its Display and shows that canvas
 * each time the platform starts the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口
 *
 */
public class AppMIDlet extends MIDlet {

	private Display d = Display.getDisplay(this);
	private GameCanvas gc = new GameCanvas(d, this);

	/**
	 * destroyApp
	 * 应用程序结束，通知退出
	 */
	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	/**
	 * startApp
	 * 应用程序开始
	 */
	protected void startApp() {
		d.setCurrent(gc);
	}
}
