package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_F313II extends POSPrinter {
	public SRP_F313II(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SRP-F313II", properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(604);
		properties.setRecLineChars(properties.getRecLineWidth() / 12);
		// 604 dots give 50 chars at 12 and 67 at 9, since integer division drops the remainder.
		properties.setRecLineCharsList(properties.getRecLineWidth() / 12 + "," + properties.getRecLineWidth() / 9 + "," + properties.getRecLineWidth() / 9);
		// The page area reads "604,1662".
		properties.setPageModeArea(properties.getRecLineWidth() + "," + 1662);		
	}
}
