/*
 * Reads an image file from disk into an Android Bitmap and hands it to BitmapBuilder, which
 * produces the alignment command and raster data. Missing options are replaced by JavaPOS defaults
 * before conversion.
 */
package com.fenvilia.printer.builder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file into printer raster command data for
 * printBitmap(station, fileName, width, alignment, options).
 */
public final class CxImageFactory {

	private CxImageFactory() {
	}

	/**
	 * Decodes an image file and converts it into raster command data (alignment command, then the
	 * normal or compressed raster image) scaled to the given width.
	 * @param fileName Path of the image
	 * @param width Image width in pixels, also taken as the width of the printing area
	 * @param alignment Line alignment (-1: left, -2: center, -3: right)
	 * @param options Print level and compression; null takes the defaults of BitmapOptions
	 * @return Converted printer data, or null if the file cannot be decoded
	 * @exception IllegalArgumentException if the alignment is invalid
	 */
	public static byte[] decode(String fileName, int width, int alignment, jpos.POSPrinter.BitmapOptions options) {
		// A null or empty path returns null without touching the file system, the same result as a
		// file that cannot be decoded.
		if (fileName == null || fileName.length() == 0) {
			return null;
		}
		if (options == null) {
			options = new jpos.POSPrinter.BitmapOptions();
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and no alpha channel, so transparent areas are
		// decoded without transparency.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// decodeFile returns null for a missing, unreadable or unknown file.
		Bitmap bitmap = BitmapFactory.decodeFile(fileName, opts);
		if (bitmap == null) {
			return null;
		}

		// width is passed twice: once as the target image width and once as the printing-area
		// width. options.brightness supplies the level and options.compress chooses compressed or
		// normal raster.
		return new BitmapBuilder().getBitmapData(bitmap, width, alignment, width,
				options.compress, options.brightness, false);
	}
}
