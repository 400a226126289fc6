/*
 * Adds the 1.10 memory bitmap call to the printer service chain. It answers every call with
 * JPOS_E_ILLEGAL and the not-supported message, whatever the arguments.
 */
package com.fenvilia.services.posprinter;

import com.fenvilia.BXLConst;

import jpos.JposConst;
import jpos.JposException;

/**
 * POSPrinter service class.<br>
 * Class version 1.10: memory bitmaps, which the service does not print.
 */
public class POSPrinterService110 extends POSPrinterService19 implements jpos.services.POSPrinterService110 {

	@Override
	public void printMemoryBitmap(int station, byte[] data, int type, int width, int alignment) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}
}
