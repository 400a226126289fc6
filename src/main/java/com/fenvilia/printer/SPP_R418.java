/*
 * Configures a MobilePrinter with a four-inch receipt width and writes the line lengths and
 * page-mode area derived from it into the shared properties.
 */
package com.fenvilia.printer;

import com.fenvilia.BXLConst;
import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SPP_R418 extends MobilePrinter {
	public SPP_R418(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SPP-R418", properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(BXLConst.LINE_WIDTH_4INCH);
		properties.setRecLineChars(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH);
		// The width must already be set here; each division truncates, giving whole characters per
		// line.
		properties.setRecLineCharsList(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_B_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_C_WIDTH);
		properties.setPageModeArea(properties.getRecLineWidth() + "," + 2400);
	}
}
