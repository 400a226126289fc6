/*
 * Base for charsets that keep their own class and name but do all encoding and decoding through
 * the JDK charset of the same code page. Subclasses supply a name and a JDK charset name, and may
 * replace newEncoder.
 */
package com.fenvilia.printer.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * A code page that EscapeSequenceBuilder tells apart by its class, encoded by the JDK charset of
 * the same code page.
 */
abstract class CodePageCharset extends Charset {

	private final Charset codePage;

	CodePageCharset(String name, String codePageName) {
		// No aliases are registered; the name given by the subclass is the only one.
		super(name, null);
		// forName throws here if the runtime lacks the code page, so the subclass constructor
		// fails at once.
		this.codePage = Charset.forName(codePageName);
	}

	@Override
	public boolean contains(Charset cs) {
		return codePage.contains(cs);
	}

	@Override
	public CharsetDecoder newDecoder() {
		return codePage.newDecoder();
	}

	@Override
	public CharsetEncoder newEncoder() {
		return codePage.newEncoder();
	}
}
