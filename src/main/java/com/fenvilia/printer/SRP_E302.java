package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_E302 extends POSPrinter {	
	public SRP_E302(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SRP-E302", properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(576);
		properties.setRecLineChars(properties.getRecLineWidth() / 12);
		// 576 dots give 48 chars at 12 and 64 at 9, so the list reads "48,64,64".
		properties.setRecLineCharsList(properties.getRecLineWidth() / 12 + "," + properties.getRecLineWidth() / 9 + "," + properties.getRecLineWidth() / 9);
		// The page area reads "576,1662".
		properties.setPageModeArea(properties.getRecLineWidth() + "," + 1662);		
	}
}
