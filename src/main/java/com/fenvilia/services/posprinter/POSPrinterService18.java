/*
 * Adds the 1.8 statistics members as refusals. Both capabilities report false, and the three
 * statistics methods throw JPOS_E_ILLEGAL without touching the buffer argument.
 */
package com.fenvilia.services.posprinter;

import com.fenvilia.BXLConst;

import jpos.JposConst;
import jpos.JposException;

/**
 * POSPrinter service class.<br>
 * Class version 1.8: statistics, which the service does not keep.
 */
public class POSPrinterService18 extends POSPrinterService17 implements jpos.services.POSPrinterService18 {

	@Override
	public boolean getCapStatisticsReporting() throws JposException {
		// Always false, matching the methods below, which never report or update anything.
		return false;
	}

	@Override
	public boolean getCapUpdateStatistics() throws JposException {
		return false;
	}

	@Override
	public void resetStatistics(String statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		// The buffer array is left as given; nothing is written into it before the throw.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void updateStatistics(String statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}
}
