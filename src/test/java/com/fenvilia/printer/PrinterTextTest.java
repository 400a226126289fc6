/*
 * Checks the bytes a receipt printer object builds for text, page mode and a customer display.
 * getNormalData puts a code-table command first, turns "ESC |" escape sequences into printer
 * commands, encodes text for that table, and shapes and reorders Arabic and Farsi. Each test
 * builds its printer through receipt, which also replaces the shared properties. A test that
 * changes properties afterwards expects the same printer to honour the change on its next call, so
 * properties are read when data is built. Expected output is assembled by bytes from command
 * arrays, single byte values and Latin-1 strings.
 */
package com.fenvilia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvilia.services.posprinter.POSPrinterProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PrinterTextTest {

	/**
	 * Prefix of every escape sequence, so ESC + "bC" is one sequence; a sequence with no command
	 * is expected back as these same two bytes plus its letters.
	 */
	private static final String ESC = "\u001b|";

	/**
	 * Concatenates parts in order: a byte[] as is, an Integer as its low byte, and anything else
	 * cast to String and written one byte per character in ISO-8859-1. An escape prefix therefore
	 * stays the two bytes 0x1B and '|'; a part of any other type fails the cast.
	 */
	private static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			byte[] b = (part instanceof byte[]) ? (byte[]) part
					: (part instanceof Integer) ? new byte[] {((Integer) part).byteValue()}
					: ((String) part).getBytes(StandardCharsets.ISO_8859_1);
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	/**
	 * Set by receipt and changed later by the tests; receipt replaces it on each call, so it
	 * always belongs to the most recently built printer.
	 */
	private static POSPrinterProperties properties;

	/**
	 * Builds an SRP_E300 for the given code page name on fresh properties and keeps those
	 * properties in the field above.
	 */
	private static Printer receipt(String codePage) {
		properties = new POSPrinterProperties();
		return new SRP_E300(properties, codePage, "SRP-E300");
	}

	@Test
	public void escapeSequencesBecomeCommandsInTheCodePage() {
		// Worked through: é becomes 0xE9 in windows-1252, "2lF" becomes two line feeds, and "7B"
		// and "12B" become the NV graphics command with the number as two ASCII digits ("07",
		// "12"). The final "N" turns off emphasis, underline and reverse, resets size, alignment,
		// double strike and font before "x".
		byte[] data = receipt("_WPC1252").getNormalData(ESC + "cA" + ESC + "bC" + "Caf\u00e9" + ESC + "!bC" + ESC + "uC" + ESC + "rvC"
				+ ESC + "4C" + ESC + "3hC" + ESC + "2vC" + ESC + "bM" + ESC + "2lF" + ESC + "7B" + ESC + "12B" + ESC + "100P" + ESC + "50fP" + ESC + "N" + "x");
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_1252_LATIN1, PrinterCommand.CENTER_ALIGNMENT,
				PrinterCommand.TURN_EMPHASIZED_MODE_ON, "Caf", 0xE9, PrinterCommand.TURN_EMPHASIZED_MODE_OFF,
				PrinterCommand.TURN_UNDERLINE_MODE_ON_2DOT_THICK, PrinterCommand.TURN_REVERSE_PRINT_MODE_ON,
				PrinterCommand.SELECT_CHARACTER_SIZE, 0x11, PrinterCommand.SELECT_CHARACTER_SIZE, 0x21,
				PrinterCommand.SELECT_CHARACTER_SIZE, 0x21, PrinterCommand.SELECT_CHARACTER_FONT_B, "\n\n",
				PrinterCommand.PRINT_SPECIFIED_NV_GRAPHICS_DATA, "07", PrinterCommand.PRINT_SPECIFIED_NV_FOOTER,
				PrinterCommand.PRINT_SPECIFIED_NV_GRAPHICS_DATA, "12", PrinterCommand.PRINT_SPECIFIED_NV_FOOTER,
				POSCommand.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_FULL_CUT_BS, POSCommand.SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_PARTIAL_CUT_BS,
				PrinterCommand.TURN_EMPHASIZED_MODE_OFF, PrinterCommand.TURN_UNDERLINE_MODE_OFF, PrinterCommand.TURN_REVERSE_PRINT_MODE_OFF,
				PrinterCommand.SELECT_CHARACTER_SIZE, 0, PrinterCommand.LEFT_ALIGNMENT, PrinterCommand.TURN_DOUBLE_STRIKE_MODE_OFF,
				PrinterCommand.SELECT_CHARACTER_FONT_A, "x"), data);
	}

	@Test
	public void sequencesWithoutCommandStayAsText() {
		// ESC|iC has no command, so its bytes stay in the text while the ESC|bC after it still
		// becomes a command; the code-table command comes first even for _PC437.
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_USA, ESC + "iC" + "a", PrinterCommand.TURN_EMPHASIZED_MODE_ON, "b"),
				receipt("_PC437").getNormalData(ESC + "iC" + "a" + ESC + "bCb"));
		// and so does an unsupported last sequence, with the text before it
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_USA, "Total 5" + ESC + "iC\n"),
				receipt("_PC437").getNormalData("Total 5" + ESC + "iC\n"));
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_USA, PrinterCommand.TURN_EMPHASIZED_MODE_ON, "Bold " + ESC + "iCTail\n"),
				receipt("_PC437").getNormalData(ESC + "bCBold " + ESC + "iCTail\n"));
		// Under _PC864 the digit still comes before the unsupported sequence, as in the input.
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_864_ARABIC, PrinterCommand.TURN_EMPHASIZED_MODE_ON, "5" + ESC + "iC"),
				receipt("_PC864").getNormalData(ESC + "bC5" + ESC + "iC"));
	}

	@Test
	public void unicodeEncodingsSkipTheCodeTable() {
		Printer printer = receipt("_PC437");
		// Encoding 1 gives the UTF-8 bytes C3 A9 for é and encoding 2 gives 00 E9, its UTF-16
		// big-endian form; in both cases no code-table command precedes the data.
		properties.setCharacterEncoding(1);
		assertArrayEquals(bytes(PrinterCommand.TURN_EMPHASIZED_MODE_ON, 0xC3, 0xA9), printer.getNormalData(ESC + "bC\u00e9"));
		properties.setCharacterEncoding(2);
		assertArrayEquals(bytes(PrinterCommand.TURN_EMPHASIZED_MODE_ON, 0x00, 0xE9), printer.getNormalData(ESC + "bC\u00e9"));
		properties = new POSPrinterProperties();
		// SRP_Q302 is a UnicodePOSPrinter; with UTF-8 set on the printer itself, é again comes out
		// as C3 A9 with no table command.
		UnicodePOSPrinter unicode = new SRP_Q302(properties, "_PC437", "SRP-Q302");
		unicode.setEncodingType(POSCommand.PRINTER_ID_ENCODING_TYPE_UTF8);
		assertArrayEquals(bytes(0xC3, 0xA9), unicode.getNormalData("\u00e9"));
	}

	@Test
	public void cyrillicAndTurkishSpecialLettersGoOutAsTwoBytes() {
		// In windows-1251 Ж (U+0416) is the single byte 0xC6, while Ү (U+04AE) and ө (U+04E9),
		// which that table lacks, go out as the high then low byte of their code point: 04 AE and
		// 04 E9.
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_1251_CYRILLIC, 0x04, 0xAE, 0xC6, 0x04, 0xE9),
				receipt("_WPC1251").getNormalData("\u04ae\u0416\u04e9"));
		// Likewise for windows-1254: ş is 0xFE, while Ə (U+018F) and ə (U+0259) become 01 8F and
		// 02 59.
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_1254_TURKISH, 0x01, 0x8F, 0xFE, 0x02, 0x59),
				receipt("_WPC1254").getNormalData("\u018f\u015f\u0259"));
	}

	@Test
	public void arabicIsShapedAndReorderedOnCodePagePrinters() {
		byte[] cp864 = receipt("_PC864").getNormalData("\u0633\u0644\u0627\u0645 1");
		// visual order: the digit comes first, the word follows reversed and shaped, with no NUL after it
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_864_ARABIC, "1 ", 0xEF, 0x9E, 0xD3), cp864);
		// the text between two commands stays between them
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_864_ARABIC, PrinterCommand.TURN_EMPHASIZED_MODE_ON, "5",
				PrinterCommand.TURN_EMPHASIZED_MODE_OFF, " ", 0xEF, 0x9E, 0xD3),
				receipt("_PC864").getNormalData("\u0633\u0644\u0627\u0645 " + ESC + "bC5" + ESC + "!bC"));
		// sequences before and around Arabic text stay whole commands; the line keeps its visual order
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_864_ARABIC, PrinterCommand.CENTER_ALIGNMENT, 0x0A, 0xA8, 0xC8, 0xCD, 0xD1, 0xE5),
				receipt("_PC864").getNormalData(ESC + "cA\u0645\u0631\u062d\u0628\u0627\n"));
		// Emphasis wraps only the Arabic word, and the line feed is written before the digit run,
		// which ends the data reversed as "7 ".
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_864_ARABIC, PrinterCommand.TURN_EMPHASIZED_MODE_ON, 0xF6, 0xE4, 0xD9,
				PrinterCommand.TURN_EMPHASIZED_MODE_OFF, 0x0A, "7 "),
				receipt("_PC864").getNormalData(ESC + "bC\u0639\u0644\u064a" + ESC + "!bC 7\n"));
		// windows-1256 has plain letters only: the shaped ones go out as their letters, the lam-alef
		// ligature as alef then lam in visual order
		byte[] cp1256 = receipt("_WPC1256").getNormalData("\u0633\u0644\u0627\u0645 1");
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_1256_ARABIC, "1 ", 0xE3, 0xC7, 0xE1, 0xD3), cp1256);
		// a Unicode printer keeps the logical order; IBM864 has letter forms only, so plain letters
		// go out isolated, and alef with hamza below as alef
		properties = new POSPrinterProperties();
		byte[] unicode = new SRP_Q302(properties, "_PC864", "SRP-Q302").getNormalData("\u0633\u0644\u0627\u0645 \u0625 1");
		// The expected bytes come from the JDK's IBM864 charset applied to isolated presentation
		// forms in logical order, so the table bytes need not be spelled out.
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_864_ARABIC,
				"\ufeb1\ufedd\ufe8d\ufee1 \ufe8d 1".getBytes(java.nio.charset.Charset.forName("IBM864"))), unicode);
	}

	@Test
	public void farsiFollowsTheReorderOption() {
		Printer printer = receipt("_FARSI");
		byte[] rtl = printer.getNormalData("\u0633\u0644\u0627\u0645 ab");
		properties.setOptReorderForFarsi(1);
		byte[] mixed = printer.getNormalData("\u0633\u0644\u0627\u0645 ab");
		// Both outputs open with the Farsi table command, which is three bytes long.
		assertArrayEquals(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_FARSI, java.util.Arrays.copyOf(rtl, 3));
		assertNotEquals(new String(rtl, StandardCharsets.ISO_8859_1), new String(mixed, StandardCharsets.ISO_8859_1));
		// the whole-line conversion reverses the English run as well
		assertTrue(new String(mixed, StandardCharsets.ISO_8859_1).contains("ba "));
		assertTrue(new String(rtl, StandardCharsets.ISO_8859_1).contains("ab"));
		// a line feed ends each line, the last one too when the text ends with it
		byte[] line = printer.getNormalData("\u0633\u0644\u0627\u0645\n");
		assertEquals(0x0A, line[line.length - 1]);
		properties.setOptReorderForFarsi(0);
		// With the option at 0, two Latin lines come out in swapped order, the second first, with
		// one line feed between them and none after.
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_FARSI, "cd\nab"), printer.getNormalData("ab\ncd"));
		// alef after waw takes its separated form
		assertArrayEquals(bytes(PrinterCommand.SELECT_CHARACTER_CODE_TABLE_FARSI, 0x90, 0xF8), printer.getNormalData("\u0648\u0627"));
	}

	@Test
	public void pageModePositionsAreUsedOnce() {
		Printer printer = receipt("_PC437");
		assertNull(printer.getPageModePrintArea());
		// No area command exists until an area is set, yet argument 1 still gives the command that
		// enters page mode.
		assertArrayEquals(PrinterCommand.SELECT_PAGE_MODE, printer.getPageModePrintData(1));
		properties.setPageModePrintArea("0,0,576,300");
		// Area 0,0,576,300 goes out as four 16-bit little-endian values: 576 = 0x0240 gives 0x40,
		// 2 and 300 = 0x012C gives 0x2C, 1.
		assertArrayEquals(bytes(PrinterCommand.PAGE_MODE_SET_PRINT_AREA, 0, 0, 0, 0, 0x40, 2, 0x2C, 1), printer.getPageModePrintArea());
		properties.setPageModePrintDirection(2);
		assertArrayEquals(PrinterCommand.PAGE_MODE_SELECT_PRINT_DIRECTION_BOTTOM_TO_TOP, printer.getPageModePrintDirection());
		properties.setPageModeHorizontalPosition(520);
		properties.setPageModeVerticalPosition(3);
		// The stored positions come before the line: horizontal 520 = 0x0208 as 8, 2 and vertical
		// 3 as 3, 0. The line's first four arguments follow as 16-bit little-endian values (300 as
		// 44, 1) and the last as one byte.
		assertArrayEquals(bytes(PrinterCommand.PAGE_MODE_SET_ABSOLUTE_PRINT_POSITION, 8, 2, PrinterCommand.PAGE_MODE_SET_ABSOLUTE_VERTICAL_PRINT_POSITION, 3, 0,
				PrinterCommand.PRINT_LINE, 44, 1, 0, 0, 0, 0, 10, 0, 2), printer.getPrintLine(300, 0, 0, 10, 2));
		// The box carries no position prefix, because the print line above already used the stored
		// positions.
		assertArrayEquals(bytes(PrinterCommand.PRINT_BOX, 1, 0, 2, 0, 3, 0, 4, 0, 5), printer.getPrintBox(1, 2, 3, 4, 5));
		// Argument 3 gives a form feed and leaves page mode; after that the direction and the
		// argument-2 data are both null.
		assertArrayEquals(PrinterCommand.FORM_FEED, printer.getPageModePrintData(3));
		assertFalse(printer.isPageMode());
		assertNull(printer.getPageModePrintDirection());
		assertNull(printer.getPageModePrintData(2));
	}

	@Test
	public void customerDisplayCommandsArePassedThrough() {
		Printer printer = receipt("_PC437");
		// Display text is wrapped between the pass-through enter and exit commands, with a clear
		// before the text.
		assertArrayEquals(bytes(PrinterCommand.ENTER_PASS_THROUGH_MODE, PrinterCommand.BCD_DISPLAY_CLEAR, "Hi", PrinterCommand.EXIT_PASS_THROUGH_MODE),
				printer.getDisplayData("Hi"));
		assertArrayEquals(bytes(PrinterCommand.ENTER_PASS_THROUGH_MODE, PrinterCommand.BCD_DISPLAY_CLEAR, PrinterCommand.WRITE_STRING_TO_UPPER_LINE, "Up",
				PrinterCommand.EXIT_PASS_THROUGH_MODE), printer.getDisplayData('1', "Up"));
		// An int 1 selects the lower line where the char '1' above selected the upper; enter and
		// clear take the first four bytes, so the line command sits at 4 to 7.
		assertArrayEquals(PrinterCommand.WRITE_STRING_TO_LOWER_LINE, java.util.Arrays.copyOfRange(printer.getDisplayData(1, "Lo"), 4, 7));
		// Arguments 3, 1, 2 go out as 1, 2, 3: the first argument is written last.
		assertArrayEquals(bytes(PrinterCommand.ENTER_PASS_THROUGH_MODE, PrinterCommand.BCD_IMAGE_DISPLAY, 1, 2, 3, PrinterCommand.EXIT_PASS_THROUGH_MODE),
				printer.getDisplayImageData(3, 1, 2));
		assertArrayEquals(bytes(PrinterCommand.ENTER_PASS_THROUGH_MODE, PrinterCommand.BCD_IMAGE_REMOVE_ALL, 5, PrinterCommand.EXIT_PASS_THROUGH_MODE),
				printer.getDisplayImageClearData(true, 9));
		android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(16, 2, android.graphics.Bitmap.Config.ARGB_8888);
		image.eraseColor(android.graphics.Color.BLACK);
		// A 16 x 2 all-black bitmap has two bytes per row, so its two rows are four 0xFF bytes,
		// after the last argument 4 and the 2 bytes per row and 2 rows.
		assertArrayEquals(bytes(PrinterCommand.ENTER_PASS_THROUGH_MODE, PrinterCommand.BCD_IMAGE_STORE, 4, 2, 2, 0xFF, 0xFF, 0xFF, 0xFF,
				PrinterCommand.EXIT_PASS_THROUGH_MODE), printer.getDisplayBitmapData(image, 16, 2, 4));
	}
}
