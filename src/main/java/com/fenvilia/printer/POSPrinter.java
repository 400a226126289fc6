/*
 * Fills in the Printer commands for receipt models: a full or partial cut, a drawer pulse and the
 * pattern print, with null for mark feed and every smart card command. The constructor records the
 * matching capabilities, the paper cutter included.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

import jpos.POSPrinterConst;

/**
 * Receipt printers: paper cutter, drawer kick-out connector and print patterns, no mark sensor
 * and no smart card reader.
 */
public class POSPrinter extends Printer implements POSCommand {

	public POSPrinter(String deviceName, POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super(deviceName, properties, codePage, bluetoothDeviceName);
		// Set after super() returns, so these values replace any the Printer constructor gave; no
		// mark feed capability is set, which matches the null mark feed command.
		properties.setCapRecPresent(true);
		properties.setCapRecPapercut(true);
		properties.setCapRecNearEndSensor(true);
	}

	@Override
	public byte[] getCutPaperData(int percentage) {
		// 100 is a full cut; any other percentage a partial cut, both after feeding to the cutter.
		return (percentage == POSPrinterConst.PTR_CP_FULLCUT) ? SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_FULL_CUT_BS
				: SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_PARTIAL_CUT_BS;
	}

	@Override
	public byte[] getMarkFeedData(int markFeedType) {
		return null;
	}

	@Override
	public byte[] getPatternData() {
		return PRINT_PATTERNS;
	}

	@Override
	public byte[] getOpenDrawerData() {
		// The same pulse on pin 2 for every call; there is no choice of drawer.
		return GENERATE_PULSE_DRAWER_KICK_OUT_CONNECTOR_PIN2;
	}

	@Override
	public byte[] getSCReadData(byte[] scReadData) {
		// The arguments are ignored; null here stands for no command.
		return null;
	}

	@Override
	public byte[] getSCSlotsData(int slot) {
		return null;
	}

	@Override
	public byte[] getSCPowerUpData() {
		return null;
	}

	@Override
	public byte[] getSCPowerDownData() {
		return null;
	}

	@Override
	public byte[] getSCStatusData() {
		return null;
	}

	@Override
	public byte[] getSCIsoEmvModeData(int sync) {
		return null;
	}
}
