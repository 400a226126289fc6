package com.fenvilia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenvilia.BXLConst;
import com.fenvilia.services.localsmartcardrw.LocalSmartCardRWService;
import com.fenvilia.services.posprinter.POSPrinterService;
import com.fenvilia.services.posprinter.PrinterHarness;
import com.fenvilia.services.smartcardrw.SmartCardRWService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jpos.JposConst;
import jpos.JposException;
import jpos.SmartCardRWConst;
import jpos.services.BaseService;

@RunWith(RobolectricTestRunner.class)
public class SmartCardRWTest {
	private PrinterHarness host;
	private POSPrinterService printer;
	private BaseService reader;

	private interface Call {
		void run() throws JposException;
	}

	private <T extends BaseService> T attach(String model, String serviceClass) throws JposException {
		host = new PrinterHarness(model, "PC437", 0);
		printer = host.claimedPrinter(model);
		@SuppressWarnings("unchecked")
		T service = (T) host.service("reader", serviceClass, model, "127.0.0.1:" + host.port);
		reader = service;
		service.claim(1000);
		service.setDeviceEnabled(true);
		return service;
	}

	private static void refused(int code, String message, Call call) {
		try {
			call.run();
			fail("not refused: " + message);
		} catch (JposException e) {
			assertEquals(code, e.getErrorCode());
			assertEquals(message, e.getMessage());
		}
	}

	@After
	public void close() throws JposException {
		if (reader != null) {
			reader.close();
		}
		if (printer != null) {
			printer.close();
		}
		if (host != null) {
			host.printer.close();
		}
	}

	@Test
	public void slotAndModeAreSent() throws Exception {
		SmartCardRWService scr = attach(BXLConst.SPP_R220, BXLConst.SERVICE_CLASS_SMART_CARD_RW);
		scr.setSCSlot(0x40000000);
		host.printed("SMART CARD slot 1");
		assertEquals(0x40000000, scr.getSCSlot());
		scr.setIsoEmvMode(2);
		host.printed("SMART CARD mode APDU");
	}

	@Test
	public void presentSensorReadsTheCardStatus() throws Exception {
		SmartCardRWService scr = attach(BXLConst.SPP_R220, BXLConst.SERVICE_CLASS_SMART_CARD_RW);
		assertEquals(0x80000000, scr.getSCPresentSensor());
		host.printer.command("card out");
		assertEquals(0, scr.getSCPresentSensor());
	}

	@Test
	public void insertionPowersUpAndRemovalPowersDown() throws Exception {
		SmartCardRWService scr = attach(BXLConst.SPP_R220, BXLConst.SERVICE_CLASS_SMART_CARD_RW);
		scr.beginInsertion(1000);
		scr.endInsertion();
		host.printed("SMART CARD power up -> ATR");
		host.printer.command("card out");
		scr.beginRemoval(1000);
		scr.endRemoval();
		host.printed("SMART CARD power down");
	}

	@Test
	public void writeDataAndReadDataExchangeAnApdu() throws Exception {
		SmartCardRWService scr = attach(BXLConst.SPP_R220, BXLConst.SERVICE_CLASS_SMART_CARD_RW);
		scr.beginInsertion(1000);
		scr.writeData(SmartCardRWConst.SC_EXECUTE_DATA, 7, "\u0000\u00A4\u0004\u0000\u0002\u003F\u0000");
		int[] count = new int[1];
		String[] data = new String[1];
		scr.readData(SmartCardRWConst.SC_READ_DATA, count, data);
		assertEquals(4, count[0]);
		assertEquals("\u003F\u0000\u0090\u0000", data[0]);
	}

	@Test
	public void smartCardErrors() throws Exception {
		SmartCardRWService scr = attach(BXLConst.SPP_R220, BXLConst.SERVICE_CLASS_SMART_CARD_RW);
		int illegal = JposConst.JPOS_E_ILLEGAL;
		refused(illegal, BXLConst.ERROR_ILLEGAL_PARAMETER, () -> scr.setSCSlot(1));
		refused(illegal, BXLConst.ERROR_ILLEGAL_PARAMETER, () -> scr.setIsoEmvMode(3));
		refused(illegal, BXLConst.ERROR_SCR_RESPONSE_INVALID, () -> scr.writeData(SmartCardRWConst.SC_EXECUTE_DATA, 1, "x"));
		refused(illegal, BXLConst.ERROR_SCR_NOT_VALID_ACTION, () -> scr.writeData(SmartCardRWConst.SC_RESET, 1, "x"));
		refused(illegal, BXLConst.ERROR_SCR_NOT_VALID_COUNT, () -> scr.writeData(SmartCardRWConst.SC_EXECUTE_DATA, 2, "x"));
		refused(illegal, BXLConst.ERROR_SCR_NOT_VALID_ACTION, () -> scr.readData(SmartCardRWConst.SC_READ_PROGRAM, new int[1], new String[1]));
		refused(illegal, BXLConst.ERROR_SCR_BUFFER_NOT_ENOUGH, () -> scr.readData(SmartCardRWConst.SC_READ_DATA, new int[0], new String[1]));
		refused(JposConst.JPOS_E_TIMEOUT, "The card was not removed in time.", () -> scr.beginRemoval(300));
		host.printer.command("card out");
		refused(JposConst.JPOS_E_TIMEOUT, "The card was not inserted in time.", () -> scr.beginInsertion(300));
		scr.setDeviceEnabled(false);
		refused(illegal, BXLConst.ERROR_DEVICE_NOT_ENABLED, () -> scr.getSCPresentSensor());
	}

	@Test
	public void localReaderReadsTheSwipedCard() throws Exception {
		LocalSmartCardRWService local = attach(BXLConst.SPP_R215, BXLConst.SERVICE_CLASS_LOCAL_SMART_CARD_RW);
		host.printer.command("mode 0");
		host.printer.command("swipe - 9410123412341234=3105 -");
		local.setInterfaceMode(1);
		local.getCardInfo(3);
		assertEquals("\u00000000" + "9410123412341234=3105", new String(local.getTrack2(), "ISO-8859-1"));
		assertEquals("9410123412341234", new String(local.getCardNumber(), "ISO-8859-1"));
		assertEquals("3105", new String(local.getCardDueDate(), "ISO-8859-1"));
		host.printed("LOCAL CARD done");
	}

	@Test
	public void localReaderClearInputDropsALateReply() throws Exception {
		LocalSmartCardRWService local = attach(BXLConst.SPP_R215, BXLConst.SERVICE_CLASS_LOCAL_SMART_CARD_RW);
		local.setInterfaceMode(1);
		host.printer.command("reader late");
		refused(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_SCR_RESPONSE_INVALID, () -> local.getCardInfo(1));
		host.printed("LOCAL CARD cancel");
		Thread.sleep(300);
		local.clearInput();
		host.printer.command("reader ok");
		local.getCardInfo(3);
		assertEquals("5310123456789012", new String(local.getCardNumber(), "ISO-8859-1"));
	}

	@Test
	public void localReaderErrorsAndFallbackThrow() throws Exception {
		LocalSmartCardRWService local = attach(BXLConst.SPP_R215, BXLConst.SERVICE_CLASS_LOCAL_SMART_CARD_RW);
		refused(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED, () -> local.getCardInfo(1));
		local.setInterfaceMode(1);
		host.printer.command("reader error");
		refused(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_SCR_RESPONSE_INVALID, () -> local.getCardInfo(1));
		host.printer.command("reader fallback");
		refused(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_SCR_RESPONSE_INVALID, () -> local.getCardInfo(1));
		host.printed("LOCAL CARD cancel");
	}

	@Test
	public void claimNeedsAClaimedPrinterOfTheRightModel() throws Exception {
		host = new PrinterHarness(BXLConst.SPP_R215, "PC437", 0);
		String address = "127.0.0.1:" + host.port;
		BaseService scr = (BaseService) host.service("scr", BXLConst.SERVICE_CLASS_SMART_CARD_RW, BXLConst.SPP_R215, address);
		BaseService local = (BaseService) host.service("localReader", BXLConst.SERVICE_CLASS_LOCAL_SMART_CARD_RW, BXLConst.SPP_R215, address);
		refused(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_CANNOT_BE_CLAIMED, () -> scr.claim(1000));
		refused(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_CANNOT_BE_CLAIMED, () -> local.claim(1000));
		printer = host.claimedPrinter(BXLConst.SPP_R215);
		refused(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED, () -> scr.claim(1000));
		local.claim(1000);
		assertEquals(true, local.getClaimed());
		local.release();
	}
}
