/*
 * The test thread and the callbacks share asyncOutputID and a one-count latch. The test records
 * the OutputID right after the async print and waits on the latch. fireOutputCompleteEvent counts
 * the latch down only for an event with that ID, so completions of the earlier synchronous prints
 * pass by. Every other callback just logs its event. The transcript is checked only when the test
 * started its own PrinterStandIn, which it also closes.
 */
package example;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.fenvilia.config.editor.BXLConfigLoader;
import com.fenvilia.loader.ServiceInstanceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jpos.BaseControl;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService114;
import standin.PrinterStandIn;

/**
 * The example: does what a JavaPOS control and loader would do for an app. It configures a
 * POSPrinter entry, saves and reopens the configuration, creates the service from the entry,
 * opens it with callbacks that print the events, claims and enables it, prints a short receipt,
 * prints once more in async mode and waits for its OutputCompleteEvent, then releases and closes.
 * <p>
 * Run it (under Robolectric, which gives it an Android Context) against a printer stand-in at
 * -Dprinter.address=host:port, or against one that it starts itself when the property is absent.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptExample implements EventCallbacks {
	private static final String ESC = "\u001b|";
	/**
	 * Released once by the completion of the async print and awaited for at most 10 seconds.
	 */
	private final CountDownLatch outputComplete = new CountDownLatch(1);
	/**
	 * Holds -1 until the async print has returned its OutputID. Only an event carrying the
	 * recorded ID releases the latch.
	 */
	private int asyncOutputID = -1;

	@Test
	public void printReceipt() throws Exception {
		PrinterStandIn standIn = null;
		String address = System.getProperty("printer.address");
		// Without the property, a PrinterStandIn started here on a free loopback port provides the
		// address.
		if (address == null) {
			standIn = new PrinterStandIn("SRP-Q302", "PC437", 0);
			address = "127.0.0.1:" + standIn.listen(0);
		}
		Context context = RuntimeEnvironment.getApplication();

		BXLConfigLoader loader = new BXLConfigLoader(context);
		// The configuration is written with one loader and read back with a second, so the entry
		// used below comes from the saved file, not from memory.
		loader.newFile();
		loader.addEntry("receipt", BXLConfigLoader.DEVICE_CATEGORY_POS_PRINTER, BXLConfigLoader.PRODUCT_NAME_SRP_Q302,
				BXLConfigLoader.DEVICE_BUS_ETHERNET, address);
		loader.saveFile();
		BXLConfigLoader reopened = new BXLConfigLoader(context);
		reopened.openFile();
		JposEntry entry = null;
		// If several entries are named receipt, the last one wins.
		for (JposEntry e : reopened.getEntries()) {
			if ("receipt".equals(e.getLogicalName())) {
				entry = e;
			}
		}
		System.out.println("entry: " + entry.getLogicalName() + " " + entry.getPropertyValue("productName") + " at " + entry.getPropertyValue("address"));

		// The factory picks the service class from the entry, so the POSPrinterService114 cast
		// relies on the POS printer category configured above.
		POSPrinterService114 printer = (POSPrinterService114) new ServiceInstanceFactory().createInstance("receipt", entry);
		printer.open("receipt", this);
		printer.claim(3000);
		printer.setDeviceEnabled(true);
		System.out.println("claimed: " + printer.getPhysicalDeviceDescription());

		int receipt = POSPrinterConst.PTR_S_RECEIPT;
		printer.printNormal(receipt, ESC + "cA" + ESC + "bC" + ESC + "2CCORNER SHOP" + ESC + "N\n");
		// The left- and right-aligned parts share a line, as the layout test shows with TOTAL and
		// its amount.
		printer.printImmediate(receipt, ESC + "lACoffee" + ESC + "rA2.50\n" + ESC + "lATOTAL" + ESC + "rA2.50\n");
		printer.printBarCode(receipt, "4901234567894", POSPrinterConst.PTR_BCS_EAN13, 60, 2, POSPrinterConst.PTR_BC_CENTER,
				POSPrinterConst.PTR_BC_TEXT_BELOW);
		// The black 60x30 logo is written to the app's files directory and printed 120 dots wide.
		printer.printBitmap(receipt, logo(context), 120, POSPrinterConst.PTR_BM_CENTER);
		printer.cutPaper(90);

		// Only this print is asynchronous. The calls before it returned after each job finished.
		printer.setAsyncMode(true);
		printer.printNormal(receipt, "Thank you\n");
		asyncOutputID = printer.getOutputID();
		System.out.println("async print returned, OutputID " + asyncOutputID);
		assertTrue("OutputCompleteEvent", outputComplete.await(10, TimeUnit.SECONDS));

		printer.release();
		printer.close();
		System.out.println("released and closed");
		// An external printer's output cannot be read back, so only a PrinterStandIn started here
		// is checked and closed.
		if (standIn != null) {
			System.out.println("the printer printed:\n" + standIn.transcript());
			assertTrue(standIn.transcript().contains("TEXT Thank you"));
			standIn.close();
		}
	}

	private static String logo(Context context) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		File file = new File(context.getFilesDir(), "logo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Override
	public void fireOutputCompleteEvent(OutputCompleteEvent e) {
		System.out.println("event: OutputCompleteEvent, OutputID " + e.getOutputID());
		if (e.getOutputID() == asyncOutputID) {
			outputComplete.countDown();
		}
	}

	@Override
	public void fireStatusUpdateEvent(StatusUpdateEvent e) {
		System.out.println("event: StatusUpdateEvent " + e.getStatus());
	}

	@Override
	public void fireErrorEvent(ErrorEvent e) {
		System.out.println("event: ErrorEvent " + e.getErrorCode() + "/" + e.getErrorCodeExtended());
	}

	@Override
	public void fireDirectIOEvent(DirectIOEvent e) {
		System.out.println("event: DirectIOEvent " + e.getEventNumber());
	}

	@Override
	public void fireDataEvent(DataEvent e) {
		System.out.println("event: DataEvent " + e.getStatus());
	}

	@Override
	public BaseControl getEventSource() {
		return null;
	}
}
