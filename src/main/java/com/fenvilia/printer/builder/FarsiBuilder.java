/*
 * Prepares one line of Farsi for printing by reversing its characters and passing them to
 * FarsiBuilderforEng for byte conversion.
 */
package com.fenvilia.printer.builder;

/**
 * Converts one line of Farsi text, right to left as a whole, with the table of FarsiBuilderforEng.
 */
public final class FarsiBuilder {

	private FarsiBuilder() {
	}

	/**
	 * @param line one line, in reading order
	 * @return one byte per character, in printing order
	 */
	public static byte[] UnicodeToIran(String line) {
		// The whole line is reversed character by character, so reading order "abc" becomes
		// printing order "cba" before the table lookup.
		return FarsiBuilderforEng.Text_To_Byte(new StringBuilder(line).reverse().toString(), false);
	}
}
