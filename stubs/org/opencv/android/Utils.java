package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's Android Utils, which is not served as a jar: copies pixels between an
 * Android Bitmap and a 4-channel RGBA Mat.
 */
public class Utils {

	public static void bitmapToMat(Bitmap bitmap, Mat mat) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] rgba = new byte[pixels.length * 4];
		for (int i = 0; i < pixels.length; i++) {
			rgba[i * 4] = (byte) (pixels[i] >> 16);
			rgba[i * 4 + 1] = (byte) (pixels[i] >> 8);
			rgba[i * 4 + 2] = (byte) pixels[i];
			rgba[i * 4 + 3] = (byte) (pixels[i] >>> 24);
		}
		mat.create(height, width, CvType.CV_8UC4);
		mat.put(0, 0, rgba);
	}

	/**
	 * The Mat has 1 (gray), 3 (RGB) or 4 (RGBA) channels of 8 bits and the size of the bitmap.
	 */
	public static void matToBitmap(Mat mat, Bitmap bitmap) {
		// No type or size check here: OpenCV's own matToBitmap throws unless the Mat is 8-bit, has
		// 1, 3 or 4 channels and matches the bitmap's size.
		int width = mat.cols();
		int height = mat.rows();
		int channels = mat.channels();
		byte[] data = new byte[width * height * channels];
		mat.get(0, 0, data);
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int r = data[i * channels] & 0xFF;
			int g = (channels > 1) ? data[i * channels + 1] & 0xFF : r;
			int b = (channels > 2) ? data[i * channels + 2] & 0xFF : r;
			int a = (channels > 3) ? data[i * channels + 3] & 0xFF : 0xFF;
			pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
