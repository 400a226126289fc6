/*
 * Fills in the Printer commands for mobile models: a mark feed and a rolling test pattern, with
 * null for cutting, the drawer and every smart card command. The constructor records the matching
 * capabilities in the shared properties object.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;
import com.fenvilia.services.smartcardrw.SmartCardRWProperties;

/**
 * Mobile printers: no cutter and no drawer, a black mark sensor and a rolling test pattern. Models
 * with a card reader override the smart card commands.
 */
public class MobilePrinter extends Printer implements MobileCommand {

	/**
	 * Set by models with a smart card reader when a SmartCardRW service registers.
	 */
	protected SmartCardRWProperties smartCardRWProperties;

	public MobilePrinter(String deviceName, POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super(deviceName, properties, codePage, bluetoothDeviceName);
		// Set after super() returns, so these values replace any the Printer constructor gave; the
		// paper cut capability is not set, which matches the null cut command.
		properties.setCapRecPresent(true);
		properties.setCapRecNearEndSensor(true);
		properties.setCapRecMarkFeed(jpos.POSPrinterConst.PTR_MF_TO_NEXT_TOF);
	}

	@Override
	public byte[] getCutPaperData(int cutPaper) {
		return null;
	}

	@Override
	public byte[] getMarkFeedData(int markFeedType) {
		// markFeedType is ignored, so every mark feed type sends the same command.
		return FEED_MARKED_PAPER_TO_PRINT_STARTING_POSITION;
	}

	@Override
	public byte[] getPatternData() {
		return EXECUTE_TEST_PRINT_ROLLING_PATTERN_PRINTING;
	}

	@Override
	public byte[] getOpenDrawerData() {
		return null;
	}

	@Override
	public byte[] getSCReadData(byte[] scReadData) {
		// The argument is ignored; null here means there is no smart card command for a model
		// without a reader.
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
