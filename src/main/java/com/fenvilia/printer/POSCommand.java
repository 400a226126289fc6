/*
 * Collects fixed command byte sequences and single-byte status values for the printer classes. As
 * interface fields they are implicitly public, static and final, so an implementing class uses
 * them by simple name. The arrays themselves stay writable, so code must send them without
 * changing their contents, because one change would reach every user.
 */
package com.fenvilia.printer;

public interface POSCommand extends PrinterCommand {
	/**
	 * The pin-2 and pin-5 variants differ only in their third byte.
	 */
	byte[] GENERATE_PULSE_DRAWER_KICK_OUT_CONNECTOR_PIN2 = {0x1B, 0x70, 0x00, (byte) 0xFF, (byte) 0xFF};
	byte[] GENERATE_PULSE_DRAWER_KICK_OUT_CONNECTOR_PIN5 = {0x1B, 0x70, 0x01, (byte) 0xFF, (byte) 0xFF};
	/**
	 * Holds the same bytes as TRANSMIT_STATUS_DRAWER_KICK_OUT_CONNECTOR below.
	 */
	byte[] DRAWER_KICK_OUT_CONNECTOR_STATUS = {0x1D, 0x72, 0x02};
	
	byte[] PRINT_PATTERNS = {0x08, 0x39, 0x0B, 0x7F, 0x08, 0x39, 0x0D, 0x7F, 0x08, 0x39, 0x0E, 0x7F, 0x08, 0x39, 0x0F, 0x7F,
			0x08, 0x39, 0x10, 0x7F, 0x08, 0x39, 0x11, 0x7F, 0x08, 0x39, 0x12, 0x7F, 0x08, 0x39, 0x14, 0x7F,
			0x08, 0x39, 0x15, 0x7F, 0x08, 0x39, 0x16, 0x7F, 0x08, 0x39, 0x17, 0x7F};
	byte[] BEEP = {0x1B, 0x42, 0x00};
	byte[] DATAMATRIX_SET_CODE_SIZE = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x3D, 0x43};
	byte[] DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA = {0x1D, 0x28, 0x6B};
	byte[] DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION = {0x3D, 0x50, 0x30};
	byte[] DATAMATRIX_PRINT_SYMBOL_DATA = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x3D, 0x51, 0x30};
	
	/**
	 * Each cut constant is a complete command; the ones ending in _BS begin with 0x08 instead of
	 * 0x1D.
	 */
	byte[] PARTIAL_CUT_ONE_POINT_LEFT_UNCUT = {0x1B, 0x69};
	byte[] PARTIAL_CUT_THREE_POINTS_LEFT_UNCUT = {0x1B, 0x6D};
	byte[] SELECT_CUT_MODE_CUT_PAPER_EXECUTE_FULL_CUT = {0x1D, 0x56, 0x00};
	byte[] SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT = {0x1D, 0x56, 0x01};
	byte[] SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_PARTIAL_CUT = {0x1D, 0x56, 0x41};
	byte[] SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT_BS = {0x08, 0x56, 0x00};
	byte[] SELECT_CUT_MODE_CUT_PAPER_EXECUTE_FULL_CUT_BS = {0x08, 0x56, 0x01};
	byte[] SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_PARTIAL_CUT_BS = {0x08, 0x56, 0x41, 0x00};
	byte[] SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_FULL_CUT_BS = {0x08, 0x56, 0x42, 0x00};

	byte PRINTER_STATUS_DRAWER_KICK_OUT_CONNECTOR_PIN3_HIGH = 4;
	byte OFFLINE_STATUS_ERROR_OCCURRED = 64;
	byte ERROR_STATUS_AUTOCUTTER_ERROR_OCCURRED = 8;
	byte ROLL_PAPER_SENSOR_STATUS_NEAR_END = 12;
	
	/**
	 * These are the real-time variants of the drawer pulses, and again they differ only in their
	 * final byte.
	 */
	byte[] REAL_TIME_GENERATE_PULSE_DRAWER_KICK_OUT_CONNECTOR_PIN2 = {0x10, 0x14, 0x01, 0x00};
	byte[] REAL_TIME_GENERATE_PULSE_DRAWER_KICK_OUT_CONNECTOR_PIN5 = {0x10, 0x14, 0x01, 0x01};
	byte[] TRANSMIT_STATUS_DRAWER_KICK_OUT_CONNECTOR = {0x1D, 0x72, 0x02};
	byte DRAWER_KICK_OUT_CONNECTOR_PIN3_HIGH = 1;
	byte[] BATTERY_POWER_STATUS = {0x1D, 0x49, 0x72};
	byte[] BATTERY_POWER_STATUS_RESPONSE_HEADER = {0x37, 0x45};
	byte BATTERY_STATUS_RESPONSE_FOOTER = 0x00;
	byte[] TRANSMIT_PRINTER_ID_ENCODING_TYPE = {0x1D, 0x49, (byte) 0xFA};
	byte PRINTER_ID_ENCODING_TYPE_CODE_PAGE = 0x00;
	byte PRINTER_ID_ENCODING_TYPE_UTF8 = 0x01;
	byte PRINTER_ID_ENCODING_TYPE_UTF16 = 0x02;
	byte PRINTER_ID_ENCODING_TYPE_UTF32 = 0x04;

	/**
	 * Writing final static repeats what an interface field already is, so these behave exactly
	 * like the fields above.
	 */
	final static byte[] PRINTER_LOCK = {0x08, 0x35, 0x41, 0x4C};
	final static byte[] PRINTER_UNLOCK = {0x08, 0x35, 0x41, 0x55};
	final static byte[] PRINTER_LOCK_STATUS = {0x08, 0x35, 0x41, 0x53};
}
