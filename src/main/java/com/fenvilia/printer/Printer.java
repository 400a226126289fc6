package com.fenvilia.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.fenvilia.BXLConst;
import com.fenvilia.printer.builder.BarCodeBuilder;
import com.fenvilia.printer.builder.BitmapBuilder;
import com.fenvilia.printer.builder.CharsetBuilder;
import com.fenvilia.printer.builder.CxImageFactory;
import com.fenvilia.printer.builder.EscapeSequenceBuilder;
import com.caverock.androidsvg.SVG;
import com.fenvilia.services.posprinter.POSPrinterProperties;
import com.fenvilia.util.BXLUtility;
import com.fenvilia.util.LogService;

import java.io.FileInputStream;
import java.nio.ByteBuffer;

import jpos.POSPrinterConst;

/**
 * Base for model-specific printers: it turns UnifiedPOS-style requests into raw command bytes. In
 * page mode, text, barcode, bitmap, line and box output is prefixed with any pending absolute
 * position.
 */
public abstract class Printer implements PrinterCommand {
	private static final String TAG = Printer.class.getSimpleName();

	/**
	 * device name in the printer property file 
	 */
	protected final String deviceName;

	/**
	 * printer property 
	 */
	protected final POSPrinterProperties properties;

	/**
	 * code page
	 */
	protected final String codePage;

	/**
	 * page mode flag
	 */
	private boolean isPageMode = false;


	/**
	 * print command builder based on printer property
	 * @param deviceName device name in the printer property file
	 * @param properties printer property 
	 * @param codePage code page
	 * @param bluetoothDeviceName bluetooth device name
	 */
	public Printer(String deviceName, POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		this.deviceName = deviceName;
		this.properties = properties;
		this.codePage = codePage;

		// These descriptions and the names below are written into the shared properties object, so
		// the last constructed printer's values are what callers read back.
		this.properties.setDeviceControlDescription(String.format("%s UnifiedPOS compatible Control, (C) 2014 BIXOLON", "POSPrinter"));
		this.properties.setDeviceServiceDescription(String.format("%s Printer UnifiedPOS Compatible Service Driver, (c) 2014 BIXOLON", deviceName));
		this.properties.setPhysicalDeviceDescription(String.format("BIXOLON %s Printer, %s Version", deviceName, this.codePage));
		if(deviceName.equals(bluetoothDeviceName)){
			this.properties.setPhysicalDeviceName(deviceName);
		} else{
			this.properties.setPhysicalDeviceName(bluetoothDeviceName);
		}
		this.properties.setRecLineHeight(24);
		
		// Matching is by substring and the first hit wins, so the order of the branches matters.
		// If nothing matches, the character set already in properties is left unchanged.
		if(codePage.indexOf("PC437") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_437_USA_STANDARD_EUROPE);
		} else if(codePage.indexOf("PC737") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_737_GREEK);
		} else if(codePage.indexOf("PC775") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_775_BALTIC);
		} else if(codePage.indexOf("PC850") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_850_MULTILINGUAL);
		} else if(codePage.indexOf("PC852") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_852_LATIN2);
		} else if(codePage.indexOf("PC855") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_855_CYRILLIC);
		} else if(codePage.indexOf("PC857") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_857_TURKISH);
		} else if(codePage.indexOf("PC858") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_858_EURO);
		} else if(codePage.indexOf("PC860") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_860_PORTUGUESE);
		} else if(codePage.indexOf("PC862") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_862_HEBREW_DOS_CODE);
		} else if(codePage.indexOf("PC863") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_863_CANADIAN_FRENCH);
		} else if(codePage.indexOf("PC864") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_864_ARABIC);
		} else if(codePage.indexOf("PC865") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_865_NORDIC);
		} else if(codePage.indexOf("PC866") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_866_CYRILLIC2);
		} else if(codePage.indexOf("PC928") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_928_GREEK);
		} else if(codePage.indexOf("WPC1250") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_1250_CZECH);
		} else if(codePage.indexOf("WPC1251") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_1251_CYRILLIC);
		} else if(codePage.indexOf("WPC1252") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_1252_LATIN1);
		} else if(codePage.indexOf("WPC1253") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_1253_GREEK);
		} else if(codePage.indexOf("WPC1254") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_1254_TURKISH);
		} else if(codePage.indexOf("WPC1255") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_1255_HEBREW_NEW_CODE);
		} else if(codePage.indexOf("WPC1256") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_1256_ARABIC);
		} else if(codePage.indexOf("WPC1257") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_1257_BALTIC);
		} else if(codePage.indexOf("WPC1258") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_1258_VIETNAM);
		} else if(codePage.indexOf("FARSI") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_FARSI);
		} else if(codePage.indexOf("KATAKANA") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_KATAKANA);
		} else if(codePage.indexOf("KHMER") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_KHMER_CAMBODIA);
		} else if(codePage.indexOf("THAI11") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_THAI11);
		} else if(codePage.indexOf("THAI14") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_THAI14);
		} else if(codePage.indexOf("THAI16") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_THAI16);
		} else if(codePage.indexOf("THAI18") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_THAI18);
		} else if(codePage.indexOf("THAI42") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_THAI42);
		} else if(codePage.indexOf("KS5601") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_KS5601);
		} else if(codePage.indexOf("BIG5") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_BIG5);
		} else if(codePage.indexOf("GB2312") >= 0 || codePage.indexOf("GB") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_GB2312);
		} else if(codePage.indexOf("SHIFT-JIS") >= 0 || codePage.indexOf("JIS") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_SHIFT_JIS);
		} else if(codePage.indexOf("TCVN-3(1)") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_TCVN_3_1);
		} else if(codePage.indexOf("TCVN-3(2)") >= 0) {
			this.properties.setCharacterSet(BXLConst.CS_TCVN_3_2);
		}
	}

	public boolean isPageMode() {
		return isPageMode;
	}
	
	/**
	 * get alignment command data
	 * @param alignment 0 : left | 1 : center | 2 : right
	 * @return alignment command data, or null for other values
	 */
	public byte[] getAlignmentData(int alignment) {
		switch (alignment) {
		case BXLConst.ALIGNMENT_LEFT:
			return LEFT_ALIGNMENT;
		case BXLConst.ALIGNMENT_CENTER:
			return CENTER_ALIGNMENT;
		case BXLConst.ALIGNMENT_RIGHT:
			return RIGHT_ALIGNMENT;
		}
		return null;
	}

	/**
	 * get self test command data
	 * @return self test comman data
	 */
	public byte[] getSelfTestData() {
		return EXECUTE_TEST_PRINT_PRINTER_STATUS_PRINTING;
	}

	/**
	 * get print line feed command data 
	 * @return line feed command data
	 */
	public byte[] getLineFeedData() {
		return PRINT_LINE_FEED;
	}

	/**
	 * get the "select character code table command" data
	 * @param characterSet character set
	 * @return command data, or null if the character set has no code table command
	 */
	public byte[] getCharacterSetData(int characterSet) {
		// These keys are the numbers the constructor stores as the character set. A value set here
		// with no case, such as 5601, 6605, 2312 or 8374, gets no table-select command.
		switch(characterSet) {
		case BXLConst.CS_437_USA_STANDARD_EUROPE:	return SELECT_CHARACTER_CODE_TABLE_USA; 		
		case BXLConst.CS_737_GREEK:	return SELECT_CHARACTER_CODE_TABLE_737_GREEK; 			
		case BXLConst.CS_775_BALTIC:	return SELECT_CHARACTER_CODE_TABLE_775_BALTIC; 			
		case BXLConst.CS_850_MULTILINGUAL:	return SELECT_CHARACTER_CODE_TABLE_850_MULTILINGUAL; 		
		case BXLConst.CS_852_LATIN2:	return SELECT_CHARACTER_CODE_TABLE_852_LATIN2; 			
		case BXLConst.CS_855_CYRILLIC:	return SELECT_CHARACTER_CODE_TABLE_855_CYRILLIC; 		
		case BXLConst.CS_857_TURKISH:	return SELECT_CHARACTER_CODE_TABLE_857_TURKISH; 			
		case BXLConst.CS_858_EURO:	return SELECT_CHARACTER_CODE_TABLE_858_EURO; 				
		case BXLConst.CS_860_PORTUGUESE:	return SELECT_CHARACTER_CODE_TABLE_860_PORTUGUESE; 		
		case BXLConst.CS_862_HEBREW_DOS_CODE:	return SELECT_CHARACTER_CODE_TABLE_862_HEBREW_DOS_CODE; 	
		case BXLConst.CS_863_CANADIAN_FRENCH:	return SELECT_CHARACTER_CODE_TABLE_863_CANADIAN_FRENCH; 	
		case BXLConst.CS_864_ARABIC:	return SELECT_CHARACTER_CODE_TABLE_864_ARABIC; 			
		case BXLConst.CS_865_NORDIC:	return SELECT_CHARACTER_CODE_TABLE_865_NORDIC; 			
		case BXLConst.CS_866_CYRILLIC2:	return SELECT_CHARACTER_CODE_TABLE_866_CYRILLIC2; 		
		case BXLConst.CS_928_GREEK:	return SELECT_CHARACTER_CODE_TABLE_928_GREEK; 			
		case BXLConst.CS_1250_CZECH:	return SELECT_CHARACTER_CODE_TABLE_1250_CZECH; 			
		case BXLConst.CS_1251_CYRILLIC:	return SELECT_CHARACTER_CODE_TABLE_1251_CYRILLIC; 		
		case BXLConst.CS_1252_LATIN1:	return SELECT_CHARACTER_CODE_TABLE_1252_LATIN1; 			
		case BXLConst.CS_1253_GREEK:	return SELECT_CHARACTER_CODE_TABLE_1253_GREEK; 			
		case BXLConst.CS_1254_TURKISH:	return SELECT_CHARACTER_CODE_TABLE_1254_TURKISH; 		
		case BXLConst.CS_1255_HEBREW_NEW_CODE:	return SELECT_CHARACTER_CODE_TABLE_1255_HEBREW_NEW_CODE; 
		case BXLConst.CS_1256_ARABIC:	return SELECT_CHARACTER_CODE_TABLE_1256_ARABIC; 			
		case BXLConst.CS_1257_BALTIC:	return SELECT_CHARACTER_CODE_TABLE_1257_BALTIC; 			
		case BXLConst.CS_1258_VIETNAM:	return SELECT_CHARACTER_CODE_TABLE_1258_VIETNAM; 		
		case BXLConst.CS_TCVN_3_1:	return SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE1; 	
		case BXLConst.CS_TCVN_3_2:	return SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE2; 	
		case BXLConst.CS_FARSI:	return SELECT_CHARACTER_CODE_TABLE_FARSI; 				
		case BXLConst.CS_KATAKANA:	return SELECT_CHARACTER_CODE_TABLE_KATAKANA; 			
		case BXLConst.CS_KHMER_CAMBODIA:	return SELECT_CHARACTER_CODE_TABLE_KHMER_CAMBODIA; 		
		case BXLConst.CS_THAI11:	return SELECT_CHARACTER_CODE_TABLE_THAI11; 			  	
		case BXLConst.CS_THAI14:	return SELECT_CHARACTER_CODE_TABLE_THAI14; 			  	
		case BXLConst.CS_THAI16:	return SELECT_CHARACTER_CODE_TABLE_THAI16; 			  	
		case BXLConst.CS_THAI18:	return SELECT_CHARACTER_CODE_TABLE_THAI18; 			  	
		case BXLConst.CS_THAI42:	return SELECT_CHARACTER_CODE_TABLE_THAI42; 			  	
		}
		return null;
	}

	/**
	 * get bar code data
	 * @param barCodeData bar code data 
	 * @param symbology bar code symbology
	 * @param height bar code height
	 * @param width bar code width
	 * @param alignment alignment
	 * @param textPosition HRI position
	 * @param printer {@code Printer} object
	 * @return bar code command data
	 * @throws IllegalArgumentException if arguments are wrong
	 */
	public byte[] getBarCodeData(String barCodeData, int symbology, int height, int width, int alignment, int textPosition, Printer printer) throws IllegalArgumentException {
		BarCodeBuilder barcodeBuilder = new BarCodeBuilder();
		byte[] buffer = barcodeBuilder.getBarCodeData(barCodeData, symbology, height, width, alignment, textPosition, printer);
		// Barcodes, bitmaps, text, lines and boxes all pass through insertPageModePositionData, so
		// a pending page-mode position is consumed by whichever of them is built first.
		return insertPageModePositionData(buffer);
	}
	
	/**
	 * get bitmap data
	 * @param fileName file name
	 * @param width bitmap width
	 * @param alignment align
	 * @param brightness brightness
	 * @param compress compress
	 * @return bitmap command data
	 * @throws IllegalArgumentException if arguments are wrong
	 */
	public byte[] getBitmapData(String fileName, int width, int alignment, int brightness, int compress) throws IllegalArgumentException {
		boolean isCompress = false;
		// Compression is only ever requested outside page mode. In page mode the image is always
		// sent uncompressed, whatever the compress argument is.
		if(!this.isPageMode){
			if(compress == 0){
				isCompress = false;
			}else{
				isCompress = true;
			}
		}
		
		BitmapBuilder bitmapBuilder = new BitmapBuilder();
		byte[] buffer = bitmapBuilder.getBitmapData(fileName, width, alignment, properties.getRecLineWidth(), isCompress, brightness, false);
		return insertPageModePositionData(buffer);
	}
	
	/**
	 * get bitmap data
	 * @param bitmap bitmap data
	 * @param width bitmap width
	 * @param alignment align
	 * @param brightness brightness
	 * @param compress compress
	 * @return bitmap command data
	 */
	public byte[] getBitmapData(Bitmap bitmap, int width, int alignment, int brightness, int compress) {
		LogService.d(TAG, "getBitmapData("+bitmap+", "+width+", "+alignment+", "+brightness+", "+compress+")");
		
		boolean isCompress = false;
		if(!this.isPageMode){
			if(compress == 0){
				isCompress = false;
			}else{
				isCompress = true;
			}
		}
		
		BitmapBuilder bitmapBuilder = new BitmapBuilder();
		byte[] buffer = bitmapBuilder.getBitmapData(bitmap, width, alignment, properties.getRecLineWidth(), isCompress, brightness, false);
		return insertPageModePositionData(buffer);
	}
	
	/**
	 * get bitmap data
	 * @param fileName file name
	 * @param width bitmap width
	 * @param alignment align
	 * @param options bitmap print option
	 * @return bitmap command data
	 * @throws IllegalArgumentException if arguments are wrong
	 * @throws ClassNotFoundException
	 */
	public byte[] getBitmapData(String fileName, int width, int alignment, jpos.POSPrinter.BitmapOptions options)
			throws IllegalArgumentException, ClassNotFoundException {
		// Width must be in 1..recLineWidth. Unlike the other bitmap overloads, this path does not
		// add a page-mode position prefix.
		if((width <= 0) || (width > this.properties.getRecLineWidth()))
		{
			throw new IllegalArgumentException("width parameter is invalid or too big");
		}
		return CxImageFactory.decode(fileName, width, alignment, options);
	}

	/**
	 * get svg bitmap data
	 * @param fileName
	 * @param width
	 * @param alignment
	 * @param brightness
	 * @param compress
	 * @param rotate
	 * @return bitmap command data, or null on failure
	 */
	public byte[] getSvgBitmapData(String fileName, int width, int alignment, int brightness, int compress, int rotate){
		boolean isCompress = false;
		if(!this.isPageMode){
			if(compress == 0){
				isCompress = false;
			}else{
				isCompress = true;
			}
		}
		
		// Any failure, including a missing file, a bad SVG or a zero intrinsic size, is logged and
		// turns into a null return. Callers must check for null.
		try{
			FileInputStream svgFile = new FileInputStream(fileName);
			SVG svg = SVG.getFromInputStream(svgFile);
			Picture picture = svg.renderToPicture();
			
			PictureDrawable pd = new PictureDrawable(picture);
			
			// The bitmap takes the SVG's own intrinsic size. Scaling to the requested width is
			// left to BitmapBuilder.
			Bitmap bitmap = Bitmap.createBitmap(pd.getIntrinsicWidth(), pd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawPicture(pd.getPicture());
			
			BitmapBuilder bitmapBuilder = new BitmapBuilder();
			byte[] buffer = bitmapBuilder.getBitmapData(bitmap, width, alignment, properties.getRecLineWidth(), isCompress, brightness, rotate, true);
			return insertPageModePositionData(buffer);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * get nv image 
	 * @param imageNumber
	 * @param filename
	 * @param width
	 * @param brightness
	 * @return bitmap command data
	 * @throws IllegalArgumentException if arguments are wrong
	 */
	public byte[] getNvImage(int imageNumber, String filename, int width, int brightness) throws IllegalArgumentException {
		BitmapBuilder bitmapBuilder = new BitmapBuilder();
		return bitmapBuilder.getNvImage(imageNumber, filename, width, properties.getRecLineWidth(), brightness);
	}

	/**
	 * get normal data
	 * @param outputData out put data
	 * @return normal command data depends on <code>character set</code> and <code>character encoding</code>
	 */
	public byte[] getNormalData(String outputData) {
		EscapeSequenceBuilder escapeSequenceBuilder = new EscapeSequenceBuilder();
		byte[] buffer = null;
		
		// Farsi
		if(properties.getCharacterSet() == BXLConst.CS_FARSI) {
			escapeSequenceBuilder.setOptReorderForFarsi(properties.getOptReorderForFarsi());
		}
		
		// Character encoding 1 sends UTF-8 and 2 sends UTF-16BE, neither with a table-select
		// command. Any other value encodes with the code page charset and prepends its
		// table-select bytes, which may be null.
		if(properties.getCharacterEncoding() == BXLConst.CE_UTF8){
			buffer = escapeSequenceBuilder.build(outputData, null, "UTF8", null, true);
		} else if(properties.getCharacterEncoding() == BXLConst.CE_UTF16BE){
			buffer = escapeSequenceBuilder.build(outputData, null, "UTF-16BE", null, true);
		} else {
			buffer = escapeSequenceBuilder.build(outputData, CharsetBuilder.getCharset(properties.getCharacterSet()), null,
					getCharacterSetData(properties.getCharacterSet()), (this instanceof UnicodePOSPrinter));
		}
		
		return insertPageModePositionData(buffer);
	}

	/**
	 * get print line command data
	 * @param startX start x position
	 * @param startY start y position
	 * @param stopX stop x position
	 * @param stopY stop y position
	 * @param lineThickness thickness
	 * @return line drawing command data
	 */
	public byte[] getPrintLine(int startX, int startY, int stopX, int stopY, int lineThickness) {
		// PRINT_LINE, startX, startY, stopX, stopY, lineThickness
		ByteBuffer bb = ByteBuffer.allocate(PRINT_LINE.length + 9);
		// Each coordinate is two bytes, low then high. For example, 300 becomes 44, 1 because 300
		// = 1*256 + 44. This holds for 0..65535. Thickness is a single byte.
		bb.put(PRINT_LINE);
		bb.put((byte)(startX%256));
		bb.put((byte)(startX/256));
		bb.put((byte)(startY%256));
		bb.put((byte)(startY/256));
		bb.put((byte)(stopX%256));
		bb.put((byte)(stopX/256));
		bb.put((byte)(stopY%256));
		bb.put((byte)(stopY/256));
		bb.put((byte)(lineThickness));
		return insertPageModePositionData(bb.array());
	}

	/**
	 * get  box drawing command data
	 * @param startX start x position
	 * @param startY start y position
	 * @param stopX stop x position
	 * @param stopY stop y position
	 * @param lineThickness thickness
	 * @return box drawing command data
	 */
	public byte[] getPrintBox(int startX, int startY, int stopX, int stopY, int lineThickness) {
	// PRINT_BOX, startX, startY, stopX, stopY, lineThickness
		ByteBuffer bb = ByteBuffer.allocate(PRINT_BOX.length + 9);
		bb.put(PRINT_BOX);
		bb.put((byte)(startX%256));
		bb.put((byte)(startX/256));
		bb.put((byte)(startY%256));
		bb.put((byte)(startY/256));
		bb.put((byte)(stopX%256));
		bb.put((byte)(stopX/256));
		bb.put((byte)(stopY%256));
		bb.put((byte)(stopY/256));
		bb.put((byte)(lineThickness));
		return insertPageModePositionData(bb.array());
	}

	/**
	 * insert absolute x-position and absolute y-position into byte[]
	 * @param data byte array data
	 * @return byte[]
	 */
	private byte[] insertPageModePositionData(byte[] data) {
		// The buffer is sized for both position commands plus the data, then trimmed to what was
		// actually written.
		if(isPageMode) {
			ByteBuffer bb = ByteBuffer.allocate(PAGE_MODE_SET_ABSOLUTE_PRINT_POSITION.length + 2 + 
					PAGE_MODE_SET_ABSOLUTE_VERTICAL_PRINT_POSITION.length + 2 + data.length);

			// absolute horizontal position, used once
			if(properties.getPageModeHorizontalPosition() != -1 ){
				bb.put(PAGE_MODE_SET_ABSOLUTE_PRINT_POSITION);
				// Two bytes, low then high. For example, a position of 520 gives 8, 2.
				bb.put((byte)(properties.getPageModeHorizontalPosition()%256));
				bb.put((byte)(properties.getPageModeHorizontalPosition()/256));
				properties.setPageModeHorizontalPosition(-1);
			}

			// absolute vertical position, used once
			if(properties.getPageModeVerticalPosition() != -1 ){
				// The horizontal position always precedes the vertical one, and both precede the
				// data.
				bb.put(PAGE_MODE_SET_ABSOLUTE_VERTICAL_PRINT_POSITION);
				bb.put((byte)(properties.getPageModeVerticalPosition()%256));
				bb.put((byte)(properties.getPageModeVerticalPosition()/256));
				properties.setPageModeVerticalPosition(-1);
			}
			bb.put(data);

			return BXLUtility.copyOfRange(bb.array(), 0, bb.position());
		}else{
			return data;
		}
	}

	/**
	 * get clear command data
	 * @return clear command data
	 */
	public byte[] getClearPrintAreaData() {
		return PAGE_MODE_CANCEL_PRINT_DATA;
	}

	/**
	 * get page mode print command data
	 * @param printControl print control 1 : page mode | 2 : none | 3 : form feed | 4 : cancel
	 * @return command data corresponding to print control 
	 */
	public byte[] getPageModePrintData(int printControl){
		// Only 1 enters page mode and returns the select command. 3 and 4 leave page mode. 2 and
		// unknown values return null and do not change the mode.
		switch (printControl) {
		case POSPrinterConst.PTR_PM_PAGE_MODE:
			this.isPageMode = true;
			break;
		case POSPrinterConst.PTR_PM_PRINT_SAVE:
			return null;
		case POSPrinterConst.PTR_PM_NORMAL:
			this.isPageMode = false;
			return FORM_FEED;
		case POSPrinterConst.PTR_PM_CANCEL:
			this.isPageMode = false;
			return PAGE_MODE_CANCEL_PRINT_DATA;
		default:
			return null;
		}
		
		ByteBuffer bb = ByteBuffer.allocate(SELECT_PAGE_MODE.length);
		bb.put(SELECT_PAGE_MODE);
		
		if(bb.position() < SELECT_PAGE_MODE.length){
			return BXLUtility.copyOfRange(bb.array(), 0, bb.position());
		}
		
		return bb.array();
	}

	/**
	 * get page mode print areas
	 * @return command data corresponding to page mode print area
	 */
	public byte[] getPageModePrintArea(){
		// The area is a comma-separated list of numbers, each sent as two bytes, low then high.
		// Eight bytes hold four values. A fifth value overflows the buffer with
		// BufferOverflowException, a non-numeric entry throws NumberFormatException, and fewer
		// values are trimmed.
		if(isPageMode && properties.getPageModePrintArea() != null){
			ByteBuffer bb = ByteBuffer.allocate(PAGE_MODE_SET_PRINT_AREA.length + 8);
			bb.put(PAGE_MODE_SET_PRINT_AREA);
			String printAreas =  properties.getPageModePrintArea();
			
			// Entries are parsed as they stand. Spaces around a comma make Integer.valueOf fail.
			for(String printArea : printAreas.split(",")){
				int position = Integer.valueOf(printArea);
				bb.put((byte)(position%256));
				bb.put((byte)(position/256));
			}

			if(bb.position() < (PAGE_MODE_SET_PRINT_AREA.length + 8)){
				return BXLUtility.copyOfRange(bb.array(), 0, bb.position());	
			}

			return bb.array();
		}
		return null;
	}

	/**
	 * get page mode print direction
	 * @return command data corresponding to page mode print direction
	 */
	public byte[] getPageModePrintDirection(){
		// -1 means no direction is set. Only values 1..4 write a command; any other value yields
		// an empty array rather than null.
		if(isPageMode && properties.getPageModePrintDirection() != -1){
			ByteBuffer bb = ByteBuffer.allocate(PAGE_MODE_SELECT_PRINT_DIRECTION_LEFT_TO_RIGHT.length);

			switch (properties.getPageModePrintDirection()) {
			case POSPrinterConst.PTR_PD_LEFT_TO_RIGHT:
				bb.put(PAGE_MODE_SELECT_PRINT_DIRECTION_LEFT_TO_RIGHT);
				break;
			case POSPrinterConst.PTR_PD_BOTTOM_TO_TOP:
				bb.put(PAGE_MODE_SELECT_PRINT_DIRECTION_BOTTOM_TO_TOP);
				break;
			case POSPrinterConst.PTR_PD_RIGHT_TO_LEFT:
				bb.put(PAGE_MODE_SELECT_PRINT_DIRECTION_RIGHT_TO_LEFT);
				break;
			case POSPrinterConst.PTR_PD_TOP_TO_BOTTOM:
				bb.put(PAGE_MODE_SELECT_PRINT_DIRECTION_TOP_TO_BOTTOM);
				break;
			}

			// This trim only takes effect when no case matched, and it then produces a zero-length
			// array.
			if(bb.position() < PAGE_MODE_SELECT_PRINT_DIRECTION_LEFT_TO_RIGHT.length){
				return BXLUtility.copyOfRange(bb.array(), 0, bb.position());
			}	

			return bb.array();
		}
		return null;
	}

	/**
	 * get LCD display data
	 * @param data LCD display data
	 * @return LCD display command data
	 */
	public byte[] getDisplayData(String data) {
		// getBytes uses the platform default charset, not the printer's code page.
		byte[] dataBytes = data.getBytes();
		int capacity = ENTER_PASS_THROUGH_MODE.length + EXIT_PASS_THROUGH_MODE.length + BCD_DISPLAY_CLEAR.length + dataBytes.length;
		ByteBuffer bb = ByteBuffer.allocate(capacity);
		// Every display command is wrapped in enter and exit pass-through mode, and the display is
		// cleared before the text is written.
		bb.put(ENTER_PASS_THROUGH_MODE);
		bb.put(BCD_DISPLAY_CLEAR);
		bb.put(dataBytes);
		bb.put(EXIT_PASS_THROUGH_MODE);
		return bb.array();
	}

	/**
	 * get LCD display data
	 * @param line line, '1' for the upper line
	 * @param data LCD display data
	 * @return LCD display command data
	 */
	public byte[] getDisplayData(int line, String data) {
		byte[] dataBytes = data.getBytes();
		// line is compared with the character '1', whose value is 49. Passing the integer 1
		// selects the lower line.
		byte[] lineCommand = (line == '1') ? WRITE_STRING_TO_UPPER_LINE : WRITE_STRING_TO_LOWER_LINE;
		int capacity = ENTER_PASS_THROUGH_MODE.length + EXIT_PASS_THROUGH_MODE.length + BCD_DISPLAY_CLEAR.length
				+ lineCommand.length + dataBytes.length;
		ByteBuffer bb = ByteBuffer.allocate(capacity);
		bb.put(ENTER_PASS_THROUGH_MODE);
		bb.put(BCD_DISPLAY_CLEAR);
		bb.put(lineCommand);
		bb.put(dataBytes);
		bb.put(EXIT_PASS_THROUGH_MODE);
		return bb.array();
	}

	/**
	 * get clear LCD display data
	 * @return clear LCD display data
	 */
	public byte[] getDisplayClearData() {
		int capacity = ENTER_PASS_THROUGH_MODE.length + EXIT_PASS_THROUGH_MODE.length + BCD_DISPLAY_CLEAR.length;
		ByteBuffer bb = ByteBuffer.allocate(capacity);
		bb.put(ENTER_PASS_THROUGH_MODE);
		bb.put(BCD_DISPLAY_CLEAR);
		bb.put(EXIT_PASS_THROUGH_MODE);
		return bb.array();
	}

	/**
	 * get cut paper command data 
	 * @param cutPaper cut paper type
	 * @return cut paper data
	 */
	public abstract byte[] getCutPaperData(int cutPaper);

	/**
	 * get LCD bitmap data
	 * @param data LCD bitmap
	 * @param width width
	 * @param height height
	 * @param imageNumber image number
	 * @return LCD bitmap data
	 */
	public byte[] getDisplayBitmapData(Bitmap data, int width, int height, int imageNumber) {
		ByteBuffer bb = null;
		byte[] convertData = null;

		try{
			BitmapBuilder bitmapBuilder = new BitmapBuilder();
			// A conversion failure returns null before any bytes are built.
			convertData = bitmapBuilder.bitmap2printerData(data, width, height, 80, 0, false);
		}catch(RuntimeException e){
			e.printStackTrace();
			return null;
		}

		// The three extra bytes are the image number, the width in bytes and the height.
		int capacity = BCD_IMAGE_STORE.length + 3 + convertData.length+ ENTER_PASS_THROUGH_MODE.length + EXIT_PASS_THROUGH_MODE.length;
		bb = ByteBuffer.allocate(capacity);
		bb.put(ENTER_PASS_THROUGH_MODE);
		bb.put(BCD_IMAGE_STORE);
		bb.put((byte)imageNumber);
		// Width is sent as bytes per row. For example, 128 pixels gives 16. Width, height and
		// image number are each cut to one byte, so values above 255 wrap.
		bb.put((byte)(width/8));
		bb.put((byte)height);
		bb.put(convertData);
		bb.put(EXIT_PASS_THROUGH_MODE);

		return bb.array();
	}

	/**
	 * get LCD bitmap data
	 * @param fileName image file name in device
	 * @param width width
	 * @param height height
	 * @param imageNumber image number
	 * @return LCD bitmap data
	 */
	public byte[] getDisplayBitmapData(String fileName, int width, int height, int imageNumber) {
		byte[] buffer = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The image is decoded at full size with no subsampling, using the 16-bit RGB_565 config
		// to halve memory compared with ARGB_8888.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;

		// Running out of memory while decoding is logged, and the method returns null.
		try{
			Bitmap bitmap = BitmapFactory.decodeFile(fileName, opts);
			buffer = getDisplayBitmapData(bitmap, width, height, imageNumber);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * get LCD image data
	 * @param imageNumber image number
	 * @param xPos x position
	 * @param yPos y position
	 * @return LCD image data
	 */
	public byte[] getDisplayImageData(int imageNumber, int xPos, int yPos) {
		// The three bytes after the command are x, y and image number, in that order, each cut to
		// one byte.
		int capacity = BCD_IMAGE_DISPLAY.length + 3 + ENTER_PASS_THROUGH_MODE.length + EXIT_PASS_THROUGH_MODE.length;
		ByteBuffer bb = ByteBuffer.allocate(capacity);
		bb.put(ENTER_PASS_THROUGH_MODE);
		bb.put(BCD_IMAGE_DISPLAY);
		//xPos
		bb.put((byte)xPos);
		//yPos
		bb.put((byte)yPos);
		//imageNumber
		bb.put((byte)imageNumber);
		bb.put(EXIT_PASS_THROUGH_MODE);

		return bb.array();
	}

	/**
	 * get LCD remove data
	 * @param isAll flag to remove all images
	 * @param imageNumber image number
	 * @return LCD remove data
	 */
	public byte[] getDisplayImageClearData(boolean isAll, int imageNumber) {
		ByteBuffer bb = null;
		int capacity = BCD_IMAGE_REMOVE.length + 1 + ENTER_PASS_THROUGH_MODE.length + EXIT_PASS_THROUGH_MODE.length;
		bb = ByteBuffer.allocate(capacity);
		bb.put(ENTER_PASS_THROUGH_MODE);
		if(isAll){
			bb.put(BCD_IMAGE_REMOVE_ALL);
			bb.put((byte)0x05);
		}else{
			bb.put(BCD_IMAGE_REMOVE);
			//location id
			bb.put((byte)imageNumber);
		}

		bb.put(EXIT_PASS_THROUGH_MODE);
		return bb.array();
	}

	/**
	 * get mark feed command data
	 * @param markFeedType mark feed type
	 * @return mark feed command data
	 */
	public abstract byte[] getMarkFeedData(int markFeedType);

	/**
	 * get pattern command data
	 * @return pattern command data
	 */
	public abstract byte[] getPatternData();

	/**
	 * get open drawer command data
	 * @return open drawer command data
	 */
	public abstract byte[] getOpenDrawerData();

	/**
	 * get smart card read data
	 * @param scReadData data to read smart card data 
	 * @return smart card read data
	 */
	public abstract byte[] getSCReadData(byte[] scReadData);

	/**
	 * get smart card slot data
	 * @param slot smart card slot
	 * @return smart card slot data
	 */
	public abstract byte[] getSCSlotsData(int slot);

	/**
	 * get smart card power up data
	 * @return smart card power up data
	 */
	public abstract byte[] getSCPowerUpData();

	/**
	 * get smart card power down data
	 * @return smart card power down data
	 */
	public abstract byte[] getSCPowerDownData();

	/**
	 * get smart card status data
	 * @return smart card status data
	 */
	public abstract byte[] getSCStatusData();

	/**
	 * get smart card ISO EMV mode data
	 * @param sync ISO / EMV mode
	 * @return smart card ISO EMV mode data
	 */
	public abstract byte[] getSCIsoEmvModeData(int sync);
} // Printer
