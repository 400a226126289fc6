/*
 * Adds the 1.9 page mode and firmware members, with page mode values kept in the shared
 * POSPrinterProperties. Setting the print area or direction also fetches the model's bytes and
 * sends them at once, but only while the device is enabled. pageModePrint builds the enter, print
 * or cancel command; on entering, it appends the current area and direction so the printer gets
 * them together. Firmware comparing and updating always throw.
 */
package com.fenvilia.services.posprinter;

import com.fenvilia.BXLConst;

import java.io.ByteArrayOutputStream;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * POSPrinter service class.<br>
 * Class version 1.9: page mode and firmware.
 */
public class POSPrinterService19 extends POSPrinterService18 implements jpos.services.POSPrinterService19 {

	private POSPrinterProperties properties() {
		return (POSPrinterProperties) getProperties();
	}

	@Override
	public boolean getCapCompareFirmwareVersion() throws JposException {
		return false;
	}

	@Override
	public boolean getCapConcurrentPageMode() throws JposException {
		return properties().isCapConcurrentPageMode();
	}

	@Override
	public boolean getCapRecPageMode() throws JposException {
		return properties().isCapRecPageMode();
	}

	@Override
	public boolean getCapSlpPageMode() throws JposException {
		return properties().isCapSlpPageMode();
	}

	@Override
	public boolean getCapUpdateFirmware() throws JposException {
		return properties().capUpdateFirmware;
	}

	@Override
	public String getPageModeArea() throws JposException {
		return properties().getPageModeArea();
	}

	@Override
	public int getPageModeDescriptor() throws JposException {
		return properties().getPageModeDescriptor();
	}

	@Override
	public int getPageModeHorizontalPosition() throws JposException {
		return properties().getPageModeHorizontalPosition();
	}

	@Override
	public void setPageModeHorizontalPosition(int position) throws JposException {
		// Stored only. Unlike the print area and direction, the horizontal position is not sent to
		// the printer here.
		properties().setPageModeHorizontalPosition(position);
	}

	@Override
	public String getPageModePrintArea() throws JposException {
		return properties().getPageModePrintArea();
	}

	/**
	 * In page mode the area is sent at once; otherwise with the next pageModePrint.
	 */
	@Override
	public void setPageModePrintArea(String area) throws JposException {
		// The property is stored before the model's bytes are fetched, so it is kept even when no
		// printer is attached or the device is disabled.
		properties().setPageModePrintArea(area);
		// A null printer gives null data, which sendInPageMode ignores.
		sendInPageMode(getPrinter() == null ? null : getPrinter().getPageModePrintArea());
	}

	@Override
	public int getPageModePrintDirection() throws JposException {
		return properties().getPageModePrintDirection();
	}

	@Override
	public void setPageModePrintDirection(int direction) throws JposException {
		properties().setPageModePrintDirection(direction);
		sendInPageMode(getPrinter() == null ? null : getPrinter().getPageModePrintDirection());
	}

	private void sendInPageMode(byte[] data) throws JposException {
		// Null or empty data, or a disabled device, sends nothing and raises no error. The value
		// still reaches the printer with the next pageModePrint(PTR_PM_PAGE_MODE).
		if (data != null && data.length > 0 && getDeviceEnabled()) {
			inputData(data, false, false);
		}
	}

	@Override
	public int getPageModeStation() throws JposException {
		return properties().getPageModeStation();
	}

	@Override
	public void setPageModeStation(int station) throws JposException {
		// Only the receipt station is accepted, and even that is not stored, so getPageModeStation
		// returns whatever the properties held before.
		if (station != POSPrinterConst.PTR_S_RECEIPT) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_ILLEGAL_PARAMETER);
		}
	}

	@Override
	public int getPageModeVerticalPosition() throws JposException {
		return properties().getPageModeVerticalPosition();
	}

	@Override
	public void setPageModeVerticalPosition(int position) throws JposException {
		properties().setPageModeVerticalPosition(position);
	}

	@Override
	public void clearPrintArea() throws JposException {
		checkEnabled();
		inputData(getPrinter().getClearPrintAreaData(), false, true);
	}

	/**
	 * PTR_PM_PAGE_MODE enters page mode with the print area and direction set so far,
	 * PTR_PM_NORMAL prints the page and leaves it, PTR_PM_CANCEL leaves it without printing.
	 */
	@Override
	public void pageModePrint(int control) throws JposException {
		checkEnabled();
		byte[] data = getPrinter().getPageModePrintData(control);
		// Only entering page mode gets the area and direction appended; a null enter command is
		// passed on unchanged.
		if (data != null && control == POSPrinterConst.PTR_PM_PAGE_MODE) {
			ByteArrayOutputStream command = new ByteArrayOutputStream();
			// Order matters: enter command, then print area, then print direction, with any null
			// part skipped. Example: enter bytes of length 2, area bytes of length 9 and a null
			// direction give an 11 byte command.
			for (byte[] part : new byte[][] {data, getPrinter().getPageModePrintArea(), getPrinter().getPageModePrintDirection()}) {
				if (part != null) {
					command.write(part, 0, part.length);
				}
			}
			data = command.toByteArray();
		}
		// The second flag is true only for PTR_PM_NORMAL, the control that prints the page.
		inputData(data, control == POSPrinterConst.PTR_PM_NORMAL, true);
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
