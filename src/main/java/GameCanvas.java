import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏画布: builds the units, the map and the cursor, runs the frame loop, draws the map view and
 * takes the keys.
 */
public class GameCanvas extends Canvas implements Runnable {
	/** Read by DialogScene: true doubles every exp gain. */
	static boolean debug = false;

	int width;
	int height;
	Unit[] units;
	TileMap map;
	Cursor cursor = new Cursor();
	private Thread thread;

	/** d and m are the start's own; nothing here needs them yet. */
	public GameCanvas(Display d, MIDlet m) {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		newUnits();
		map = new TileMap(width, height, 16, true);
		map.loadMap("/map.png", "0", true);
		cursor.setBounds(16, 0, 0, map.getMapCols() - 1, map.getMapRows() - 1);
	}

	/** 按名单建立全部角色, index = id */
	private void newUnits() {
		units = new Unit[55];
		for (int i = 0; i < units.length; i++) {
			units[i] = new Unit(i);
		}
	}

	/** 第一次显示时启动帧循环 */
	protected void showNotify() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void run() {
		while (true) {
			tick();
			repaint();
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
			}
		}
	}

	/** 一帧 */
	synchronized void tick() {
		cursor.step();
		map.updateMove();
		map.tickAnimation();
	}

	/** Scrolls the map, centred, when tile (tx, ty) is not inside the view less one tile. */
	private void showTile(int tx, int ty) {
		int cols = width / 16;
		int rows = height / 16;
		int sx = map.scrollX / 16;
		int sy = map.scrollY / 16;
		int dx = 0;
		int dy = 0;
		if (tx < sx + 1 || tx > sx + cols - 2) {
			dx = Math.max(0, Math.min(tx - cols / 2, map.mapLastX / 16)) - sx;
		}
		if (ty < sy + 1 || ty > sy + rows - 2) {
			dy = Math.max(0, Math.min(ty - rows / 2, map.mapLastY / 16)) - sy;
		}
		if (dx != 0 || dy != 0) {
			map.moveTo(dx, dy, 0);
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		int dx = action == LEFT || keyCode == KEY_NUM4 ? -1 : action == RIGHT || keyCode == KEY_NUM6 ? 1 : 0;
		int dy = action == UP || keyCode == KEY_NUM2 ? -1 : action == DOWN || keyCode == KEY_NUM8 ? 1 : 0;
		if (dx != 0 || dy != 0) {
			cursor.moveBy(dx, dy, 4);
			showTile(cursor.getGridX(), cursor.getGridY());
		}
	}

	protected synchronized void paint(Graphics g) {
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		map.paint(g, 0, 0);
		for (int i = 0; i < units.length; i++) {
			Unit u = units[i];
			if (u.visible) {
				int x = u.posX - map.scrollX;
				int y = u.posY - map.scrollY;
				g.setClip(0, 0, width, height);
				g.setColor(u.side == 0 ? 0x3060ff : 0xe03030);
				g.fillRect(x + 2, y + 2, 12, 12);
				// 屋顶等遮挡图块画在角色上面
				map.drawCells(g, 0, 0, map.findHideCells(0, 0, new int[] {x, y, 16, 16}));
			}
		}
		cursor.drawCursor(g, 0, -map.scrollX, -map.scrollY);
	}
}
