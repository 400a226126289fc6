/*
 * Cyrillic charset whose encoding and decoding come unchanged from windows-1251.
 */
package com.fenvilia.printer.charset;

/**
 * Cyrillic code page Windows1251, encoded as windows-1251.
 */
public class Windows1251 extends CodePageCharset {

	public Windows1251() {
		super("x-fenvilia-Windows1251", "windows-1251");
	}
}
