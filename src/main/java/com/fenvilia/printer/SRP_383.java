package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_383 extends UnicodePOSPrinter {
	public SRP_383(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SRP-383", properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(864);
		// The divisors here are 18 and 12: 864 dots give 48 and 72, so the list reads "48,72".
		properties.setRecLineChars(properties.getRecLineWidth() / 18);
		properties.setRecLineCharsList(properties.getRecLineWidth() / 18 + "," + properties.getRecLineWidth() / 12);
		properties.setPageModeArea(properties.getRecLineWidth() + "," + 1662);
	}
}
