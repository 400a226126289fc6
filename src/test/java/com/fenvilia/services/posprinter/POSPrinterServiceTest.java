/*
 * Drives POSPrinterService through PrinterHarness against a PrinterStandIn on a loopback port.
 * Each test claims and enables a printer of one model, issues JavaPOS calls, then waits for the
 * expected line in the printer's transcript or for an event in the harness queue. claim stores the
 * harness and service in fields, so the @After method can close both whatever state the test left
 * them in. Expected failures go through refused and call. Together they check for a JposException
 * with JPOS_E_ILLEGAL and an exact message.
 */
package com.fenvilia.services.posprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.fenvilia.BXLConst;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

@RunWith(RobolectricTestRunner.class)
public class POSPrinterServiceTest {
	/**
	 * Prefix of the escape sequences embedded in print data; the transcript lines asserted below
	 * never contain them, so the service consumes them rather than printing them.
	 */
	private static final String ESC = "\u001b|";
	/**
	 * Receipt station, the only station these tests print on.
	 */
	private static final int R = POSPrinterConst.PTR_S_RECEIPT;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PrinterHarness host;
	private POSPrinterService printer;

	/**
	 * Builds a new harness with code page PC437 and the given encoding, then claims and enables a
	 * printer of that model. It overwrites both fields, so a test that claims twice must first
	 * close the previous printer and harness itself, as textCodePagesAndLayout does.
	 */
	private POSPrinterService claim(String model, int encoding) throws JposException {
		host = new PrinterHarness(model, "PC437", encoding);
		printer = host.claimedPrinter(model);
		return printer;
	}

	@After
	public void release() throws JposException {
		// Tests that already closed the printer leave getClaimed false and skip a second close. A
		// test that never claimed leaves the field null.
		if (printer != null && printer.getClaimed()) {
			printer.close();
		}
		if (host != null) {
			host.printer.close();
		}
	}

	/**
	 * The fail call throws an AssertionError, which is not a RuntimeException, so it escapes the
	 * catch and fails the test. A RuntimeException without a JposException cause fails on the cast
	 * or on the null cause instead.
	 */
	private static void refused(String message, Runnable call) {
		try {
			call.run();
			fail("not refused: " + message);
		} catch (RuntimeException e) {
			JposException cause = (JposException) e.getCause();
			assertEquals(JposConst.JPOS_E_ILLEGAL, cause.getErrorCode());
			assertEquals(message, cause.getMessage());
		}
	}

	private interface Call {
		void run() throws JposException;
	}

	/**
	 * Wraps a JposException in a RuntimeException so refused can take it back out with getCause.
	 */
	private static Runnable call(Call call) {
		return () -> {
			try {
				call.run();
			} catch (JposException e) {
				throw new RuntimeException(e);
			}
		};
	}

	/**
	 * Writes a 40x20 all-black PNG as logo.png in the temporary folder; each call overwrites the
	 * same file.
	 */
	private File image() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		File file = new File(folder.getRoot(), "logo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void claimEnablePrintReleaseClose() throws Exception {
		claim("SRP-Q302", 0);
		assertTrue(printer.getClaimed());
		assertEquals(576, printer.getRecLineWidth());
		assertTrue(printer.getPhysicalDeviceDescription().contains("SRP-Q302"));
		printer.printNormal(R, ESC + "bCHello" + ESC + "N\n");
		host.printed("TEXT Hello");
		// The internal check only sets the health text, while the external one also prints a test
		// page, so only the external one is followed by a TEST PRINT line.
		printer.checkHealth(JposConst.JPOS_CH_INTERNAL);
		assertEquals(BXLConst.INTERNAL_CHECK_HEALTH_COMPLETE + "\n", printer.getCheckHealthText());
		printer.checkHealth(JposConst.JPOS_CH_EXTERNAL);
		assertTrue(printer.getCheckHealthText().startsWith(BXLConst.EXTERNAL_CHECK_HEALTH_COMPLETE));
		host.printed("TEST PRINT");
		refused(BXLConst.ERROR_HEALTH_CHECK_LEVEL_NOT_SUPPORTED, call(() -> printer.checkHealth(99)));
		// Disabling keeps the claim, so printing is refused for not being enabled; release and
		// close then follow in the order JavaPOS requires.
		printer.setDeviceEnabled(false);
		refused(BXLConst.ERROR_DEVICE_NOT_ENABLED, call(() -> printer.printNormal(R, "x")));
		printer.release();
		assertFalse(printer.getClaimed());
		printer.close();
		assertEquals(JposConst.JPOS_S_CLOSED, printer.getState());
	}

	@Test
	public void claimRefusesOtherModelsUnknownProductsAndNoPrinter() throws Exception {
		// First case: the listening printer is an SRP-E300 but the service is configured as
		// SRP-Q302, so the claim is refused for a mismatched model.
		host = new PrinterHarness("SRP-E300", "PC437", 0);
		String address = "127.0.0.1:" + host.port;
		POSPrinterService other = (POSPrinterService) host.service("p", BXLConst.SERVICE_CLASS_POS_PRINTER, "SRP-Q302", address);
		refused(BXLConst.ERROR_CANNOT_BE_CLAIMED, call(() -> other.claim(1000)));
		host.printer.close();
		// An SRP-350III printer is listening and the service names the same product, yet the claim
		// is refused as an invalid product name.
		host = new PrinterHarness("SRP-350III", "PC437", 0);
		POSPrinterService unknown = (POSPrinterService) host.service("p", BXLConst.SERVICE_CLASS_POS_PRINTER, "SRP-350III",
				"127.0.0.1:" + host.port);
		refused(BXLConst.ERROR_INVALID_PRODUCT_NAME, call(() -> unknown.claim(1000)));
		// Uses the address of the first harness, which was closed above, so nothing listens there;
		// the claim fails with JPOS_E_ILLEGAL and leaves the service unclaimed.
		POSPrinterService nobody = (POSPrinterService) host.service("p", BXLConst.SERVICE_CLASS_POS_PRINTER, "SRP-Q302", address);
		try {
			nobody.claim(1000);
			fail();
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
		}
		assertFalse(nobody.getClaimed());
	}

	@Test
	public void textCodePagesAndLayout() throws Exception {
		claim("SRP-Q302", 0);
		// Character set 1252 shows up as CODE TABLE 16, and the é sent next comes back as é once
		// decoded in that table.
		printer.setCharacterSet(1252);
		host.printed("CODE TABLE 16");
		printer.printNormal(R, "Caf\u00e9\n");
		host.printed("TEXT Caf\u00e9");
		// Left- and right-aligned parts share one line: the gap is padded so TOTAL, 32 spaces and
		// 12.00 make 5 + 32 + 5 = 42 characters.
		printer.printImmediate(R, ESC + "lATOTAL" + ESC + "rA12.00\n");
		host.printed("TEXT TOTAL" + " ".repeat(32) + "12.00");
		printer.printRawData("raw\n");
		host.printed("TEXT raw");
		// The escape sequence after the text adds nothing to the transcript line.
		printer.printNormal(R, "Total 5" + ESC + "iC\n");
		host.printed("TEXT Total 5");
		refused(BXLConst.ERROR_TEXT_NULL_OR_LENGTH_ZERO, call(() -> printer.printNormal(R, "")));
		// Both the service and the harness are closed before claiming again, because claim
		// replaces the fields and the new harness uses encoding 1, which the service reports as
		// CE_UTF8.
		printer.close();
		host.printer.close();
		claim("SRP-Q302", 1);
		assertEquals(BXLConst.CE_UTF8, printer.getCharacterEncoding());
		printer.printNormal(R, "\u00e9t\u00e9\n");
		host.printed("TEXT \u00e9t\u00e9");
	}

	@Test
	public void barcodesImagesAndPageMode() throws Exception {
		claim("SRP-Q302", 0);
		// From here on the printer saves each received image into the folder, which is where
		// image-1.pbm below comes from.
		host.printer.setTranscriptDir(folder.getRoot());
		String file = image().getPath();
		printer.printBarCode(R, "4901234567894", POSPrinterConst.PTR_BCS_EAN13, 60, 3, POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
		host.printed("BARCODE type=67 data=4901234567894");
		// Data with a letter is refused before anything is sent, even with otherwise invalid
		// alignment and text position arguments.
		refused(BXLConst.ERROR_BAR_CODE_DATA, call(() -> printer.printBarCode(R, "49A", POSPrinterConst.PTR_BCS_EAN13, 60, 3, -1, -13)));
		printer.printBitmap(R, file, 40, POSPrinterConst.PTR_BM_LEFT);
		host.printed("IMAGE 40x20");
		// black prints black on the OpenCV path that claim selects (dithered, so not every dot)
		byte[] pbm = java.nio.file.Files.readAllBytes(new File(folder.getRoot(), "image-1.pbm").toPath());
		int dots = 0;
		// Counts the set bits after the PBM header. Rows of 40 dots fill exactly 5 bytes, so there
		// are no padding bits, and a solid black image has 800 dots. The check requires more than
		// 40 * 20 * 9 / 10 = 720.
		for (int i = "P4\n40 20\n".length(); i < pbm.length; i++) {
			dots += Integer.bitCount(pbm[i] & 0xFF);
		}
		assertTrue(dots + " dots", dots > 40 * 20 * 9 / 10);
		// Width 80 scales the 40x20 file to 80x40, keeping its aspect ratio. The extra bits in the
		// station argument are what turn the transcript line into the compressed form.
		printer.printBitmap(R | 0x00320100, file, 80, POSPrinterConst.PTR_BM_LEFT);
		host.printed("IMAGE 80x40 compressed");
		Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
		printer.printBitmap(R, bitmap, 16, POSPrinterConst.PTR_BM_RIGHT);
		host.printed("IMAGE 16x8");
		// The BitmapOptions overload scales the same file to width 24, giving 24x12.
		printer.printBitmap(R, file, 24, POSPrinterConst.PTR_BM_CENTER, new POSPrinter.BitmapOptions());
		host.printed("IMAGE 24x12");
		refused("Bitmap decoder failed.", call(() -> printer.printBitmap(R, file + ".none", 24, -1, new POSPrinter.BitmapOptions())));
		File svg = folder.newFile("box.svg");
		java.nio.file.Files.write(svg.toPath(), "<svg xmlns='http://www.w3.org/2000/svg' width='32' height='16'><rect width='32' height='16'/></svg>".getBytes());
		// The SVG is rendered to the requested width of 32, keeping its 2:1 shape, so it yields
		// 32x16.
		printer.printSvg(R, svg.getPath(), 32, POSPrinterConst.PTR_BM_LEFT, 0);
		host.printed("IMAGE 32x16");
		// The image is stored under number 12 and printed later by the escape sequence with that
		// number in ordinary print data.
		printer.setBitmap(12, R, file, 40, POSPrinterConst.PTR_BM_LEFT);
		host.printed("NV IMAGE 12 defined");
		printer.printNormal(R, ESC + "12B");
		host.printed("NV IMAGE 12 printed");
		refused(BXLConst.ERROR_METHOD_NOT_SUPPORTED, call(() -> printer.printPDF(R, file, 100, -1, 1, 50)));
		refused(BXLConst.ERROR_METHOD_NOT_SUPPORTED, call(() -> printer.getCountPDFPages(file)));
		// cutPaper(100) gives a full cut here, and cutPaper(90) in the transaction test below a
		// partial one.
		printer.cutPaper(100);
		host.printed("CUT full");
		refused(BXLConst.ERROR_METHOD_NOT_SUPPORTED, call(() -> printer.markFeed(POSPrinterConst.PTR_MF_TO_NEXT_TOF)));

		// While in page mode, text, lines and boxes are collected. Leaving it with PTR_PM_NORMAL
		// prints the page, so the whole sequence is asserted from the transcript only after PAGE
		// PRINT appears.
		printer.pageModePrint(POSPrinterConst.PTR_PM_PAGE_MODE);
		printer.setPageModePrintArea("0,0,576,400");
		printer.setPageModePrintDirection(1);
		printer.setPageModeHorizontalPosition(100);
		printer.setPageModeVerticalPosition(50);
		printer.printNormal(R, "In page\n");
		printer.printLine(0, 0, 500, 0, 2);
		printer.printBox(10, 10, 200, 100, 1);
		printer.pageModePrint(POSPrinterConst.PTR_PM_NORMAL);
		String transcript = host.printed("PAGE PRINT");
		// The mode switch must reach the printer before the print area is set.
		assertTrue(transcript, transcript.indexOf("PAGE MODE on") < transcript.indexOf("PRINT AREA 0,0,576,400"));
		assertTrue(transcript, transcript.contains("POSITION x=100") && transcript.contains("LINE 0,0 - 500,0") && transcript.contains("BOX 10,10 - 200,100"));
		// Clearing the print area after the page has printed still produces a PAGE CANCEL line.
		printer.clearPrintArea();
		host.printed("PAGE CANCEL");
	}

	@Test
	public void asyncTransactionsAndSynchronousConfirmation() throws Exception {
		claim("SRP-Q302", 0);
		// A synchronous print also fires an OutputCompleteEvent, carrying the OutputID the service
		// reports afterwards.
		printer.printNormal(R, "sync\n");
		assertEquals(printer.getOutputID(), host.next(OutputCompleteEvent.class).getOutputID());
		printer.setAsyncMode(true);
		printer.printNormal(R, "async\n");
		int outputID = printer.getOutputID();
		assertEquals(outputID, host.next(OutputCompleteEvent.class).getOutputID());
		printer.setAsyncMode(false);
		// Inside a transaction, the prints and the cut take no new OutputID, so it still equals
		// the async job's ID. Ending the transaction sends them as one job, which completes once
		// with outputID + 1.
		printer.transactionPrint(R, POSPrinterConst.PTR_TP_TRANSACTION);
		printer.printNormal(R, "one\n");
		printer.printNormal(R, "two\n");
		printer.cutPaper(90);
		assertEquals(outputID, printer.getOutputID());
		printer.transactionPrint(R, POSPrinterConst.PTR_TP_NORMAL);
		assertEquals(outputID + 1, host.next(OutputCompleteEvent.class).getOutputID());
		assertTrue(host.printed("CUT partial").contains("TEXT two"));
		// The quiet period shows the transaction produced only that single completion event.
		Thread.sleep(200);
		assertTrue(host.events.isEmpty());
	}

	@Test
	public void asyncRepliesAreReadAgainstTheirOwnJobs() throws Exception {
		claim("SRP-Q302", 0);
		printer.setAsyncMode(true);
		printer.printNormal(R, "one\n");
		// Async jobs and directIO replies are reported in the order they were queued. directIO 2
		// reports data 48, the char code of '0'. directIO 1 reports data 0 with the printer's
		// reply bytes. The transaction counts as one job, done 4.
		printer.directIO(2, new int[1], null);
		printer.printNormal(R, "two\n");
		printer.directIO(1, null, new byte[] {0x1D, 0x49, 0x43});
		printer.printNormal(R, "three\n");
		printer.transactionPrint(R, POSPrinterConst.PTR_TP_TRANSACTION);
		printer.printNormal(R, "in transaction\n");
		printer.transactionPrint(R, POSPrinterConst.PTR_TP_NORMAL);
		printer.directIO(0, null, new byte[] {0x1D, 0x49, 0x42});
		StringBuilder events = new StringBuilder();
		// next(JposEvent.class) accepts any event, so none is skipped while the six are read.
		for (int i = 0; i < 6; i++) {
			jpos.events.JposEvent event = host.next(jpos.events.JposEvent.class);
			events.append(event instanceof OutputCompleteEvent ? "done " + ((OutputCompleteEvent) event).getOutputID()
					: event instanceof DirectIOEvent ? "directIO " + ((DirectIOEvent) event).getData()
							+ (((DirectIOEvent) event).getObject() == null ? "" : " " + new String((byte[]) ((DirectIOEvent) event).getObject()).trim())
					: event.getClass().getSimpleName()).append(", ");
		}
		assertEquals("done 1, directIO 48, done 2, directIO 0 _SRP-Q302, done 3, done 4, ", events.toString());
		// the confirmation that directIO 0 asked for gives no event and releases no later job
		Thread.sleep(100);
		assertTrue(host.events.isEmpty());
		printer.setAsyncMode(false);
		printer.printNormal(R, "sync\n");
		// The sync print gets ID 5 after done 4, so the directIO calls took no OutputIDs.
		assertEquals(5, host.next(OutputCompleteEvent.class).getOutputID());
		host.printer.command("cover open");
		assertEquals(POSPrinterConst.PTR_SUE_COVER_OPEN, host.next(StatusUpdateEvent.class).getStatus());
	}

	@Test
	public void statusChangesAndErrorWhilePrinting() throws Exception {
		claim("SRP-Q302", 0);
		host.printer.command("cover open");
		// Each sensor change on the printer yields one StatusUpdateEvent, and the matching
		// property getter follows it.
		assertEquals(POSPrinterConst.PTR_SUE_COVER_OPEN, host.next(StatusUpdateEvent.class).getStatus());
		assertTrue(printer.getCoverOpen());
		host.printer.command("cover close");
		assertEquals(POSPrinterConst.PTR_SUE_COVER_OK, host.next(StatusUpdateEvent.class).getStatus());
		host.printer.command("paper near-end");
		assertEquals(POSPrinterConst.PTR_SUE_REC_NEAREMPTY, host.next(StatusUpdateEvent.class).getStatus());
		assertTrue(printer.getRecNearEnd());
		host.printer.command("paper end");
		assertEquals(POSPrinterConst.PTR_SUE_REC_EMPTY, host.next(StatusUpdateEvent.class).getStatus());
		assertTrue(printer.getRecEmpty());
		// no paper OK while it is out: the near-end sensor stays on
		Thread.sleep(100);
		assertTrue(host.events.isEmpty());
		assertTrue(printer.getRecNearEnd());
		host.printer.command("paper ok");
		assertEquals(POSPrinterConst.PTR_SUE_REC_PAPEROK, host.next(StatusUpdateEvent.class).getStatus());

		// the printer holds a job while its cover is open; the paper running out then fails it
		host.printer.command("cover open");
		// next drops events of other types. This loop therefore discards any queued paper events
		// until the cover-open event arrives.
		while (host.next(StatusUpdateEvent.class).getStatus() != POSPrinterConst.PTR_SUE_COVER_OPEN) {
			// the paper events before it
		}
		Thread.sleep(100); // the reader looks at the print queue just after queuing that event
		printer.setAsyncMode(true);
		// The async job is received and written to the transcript but not completed while the
		// cover is open. The paper running out then fails it with an extended ErrorEvent instead
		// of an OutputCompleteEvent.
		printer.printNormal(R, "held\n");
		host.printed("TEXT held");
		host.printer.command("paper end");
		ErrorEvent error = host.next(ErrorEvent.class);
		assertEquals(JposConst.JPOS_E_EXTENDED, error.getErrorCode());
		assertEquals(POSPrinterConst.JPOS_EPTR_REC_EMPTY, error.getErrorCodeExtended());
		host.printer.command("paper ok");
		host.printer.command("cover close");
		printer.setAsyncMode(false);
		printer.printNormal(R, "after\n");
		int after = printer.getOutputID();
		// next skips the status events from paper ok and cover close and finds the completion of
		// the sync print.
		assertEquals(after, host.next(OutputCompleteEvent.class).getOutputID());
	}

	@Test
	public void directIOCommands() throws Exception {
		claim("SRP-Q302", 0);
		// directIO 0 passes the bytes straight to the printer, so they print as text.
		printer.directIO(0, null, "direct\n".getBytes());
		host.printed("TEXT direct");
		printer.directIO(1, null, new byte[] {0x1D, 0x49, 0x43});
		// directIO 1 sends the bytes as a command and returns the raw reply, with its trailing
		// NUL, as the DirectIOEvent object.
		assertEquals("_SRP-Q302\0", new String((byte[]) host.next(DirectIOEvent.class).getObject()));
		printer.directIO(2, null, null);
		assertEquals('0', host.next(DirectIOEvent.class).getData());
		// directIO 3 with data[0] = 5 prints memory switch 5 with its bits as 00000101, then an
		// end line; 91 below is refused as out of range.
		printer.directIO(3, new int[] {5}, null);
		host.printed("MEMORY SWITCH 5 = 00000101");
		host.printed("MEMORY SWITCH end");
		// Empty bytes, a String instead of bytes and an out-of-range switch are invalid
		// parameters. Command 5 is unsupported and command 6 unknown, each reported with its own
		// message.
		refused(BXLConst.ERROR_INVALID_PARAMETER, call(() -> printer.directIO(0, null, new byte[0])));
		refused(BXLConst.ERROR_INVALID_PARAMETER, call(() -> printer.directIO(1, null, "x")));
		refused(BXLConst.ERROR_INVALID_PARAMETER, call(() -> printer.directIO(3, new int[] {91}, null)));
		refused(BXLConst.ERROR_METHOD_NOT_SUPPORTED, call(() -> printer.directIO(5, null, null)));
		refused(BXLConst.ERROR_COMMAND_INVALID, call(() -> printer.directIO(6, null, null)));
	}

	@Test
	public void customerDisplay() throws Exception {
		claim("SRP-Q302", 0);
		printer.displayString("Hello");
		host.printed("DISPLAY 'Hello'");
		// The line number is passed as the character '2'. Passing the int 1 is refused below.
		printer.displayStringAtLine('2', "Total");
		host.printed("'Total'");
		printer.clearScreen();
		host.printed("DISPLAY CLEAR");
		Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
		printer.storeImage(bitmap, 16, 8, 1);
		host.printed("DISPLAY IMAGE stored 1");
		printer.storeImageFile(image().getPath(), 40, 20, 2);
		host.printed("DISPLAY IMAGE stored 2");
		printer.displayImage(2, 0, 0);
		host.printed("DISPLAY IMAGE shown 2");
		printer.clearImage(true, 0);
		host.printed("DISPLAY IMAGE removed all");
		refused(BXLConst.ERROR_TEXT_NULL_OR_LENGTH_ZERO, call(() -> printer.displayString("")));
		refused(BXLConst.ERROR_INVALID_PARAMETER, call(() -> printer.displayStringAtLine(1, "x")));
		// A width of 161 is refused where 16 is accepted. A null bitmap gets the null-or-empty
		// message, and a missing file an illegal-parameter one.
		refused(BXLConst.ERROR_INVALID_PARAMETER, call(() -> printer.storeImage(bitmap, 161, 8, 1)));
		refused(BXLConst.ERROR_TEXT_NULL_OR_LENGTH_ZERO, call(() -> printer.storeImage(null, 16, 8, 1)));
		String missing = image().getPath() + ".none";
		refused(BXLConst.ERROR_ILLEGAL_PARAMETER, call(() -> printer.storeImageFile(missing, 16, 8, 1)));
	}

	@Test
	public void lockAndUnsupportedMethods() throws Exception {
		// For this model, locking, slip insertion, two-station printing, ruled lines and firmware
		// update are all refused with the same not-supported message.
		claim("SRP-Q302", 0);
		refused(BXLConst.ERROR_METHOD_NOT_SUPPORTED, call(() -> printer.setPrinterLock()));
		refused(BXLConst.ERROR_METHOD_NOT_SUPPORTED, call(() -> printer.setPrinterUnlock()));
		refused(BXLConst.ERROR_METHOD_NOT_SUPPORTED, call(() -> printer.beginInsertion(0)));
		refused(BXLConst.ERROR_METHOD_NOT_SUPPORTED, call(() -> printer.printTwoNormal(R, "a", "b")));
		refused(BXLConst.ERROR_METHOD_NOT_SUPPORTED, call(() -> printer.drawRuledLine(R, "0,0", 1, 1, 1, 1)));
		refused(BXLConst.ERROR_METHOD_NOT_SUPPORTED, call(() -> printer.updateFirmware("f")));
	}
}
