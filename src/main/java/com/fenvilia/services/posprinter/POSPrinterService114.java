/*
 * Adds the UnifiedPOS 1.14 printing calls to the 1.13 printer service. Both bitmap methods and the
 * SVG method first require an enabled device, then have the printer object build a byte array, and
 * hand it to inputData. IllegalArgumentException from the encoder is logged and rethrown as
 * JPOS_E_ILLEGAL. The three PDF methods always throw JPOS_E_ILLEGAL, whether or not the device is
 * enabled.
 */
package com.fenvilia.services.posprinter;

import android.graphics.Bitmap;

import com.fenvilia.util.LogService;

import java.nio.ByteBuffer;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;

/**
 * POSPrinter service class.<br>
 * Class version 1.14<br>
 */
public class POSPrinterService114 extends POSPrinterService113 implements jpos.services.POSPrinterService114 {

	private static final String TAG = POSPrinterService114.class.getSimpleName();

	public POSPrinterService114() {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void printBitmap(int station, Bitmap bitmap, int width, int alignment)
			throws JposException {
		LogService.i(TAG, "printBitmap("
				+ station + ", " + bitmap + ", " + width + ", " + alignment + ")");

		// Checked before anything is encoded, so a disabled device fails with JPOS_E_ILLEGAL
		// without touching the bitmap.
		if (!POSPrinterService114.this.getDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");
		}
		// brightness and compression are packed into the second and third bytes of station
		ByteBuffer buffer = ByteBuffer.allocate(4);
		// ByteBuffer starts big-endian, so index 1 holds bits 16 to 23 and index 2 holds bits 8 to
		// 15; for station 0x00320102 the bytes are 00 32 01 02, giving brightness 50 and compress
		// 1.
		buffer.putInt(station);
		// get returns a signed byte, so a byte above 0x7F, such as 0xC8, yields -56 rather than
		// 200.
		int brightness = buffer.get(1);
		int compress = buffer.get(2);

		try {
			// Only brightness and compress are taken from station; station itself reaches nothing
			// but the log line.
			byte[] data = getPrinter().getBitmapData(bitmap, width, alignment, brightness, compress);
			//-- Bitmap transfer
			inputData(data, true, true);
		} catch (IllegalArgumentException e) {
			LogService.e(TAG, e.toString());
			throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void printBitmap(int station, String fileName, int width, int alignment,
			POSPrinter.BitmapOptions options) throws JposException {
		// Unlike the Bitmap overload, this one writes no log entry before the enabled check.
		if (!POSPrinterService114.this.getDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");
		}

		try {
			byte[] data = getPrinter().getBitmapData(fileName, width, alignment, options);
			// The JposException thrown here matches neither catch type, so it propagates unchanged
			// rather than being logged.
			if (data == null) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap decoder failed.");
			}
			//-- Bitmap transfer
			inputData(data, true, true);

		} catch (IllegalArgumentException | ClassNotFoundException e) {
			LogService.e(TAG, e.toString());
			throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void printPDF(int station, String fileName, int width, int alignment,
						 int startPage, int brightness) throws JposException {
		// Thrown before any enabled check, so callers get the same error in every device state.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void printPDF(int station, String fileName, int width, int alignment,
						 int startPage, int endPage, int brightness) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCountPDFPages(String fileName) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void printSvg(int station, String fileName, int width, int alignment, int rotate)
			throws JposException {
		LogService.i(TAG, "printSvg("
				+ station + ", " + fileName + ", " + width + ", " + alignment + ", " + rotate + ")");

		if (!POSPrinterService114.this.getDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");
		}
		// brightness and compression are packed into the second and third bytes of station
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(station);
		int brightness = buffer.get(1);
		int compress = buffer.get(2);

		try {
			// Uses the same packed brightness and compress bytes as printBitmap, and passes rotate
			// through unchanged.
			byte[] data = getPrinter().getSvgBitmapData(fileName, width, alignment, brightness, compress, rotate);
			//-- Bitmap transfer
			inputData(data, true, true);
		} catch (IllegalArgumentException e) {
			LogService.e(TAG, e.toString());
			throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
		}
	}
}
