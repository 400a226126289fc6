package com.fenvilia.printer.charset;

/**
 * Arabic code page Cp864, encoded as IBM864.
 */
public class Cp864 extends CodePageCharset {

	public Cp864() {
		super("x-fenvilia-Cp864", "IBM864");
	}
}
