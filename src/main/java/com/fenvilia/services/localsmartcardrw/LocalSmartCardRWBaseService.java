/*
 * Abstract base for a smart-card reader service that owns no connection: claim borrows the
 * matching printer's connectivity manager and response queue, registers its properties with the
 * printer model and sets Claimed; release only clears the flags and drops both references.
 * Subclasses send commands on the inherited connectivityManager and take replies from
 * getResponseQueue, so both are usable only between claim and release.
 */
package com.fenvilia.services.localsmartcardrw;

import com.fenvilia.BXLConst;
import com.fenvilia.printer.SPP_R215;
import com.fenvilia.services.CommonService;
import com.fenvilia.services.posprinter.POSPrinterBaseService;

import java.util.concurrent.BlockingQueue;

import jpos.JposConst;
import jpos.JposException;

/**
 * Base of the LocalSmartCardRW service, which reads the card reader of the claimed printer with
 * the same address: it writes on the printer's link and reads the printer's response queue.
 */
public abstract class LocalSmartCardRWBaseService extends CommonService {
	/**
	 * Borrowed from the printer's reader at claim and set to null at release; never created here.
	 */
	private BlockingQueue<byte[]> responseQueue;

	public LocalSmartCardRWBaseService() {
		super(new LocalSmartCardRWProperties());
	}

	@Override
	public LocalSmartCardRWProperties getProperties() {
		return (LocalSmartCardRWProperties) super.getProperties();
	}

	/**
	 * @return the replies of the printer that the printer's reader does not consume
	 */
	protected BlockingQueue<byte[]> getResponseQueue() {
		// Returns null before claim and after release.
		return responseQueue;
	}

	/**
	 * Attaches to the claimed printer with the same address; its model must have the card reader.
	 */
	@Override
	public void claim(int timeout) throws JposException {
		POSPrinterBaseService printer = getAttachedPrinter();
		// Checked before anything is registered, so an unsupported model leaves both the printer
		// and this service unchanged.
		if (!(printer.getPrinter() instanceof SPP_R215)) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
		}
		((SPP_R215) printer.getPrinter()).addLocalSmartCardRW(getProperties());
		connectivityManager = printer.getConnectivityManager();
		responseQueue = printer.getReaderRunnable().getResponseQueue();
		getProperties().setClaimed(true);
	}

	@Override
	public void release() throws JposException {
		getProperties().setDeviceEnabled(false);
		getProperties().setClaimed(false);
		connectivityManager = null;
		responseQueue = null;
	}

	@Override
	public void checkHealth(int level) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void directIO(int command, int[] data, Object object) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}
}
