package com.fenvilia.printer.charset;

/**
 * Arabic code page Windows1256, encoded as windows-1256.
 */
public class Windows1256 extends CodePageCharset {

	public Windows1256() {
		super("x-fenvilia-Windows1256", "windows-1256");
	}
}
