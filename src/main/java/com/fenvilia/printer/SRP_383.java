/*
 * Configures a UnicodePOSPrinter model for a 300 dpi receipt, setting its line width, its line
 * lengths and its page-mode area.
 */
package com.fenvilia.printer;

import com.fenvilia.BXLConst;
import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_383 extends UnicodePOSPrinter {
	public SRP_383(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SRP-383", properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(BXLConst.LINE_WIDTH_3INCH_300DPI);
		// Divides by the 300 dpi font widths to match the 300 dpi line width, and lists only fonts
		// A and B.
		properties.setRecLineChars(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH_300DPI);
		properties.setRecLineCharsList(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH_300DPI + "," + properties.getRecLineWidth() / BXLConst.FONT_B_WIDTH_300DPI);
		properties.setPageModeArea(properties.getRecLineWidth() + "," + 1662);
	}
}
