package com.fenvilia.printer.builder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.util.BXLUtility;
import com.fenvilia.util.LogService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import jpos.POSPrinterConst;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * The Class BitmapBuilder.
 */
public final class BitmapBuilder {

	/** The Constant TAG. */
	private static final String TAG = BitmapBuilder.class.getSimpleName();

	/** The Constant MODE_GSV0. */
	private static final int MODE_GSV0 = 0;
	
	/** The Constant MODE_ESC_8DOT. */
	public static final int MODE_ESC_8DOT = 8;
	
	/** The Constant MODE_ESC_24DOT. */
	private static final int MODE_ESC_24DOT = 24;
	
	public static boolean isOpenCV = false;
	/**
	 * Converts a specified bitmap into data that can be printed by BxlService.
	 * @param bitmap bitmap
	 * @param width Image width in pixels
	 * @param alignment Line alignment (-1: left, -2: center, -3: right)
	 * @param widthOfPrintingArea Width of printing area in pixels
	 * @param compress Whether to compress the data for efficiency or not 
	 * @param level Print level (13 - 88) 　* Higher = darker / Lower = lighter
	 * @param rotateAngle Rotation in degrees
	 * @return Converted printer data
	 * @exception IllegalArgumentException
	 */
	public byte[] getBitmapData(Bitmap bitmap, int width, int alignment,
			int widthOfPrintingArea, boolean compress, int level, int rotateAngle, boolean isSvg)
			throws IllegalArgumentException {

		if (bitmap == null) {
			throw new IllegalArgumentException("fileName was not found");
		}

		if (rotateAngle > 0) {
			// Only positive angles rotate. Rotation happens before scaling, so the printed height
			// follows the rotated proportions.
			Matrix matrix = new Matrix();
			if (matrix.postRotate(rotateAngle)) {
				bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
		}
		
		return getBitmapData(bitmap, width, alignment, widthOfPrintingArea, compress, level, isSvg);
	}

	/**
	 * Converts a specified bitmap into data that can be printed by BxlService.
	 * @param bitmap bitmap data
	 * @param width Image width in pixels (PTR_BM_ASIS: original size)
	 * @param alignment Line alignment (-1: left, -2: center, -3: right)
	 * @param widthOfPrintingArea Width of printing area in pixels
	 * @param compress Whether to compress the data for efficiency or not 
	 * @param level Print level (13 - 88) 　* Higher = darker / Lower = lighter
	 * @return Converted printer data
	 * @exception IllegalArgumentException
	 */
	public byte[] getBitmapData(Bitmap bitmap, int width, int alignment,
			int widthOfPrintingArea, boolean compress, int level, boolean isSvg)
			throws IllegalArgumentException {

		if (bitmap == null) {
			throw new IllegalArgumentException("fileName was not found");
		}

		int imageWidth = 0;
		int imageHeight = 0;
		int bitmapWidth = 0;

		if (width == POSPrinterConst.PTR_BM_ASIS) {
			// Print out the image with the original size
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
		} else {
			// A negative width, or one wider than the printing area, falls back to the full
			// printing area width. PTR_BM_ASIS keeps the bitmap's own size.
			if (width < 0 || width > widthOfPrintingArea) {
				bitmapWidth = widthOfPrintingArea;
			} else {
				bitmapWidth = width;
			}
			imageWidth = bitmapWidth;
			// get bitmapHeight
			imageHeight = getBitmapHeight(bitmap, bitmapWidth);
		}

		byte[] bitmapData;

		if (compress) {

			// The alignment command and the encoded image must fit in the fixed capacity, or
			// ByteBuffer.put throws BufferOverflowException.
			ByteBuffer command = ByteBuffer
					.allocate(RunLengthEncoder.BUFFER_CAPACITY);

			byte[] alignmentCommand;

			switch (alignment) {
//			ESC/POS Line Alignment
			case POSPrinterConst.PTR_BM_LEFT:
				alignmentCommand = PrinterCommand.LEFT_ALIGNMENT;
				break;
			case POSPrinterConst.PTR_BM_CENTER:
				alignmentCommand = PrinterCommand.CENTER_ALIGNMENT;
				break;
			case POSPrinterConst.PTR_BM_RIGHT:
				alignmentCommand = PrinterCommand.RIGHT_ALIGNMENT;
				break;
			default:
				throw new IllegalArgumentException(
						"Alignment is invalid or too big");
			}

			command.put(alignmentCommand);

			byte[] printerData = bitmap2printerData(bitmap, imageWidth, imageHeight, level, MODE_GSV0, isSvg);

			RunLengthEncoder rle = new RunLengthEncoder();

			rle.encode(printerData, imageWidth, imageHeight, command);

			// Only the bytes actually written are returned, not the whole fixed buffer.
			bitmapData = BXLUtility.copyOfRange(command.array(), 0,
					command.position());

		} else {

			byte[] printerData = bitmap2printerData(bitmap, imageWidth, imageHeight, level, MODE_GSV0, isSvg);
			// data size=Align+Raster+Data
			int dataSize = PrinterCommand.LEFT_ALIGNMENT.length
					+ PrinterCommand.PRINT_RASTER_BIT_IMAGE_NORMAL.length + 4
					+ printerData.length;

			ByteBuffer command = ByteBuffer.allocate(dataSize);

			switch (alignment) {

			case POSPrinterConst.PTR_BM_LEFT:
				command.put(PrinterCommand.LEFT_ALIGNMENT);
				break;
			case POSPrinterConst.PTR_BM_CENTER:
				command.put(PrinterCommand.CENTER_ALIGNMENT);
				break;
			case POSPrinterConst.PTR_BM_RIGHT:
				command.put(PrinterCommand.RIGHT_ALIGNMENT);
				break;
			default:
				throw new IllegalArgumentException(
						"Alignment is invalid or too big");
			}

			int bytesOfWidth = bytesOfWidth(imageWidth);

			command.put(PrinterCommand.PRINT_RASTER_BIT_IMAGE_NORMAL);
			// The width is sent in bytes and the height in dots, each low byte first. For example,
			// 576 dots gives 72, 0, and 300 rows gives 44, 1.
			command.put((byte) (bytesOfWidth % 256));
			command.put((byte) (bytesOfWidth / 256));
			command.put((byte) (imageHeight % 256));
			command.put((byte) (imageHeight / 256));
			command.put(printerData);
			bitmapData = command.array();
		}
		return bitmapData;
	}

	/**
	 * Converts a specified image into data that can be printed by BxlService.
	 * @param fileName Path of the image
	 * @param width Image width in pixels
	 * @param alignment Line alignment (-1: left, -2: center, -3: right)
	 * @param widthOfPrintingArea Width of printing area in pixels
	 * @param compress Set true if you wish to enable the compression mode.
	 * @param level Print level (13 - 88) 　* Higher = darker / Lower = lighter
	 * @return Converted printer data
	 * @exception IllegalArgumentException
	 */
	public byte[] getBitmapData(String fileName, int width, int alignment,
			int widthOfPrintingArea, boolean compress, int level, boolean isSvg) throws IllegalArgumentException {

		if (fileName == null || fileName.length() == 0) {
			throw new IllegalArgumentException("fileName was not found");
		}

		// Get bitmap
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// decodeFile returns null for a missing or unreadable file, and the overload called below
		// turns that into IllegalArgumentException.
		Bitmap bitmap = BitmapFactory.decodeFile(fileName, opts);

		return getBitmapData(bitmap, width, alignment, widthOfPrintingArea, compress, level, isSvg);
	}

	/**
	 * Converts (resizes) a specified bitmap into data that can be registered by BxlService.
	 * @param bitmap Bitmap data
	 * @param bitmapNumber Bitmap number
	 * @param width Image width in pixels
	 * @param widthOfPrintingArea Width of printing area in pixels
	 * @param level Print level (13 - 88) 　* Higher = darker / Lower = lighter
	 * @return Converted printer data
	 * @exception IllegalArgumentException
	 */
	public byte[] getNvImage(Bitmap bitmap, int bitmapNumber, int width,
			int widthOfPrintingArea, int level) throws IllegalArgumentException {

		if (bitmap == null) {
			throw new IllegalArgumentException("fileName was not found");
		}

		int imageWidth = 0;
		int imageHeight = 0;
		int bitmapWidth = 0;

		if (width == POSPrinterConst.PTR_BM_ASIS) {
			// 元の画像サイズで出力
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
		} else {
			if (width < 0 || width > widthOfPrintingArea) {
				bitmapWidth = widthOfPrintingArea;
			} else {
				bitmapWidth = width;
			}
			imageWidth = bitmapWidth;
			// get bitmapHeight
			imageHeight = getBitmapHeight(bitmap, bitmapWidth);
		}

		byte[] printerData = bitmap2printerData(bitmap, imageWidth, imageHeight,
				level, MODE_GSV0, false);

		// data size=Command+Length+Function+Key+Parameters+Data
		int dataSize = PrinterCommand.DEFINE_NV_GRAPHICS_DATA.length + 2
				+ PrinterCommand.DEFINE_NV_GRAPHICS_DATA_FUNCTION.length + 2
				+ 1 + 4 + 1 + printerData.length;

		ByteBuffer command = ByteBuffer.allocate(dataSize);
		command.put(PrinterCommand.DEFINE_NV_GRAPHICS_DATA);
		// Subtracting 5 assumes DEFINE_NV_GRAPHICS_DATA plus the two length bytes total 5 bytes,
		// so the length counts everything after them.
		command.put((byte) ((dataSize - 5) % 256));
		command.put((byte) ((dataSize - 5) / 256));
		command.put(PrinterCommand.DEFINE_NV_GRAPHICS_DATA_FUNCTION);
		// The image number is sent as two ASCII digits; 7 becomes '0','7'. Only 0-99 give two
		// valid digits.
		command.put((byte) ((bitmapNumber / 10) + 0x30));// '0'=0x30=48
		command.put((byte) ((bitmapNumber % 10) + 0x30));// '0'=0x30=48
		command.put((byte) 1);
		// Unlike the raster command, the width here is in dots, not bytes.
		command.put((byte) (imageWidth % 256));
		command.put((byte) (imageWidth / 256));
		command.put((byte) (imageHeight % 256));
		command.put((byte) (imageHeight / 256));
		command.put((byte) 0x31);// '1'=0x31=49
		command.put(printerData);

		return command.array();
	}

	/**
	 * Converts and resizes a specified image into data that can be registered by BxlService.
	 * @param bitmapNumber Bitmap number
	 * @param fileName Path of the image
	 * @param width Image width in pixels
	 * @param widthOfPrintingArea Width of printing area in pixels
	 * @param level Print level (13 - 88) 　* Higher = darker / Lower = lighter
	 * @return Converted printer data
	 * @exception IllegalArgumentException
	 */
	public byte[] getNvImage(int bitmapNumber, String fileName, int width,
			int widthOfPrintingArea, int level) throws IllegalArgumentException {

		if (fileName == null || fileName.length() == 0) {
			throw new IllegalArgumentException("fileName was not found");
		}

		// Get bitmap
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(fileName, opts);

		return getNvImage(bitmap, bitmapNumber, width, widthOfPrintingArea,
				level);
	}

	/**
	 * Gets the height needed to resize the image with the specified width
	 * @param bitmap Bitmap data
	 * @param widthOfImage Desired width of the resized image
	 * @return Height needed to resize the image
	 */
	private int getBitmapHeight(Bitmap bitmap, int widthOfImage) {

		int originalWidthOfImage = bitmap.getWidth();
		int originalHeightOfImage = bitmap.getHeight();
		// Integer division truncates, so a 1000x500 bitmap at width 576 gives 288. A zero-width
		// bitmap throws ArithmeticException.
		return widthOfImage * originalHeightOfImage / originalWidthOfImage;
	}

	/**
	 * Converts bitmap data into printable array
	 *
	 * @param bitmap bitmap data
	 * @param widthOfImage Desired width of the resized image
	 * @param tone Print level (10000 or more enables automatic tone adjustment)
	 * @param mode Monochrome printing mode 8 / 24: bit image, other: raster
	 *            
	 * @return Array that is printable by printer
	 */
	public byte[] bitmap2printerData(Bitmap bitmap, int widthOfImage, int tone, int mode) {
		boolean	isAutoTone = false;
		
		int	printergrade = 2;
		int	printertone = tone;
		// Convert Toning 10000 +, will be automatically tone
		if (tone >=10000){
			printergrade = 1;
			printertone = tone - 10000;
			isAutoTone = true;
		}
		// Convert acceptable values
		if (printertone  == 0) printertone = 1;
		
		// Get width / height of the converted image 
		int imageWidth = widthOfImage;
		// The height is derived from the width here, keeping the aspect ratio, rather than taken
		// from the caller.
		int imageHeight = getBitmapHeight(bitmap, imageWidth);
		
		// Convert to byte array of (RGBA) from image
		byte[]	pPrnData;
		
		pPrnData = bitmap2Bytes(bitmap, imageWidth, imageHeight);
		// Convert to grayscale
		convertToGray(pPrnData, imageWidth, imageHeight, isAutoTone);
		
		// Emphasizing using the diffusion + dot grayscale
		makeDiffusionImageData(pPrnData, imageWidth, imageHeight, printergrade);
		// Converted to printer data
		switch(mode){
		case	MODE_ESC_8DOT:
		case	MODE_ESC_24DOT:
			pPrnData = makeMonoImageData(pPrnData, imageWidth, imageHeight, printertone, mode);		
			break;
		case	MODE_GSV0:
		default:
			pPrnData = makeMonoGsvData(pPrnData, imageWidth, imageHeight, printertone, false);
			break;
		};
		
		return pPrnData;
				
	}
	
	/**
	 * Converts bitmap data into printable array
	 *
	 * @param bitmap bitmap data
	 * @param imageWidth Desired width of resized image in pixel
	 * @param imageHeight Desired height of resized image in pixel
	 * @param tone Print level (0 is treated as 1)
	 * @param mode mode for mono bit image 8 / 24: bit image, other: raster
	 * @param isSvg true to skip the OpenCV conversion
	 *            
	 * @return Array that is printable by printer
	 */
	public byte[] bitmap2printerData(Bitmap bitmap, int imageWidth, int imageHeight, int tone, int mode, boolean isSvg) {
		boolean	isAutoTone = false;
		
		int	printergrade = 2;
		int	printertone = tone;
		
		// Convert acceptable values
		if (printertone  == 0) printertone = 1;
		// Both paths use the level clamped to 13-88; the OpenCV path uses it as the brightness
		// offset and as the dither threshold.
		if (printertone < 13){
			printertone = 13;
		}
		if (printertone > 88){
			printertone = 88;
		}
		
		// Convert to byte array of (RGBA) from image
		byte[]	pPrnData = null;
		
		// SVG input skips OpenCV. A null result from the OpenCV path also falls through to the
		// Java path below.
		if(isSvg == false){
			pPrnData = bitmap2BytesForOpenCV(bitmap, imageWidth, imageHeight, printertone);
		}
		
		if(null == pPrnData){
			pPrnData = bitmap2Bytes(bitmap, imageWidth, imageHeight);
			
			convertToGray(pPrnData, imageWidth, imageHeight, isAutoTone);
			
			makeDiffusionImageData(pPrnData, imageWidth, imageHeight, printergrade);
		}
		
		switch(mode){
		case	MODE_ESC_8DOT:
		case	MODE_ESC_24DOT:
			pPrnData = makeMonoImageData(pPrnData, imageWidth, imageHeight, printertone, mode);
			break;
		case	MODE_GSV0:
		default:
			pPrnData = makeMonoGsvData(pPrnData, imageWidth, imageHeight, printertone, false);
			break;
		};
		
		return pPrnData;		
	}
	
	/**
	 * Resizes the bitmap image and converts it to a byte array.
	 *
	 * @param originalBitmap Resized image source
	 * @param imageWidth Desired width of resized image in pixel
	 * @param imageHeight Desired height of resized image in pixel
	 *            
	 * @return Pixel data of the resized image (4 bytes per pixel)
	 */
	private byte[] bitmap2Bytes(Bitmap originalBitmap, int imageWidth, int imageHeight) {
		byte[]	prnData = null;
		
		//Resize image
		Bitmap scaleBitmap = null;
		scaleBitmap = Bitmap.createScaledBitmap(originalBitmap, imageWidth, imageHeight, true);
		
		Bitmap	bitmap = null;
		//Do not use alpha channels
		bitmap = Bitmap.createBitmap(scaleBitmap.getWidth(), scaleBitmap.getHeight(),Bitmap.Config.RGB_565);
		Paint	pp = new Paint();
		pp.setDither(false);
		Paint		paint = new Paint();
		paint.setColor(Color.WHITE);
		
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		// The target is RGB_565, which has no alpha, so it is first filled white. Transparent
		// areas then end up white (blank) instead of black.
		canvas.drawRect(0, 0, imageWidth, imageHeight, paint);
		canvas.drawBitmap(scaleBitmap, 0, 0, pp);

		// createScaledBitmap can return the source itself when the size is unchanged. Recycling is
		// skipped in that case so the caller's bitmap stays usable.
		if(scaleBitmap.hashCode() != originalBitmap.hashCode()) {
			scaleBitmap.recycle();
			scaleBitmap = null;
		}
		
		LogService.i(TAG, "Support source image has alpha channel. ( converted to RGB565: 16bit )");
		
		//////////////////////////////////////////////////
		//		Convert to byte array of (RGBA)
		//////////////////////////////////////////////////
		//// RGB565: 16bit
		ByteBuffer	dataRGB = ByteBuffer.allocate(imageWidth * imageHeight * 2);
		bitmap.copyPixelsToBuffer( dataRGB );
		
		// Debug
		LogService.i(TAG, "scaledImage "+ bitmap.getConfig());
		
		
		if (originalBitmap.hashCode() != bitmap.hashCode()) {
			bitmap.recycle();
			bitmap = null;
		}
		
		//// Convert to byte
		//// RGB565: 16bit
		
		dataRGB.position(0);
		prnData = byteBuffer2Bytes( dataRGB.array(), dataRGB.remaining(), imageWidth, imageHeight);
		
		dataRGB.clear();
		dataRGB = null;
		
		LogService.i(TAG, "prnDataSize "+prnData.length+"["+prnData.length+"]");
		
		return	prnData;
	}
	
	/**
	 * Resizes, grays and dithers the image with OpenCV.
	 * Returns null if OpenCV is not available or the conversion fails.
	 */
	private byte[] bitmap2BytesForOpenCV(Bitmap originalBitmap, int imageWidth, int imageHeight, int tone) {
		byte[] prnData = null;
		try{
			// isOpenCV is set from outside. While it is false, or if any step throws, this returns
			// null and the caller falls back to the pure Java conversion.
			if(isOpenCV == true){
				Mat srcImage = new Mat();
				Mat dstImage = new Mat();
				Mat grayImage = new Mat();
				
				Utils.bitmapToMat(originalBitmap, srcImage);
				
				Imgproc.resize(srcImage, dstImage, new Size(imageWidth, imageHeight),0,0,Imgproc.INTER_AREA);
				
				float contrast = 1.0f;
				// A contrast of 1 and beta of tone add tone to every channel, which brightens the
				// image before the gray conversion.
				dstImage.convertTo(dstImage, -1, contrast, tone);
				
				Imgproc.cvtColor(dstImage, grayImage, Imgproc.COLOR_RGB2GRAY);
				
				Bitmap grayBitmap = Bitmap.createBitmap(grayImage.cols(),  grayImage.rows(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(grayImage, grayBitmap);
				
				Bitmap dithBitmap = floydSteinberg(grayBitmap, tone);
				srcImage.release();
				dstImage.release();
				grayImage.release();
				grayBitmap.recycle();
				
				Bitmap scaleBitmap = null;
				// The dithered result is redrawn onto a white RGB_565 bitmap so its byte layout
				// matches what byteBuffer2Bytes expects.
				scaleBitmap = Bitmap.createBitmap(dithBitmap.getWidth(), dithBitmap.getHeight(),Bitmap.Config.RGB_565);
				Paint	pp = new Paint();
				pp.setDither(false);
				Paint		paint = new Paint();
				paint.setColor(Color.WHITE);
				Canvas canvas = new Canvas();
				canvas.setBitmap(scaleBitmap);
				canvas.drawRect(0, 0, imageWidth, imageHeight, paint);
				
				canvas.drawBitmap(dithBitmap, 0, 0, pp);
				if(dithBitmap.hashCode() != originalBitmap.hashCode()){
					dithBitmap.recycle();
					dithBitmap = null;
				}
				
				ByteBuffer dataRGB = ByteBuffer.allocate(imageWidth * imageHeight * 2);
				scaleBitmap.copyPixelsToBuffer(dataRGB);
				
				LogService.i(TAG, "scaledImage "+ scaleBitmap.getConfig());
								
				if (originalBitmap.hashCode() != scaleBitmap.hashCode()) {
					scaleBitmap.recycle();
					scaleBitmap = null;
				}
				
				dataRGB.position(0);
				prnData = byteBuffer2Bytes( dataRGB.array(), dataRGB.remaining(), imageWidth, imageHeight);
				dataRGB.clear();
				dataRGB = null;
				
				LogService.i(TAG, "prnDataSize : ["+prnData.length+"]");
			}
		}catch(Exception ex){
			LogService.e(TAG, "bitmap2BytesForOpenCV : ", ex);
		}
		
		return	prnData;
	}
	
	public Bitmap floydSteinberg (Bitmap src, int tone) {
		// get original image parameters
		int threshold = tone * 255 /100;
		final int width = src.getWidth();
		final int height = src.getHeight();
		final Bitmap bitmap = Bitmap.createBitmap(width, height, src.getConfig());

		// error matrix
		int[][] error = new int[width][height];
				
		// source image matrix
		int[][] img = new int[height][width];
		int[] dest = new int[width * height];
		// get pixels
		src.getPixels(dest, 0, width, 0, 0, width, height);
		
		for(int y = 0; y < height - 1; y++) {
            src.getPixels(img[y], 0, width, 0, y, width, 1);
        }
		int  quantError = 0;
		// The last row and the first and last columns are skipped, so every neighbour index stays
		// in range. Those edge pixels keep their source values copied into dest.
		for (int y = 0; y < height-1; ++y)
		{
			for (int x = 1; x < width-1; ++x)
			{
				int alpha = img[y][x] >>> 24;
				double red = (img[y][x] >> 16) & 0xFF;
				double green = (img[y][x] >> 8) & 0xFF;
				double blue = img[y][x] & 0xFF;
				// Luminance uses Rec. 709 weights. Pixels darker than the threshold become black,
				// and the signed remainder is spread with the 7/16, 3/16, 5/16, 1/16 weights.
				int luminance = (int) (0.2126 * red + 0.7152 * green + 0.0722 * blue);
								
				if (luminance + error[x][y] < threshold) {
					quantError = luminance + error[x][y];
					luminance = 0x00;
				}
				else {
					quantError = luminance + error[x][y] - 0xFF;
					luminance = 0xFF;
				}
				
				error[x + 1][y] += (7 * quantError) / 16;
				error[x - 1][y + 1] += (3 * quantError) / 16;
				error[x][y + 1] += (5 * quantError) / 16;
				error[x + 1][y + 1] += quantError / 16;
				dest[x + (y * width)] = Color.argb(alpha, luminance, luminance, luminance);
			}
		}
		bitmap.setPixels(dest, 0, width, 0, 0, width, height);
	
		return bitmap;
	}  
	
	private byte[] byteBuffer2Bytes(byte[] data, int length, int width, int height)
	{
		byte[] bytes = new byte[width * height * 4];
		int index = 0;
		int color;
		int red;
		int green;
		int blue;
		
		for ( int i = 0; i < length; i += 2 )
		{
			// Each RGB565 pixel is read with the second byte as the high byte. The 5- and 6-bit
			// fields are moved to the top of a byte and offset to the middle of their step. For
			// example, 0xFFFF becomes 252, 254, 252, and 0x0000 becomes 4, 2, 4.
			color = ((data[i+1] & 0xFF) << 8) | (data[i] & 0xFF);
			red   = ((color & 0xF800) >> 8 ) + 4;
			green = ((color & 0x07e0) >> 3 ) + 2;
			blue  = ((color & 0x001F) << 3 ) + 4;
			bytes[index++] = (byte) red;
			bytes[index++] = (byte) green;
			bytes[index++] = (byte) blue;
			// The output is 4 bytes per pixel (R, G, B, A) with alpha always opaque. Later stages
			// index the data as 4*(x + width*y).
			bytes[index++] = (byte) 0xFF;
		}
		return bytes;
	}	
	
	/**
	 * Converts the RGBA data to gray scale in place, optionally with histogram leveling.
	 */
	private void convertToGray(byte[] bmp_buffer, int width, int height, boolean autoTone)
	{
		int	colorArray[] = new int[256];
	
		LogService.i(TAG, "start to make GRAY SCALE with Auto Leveling");
	
		for(int y=0; y<height; y++)
		{
			for(int x=0; x<width; x++)
			{
				int idx = 4*(x + width*y);
				int red   = (bmp_buffer[idx+0] &0xff);
				int green = (bmp_buffer[idx+1] &0xff);
				int blue  = (bmp_buffer[idx+2] &0xff);
				int y_value = (int)(0.2125*red + 0.7154*green + 0.0721*blue);
				bmp_buffer[idx+0] = (byte)y_value;
				bmp_buffer[idx+1] = bmp_buffer[idx+0];
				bmp_buffer[idx+2] = bmp_buffer[idx+0];
				colorArray[y_value&0xff]++;
			}
		}
		
		//Histogram leveling
		if (autoTone){
			// Histogram leveling maps each gray value to its cumulative count scaled to 0-255.
			// With 100 pixels the scale is 2.55, so a value whose cumulative count is 50 becomes
			// 128.
			final float scale = (float) (255.0 / (width * height)) ;
			for(int i = 1; i < 256; i++) // start to 1
			{
				colorArray[i]+= colorArray[i-1]; 
			}
			
			for(int y=0; y<height; y++){
				for(int x=0; x<width; x++ ){
					int idx = 4*(x + width*y);
					int y_value = bmp_buffer[idx] &0xff;
					byte after = (byte)Math.round(colorArray[y_value] * scale);
					bmp_buffer[idx+0] = after > 255 ? (byte)0xFF : after ;
					bmp_buffer[idx+1] = bmp_buffer[idx+0];
					bmp_buffer[idx+2] = bmp_buffer[idx+0];
				}
			}
		}
		colorArray = null;
		return;
	}
	
	/**
	 * Quantizes the gray scale data and spreads the error with Floyd-Steinberg diffusion.
	 * @param bmp_buffer Gray scale image data (4 bytes per pixel)
	 * @param width Image width in pixels
	 * @param height Image height in pixels
	 * @param quantizedLevel Quantization (1: 2 values, 2: 4 values, 3: 8 values)
	 */
	private void makeDiffusionImageData(byte[] bmp_buffer, int width, int height, int quantizedLevel)
	{
    	int newPixel = 0;
    	int quantError = 0;
    	int offcolor = 0;
    	
    	// Debug
    	LogService.i(TAG, "make_diffusion_image_data: "+quantizedLevel);
    	
		for(int y=0; y<height; y++){
			offcolor = 0;
			for(int x=0; x<width; x++){
				// offcolor is always 0, so only the first byte of each pixel carries the running
				// value and its error. G and B are overwritten with the quantized value at the end
				// of the step.
				int idx = 4*(x + width*y) + offcolor;
				int oldPixel = bmp_buffer[idx] & 0xff;
				switch(quantizedLevel) {
				case 1:
					newPixel = (oldPixel < 128) ? 0x00 : 0xFF;
					break;
				case 2:
					// quantization: 256 -> 4 values
					newPixel = (byte)(oldPixel / 64) * 64 + 32;
					break;
				case 3:
					// quantization: 256 -> 8 values
					newPixel = (byte)(oldPixel / 32) * 32 + 16;
					break;
				default:	// invalid number
					newPixel = (oldPixel < 128) ? 0x00 : 0xFF;
					break;
				}
				// new error
				quantError = oldPixel - newPixel;
					  
				// Assignment
				bmp_buffer[idx] = (byte)newPixel;
				
				// add error
				// Surrounding pixels
				//[X]   7/16	
				// 3/16 5/16 1/16
				//	
				double quantized_value;
				double temp;
				// Each share of the error is clamped to 0-255 before being stored back, so
				// neighbours never wrap around as bytes.
				if ((x+1) < width) {
					quantized_value = (7.0 / 16.0) * quantError;
					int rightPixelIdx = 4*((x+1) + width*y) + offcolor;

					temp = (bmp_buffer[rightPixelIdx] & 0xff) + quantized_value;
					if (temp < 0){
						bmp_buffer[rightPixelIdx] = (byte)0;
					}else if((0 <= temp) && (temp < 255) ){
						bmp_buffer[rightPixelIdx] = (byte)Math.round(temp);
					}else{
						bmp_buffer[rightPixelIdx] = (byte)255;
					}
				}
				if ((y+1)<height ) {
					if ((x-1) >= 0) {
						quantized_value = (3.0 / 16.0) * quantError;
						int lowerLeftPixelIdx = 4*((x-1) + width*(y+1)) + offcolor;
						temp = (bmp_buffer[lowerLeftPixelIdx] & 0xff) + quantized_value;
						if (temp < 0){
							bmp_buffer[lowerLeftPixelIdx] = (byte)0;
						}else if((0 <= temp) && (temp < 255) ){
							bmp_buffer[lowerLeftPixelIdx] = (byte)Math.round(temp);
						}else{
							bmp_buffer[lowerLeftPixelIdx] = (byte)255;
						}
					}
				}
				if ((y+1)<height ) {
					quantized_value = (5.0 / 16.0) * quantError;
					int lowerPixelidx = 4*((x) + width*(y+1)) + offcolor;
					temp = (bmp_buffer[lowerPixelidx] & 0xff) + quantized_value;
					if (temp < 0){
						bmp_buffer[lowerPixelidx] = (byte)0;
					}else if((0 <= temp) && (temp < 255) ){
						bmp_buffer[lowerPixelidx] = (byte)Math.round(temp);
					}else{
						bmp_buffer[lowerPixelidx] = (byte)255;
					}
				}
				
				if ((y+1)<height ) {
					if ((x+1)<width ) {
						quantized_value = (1.0 / 16.0) * quantError;
						int lowerRightPixelidx = 4*((x+1) + width*(y+1)) + offcolor;
						temp = (bmp_buffer[lowerRightPixelidx] & 0xff) + quantized_value;
						if (temp < 0){
							bmp_buffer[lowerRightPixelidx] = (byte)0;
						}else if((0 <= temp) && (temp < 255) ){
							bmp_buffer[lowerRightPixelidx] = (byte)Math.round(temp);
						}else{
							bmp_buffer[lowerRightPixelidx] = (byte)255;
						}
					}
				}
				
				int	pPrnDataIdx = 4*(x + width*y);
				bmp_buffer[offcolor+pPrnDataIdx+0] = (byte)newPixel;  	//Color R
				bmp_buffer[pPrnDataIdx+1] = (byte)newPixel;	//Color G
				bmp_buffer[pPrnDataIdx+2] = (byte)newPixel;	//Color B
			}//end for
		}//end for
	}
	
	/**
	 * Gets the dot to be printed.
	 *
	 * @param r Red level
	 * @param g Green level
	 * @param b Blue Level
	 * @param level Print level
	 *            
	 * @return 1: print 0: blank
	 */
	private byte getMonoDot(byte r, byte g, byte b, int level)
	{
		int iLevel = level * 255 / 100;
		// A dot stays blank only if all three channels are above level*255/100; level 50 gives
		// 127.
		if ((byte2Int(r) > iLevel) && (byte2Int(g) > iLevel)
				&& (byte2Int(b) > iLevel)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Converts the image data into printed image data.
	 *
	 * @param prnData Image to be printed
	 * @param widthOfImage Width of image data in pixel
	 * @param heightOfImage Height of image data in pixel
	 * @param level Dot conversion value
	 * @param mode Dots per line ( 8 / 24 )
	 *            
	 * @return Printed image data
	 */
	private byte[] makeMonoImageData(byte[] prnData, int widthOfImage, int heightOfImage, int level, int mode)
	{
		byte[] afterData = null;
		// A band is mode dots tall, so a 50-dot image in 24-dot mode takes 3 bands. Each band
		// costs 5 header bytes (ESC * m nL nH), then width*(mode/8) data bytes, then 3 feed bytes
		// (ESC J n).
		int bandCount = (heightOfImage / mode) + ((heightOfImage%mode != 0)?1:0);
		int dataSize = ((5 + widthOfImage * (mode/8) + 3) * bandCount);
		
		afterData = new byte[dataSize];
		
		byte[] linebuf = new byte[mode];
		int afterdataOffset = 0;
		int idx;
		
		for (int y = 0; y < heightOfImage; y += mode) {
			// Select bit image mode (ESC *)
			afterData[afterdataOffset++] = 0x1b;
			afterData[afterdataOffset++] = 0x2a;
			
			// 24-dot or 8-dot bit image
			if(mode == MODE_ESC_24DOT){
				afterData[afterdataOffset++] = 0x21;
			}else if(mode == MODE_ESC_8DOT){
				afterData[afterdataOffset++] = 0x01;
			}
			
			afterData[afterdataOffset++] = (byte)(widthOfImage % 256);
			afterData[afterdataOffset++] = (byte)(widthOfImage / 256);
			// One Line
			for (int x = 0; x < widthOfImage; x++) {
				// 8 dots per 1 byte
				for(int i=0; i<mode; i++){
					// Rows past the image bottom are padded with blank dots, so the last band is
					// always full height.
					if(y + i < heightOfImage){
						linebuf[i] = getMonoDot(prnData[idx = 4*(x + widthOfImage*(y + i)) + 0],prnData[idx+1],prnData[idx+2], level);
					}else{
						linebuf[i] = 0;
					}
				}
				// 8 bits (vertical) for each one.
				for(int j=0;j<mode/8;j++){
					// The top dot of each 8-dot group goes in the most significant bit. In 24-dot
					// mode there are three such bytes per column, top to bottom.
					afterData[afterdataOffset++] = (byte) ((linebuf[0 + j*8] == 1 ? 1 << 7 : 0) |
							(linebuf[1 + j*8] == 1 ? 1 << 6 : 0) |
							(linebuf[2 + j*8] == 1 ? 1 << 5 : 0) |
							(linebuf[3 + j*8] == 1 ? 1 << 4 : 0) |
							(linebuf[4 + j*8] == 1 ? 1 << 3 : 0) |
							(linebuf[5 + j*8] == 1 ? 1 << 2 : 0) | 
							(linebuf[6 + j*8] == 1 ? 1 << 1 : 0) | 
							(linebuf[7 + j*8] == 1 ? 1 : 0));
				}
			}
			// Print and feed (ESC J)
			afterData[afterdataOffset++] = 0x1b;
			afterData[afterdataOffset++] = 0x4a;
			// The feed value equals the band height (24 or 8), so the next band starts directly
			// below this one.
			if(mode == MODE_ESC_24DOT){
				afterData[afterdataOffset++] = 0x18;
			}else if(mode == MODE_ESC_8DOT){
				afterData[afterdataOffset++] = 0x08;
			}
		}//end for
		linebuf = null;
		return	afterData;
	}
	
	/**
	 * Converts byte type to int type
	 *
	 * @param n byte data
	 *            
	 * @return converted int data
	 */
	private int byte2Int(byte n) {
		return n & 0xff;
	}

	/**
	 * Converts width in pixel to byte number ( operation for obtaining the number of bytes )
	 *
	 * @param widthOfBitmap Image width in pixel
	 *            
	 * @return Image width in byte
	 */
	private int bytesOfWidth(int widthOfBitmap)
	{
		// Rounds up to whole bytes: 10 pixels take 2 bytes.
		return widthOfBitmap / 8 + ((widthOfBitmap % 8 != 0) ? 1 : 0);
	}

	/**
	 * Converts bitmap data into printable data.
	 *
	 * @param prnData bitmap data
	 * @param widthOfImage Image width in (pixels)
	 * @param heightOfImage Image height in (pixels)
	 * @param level Gradation level
	 * @param hasHeader true to prepend the GS v 0 command header
	 *            
	 * @return bitmap data 
	 */
	private byte[] makeMonoGsvData(
			byte[] prnData, int widthOfImage, int heightOfImage,
			int level, boolean hasHeader)
	{
		byte[] afterData = null;

		// Move to 1 byte every 8 bits
		int	bytesOfWidth = bytesOfWidth(widthOfImage);
		int	dataSize = 0;
		
		if (hasHeader ) {
			dataSize = 8 + bytesOfWidth * heightOfImage;
		} else {
			dataSize =  bytesOfWidth * heightOfImage;
		}
		// Debug
		LogService.i(TAG, "makeMonoGsvData["+prnData.length+"]:"+dataSize);
		afterData = new byte[dataSize];
		int afterdataOffset = 0;
		int idx=0;
		
		if (hasHeader ) {
			afterData[0] = 0x1d;
			afterData[1] = 0x76;
			afterData[2] = 0x30;
			afterData[3] = 0;
			afterData[4] = (byte)(bytesOfWidth % 256);
			afterData[5] = (byte)(bytesOfWidth / 256);
			afterData[6] = (byte)(heightOfImage % 256);
			afterData[7] = (byte)(heightOfImage / 256);
			afterdataOffset = 8;
		}

		int	index = 0;
		for (int y = 0; y < heightOfImage; y++) {
			int shiftbit = 0;
			boolean skip = true;
			// One Line
			for (int x = 0; x < widthOfImage; x++) {
				idx = 4*(x + widthOfImage*y);
				int	printData = 0;
				int	red   = (prnData[idx+0] & 0xff);
				int	green = (prnData[idx+1] & 0xff);
				int	blue  = (prnData[idx+2] & 0xff);
				
				// The threshold is a percentage of 255; level 50 gives 127. A dot is printed if
				// any channel is below it, and level 0 prints every dot.
				int	iLevel = (int)((255.0 * level) / 100.0);
				if (level == 0 || (red < iLevel || green < iLevel || blue < iLevel)) {
					printData = 0x01;
				}
				// Pixels are packed 8 per byte, leftmost in bit 7. With width 10, pixels 0-7 fill
				// byte 0, and pixels 8 and 9 go in bits 7 and 6 of byte 1.
				shiftbit = ((7) - x % 8);
				afterData[afterdataOffset+index] = (byte)((afterData[afterdataOffset + index]&0xFF) | (printData << shiftbit));
				// The byte index advances only after bit 0 is written. A row whose width is not a
				// multiple of 8 is closed by the increment after the loop, so each row always
				// takes bytesOfWidth bytes.
				if (!skip && shiftbit == 0) {
					index++;
					skip = true;
				} else {
					// printdata is increased only when shift is 0x00(shiftvalue).
					skip = false;
				}
			}
			if (!skip) index++;
		}
		return	afterData;
	}

	public void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath, String filename)
	{ 		
		File file = new File(strFilePath); 
		if(!file.exists()) { 
			file.mkdirs(); 
		} 
		// The path and name are joined as plain strings, so strFilePath must end with a separator.
		// Any failure is only printed and is not reported to the caller.
		File fileCacheItem = new File(strFilePath + filename); 
		OutputStream out = null;  
		try { 			
			fileCacheItem.createNewFile(); 			
			out = new FileOutputStream(fileCacheItem); 			 		    
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);  
		} catch (Exception e) {   
			e.printStackTrace(); 
		} finally {   
			try {    
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {    
				e.printStackTrace();   
			}  
		} 
	}
	
	public void SaveBitmapToFileCache(byte[] bitmap, int imageWidth, int imageHeight, String strFilePath, String filename)
	{ 				
		Bitmap	tempbitmap = Bitmap.createBitmap(imageWidth,  imageHeight, Bitmap.Config.ARGB_8888);
		ByteBuffer	buffer = ByteBuffer.wrap(bitmap);
		// The array must hold at least imageWidth*imageHeight*4 bytes in ARGB_8888 layout, or
		// copyPixelsFromBuffer throws.
		tempbitmap.copyPixelsFromBuffer(buffer);
		
		SaveBitmapToFileCache(tempbitmap, strFilePath, filename);
	}

}
