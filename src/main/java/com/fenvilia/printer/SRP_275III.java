/*
 * Configures an ImpactDotPrinter model with its receipt width and line values, and reduces paper
 * cutting to two possible commands.
 */
package com.fenvilia.printer;

import com.fenvilia.BXLConst;
import com.fenvilia.services.posprinter.POSPrinterProperties;

import jpos.POSPrinterConst;

public class SRP_275III extends ImpactDotPrinter {
	public SRP_275III(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SRP-275III", properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(BXLConst.LINE_WIDTH_3INCH_80DPI);
		properties.setRecLineChars(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH);
		// Only fonts A and B are listed, so this model reports two line-length choices, and no
		// page-mode area is set here.
		properties.setRecLineCharsList(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_B_WIDTH);
		properties.setCapRecColor(3);
	}
	
	@Override
	public byte[] getCutPaperData(int percentage) {
		// Only PTR_CP_FULLCUT selects the full cut; any other percentage, such as 50 or 0, returns
		// the partial-cut command.
		switch (percentage) {
		case POSPrinterConst.PTR_CP_FULLCUT: return SELECT_CUT_MODE_CUT_PAPER_EXECUTE_FULL_CUT;
		default: return SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT;
		}
		
	}

}
