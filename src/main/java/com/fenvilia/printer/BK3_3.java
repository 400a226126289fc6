package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

/**
 * Width is set first because every later value is read back from it.
 */
public class BK3_3 extends POSPrinter {
	public BK3_3(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("BK3-3", properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(576);
		properties.setRecLineChars(properties.getRecLineWidth() / 12);
		// 576 dots give 48 chars at 12 and 64 at 9, so the list reads "48,64,64".
		properties.setRecLineCharsList(properties.getRecLineWidth() / 12 + "," + properties.getRecLineWidth() / 9 + "," + properties.getRecLineWidth() / 9);
		properties.setPageModeArea(properties.getRecLineWidth() + "," + 1662);
	}
}
