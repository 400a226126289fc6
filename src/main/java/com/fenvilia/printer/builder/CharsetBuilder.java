/*
 * Translates a code page number into a Charset object used to encode printer text. Five numbers
 * get this package's own Charset classes, so callers can tell those code pages apart by class. The
 * rest map to JDK charsets looked up by name.
 */
package com.fenvilia.printer.builder;

import com.fenvilia.printer.charset.Cp864;
import com.fenvilia.printer.charset.Farsi;
import com.fenvilia.printer.charset.Windows1251;
import com.fenvilia.printer.charset.Windows1254;
import com.fenvilia.printer.charset.Windows1256;

import java.nio.charset.Charset;

/**
 * Maps a UnifiedPOS character set number (BXLConst CS_*) to the charset that encodes it.
 */
public final class CharsetBuilder {

	private CharsetBuilder() {
	}

	/**
	 * @param characterSet character set number
	 * @return the charset, or null for a character set with no charset here (Khmer, TCVN-3)
	 */
	public static Charset getCharset(int characterSet) {
		// Each call builds a fresh instance of the package's own charsets. Charset.forName throws
		// UnsupportedCharsetException when the runtime lacks the named charset, so an unusual
		// platform can fail here instead of returning null. Five Thai numbers share TIS-620, and
		// any unlisted number returns null.
		switch (characterSet) {
		case 864:	return new Cp864();
		case 1251:	return new Windows1251();
		case 1254:	return new Windows1254();
		case 1256:	return new Windows1256();
		case 7065:	return new Farsi();
		case 437:	return Charset.forName("IBM437");
		case 737:	return Charset.forName("x-IBM737");
		case 775:	return Charset.forName("IBM775");
		case 850:	return Charset.forName("IBM850");
		case 852:	return Charset.forName("IBM852");
		case 855:	return Charset.forName("IBM855");
		case 857:	return Charset.forName("IBM857");
		case 858:	return Charset.forName("IBM00858");
		case 860:	return Charset.forName("IBM860");
		case 862:	return Charset.forName("IBM862");
		case 863:	return Charset.forName("IBM863");
		case 865:	return Charset.forName("IBM865");
		case 866:	return Charset.forName("IBM866");
		case 928:	return Charset.forName("ISO-8859-7");
		case 1250:	return Charset.forName("windows-1250");
		case 1252:	return Charset.forName("windows-1252");
		case 1253:	return Charset.forName("windows-1253");
		case 1255:	return Charset.forName("windows-1255");
		case 1257:	return Charset.forName("windows-1257");
		case 1258:	return Charset.forName("windows-1258");
		case 7565:	return Charset.forName("JIS_X0201");
		case 8411:
		case 8414:
		case 8416:
		case 8418:
		case 8442:	return Charset.forName("TIS-620");
		case 5601:	return Charset.forName("EUC-KR");
		case 6605:	return Charset.forName("Big5");
		case 2312:	return Charset.forName("GB2312");
		case 8374:	return Charset.forName("Shift_JIS");
		default:	return null;
		}
	}
}
