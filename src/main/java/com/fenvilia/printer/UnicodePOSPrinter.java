/*
 * A receipt printer model that hands its constructor arguments unchanged to POSPrinter and also
 * lets the caller choose how text is encoded by writing that choice into the shared printer
 * properties.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

/**
 * Receipt printers that report their text encoding (PRINTER_ID_ENCODING_TYPE_*): 0 code page,
 * 1 UTF-8, 2 UTF-16BE, the same values as the CharacterEncoding that getNormalData reads.
 */
public class UnicodePOSPrinter extends POSPrinter {

	public UnicodePOSPrinter(String deviceName, POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super(deviceName, properties, codePage, bluetoothDeviceName);
	}

	/**
	 * No range check is made, so a value other than 0, 1 or 2 is stored as given.
	 */
	public void setEncodingType(int encodingType) {
		properties.setCharacterEncoding(encodingType);
	}
}
