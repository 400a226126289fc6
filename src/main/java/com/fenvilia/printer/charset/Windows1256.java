/*
 * Arabic charset whose decoding comes from windows-1256 and whose encoding goes through
 * ArabicLetterEncoder in visual order. The same encoder is shared with Cp864, which uses logical
 * order and a different JDK charset.
 */
package com.fenvilia.printer.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.text.Normalizer;

/**
 * Arabic code page Windows1256, encoded as windows-1256. A shaped letter (presentation form), which
 * windows-1256 lacks, goes out as its plain letter.
 */
public class Windows1256 extends CodePageCharset {

	public Windows1256() {
		super("x-fenvilia-Windows1256", "windows-1256");
	}

	@Override
	public CharsetEncoder newEncoder() {
		return new ArabicLetterEncoder(this, super.newEncoder(), true);
	}

	/**
	 * Encodes with the code page, and an Arabic letter that the code page lacks as another form
	 * of the same letter: a shaped form as its plain letter (a ligature letter by letter), a plain
	 * letter as the first of its forms that the code page holds, isolated first. A letter with
	 * none of those goes out as its base letter (alef with hamza below as alef). Text shaped on
	 * the Arabic path is in visual order, where a ligature's letters go out last first.
	 */
	static final class ArabicLetterEncoder extends CharsetEncoder {
		private final CharsetEncoder codePage;
		private final boolean visualOrder;

		ArabicLetterEncoder(CodePageCharset charset, CharsetEncoder codePage, boolean visualOrder) {
			// At most two bytes per char, because an unencodable character is replaced by one or
			// two letters, such as a lam-alef ligature.
			super(charset, 1, 2);
			this.codePage = codePage;
			this.visualOrder = visualOrder;
		}

		@Override
		protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
			while (in.hasRemaining()) {
				// The character is peeked first and consumed only after its bytes fit. On OVERFLOW
				// it stays in the input, so the caller can retry it with a larger buffer. getBytes
				// uses the JDK charset rather than this wrapper, so the call does not come back
				// into this encoder, and a letter it still cannot map becomes that charset's
				// replacement byte.
				byte[] bytes = letters(in.get(in.position())).getBytes(codePage.charset());
				if (out.remaining() < bytes.length) {
					return CoderResult.OVERFLOW;
				}
				out.put(bytes);
				in.get();
			}
			return CoderResult.UNDERFLOW;
		}

		private String letters(char c) {
			if (codePage.canEncode(c)) {
				return String.valueOf(c);
			}
			StringBuilder letters = new StringBuilder();
			// NFKC splits a presentation form into plain letters. For example, U+FEFB (lam-alef
			// isolated) becomes U+0644 U+0627, and in visual order these come out reversed as alef
			// then lam.
			for (char letter : Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFKC).toCharArray()) {
				letters.append(form(letter));
			}
			return visualOrder ? letters.reverse().toString() : letters.toString();
		}

		private char form(char letter) {
			if (codePage.canEncode(letter)) {
				return letter;
			}
			// Each letter's presentation forms run isolated, final, initial, medial.
			for (char form = '\uFE70'; form <= '\uFEFC'; form++) {
				if (codePage.canEncode(form)
						&& Normalizer.normalize(String.valueOf(form), Normalizer.Form.NFKC).equals(String.valueOf(letter))) {
					return form;
				}
			}
			String base = Normalizer.normalize(String.valueOf(letter), Normalizer.Form.NFD);
			// NFD separates the base letter from its marks. U+0625 becomes U+0627 plus U+0655, so
			// the recursion retries with alef. A letter with no decomposition is returned as it
			// is.
			return base.length() > 1 ? form(base.charAt(0)) : letter;
		}
	}
}
