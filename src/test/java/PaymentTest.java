/*
 * Plays chapter 1's scene 103 until op 23 either sets chapter 2 or leaves a notice.
 * MicroEmulator's SMS Connection stub is set per test for an unpaid, a paid and a denied send.
 * @After resets the stub because every test shares one emulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class PaymentTest {
	/** Chapter 1's win scene played to its payment for chapter 2. */
	static GameCanvas endOfChapterOne() {
		GameCanvas gc = Emu.canvas();
		gc.chapter = 1;
		gc.play(new DialogScene(103, gc.units));
		// These are op 23's two outcomes: a payment that goes through sets chapter, and anything
		// else sets notice and steps opIndex back.
		assertTrue(Emu.runUntil(gc, () -> gc.notice != null || gc.chapter == 2, 5000));
		return gc;
	}

	@After
	public void noProtocol() {
		Connection.mode = 0;
		Connection.sent.removeAllElements();
	}

	@Test
	public void unpaidTheChapterStaysBehindTheNotice() {
		GameCanvas gc = endOfChapterOne();
		assertEquals(1, gc.chapter);
		assertTrue(gc.notice.startsWith(SmsPayment.tips2[0] + "|"));
		gc.keyPressed(gc.getKeyCode(Canvas.FIRE));
		// FIRE only clears notice. Because op 23 was stepped back, the next tick runs the payment
		// again and sets a new notice.
		Emu.runUntil(gc, () -> gc.notice != null, 10);
		assertEquals(1, gc.chapter);
		assertTrue(gc.notice.startsWith(SmsPayment.tips2[0]));
	}

	@Test
	public void paidTheFirstPaySendsTwiceAndChapterTwoStarts() throws Exception {
		try {
			// Deleting the store makes this the first payment; the error when the store is absent
			// is ignored.
			RecordStore.deleteRecordStore("payRecode");
		} catch (Exception e) {
		}
		Connection.mode = 1;
		GameCanvas gc = endOfChapterOne();
		assertEquals(2, gc.chapter);
		assertEquals(2, Connection.sent.size());
		assertEquals("sms://106610985 J 236G12W34PS56PM4", Connection.sent.elementAt(0));
		assertEquals(Connection.sent.elementAt(0), Connection.sent.elementAt(1));
		RecordStore rs = RecordStore.openRecordStore("payRecode", false);
		assertEquals(102, new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt());
		rs.closeRecordStore();
		assertTrue(Emu.runUntil(gc, () -> gc.scene != null && gc.scene.textRefs.size() > 0
				&& "/dialog/2/2_0.txt".equals(((String[]) gc.scene.textRefs.elementAt(0))[0]), 5000));

		Connection.sent.removeAllElements();
		assertEquals(2, endOfChapterOne().chapter);
		// A second playthrough after the stored payment sends only one message.
		assertEquals(1, Connection.sent.size());
	}

	@Test
	public void aDeniedSendShowsHowToAllowIt() {
		Connection.mode = 2;
		GameCanvas gc = endOfChapterOne();
		assertEquals(1, gc.chapter);
		assertEquals(SmsPayment.strNotice + "|", gc.notice);
	}
}
