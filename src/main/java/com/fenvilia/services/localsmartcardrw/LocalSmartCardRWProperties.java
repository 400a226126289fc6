/*
 * Plain holder for the smart-card reader's interface mode and the last card's track 2, number and
 * due date; setters store arrays as given and nothing here validates them.
 */
package com.fenvilia.services.localsmartcardrw;

import com.fenvilia.services.CommonProperties;

/**
 * LocalSmartCardRW properties.
 */
public class LocalSmartCardRWProperties extends CommonProperties {
	/**
	 * Starts at 0; setInterfaceMode accepts any int.
	 */
	private int interfaceMode = 0;
	private byte[] track2;
	private byte[] cardNumber;
	private byte[] cardDueDate;

	public int getInterfaceMode() {
		return interfaceMode;
	}
	public void setInterfaceMode(int value) {
		interfaceMode = value;
	}

	public byte[] getTrack2() {
		return track2;
	}
	public void setTrack2(byte[] value) {
		track2 = value;
	}

	public byte[] getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(byte[] value) {
		cardNumber = value;
	}

	public byte[] getCardDueDate() {
		return cardDueDate;
	}
	public void setCardDueDate(byte[] value) {
		cardDueDate = value;
	}
}
