/*
 * Defines the byte sequences that every printer family and builder sends, as constant arrays
 * grouped by feature: text style and code tables, status queries, images, bar codes, page mode and
 * the customer display. Many are only the head of a command, and the caller appends the parameters
 * listed in the comment above the group. As interface fields they are shared by every implementer,
 * so no array may be changed in place.
 */
package com.fenvilia.printer;

/**
 * Command bytes shared by every printer family, the builders and the services.
 * <p>
 * Most are the usual ESC/POS commands. The few that the families define for themselves are chosen
 * here once, and the printer stand-in reads them the same way:
 * <ul>
 * <li>TRANSMIT_PRINTER_ID_CODE_PAGE (GS I 'c') answers "_" + code page name + NUL, like the other
 * GS I queries;</li>
 * <li>PRINT_LINE and PRINT_BOX (BS 'D' 'L' / BS 'D' 'B') take startX, startY, stopX, stopY as two
 * bytes each, low byte first, then one thickness byte;</li>
 * <li>PRINT_RASTER_BIT_IMAGE_COMPRESSED (GS v '1' 0) takes the width in bytes and the height in
 * dots (two bytes each, low first), a four-byte little-endian length, then that many bytes of
 * (count, value) pairs that expand to the raster rows;</li>
 * <li>the customer display is reached in pass-through mode (ESC = 2 ... ESC = 1); inside it
 * BCD_IMAGE_STORE takes image number, width in bytes, height and the rows, BCD_IMAGE_DISPLAY
 * x, y and image number, BCD_IMAGE_REMOVE the image number and BCD_IMAGE_REMOVE_ALL one byte.</li>
 * </ul>
 */
public interface PrinterCommand {
	byte[] PRINT_LINE_FEED = {0x0A};
	byte[] FORM_FEED = {0x0C};

	/**
	 * Only the third byte differs between the three: 0 left, 1 center, 2 right.
	 */
	byte[] LEFT_ALIGNMENT = {0x1B, 0x61, 0x00};
	byte[] CENTER_ALIGNMENT = {0x1B, 0x61, 0x01};
	byte[] RIGHT_ALIGNMENT = {0x1B, 0x61, 0x02};

	byte[] TURN_EMPHASIZED_MODE_ON = {0x1B, 0x45, 0x01};
	byte[] TURN_EMPHASIZED_MODE_OFF = {0x1B, 0x45, 0x00};
	byte[] TURN_UNDERLINE_MODE_ON_2DOT_THICK = {0x1B, 0x2D, 0x02};
	byte[] TURN_UNDERLINE_MODE_OFF = {0x1B, 0x2D, 0x00};
	byte[] TURN_REVERSE_PRINT_MODE_ON = {0x1D, 0x42, 0x01};
	byte[] TURN_REVERSE_PRINT_MODE_OFF = {0x1D, 0x42, 0x00};
	byte[] TURN_DOUBLE_STRIKE_MODE_ON = {0x1B, 0x47, 0x01};
	byte[] TURN_DOUBLE_STRIKE_MODE_OFF = {0x1B, 0x47, 0x00};
	/** Followed by one size byte: width in the upper nibble, height in the lower. */
	byte[] SELECT_CHARACTER_SIZE = {0x1D, 0x21};
	/**
	 * The four fonts differ only in the last byte, 0 to 3 for A to D.
	 */
	byte[] SELECT_CHARACTER_FONT_A = {0x1B, 0x4D, 0x00};
	byte[] SELECT_CHARACTER_FONT_B = {0x1B, 0x4D, 0x01};
	byte[] SELECT_CHARACTER_FONT_C = {0x1B, 0x4D, 0x02};
	byte[] SELECT_CHARACTER_FONT_D = {0x1B, 0x4D, 0x03};

	/** ESC t n: select character code table. */
	byte[] SELECT_CHARACTER_CODE_TABLE_USA = {0x1B, 0x74, 0};
	/**
	 * The table numbers are neither ascending nor contiguous, so this list cannot be indexed by n.
	 */
	byte[] SELECT_CHARACTER_CODE_TABLE_KATAKANA = {0x1B, 0x74, 1};
	byte[] SELECT_CHARACTER_CODE_TABLE_850_MULTILINGUAL = {0x1B, 0x74, 2};
	byte[] SELECT_CHARACTER_CODE_TABLE_860_PORTUGUESE = {0x1B, 0x74, 3};
	byte[] SELECT_CHARACTER_CODE_TABLE_863_CANADIAN_FRENCH = {0x1B, 0x74, 4};
	byte[] SELECT_CHARACTER_CODE_TABLE_865_NORDIC = {0x1B, 0x74, 5};
	byte[] SELECT_CHARACTER_CODE_TABLE_1252_LATIN1 = {0x1B, 0x74, 16};
	byte[] SELECT_CHARACTER_CODE_TABLE_866_CYRILLIC2 = {0x1B, 0x74, 17};
	byte[] SELECT_CHARACTER_CODE_TABLE_852_LATIN2 = {0x1B, 0x74, 18};
	byte[] SELECT_CHARACTER_CODE_TABLE_858_EURO = {0x1B, 0x74, 19};
	byte[] SELECT_CHARACTER_CODE_TABLE_THAI42 = {0x1B, 0x74, 20};
	byte[] SELECT_CHARACTER_CODE_TABLE_THAI11 = {0x1B, 0x74, 21};
	byte[] SELECT_CHARACTER_CODE_TABLE_THAI14 = {0x1B, 0x74, 23};
	byte[] SELECT_CHARACTER_CODE_TABLE_THAI16 = {0x1B, 0x74, 24};
	byte[] SELECT_CHARACTER_CODE_TABLE_THAI18 = {0x1B, 0x74, 26};
	byte[] SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE1 = {0x1B, 0x74, 30};
	byte[] SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE2 = {0x1B, 0x74, 31};
	byte[] SELECT_CHARACTER_CODE_TABLE_864_ARABIC = {0x1B, 0x74, 22};
	byte[] SELECT_CHARACTER_CODE_TABLE_737_GREEK = {0x1B, 0x74, 38};
	byte[] SELECT_CHARACTER_CODE_TABLE_775_BALTIC = {0x1B, 0x74, 39};
	byte[] SELECT_CHARACTER_CODE_TABLE_855_CYRILLIC = {0x1B, 0x74, 40};
	byte[] SELECT_CHARACTER_CODE_TABLE_857_TURKISH = {0x1B, 0x74, 41};
	byte[] SELECT_CHARACTER_CODE_TABLE_862_HEBREW_DOS_CODE = {0x1B, 0x74, 42};
	byte[] SELECT_CHARACTER_CODE_TABLE_928_GREEK = {0x1B, 0x74, 43};
	byte[] SELECT_CHARACTER_CODE_TABLE_1250_CZECH = {0x1B, 0x74, 45};
	byte[] SELECT_CHARACTER_CODE_TABLE_1251_CYRILLIC = {0x1B, 0x74, 46};
	byte[] SELECT_CHARACTER_CODE_TABLE_1253_GREEK = {0x1B, 0x74, 47};
	byte[] SELECT_CHARACTER_CODE_TABLE_1254_TURKISH = {0x1B, 0x74, 48};
	byte[] SELECT_CHARACTER_CODE_TABLE_1255_HEBREW_NEW_CODE = {0x1B, 0x74, 49};
	byte[] SELECT_CHARACTER_CODE_TABLE_1256_ARABIC = {0x1B, 0x74, 50};
	byte[] SELECT_CHARACTER_CODE_TABLE_1257_BALTIC = {0x1B, 0x74, 51};
	byte[] SELECT_CHARACTER_CODE_TABLE_1258_VIETNAM = {0x1B, 0x74, 52};
	byte[] SELECT_CHARACTER_CODE_TABLE_FARSI = {0x1B, 0x74, 53};
	byte[] SELECT_CHARACTER_CODE_TABLE_KHMER_CAMBODIA = {0x1B, 0x74, 54};

	/** GS ( A: test print of the printer status. */
	byte[] EXECUTE_TEST_PRINT_PRINTER_STATUS_PRINTING = {0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02};

	/** GS I n: each answers "_" + text + NUL. */
	byte[] TRANSMIT_PRINTER_ID_MANUFACTURER = {0x1D, 0x49, 0x42};
	/**
	 * A reply is read up to the NUL with the leading "_" dropped: "_ABC" followed by NUL gives
	 * ABC.
	 */
	byte[] TRANSMIT_PRINTER_ID_PRINTER_MODEL = {0x1D, 0x49, 0x43};
	byte[] TRANSMIT_PRINTER_ID_CODE_PAGE = {0x1D, 0x49, 0x63};

	/** GS a n: automatic status back, answered by 4-byte frames. */
	byte[] AUTOMATIC_STATUS_BACK_ENABLED = {0x1D, 0x61, (byte) 0xFF};
	byte[] AUTOMATIC_STATUS_BACK_DISABLED = {0x1D, 0x61, 0x00};
	/**
	 * The frame of a printer with its cover closed, paper loaded and drawer closed. In later
	 * frames byte 0 bit 0x20 is the open cover and 0x04 the open drawer, byte 2 bits 0x0C the paper
	 * end and 0x03 the paper near end.
	 */
	byte[] AUTOMATIC_STATUS_BACK_INITIAL_VALUE = {0x10, 0x00, 0x00, 0x0F};

	/** GS v 0 0, then xL xH (bytes) yL yH (dots) and the raster rows. */
	byte[] PRINT_RASTER_BIT_IMAGE_NORMAL = {0x1D, 0x76, 0x30, 0x00};
	/**
	 * Uses the same size header as the normal raster, then the length; 1000 bytes of pairs is E8
	 * 03 00 00. The pair (3, 0xFF) expands to three 0xFF bytes of the rows.
	 */
	byte[] PRINT_RASTER_BIT_IMAGE_COMPRESSED = {0x1D, 0x76, 0x31, 0x00};
	/** GS ( L pL pH, then DEFINE_NV_GRAPHICS_DATA_FUNCTION kc1 kc2 b xL xH yL yH c and the rows. */
	byte[] DEFINE_NV_GRAPHICS_DATA = {0x1D, 0x28, 0x4C};
	byte[] DEFINE_NV_GRAPHICS_DATA_FUNCTION = {0x30, 0x43, 0x30};
	/** GS ( L 6 0 48 69, then kc1 kc2 and the footer. */
	byte[] PRINT_SPECIFIED_NV_GRAPHICS_DATA = {0x1D, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x45};
	byte[] PRINT_SPECIFIED_NV_FOOTER = {0x01, 0x01};

	/** GS h n, GS w n, GS H n, GS k m n data. */
	byte[] SET_BAR_CODE_HEIGHT = {0x1D, 0x68};
	byte[] SET_BAR_CODE_WIDTH = {0x1D, 0x77};
	byte[] SELECT_PRINTING_POSITION_OF_HRI_CHARACTERS = {0x1D, 0x48};
	byte[] PRINT_BAR_CODE = {0x1D, 0x6B};
	/** GS ( k pL pH cn fn ...: cn 48 is PDF417, cn 49 QR Code. */
	byte[] TWO_DIMENSIONAL_CODE = {0x1D, 0x28, 0x6B};

	byte[] SELECT_PAGE_MODE = {0x1B, 0x4C};
	byte[] PAGE_MODE_CANCEL_PRINT_DATA = {0x18};
	/** ESC W xL xH yL yH dxL dxH dyL dyH. */
	byte[] PAGE_MODE_SET_PRINT_AREA = {0x1B, 0x57};
	byte[] PAGE_MODE_SELECT_PRINT_DIRECTION_LEFT_TO_RIGHT = {0x1B, 0x54, 0x00};
	byte[] PAGE_MODE_SELECT_PRINT_DIRECTION_BOTTOM_TO_TOP = {0x1B, 0x54, 0x01};
	byte[] PAGE_MODE_SELECT_PRINT_DIRECTION_RIGHT_TO_LEFT = {0x1B, 0x54, 0x02};
	byte[] PAGE_MODE_SELECT_PRINT_DIRECTION_TOP_TO_BOTTOM = {0x1B, 0x54, 0x03};
	/**
	 * Followed by nL nH, low byte first: position 300 is 0x2C 0x01.
	 */
	byte[] PAGE_MODE_SET_ABSOLUTE_PRINT_POSITION = {0x1B, 0x24};
	byte[] PAGE_MODE_SET_ABSOLUTE_VERTICAL_PRINT_POSITION = {0x1D, 0x24};
	/**
	 * A line from (0, 0) to (300, 0) with thickness 2 is these 3 bytes, then 00 00 00 00 2C 01 00
	 * 00, then 02, for 12 bytes in all.
	 */
	byte[] PRINT_LINE = {0x08, 0x44, 0x4C};
	byte[] PRINT_BOX = {0x08, 0x44, 0x42};

	/** GS FF: feed the marked paper to its print start position. */
	byte[] FEED_MARKED_PAPER_TO_PRINT_STARTING_POSITION = {0x1D, 0x0C};

	/**
	 * Every display command goes between these two; bytes after EXIT go to the printer again.
	 */
	byte[] ENTER_PASS_THROUGH_MODE = {0x1B, 0x3D, 0x02};
	byte[] EXIT_PASS_THROUGH_MODE = {0x1B, 0x3D, 0x01};
	byte[] BCD_DISPLAY_CLEAR = {0x0C};
	byte[] WRITE_STRING_TO_UPPER_LINE = {0x1B, 0x51, 0x41};
	byte[] WRITE_STRING_TO_LOWER_LINE = {0x1B, 0x51, 0x42};
	/**
	 * An image 16 bytes wide and 32 high carries 16 × 32 = 512 row bytes after the image number,
	 * width and height.
	 */
	byte[] BCD_IMAGE_STORE = {0x1F, 0x49, 0x53};
	byte[] BCD_IMAGE_DISPLAY = {0x1F, 0x49, 0x44};
	byte[] BCD_IMAGE_REMOVE = {0x1F, 0x49, 0x52};
	byte[] BCD_IMAGE_REMOVE_ALL = {0x1F, 0x49, 0x41};
}
