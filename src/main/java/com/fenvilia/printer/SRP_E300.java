/*
 * Configures one POSPrinter model with a 180 dpi three-inch receipt width, then derives its line
 * lengths and page-mode area from that width.
 */
package com.fenvilia.printer;

import com.fenvilia.BXLConst;
import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_E300 extends POSPrinter {	
	public SRP_E300(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SRP-E300", properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(BXLConst.LINE_WIDTH_3INCH_180DPI);
		// Reads back the width set just above, so the order matters; the integer division drops
		// any remainder.
		properties.setRecLineChars(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH);
		properties.setRecLineCharsList(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_B_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_C_WIDTH);
		properties.setPageModeArea(properties.getRecLineWidth() + "," + 1662);
	}

}
