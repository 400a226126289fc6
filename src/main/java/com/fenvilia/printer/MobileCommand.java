/*
 * Defines shared byte arrays that other code sends to a device or compares against its replies;
 * there is no logic beyond building them. The arrays fall into groups by name prefix, and most
 * arrays in a group share their leading bytes and differ only in the last one or two. Some arrays
 * are written out literally and others are built by a static create method. All of them are set
 * during interface initialization in textual order. The interface extends PrinterCommand, so an
 * implementer sees both sets of constants.
 */
package com.fenvilia.printer;

/**
 * Every field here is implicitly public, static and final, but final fixes only the array
 * reference. An element written through any of these arrays changes it for every user, so their
 * contents must stay as built. A caller that needs bytes it can edit should call the matching
 * create method, which returns a new array on each call.
 */
public interface MobileCommand extends PrinterCommand {
	static final byte[] EXECUTE_TEST_PRINT_ROLLING_PATTERN_PRINTING = createExecuteTestPrintRollingPatternPrinting();
	static byte[] createExecuteTestPrintRollingPatternPrinting() {
		return new byte[] { 29, 40, 65, 2, 0, 0, 3 };
	}

	static final byte[] MAXICODE_SELECT_MODE2 = createMaxicodeSelectMode2();
	/**
	 * The two MaxiCode mode arrays are identical except for the last byte, 50 here and 52 in
	 * MAXICODE_SELECT_MODE4.
	 */
	static byte[] createMaxicodeSelectMode2() {
		return new byte[] { 29, 40, 107, 3, 0, 50, 65, 50 };
	}

	static final byte[] MAXICODE_SELECT_MODE4 = createMaxicodeSelectMode4();
	static byte[] createMaxicodeSelectMode4() {
		return new byte[] { 29, 40, 107, 3, 0, 50, 65, 52 };
	}

	/**
	 * These three bytes equal the first three bytes of every MaxiCode, DataMatrix, GS1 DataBar and
	 * Aztec array in this interface. The prefix and its function array are kept apart, so an
	 * output built from them needs both, prefix first.
	 */
	static final byte[] MAXICODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA = { 29, 40, 107 };
	/**
	 * The first byte, 50, matches the sixth byte of the other MaxiCode arrays, and 80, 48 sits
	 * where MAXICODE_PRINT_SYMBOL_DATA has 81, 48.
	 */
	static final byte[] MAXICODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION = { 50, 80, 48 };

	static final byte[] MAXICODE_PRINT_SYMBOL_DATA = createMaxicodePrintSymbolData();
	static byte[] createMaxicodePrintSymbolData() {
		return new byte[] { 29, 40, 107, 3, 0, 50, 81, 48 };
	}

	static final byte[] DATAMATRIX_SET_CODE_SIZE = createDatamatrixSetCodeSize();
	/**
	 * Seven bytes, one fewer than DATAMATRIX_PRINT_SYMBOL_DATA, whose first six bytes it shares.
	 */
	static byte[] createDatamatrixSetCodeSize() {
		return new byte[] { 29, 40, 107, 3, 0, 51, 67 };
	}

	static final byte[] DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA = { 29, 40, 107 };
	/**
	 * DataMatrix arrays carry 51 in the place where MaxiCode arrays carry 50.
	 */
	static final byte[] DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION = { 51, 80, 48 };

	static final byte[] DATAMATRIX_PRINT_SYMBOL_DATA = createDatamatrixPrintSymbolData();
	static byte[] createDatamatrixPrintSymbolData() {
		return new byte[] { 29, 40, 107, 3, 0, 51, 81, 48 };
	}

	static final byte[] GS1_DATABAR_SELECT_RSS14 = createGs1DatabarSelectRss14();
	/**
	 * Across the GS1 DataBar select arrays the last byte runs 50 to 53 and then 56 to 61, skipping
	 * 54 and 55, so the value for a variant cannot be found by counting.
	 */
	static byte[] createGs1DatabarSelectRss14() {
		return new byte[] { 29, 40, 107, 3, 0, 52, 65, 50 };
	}

	static final byte[] GS1_DATABAR_SELECT_RSS14_TRUNCATED = createGs1DatabarSelectRss14Truncated();
	static byte[] createGs1DatabarSelectRss14Truncated() {
		return new byte[] { 29, 40, 107, 3, 0, 52, 65, 51 };
	}

	static final byte[] GS1_DATABAR_SELECT_RSS14_STACKED = createGs1DatabarSelectRss14Stacked();
	static byte[] createGs1DatabarSelectRss14Stacked() {
		return new byte[] { 29, 40, 107, 3, 0, 52, 65, 52 };
	}

	static final byte[] GS1_DATABAR_SELECT_RSS14_STACKED_OMNIDIRECTIONAL = createGs1DatabarSelectRss14StackedOmnidirectional();
	static byte[] createGs1DatabarSelectRss14StackedOmnidirectional() {
		return new byte[] { 29, 40, 107, 3, 0, 52, 65, 53 };
	}

	static final byte[] GS1_DATABAR_SELECT_UPC_A = createGs1DatabarSelectUpcA();
	static byte[] createGs1DatabarSelectUpcA() {
		return new byte[] { 29, 40, 107, 3, 0, 52, 65, 56 };
	}

	static final byte[] GS1_DATABAR_SELECT_UPC_E = createGs1DatabarSelectUpcE();
	static byte[] createGs1DatabarSelectUpcE() {
		return new byte[] { 29, 40, 107, 3, 0, 52, 65, 57 };
	}

	static final byte[] GS1_DATABAR_SELECT_EAN13 = createGs1DatabarSelectEan13();
	static byte[] createGs1DatabarSelectEan13() {
		return new byte[] { 29, 40, 107, 3, 0, 52, 65, 58 };
	}

	static final byte[] GS1_DATABAR_SELECT_EAN8 = createGs1DatabarSelectEan8();
	static byte[] createGs1DatabarSelectEan8() {
		return new byte[] { 29, 40, 107, 3, 0, 52, 65, 59 };
	}

	static final byte[] GS1_DATABAR_SELECT_UCC_EAN128_CC_AB = createGs1DatabarSelectUccEan128CcAb();
	static byte[] createGs1DatabarSelectUccEan128CcAb() {
		return new byte[] { 29, 40, 107, 3, 0, 52, 65, 60 };
	}

	static final byte[] GS1_DATABAR_SELECT_UCC_EAN128_CC_C = createGs1DatabarSelectUccEan128CcC();
	static byte[] createGs1DatabarSelectUccEan128CcC() {
		return new byte[] { 29, 40, 107, 3, 0, 52, 65, 61 };
	}

	static final byte[] GS1_DATABAR_SET_SIZE = createGs1DatabarSetSize();
	/**
	 * Seven bytes, unlike the eight-byte select and print arrays around it that share its first
	 * six bytes.
	 */
	static byte[] createGs1DatabarSetSize() {
		return new byte[] { 29, 40, 107, 3, 0, 52, 66 };
	}

	static final byte[] GS1_DATABAR_UCC_EAN128_SET_MODULE_SEGMENT_HEIGHT = createGs1DatabarUccEan128SetModuleSegmentHeight();
	static byte[] createGs1DatabarUccEan128SetModuleSegmentHeight() {
		// Ends in 32, while the select variants before it end in 50 to 61.
		return new byte[] { 29, 40, 107, 3, 0, 52, 68, 32 };
	}

	static final byte[] GS1_DATABAR_SPECIFY_2D_1D_SYMBOL_SEPARATOR_HEIGHT = createGs1DatabarSpecify2d1dSymbolSeparatorHeight();
	static byte[] createGs1DatabarSpecify2d1dSymbolSeparatorHeight() {
		// Seven bytes long, like GS1_DATABAR_SET_SIZE.
		return new byte[] { 29, 40, 107, 3, 0, 52, 70 };
	}

	static final byte[] GS1_DATABAR_STORE_DATA_IN_SYMBOL_STORAGE_AREA = { 29, 40, 107 };
	/**
	 * GS1 DataBar arrays carry 52 in the sixth-byte place.
	 */
	static final byte[] GS1_DATABAR_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION = { 52, 80, 48 };

	static final byte[] GS1_DATABAR_PRINT_SYMBOL_DATA = createGs1DatabarPrintSymbolData();
	static byte[] createGs1DatabarPrintSymbolData() {
		return new byte[] { 29, 40, 107, 3, 0, 52, 81, 48 };
	}

	static final byte[] AZTEC_SET_SIZE = createAztecSetSize();
	/**
	 * Seven bytes, one fewer than the Aztec arrays that follow, which share its first six bytes.
	 */
	static byte[] createAztecSetSize() {
		return new byte[] { 29, 40, 107, 3, 0, 53, 65 };
	}

	static final byte[] AZTEC_SELECT_ERROR_CORRECTION_LEVEL_L = createAztecSelectErrorCorrectionLevelL();
	/**
	 * The four error-correction arrays differ only in the last byte: 48, 49, 50 and 51 for L, M, Q
	 * and H.
	 */
	static byte[] createAztecSelectErrorCorrectionLevelL() {
		return new byte[] { 29, 40, 107, 3, 0, 53, 69, 48 };
	}

	static final byte[] AZTEC_SELECT_ERROR_CORRECTION_LEVEL_M = createAztecSelectErrorCorrectionLevelM();
	static byte[] createAztecSelectErrorCorrectionLevelM() {
		return new byte[] { 29, 40, 107, 3, 0, 53, 69, 49 };
	}

	static final byte[] AZTEC_SELECT_ERROR_CORRECTION_LEVEL_Q = createAztecSelectErrorCorrectionLevelQ();
	static byte[] createAztecSelectErrorCorrectionLevelQ() {
		return new byte[] { 29, 40, 107, 3, 0, 53, 69, 50 };
	}

	static final byte[] AZTEC_SELECT_ERROR_CORRECTION_LEVEL_H = createAztecSelectErrorCorrectionLevelH();
	static byte[] createAztecSelectErrorCorrectionLevelH() {
		return new byte[] { 29, 40, 107, 3, 0, 53, 69, 51 };
	}

	static final byte[] AZTEC_SET_DATA_MODE = createAztecSetDataMode();
	static byte[] createAztecSetDataMode() {
		// The data, GS1 and Unicode mode arrays differ only in the last byte: 0, 1 and 2.
		return new byte[] { 29, 40, 107, 3, 0, 53, 67, 0 };
	}

	static final byte[] AZTEC_SET_GS1_MODE = createAztecSetGs1Mode();
	static byte[] createAztecSetGs1Mode() {
		return new byte[] { 29, 40, 107, 3, 0, 53, 67, 1 };
	}

	static final byte[] AZTEC_SET_UNICODE_MODE = createAztecSetUnicodeMode();
	static byte[] createAztecSetUnicodeMode() {
		return new byte[] { 29, 40, 107, 3, 0, 53, 67, 2 };
	}

	static final byte[] AZTEC_STORE_DATA_IN_SYMBOL_STORAGE_AREA = { 29, 40, 107 };
	/**
	 * Aztec arrays carry 53 in the sixth-byte place.
	 */
	static final byte[] AZTEC_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION = { 53, 80, 48 };

	static final byte[] AZTEC_DATABAR_PRINT_SYMBOL_DATA = createAztecDatabarPrintSymbolData();
	static byte[] createAztecDatabarPrintSymbolData() {
		// Despite DATABAR in the name, the sixth byte is 53 like the other Aztec arrays, not the
		// 52 the GS1 DataBar arrays use.
		return new byte[] { 29, 40, 107, 3, 0, 53, 81, 48 };
	}

	static final byte[] SET_PAPER_FEED_AMOUNT_AFTER_SENSING_BM = createSetPaperFeedAmountAfterSensingBm();
	static byte[] createSetPaperFeedAmountAfterSensingBm() {
		// Shares the leading 29, '(', 'F' with SET_BLACK_MARK_PAPER_FORMAT.
		return new byte[] { 29, '(', 'F', 4, 0, 2, 0 };
	}

	static final byte[] SET_BLACK_MARK_PAPER_FORMAT = createSetBlackMarkPaperFormat();
	static byte[] createSetBlackMarkPaperFormat() {
		return new byte[] { 29, '(', 'F', 5, 0, 'p' };
	}

	/**
	 * These three share 8, 'L' and differ only in the third byte.
	 */
	static final byte[] EXECUTE_AUTOMATIC_CALIBRATION =		{ 8, 'L', 'A' };
	static final byte[] SELECT_BLACK_MARK_MODE =			{ 8, 'L', 'L' };
	static final byte[] SELECT_RECEIPT_MODE =				{ 8, 'L', 'R' };

	/**
	 * The first byte, 28, is the same value as MSR_NORMAL_SEPARATOR.
	 */
	static final byte[] SELECT_KANJI_CHARACTER_MODE = 		{ 28, '&' };
	static final byte[] CANCEL_KANJI_CHARACTER_MODE = 	    { 28, '.' };

	/**
	 * The initializer calls a method declared further down, which Java allows because
	 * forward-reference limits apply to field reads, not method declarations.
	 */
	final static byte[] MSR_GET_ENCRYPTION_MODE = createMsrGetEncryptionMode();
	/**
	 * The reader-mode arrays share 27, 'M' and differ in the third letter, which does not follow
	 * track order: F, G, H, D, E, B.
	 */
	final static byte[] MSR_SET_1TRACK_CARD_READER_MODE = { 27, 'M', 'F' };
	final static byte[] MSR_SET_2TRACK_CARD_READER_MODE = { 27, 'M', 'G' };
	final static byte[] MSR_SET_12TRACK_CARD_READER_MODE = { 27, 'M', 'H' };
	final static byte[] MSR_TRANSMIT_MSR_SETTING_VALUE = { 27, 'M', 'I' };
	final static byte[] MSR_SET_3TRACK_CARD_READER_MODE = { 27, 'M', 'D' };
	final static byte[] MSR_SET_23TRACK_CARD_READER_MODE = { 27, 'M', 'E' };
	final static byte[] MSR_SET_123TRACK_CARD_READER_MODE = { 27, 'M', 'B' };
	final static byte[] MSR_CANCEL_MSR_READER_MODE = { 27, 'M', 'c' };
	/**
	 * Each single-track header is five bytes, starting with 2 and ending in one separator byte 28.
	 */
	final static byte[] MSR_NORMAL_TRACK_1_HEADER = { 2, 'A', 49, 49, 28 };
	final static byte[] MSR_NORMAL_TRACK_2_HEADER = { 2, 'B', 49, 49, 28 };
	final static byte[] MSR_NORMAL_TRACK_3_HEADER = { 2, 'D', 49, 49, 28 };
	/**
	 * Multi-track headers are six bytes and end with two separator bytes, 28, 28.
	 */
	final static byte[] MSR_NORMAL_TRACK_1_2_HEADER = { 2, 'C', 49, 49, 28, 28 };
	final static byte[] MSR_NORMAL_TRACK_2_3_HEADER = { 2, 'E', 49, 49, 28, 28 };
	final static byte[] MSR_NORMAL_TRACK_1_2_3_HEADER = { 2, 'F', 49, 49, 28, 28 };
	final static byte MSR_NORMAL_SEPARATOR = 28;
	/**
	 * Starts with 3, the value held in ETX, and ends with 13, 10, the same two bytes as
	 * MSR_MULTI_BYTE_SENTINEL_CHARACTER_MODE_END.
	 */
	final static byte[] MSR_NORMAL_END = { 3, 13, 10 };
	/**
	 * Byte for byte equal to MSR_NORMAL_TRACK_1_2_HEADER, as the next two equal the 2_3 and 1_2_3
	 * headers, but they are separate array objects. == between them is false, so compare contents
	 * with Arrays.equals.
	 */
	final static byte[] MSR_1BYTE_SENTINEL_TRACK12_READ_MODE_HEADER = { 2, 'C', 49, 49, 28, 28 };
	final static byte[] MSR_1BYTE_SENTINEL_TRACK23_READ_MODE_HEADER = { 2, 'E', 49, 49, 28, 28 };
	final static byte[] MSR_1BYTE_SENTINEL_TRACK123_READ_MODE_HEADER = { 2, 'F', 49, 49, 28, 28 };
	final static byte MSR_1BYTE_SENTINEL_CHARACTER_MODE_STX = ';';
	final static byte MSR_1BYTE_SENTINEL_CHARACTER_MODE_ETX = '?';
	final static byte[] MSR_MULTI_BYTE_SENTINEL_CHARACTER_MODE_END = { 13, 10 };

	static final byte[] MSR_SETTING_VALUE_TRACK123_READ_MODE_COMMAND = createMsrSettingValueTrack123ReadModeCommand();
	static byte[] createMsrSettingValueTrack123ReadModeCommand() {
		// MEMORY_SWITCH_SETTING_VALUE_HEADER is declared far below, but as a constant expression
		// its 55 is inlined here. If it stopped being a constant, this factory would run first
		// during initialization and read 0. The cast is needed because 0x80 is 128, beyond byte
		// range, and it is stored as -128.
		return new byte[] { MEMORY_SWITCH_SETTING_VALUE_HEADER, (byte) 0x80, 0x41, 0 };
	}

	static final byte[] MSR_SETTING_VALUE_TRACK1_READ_MODE_AUTO = createMsrSettingValueTrack1ReadModeAuto();
	static byte[] createMsrSettingValueTrack1ReadModeAuto() {
		// The setting-value arrays differ only in the third byte, which runs 0x41 through 0x48 in
		// declaration order.
		return new byte[] { MEMORY_SWITCH_SETTING_VALUE_HEADER, (byte) 0x80, 0x42, 0 };
	}

	static final byte[] MSR_SETTING_VALUE_TRACK2_READ_MODE_AUTO = createMsrSettingValueTrack2ReadModeAuto();
	static byte[] createMsrSettingValueTrack2ReadModeAuto() {
		return new byte[] { MEMORY_SWITCH_SETTING_VALUE_HEADER, (byte) 0x80, 0x43, 0 };
	}

	static final byte[] MSR_SETTING_VALUE_TRACK3_READ_MODE_AUTO = createMsrSettingValueTrack3ReadModeAuto();
	static byte[] createMsrSettingValueTrack3ReadModeAuto() {
		return new byte[] { MEMORY_SWITCH_SETTING_VALUE_HEADER, (byte) 0x80, 0x44, 0 };
	}

	static final byte[] MSR_SETTING_VALUE_TRACK12_READ_MODE_AUTO = createMsrSettingValueTrack12ReadModeAuto();
	static byte[] createMsrSettingValueTrack12ReadModeAuto() {
		return new byte[] { MEMORY_SWITCH_SETTING_VALUE_HEADER, (byte) 0x80, 0x45, 0 };
	}

	static final byte[] MSR_SETTING_VALUE_TRACK23_READ_MODE_AUTO = createMsrSettingValueTrack23ReadModeAuto();
	static byte[] createMsrSettingValueTrack23ReadModeAuto() {
		return new byte[] { MEMORY_SWITCH_SETTING_VALUE_HEADER, (byte) 0x80, 0x46, 0 };
	}

	static final byte[] MSR_SETTING_VALUE_TRACK123_READ_MODE_AUTO = createMsrSettingValueTrack123ReadModeAuto();
	static byte[] createMsrSettingValueTrack123ReadModeAuto() {
		return new byte[] { MEMORY_SWITCH_SETTING_VALUE_HEADER, (byte) 0x80, 0x47, 0 };
	}

	static final byte[] MSR_SETTING_VALUE_NOT_USED = createMsrSettingValueNotUsed();
	static byte[] createMsrSettingValueNotUsed() {
		return new byte[] { MEMORY_SWITCH_SETTING_VALUE_HEADER, (byte) 0x80, 0x48, 0 };
	}

	/**
	 * The three track headers differ only in their last byte, as do the three footers. Each footer
	 * ends with 13, 10.
	 */
	final static byte[] MSR_MULTI_BYTE_SENTINEL_TRACK1_HEADER = { 0x53, 0x54, 0x41, 0x52, 0x54, 0x31 };
	final static byte[] MSR_MULTI_BYTE_SENTINEL_TRACK1_FOOTER = { 0x45, 0x4E, 0x44, 0x31, 13, 10 };
	final static byte[] MSR_MULTI_BYTE_SENTINEL_TRACK2_HEADER = { 0x53, 0x54, 0x41, 0x52, 0x54, 0x32 };
	final static byte[] MSR_MULTI_BYTE_SENTINEL_TRACK2_FOOTER = { 0x45, 0x4E, 0x44, 0x32, 13, 10 };
	final static byte[] MSR_MULTI_BYTE_SENTINEL_TRACK3_HEADER = { 0x53, 0x54, 0x41, 0x52, 0x54, 0x33 };
	final static byte[] MSR_MULTI_BYTE_SENTINEL_TRACK3_FOOTER = { 0x45, 0x4E, 0x44, 0x33, 13, 10 };
	final static byte[] MSR_GET_SENTINEL_MODE = createMsrGetSentinelMode();
	final static byte[] MSR_GET_SENTINEL_VALUE = createMsrGetSentinelValue();

	static byte[] createMsrGetEncryptionMode() {
		return new byte[] { 8, 'M', 'S', 2, 0, '5' };
	}
	
	static byte[] createMsrGetSentinelMode() {
		// Shares its first six bytes with MEMORY_SWITCH_TRANSMIT_SETTING_VALUE and differs in the
		// last byte, 8 versus 5.
		return new byte[] { 29, '(', 'E', 2, 0, 4, 8 };
	}
	
	static byte[] createMsrGetSentinelValue() {
		// Shares 8, 'M', 'S', 2, 0 with MSR_GET_ENCRYPTION_MODE, but carries two trailing bytes
		// where that array carries one.
		return new byte[] { 8, 'M', 'S', 2, 0, '4', '1' };
	}

	/**
	 * The trailing comma inside the braces is legal and adds no element, so this array has three
	 * bytes.
	 */
	static final byte[] BATTERY_STATUS = { 29, 'I', 'b', };
	static final byte[] BATTERY_STATUS_FULL = createBatteryStatusFull();
	static byte[] createBatteryStatusFull () {
		// Each battery level array is BATTERY_STATUS_RESPONSE_HEADER, one level byte ('0' to '3'),
		// then BATTERY_STATUS_RESPONSE_FOOTER. For example, FULL is 0x37, 'E', '0', 0. The 0x37
		// equals 55, the value of MEMORY_SWITCH_SETTING_VALUE_HEADER.
		return new byte[] { 0x37, 'E', '0', 0 };
	}

	static final byte[] BATTERY_STATUS_HIGH = createBatteryStatusHigh();
	static byte[] createBatteryStatusHigh () {
		return new byte[] { 0x37, 'E', '1', 0 };
	}

	static final byte[] BATTERY_STATUS_MIDDLE = createBatteryStatusMiddle();
	static byte[] createBatteryStatusMiddle () {
		return new byte[] { 0x37, 'E', '2', 0 };
	}

	static final byte[] BATTERY_STATUS_LOW = createBatteryStatusLow();
	static byte[] createBatteryStatusLow () {
		return new byte[] { 0x37, 'E', '3', 0 };
	}

	static final byte[] BATTERY_STATUS_RESPONSE_HEADER = { 0x37, 'E', };
	static final byte BATTERY_STATUS_RESPONSE_FOOTER = 0x00;

	/**
	 * The leading 31, 31 is shared with the BLE arrays below.
	 */
	static final byte[] TPH_TEMPERATURE = { 31, 31, 't', };
	static final byte[] BATTERY_POWER_STATUS = { 29, 'I', 'p', };
	/**
	 * Shares its first byte, 0x37, with BATTERY_STATUS_RESPONSE_HEADER and differs in the second,
	 * 'F' versus 'E'.
	 */
	static final byte[] BATTERY_POWER_STATUS_RESPONSE_HEADER = { 0x37, 'F' };
	/**
	 * All SCR command arrays begin with 31, 'S'.
	 */
	static final byte[] SCR_POWER_DOWN = {31, 'S', 0x11};
	static final byte[] SCR_POWER_UP = {31, 'S', 0x12};
	static final byte[] SCR_EXCHANGE_APDU = {31, 'S', 0X15};
	static final byte[] SCR_SET_APDU_MODE = createScrSetApduMode();
	static byte[] createScrSetApduMode() {
		// SCR_SET_APDU_MODE and SCR_SET_TPDU_MODE differ only in the last byte, 0 and 1.
		return new byte[] {31, 'S', 0X16, 0};
	}

	static final byte[] SCR_SET_TPDU_MODE = { 31, 'S', 0X16, 1 };
	static final byte[] SCR_CARD_STATUS = { 31, 'S', 0X17 };
	/**
	 * The three select arrays differ only in the last character: '0', '1' or '2'.
	 */
	static final byte[] SCR_SELECT_SMART_CARD = { 31, 'S', 32, '0' };
	static final byte[] SCR_SELECT_SAM1 = { 31, 'S', 32, '1' };
	static final byte[] SCR_SELECT_SAM2 = { 31, 'S', 32, '2' };
	static final byte SCR_RESPONSE_HEADER1 = 0X02;
	/**
	 * As bytes these hold -128 and -1. An int read value of 255 is not equal to
	 * SCR_RESPONSE_FOOTER, because the byte widens to -1, so mask the byte with & 0xFF before
	 * comparing.
	 */
	static final byte SCR_RESPONSE_HEADER2 = (byte) 0X80;
	static final byte SCR_RESPONSE_FOOTER = (byte) 0XFF;

	static final byte[] MEMORY_SWITCH_START_SETTING = createMemorySwitchStartSetting();
	static byte[] createMemorySwitchStartSetting() {
		// All memory-switch command arrays begin with 29, '(', 'E'.
		return new byte[] {29, '(', 'E', 3, 0, 1, 73, 78 };
	}

	static final byte[] MEMORY_SWITCH_START_SETTING_RESPONSE = createMemorySwitchStartSettingResponse();
	static byte[] createMemorySwitchStartSettingResponse() {
		// Begins with the 55 from MEMORY_SWITCH_SETTING_VALUE_HEADER, followed by 0x20 and 0.
		return new byte[] { MEMORY_SWITCH_SETTING_VALUE_HEADER, 0x20, 0 };
	}

	static final byte[] MEMORY_SWITCH_TERMINATE_SETTING = createMemorySwitchTerminateSetting();
	static byte[] createMemorySwitchTerminateSetting() {
		return new byte[] {29, '(', 'E', 4, 0, 2, 79, 85, 84 };
	}

	static final byte[] MEMORY_SWITCH_CHANGE = createMemorySwitchChange();
	static byte[] createMemorySwitchChange() {
		return new byte[] { 29, '(', 'E', 11, 0, 3 };
	}

	static final byte[] MEMORY_SWITCH_TRANSMIT_SETTING_VALUE = createMemorySwitchTransmitSettingValue();
	static byte[] createMemorySwitchTransmitSettingValue() {
		return new byte[] { 29, '(', 'E', 2, 0, 4, 5 };
	}

	/**
	 * Must stay a compile-time constant so that the factories above, which run before this line
	 * during initialization, see 55 rather than 0.
	 */
	static final byte MEMORY_SWITCH_SETTING_VALUE_HEADER = 55;
	static final byte MEMORY_SWITCH_SETTING_VALUE_IDENTIFIER = 55;
	/**
	 * All three constants hold 55, so a byte compared against any one of them matches all three.
	 */
	static final byte MEMORY_SWITCH_SETTING_VALUE_NULL = 55;

	static final byte[] BLE_INTERVAL_TIME = { 31, 31, 'g', 'C', 'R' };

	static final byte[] BLE_DISCONNECT_BY_CMD = { 31, 31, 'k', 3 };

	static final byte[] VAN_SCR_Header = createVanScrHeader();
	static byte[] createVanScrHeader() {
		// Shares the first byte, 31, with the SCR arrays, but the second byte is 'T' rather than
		// 'S'.
		return new byte[] { 31, 'T', 0 };
	}

	/**
	 * STX holds 2, the first byte of every MSR normal header and the value of
	 * SCR_RESPONSE_HEADER1. ETX holds 3, the first byte of MSR_NORMAL_END.
	 */
	static final byte[] STX = { 2 };
	static final byte[] ETX = { 3 };
	/**
	 * The casts store 0xFF as -1 and 0xFB as -5. The same masking applies when comparing them with
	 * int values.
	 */
	static final byte[] KICC_CNT = { (byte) 0xFF };
	static final byte[] KICC_CMD = { (byte) 0xFB };
	static final byte[] KICC_GROUP_CODE = { 0x11 };
	static final byte[] KICC_FUNCTION_CODE = { 0x21 };
}
