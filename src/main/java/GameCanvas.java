import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏画布: builds the units, the map and the cursor, runs the frame loop, plays the scenes that
 * DialogScene queues, draws the map view and takes the keys.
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
	private boolean cursorStill;
	private boolean mapStill;
	private int frame;

	int chapter;
	/** 正在播放的剧情, its next op and the frames still to wait */
	DialogScene scene;
	private int opIndex;
	private int hold;
	private boolean focusing;
	/** 剧情结束时: the chapter's first scene plays, after a game over with new units */
	private boolean chapterEnds;
	private boolean gameOver;
	/** The op now held and its payload, drawn while held */
	private int heldOp = -1;
	private Object held;
	private Image effect;
	private int flash = -1;
	/** 对话框 */
	PagedText text;

	/** 战斗: 0 the player's turn, 1 the enemy's */
	boolean battle;
	int turn;
	/** Triggers: eventId, defeat-trigger units (the heroes), the play sequence and its next event */
	private int eventId;
	private int[] heroes = new int[0];
	private int[] enemies = new int[0];
	private int nextEventId;
	private Vector arrivals = new Vector();
	boolean[] acted;
	boolean[] moved;
	private int selected = -1;
	private int enemyTurn;
	/** '#': fights on the battle screen, drawn while one plays */
	private boolean battleScreen;
	private int fighter = -1;
	private int foe;
	private boolean[] opened = new boolean[13];

	/** 付费: the notice shown while chapter 2 is not paid */
	private SmsPayment sms = new SmsPayment();
	String notice;

	/** d and m are the start's own; nothing here needs them. */
	public GameCanvas(Display d, MIDlet m) {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		newUnits();
		map = new TileMap(width, height, 16, true);
		map.loadMap("/map.png", "0", true);
		cursor.setBounds(16, 0, 0, map.getMapCols() - 1, map.getMapRows() - 1);
		play(new DialogScene(0, units));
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
		frame++;
		if (text != null) {
			if (text.advance()) {
				text = null;
			}
		} else if (scene != null) {
			playScene();
		} else if (battle && turn == 1) {
			enemyAct();
		}
		cursorStill = cursor.step();
		mapStill = map.updateMove();
		map.tickAnimation();
	}

	void play(DialogScene s) {
		scene = s;
		opIndex = 0;
		hold = 0;
	}

	/** Waits out the hold, then applies the next op. */
	private void playScene() {
		if (notice != null || focusing && !(cursorStill && mapStill)) {
			return;
		}
		focusing = false;
		if (hold > 0) {
			hold--;
			return;
		}
		if (opIndex == scene.ops.size()) {
			endScene();
			return;
		}
		heldOp = ((int[]) scene.ops.elementAt(opIndex))[0];
		held = scene.opData.elementAt(opIndex++);
		if (held instanceof int[]) {
			apply(heldOp, (int[]) held);
		} else if (held instanceof Projectile) {
			hold = ((Projectile) held).duration;
		} else if (held instanceof Slot) {
			units[((Slot) held).unit].visible = ((Slot) held).visible;
			hold = ((Slot) held).delay;
		} else if (held instanceof Pair) {
			hold = ((Pair) held).delay;
		} else if (held instanceof Dialog) {
			hold = ((Dialog) held).duration;
		} else if (held instanceof TextLabel) {
			hold = ((TextLabel) held).duration;
		} else if (held instanceof MoveOp) {
			MoveOp m = (MoveOp) held;
			trigger(m.eventId);
			if (m.unitIndex < 0) {
				// ids are indexes in this roster
				enemies = m.unitIds;
				nextEventId = m.nextEventId;
				for (int i = 0; i < enemies.length; i++) {
					units[enemies[i]].visible = true;
					units[enemies[i]].hp = units[enemies[i]].maxHp;
				}
			} else {
				arrivals.addElement(m);
			}
			hold = m.delay;
		}
	}

	/** Triggers of a new eventId replace the old ones. */
	private void trigger(int id) {
		if (id != eventId) {
			eventId = id;
			clearTriggers();
		}
	}

	private void clearTriggers() {
		heroes = new int[0];
		enemies = new int[0];
		arrivals.removeAllElements();
	}

	private void newTurn() {
		acted = new boolean[units.length];
		moved = new boolean[units.length];
	}

	/** The ops whose payload is {hold, ...}. */
	private void apply(int op, int[] d) {
		hold = d[0];
		// d[1] is the unit in every op but 18, 20, 23, 25, 26 and 31
		Unit u = units[op == 18 || op == 20 || op == 23 || d.length < 2 ? 0 : d[1]];
		switch (op) {
			case 0:
			case 8:
			case 9:
				u.stance = d[2];
				u.facing = d[3];
				break;
			case 3:
				acted[d[1]] = true;
				units[d[2]].stance = d[4];
				break;
			case 5:
				u.hp = d[2];
				break;
			case 7:
				u.battleX += u.attackKind == 0 ? -d[4] : d[4];
				break;
			case 11:
				effect = GfxUtil.loadImage(((String[]) scene.spriteRefs.elementAt(d[3]))[1]);
				break;
			case 12:
				cursor.moveTo(u.posX / 16, u.posY / 16);
				showTile(u.posX / 16, u.posY / 16);
				focusing = true;
				break;
			case 15:
				u.exp = d[2];
				break;
			case 16:
				u.level++;
				u.maxHp += u.hpBonus;
				u.hp += u.hpBonus;
				u.minAttack += u.powerBonus;
				u.maxAttack += u.powerBonus;
				u.attackBonus += u.agilityBonus;
				u.critRate += u.luckBonus;
				u.defenseBonus += u.wisdomBonus;
				break;
			case 18: {
				int lh = Fonts.normalFont.getHeight() + 2;
				text = new PagedText(((String[]) scene.textRefs.elementAt(d[1]))[0], Fonts.normalFont, 4,
						height - 2 * lh - 6, width - 8, 2 * lh + 2, lh);
				break;
			}
			case 19:
				u.posX = d[2] * 16;
				u.posY = d[3] * 16;
				break;
			case 20:
				flash = d[1];
				break;
			case 22: {
				trigger(d[2]);
				int[] all = new int[heroes.length + 1];
				System.arraycopy(heroes, 0, all, 0, heroes.length);
				all[heroes.length] = d[1];
				heroes = all;
				u.visible = true;
				break;
			}
			case 23: {
				// the prologue and chapter 1 are free; FIRE on the notice plays this op again
				byte paid = d[1] == 2 ? sms.pay((byte) 4) : 0;
				if (paid == 0) {
					chapter = d[1];
				} else {
					opIndex--;
					StringBuffer b = new StringBuffer(paid == 1 ? SmsPayment.strNotice + "|" : "");
					for (int i = 0; paid != 1 && i < SmsPayment.tips2.length; i++) {
						b.append(SmsPayment.tips2[i]).append('|');
					}
					notice = b.toString();
				}
				break;
			}
			case 25:
				gameOver = true;
				break;
			case 26:
				chapterEnds = true;
				break;
			case 28:
				u.wield(d[2]);
				break;
			case 30:
				u.stance = d[2];
				u.posX = d[3] * 16;
				u.posY = d[4] * 16;
				break;
			case 31:
				battle = true;
				turn = 0;
				newTurn();
				break;
		}
	}

	private void endScene() {
		scene = null;
		heldOp = -1;
		fighter = -1;
		if (gameOver) {
			newUnits();
		}
		if (gameOver || chapterEnds) {
			gameOver = false;
			chapterEnds = false;
			play(new DialogScene(chapter * 100, units));
			return;
		}
		checkTriggers();
		if (scene == null && battle && turn == 0) {
			// the last hero's action ends the turn
			for (int i = 0; i < heroes.length; i++) {
				if (units[heroes[i]].visible && units[heroes[i]].hp > 0 && !acted[heroes[i]]) {
					return;
				}
			}
			endTurn();
		}
	}

	/** Defeat triggers first, then the play sequence, then arrival triggers. */
	private void checkTriggers() {
		int next = -1;
		for (int i = 0; i < heroes.length; i++) {
			if (units[heroes[i]].hp == 0) {
				// every defeat trigger plays chapter * 100 + 4
				next = 4;
			}
		}
		boolean won = enemies.length > 0;
		for (int i = 0; i < enemies.length; i++) {
			won &= units[enemies[i]].hp == 0;
		}
		if (next < 0 && won) {
			next = nextEventId;
		}
		for (int i = 0; next < 0 && i < arrivals.size(); i++) {
			MoveOp m = (MoveOp) arrivals.elementAt(i);
			if (units[m.unitIndex].posX == m.tileX * 16 && units[m.unitIndex].posY == m.tileY * 16) {
				next = m.nextEventId;
			}
		}
		if (next >= 0) {
			clearTriggers();
			battle = false;
			selected = -1;
			play(new DialogScene(chapter * 100 + next, units));
		}
	}

	private void endTurn() {
		turn = 1;
		enemyTurn = 0;
		selected = -1;
	}

	/** 敌方回合: the next enemy of the sequence steps toward the nearest hero and attacks it when next to it. */
	private void enemyAct() {
		if (enemyTurn == enemies.length) {
			turn = 0;
			newTurn();
			return;
		}
		int e = enemies[enemyTurn++];
		Unit u = units[e];
		if (!u.visible || u.hp <= 0) {
			return;
		}
		int target = nearest(u);
		if (target < 0) {
			return;
		}
		int[] to = walk(u.posX / 16, u.posY / 16, units[target].posX / 16, units[target].posY / 16);
		u.posX = to[0] * 16;
		u.posY = to[1] * 16;
		target = nearest(u);
		if (Math.abs(units[target].posX - u.posX) + Math.abs(units[target].posY - u.posY) == 16) {
			fight(e, target, 1, false);
		}
	}

	/** The shown living hero nearest to u, or -1. */
	private int nearest(Unit u) {
		int target = -1;
		int best = 0;
		for (int i = 0; i < heroes.length; i++) {
			Unit h = units[heroes[i]];
			int d = Math.abs(h.posX - u.posX) + Math.abs(h.posY - u.posY);
			if (h.visible && h.hp > 0 && (target < 0 || d < best)) {
				target = heroes[i];
				best = d;
			}
		}
		return target;
	}

	/**
	 * Up to 3 steps from (x, y) toward (tx, ty) over free passable tiles, the longer axis first;
	 * returns where they end.
	 */
	private int[] walk(int x, int y, int tx, int ty) {
		for (int i = 0; i < 3; i++) {
			int sx = tx > x ? 1 : tx < x ? -1 : 0;
			int sy = ty > y ? 1 : ty < y ? -1 : 0;
			if (sx != 0 && Math.abs(tx - x) >= Math.abs(ty - y) && free(x + sx, y)) {
				x += sx;
			} else if (sy != 0 && free(x, y + sy)) {
				y += sy;
			} else if (sx != 0 && free(x + sx, y)) {
				x += sx;
			} else {
				break;
			}
		}
		return new int[] {x, y};
	}

	/** On the map, passable and with no shown living unit on it. */
	private boolean free(int x, int y) {
		if (x < 0 || y < 0 || x >= map.getMapCols() || y >= map.getMapRows() || !map.isPassable(x, y)) {
			return false;
		}
		for (int i = 0; i < units.length; i++) {
			if (units[i].visible && units[i].hp > 0 && units[i].posX == x * 16 && units[i].posY == y * 16) {
				return false;
			}
		}
		return true;
	}

	/** The first of list shown and alive on tile (x, y), or -1. */
	private int standing(int[] list, int x, int y) {
		for (int i = 0; i < list.length; i++) {
			Unit u = units[list[i]];
			if (u.visible && u.hp > 0 && u.posX == x * 16 && u.posY == y * 16) {
				return list[i];
			}
		}
		return -1;
	}

	/** Attack (or heal) scene of side; on the battle screen the fighters stand at 3/4 and 1/4. */
	private void fight(int a, int b, int side, boolean heal) {
		int mode = heal ? 2 : 0;
		if (battleScreen) {
			mode++;
			fighter = a;
			foe = b;
			units[a].battleX = units[a].side == 0 ? width * 3 / 4 : width / 4;
			units[b].battleX = units[b].side == 0 ? width * 3 / 4 : width / 4;
			units[a].battleY = height / 2;
			units[b].battleY = height / 2;
		}
		play(new DialogScene(mode, units, a, b, side));
	}

	/** FIRE on tile (x, y) in the player's turn. */
	private void select(int x, int y) {
		int hero = standing(heroes, x, y);
		if (selected < 0) {
			if (hero >= 0 && !acted[hero]) {
				selected = hero;
			}
			return;
		}
		Unit u = units[selected];
		boolean next = Math.abs(u.posX / 16 - x) + Math.abs(u.posY / 16 - y) == 1;
		int enemy = standing(enemies, x, y);
		int[] to = walk(u.posX / 16, u.posY / 16, x, y);
		if (hero == selected) {
			// 休息
			acted[hero] = true;
			play(new DialogScene(units, hero));
		} else if (next && enemy >= 0) {
			fight(selected, enemy, 0, false);
		} else if (next && hero >= 0 && u.spellIndex >= 0) {
			fight(selected, hero, 0, true);
		} else if (!moved[selected] && to[0] == x && to[1] == y) {
			moved[selected] = true;
			u.posX = x * 16;
			u.posY = y * 16;
			int[][] chests = map.findTileCells(44);
			for (int k = 0; k < chests.length && k <= 12; k++) {
				if (chests[k][0] == x && chests[k][1] == y && !opened[k]) {
					opened[k] = true;
					play(new DialogScene(k, units, selected));
				}
			}
			if (scene == null) {
				checkTriggers();
			}
			return;
		}
		selected = -1;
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
		if (action == FIRE && text != null) {
			text.skip();
			return;
		}
		if (action == FIRE && notice != null) {
			notice = null;
			return;
		}
		int dx = action == LEFT || keyCode == KEY_NUM4 ? -1 : action == RIGHT || keyCode == KEY_NUM6 ? 1 : 0;
		int dy = action == UP || keyCode == KEY_NUM2 ? -1 : action == DOWN || keyCode == KEY_NUM8 ? 1 : 0;
		if (dx != 0 || dy != 0) {
			cursor.moveBy(dx, dy, 4);
			showTile(cursor.getGridX(), cursor.getGridY());
		}
		if (!battle || turn != 0 || scene != null) {
			return;
		}
		if (keyCode == KEY_NUM0) {
			endTurn();
		} else if (keyCode == KEY_POUND) {
			battleScreen = !battleScreen;
		} else if (keyCode == KEY_STAR) {
			play(new DialogScene(chapter * 100 + eventId - 1, units));
		} else if (action == FIRE) {
			select(cursor.getGridX(), cursor.getGridY());
		}
	}

	protected synchronized void paint(Graphics g) {
		if (fighter >= 0) {
			// 战斗画面
			GfxUtil.fillBackground(g, 0x203040, 0, 0, width, height);
			drawSquare(g, units[fighter], units[fighter].battleX - 8, units[fighter].battleY - 16);
			drawSquare(g, units[foe], units[foe].battleX - 8, units[foe].battleY - 16);
			drawHeld(g, 0, 0);
			return;
		}
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		map.paint(g, 0, 0);
		for (int i = 0; i < units.length; i++) {
			Unit u = units[i];
			if (u.visible) {
				int x = u.posX - map.scrollX;
				int y = u.posY - map.scrollY;
				drawSquare(g, u, x, y);
				// 屋顶等遮挡图块画在角色上面
				map.drawCells(g, 0, 0, map.findHideCells(0, 0, new int[] {x, y, 16, 16}));
			}
		}
		cursor.drawCursor(g, turn, -map.scrollX, -map.scrollY);
		drawHeld(g, map.scrollX, map.scrollY);
		if (text != null) {
			g.setClip(0, 0, width, height);
			g.setColor(0x000040);
			int lh = Fonts.normalFont.getHeight() + 2;
			g.fillRect(2, height - 2 * lh - 8, width - 4, 2 * lh + 6);
			text.paint(g, 0xffffff, 0);
		}
		if (flash != -1) {
			g.setClip(0, 0, width, height);
			g.setColor(flash);
			g.fillRect(0, 0, width, height);
		}
		if (notice != null) {
			g.setClip(0, 0, width, height);
			g.setColor(0x000040);
			g.fillRect(4, 4, width - 8, height - 8);
			String[] lines = GfxUtil.wrapText(notice, Fonts.normalFont, width - 16);
			for (int i = 0; i < lines.length; i++) {
				GfxUtil.drawFontString(g, Fonts.normalFont, lines[i], 0xffffff, 8, 8 + i * (Fonts.normalFont.getHeight() + 2),
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/** The held payload; map-view ones are in map pixels, so a copy is moved by sx, sy. */
	private void drawHeld(Graphics g, int sx, int sy) {
		g.setClip(0, 0, width, height);
		switch (heldOp) {
			case 4: {
				Projectile p = new Projectile();
				p.copyFrom((Projectile) held);
				p.move(sx, sy);
				drawBar(g, p);
				break;
			}
			case 10:
				drawBar(g, ((Pair) held).first);
				drawBar(g, ((Pair) held).second);
				break;
			case 11: {
				Unit u = units[((int[]) held)[1]];
				if (effect != null && fighter >= 0) {
					g.drawImage(effect, u.battleX, u.battleY, Graphics.BOTTOM | Graphics.HCENTER);
				} else if (effect != null) {
					g.drawImage(effect, u.posX - sx, u.posY - sy, Graphics.TOP | Graphics.LEFT);
				}
				break;
			}
			case 14: {
				Dialog d = (Dialog) held;
				g.setColor(0x000040);
				g.fillRect(d.x, 4, d.max + 4, 18);
				g.setColor(0x40c040);
				g.fillRect(d.x + 2, 16, d.exp * d.max / 100, 4);
				GfxUtil.drawFontString(g, Fonts.normalFont, "EXP " + d.text, 0xffffff, d.x + 4, 4, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 17: {
				TextLabel t = new TextLabel();
				t.copyFrom((TextLabel) held);
				t.move(sx, sy);
				t.draw(g);
				break;
			}
			case 27: {
				int[][] cells = ((PageData) held).ranges;
				for (int i = 0; cells != null && i < cells.length; i++) {
					map.drawCell(g, cells[i][0], cells[i][1], frame % 8 + 1, 0, 0, width, height);
				}
				break;
			}
		}
	}

	private void drawSquare(Graphics g, Unit u, int x, int y) {
		if (u.visible) {
			g.setClip(0, 0, width, height);
			g.setColor(u.side == 0 ? 0x3060ff : 0xe03030);
			g.fillRect(x + 2, y + 2, 12, 12);
		}
	}

	/** HP bar: the frame, the fill offset wide and the hit points left. */
	private void drawBar(Graphics g, Projectile p) {
		g.setClip(0, 0, width, height);
		g.setColor(p.frameColor);
		g.drawRect(p.x, p.y, p.width - 1, p.height - 1);
		if (p.total > 0) {
			g.setColor(p.fillColor);
			g.fillRect(p.renderX, p.renderY, p.offset, p.frame);
			GfxUtil.drawOutlinedFontString(g, Fonts.labelFont, String.valueOf(p.remaining), 0xffffff, p.x + p.width / 2, p.y + 1,
					Graphics.TOP | Graphics.HCENTER, 0);
		}
	}
}
