/*
 * Adds nothing to POSPrinter: impact dot models get its commands and capabilities unchanged, under
 * a separate type.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

/**
 * Impact dot matrix receipt printers.
 */
public class ImpactDotPrinter extends POSPrinter {

	public ImpactDotPrinter(String deviceName, POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super(deviceName, properties, codePage, bluetoothDeviceName);
	}
}
