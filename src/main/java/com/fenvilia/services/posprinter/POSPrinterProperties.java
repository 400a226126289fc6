/*
 * Holds the state and capability values that a POS printer service reports. Getter and setter
 * pairs store values written by other code, such as cover, offline, paper and error state,
 * character encoding and set, page-mode geometry, receipt line metrics and raw printer status.
 * Setters do no range checks and never update any other field. The remaining getters return
 * constants describing a receipt station with bar code, bitmap, bold, double-size, underline and
 * page-mode support, while every journal and slip getter reports false, zero, an empty string or
 * an unknown state. Among the cap values, only the receipt presence, near-end sensor, paper cut,
 * mark feed, color and page-mode ones can be changed.
 */
package com.fenvilia.services.posprinter;

import com.fenvilia.BXLConst;
import com.fenvilia.services.CommonProperties;

import jpos.POSPrinterConst;

/**
 * Fields default to the JVM zero values unless initialised here, so an instance reads as no
 * paper-end, cover closed and online until a setter runs.
 */
public class POSPrinterProperties extends CommonProperties {
	//--- setable properties
	private boolean capRecPresent;
	private boolean capRecNearEndSensor;
	private boolean capRecPapercut;
	private int capRecMarkFeed;
	/**
	 * Starts false; the setter stores whatever the caller passes.
	 */
	private boolean asyncMode = false;
	/**
	 * The encoding and character set defaults come from BXLConst, and setCharacterSet does not
	 * check the value against getCharacterSetList.
	 */
	private int characterEncoding = BXLConst.CE_ASCII;
	private int characterSet = BXLConst.CS_437_USA_STANDARD_EUROPE;
	/**
	 * Both int options start at 0 and are stored as given.
	 */
	private int displayCharacterSet = 0;
	private int optReorderForFarsi = 0;
	private boolean coverOpen;
	private boolean offline;
	/**
	 * Starts false and changes only through setBatteryLow; nothing in this class reads a sensor.
	 */
	private boolean batteryLow = false;
	/**
	 * errorLevel starts at 0 and errorString at null until set.
	 */
	private int errorLevel;
	private String errorString;
	/**
	 * pageModeArea stays null until set, like pageModePrintArea below.
	 */
	private String pageModeArea;
	/**
	 * The three page-mode ints start at -1 and the print area at null; the getters return these
	 * unchanged, so callers reading them before any setter must handle -1 and null.
	 */
	private int pageModeHorizontalPosition = -1;
	private String pageModePrintArea = null;
	private int pageModePrintDirection = -1;
	private int pageModeVerticalPosition = -1;
	/**
	 * Receipt line metrics start at 0 and recLineCharsList at null until set.
	 */
	private int recLineChars;
	private String recLineCharsList;
	private int recLineHeight;
	private int recLineWidth;
	private boolean recEmpty;
	private boolean recNearEnd;

	/**
	 * Final with no setter, so it reads true for every instance; being protected, subclasses can
	 * read it directly.
	 */
	protected final boolean capUpdateFirmware = true;

	public boolean isCapRecPresent() {
		return capRecPresent;
	}
	public void setCapRecPresent(boolean value) {
		capRecPresent = value;
	}

	public boolean isCapRecNearEndSensor() {
		return capRecNearEndSensor;
	}
	public void setCapRecNearEndSensor(boolean value) {
		capRecNearEndSensor = value;
	}

	public boolean isCapRecPapercut() {
		return capRecPapercut;
	}
	public void setCapRecPapercut(boolean value) {
		capRecPapercut = value;
	}

	public int getCapRecMarkFeed() {
		return capRecMarkFeed;
	}
	public void setCapRecMarkFeed(int value) {
		capRecMarkFeed = value;
	}

	public boolean isAsyncMode() {
		return asyncMode;
	}
	public void setAsyncMode(boolean value) {
		asyncMode = value;
	}

	public int getCharacterEncoding() {
		return characterEncoding;
	}
	public void setCharacterEncoding(int value) {
		characterEncoding = value;
	}

	public int getCharacterSet() {
		return characterSet;
	}
	public void setCharacterSet(int value) {
		characterSet = value;
	}

	public int getDisplayCharacterSet() {
		return displayCharacterSet;
	}
	public void setDisplayCharacterSet(int value) {
		displayCharacterSet = value;
	}

	public int getOptReorderForFarsi() {
		return optReorderForFarsi;
	}
	public void setOptReorderForFarsi(int value) {
		optReorderForFarsi = value;
	}
	public boolean isCoverOpen() {
		return coverOpen;
	}
	public void setCoverOpen(boolean value) {
		coverOpen = value;
	}

	public boolean isOffline() {
		return offline;
	}
	public void setOffline(boolean value) {
		offline = value;
	}

	public boolean isBatteryLow() {
		return batteryLow;
	}
	public void setBatteryLow(boolean value) {
		batteryLow = value;
	}

	public int getErrorLevel() {
		return errorLevel;
	}
	public void setErrorLevel(int value) {
		errorLevel = value;
	}

	public String getErrorString() {
		return errorString;
	}
	public void setErrorString(String value) {
		errorString = value;
	}

	public String getPageModeArea() {
		return pageModeArea;
	}
	public void setPageModeArea(String value) {
		pageModeArea = value;
	}

	public int getPageModeHorizontalPosition() {
		return pageModeHorizontalPosition;
	}
	public void setPageModeHorizontalPosition(int value) {
		pageModeHorizontalPosition = value;
	}

	public String getPageModePrintArea() {
		return pageModePrintArea;
	}
	public void setPageModePrintArea(String value) {
		pageModePrintArea = value;
	}

	public int getPageModePrintDirection() {
		return pageModePrintDirection;
	}
	public void setPageModePrintDirection(int value) {
		pageModePrintDirection = value;
	}

	public int getPageModeVerticalPosition() {
		return pageModeVerticalPosition;
	}
	public void setPageModeVerticalPosition(int value) {
		pageModeVerticalPosition = value;
	}

	public int getRecLineChars() {
		return recLineChars;
	}
	public void setRecLineChars(int value) {
		recLineChars = value;
	}

	public String getRecLineCharsList() {
		return recLineCharsList;
	}
	public void setRecLineCharsList(String value) {
		recLineCharsList = value;
	}

	public int getRecLineHeight() {
		return recLineHeight;
	}
	public void setRecLineHeight(int value) {
		recLineHeight = value;
	}

	/**
	 * Has no backing field or setter, so it returns the same constant whatever recLineHeight or
	 * recLineWidth hold.
	 */
	public int getRecLineSpacing() {
		return BXLConst.DEFAULT_LINE_SPACING;
	}

	public int getRecLineWidth() {
		return recLineWidth;
	}
	public void setRecLineWidth(int value) {
		recLineWidth = value;
	}

	public boolean isRecEmpty() {
		return recEmpty;
	}
	public void setRecEmpty(boolean value) {
		recEmpty = value;
	}

	public boolean isRecNearEnd() {
		return recNearEnd;
	}
	public void setRecNearEnd(boolean value) {
		recNearEnd = value;
	}

	//--- fixed properties
	public int getCapCharacterSet() {
		// Reports Unicode capability whatever characterSet or characterEncoding currently hold.
		return POSPrinterConst.PTR_CCS_UNICODE;
	}

	/**
	 * Every concurrent-printing capability is false, because only the receipt station is reported
	 * as usable.
	 */
	public boolean isCapConcurrentJrnRec() {
		return false;
	}

	public boolean isCapConcurrentJrnSlp() {
		return false;
	}

	public boolean isCapConcurrentPageMode() {
		return false;
	}

	public boolean isCapConcurrentRecSlp() {
		return false;
	}

	public boolean isCapCoverSensor() {
		return true;
	}

	public boolean isCapMapCharacterSet() {
		return true;
	}

	public boolean isCapTransaction() {
		return true;
	}

	//--- predefined properties
	public boolean isCapJrnPresent() {
		// Journal capabilities are fixed to false or 0 and have no setters.
		return false;
	}

	public boolean isCapJrn2Color() {
		return false;
	}

	public boolean isCapJrnBold() {
		return false;
	}

	public boolean isCapJrnDhigh() {
		return false;
	}

	public boolean isCapJrnDwide() {
		return false;
	}

	public boolean isCapJrnDwideDhigh() {
		return false;
	}

	public boolean isCapJrnEmptySensor() {
		return false;
	}

	public boolean isCapJrnItalic() {
		return false;
	}

	public boolean isCapJrnNearEndSensor() {
		return false;
	}

	public boolean isCapJrnUnderline() {
		return false;
	}

	public int getCapJrnCartridgeSensor() {
		return 0;
	}

	public int getCapJrnColor() {
		return 0;
	}

	/**
	 * Receipt capabilities from here on are constants, except capRecColor and capRecPageMode
	 * below.
	 */
	public boolean isCapRec2Color() {
		return false;
	}

	public boolean isCapRecBarCode() {
		return true;
	}

	public boolean isCapRecBitmap() {
		return true;
	}

	public boolean isCapRecBold() {
		return true;
	}

	public boolean isCapRecDhigh() {
		return true;
	}

	public boolean isCapRecDwide() {
		return true;
	}

	public boolean isCapRecDwideDhigh() {
		return true;
	}

	public boolean isCapRecEmptySensor() {
		return true;
	}

	public boolean isCapRecItalic() {
		return false;
	}

	public boolean isCapRecLeft90() {
		return false;
	}

	public boolean isCapRecRight90() {
		return false;
	}

	public boolean isCapRecRotate180() {
		return false;
	}

	public boolean isCapRecStamp() {
		return false;
	}

	public boolean isCapRecUnderline() {
		return true;
	}

	public int getCapRecCartridgeSensor() {
		return 0;
	}

	/**
	 * Starts at the primary color and, unlike its neighbours, can be replaced through
	 * setCapRecColor.
	 */
	private int capRecColor = POSPrinterConst.PTR_COLOR_PRIMARY;
	public int getCapRecColor() {
		return capRecColor;
	}

	public void setCapRecColor(int value) {
		capRecColor = value;
	}

	/**
	 * Starts true and can be switched off, which changes none of the page-mode getters or fields
	 * in this class.
	 */
	private boolean capRecPageMode = true;

	public boolean isCapRecPageMode() {
		return capRecPageMode;
	}

	public void setCapRecPageMode(boolean value) {
		capRecPageMode = value;
	}

	public int getCapRecRuledLine() {
		return 0;
	}

	/**
	 * Slip capabilities are all false or 0, matching the absent slip station.
	 */
	public boolean isCapSlpPresent() {
		return false;
	}

	public boolean isCapSlpFullslip() {
		return false;
	}

	public boolean isCapSlp2Color() {
		return false;
	}

	public boolean isCapSlpBarCode() {
		return false;
	}

	public boolean isCapSlpBitmap() {
		return false;
	}

	public boolean isCapSlpBold() {
		return false;
	}

	public boolean isCapSlpDhigh() {
		return false;
	}

	public boolean isCapSlpDwide() {
		return false;
	}

	public boolean isCapSlpDwideDhigh() {
		return false;
	}

	public boolean isCapSlpEmptySensor() {
		return false;
	}

	public boolean isCapSlpItalic() {
		return false;
	}

	public boolean isCapSlpLeft90() {
		return false;
	}

	public boolean isCapSlpNearEndSensor() {
		return false;
	}

	public boolean isCapSlpRight90() {
		return false;
	}

	public boolean isCapSlpRotate180() {
		return false;
	}

	public boolean isCapSlpUnderline() {
		return false;
	}

	public boolean isCapSlpBothSidesPrint() {
		return false;
	}

	public int getCapSlpCartridgeSensor() {
		return 0;
	}

	public int getCapSlpColor() {
		return 0;
	}

	public boolean isCapSlpPageMode() {
		return false;
	}

	public int getCapSlpRuledLine() {
		return 0;
	}

	/**
	 * Cartridge notification is fixed to disabled and has no setter.
	 */
	public int getCartridgeNotify() {
		return POSPrinterConst.PTR_CN_DISABLED;
	}

	public String getCharacterSetList() {
		// A fixed comma-separated list with no spaces; it never changes with setCharacterSet.
		return "437,737,775,850,852,855,857,858,860,862,863,864,865,866,928,1250,1251,1252,1253,1254,1255,1256,1257,1258,7065,7565,7572,8411,8414,8416,8418,8442,3031,3032";
	}

	public int getErrorStation() {
		// Always the receipt station, independent of errorLevel and errorString.
		return POSPrinterConst.PTR_S_RECEIPT;
	}

	public String getFontTypefaceList() {
		return "Gothic";
	}

	public boolean isFlagWhenIdle() {
		return false;
	}

	public boolean isMapCharacterSet() {
		return true;
	}

	public int getMapMode() {
		// Fixed to dots, with no setter for the mapping mode.
		return POSPrinterConst.PTR_MM_DOTS;
	}

	public int getPageModeDescriptor() {
		// A fixed value that does not follow capRecPageMode.
		return 15;
	}

	public int getPageModeStation() {
		// Page mode is reported only for the receipt station.
		return POSPrinterConst.PTR_S_RECEIPT;
	}

	public int getRotateSpecial() {
		return POSPrinterConst.PTR_RP_NORMAL;
	}

	/**
	 * Journal metrics are 0, false or an empty list because no journal is present.
	 */
	public int getJrnLineChars() {
		return 0;
	}

	public String getJrnLineCharsList() {
		return "";
	}

	public int getJrnLineHeight() {
		return 0;
	}

	public int getJrnLineSpacing() {
		return 0;
	}

	public int getJrnLineWidth() {
		return 0;
	}

	public boolean isJrnLetterQuality() {
		return false;
	}

	public boolean isJrnEmpty() {
		return false;
	}

	public boolean isJrnNearEnd() {
		return false;
	}

	public int getJrnCartridgeState() {
		// The receipt and slip cartridge states return this same value.
		return POSPrinterConst.PTR_CART_UNKNOWN;
	}

	public int getJrnCurrentCartridge() {
		return 0;
	}

	public boolean isRecLetterQuality() {
		return false;
	}

	/**
	 * These receipt values are 0 and are not derived from capRecPapercut or the stored line
	 * metrics.
	 */
	public int getRecSidewaysMaxLines() {
		return 0;
	}

	public int getRecSidewaysMaxChars() {
		return 0;
	}

	public int getRecLinesToPaperCut() {
		return 0;
	}

	public String getRecBarCodeRotationList() {
		// Both receipt rotation lists contain only "0", so callers see no rotation beyond normal.
		return "0";
	}

	public String getRecBitmapRotationList() {
		return "0";
	}

	public int getRecCartridgeState() {
		return POSPrinterConst.PTR_CART_UNKNOWN;
	}

	public int getRecCurrentCartridge() {
		return 0;
	}

	/**
	 * Slip metrics are 0, false or empty strings, matching the absent slip station.
	 */
	public int getSlpLineChars() {
		return 0;
	}

	public String getSlpLineCharsList() {
		return "";
	}

	public int getSlpLineHeight() {
		return 0;
	}

	public int getSlpLineSpacing() {
		return 0;
	}

	public int getSlpLineWidth() {
		return 0;
	}

	public boolean isSlpLetterQuality() {
		return false;
	}

	public boolean isSlpEmpty() {
		return false;
	}

	public boolean isSlpNearEnd() {
		return false;
	}

	public int getSlpSidewaysMaxLines() {
		return 0;
	}

	public int getSlpSidewaysMaxChars() {
		return 0;
	}

	public int getSlpMaxLines() {
		return 0;
	}

	public int getSlpLinesNearEndToEnd() {
		return 0;
	}

	public String getSlpBarCodeRotationList() {
		return "";
	}

	public String getSlpBitmapRotationList() {
		return "";
	}

	public int getSlpPrintSide() {
		// Slip print side is always unknown.
		return POSPrinterConst.PTR_PS_UNKNOWN;
	}

	public int getSlpCartridgeState() {
		return POSPrinterConst.PTR_CART_UNKNOWN;
	}

	public int getSlpCurrentCartridge() {
		return 0;
	}

	// Device status
	private int printerStatus = 0;
	/**
	 * Set printer status
	 */
	public void setPrinterStatus(int value) {
		// Stores the raw status int with no bit decoding, and changes neither coverOpen, offline,
		// recEmpty nor recNearEnd.
		printerStatus = value;
	}

	/**
	 * Get printer status
	 */
	public int getPrinterStatus() {
		// Returns 0 until setPrinterStatus has been called.
		return printerStatus;
	}

}
