package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SPP_R410 extends MobilePrinter {
	public SPP_R410(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SPP-R410", properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(832);
		properties.setRecLineChars(properties.getRecLineWidth() / 12);
		// 832 dots give 69 chars at 12 and 92 at 9, since integer division drops the remainder.
		properties.setRecLineCharsList(properties.getRecLineWidth() / 12 + "," + properties.getRecLineWidth() / 9 + "," + properties.getRecLineWidth() / 9);
		// The page area reads "832,2400".
		properties.setPageModeArea(properties.getRecLineWidth() + "," + 2400);
	}
}
