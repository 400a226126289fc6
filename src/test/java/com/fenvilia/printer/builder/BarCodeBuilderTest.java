/*
 * Checks the bar code bytes that getBarCodeData builds for two printer families, SRP_Q302 in
 * receipt and SPP_R220 in mobile, and the IllegalArgumentException messages it raises. Valid input
 * gives an alignment command followed by one of two layouts. A linear code gets height, width and
 * text-position settings and then its data. A 2D code gets a series of blocks, each led by a count
 * of the bytes after it. Bad data, size, alignment, text position, or a symbology the family
 * lacks, is each refused with its own BXLConst message, which assertRefused compares exactly.
 */
package com.fenvilia.printer.builder;

import static jpos.POSPrinterConst.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenvilia.BXLConst;
import com.fenvilia.printer.Printer;
import com.fenvilia.printer.SPP_R220;
import com.fenvilia.printer.SRP_Q302;
import com.fenvilia.services.posprinter.POSPrinterProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarCodeBuilderTest {

	private final Printer receipt = new SRP_Q302(new POSPrinterProperties(), "_PC437", "SRP-Q302");
	private final Printer mobile = new SPP_R220(new POSPrinterProperties(), "_PC437", "SPP-R220");

	/**
	 * Strings go in as UTF-8 and Integers as one byte each; ByteArrayOutputStream.write keeps only
	 * the low eight bits, so 67 and 0x1D are single bytes.
	 */
	private static byte[] bytes(Object... parts) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof String) {
				byte[] b = ((String) part).getBytes(java.nio.charset.StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			} else {
				out.write((Integer) part);
			}
		}
		return out.toByteArray();
	}

	private static byte[] build(Printer p, String data, int symbology, int height, int width, int alignment, int text) {
		return p.getBarCodeData(data, symbology, height, width, alignment, text, p);
	}

	/**
	 * Fails when the call returns normally and when the message differs; an exception of any other
	 * type propagates and fails the test as well.
	 */
	private static void assertRefused(String message, Printer p, String data, int symbology, int height, int width, int alignment, int text) {
		try {
			build(p, data, symbology, height, width, alignment, text);
			fail("accepted " + data + " / " + symbology + " / " + height + "x" + width + " / " + alignment + " / " + text);
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void buildsLinearAndTwoDimensionalCodesForBothFamilies() {
		// Alignment PTR_BC_CENTER comes out as 1, height 50 and width 2 as the bytes after their
		// commands, and 13 as the data length. 4901234567894 has a valid EAN-13 check digit:
		// weighting 4 9 0 1 2 3 4 5 6 7 8 9 by 1 and 3 gives 24 + 102 = 126, and 10 - 6 = 4.
		assertArrayEquals(bytes(0x1B, 0x61, 1, 0x1D, 0x68, 50, 0x1D, 0x77, 2, 0x1D, 0x48, 2, 0x1D, 0x6B, 67, 13, "4901234567894"),
				build(receipt, "4901234567894", PTR_BCS_EAN13, 50, 2, PTR_BC_CENTER, PTR_BC_TEXT_BELOW));
		// Each block starts with a little-endian count of what follows: 3, 0 for three bytes, and
		// 5, 0 for three bytes plus the two of "hi". Width 4 is the value of the second block, and
		// height 100 appears nowhere.
		assertArrayEquals(bytes(0x1B, 0x61, 0,
				0x1D, 0x28, 0x6B, 4, 0, 49, 65, 50, 0,
				0x1D, 0x28, 0x6B, 3, 0, 49, 67, 4,
				0x1D, 0x28, 0x6B, 3, 0, 49, 69, 49,
				0x1D, 0x28, 0x6B, 5, 0, 49, 80, 48, "hi",
				0x1D, 0x28, 0x6B, 3, 0, 49, 81, 48),
				build(receipt, "hi", PTR_BCS_QRCODE, 100, 4, PTR_BC_LEFT, PTR_BC_TEXT_NONE));
		// Data Matrix carries no height either; width 3 is the value of its first block.
		assertArrayEquals(bytes(0x1B, 0x61, 1,
				0x1D, 0x28, 0x6B, 3, 0, 61, 67, 3,
				0x1D, 0x28, 0x6B, 5, 0, 61, 80, 48, "AB",
				0x1D, 0x28, 0x6B, 3, 0, 61, 81, 48),
				build(receipt, "AB", PTR_BCS_DATAMATRIX, 0, 3, PTR_BC_CENTER, PTR_BC_TEXT_NONE));

		// Code 128 gets code set B and its '{' doubled
		assertArrayEquals(bytes(0x1B, 0x61, 2, 0x1D, 0x68, 80, 0x1D, 0x77, 3, 0x1D, 0x48, 0, 0x1D, 0x6B, 73, 6, "{Bab{{"),
				build(mobile, "ab{", PTR_BCS_Code128, 80, 3, PTR_BC_RIGHT, PTR_BC_TEXT_NONE));
		// The mobile family's Data Matrix blocks match the receipt family's except in the byte
		// after each count.
		assertArrayEquals(bytes(0x1B, 0x61, 1,
				29, 40, 107, 3, 0, 51, 67, 3,
				29, 40, 107, 5, 0, 51, 80, 48, "AB",
				29, 40, 107, 3, 0, 51, 81, 48),
				build(mobile, "AB", PTR_BCS_DATAMATRIX, 0, 3, PTR_BC_CENTER, PTR_BC_TEXT_NONE));
		// MaxiCode ignores the width 2 passed, and "X" makes the data block 3 + 1 = 4 bytes.
		assertArrayEquals(bytes(0x1B, 0x61, 0,
				29, 40, 107, 3, 0, 50, 65, 52,
				29, 40, 107, 4, 0, 50, 80, 48, "X",
				29, 40, 107, 3, 0, 50, 81, 48),
				build(mobile, "X", PTR_BCS_MAXICODE, 0, 2, PTR_BC_LEFT, PTR_BC_TEXT_NONE));
		// Thirteen digits give a data block count of 3 + 13 = 16.
		assertArrayEquals(bytes(0x1B, 0x61, 0,
				29, 40, 107, 3, 0, 52, 65, 52,
				29, 40, 107, 3, 0, 52, 66, 2,
				29, 40, 107, 16, 0, 52, 80, 48, "0123456789012",
				29, 40, 107, 3, 0, 52, 81, 48),
				build(mobile, "0123456789012", PTR_BCS_GS1DATABAR_S, 0, 2, PTR_BC_LEFT, PTR_BC_TEXT_NONE));
	}

	@Test
	public void refusesDataTheSymbologyCannotCarry() {
		String m = BXLConst.ERROR_BAR_CODE_DATA;
		// Null and empty data are both refused.
		assertRefused(m, receipt, null, PTR_BCS_QRCODE, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		assertRefused(m, mobile, "", PTR_BCS_AZTEC, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		assertRefused(m, receipt, "1234567890A", PTR_BCS_UPCA, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		// The first twelve digits match the accepted code above, but it ends in 0 instead of the
		// computed 4.
		assertRefused(m, receipt, "4901234567890", PTR_BCS_EAN13, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE); // check digit
		assertRefused(m, receipt, "12345678", PTR_BCS_EAN13, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		assertRefused(m, receipt, "1234567", PTR_BCS_UPCE, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		// Three ITF digits are refused, while the six-digit "123456" used by the size and
		// alignment tests below passes the data check and fails later.
		assertRefused(m, receipt, "123", PTR_BCS_ITF, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		assertRefused(m, receipt, "12345", PTR_BCS_Codabar, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		// Code 39 refuses lower case and the '*' character.
		assertRefused(m, mobile, "abc", PTR_BCS_Code39, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		assertRefused(m, mobile, "A*B", PTR_BCS_Code39, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		assertRefused(m, mobile, "caf\u00e9", PTR_BCS_Code93, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		assertRefused(m, mobile, "caf\u00e9", PTR_BCS_Code128, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		// A string of 254 'A' characters is refused for its length.
		assertRefused(m, mobile, new String(new char[254]).replace('\0', 'A'), PTR_BCS_Code128, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		// Five digits are refused as GS1 DataBar data, so the mobile family accepts the symbology
		// itself.
		assertRefused(m, mobile, "12345", PTR_BCS_GS1DATABAR, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
	}

	@Test
	public void refusesSizesOutOfRange() {
		String m = BXLConst.ERROR_BAR_CODE_HEIGHT_WIDTH;
		// Height 0 and 256 and width 1 are refused on the receipt family and width 7 on the mobile
		// family, so each bound lies inside these values.
		assertRefused(m, receipt, "123456", PTR_BCS_ITF, 0, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		assertRefused(m, receipt, "123456", PTR_BCS_ITF, 256, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		assertRefused(m, receipt, "123456", PTR_BCS_ITF, 50, 1, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		assertRefused(m, mobile, "123456", PTR_BCS_ITF, 50, 7, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		assertRefused(m, receipt, "qr", PTR_BCS_QRCODE, 50, 1, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		assertRefused(m, mobile, "pdf", PTR_BCS_PDF417, 50, 9, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
	}

	@Test
	public void refusesAlignmentAndTextPositionOutsideTheConstants() {
		// JavaPOS alignments span -1 to -3, so 0, 1, 100 and -4 are refused; 0 is refused even
		// though it is the byte the alignment command carries for left.
		for (int alignment : new int[] {0, 1, 100, -4}) {
			assertRefused(BXLConst.ERROR_BAR_CODE_ALIGNMENT, receipt, "123456", PTR_BCS_ITF, 50, 3, alignment, PTR_BC_TEXT_NONE);
		}
		// The text positions span -11 to -13, so 0, -10 and -14 are refused.
		for (int text : new int[] {0, -10, -14}) {
			assertRefused(BXLConst.ERROR_BAR_CODE_TEXT_POSITION, mobile, "123456", PTR_BCS_ITF, 50, 3, PTR_BC_LEFT, text);
		}
	}

	@Test
	public void refusesSymbologiesTheFamilyLacks() {
		String m = BXLConst.ERROR_BAR_CODE_SYMBOLOGY;
		// 0, the other-symbology constants and GS1 DataBar Expanded are missing from the mobile
		// family's set.
		for (int symbology : new int[] {0, PTR_BCS_TF, PTR_BCS_UPCA_S, PTR_BCS_OCRA, PTR_BCS_UQRCODE, PTR_BCS_OTHER, PTR_BCS_GS1DATABAR_E}) {
			assertRefused(m, mobile, "123456", symbology, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		}
		// The receipt family lacks MaxiCode, Aztec and the two GS1 DataBar kinds, although the
		// mobile family builds MaxiCode and the stacked kind above from this same thirteen-digit
		// data.
		for (int symbology : new int[] {PTR_BCS_MAXICODE, PTR_BCS_AZTEC, PTR_BCS_GS1DATABAR, PTR_BCS_GS1DATABAR_S}) {
			assertRefused(m, receipt, "0123456789012", symbology, 50, 3, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		}
	}
}
