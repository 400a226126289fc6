/*
 * Adds the 1.7 character set mapping and bitmap rotation members, all read from the shared
 * POSPrinterProperties. setMapCharacterSet always throws, so MapCharacterSet cannot be switched
 * through this service.
 */
package com.fenvilia.services.posprinter;

import com.fenvilia.BXLConst;

import jpos.JposConst;
import jpos.JposException;

/**
 * POSPrinter service class.<br>
 * Class version 1.7: character set mapping and bitmap rotation lists.
 */
public class POSPrinterService17 extends POSPrinterService15 implements jpos.services.POSPrinterService17 {

	@Override
	public boolean getCapMapCharacterSet() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapMapCharacterSet();
	}

	@Override
	public boolean getMapCharacterSet() throws JposException {
		return ((POSPrinterProperties) getProperties()).isMapCharacterSet();
	}

	@Override
	public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
		// The value is not stored before the throw, so getMapCharacterSet keeps returning what the
		// properties hold.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public String getRecBitmapRotationList() throws JposException {
		// Returns the list string exactly as the properties hold it, without parsing it.
		return ((POSPrinterProperties) getProperties()).getRecBitmapRotationList();
	}

	@Override
	public String getSlpBitmapRotationList() throws JposException {
		return ((POSPrinterProperties) getProperties()).getSlpBitmapRotationList();
	}
}
