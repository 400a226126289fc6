package com.fenvilia.printer.builder;

public class CxImageFactory {
	public static byte[] decode(String fileName, int width, int alignment, jpos.POSPrinter.BitmapOptions options) {
		throw new UnsupportedOperationException("TODO");
	}
}
