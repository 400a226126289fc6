/*
 * Turkish charset whose encoding and decoding come unchanged from windows-1254.
 */
package com.fenvilia.printer.charset;

/**
 * Turkish code page Windows1254, encoded as windows-1254.
 */
public class Windows1254 extends CodePageCharset {

	public Windows1254() {
		super("x-fenvilia-Windows1254", "windows-1254");
	}
}
