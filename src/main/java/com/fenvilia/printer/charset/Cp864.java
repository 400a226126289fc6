/*
 * Cp864 charset that decodes and encodes through IBM864. It uses the shared Arabic letter encoder
 * in logical order, so letters missing from IBM864 are replaced by presentation forms it does
 * hold.
 */
package com.fenvilia.printer.charset;

import java.nio.charset.CharsetEncoder;

/**
 * Arabic code page Cp864, encoded as IBM864. IBM864 holds letter forms rather than plain letters,
 * so a plain letter goes out as its isolated form (or another form where it has none).
 */
public class Cp864 extends CodePageCharset {

	public Cp864() {
		super("x-fenvilia-Cp864", "IBM864");
	}

	@Override
	public CharsetEncoder newEncoder() {
		// Only the Unicode path, in logical order, gives IBM864 letters it lacks.
		return new Windows1256.ArabicLetterEncoder(this, super.newEncoder(), false);
	}
}
