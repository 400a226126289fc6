package jpos;

/**
 * Stand-in for the maker's modified JavaPOS POSPrinter control, which cannot be had: only its
 * nested BitmapOptions, the options of printBitmap(station, fileName, width, alignment, options)
 * that CxImageFactory reads.
 */
public class POSPrinter {

	public static class BitmapOptions {
		/** Print level, 13 (lighter) to 88 (darker). */
		public int brightness = 50;
		/** Send the image run-length compressed. */
		public boolean compress = false;
	}
}
