package jpos.services;

import android.graphics.Bitmap;

import jpos.JposException;
import jpos.POSPrinter;

/**
 * Stand-in for the maker's version of this JavaPOS interface, which cannot be had: the standard
 * (empty) POSPrinterService114 and the maker's bitmap, SVG and PDF printing. Compiled from source
 * it takes the place of the served jar's interface.
 */
public interface POSPrinterService114 extends POSPrinterService113 {
	void printBitmap(int station, Bitmap bitmap, int width, int alignment) throws JposException;

	void printBitmap(int station, String fileName, int width, int alignment, POSPrinter.BitmapOptions options) throws JposException;

	void printPDF(int station, String fileName, int width, int alignment, int startPage, int brightness) throws JposException;

	void printPDF(int station, String fileName, int width, int alignment, int startPage, int endPage, int brightness) throws JposException;

	int getCountPDFPages(String fileName) throws JposException;

	void printSvg(int station, String fileName, int width, int alignment, int rotate) throws JposException;
}
