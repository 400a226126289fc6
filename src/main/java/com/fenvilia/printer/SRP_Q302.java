/*
 * Configures a UnicodePOSPrinter model with a 203 dpi three-inch receipt width, then derives its
 * line lengths and page-mode area from that width.
 */
package com.fenvilia.printer;

import com.fenvilia.BXLConst;
import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_Q302 extends UnicodePOSPrinter {
	public SRP_Q302(POSPrinterProperties properties, String codePage,String bluetoothDeviceName) {
		super("SRP-Q302", properties, codePage, bluetoothDeviceName);
		
		properties.setRecLineWidth(BXLConst.LINE_WIDTH_3INCH_203DPI);
		properties.setRecLineChars(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH);
		// Each entry divides the same width by a different font width, so the list runs in font
		// order A, B, C.
		properties.setRecLineCharsList(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_B_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_C_WIDTH);
		properties.setPageModeArea(properties.getRecLineWidth() + "," + 1662);
	}
}
