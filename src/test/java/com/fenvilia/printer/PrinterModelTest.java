/*
 * Checks the printer model classes. Building a model on a fresh POSPrinterProperties with a code
 * page name and a physical device name fills in the receipt width, the line chars list, the page
 * mode area, the character set and the names. The code page name chooses the character set, and
 * each family returns command bytes only for hardware it has and null otherwise. check holds the
 * shared assertions and takes a constructor as a function so each model is built on its own
 * properties.
 */
package com.fenvilia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvilia.services.posprinter.POSPrinterProperties;
import com.fenvilia.services.smartcardrw.SmartCardRWProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class PrinterModelTest {

	/**
	 * Passed to every model; it must give character set 1252 and appear in the physical device
	 * description.
	 */
	private static final String CP = "_WPC1252";

	private static void check(Function<POSPrinterProperties, Printer> model, String name, int width, String chars, String area) {
		POSPrinterProperties p = new POSPrinterProperties();
		Printer printer = model.apply(p);
		assertEquals(name, width, p.getRecLineWidth());
		assertEquals(name, chars, p.getRecLineCharsList());
		assertEquals(name, area, p.getPageModeArea());
		// RecLineChars is expected to be the list's first entry, so "48,64,64" gives 48.
		assertEquals(name, Integer.parseInt(chars.split(",")[0]), p.getRecLineChars());
		assertEquals(name, 1252, p.getCharacterSet());
		assertTrue(name, p.getDeviceServiceDescription().startsWith(name + " Printer"));
		assertTrue(name, p.getPhysicalDeviceDescription().contains(CP));
		// The physical device name is kept as given; each call passes "BT-" plus the model name.
		assertEquals(name, "BT-" + name, p.getPhysicalDeviceName());
		// A model that returns cut data must also report the receipt papercut capability; models
		// that return null skip the check.
		assertTrue(name, printer.getCutPaperData(100) == null || p.isCapRecPapercut());
	}

	@Test
	public void everyModelSetsItsPaperAndCharacterSet() {
		check(p -> new BK3_3(p, CP, "BT-BK3-3"), "BK3-3", 576, "48,64,64", "576,1662");
		// One class serves several model names, taken from its first argument; the description
		// must start with the name passed.
		check(p -> new SPP_100II("SPP-100II", p, CP, "BT-SPP-100II"), "SPP-100II", 384, "32,42,42", "384,2400");
		check(p -> new SPP_100II("STP-103III", p, CP, "BT-STP-103III"), "STP-103III", 384, "32,42,42", "384,2400");
		check(p -> new SPP_R200III("SPP-R200II", p, CP, "BT-SPP-R200II"), "SPP-R200II", 384, "32,42,42", "384,2400");
		check(p -> new SPP_R215(p, CP, "BT-SPP-R215"), "SPP-R215", 384, "32,42,42", "384,2400");
		check(p -> new SPP_R220(p, CP, "BT-SPP-R220"), "SPP-R220", 384, "32,42,42", "384,2400");
		check(p -> new SPP_R410(p, CP, "BT-SPP-R410"), "SPP-R410", 832, "69,92,92", "832,2400");
		check(p -> new SPP_R418(p, CP, "BT-SPP-R418"), "SPP-R418", 832, "69,92,92", "832,2400");
		// This model has a two-entry list and a null page mode area.
		check(p -> new SRP_275III(p, CP, "BT-SRP-275III"), "SRP-275III", 400, "33,44", null);
		check(p -> new SRP_383(p, CP, "BT-SRP-383"), "SRP-383", 864, "48,72", "864,1662");
		check(p -> new SRP_E300(p, CP, "BT-SRP-E300"), "SRP-E300", 512, "42,56,56", "512,1662");
		check(p -> new SRP_E302(p, CP, "BT-SRP-E302"), "SRP-E302", 576, "48,64,64", "576,1662");
		check(p -> new SRP_F313II(p, CP, "BT-SRP-F313II"), "SRP-F313II", 604, "50,67,67", "604,1662");
		check(p -> new SRP_Q300(p, CP, "BT-SRP-Q300"), "SRP-Q300", 512, "42,56,56", "512,1662");
		check(p -> new SRP_Q302(p, CP, "BT-SRP-Q302"), "SRP-Q302", 576, "48,64,64", "576,1662");
		check(p -> new SRP_QE300(p, CP, "BT-SRP-QE300"), "SRP-QE300", 512, "42,56,56", "512,1662");
	}

	@Test
	public void codePageNameSelectsCharacterSetFirstMatchWins() {
		// Each code page name is expected to select the character set listed beside it.
		String[][] cases = {{"_PC864", "864"}, {"_FARSI", "7065"}, {"_GB18030", "2312"}, {"_JIS", "8374"}, {"_TCVN-3(2)", "3032"}};
		for (String[] c : cases) {
			POSPrinterProperties p = new POSPrinterProperties();
			new SRP_E300(p, c[0], "SRP-E300");
			assertEquals(c[0], Integer.parseInt(c[1]), p.getCharacterSet());
		}
		POSPrinterProperties p = new POSPrinterProperties();
		new SRP_E300(p, "_UNKNOWN", "SRP-E300");
		// A name that matches nothing falls back to 437.
		assertEquals(437, p.getCharacterSet());
	}

	@Test
	public void familiesGiveOnlyTheCommandsTheirHardwareHas() {
		Printer receipt = new SRP_E300(new POSPrinterProperties(), CP, "SRP-E300");
		assertArrayEquals(POSCommand.SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_FULL_CUT_BS, receipt.getCutPaperData(100));
		// A receipt model returns the full-cut command only for 100, and 90 gives the partial cut.
		assertArrayEquals(POSCommand.SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_PARTIAL_CUT_BS, receipt.getCutPaperData(90));
		assertArrayEquals(POSCommand.GENERATE_PULSE_DRAWER_KICK_OUT_CONNECTOR_PIN2, receipt.getOpenDrawerData());
		assertArrayEquals(POSCommand.PRINT_PATTERNS, receipt.getPatternData());
		assertNull(receipt.getMarkFeedData(8));
		assertNull(receipt.getSCPowerUpData());

		Printer impact = new SRP_275III(new POSPrinterProperties(), CP, "SRP-275III");
		assertArrayEquals(POSCommand.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_FULL_CUT, impact.getCutPaperData(100));
		// The impact model also returns a partial cut for 99, just below 100.
		assertArrayEquals(POSCommand.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT, impact.getCutPaperData(99));

		Printer mobile = new SPP_R410(new POSPrinterProperties(), CP, "SPP-R410");
		// The mobile model has no cutter, drawer or card reader commands but supports mark feed
		// and the rolling test pattern.
		assertNull(mobile.getCutPaperData(100));
		assertNull(mobile.getOpenDrawerData());
		assertArrayEquals(PrinterCommand.FEED_MARKED_PAPER_TO_PRINT_STARTING_POSITION, mobile.getMarkFeedData(8));
		assertArrayEquals(MobileCommand.EXECUTE_TEST_PRINT_ROLLING_PATTERN_PRINTING, mobile.getPatternData());
		assertNull(mobile.getSCStatusData());

		SPP_R220 reader = new SPP_R220(new POSPrinterProperties(), CP, "SPP-R220");
		SmartCardRWProperties scr = new SmartCardRWProperties();
		// addSmartCardRW fills the reader properties with a physical device name that contains the
		// model name.
		reader.addSmartCardRW(scr);
		assertTrue(scr.getPhysicalDeviceName().contains("SPP-R220"));
		assertArrayEquals(MobileCommand.SCR_SELECT_SAM1, reader.getSCSlotsData(0x40000000));
		assertArrayEquals(MobileCommand.SCR_SET_APDU_MODE, reader.getSCIsoEmvModeData(2));
		// The read command wraps the APDU: three fixed bytes, then its length 2, then the two APDU
		// bytes unchanged.
		assertArrayEquals(new byte[] {31, 'S', 0x15, 2, 0x00, (byte) 0xA4}, reader.getSCReadData(new byte[] {0x00, (byte) 0xA4}));
		// SPP_R215 returns no card power-up command.
		assertNull(new SPP_R215(new POSPrinterProperties(), CP, "SPP-R215").getSCPowerUpData());
	}
}
