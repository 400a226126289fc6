/*
 * Holds the SmartCardRW values the service keeps between calls: the selected slot, the ISO/EMV
 * mode and the card's last reply.
 */
package com.fenvilia.services.smartcardrw;

import com.fenvilia.services.CommonProperties;

/**
 * SmartCardRW properties.
 */
public class SmartCardRWProperties extends CommonProperties {
	/** The slot bits as the printer's getSCSlotsData reads them; the smart card slot by default. */
	private int scSlot = 0x80000000;
	private int isoEmvMode = 0;
	/**
	 * Starts empty, so readData before any writeData returns a count of 0 and an empty string.
	 */
	private byte[] readData = new byte[0];

	public int getSCSlot() {
		return scSlot;
	}
	public void setSCSlot(int value) {
		scSlot = value;
	}

	public int getIsoEmvMode() {
		return isoEmvMode;
	}
	public void setIsoEmvMode(int value) {
		isoEmvMode = value;
	}

	/**
	 * @return the card's reply to the last APDU written
	 */
	public byte[] getReadData() {
		return readData;
	}
	public void setReadData(byte[] value) {
		readData = value;
	}
}
