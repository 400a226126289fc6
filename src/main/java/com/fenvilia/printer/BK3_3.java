/*
 * Configures one POSPrinter model by writing its receipt line width, and the values derived from
 * that width, into the shared properties object.
 */
package com.fenvilia.printer;

import com.fenvilia.BXLConst;
import com.fenvilia.services.posprinter.POSPrinterProperties;

public class BK3_3 extends POSPrinter {
	public BK3_3(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("BK3-3", properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(BXLConst.LINE_WIDTH_3INCH_203DPI);
		// Reads back the width set above, so this order matters; integer division drops any
		// leftover dots, so each count rounds down.
		properties.setRecLineChars(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH);
		properties.setRecLineCharsList(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_B_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_C_WIDTH);
		properties.setPageModeArea(properties.getRecLineWidth() + "," + 1662);
	}
}
