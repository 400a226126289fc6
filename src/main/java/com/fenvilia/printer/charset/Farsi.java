/*
 * Farsi charset whose encoding and decoding come unchanged from x-IBM1098.
 */
package com.fenvilia.printer.charset;

/**
 * Farsi code page Farsi, encoded as x-IBM1098.
 */
public class Farsi extends CodePageCharset {

	public Farsi() {
		super("x-fenvilia-Farsi", "x-IBM1098");
	}
}
