/*
 * Configures a MobilePrinter under the caller's device name with a two-inch receipt width. It then
 * derives the characters per line for fonts A, B and C from that width.
 */
package com.fenvilia.printer;

import com.fenvilia.BXLConst;
import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SPP_100II extends MobilePrinter {
	public SPP_100II(String deviceName,POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super(deviceName,properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(BXLConst.LINE_WIDTH_2INCH);
		properties.setRecLineChars(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH);
		properties.setRecLineCharsList(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_B_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_C_WIDTH);
		// The page-mode area is the string "width,2400", built from the width set above and a
		// fixed second value.
		properties.setPageModeArea(properties.getRecLineWidth() + "," + 2400);
	}
}
