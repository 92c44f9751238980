/*
 * Drives story code on an emulated canvas. The tests run the prologue to its end, step a paged
 * dialog frame by frame, and play one-op scenes for a level-up and a map caption. For the caption
 * test, the frame is painted after scrolling, and the test finds where the caption colour lands.
 * The scene helper pairs each op code with its payload in two parallel vectors.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StoryTest {
	@Test
	public void thePrologueSwapsTheUnitsAndOpensChapterOne() {
		GameCanvas gc = Emu.canvas();
		DialogScene prologue = gc.scene;
		// Ticks the canvas until the prologue scene is replaced, failing once the limit of 5000 is
		// reached.
		assertTrue(Emu.runUntil(gc, () -> gc.scene != prologue, 5000));
		// Units 12 to 15 must be shown and units 8 to 11, four ids below each, hidden.
		for (int id = 12; id <= 15; id++) {
			assertTrue(gc.units[id].visible);
			assertFalse(gc.units[id - 4].visible);
		}
		assertFalse(gc.units[7].visible);
		assertEquals(1, gc.chapter);
		assertNotNull(gc.scene);
	}

	@Test
	public void aDialogTypesOneCharacterAFrameAndSkipCompletesThePage() {
		Emu.start();
		PagedText t = new PagedText("/dialog/1/1_10.txt", Fonts.normalFont, 0, 0, 176, 40, 14);
		int frames = 0;
		// Each advance types one more character, so the frame count measures the page length plus
		// the final frame.
		while (!t.pageDone) {
			t.advance();
			frames++;
		}
		// "1_10.txt" typed, then one frame that finds the page done
		assertEquals("1_10.txt".length() + 1, frames);
		t = new PagedText("/dialog/1/1_10.txt", Fonts.normalFont, 0, 0, 176, 40, 14);
		// One advance, then skip, fills the page at once; two more advances must leave it marked
		// done.
		t.advance();
		t.skip();
		t.advance();
		t.advance();
		assertTrue(t.pageDone);
		t.skip();
		// After the second skip, advance is retried for at most 20 frames until it reports true,
		// and the whole text must then be done.
		for (frames = 0; !t.advance() && frames < 20; frames++) {
		}
		assertTrue(t.textDone);
		// a leading break and a blank line keep every character
		assertArrayEquals(new String[] {"", "ab", "", "c"}, GfxUtil.wrapText("\nab\n\nc|", Fonts.normalFont, 176));
	}

	/** A scene of the given ops, each with its payload. */
	static DialogScene scene(GameCanvas gc, int[] ops, Object[] data) {
		DialogScene s = new DialogScene(-1, gc.units);
		for (int i = 0; i < ops.length; i++) {
			// Each op is a one-element int array; its payload sits at the same index in opData.
			s.ops.addElement(new int[] {ops[i]});
			s.opData.addElement(data[i]);
		}
		return s;
	}

	@Test
	public void aLevelUpAddsEveryBonus() {
		GameCanvas gc = Emu.canvas();
		Unit u = gc.units[2];
		int hp = u.hp;
		int maxHp = u.maxHp;
		int min = u.minAttack;
		int max = u.maxAttack;
		int hit = u.attackBonus;
		int crit = u.critRate;
		int dodge = u.defenseBonus;
		// Op 16 with payload {0, 2} targets unit 2; one tick must raise it to level 2 and add each
		// stat bonus once.
		gc.play(scene(gc, new int[] {16}, new Object[] {new int[] {0, 2}}));
		gc.tick();
		assertEquals(2, u.level);
		assertEquals(maxHp + u.hpBonus, u.maxHp);
		assertEquals(hp + u.hpBonus, u.hp);
		assertEquals(min + u.powerBonus, u.minAttack);
		assertEquals(max + u.powerBonus, u.maxAttack);
		assertEquals(hit + u.agilityBonus, u.attackBonus);
		assertEquals(crit + u.luckBonus, u.critRate);
		assertEquals(dodge + u.wisdomBonus, u.defenseBonus);
	}

	@Test
	public void aMapCaptionIsDrawnAtItsMapPositionLessTheScroll() {
		GameCanvas gc = Emu.canvas();
		TextLabel t = new TextLabel();
		t.text = "MMMM";
		t.x = 160;
		t.y = 120;
		// 20 is Graphics.TOP | Graphics.LEFT, so the caption's top-left corner is its map
		// position.
		t.anchor = 20;
		t.color = 0xff00ff;
		t.duration = 5;
		gc.play(scene(gc, new int[] {17}, new Object[] {t}));
		// Scrolls to tile (3, 2), 48 and 32 pixels with 16-pixel tiles, then waits until the move
		// ends.
		gc.map.moveTo(3, 2, 0);
		while (!gc.map.updateMove()) {
		}
		gc.tick();
		Image img = Image.createImage(gc.width, gc.height);
		gc.paint(img.getGraphics());
		int[] rgb = new int[gc.width * gc.height];
		img.getRGB(rgb, 0, gc.width, 0, 0, gc.width, gc.height);
		int left = gc.width;
		int top = gc.height;
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xffffff) == 0xff00ff) {
				left = Math.min(left, i % gc.width);
				top = Math.min(top, i / gc.width);
			}
		}
		// The caption at 160, 120 less the scroll 48, 32 starts near 112, 88; a few pixels of
		// slack allow for glyph margins.
		assertTrue("left " + left, left >= 160 - 48 && left <= 160 - 48 + 3);
		assertTrue("top " + top, top >= 120 - 32 && top <= 120 - 32 + 4);
	}
}
