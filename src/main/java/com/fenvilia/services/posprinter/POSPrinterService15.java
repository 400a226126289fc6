/*
 * Adds the 1.5 cartridge, color, print side and mark feed members. Every getter reads the matching
 * value from the POSPrinterProperties the service holds. Every setter and changePrintSide refuse
 * with JPOS_E_ILLEGAL. markFeed is the only member here that sends data to the printer.
 */
package com.fenvilia.services.posprinter;

import com.fenvilia.BXLConst;

import jpos.JposConst;
import jpos.JposException;

/**
 * POSPrinter service class.<br>
 * Class version 1.5: cartridges, colors, print side and mark feed.
 */
public class POSPrinterService15 extends POSPrinterService13 implements jpos.services.POSPrinterService15 {

	/**
	 * Casts the shared properties once for all getters in this class; it throws ClassCastException
	 * if getProperties holds another type.
	 */
	private POSPrinterProperties properties() {
		return (POSPrinterProperties) getProperties();
	}

	@Override
	public int getCapJrnCartridgeSensor() throws JposException {
		return properties().getCapJrnCartridgeSensor();
	}

	@Override
	public int getCapJrnColor() throws JposException {
		return properties().getCapJrnColor();
	}

	@Override
	public int getCapRecCartridgeSensor() throws JposException {
		return properties().getCapRecCartridgeSensor();
	}

	@Override
	public int getCapRecColor() throws JposException {
		return properties().getCapRecColor();
	}

	@Override
	public int getCapRecMarkFeed() throws JposException {
		return properties().getCapRecMarkFeed();
	}

	@Override
	public boolean getCapSlpBothSidesPrint() throws JposException {
		return properties().isCapSlpBothSidesPrint();
	}

	@Override
	public int getCapSlpCartridgeSensor() throws JposException {
		return properties().getCapSlpCartridgeSensor();
	}

	@Override
	public int getCapSlpColor() throws JposException {
		return properties().getCapSlpColor();
	}

	@Override
	public int getCartridgeNotify() throws JposException {
		// Nothing in this class changes this value, since setCartridgeNotify below always throws.
		return properties().getCartridgeNotify();
	}

	@Override
	public void setCartridgeNotify(int notify) throws JposException {
		// Refuses any value without storing it, so getCartridgeNotify keeps returning the earlier
		// value.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public int getJrnCartridgeState() throws JposException {
		return properties().getJrnCartridgeState();
	}

	@Override
	public int getJrnCurrentCartridge() throws JposException {
		return properties().getJrnCurrentCartridge();
	}

	@Override
	public void setJrnCurrentCartridge(int cartridge) throws JposException {
		// Current cartridges cannot be chosen through this service: the journal, receipt and slip
		// setters all throw and leave the properties untouched.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public int getRecCartridgeState() throws JposException {
		return properties().getRecCartridgeState();
	}

	@Override
	public int getRecCurrentCartridge() throws JposException {
		return properties().getRecCurrentCartridge();
	}

	@Override
	public void setRecCurrentCartridge(int cartridge) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public int getSlpCartridgeState() throws JposException {
		return properties().getSlpCartridgeState();
	}

	@Override
	public int getSlpCurrentCartridge() throws JposException {
		return properties().getSlpCurrentCartridge();
	}

	@Override
	public void setSlpCurrentCartridge(int cartridge) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public int getSlpPrintSide() throws JposException {
		return properties().getSlpPrintSide();
	}

	@Override
	public void changePrintSide(int side) throws JposException {
		// The print side is never changed here, so getSlpPrintSide only reflects what the
		// properties already hold.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	/**
	 * Feeds the marked paper; a model without a mark sensor answers not supported.
	 */
	@Override
	public void markFeed(int type) throws JposException {
		// checkEnabled runs first, so a disabled device fails before the model is asked for any
		// bytes.
		checkEnabled();
		// The model turns the type into command bytes, which go through inputData with the second
		// flag false and the third true, the same flags clearPrintArea uses.
		inputData(getPrinter().getMarkFeedData(type), false, true);
	}
}
