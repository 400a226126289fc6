package com.fenvilia.printer.builder;

import com.fenvilia.printer.Printer;

public class BarCodeBuilder {
	public byte[] getBarCodeData(String data, int symbology, int height, int width, int alignment, int textPosition, Printer printer) {
		throw new UnsupportedOperationException("TODO");
	}
}
