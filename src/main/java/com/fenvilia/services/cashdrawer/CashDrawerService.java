/*
 * Drives a cash drawer through a claimed printer service instead of a connection of its own: claim
 * finds the printer with getAttachedPrinter and registers with that printer's reader, which is
 * what updates DrawerOpened in the shared properties. openDrawer and waitForDrawerClose write on
 * the printer's connectivity manager, so claim must come before them, and release detaches from
 * the reader before disabling and unclaiming. Statistics, firmware, health and directIO calls all
 * raise JPOS_E_ILLEGAL.
 */
package com.fenvilia.services.cashdrawer;

import com.fenvilia.BXLConst;
import com.fenvilia.printer.POSCommand;
import com.fenvilia.services.posprinter.POSPrinterBaseService;

import jpos.JposConst;
import jpos.JposException;

/**
 * CashDrawer service: the drawer on the claimed POSPrinter with the same address. The printer's
 * automatic status back keeps DrawerOpened.
 */
public class CashDrawerService extends CashDrawerBaseService implements jpos.services.CashDrawerService114 {
	/**
	 * Sleep between reads of DrawerOpened in waitForDrawerClose; a smaller value notices the close
	 * sooner but wakes the thread more often.
	 */
	private static final long POLL_MS = 20;

	/**
	 * Printer service found at claim and used for every write and for reader registration.
	 */
	private POSPrinterBaseService printer;

	private CashDrawerProperties properties() {
		return (CashDrawerProperties) getProperties();
	}

	/**
	 * @throws JposException JPOS_E_ILLEGAL when no POSPrinter with the entry's address is claimed
	 */
	@Override
	public void claim(int timeout) throws JposException {
		if (getClaimed()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device is already claimed");
		}
		// Registration happens only after getAttachedPrinter returns, so a failed lookup leaves
		// the reader untouched and Claimed false.
		printer = getAttachedPrinter();
		printer.getReaderRunnable().setCashDrawerService(this);
		getProperties().setClaimed(true);
	}

	@Override
	public void release() throws JposException {
		if (!getClaimed()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_NOT_HAVE_EXCLUSIVE_ACCESS);
		}
		// The reader is detached before disabling and unclaiming, the reverse of claim's order.
		printer.getReaderRunnable().setCashDrawerService(null);
		setDeviceEnabled(false);
		getProperties().setClaimed(false);
	}

	/**
	 * Sends the model's drawer kick.
	 *
	 * @throws JposException JPOS_E_ILLEGAL for a model with no drawer
	 */
	@Override
	public void openDrawer() throws JposException {
		checkEnabled();
		// A null array from the printer model is what marks a model without a drawer.
		byte[] data = printer.getPrinter().getOpenDrawerData();
		if (data == null) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
		}
		printer.getConnectivityManager().write(data);
	}

	/**
	 * Returns when the drawer is closed. While it stays open longer than beepTimeout (JPOS_FOREVER:
	 * never), the printer beeps once every beepDuration + beepDelay; its buzzer has one tone, so
	 * beepFrequency is not used.
	 */
	@Override
	public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay) throws JposException {
		checkEnabled();
		// Example: beepTimeout 5000 at time T makes the first beep due at T+5000; JPOS_FOREVER
		// maps to Long.MAX_VALUE, which currentTimeMillis never reaches, so no beep is sent.
		long beepAt = beepTimeout == JposConst.JPOS_FOREVER ? Long.MAX_VALUE : System.currentTimeMillis() + beepTimeout;
		try {
			// The loop ends only when DrawerOpened turns false, which this method never sets
			// itself; with the drawer already closed on entry it returns at once.
			while (properties().isDrawerOpened()) {
				if (System.currentTimeMillis() >= beepAt) {
					printer.getConnectivityManager().write(POSCommand.BEEP);
					// After a beep the next is due beepDuration + beepDelay later, so 200 and 800
					// give one beep per second while the drawer stays open.
					beepAt = System.currentTimeMillis() + beepDuration + beepDelay;
				}
				Thread.sleep(POLL_MS);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag before turning the interruption into JPOS_E_FAILURE, so
			// callers further up still see it.
			Thread.currentThread().interrupt();
			throw new JposException(JposConst.JPOS_E_FAILURE, e.toString());
		}
	}

	@Override
	public boolean getDrawerOpened() throws JposException {
		return properties().isDrawerOpened();
	}

	@Override
	public boolean getCapStatus() throws JposException {
		return properties().isCapStatus();
	}

	@Override
	public boolean getCapStatusMultiDrawerDetect() throws JposException {
		return properties().isCapStatusMultiDrawerDetect();
	}

	@Override
	public boolean getCapStatisticsReporting() throws JposException {
		return false;
	}

	@Override
	public boolean getCapUpdateStatistics() throws JposException {
		return false;
	}

	@Override
	public boolean getCapCompareFirmwareVersion() throws JposException {
		return false;
	}

	@Override
	public boolean getCapUpdateFirmware() throws JposException {
		return false;
	}

	@Override
	public void checkHealth(int level) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void directIO(int command, int[] data, Object object) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void resetStatistics(String statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void updateStatistics(String statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void updateFirmware(String firmwareFileName) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}
}
