package jpos.services;

import jpos.JposException;

/**
 * Stand-in for the maker's LocalSmartCardRW device category, version 1.9: adds the standard
 * SmartCardRWService19 firmware members.
 */
public interface LocalSmartCardRWService19 extends LocalSmartCardRWService18 {
	boolean getCapCompareFirmwareVersion() throws JposException;
	boolean getCapUpdateFirmware() throws JposException;
	void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException;
	void updateFirmware(String firmwareFileName) throws JposException;
}
