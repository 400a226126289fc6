/*
 * Validates one barcode request and assembles the printer bytes for it in a single pass.
 * getBarCodeData first decides whether the symbology is linear or two-dimensional, taking the
 * printer family into account, and rejects bad alignment, text position or data. It then writes
 * the alignment command and either the linear command, with data from linearData, or a chain of
 * two-dimensional commands built by twoDimensional and store. The class keeps no state between
 * calls, and every failure is an IllegalArgumentException raised before any bytes are returned.
 */
package com.fenvilia.printer.builder;

import com.fenvilia.BXLConst;
import com.fenvilia.printer.MobileCommand;
import com.fenvilia.printer.MobilePrinter;
import com.fenvilia.printer.POSCommand;
import com.fenvilia.printer.Printer;
import com.fenvilia.printer.PrinterCommand;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import jpos.POSPrinterConst;

/**
 * Turns a UnifiedPOS printBarCode call into barcode commands.
 * <p>
 * Every result starts with the alignment command (ESC a n). A linear code follows as
 * GS h height, GS w width, GS H hri, GS k m n d1..dn (function B). A two-dimensional code follows
 * as GS ( k pL pH cn fn ... commands, each carrying its own little-endian length, ending with the
 * print function 81. The receipt family (POSCommand) has PDF417, QR Code and Data Matrix; the
 * mobile family (MobileCommand) also has MaxiCode, Aztec and GS1 DataBar (omnidirectional and
 * stacked).
 * <p>
 * Ranges: linear height 1..255 dots, linear module width 2..6; two-dimensional codes take the
 * width as the module size, 2..8 (MaxiCode has a fixed size but is checked the same way) and
 * ignore the height. Data of two-dimensional codes is sent as UTF-8.
 */
public class BarCodeBuilder {

	private static final int MIN_HEIGHT = 1;
	private static final int MAX_HEIGHT = 255;
	private static final int MIN_WIDTH = 2;
	private static final int MAX_WIDTH = 6;
	private static final int MIN_MODULE = 2;
	private static final int MAX_MODULE = 8;

	/** cn values of GS ( k for PDF417 and QR Code. */
	private static final byte PDF417 = 48;
	private static final byte QR_CODE = 49;

	/**
	 * Code 39 accepts digits, upper-case letters, space and the symbols listed here; '*' is
	 * allowed only as the start or stop character.
	 */
	private static final String CODE39_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./";
	/**
	 * Codabar data may hold digits, A to D in either case and six symbols. The first and last
	 * characters must also appear in CODABAR_START_STOP.
	 */
	private static final String CODABAR_CHARACTERS = "0123456789ABCDabcd$+-./:";
	private static final String CODABAR_START_STOP = "ABCDabcd";

	/**
	 * @param data bar code data
	 * @param symbology PTR_BCS_* symbology
	 * @param height linear code height in dots (ignored by two-dimensional codes)
	 * @param width linear module width, or module size of a two-dimensional code
	 * @param alignment PTR_BC_LEFT, PTR_BC_CENTER or PTR_BC_RIGHT
	 * @param textPosition PTR_BC_TEXT_NONE, PTR_BC_TEXT_ABOVE or PTR_BC_TEXT_BELOW
	 * @param printer the printer; a MobilePrinter selects the mobile command family
	 * @return bar code command data
	 * @throws IllegalArgumentException with a BXLConst ERROR_BAR_CODE_* message
	 */
	public byte[] getBarCodeData(String data, int symbology, int height, int width, int alignment, int textPosition, Printer printer) {
		// This flag decides two things: whether the four mobile-only symbologies are accepted, and
		// which command set is used for Data Matrix.
		boolean mobile = printer instanceof MobilePrinter;
		int type = linearType(symbology);
		// The checks run in a fixed order: symbology, alignment, text position, data, then size. A
		// wrong symbology is therefore reported even when the other arguments are also wrong. hri
		// is computed for two-dimensional codes too, although only the linear path uses it.
		if (type == 0 && !isTwoDimensional(symbology, mobile)) {
			throw new IllegalArgumentException(BXLConst.ERROR_BAR_CODE_SYMBOLOGY);
		}
		byte[] align = alignmentData(alignment);
		byte hri = hriPosition(textPosition);
		// An empty string is rejected for every symbology, before any size is checked.
		if (data == null || data.isEmpty()) {
			throw new IllegalArgumentException(BXLConst.ERROR_BAR_CODE_DATA);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put(out, align);
		if (type != 0) {
			// Height 0 or width 7 fails here, before linearData looks at the data.
			if (height < MIN_HEIGHT || height > MAX_HEIGHT || width < MIN_WIDTH || width > MAX_WIDTH) {
				throw new IllegalArgumentException(BXLConst.ERROR_BAR_CODE_HEIGHT_WIDTH);
			}
			byte[] bytes = linearData(data, symbology);
			put(out, PrinterCommand.SET_BAR_CODE_HEIGHT);
			// write(int) keeps only the low eight bits. That is lossless here, because height and
			// width were range-checked above.
			out.write(height);
			put(out, PrinterCommand.SET_BAR_CODE_WIDTH);
			out.write(width);
			put(out, PrinterCommand.SELECT_PRINTING_POSITION_OF_HRI_CHARACTERS);
			out.write(hri);
			put(out, PrinterCommand.PRINT_BAR_CODE);
			// Function B sends m and then n as a one-byte count. linearData keeps the data at 255
			// bytes or fewer, so bytes.length fits.
			out.write(type);
			out.write(bytes.length);
			put(out, bytes);
			return out.toByteArray();
		}

		// The height argument is not read at all on this path; only width is checked, against
		// 2..8.
		if (width < MIN_MODULE || width > MAX_MODULE) {
			throw new IllegalArgumentException(BXLConst.ERROR_BAR_CODE_HEIGHT_WIDTH);
		}
		// UTF-8 gives a non-ASCII character two to four bytes, so the limit below counts bytes,
		// not characters.
		byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
		// pL pH count the three function bytes as well
		if (bytes.length > 0xFFFF - 3) {
			throw new IllegalArgumentException(BXLConst.ERROR_BAR_CODE_DATA);
		}
		// MaxiCode, Aztec and GS1 DataBar reach this switch only when mobile is true, because of
		// the symbology check at the start. The default branch therefore only ever sees the two
		// GS1 DataBar symbologies.
		switch (symbology) {
		case POSPrinterConst.PTR_BCS_PDF417:
			put(out, twoDimensional(PDF417, 67, width)); // module width
			put(out, twoDimensional(PDF417, 68, 3)); // row height, 3 times the module width
			// Function 80 stores the data. Its pL pH count the three function bytes plus the data,
			// so 10 data bytes give pL 13, pH 0.
			store(out, PrinterCommand.TWO_DIMENSIONAL_CODE, new byte[] {PDF417, 80, 48}, bytes);
			put(out, twoDimensional(PDF417, 81, 48)); // print
			break;
		case POSPrinterConst.PTR_BCS_QRCODE:
			put(out, twoDimensional(QR_CODE, 65, 50, 0)); // model 2
			put(out, twoDimensional(QR_CODE, 67, width)); // module size
			put(out, twoDimensional(QR_CODE, 69, 49)); // error correction level M
			store(out, PrinterCommand.TWO_DIMENSIONAL_CODE, new byte[] {QR_CODE, 80, 48}, bytes);
			put(out, twoDimensional(QR_CODE, 81, 48)); // print
			break;
		case POSPrinterConst.PTR_BCS_DATAMATRIX:
			if (mobile) {
				// The module size goes out as a raw byte immediately after the set-size command.
				put(out, MobileCommand.DATAMATRIX_SET_CODE_SIZE);
				out.write(width);
				store(out, MobileCommand.DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA,
						MobileCommand.DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION, bytes);
				put(out, MobileCommand.DATAMATRIX_PRINT_SYMBOL_DATA);
			} else {
				// declares three bytes but carries two, like the mobile one: the size byte follows
				put(out, POSCommand.DATAMATRIX_SET_CODE_SIZE);
				out.write(width);
				store(out, POSCommand.DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA,
						POSCommand.DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION, bytes);
				put(out, POSCommand.DATAMATRIX_PRINT_SYMBOL_DATA);
			}
			break;
		case POSPrinterConst.PTR_BCS_MAXICODE:
			// MaxiCode writes no size byte; the width was range-checked above but is not sent.
			put(out, MobileCommand.MAXICODE_SELECT_MODE4);
			store(out, MobileCommand.MAXICODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA,
					MobileCommand.MAXICODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION, bytes);
			put(out, MobileCommand.MAXICODE_PRINT_SYMBOL_DATA);
			break;
		case POSPrinterConst.PTR_BCS_AZTEC:
			put(out, MobileCommand.AZTEC_SET_SIZE);
			out.write(width);
			put(out, MobileCommand.AZTEC_SET_DATA_MODE);
			store(out, MobileCommand.AZTEC_STORE_DATA_IN_SYMBOL_STORAGE_AREA,
					MobileCommand.AZTEC_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION, bytes);
			put(out, MobileCommand.AZTEC_DATABAR_PRINT_SYMBOL_DATA);
			break;
		default: // GS1 DataBar omnidirectional or stacked: a GTIN of 13 or 14 digits
			// Only the digit count is checked and no check digit is verified. For example, 13
			// digits pass, while 12 digits or a letter fail.
			if (!isDigits(data) || data.length() < 13 || data.length() > 14) {
				throw new IllegalArgumentException(BXLConst.ERROR_BAR_CODE_DATA);
			}
			// PTR_BCS_GS1DATABAR_S selects the stacked form; the plain GS1DATABAR value selects
			// omnidirectional.
			put(out, symbology == POSPrinterConst.PTR_BCS_GS1DATABAR_S
					? MobileCommand.GS1_DATABAR_SELECT_RSS14_STACKED : MobileCommand.GS1_DATABAR_SELECT_RSS14);
			put(out, MobileCommand.GS1_DATABAR_SET_SIZE);
			out.write(width);
			store(out, MobileCommand.GS1_DATABAR_STORE_DATA_IN_SYMBOL_STORAGE_AREA,
					MobileCommand.GS1_DATABAR_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION, bytes);
			put(out, MobileCommand.GS1_DATABAR_PRINT_SYMBOL_DATA);
			break;
		}
		return out.toByteArray();
	}

	/** @return the GS k m of a linear symbology, or 0 for any other. */
	private static int linearType(int symbology) {
		// m values 65 to 73 of function B. Code 128 and EAN-128 share 73 and differ only by the
		// FNC1 that linearData inserts. 0 means the symbology is not linear.
		switch (symbology) {
		case POSPrinterConst.PTR_BCS_UPCA: return 65;
		case POSPrinterConst.PTR_BCS_UPCE: return 66;
		case POSPrinterConst.PTR_BCS_EAN13: return 67;
		case POSPrinterConst.PTR_BCS_EAN8: return 68;
		case POSPrinterConst.PTR_BCS_Code39: return 69;
		case POSPrinterConst.PTR_BCS_ITF: return 70;
		case POSPrinterConst.PTR_BCS_Codabar: return 71;
		case POSPrinterConst.PTR_BCS_Code93: return 72;
		case POSPrinterConst.PTR_BCS_Code128:
		case POSPrinterConst.PTR_BCS_EAN128: return 73;
		default: return 0;
		}
	}

	/**
	 * The receipt family has three two-dimensional codes; a mobile printer adds four more.
	 */
	private static boolean isTwoDimensional(int symbology, boolean mobile) {
		switch (symbology) {
		case POSPrinterConst.PTR_BCS_PDF417:
		case POSPrinterConst.PTR_BCS_QRCODE:
		case POSPrinterConst.PTR_BCS_DATAMATRIX:
			return true;
		case POSPrinterConst.PTR_BCS_MAXICODE:
		case POSPrinterConst.PTR_BCS_AZTEC:
		case POSPrinterConst.PTR_BCS_GS1DATABAR:
		case POSPrinterConst.PTR_BCS_GS1DATABAR_S:
			return mobile;
		default:
			return false;
		}
	}

	/**
	 * Any value other than the three PTR_BC_* constants is rejected.
	 */
	private static byte[] alignmentData(int alignment) {
		switch (alignment) {
		case POSPrinterConst.PTR_BC_LEFT: return PrinterCommand.LEFT_ALIGNMENT;
		case POSPrinterConst.PTR_BC_CENTER: return PrinterCommand.CENTER_ALIGNMENT;
		case POSPrinterConst.PTR_BC_RIGHT: return PrinterCommand.RIGHT_ALIGNMENT;
		default: throw new IllegalArgumentException(BXLConst.ERROR_BAR_CODE_ALIGNMENT);
		}
	}

	/** @return n of GS H n: 0 none, 1 above, 2 below. */
	private static byte hriPosition(int textPosition) {
		switch (textPosition) {
		case POSPrinterConst.PTR_BC_TEXT_NONE: return 0;
		case POSPrinterConst.PTR_BC_TEXT_ABOVE: return 1;
		case POSPrinterConst.PTR_BC_TEXT_BELOW: return 2;
		default: throw new IllegalArgumentException(BXLConst.ERROR_BAR_CODE_TEXT_POSITION);
		}
	}

	/**
	 * Checks the data of a linear code and returns the bytes of GS k. Code 128 data that does not
	 * start with a code set ({A, {B or {C) gets {B in front and each '{' doubled; EAN-128 also
	 * gets FNC1 ({1) after the code set.
	 */
	private static byte[] linearData(String data, int symbology) {
		int length = data.length();
		boolean valid;
		switch (symbology) {
		case POSPrinterConst.PTR_BCS_UPCA:
			// UPC-A takes 11 digits, leaving the check digit to the printer, or 12 digits whose
			// last digit passes checkDigitOk. EAN-13 and EAN-8 follow the same rule with 12/13 and
			// 7/8 digits.
			valid = isDigits(data) && (length == 11 || length == 12 && checkDigitOk(data));
			break;
		case POSPrinterConst.PTR_BCS_UPCE:
			// 6 digits without number system, or 7/8 (compressed) and 11/12 (full) with number system 0
			valid = isDigits(data) && (length == 6 || (length == 7 || length == 8 || length == 11 || length == 12) && data.charAt(0) == '0');
			break;
		case POSPrinterConst.PTR_BCS_EAN13:
			valid = isDigits(data) && (length == 12 || length == 13 && checkDigitOk(data));
			break;
		case POSPrinterConst.PTR_BCS_EAN8:
			valid = isDigits(data) && (length == 7 || length == 8 && checkDigitOk(data));
			break;
		case POSPrinterConst.PTR_BCS_ITF:
			// ITF encodes digits in pairs, so an odd count such as 5 digits is rejected.
			valid = isDigits(data) && length % 2 == 0;
			break;
		case POSPrinterConst.PTR_BCS_Codabar:
			valid = length >= 2 && onlyFrom(data, CODABAR_CHARACTERS)
					&& CODABAR_START_STOP.indexOf(data.charAt(0)) >= 0 && CODABAR_START_STOP.indexOf(data.charAt(length - 1)) >= 0;
			break;
		case POSPrinterConst.PTR_BCS_Code39:
			// '*' is the start/stop character and may only stand at either end
			valid = onlyFrom(data, CODE39_CHARACTERS) && (length < 3 || data.substring(1, length - 1).indexOf('*') < 0);
			break;
		case POSPrinterConst.PTR_BCS_Code93:
			// Code 93 accepts any 7-bit ASCII character, including control characters.
			valid = inRange(data, 0x00, 0x7F);
			break;
		default: // Code 128, EAN-128
			// Data that already begins with a code set is sent as it is and may contain control
			// characters. Otherwise only printable ASCII is allowed, and "AB{C" becomes "{BAB{{C".
			if (length >= 2 && data.charAt(0) == '{' && "ABC".indexOf(data.charAt(1)) >= 0) {
				valid = inRange(data, 0x00, 0x7F);
			} else {
				valid = inRange(data, 0x20, 0x7E);
				data = "{B" + data.replace("{", "{{");
			}
			if (symbology == POSPrinterConst.PTR_BCS_EAN128) {
				// FNC1 goes after the first two characters, which always form the code set at this
				// point. For example, "{C1234" becomes "{C{11234" and "12" becomes "{B{112".
				data = data.substring(0, 2) + "{1" + data.substring(2);
			}
			break;
		}
		// The 255 limit applies after the prefixes are added, because n of GS k is one byte. Code
		// 128 input therefore loses 2 characters of room and unprefixed EAN-128 loses 4.
		if (!valid || data.length() > 255) {
			throw new IllegalArgumentException(BXLConst.ERROR_BAR_CODE_DATA);
		}
		// Every character accepted above is 0x7F or below, so this conversion never substitutes a
		// replacement byte.
		return data.getBytes(StandardCharsets.US_ASCII);
	}

	private static boolean isDigits(String data) {
		return onlyFrom(data, "0123456789");
	}

	/**
	 * Returns true for an empty string; empty data has already been rejected by getBarCodeData.
	 */
	private static boolean onlyFrom(String data, String characters) {
		for (int i = 0; i < data.length(); i++) {
			if (characters.indexOf(data.charAt(i)) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Both bounds are inclusive and are compared with the UTF-16 char value.
	 */
	private static boolean inRange(String data, int low, int high) {
		for (int i = 0; i < data.length(); i++) {
			if (data.charAt(i) < low || data.charAt(i) > high) {
				return false;
			}
		}
		return true;
	}

	/** Modulo 10 check of UPC-A, EAN-13 and EAN-8: weights 3, 1, 3, ... from the right of the data. */
	private static boolean checkDigitOk(String digits) {
		int sum = 0;
		int last = digits.length() - 1;
		// Worked example for EAN-8 "96385074": 7*3 + 0*1 + 5*3 + 8*1 + 3*3 + 6*1 + 9*3 = 86, and
		// (10 - 6) % 10 = 4, which matches the last digit.
		for (int i = last - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
			sum += (digits.charAt(i) - '0') * weight;
		}
		return (10 - sum % 10) % 10 == digits.charAt(last) - '0';
	}

	/** @return GS ( k pL pH cn fn parameters, with pL pH counting cn, fn and the parameters. */
	private static byte[] twoDimensional(byte cn, int fn, int... parameters) {
		// twoDimensional(QR_CODE, 65, 50, 0) gives 9 bytes: the first three bytes of
		// TWO_DIMENSIONAL_CODE, then pL 4, pH 0, 49, 65, 50, 0.
		byte[] command = new byte[7 + parameters.length];
		System.arraycopy(PrinterCommand.TWO_DIMENSIONAL_CODE, 0, command, 0, 3);
		// pH at index 4 is never set, so it stays 0 from the new array. That is correct because pL
		// never exceeds a few bytes here.
		command[3] = (byte) (2 + parameters.length);
		command[5] = cn;
		command[6] = (byte) fn;
		for (int i = 0; i < parameters.length; i++) {
			command[7 + i] = (byte) parameters[i];
		}
		return command;
	}

	/** Puts prefix, pL pH (function bytes plus data, little-endian), function and data. */
	private static void store(ByteArrayOutputStream out, byte[] prefix, byte[] function, byte[] data) {
		// With a three-byte function and 300 data bytes, the length is 303 (0x012F), so pL is 0x2F
		// and pH is 0x01. The 0xFFFF - 3 check in getBarCodeData keeps length >> 8 within one byte
		// for that function size.
		int length = function.length + data.length;
		put(out, prefix);
		out.write(length & 0xFF);
		out.write(length >> 8);
		put(out, function);
		put(out, data);
	}

	private static void put(ByteArrayOutputStream out, byte[] bytes) {
		// ByteArrayOutputStream.write(byte[], int, int) declares no IOException, so put needs no
		// handler.
		out.write(bytes, 0, bytes.length);
	}
}
