/*
 * Exercises the cash drawer and card reader services that a harness printer exposes, which can
 * only be claimed once the printer service is claimed. Each test starts PrinterHarness for a
 * model, claims its printer, then opens the drawer or reader entry that points at the harness's
 * local port. Commands sent to host.printer make the harness act, for example closing the drawer
 * or swiping a card. host.printed and host.next check what the harness was sent and which event
 * arrived. release closes whatever is still claimed after each test.
 */
package com.fenvilia.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvilia.BXLConst;
import com.fenvilia.services.cashdrawer.CashDrawerService;
import com.fenvilia.services.msr.MSRService;
import com.fenvilia.services.posprinter.POSPrinterService;
import com.fenvilia.services.posprinter.PrinterHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;
import jpos.events.DataEvent;
import jpos.events.JposEvent;
import jpos.services.BaseService;

/**
 * The drawer and the card reader of a printer stand-in, through the claimed printer service.
 */
@RunWith(RobolectricTestRunner.class)
public class CashDrawerMSRTest {
	/**
	 * Swipe data for tracks 1 to 3, 32, 21 and 10 characters long.
	 */
	private static final String[] TRACKS = {"B4111111111111111^CARD/TEST^2812", "4111111111111111=2812", "0123456789"};

	private PrinterHarness host;
	private POSPrinterService printer;
	private BaseService device;

	@After
	public void release() throws JposException {
		// Closes the device before the printer, skipping a service that is null or unclaimed; the
		// harness printer is closed last in every case.
		for (BaseService s : new BaseService[] {device, printer}) {
			if (s != null && s.getClaimed()) {
				s.close();
			}
		}
		host.printer.close();
	}

	/** The device of the entry at the stand-in's address, opened, and claimed and enabled if claim. */
	@SuppressWarnings("unchecked")
	private <T extends BaseService> T device(String category, String serviceClass, boolean claim) throws JposException {
		device = (BaseService) host.service(category, serviceClass, "SPP-R220", "127.0.0.1:" + host.port);
		if (claim) {
			device.claim(3000);
			device.setDeviceEnabled(true);
		}
		return (T) device;
	}

	private <T extends BaseService> T deviceOf(String model, String category, String serviceClass) throws JposException {
		// The printer is claimed before the device is opened and claimed, since a claim with no
		// claimed printer is refused.
		host = new PrinterHarness(model, "PC437", 0);
		printer = host.claimedPrinter(model);
		return device(category, serviceClass, true);
	}

	private interface Call {
		void run() throws JposException;
	}

	/**
	 * Passes only when the call throws a JposException with JPOS_E_ILLEGAL and exactly this
	 * message.
	 */
	private static void refused(String message, Call call) {
		try {
			call.run();
			fail("not refused: " + message);
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
			assertEquals(message, e.getMessage());
		}
	}

	private static void await(CashDrawerService drawer, boolean opened) throws Exception {
		// Polls every 20 ms for up to 5 s, because the drawer state changes only after the harness
		// reports it, then asserts the final state.
		long end = System.currentTimeMillis() + 5000;
		while (drawer.getDrawerOpened() != opened && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(opened, drawer.getDrawerOpened());
	}

	@Test
	public void drawerOpensAndReportsItsCloseAndWaitBeepsUntilClosed() throws Exception {
		CashDrawerService drawer = deviceOf("SRP-Q302", BXLConst.CASH_DRAWER, BXLConst.SERVICE_CLASS_CASH_DRAWER);
		drawer.openDrawer();
		// The open reaches the harness as a kick on pin 2.
		host.printed("DRAWER KICK pin 2");
		await(drawer, true);
		host.printer.command("drawer close");
		await(drawer, false);

		drawer.openDrawer();
		await(drawer, true);
		// Closes the drawer after 500 ms on another thread while waitForDrawerClose blocks this
		// one; its 100 ms first argument is shorter, so the wait starts beeping before the close.
		new Thread(() -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
			host.printer.command("drawer close");
		}).start();
		drawer.waitForDrawerClose(100, 1000, 50, 50);
		assertFalse(drawer.getDrawerOpened());
		host.printed("BEEP 0");
	}

	@Test
	public void mobilePrinterHasNoDrawer() throws Exception {
		CashDrawerService drawer = deviceOf("SPP-R220", BXLConst.CASH_DRAWER, BXLConst.SERVICE_CLASS_CASH_DRAWER);
		refused(BXLConst.ERROR_METHOD_NOT_SUPPORTED, drawer::openDrawer);
	}

	@Test
	public void swipeOfEachTrackCombinationGivesItsTracksAndADataEvent() throws Exception {
		MSRService msr = deviceOf("SPP-R220", BXLConst.MSR, BXLConst.SERVICE_CLASS_MSR);
		for (int tracks : new int[] {MSRConst.MSR_TR_1, MSRConst.MSR_TR_2, MSRConst.MSR_TR_1_2, MSRConst.MSR_TR_3,
				MSRConst.MSR_TR_2_3, MSRConst.MSR_TR_1_2_3}) {
			// Each pass changes the track selection, which the harness sees as a mode command, and
			// enables data events again, because delivering the previous event turned them off.
			msr.setTracksToRead(tracks);
			host.printed("MSR MODE tracks " + tracks + " auto (ESC M)");
			msr.setDataEventEnabled(true);
			host.printer.command("swipe " + String.join(" ", TRACKS));
			DataEvent event = host.next(DataEvent.class);
			assertEquals(msr, event.getSource());
			byte[][] data = {msr.getTrack1Data(), msr.getTrack2Data(), msr.getTrack3Data()};
			for (int i = 0; i < 3; i++) {
				// Bit i of the selection picks track i + 1: a read track holds its data and its
				// length in status byte i, and an unread one is empty with 0. For all three tracks
				// the status is 32 | 21 << 8 | 10 << 16.
				String expected = (tracks & 1 << i) != 0 ? TRACKS[i] : "";
				assertEquals("tracks " + tracks, expected, new String(data[i]));
				assertEquals(expected.length(), event.getStatus() >> 8 * i & 0xFF);
			}
			assertFalse(msr.getDataEventEnabled());
		}
	}

	@Test
	public void encryptedSwipeDecrypts() throws Exception {
		MSRService msr = deviceOf("SPP-R220", BXLConst.MSR, BXLConst.SERVICE_CLASS_MSR);
		// Encryption is switched on in the harness before the swipe, and "-" leaves track 1 empty.
		host.printer.command("encrypt on");
		msr.setDataEncryptionAlgorithm(MSRConst.MSR_DE_3DEA_DUKPT);
		msr.setDataEventEnabled(true);
		host.printer.command("swipe - " + TRACKS[1] + " " + TRACKS[2]);
		host.next(DataEvent.class);
		assertArrayEquals(new byte[0], msr.getTrack1Data());
		assertEquals(TRACKS[1], new String(msr.getTrack2Data()));
		assertEquals(TRACKS[2], new String(msr.getTrack3Data()));
		// The encrypted lengths are the clear lengths rounded up to whole 8-byte blocks, 21 to 24
		// and 10 to 16, while the decrypted tracks match the clear text.
		assertEquals(24, msr.getTrack2EncryptedDataLength());
		assertEquals(16, msr.getTrack3EncryptedData().length);
		assertFalse(TRACKS[2].equals(new String(msr.getTrack3EncryptedData())));
	}

	@Test
	public void queuedDataEventsCountClearAndAutoDisable() throws Exception {
		MSRService msr = deviceOf("SPP-R220", BXLConst.MSR, BXLConst.SERVICE_CLASS_MSR);
		// Frozen events stay queued, so getDataCount grows with each swipe and no event is
		// delivered yet.
		msr.setFreezeEvents(true);
		msr.setDataEventEnabled(true);
		// one swipe at a time, as a hand swipes: frames read together are not told apart
		for (int count = 1; count <= 2; count++) {
			host.printer.command("swipe a b c");
			long end = System.currentTimeMillis() + 5000;
			while (msr.getDataCount() < count && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertEquals(count, msr.getDataCount());
		}
		// clearInput drops the queued data, so no DataEvent arrives once events are unfrozen, and
		// data events stay enabled because none was delivered.
		msr.clearInput();
		assertEquals(0, msr.getDataCount());
		msr.setFreezeEvents(false);
		// Drains events until none arrives within 500 ms.
		for (JposEvent e = host.events.poll(500, TimeUnit.MILLISECONDS); e != null; e = host.events.poll(500, TimeUnit.MILLISECONDS)) {
			assertFalse(e instanceof DataEvent);
		}
		assertTrue(msr.getDataEventEnabled());

		// With auto disable, the delivered event disables the device and empties the count, while
		// its track data stays readable.
		msr.setAutoDisable(true);
		host.printer.command("swipe g h i");
		host.next(DataEvent.class);
		assertFalse(msr.getDeviceEnabled());
		assertEquals(0, msr.getDataCount());
		assertEquals("h", new String(msr.getTrack2Data()));
	}

	@Test
	public void readerNotInAutoModeIsRefused() throws Exception {
		host = new PrinterHarness("SPP-R220", "PC437", 0);
		printer = host.claimedPrinter("SPP-R220");
		// Mode 0 takes the reader out of auto mode, so ten claim attempts in a row are each
		// refused and the service stays unclaimed.
		host.printer.command("mode 0");
		MSRService msr = device(BXLConst.MSR, BXLConst.SERVICE_CLASS_MSR, false);
		for (int i = 0; i < 10; i++) {
			refused(BXLConst.ERROR_MSR_NOT_AUTO, () -> msr.claim(3000));
		}
		assertFalse(msr.getClaimed());
		// the printer's reader lives on: a synchronous print still returns
		printer.printNormal(jpos.POSPrinterConst.PTR_S_RECEIPT, "refused\n");

		// Mode 6 allows claims again: repeated claim and release cycles must each succeed with
		// printing still working, and the next claim reports TR_2_3 as the tracks to read.
		host.printer.command("mode 6");
		for (int i = 0; i < 5; i++) {
			msr.claim(3000);
			msr.release();
		}
		printer.printNormal(jpos.POSPrinterConst.PTR_S_RECEIPT, "released\n");
		msr.claim(3000);
		assertEquals(MSRConst.MSR_TR_2_3, msr.getTracksToRead());
		// Leaving auto mode while claimed makes enabling fail with the same message, and the
		// device stays disabled.
		host.printer.command("mode 0");
		refused(BXLConst.ERROR_MSR_NOT_AUTO, () -> msr.setDeviceEnabled(true));
		assertFalse(msr.getDeviceEnabled());
	}

	@Test
	public void claimWithNoClaimedPrinterIsRefused() throws Exception {
		// Only the harness is started, so no printer is claimed and release skips the null printer
		// field.
		host = new PrinterHarness("SPP-R220", "PC437", 0);
		for (String[] entry : new String[][] {{BXLConst.CASH_DRAWER, BXLConst.SERVICE_CLASS_CASH_DRAWER},
				{BXLConst.MSR, BXLConst.SERVICE_CLASS_MSR}}) {
			BaseService service = device(entry[0], entry[1], false);
			// The drawer and the reader both refuse a claim while no printer is claimed.
			refused(BXLConst.ERROR_CANNOT_BE_CLAIMED, () -> service.claim(3000));
			assertFalse(service.getClaimed());
		}
	}
}
