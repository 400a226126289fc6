/*
 * Configures one POSPrinter model with a 604-dot three-inch receipt width, then derives its line
 * lengths and page-mode area from that width.
 */
package com.fenvilia.printer;

import com.fenvilia.BXLConst;
import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_F313II extends POSPrinter {
	public SRP_F313II(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SRP-F313II", properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(BXLConst.LINE_WIDTH_3INCH_203DPI_604DOT);
		properties.setRecLineChars(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH);
		properties.setRecLineCharsList(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_B_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_C_WIDTH);
		// The page-mode area is the width joined by a comma to a fixed second value, so it changes
		// whenever the width does.
		properties.setPageModeArea(properties.getRecLineWidth() + "," + 1662);		
	}
}
