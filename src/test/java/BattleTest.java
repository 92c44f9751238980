/*
 * Drives GameCanvas through chapter 1's battle by calling tick by hand through Emu.runUntil, with
 * no display. The helpers place units by tile, press FIRE on a cursor tile, set up a sure kill and
 * read ops out of the queued DialogScene. Each test starts from battle(), which builds a new
 * canvas with its own roster, so unit state never passes from one test to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleTest {
	/** Chapter 1 played to its battle: heroes 2, 16, 17 against 12-15. */
	static GameCanvas battle() {
		GameCanvas gc = Emu.canvas();
		gc.chapter = 1;
		gc.play(new DialogScene(100, gc.units));
		// Op 31 sets battle, and waiting for the scene to clear as well leaves the player's turn
		// open, since keyPressed ignores battle keys while a scene plays.
		assertTrue(Emu.runUntil(gc, () -> gc.battle && gc.scene == null, 5000));
		return gc;
	}

	static void put(GameCanvas gc, int id, int x, int y) {
		gc.units[id].posX = x * 16;
		gc.units[id].posY = y * 16;
	}

	/**
	 * The cursor moves first because select reads the cursor's grid tile.
	 */
	static void fire(GameCanvas gc, int x, int y) {
		gc.cursor.moveTo(x, y);
		gc.keyPressed(gc.getKeyCode(Canvas.FIRE));
	}

	/** FIRE on the hero at (x, y), then on the enemy to its right. */
	static void attack(GameCanvas gc, int hero, int enemy, int x, int y) {
		put(gc, hero, x, y);
		put(gc, enemy, x + 1, y);
		// The first FIRE selects the hero, which must not have acted yet. The second lands one
		// tile away on an enemy, so select takes the next && enemy branch and calls fight.
		fire(gc, x, y);
		fire(gc, x + 1, y);
	}

	/** The hero's next attack on the enemy hits and kills it. */
	static void sureKill(GameCanvas gc, int hero, int enemy) {
		gc.units[hero].attackBonus = 1000000;
		gc.units[enemy].defenseBonus = 0;
		gc.units[enemy].hp = 1;
	}

	static String firstDialog(GameCanvas gc) {
		return ((String[]) gc.scene.textRefs.elementAt(0))[0];
	}

	static void finish(GameCanvas gc) {
		assertTrue(Emu.runUntil(gc, () -> gc.scene == null, 5000));
	}

	/** The first value op 5 (setHp) gives unit, or -1. */
	static int setHp(DialogScene s, int unit) {
		for (int i = 0; i < s.ops.size(); i++) {
			// An op-5 payload is an int[] {hold, unit, hp}, so d is set whenever the op check
			// passes.
			int[] d = s.opData.elementAt(i) instanceof int[] ? (int[]) s.opData.elementAt(i) : null;
			if (((int[]) s.ops.elementAt(i))[0] == 5 && d[1] == unit) {
				return d[2];
			}
		}
		return -1;
	}

	@Test
	public void anAttackLowersHpOrMissesAndAKillHidesTheTargetForDoubleExp() {
		GameCanvas gc = battle();
		attack(gc, 2, 12, 10, 10);
		DialogScene s = gc.scene;
		int hp = setHp(s, 12);
		boolean missed = false;
		for (int i = 0; i < s.opData.size(); i++) {
			Object o = s.opData.elementAt(i);
			// only a caption over unit 12 is the hero's miss; one over hero 2 is the strike back's
			missed |= o instanceof TextLabel && "未命中".equals(((TextLabel) o).text) && ((TextLabel) o).x == gc.units[12].posX;
		}
		// A hit queues op 5 and a miss does not, so exactly one of the two must hold.
		assertTrue(missed != (hp >= 0));
		finish(gc);
		// Unit 12's roster row gives 40 max HP, so a miss leaves it at 40.
		assertEquals(missed ? 40 : hp, gc.units[12].hp);
		assertTrue(gc.acted[2]);

		sureKill(gc, 16, 13);
		gc.units[13].expValue = 10;
		attack(gc, 16, 13, 5, 12);
		finish(gc);
		assertEquals(0, gc.units[13].hp);
		assertFalse(gc.units[13].visible);
		// 10 varied by a third is 7..13; doubled 14..26
		assertTrue("exp " + gc.units[16].exp, gc.units[16].exp >= 14 && gc.units[16].exp <= 26);

		// at level 98 a doubled reward worth two levels stops at 99 with no exp left
		sureKill(gc, 17, 14);
		gc.units[14].expValue = 100;
		gc.units[17].level = 98;
		gc.units[17].exp = 90;
		attack(gc, 17, 14, 5, 14);
		finish(gc);
		assertEquals(99, gc.units[17].level);
		assertEquals(0, gc.units[17].exp);
	}

	@Test
	public void winningLosingAndArrivingPlayTheirScenes() {
		GameCanvas win = battle();
		// With enemies 13 to 15 already at 0 HP, killing 12 makes every listed enemy 0 HP, which
		// is the won case in checkTriggers.
		for (int id = 13; id <= 15; id++) {
			win.units[id].hp = 0;
		}
		sureKill(win, 2, 12);
		attack(win, 2, 12, 10, 10);
		assertTrue(Emu.runUntil(win, () -> win.scene != null && !win.battle, 5000));
		assertEquals("/dialog/1/1_2.txt", firstDialog(win));

		GameCanvas lose = battle();
		Unit[] before = lose.units;
		lose.units[2].hp = 0;
		// KEY_STAR is passed straight as a key code; keyPressed acts on it only in the player's
		// turn with no scene playing.
		lose.keyPressed(Canvas.KEY_STAR);
		assertEquals("/dialog/1/1_4.txt", firstDialog(lose));
		// battle becomes false only when checkTriggers plays a triggered scene; here that is hero
		// 2's defeat trigger.
		assertTrue(Emu.runUntil(lose, () -> !lose.battle, 5000));
		assertEquals("/dialog/gameover.txt", firstDialog(lose));
		// The new array comes from endScene's gameOver path, which calls newUnits and then plays
		// scene chapter * 100, so the roster starts again at full HP.
		assertTrue(Emu.runUntil(lose, () -> lose.units != before, 5000));
		assertEquals("/dialog/1/1_0.txt", firstDialog(lose));
		assertEquals(lose.units[2].maxHp, lose.units[2].hp);

		GameCanvas arrive = battle();
		put(arrive, 2, 19, 15);
		fire(arrive, 19, 15);
		// Two tiles down is within walk's three steps, so the hero lands exactly, and select then
		// runs checkTriggers, whose arrival trigger for that tile plays 1_2.
		fire(arrive, 19, 17);
		assertEquals(17 * 16, arrive.units[2].posY);
		assertEquals("/dialog/1/1_2.txt", firstDialog(arrive));
	}

	@Test
	public void restHealsToFull() {
		GameCanvas gc = battle();
		put(gc, 2, 10, 10);
		gc.units[2].hp = 10;
		fire(gc, 10, 10);
		// FIRE on the selected hero's own tile is the rest branch: it marks the hero acted and
		// plays the rest scene.
		fire(gc, 10, 10);
		finish(gc);
		assertEquals(gc.units[2].maxHp, gc.units[2].hp);
		assertTrue(gc.acted[2]);
	}

	@Test
	public void aChestGivesItsWeaponOnce() {
		GameCanvas gc = battle();
		Unit u = gc.units[2];
		put(gc, 2, 2, 32);
		fire(gc, 2, 32);
		fire(gc, 2, 34);
		finish(gc);
		assertEquals(2, u.skills.length);
		// reward mode 0 is weapon 8, a healing staff
		assertEquals("圣光之杖", u.skills[1].name);
		// wield puts a healing weapon in spellIndex, which is the new last slot, 1.
		assertEquals(1, u.spellIndex);
		assertEquals(u.skills[1].maxDamage, u.maxAttack);
		// still selected: it may move once more
		put(gc, 2, 2, 32);
		// The move branch returns before it resets selected, so hero 2 stays selected. opened[k]
		// keeps the chest from playing its scene a second time.
		gc.moved[2] = false;
		fire(gc, 2, 34);
		assertEquals(34 * 16, u.posY);
		assertNull(gc.scene);
		assertEquals(2, u.skills.length);
	}

	@Test
	public void aTargetOfTheActingSideStrikesBack() {
		GameCanvas gc = battle();
		gc.units[12].hp = 1000;
		gc.units[12].maxHp = 1000;
		attack(gc, 2, 12, 10, 10);
		boolean struck = false;
		// Unit 12 has side 1, so its faction is 0. The acting side 0 matches that faction, so it
		// strikes back, which shows as an op 8 on unit 12.
		for (int i = 0; i < gc.scene.ops.size(); i++) {
			int[] d = gc.scene.opData.elementAt(i) instanceof int[] ? (int[]) gc.scene.opData.elementAt(i) : null;
			struck |= ((int[]) gc.scene.ops.elementAt(i))[0] == 8 && d[1] == 12;
		}
		assertTrue(struck);
	}

	@Test
	public void anEnemyStepStopsAtWallsAndOtherUnits() {
		GameCanvas gc = battle();
		gc.units[14].visible = false;
		gc.units[15].visible = false;
		gc.units[16].visible = false;
		gc.units[17].visible = false;
		put(gc, 2, 10, 18);
		put(gc, 12, 10, 23);
		put(gc, 13, 10, 14);
		// The path from 13 at (10, 14) down toward hero 2 at (10, 18) takes one step to row 15.
		// free then fails at row 16 because unit 8 is there, visible and alive. With sx 0, walk
		// breaks.
		put(gc, 8, 10, 16);
		gc.units[8].visible = true;
		gc.keyPressed(Canvas.KEY_NUM0);
		assertEquals(1, gc.turn);
		GameCanvas g = gc;
		assertTrue(Emu.runUntil(g, () -> g.turn == 0, 5000));
		assertEquals(22 * 16, gc.units[12].posY);
		// Both enemies end more than one tile from hero 2, so neither fights and no scene holds up
		// the turn.
		assertEquals(15 * 16, gc.units[13].posY);
		assertEquals(10 * 16, gc.units[13].posX);
	}
}
