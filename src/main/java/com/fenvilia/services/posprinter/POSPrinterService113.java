/*
 * Adds the 1.13 ruled line members. Both capabilities are read from the shared
 * POSPrinterProperties, while drawRuledLine always throws JPOS_E_ILLEGAL before any argument is
 * checked.
 */
package com.fenvilia.services.posprinter;

import com.fenvilia.BXLConst;

import jpos.JposConst;
import jpos.JposException;

/**
 * POSPrinter service class.<br>
 * Class version 1.13: ruled lines, which the service does not draw (printLine and printBox do).
 */
public class POSPrinterService113 extends POSPrinterService110 implements jpos.services.POSPrinterService113 {

	@Override
	public int getCapRecRuledLine() throws JposException {
		// The cast relies on getProperties holding a POSPrinterProperties; any other type throws
		// ClassCastException.
		return ((POSPrinterProperties) getProperties()).getCapRecRuledLine();
	}

	@Override
	public int getCapSlpRuledLine() throws JposException {
		return ((POSPrinterProperties) getProperties()).getCapSlpRuledLine();
	}

	@Override
	public void drawRuledLine(int station, String positionList, int lineDirection, int lineWidth, int lineStyle, int lineColor)
			throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}
}
