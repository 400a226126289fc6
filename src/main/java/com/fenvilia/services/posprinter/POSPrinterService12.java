/*
 * Implements the JavaPOS POSPrinter service interface at the 1.12 level on top of
 * POSPrinterBaseService. Almost every property getter reads from the one POSPrinterProperties
 * object that the base class holds. Setters either store into that object or throw JPOS_E_ILLEGAL
 * as unsupported. Each output method first checks that the device is enabled. It then asks
 * getPrinter() to build a command byte array and passes that array to the base class's inputData.
 * Besides printing, the class drives a customer display, stores and shows display images, and
 * sends lock and unlock commands whose reply is read back from the base class's response queue.
 */
package com.fenvilia.services.posprinter;

import static jpos.JposConst.JPOS_E_ILLEGAL;

import android.graphics.Bitmap;

import com.fenvilia.BXLConst;
import com.fenvilia.printer.POSCommand;
import com.fenvilia.util.LogService;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Every delegating member casts getProperties() to POSPrinterProperties, so the base class must be
 * built with that properties type or each getter fails with a ClassCastException. Output methods
 * depend on getPrinter() and inputData from the base class, and lock and unlock also depend on
 * connectivityManager and getResponseQueue().
 */
public class POSPrinterService12 extends POSPrinterBaseService implements jpos.services.POSPrinterService12 {

	/**
	 * Log tag shared by every LogService call in this class; it resolves to the simple class name.
	 */
	private static final String TAG = POSPrinterService12.class.getSimpleName();

	/**
	 * Each capability and status getter below reads the cached property with no enabled check and
	 * no device round trip, so it returns whatever the properties object last held.
	 */
	@Override
	public int getPrinterStatus() throws JposException {
		return ((POSPrinterProperties) getProperties()).getPrinterStatus();
	}

	@Override
	public int getCapCharacterSet() throws JposException {
		return ((POSPrinterProperties) getProperties()).getCapCharacterSet();
	}

	@Override
	public boolean getCapConcurrentJrnRec() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapConcurrentJrnRec();
	}

	@Override
	public boolean getCapConcurrentJrnSlp() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapConcurrentJrnSlp();
	}

	@Override
	public boolean getCapConcurrentRecSlp() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapConcurrentRecSlp();
	}

	@Override
	public boolean getCapCoverSensor() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapCoverSensor();
	}

	@Override
	public boolean getCapJrn2Color() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapJrn2Color();
	}

	@Override
	public boolean getCapJrnBold() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapJrnBold();
	}

	@Override
	public boolean getCapJrnDhigh() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapJrnDhigh();
	}

	@Override
	public boolean getCapJrnDwide() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapJrnDwide();
	}

	@Override
	public boolean getCapJrnDwideDhigh() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapJrnDwideDhigh();
	}

	@Override
	public boolean getCapJrnEmptySensor() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapJrnEmptySensor();
	}

	@Override
	public boolean getCapJrnItalic() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapJrnItalic();
	}

	@Override
	public boolean getCapJrnNearEndSensor() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapJrnNearEndSensor();
	}

	@Override
	public boolean getCapJrnPresent() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapJrnPresent();
	}

	@Override
	public boolean getCapJrnUnderline() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapJrnUnderline();
	}

	@Override
	public boolean getCapRec2Color() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRec2Color();
	}

	@Override
	public boolean getCapRecBarCode() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecBarCode();
	}

	@Override
	public boolean getCapRecBitmap() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecBitmap();
	}

	@Override
	public boolean getCapRecBold() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecBold();
	}

	@Override
	public boolean getCapRecDhigh() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecDhigh();
	}

	@Override
	public boolean getCapRecDwide() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecDwide();
	}

	@Override
	public boolean getCapRecDwideDhigh() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecDwideDhigh();
	}

	@Override
	public boolean getCapRecEmptySensor() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecEmptySensor();
	}

	@Override
	public boolean getCapRecItalic() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecItalic();
	}

	@Override
	public boolean getCapRecLeft90() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecLeft90();
	}

	@Override
	public boolean getCapRecNearEndSensor() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecNearEndSensor();
	}

	@Override
	public boolean getCapRecPapercut() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecPapercut();
	}

	@Override
	public boolean getCapRecPresent() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecPresent();
	}

	@Override
	public boolean getCapRecRight90() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecRight90();
	}

	@Override
	public boolean getCapRecRotate180() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecRotate180();
	}

	@Override
	public boolean getCapRecStamp() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecStamp();
	}

	@Override
	public boolean getCapRecUnderline() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapRecUnderline();
	}

	@Override
	public boolean getCapSlp2Color() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlp2Color();
	}

	@Override
	public boolean getCapSlpBarCode() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpBarCode();
	}

	@Override
	public boolean getCapSlpBitmap() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpBitmap();
	}

	@Override
	public boolean getCapSlpBold() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpBold();
	}

	@Override
	public boolean getCapSlpDhigh() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpDhigh();
	}

	@Override
	public boolean getCapSlpDwide() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpDwide();
	}

	@Override
	public boolean getCapSlpDwideDhigh() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpDwideDhigh();
	}

	@Override
	public boolean getCapSlpEmptySensor() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpEmptySensor();
	}

	@Override
	public boolean getCapSlpFullslip() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpFullslip();
	}

	@Override
	public boolean getCapSlpItalic() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpItalic();
	}

	@Override
	public boolean getCapSlpLeft90() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpLeft90();
	}

	@Override
	public boolean getCapSlpNearEndSensor() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpNearEndSensor();
	}

	@Override
	public boolean getCapSlpPresent() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpPresent();
	}

	@Override
	public boolean getCapSlpRight90() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpRight90();
	}

	@Override
	public boolean getCapSlpRotate180() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpRotate180();
	}

	@Override
	public boolean getCapSlpUnderline() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapSlpUnderline();
	}

	@Override
	public boolean getCapTransaction() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCapTransaction();
	}

	@Override
	public boolean getAsyncMode() throws JposException {
		return ((POSPrinterProperties) getProperties()).isAsyncMode();
	}

	/**
	 * Unlike setCharacterSet, this setter works whether or not the device is enabled, and it only
	 * stores the flag.
	 */
	@Override
	public void setAsyncMode(boolean aAsyncMode) throws JposException {
		((POSPrinterProperties) getProperties()).setAsyncMode(aAsyncMode);
	}

	@Override
	public int getCharacterSet() throws JposException {
		return ((POSPrinterProperties) getProperties()).getCharacterSet();
	}

	/**
	 * The new value is stored in the properties before the printer command is built, so a later
	 * failure in inputData still leaves the property changed.
	 */
	@Override
	public void setCharacterSet(int aCharacterSet) throws JposException {

		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}

		((POSPrinterProperties) getProperties()).setCharacterSet(aCharacterSet);

		byte[] buffer = null;

		// The command bytes for the chosen set come from the printer object; a null result means
		// no command is sent and only the property changes.
		buffer = getPrinter().getCharacterSetData(aCharacterSet);

		if (buffer != null) {
			// Both flags are false here, while the print methods pass true for both, so this
			// command goes through inputData differently from printed output.
			inputData(buffer, false, false);
		}

	}

	@Override
	public void setCharacterEncoding(int characterEncoding) throws JposException {
		((POSPrinterProperties) getProperties()).setCharacterEncoding(characterEncoding);
	}

	@Override
	public int getCharacterEncoding() throws JposException {
		return ((POSPrinterProperties) getProperties()).getCharacterEncoding();
	}

	@Override
	public int getOptReorderForFarsi() throws JposException {
		return ((POSPrinterProperties) getProperties()).getOptReorderForFarsi();
	}

	/**
	 * This setter needs the device enabled but sends nothing; the value is only stored for later
	 * use by the printer object.
	 */
	@Override
	public void setOptReorderForFarsi(int optReorderForFarsi) throws JposException {

		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}

		((POSPrinterProperties) getProperties()).setOptReorderForFarsi(optReorderForFarsi);
	}

	@Override
	public String getCharacterSetList() throws JposException {
		return ((POSPrinterProperties) getProperties()).getCharacterSetList();
	}

	@Override
	public boolean getCoverOpen() throws JposException {
		return ((POSPrinterProperties) getProperties()).isCoverOpen();
	}

	@Override
	public int getErrorLevel() throws JposException {
		return ((POSPrinterProperties) getProperties()).getErrorLevel();
	}

	@Override
	public int getErrorStation() throws JposException {
		return ((POSPrinterProperties) getProperties()).getErrorStation();
	}

	@Override
	public String getErrorString() throws JposException {
		return ((POSPrinterProperties) getProperties()).getErrorString();
	}

	@Override
	public boolean getFlagWhenIdle() throws JposException {
		return ((POSPrinterProperties) getProperties()).isFlagWhenIdle();
	}

	/**
	 * Setters that just throw this error mark properties this service does not let callers change;
	 * the matching getter still returns the stored value.
	 */
	@Override
	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public String getFontTypefaceList() throws JposException {
		return ((POSPrinterProperties) getProperties()).getFontTypefaceList();
	}

	@Override
	public boolean getJrnEmpty() throws JposException {
		return ((POSPrinterProperties) getProperties()).isJrnEmpty();
	}

	@Override
	public boolean getJrnLetterQuality() throws JposException {
		return ((POSPrinterProperties) getProperties()).isJrnLetterQuality();
	}

	@Override
	public void setJrnLetterQuality(boolean jrnLetterQuality) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getJrnLineChars() throws JposException {
		return ((POSPrinterProperties) getProperties()).getJrnLineChars();
	}

	@Override
	public void setJrnLineChars(int jrnLineChars) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public String getJrnLineCharsList() throws JposException {
		return ((POSPrinterProperties) getProperties()).getJrnLineCharsList();
	}

	@Override
	public int getJrnLineHeight() throws JposException {
		return ((POSPrinterProperties) getProperties()).getJrnLineHeight();
	}

	@Override
	public void setJrnLineHeight(int jrnLineHeight) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getJrnLineSpacing() throws JposException {
		return ((POSPrinterProperties) getProperties()).getJrnLineSpacing();
	}

	@Override
	public void setJrnLineSpacing(int jrnLineSpacing) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getJrnLineWidth() throws JposException {
		return ((POSPrinterProperties) getProperties()).getJrnLineWidth();
	}

	@Override
	public boolean getJrnNearEnd() throws JposException {
		return ((POSPrinterProperties) getProperties()).isJrnNearEnd();
	}

	@Override
	public int getMapMode() throws JposException {
		return ((POSPrinterProperties) getProperties()).getMapMode();
	}

	@Override
	public void setMapMode(int mapMode) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getOutputID() throws JposException {
		return ((POSPrinterProperties) getProperties()).getOutputID();
	}

	@Override
	public String getRecBarCodeRotationList() throws JposException {
		return ((POSPrinterProperties) getProperties()).getRecBarCodeRotationList();
	}

	@Override
	public boolean getRecEmpty() throws JposException {
		return ((POSPrinterProperties) getProperties()).isRecEmpty();
	}

	@Override
	public boolean getRecLetterQuality() throws JposException {
		return ((POSPrinterProperties) getProperties()).isRecLetterQuality();
	}

	@Override
	public void setRecLetterQuality(boolean recLetterQuality) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getRecLineChars() throws JposException {
		return ((POSPrinterProperties) getProperties()).getRecLineChars();
	}

	/**
	 * This setter and setRecLineHeight store the value with no enabled check and no range check,
	 * and they send no command to the device here.
	 */
	@Override
	public void setRecLineChars(int recLineChars) throws JposException {
		((POSPrinterProperties) getProperties()).setRecLineChars(recLineChars);
	}

	@Override
	public String getRecLineCharsList() throws JposException {
		return ((POSPrinterProperties) getProperties()).getRecLineCharsList();
	}

	@Override
	public int getRecLineHeight() throws JposException {
		return ((POSPrinterProperties) getProperties()).getRecLineHeight();
	}

	@Override
	public void setRecLineHeight(int recLineHeight) throws JposException {
		((POSPrinterProperties) getProperties()).setRecLineHeight(recLineHeight);
	}

	@Override
	public int getRecLineSpacing() throws JposException {
		return ((POSPrinterProperties) getProperties()).getRecLineSpacing();
	}

	@Override
	public void setRecLineSpacing(int recLineSpacing) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getRecLinesToPaperCut() throws JposException {
		return ((POSPrinterProperties) getProperties()).getRecLinesToPaperCut();
	}

	@Override
	public int getRecLineWidth() throws JposException {
		return ((POSPrinterProperties) getProperties()).getRecLineWidth();
	}

	@Override
	public boolean getRecNearEnd() throws JposException {
		return ((POSPrinterProperties) getProperties()).isRecNearEnd();
	}

	@Override
	public int getRecSidewaysMaxChars() throws JposException {
		return ((POSPrinterProperties) getProperties()).getRecSidewaysMaxChars();
	}

	@Override
	public int getRecSidewaysMaxLines() throws JposException {
		return ((POSPrinterProperties) getProperties()).getRecSidewaysMaxLines();
	}

	@Override
	public int getRotateSpecial() throws JposException {
		return ((POSPrinterProperties) getProperties()).getRotateSpecial();
	}

	@Override
	public void setRotateSpecial(int rotateSpecial) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public String getSlpBarCodeRotationList() throws JposException {
		return ((POSPrinterProperties) getProperties()).getSlpBarCodeRotationList();
	}

	@Override
	public boolean getSlpEmpty() throws JposException {
		return ((POSPrinterProperties) getProperties()).isSlpEmpty();
	}

	@Override
	public boolean getSlpLetterQuality() throws JposException {
		return ((POSPrinterProperties) getProperties()).isSlpLetterQuality();
	}

	@Override
	public void setSlpLetterQuality(boolean slpLetterQuality) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getSlpLineChars() throws JposException {
		return ((POSPrinterProperties) getProperties()).getSlpLineChars();
	}

	@Override
	public void setSlpLineChars(int slpLineChars) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public String getSlpLineCharsList() throws JposException {
		return ((POSPrinterProperties) getProperties()).getSlpLineCharsList();
	}

	@Override
	public int getSlpLineHeight() throws JposException {
		return ((POSPrinterProperties) getProperties()).getSlpLineHeight();
	}

	@Override
	public void setSlpLineHeight(int slpLineHeight) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getSlpLinesNearEndToEnd() throws JposException {
		return ((POSPrinterProperties) getProperties()).getSlpLinesNearEndToEnd();
	}

	@Override
	public int getSlpLineSpacing() throws JposException {
		return ((POSPrinterProperties) getProperties()).getSlpLineSpacing();
	}

	@Override
	public void setSlpLineSpacing(int slpLineSpacing) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getSlpLineWidth() throws JposException {
		return ((POSPrinterProperties) getProperties()).getSlpLineWidth();
	}

	@Override
	public int getSlpMaxLines() throws JposException {
		return ((POSPrinterProperties) getProperties()).getSlpMaxLines();
	}

	@Override
	public boolean getSlpNearEnd() throws JposException {
		return ((POSPrinterProperties) getProperties()).isSlpNearEnd();
	}

	@Override
	public int getSlpSidewaysMaxChars() throws JposException {
		return ((POSPrinterProperties) getProperties()).getSlpSidewaysMaxChars();
	}

	@Override
	public int getSlpSidewaysMaxLines() throws JposException {
		return ((POSPrinterProperties) getProperties()).getSlpSidewaysMaxLines();
	}

	@Override
	public void beginInsertion(int timeout) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void beginRemoval(int timeout) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void clearOutput() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	/**
	 * The percentage goes straight to the printer object, which builds the cut command; no range
	 * check is done in this method.
	 */
	@Override
	public void cutPaper(int percentage) throws JposException {
		LogService.i(TAG, "cutPaper(" + percentage + ")");

		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}

		// The cut command is sent with the first inputData flag false and the second true, unlike
		// print output, which passes true for both.
		inputData(getPrinter().getCutPaperData(percentage), false, true);
	}

	@Override
	public void endInsertion() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void endRemoval() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	/**
	 * The station argument is only logged; the command is built from the remaining arguments and
	 * the printer object, which is also passed as the last argument.
	 */
	@Override
	public void printBarCode(int station, String data, int symbology, int height, int width, int alignment, int textPosition) throws JposException {

		LogService.i(TAG, "printBarCode(" + station + ", " + data + ", " + symbology + ", " + height + ", " + width + ", " + alignment + ", " + textPosition + ")");

		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}
		
		// An IllegalArgumentException from the builder, for example for bad barcode data, becomes
		// a JposException with JPOS_E_ILLEGAL and the same message, so callers see only JavaPOS
		// errors.
		try {
			inputData(getPrinter().getBarCodeData(data, symbology, height, width, alignment, textPosition, getPrinter()), true, true);
		} catch (IllegalArgumentException e) {
			LogService.e(TAG, e.toString());
			throw new JposException(JPOS_E_ILLEGAL, e.getMessage());
		}
	}

	@Override
	public void printBitmap(int station, String fileName, int width, int alignment) throws JposException {

		LogService.i(TAG, "printBitmap(" + station + ", " + fileName + ", " + width + ", " + alignment + ")");

		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}

		// The station argument also carries brightness (byte 1) and compression (byte 2)
		ByteBuffer buf = ByteBuffer.allocate(4);
		// ByteBuffer is big-endian by default, so index 0 holds the most significant byte. For
		// example, station 0x00320102 is stored as bytes 00 32 01 02, giving a brightness of 0x32
		// (50) and a compression of 1.
		buf.putInt(station);

		// ByteBuffer.get returns a signed byte, so a packed value of 128 to 255 arrives as a
		// negative int, for example 0xFF becomes -1.
		int brightness = buf.get(1);
		int compress = buf.get(2);

		LogService.d(TAG, "brightness: " + brightness);
		
		try {
			// The file name, width and alignment go unchanged to the printer object, which loads
			// the image. Its IllegalArgumentException is converted to JPOS_E_ILLEGAL as in
			// printBarCode.
			inputData(getPrinter().getBitmapData(fileName, width, alignment, brightness, compress), true, true);
		} catch (IllegalArgumentException e) {
			LogService.e(TAG, e.toString());
			throw new JposException(JPOS_E_ILLEGAL, e.getMessage());

		}
	}

	/**
	 * Rewrites text line by line so that a line carrying both a left-alignment escape and a
	 * right-alignment escape becomes plain text padded with spaces to 42 columns. It then hands
	 * the result to printNormal, so the enabled and empty-text checks happen only after the
	 * rewrite. A null argument fails earlier, with a NullPointerException, at data.length().
	 */
	@Override
	public void printImmediate(int station, String data) throws JposException {
		
		LogService.i(TAG, "PrintImmediate(" + data + ")");
		
		// The escape prefix is the two characters ESC and '|'; each alignment escape adds two
		// letters, so every escape is four characters long, which the scans below rely on.
		String ESCAPE_CHARACTERS = new String(new byte[] { 0x1B, '|' });
		
		String LEFT_JUSTIFICATION = ESCAPE_CHARACTERS + "lA";
		String CENTER_JUSTIFICATION = ESCAPE_CHARACTERS + "cA";
		String RIGHT_JUSTIFICATION = ESCAPE_CHARACTERS + "rA";
		String ENTER = "\n";
		
	 	StringBuffer strPrintDataBuf = null;
	 	
	 	int iLineEnterCnt = 0;
	 	
	 	for(int nPos=0; nPos<data.length(); nPos++) {
	 		  if (data.substring(nPos, nPos+1).equals(ENTER)) {
	 			  iLineEnterCnt++;
	 		  }
	      }	 	
	 	
	 	LogService.e(TAG, "Enter : " + iLineEnterCnt);
  
	 	int rightEscapePos= 0;
	 	strPrintDataBuf = new StringBuffer();
	 	
	 	// String.split drops trailing empty strings, so "A\nB\n" yields two lines and is rebuilt
	 	// as "A\nB\n". An empty input yields one empty line and becomes "\n", which then passes
	 	// the empty-text check in printNormal.
	 	String[] strLineData = data.split(ENTER);
	 	int nAlignment = 0;
	 	int nReCnt = 0;
	 	
	 	for(int k=0; k<strLineData.length; k++) {
	 		LogService.e(TAG, "strLineData[" + k + "] : " + strLineData[k]);
	 	}
	 	String strMakeTextData = "";
	 	String strExtraLeftText = "";
	 	int nExtraLeftText = 0;
	 	// Lines holding both left and right alignment escapes are laid out in 42 columns
	 	for(int k=0; k<strLineData.length; k++)
	 	{
	 		// The count reaches 2 only when the left escape is present; a line with only a right
	 		// escape stays at 0 and, like a line with only a left escape, is copied unchanged.
	 		if(strLineData[k].indexOf(LEFT_JUSTIFICATION) >= 0) {
	 			nAlignment++;
	 			if(strLineData[k].indexOf(RIGHT_JUSTIFICATION) >= 0) {
		 			nAlignment++;
		 		}
	 		}
	 		LogService.e(TAG, "Alignment cnt  : " + nAlignment);
	 		
	 		// With exactly one alignment escape, the line keeps its escapes and is passed through
	 		// for the printer to interpret.
	 		if(nAlignment == 1) {
	 			strPrintDataBuf.append(strLineData[k] + "\n");
	 		} else if (nAlignment == 2) {
		 		// Removing both escapes gives the visible text, whose length decides between the
		 		// single-row layout and the multi-row layout.
		 		String strRemoveData = strLineData[k].replace(LEFT_JUSTIFICATION, "");
		 		strRemoveData = strRemoveData.replace(RIGHT_JUSTIFICATION, "");
		 		
		 		String strLineLeftData = "";
		 		String strLineRightData = "";
		 		String strLeftData = "";
		 		String strSpace = "";
		 		
		 		// Visible text longer than 42 characters needs more than one 42-column row, so it
		 		// is split and padded by the rules below.
		 		if(strRemoveData.length() > 42) {
		 			LogService.e(TAG, "removeLeftandRigh : " + strRemoveData);
		 			int nLenMexChar = 42;
		 			rightEscapePos = 0;
		 			// Each escape is 4 characters (ESC, '|', letter, 'A'). The scan keeps
		 			// overwriting rightEscapePos, so it ends at the last right escape on the line;
		 			// everything before that is the left part.
		 			for(int i=0; i<=strLineData[k].length()-4; i++) {
		 				if (strLineData[k].substring(i, i+4).equals(RIGHT_JUSTIFICATION)){
		 					rightEscapePos = i;
		 				}
		 			}
		 			String strLeftTmp = strLineData[k].substring(0, rightEscapePos);
		 			String strRightTmp = strLineData[k].substring(rightEscapePos, strLineData[k].length());
		 			strLeftData = strLeftTmp.replace(LEFT_JUSTIFICATION, "");
		 			strRightTmp = strRightTmp.replace(RIGHT_JUSTIFICATION, "");
		 			// When the left part fits in one row, the first 42 visible characters form row
		 			// one. Then 84 minus the visible length in spaces follows, then the rest. For
		 			// example, 50 visible characters give 42 characters, 34 spaces and 8
		 			// characters, which is 84, or exactly two rows. Past 84 characters the loop
		 			// count is negative and no padding is added.
		 			if(strLeftData.length() <= nLenMexChar) {
		 				strLineLeftData = strRemoveData.substring(0, nLenMexChar);
		 				String Space = "";
		 				for(int i=0; i<(nLenMexChar-(strRemoveData.length()-strLineLeftData.length())); i++) {
		 					Space += " ";
		 				}
		 				strLineRightData  = strRemoveData.substring(nLenMexChar, strRemoveData.length());
		 				strMakeTextData = strLineLeftData + Space + strLineRightData;
		 			} else {
		 				// Whole 42-character rows of the left part are kept as they are, and the
		 				// remainder shares the last row with the right part. For example, a left
		 				// part of 50 and a right part of 6 give one full row, 8 leftover
		 				// characters, 28 spaces and then the 6 characters.
		 				nReCnt = strLeftData.length()/nLenMexChar;
		 				strLineLeftData = strLeftData.substring(0, nLenMexChar*nReCnt);
		 				String Space = "";
		 				nExtraLeftText = strLeftData.length()-(nLenMexChar*nReCnt);
			 			strExtraLeftText = strLeftData.substring(nLenMexChar*nReCnt, strLeftData.length());
			 			// If the leftover left text plus the right text exceeds 42, this block is
			 			// skipped. The line's text then stays empty, so only a line break is
			 			// appended for that line.
			 			if((nExtraLeftText + strRightTmp.length()) <= nLenMexChar) {
			 				strLineRightData = strRightTmp;
			 				for(int i=0; i<(nLenMexChar-(nExtraLeftText + strLineRightData.length())); i++) {
			 					Space += " ";
			 				}
			 				strMakeTextData = strLineLeftData + strExtraLeftText + Space + strLineRightData;
			 			}
		 			}
		 			// The line's text was reset to empty at the end of the previous line, so this
		 			// appends either the newly built text or just a line break.
		 			strPrintDataBuf.append(strMakeTextData + "\n");
		 		} else {		 			
		 			// Same scan as above: the last right escape on the line splits it into a left
		 			// part and a right part.
		 			rightEscapePos = 0;
		 			for(int i=0; i<=strLineData[k].length()-4; i++) {
		 				if (strLineData[k].substring(i, i+4).equals(RIGHT_JUSTIFICATION)){
		 					rightEscapePos = i;
		 				}
		 			}
		 			String strLeftTmp = strLineData[k].substring(0, rightEscapePos);
		 			String strRightTmp = strLineData[k].substring(rightEscapePos, strLineData[k].length());
		 			strLineLeftData = strLeftTmp.replace(LEFT_JUSTIFICATION, "");
		 			strLineRightData = strRightTmp.replace(RIGHT_JUSTIFICATION, "");
		 			// The gap fills the line out to exactly 42 columns. For example, "Total" on
		 			// the left and "9.99" on the right are 9 characters, so 33 spaces go between
		 			// them. If the two parts already total 42 or more, no space is added.
		 			for(int i=0; i<(42-(strLineLeftData.length() + strLineRightData.length())); i++) {
		 				strSpace += " ";
		 			}
		 			strMakeTextData = strLineLeftData + strSpace + strLineRightData;
		 			strPrintDataBuf.append(strMakeTextData + "\n");
		 		}
	 		} else {
	 			strPrintDataBuf.append(strLineData[k] + "\n");
	 		}
	 		// The count and the built text are per-line state, so both are reset before the next
	 		// line is examined.
	 		nAlignment = 0;
	 		strMakeTextData = "";
	 	}
	 	
	 	LogService.e(TAG, "strPrintDataBuf : " + strPrintDataBuf.toString());
	 	// Routing through printNormal applies its enabled and empty checks to the rewritten text
	 	// and sends it by the same path as ordinary printing.
	 	printNormal(station, strPrintDataBuf.toString()); 
	}

	/**
	 * The station value is only logged; the text goes to the printer object, which turns it into
	 * command bytes.
	 */
	@Override
	public void printNormal(int station, String data) throws JposException {

		LogService.i(TAG, "printNormal(" + station + ", " + data + ")");

		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}

		// Both null and "" are rejected before any command is built, so nothing reaches the device
		// for empty text.
		if (data == null || data.length() == 0) {
			throw new JposException(JPOS_E_ILLEGAL, "Specified text is null or length is zero");
		}
		inputData(getPrinter().getNormalData(data), true, true);
	}

	/**
	 * Raw data takes the same path as normal text on the receipt station, so it gets the same
	 * enabled and empty checks and the same conversion by getNormalData.
	 */
	@Override
	public void printRawData(String data) throws JposException {
		LogService.i(TAG, "printRawData(" + data + ")");
		printNormal(POSPrinterConst.PTR_S_RECEIPT, data);
	}

	@Override
	public void printTwoNormal(int stations, String data1, String data2) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");

	}

	@Override
	public void rotatePrint(int station, int rotation) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment)
			throws JposException {
		LogService.i(TAG, "setBitmap(" + bitmapNumber + ", " + station + ", " + fileName + ", " + width + ")");

		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}

		// The station argument also carries brightness (byte 1)
		ByteBuffer buf = ByteBuffer.allocate(4);
		buf.putInt(station);

		int brightness = buf.get(1);

		LogService.d(TAG, "brightness: " + brightness);
		
		try {
			inputData(getPrinter().getNvImage(bitmapNumber, fileName, width, brightness), true, true);
		} catch (IllegalArgumentException e) {
			LogService.e(TAG, e.toString());
			throw new JposException(JPOS_E_ILLEGAL, e.getMessage());

		}
	}

	@Override
	public void setLogo(int location, String data) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	/**
	 * The station is ignored; the control code is forwarded to setTransactionControl in the base
	 * class, which decides how buffered output is handled.
	 */
	@Override
	public void transactionPrint(int station, int control) throws JposException {
		setTransactionControl(control);
	}

	@Override
	public void validateData(int station, String data) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}
	
	
	/**
	 * Display text goes to the printer object's display builder and is then sent like printed
	 * output. Null or empty text is rejected first.
	 */
	@Override
	public void displayString(String data) throws JposException {		
		LogService.i(TAG, "displayString(" + data + ")");

		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}

		if (data == null || data.length() == 0) {
			throw new JposException(JPOS_E_ILLEGAL, "Specified text is null or length is zero");
		}
		inputData(getPrinter().getDisplayData(data), true, true);
	}

	@Override
	public void displayStringAtLine(int line, String data) throws JposException {		
		LogService.i(TAG, "displayStringAtLine(" + line + ", " + data + ")");
		
		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}
		// Only the line values 49 and 50 are accepted; any other value throws before the text is
		// checked.
		if (line != 49 && line != 50) {
			throw new JposException(JPOS_E_ILLEGAL,
					"Invalid parameter");
		}
		if (data == null || data.length() == 0) {
			throw new JposException(JPOS_E_ILLEGAL, "Specified text is null or length is zero");
		}
		
		inputData(getPrinter().getDisplayData(line, data), true, true);
	}

	/**
	 * Builds the display clear command and sends it; the only precondition is an enabled device.
	 */
	@Override
	public void clearScreen() throws JposException {
		LogService.i(TAG, "clearScreen");
		
		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}
		inputData(getPrinter().getDisplayClearData(), true, true);

	}

	/**
	 * This only logs the value; nothing is stored and nothing is sent.
	 */
	@Override
	public void setTextEncoding(int StringTextEncoding) throws JposException {		
		LogService.i(TAG, "setTextEncoding(" + StringTextEncoding + ")");
	}

	/**
	 * This and setDisplayInternationalCharacterset only check that the device is enabled and log
	 * the value. They send no command and change no property.
	 */
	@Override
	public void setDisplayCharacterset(int charSet) throws JposException {		
		LogService.i(TAG, "setDisplayCharacterset(" + charSet + ")");		
		
		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}
		
		
	}

	@Override
	public void setDisplayInternationalCharacterset(int charSet)
			throws JposException {
		LogService.i(TAG, "setDisplayInternationalCharacterset(" + charSet + ")");
		
		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}
	}

	/**
	 * The coordinates and thickness go unchanged to the printer object, which builds the line
	 * command; no range check is done here.
	 */
	@Override
	public void printLine(int start_x, int start_y, int end_x, int end_y, int thickness) throws JposException {		
		LogService.i(TAG, "PrintLine(" + start_x + ", " + start_y + ", " + end_x + ", " + end_y + ", " + thickness + ")");
		
		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}
		inputData(getPrinter().getPrintLine(start_x, start_y, end_x, end_y, thickness), true, true);
	}

	/**
	 * Same flow as printLine, but the printer object builds a box command from the two corner
	 * points and the thickness.
	 */
	@Override
	public void printBox(int start_x, int start_y, int end_x, int end_y, int thickness) throws JposException {
		LogService.i(TAG, "PrintBox(" + start_x + ", " + start_y + ", " + end_x + ", " + end_y + ", " + thickness + ")");
		
		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}
		inputData(getPrinter().getPrintBox(start_x, start_y, end_x, end_y, thickness), true, true);
	}

	/**
	 * Sends a lock command and then reads the device's status reply to confirm it. This works only
	 * when BXLConst.customService is PAX, and throws JPOS_E_ILLEGAL for any other value.
	 */
	@Override
	public void setPrinterLock() throws JposException {
		
		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}
		
		if (BXLConst.customService != BXLConst.CUSTOM_SERVICE.PAX) {
			throw new JposException(JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
		}
		
		try {
			// Clearing the queue first ensures that the reply polled below comes after this
			// command, not from an earlier exchange.
			getResponseQueue().clear();
			
			connectivityManager.write(POSCommand.PRINTER_LOCK);		
			// The pause lets the device handle the lock command before the status query is sent.
			Thread.sleep(100);
			connectivityManager.write(POSCommand.PRINTER_LOCK_STATUS);
			// The wait lasts at most 2 seconds. If no reply arrives, poll returns null, the check
			// below passes, and the method returns normally.
			byte[] byRsp = getResponseQueue().poll(2000, TimeUnit.MILLISECONDS);
			
			// Only a non-empty reply whose first byte is not 'L' counts as a failure; a null or
			// empty reply does not throw.
			if (byRsp != null && byRsp.length > 0 && byRsp[0] != 'L')
				throw new JposException(JPOS_E_ILLEGAL, "Command is invalid");
			
		} catch (InterruptedException e) {
			LogService.e(TAG, "setPrinterLock : " + e.toString());
			throw new JposException(JPOS_E_ILLEGAL, "Command is invalid");
		}
	}

	/**
	 * Mirrors setPrinterLock: same PAX restriction, queue clearing, pause and 2-second poll. Here
	 * the expected first reply byte is 'U', and only a non-empty reply starting with another byte
	 * throws.
	 */
	@Override
	public void setPrinterUnlock() throws JposException {
		
		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}
		
		if (BXLConst.customService != BXLConst.CUSTOM_SERVICE.PAX) {
			throw new JposException(JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
		}
		
		try {
			getResponseQueue().clear();
			
			connectivityManager.write(POSCommand.PRINTER_UNLOCK);		
			Thread.sleep(100);
			connectivityManager.write(POSCommand.PRINTER_LOCK_STATUS);
			byte[] byRsp = getResponseQueue().poll(2000, TimeUnit.MILLISECONDS);
			
			if (byRsp != null && byRsp.length > 0 && byRsp[0] != 'U')
				throw new JposException(JPOS_E_ILLEGAL, "Command is invalid");
			
		} catch (InterruptedException e) {
			// An interrupt during the sleep or the poll is turned into JPOS_E_ILLEGAL, so callers
			// see the same error as for a wrong status reply.
			LogService.e(TAG, "setPrinterLock : " + e.toString());
			throw new JposException(JPOS_E_ILLEGAL, "Command is invalid");
		}
		
	}

	/**
	 * Converts an in-memory bitmap into display image data for the given slot and sends it. Width
	 * must be 0 to 160 and the image number no more than 5; the height is passed on without a
	 * check here.
	 */
	@Override
	public void storeImage(Bitmap data, int width, int height, int imageNumber) throws JposException {
		LogService.i(TAG, "displayString(" + width + ", " + imageNumber + ")");
		
		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}	
		if(width < 0  || width > 160 || imageNumber > 5) {
			throw new JposException(JPOS_E_ILLEGAL, "Invalid parameter");
		}	
		if(data == null) {
			throw new JposException(JPOS_E_ILLEGAL, "Specified text is null or length is zero");
		}	
		// A null result from the printer object means it could not build the image data, and it is
		// reported as an invalid parameter instead of being sent.
		byte[] buffer = getPrinter().getDisplayBitmapData(data, width, height, imageNumber);
		if (buffer == null) {
			throw new JposException(JPOS_E_ILLEGAL, "An invalid parameter value was used.");
		}
		inputData(buffer, true, true);	
	}

	/**
	 * Same checks and flow as storeImage, except that the image comes from a file name, which must
	 * be neither null nor empty.
	 */
	@Override
	public void storeImageFile(String filename, int width, int height, int imageNumber) throws JposException {
		LogService.i(TAG, "displayString(" + width + ", " + imageNumber + ")");
		
		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}
		if(width < 0  || width > 160 || imageNumber > 5) {
			throw new JposException(JPOS_E_ILLEGAL, "Invalid parameter");
		}	
		if(filename == null || filename.length() == 0) {
			throw new JposException(JPOS_E_ILLEGAL, "Specified text is null or length is zero");
		}
		byte[] buffer = getPrinter().getDisplayBitmapData(filename, width, height, imageNumber);
		if (buffer == null) {
			throw new JposException(JPOS_E_ILLEGAL, "An invalid parameter value was used.");
		}
		inputData(buffer, true, true);
	
	}

	/**
	 * Builds a command that shows a stored display image at the given position. The image number
	 * and coordinates are not checked here and are left to the printer object.
	 */
	@Override
	public void displayImage(int imageNumber, int xPos, int yPos) throws JposException {
		LogService.i(TAG, "displayString(" + imageNumber + ", " + xPos + ", " + yPos + ")");
		
		if (!getDeviceEnabled()) {
			throw new JposException(JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}
		inputData(getPrinter().getDisplayImageData(imageNumber, xPos, yPos), true, true);
	
	}

	/**
	 * When isAll is true, the printer object builds the clear command from that flag together with
	 * the number; otherwise it uses only the image number.
	 */
	@Override
	public void clearImage(boolean isAll, int imageNumber) throws JposException
	{
		LogService.i(TAG, "displayString(" + imageNumber + ")");
	    if (!getDeviceEnabled())
	    {
	      throw new JposException(JPOS_E_ILLEGAL, "The device is not enabled.");
	    }
	    inputData(getPrinter().getDisplayImageClearData(isAll, imageNumber), true, true);
	}
}
