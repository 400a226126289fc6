package com.fenvilia.printer.builder;

import com.fenvilia.printer.POSCommand;
import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.printer.charset.Cp864;
import com.fenvilia.printer.charset.Farsi;
import com.fenvilia.printer.charset.Windows1251;
import com.fenvilia.printer.charset.Windows1254;
import com.fenvilia.printer.charset.Windows1256;
import com.fenvilia.util.BXLUtility;
import com.fenvilia.util.LogService;
import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;
import com.ibm.icu.text.Bidi;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpos.POSPrinterConst;

/**
 * Turns text containing ESC| escape sequences into printer bytes. Character width and height
 * persist between sequences and between build calls. A size change therefore stays in force until
 * NORMAL, SINGLE_HIGH_WIDE or another size sequence.
 */
public final class EscapeSequenceBuilder
{
	private static final String TAG = EscapeSequenceBuilder.class.getSimpleName();
	
	/** Escape sequence prefix: Vertical bar */
	private static final String VB = "\\|";
	/** Escape character as string expression */
	private static final String ESC = new String(new byte[]{ 0x1b }) + VB; 
	/** One digit */
	private static final String DIGIT = "[0-9]";
	/** Disable value  */
	private static final String DISABLE = "!";
	/** Zero or more */
	private static final String ANY = "*";
	/** Zero or one */
	private static final String MAYBE = "?";
	/** One or more */
	private static final String ONE_OR_MORE = "+";
	
	/** Paper cut: {ESC}{DIGIT}*P */
	private static final String PAPER_CUT 
	= ESC + DIGIT + ANY + "P";
	/** Feed paper cut: {ESC}{DIGIT}*fP */
	private static final String FEED_PAPER_CUT 
	= ESC + DIGIT + ANY + "fP";
	/** Feed paper cut and stamp: {ESC}{DIGIT}*sP */
	private static final String FEED_PAPER_CUT_STAMP 
	= ESC + DIGIT + ANY + "sP";
	/** Fire stamp: {ESC}sL */
	private static final String FIRE_STAMP 
	= ESC + "sL";
	/** Print bitmap: {ESC}{DIGIT}*B */
	private static final String PRINT_BITMAP 
	= ESC + DIGIT + ANY + "B";
	/** Print top logo: {ESC}tL */
	private static final String PRINT_TOP_LOGO 
	= ESC + "tL";
	/** Print bottom logo: {ESC}bL */
	private static final String PRINT_BOTTOM_LOGO 
	= ESC + "bL";
	/** Feed lines: {ESC}{DIGIT}*lF */
	private static final String FEED_LINES 
	= ESC + DIGIT + ANY + "lF";
	/** Feed units: {ESC}{DIGIT}*uF */
	private static final String FEED_UNITS 
	= ESC + DIGIT + ANY + "uF";
	/** Feed reverse: {ESC}{DIGIT}*rF */
	private static final String FEED_REVERSE 
	= ESC + DIGIT + ANY + "rF";
	/** Pass through embedded data: {ESC}{DIGIT}+E */
	private static final String PASS_THROUGH_EMBEDDED_DATA 
	= ESC + DIGIT + ONE_OR_MORE + "E";
	/** Print in-line barcode: {ESC}{DIGIT}+R */
	private static final String PRINT_IN_LINE_BARCODE 
	= ESC + DIGIT + ONE_OR_MORE + "R";
	/** Print in-line ruled line: {ESC}\*{DIGIT}+dL */
	private static final String PRINT_IN_LINE_RULED_LINE 
	= ESC + "\\*" + DIGIT + ONE_OR_MORE + "dL";
	/** Font typeface selection: {ESC}{DIGIT}+fT */
	private static final String FONT_TYPEFACE_SELECTION 
	= ESC + DIGIT + ONE_OR_MORE + "fT";
	/** Bold ON/OFF: {ESC}!?bC */
	private static final String BOLD 
	= ESC + DISABLE + MAYBE + "bC";
	/** Underline ON/OFF: {ESC}!?{DIGIT}?uC */
	private static final String UNDERLINE 
	= ESC + DISABLE + MAYBE + DIGIT + MAYBE + "uC";
	/** Italic ON/OFF: {ESC}!?iC */
	private static final String ITALIC 
	= ESC + DISABLE + MAYBE + "iC";
	/** Alternate color: {ESC}{DIGIT}*rC */
	private static final String ALTERNATE_COLOR 
	= ESC + DIGIT + ANY + "rC";
	/** Reverse video ON/OFF: {ESC}!?rvC */
	private static final String REVERSE_VIDEO 
	= ESC + DISABLE + MAYBE + "rvC";
	/** Shading: {ESC}{DIGIT}*sC */
	private static final String SHADING 
	= ESC + DIGIT + ANY + "sC";
	/** Single high wide size: {ESC}1C */
	private static final String SINGLE_HIGH_WIDE 
	= ESC + "1C";
	/** Double wide size: {ESC}2C */
	private static final String DOUBLE_WIDE 
	= ESC + "2C";
	/** Double high size: {ESC}3C */
	private static final String DOUBLE_HIGH 
	= ESC + "3C";
	/** Double high wide size: {ESC}4C */
	private static final String DOUBLE_HIGH_WIDE 
	= ESC + "4C";
	/** Scale horizontally: {ESC}{DIGIT}hC */
	private static final String SCALE_HORIZONTALLY 
	= ESC + DIGIT + "hC";
	/** Scale vertically: {ESC}{DIGIT}vC */
	private static final String SCALE_VERTICALLY 
	= ESC + DIGIT + "vC";
	/** RGB color: {ESC}{DIGIT}*fC */
	private static final String RGB_COLOR 
	= ESC + DIGIT + ANY + "fC";
	/** Subscript ON/OFF: {ESC}!?tbC */
	private static final String SUB_SCRIPT 
	= ESC + DISABLE + MAYBE + "tbC";
	/** Superscript ON/OFF: {ESC}!?tpC */
	private static final String SUPER_SCRIPT 
	= ESC + DISABLE + MAYBE + "tpC";
	/** Center alignment: {ESC}cA */
	private static final String CENTER 
	= ESC + "cA";
	/** Right justification: {ESC}rA */
	private static final String RIGHT_JUSTIFY 
	= ESC + "rA";
	/** Left justification: {ESC}lA */
	private static final String LEFT_JUSTIFY 
	= ESC + "lA";
	/** Double strike ON/OFF: {ESC}!?{DIGIT}*stC */
	private static final String STRIKE_THROUGH 
	= ESC + DISABLE + MAYBE + DIGIT + ANY + "stC";
	/** Character font A: {ESC}aM */
	private static final String FONT_A
	= ESC + "aM";
	/** Character font B: {ESC}bM */
	private static final String FONT_B 
	= ESC + "bM";
	/** Character font C: {ESC}cM */
	private static final String FONT_C 
	= ESC + "cM";
	/** Character font D: {ESC}dM */
	private static final String FONT_D 
	= ESC + "dM";
	/** Normal Size: {ESC}N */
	private static final String NORMAL 
	= ESC + "N";
	//-----------------------------------------------------------------------------
	/**
	 * [Escape Command] Pattern
	 */
	private static final String PATTERN
	= "("+PAPER_CUT+")"					+"|"
	+ "("+FEED_PAPER_CUT+")"			+"|"
	+ "("+FEED_PAPER_CUT_STAMP+")"		+"|"
	+ "("+FIRE_STAMP+")"				+"|"
	+ "("+PRINT_BITMAP+")"				+"|"
	+ "("+PRINT_TOP_LOGO+")"			+"|"
	+ "("+PRINT_BOTTOM_LOGO+")"			+"|"
	+ "("+FEED_LINES+")"					+"|"
	+ "("+FEED_UNITS+")"					+"|"
	+ "("+FEED_REVERSE+")"				+"|"
	+ "("+PASS_THROUGH_EMBEDDED_DATA+")"	+"|"
	+ "("+PRINT_IN_LINE_BARCODE+")"		+"|"
	+ "("+PRINT_IN_LINE_RULED_LINE+")"	+"|"
	+ "("+FONT_TYPEFACE_SELECTION+")"	+"|"
	+ "("+BOLD+")"						+"|"
	+ "("+UNDERLINE+")"					+"|"
	+ "("+ITALIC+")"						+"|"
	+ "("+ALTERNATE_COLOR+")"			+"|"
	+ "("+REVERSE_VIDEO+")"				+"|"
	+ "("+SHADING+")"					+"|"
	+ "("+SINGLE_HIGH_WIDE+")"			+"|"
	+ "("+DOUBLE_WIDE+")"				+"|"
	+ "("+DOUBLE_HIGH+")"				+"|"
	+ "("+DOUBLE_HIGH_WIDE+")"			+"|"
	+ "("+SCALE_HORIZONTALLY+")"			+"|"
	+ "("+SCALE_VERTICALLY+")"			+"|"
	+ "("+RGB_COLOR+")"					+"|"
	+ "("+SUB_SCRIPT+")"					+"|"
	+ "("+SUPER_SCRIPT+")"				+"|"
	+ "("+CENTER+")"						+"|"
	+ "("+RIGHT_JUSTIFY+")"				+"|"
	+ "("+LEFT_JUSTIFY+")"				+"|"
	+ "("+STRIKE_THROUGH+")"				+"|"
	+ "("+FONT_A+")"						+"|"
	+ "("+FONT_B+")"						+"|"
	+ "("+FONT_C+")"						+"|"
	+ "("+FONT_D+")"						+"|"
	+ "("+NORMAL+")";
	//-----------------------------------------------------------------------------
	private int characterWidth;
	/**
	 * Width lives in the upper nibble (0, 16..112) and height in the lower nibble (0..7). Their
	 * sum is the size byte, so ESC|3hC followed by ESC|2vC gives 32 + 1 = 33.
	 */
	private int characterHeight;
	
	/*
	 * Input mode: normal text path or Farsi conversion
	 */
	private boolean inputNormal = false; 
	private boolean inputFarsi = false; 
	private byte[] strPtrData = null;
	
	public byte[] getPtrData() {
		return strPtrData;
	}
	
	public void setPtrData(byte[] strPtrData) {
		this.strPtrData = strPtrData;
	}
	
	/**
	 * Zero selects FarsiBuilderforEng for the whole tail; any other value selects line-by-line
	 * FarsiBuilder conversion.
	 */
	private int optReorderForFarsi = 0;
	public int getOptReorderForFarsi() {
		return optReorderForFarsi;
	}

	public void setOptReorderForFarsi(int optReorderForFarsi) {
		this.optReorderForFarsi = optReorderForFarsi;
	}

	/**
	 * Converts text with escape sequences into printer data
	 * @param srcStr Source text
	 * @param charset character set
	 * @param encoding name of the encoding of print data
	 * @param charsetCommand Command of character set
	 * @param isUnicodePOSPrinter whether the printer supports Unicode
	 * @return Print data byte code
	 */
	public byte[] build(String srcStr, Charset charset, String encoding, byte[] charsetCommand, boolean isUnicodePOSPrinter)
	{
		// Cp864 or Windows1256 on a non-Unicode printer takes the Arabic path, with both flags
		// false. Farsi on a non-Unicode printer takes the normal path with inputFarsi set.
		// Everything else, including a null charset, takes the plain normal path.
		if ( ((charset instanceof Cp864) || (charset instanceof Windows1256)) 
				&& !isUnicodePOSPrinter) {
			inputFarsi = false;
			inputNormal = false; 
		} else {
			if ((charset instanceof Farsi) && !isUnicodePOSPrinter)  {
				inputFarsi = true;
				inputNormal = true;
			} else {
				inputNormal = true;
				inputFarsi = false; 

			}
		}
		
		if (inputNormal) {
			Pattern pattern = Pattern.compile(PATTERN);
			Matcher matcher = pattern.matcher(srcStr);
			LogService.d(TAG, "groupCount: "+matcher.groupCount());
	
			StringBuffer buffer = new StringBuffer();
			if(charsetCommand != null) {
				buffer.append(new String(charsetCommand));
			}
			LinkedList<byte[]> list = new LinkedList<byte[]>();
			byte[] data = null;
			int prevIndex = 0;
			int nextIndex = 0;
			int length = 0;
			
			int cnt=0;
			int pos = 0;
			while (matcher.find()){
				prevIndex = matcher.start();
				nextIndex = matcher.end();
				String action = srcStr.substring(prevIndex, nextIndex);
				LogService.d(TAG, "action: "+action + "("+prevIndex+", "+nextIndex+")");
				
				/* Escape sequence to printer command */
				String cmd = getPrinterCommand(action);
				// A null command leaves the sequence in place. pos is not advanced, so list keeps
				// it as text, and a later appendReplacement copies it into buffer as text.
				// quoteReplacement is needed because command bytes can contain '$' or '\', which
				// appendReplacement would otherwise read as group references.
				if(cmd != null) {
					//-- Command --
					matcher.appendReplacement(buffer, Matcher.quoteReplacement(cmd));
					//-- Text --
					String text = srcStr.substring(pos, prevIndex);
					// An unknown encoding name falls back to the platform default charset.
					if (encoding == null) {
						try {
							data = text.getBytes();
						} catch (NullPointerException e) {
							data = text.getBytes();
						} finally {
							list.add(data);
							length += data.length;
						}
					}else{
						try {
							data = text.getBytes(encoding);
						} catch (NullPointerException e) {
							data = text.getBytes();
						} catch (UnsupportedEncodingException e) {
							data = text.getBytes();
						} finally {
							list.add(data);
							length += data.length;
						}
					}
					//-- Command --
					data = cmd.getBytes();
					list.add(data);
					length += data.length;
					//-----------
					pos = nextIndex;
				}
				LogService.v(TAG, "["+(++cnt)+"] buffer: "+buffer);
			}
			
			//----- Text -----
			if(pos < srcStr.length()) {
				// The tail starts after the last sequence that became a command, so an unsupported
				// sequence after it stays as text. In Farsi mode the tail stays out of buffer,
				// because the Farsi branch below converts it separately. With no command pos is 0,
				// so the whole string is the tail.
				if (!inputFarsi)
					buffer.append(srcStr.substring(pos, srcStr.length()));
				String text = srcStr.substring(pos, srcStr.length());
				if(encoding == null) {
					try {
						data = text.getBytes();
					} catch (NullPointerException e) {
						data = text.getBytes();
					} finally {
						list.add(data);
						length += data.length;
					}
				}else{
					try {
						data = text.getBytes(encoding);
					} catch (NullPointerException e) {
						data = text.getBytes();
					} catch (UnsupportedEncodingException e) {
						data = text.getBytes();
					} finally {
						list.add(data);
						length += data.length;
					}
				}
				LogService.v(TAG, "["+(++cnt)+"] buffer: "+buffer);
			}
			
			if(charset != null) {
				if(charset instanceof Farsi) {
					String text = srcStr.substring(pos, srcStr.length());
					byte[] firstData = buffer.toString().getBytes();
					// firstData holds the charset command, the commands and the text before the
					// last sequence, encoded with the platform default charset. The capacity
					// leaves two bytes per tail character for the Farsi conversion.
					ByteBuffer byteBuffer = ByteBuffer.allocate(firstData.length + (2 * text.length()));
					String[] strArr = null;

					byteBuffer.put(firstData);
					// A non-zero option converts each line with FarsiBuilder and joins the lines
					// with 0x0A; trailing newlines are kept as empty last lines. Zero converts the
					// whole tail at once with FarsiBuilderforEng.
					if (optReorderForFarsi != 0) {
						strArr = text.split("\n", -1);
						if (strArr != null) {
							for (int i = 0; i < strArr.length; ++i) {
								byteBuffer.put(FarsiBuilder.UnicodeToIran(strArr[i]));
								if (i != strArr.length - 1)	//if it's last line, do not add "\n" at last
									byteBuffer.put((byte)0x0A);
							}

						} else {
							byteBuffer.put(FarsiBuilder.UnicodeToIran(text));
						}
					} else {
						byteBuffer.put(FarsiBuilderforEng.UnicodeToIranforEng(text));
					}
					
					// Only the written part of the buffer is returned.
					return BXLUtility.copyOfRange(byteBuffer.array(), 0, byteBuffer.position());
				} else if (charset instanceof Windows1251) {
					String text = buffer.toString();
					String tmpStr = "";
					char tmpChar;
					ByteBuffer byteBuffer = ByteBuffer.allocate(2 * text.length());	
					for(int i=0;i<text.length();++i) {
						tmpChar = text.charAt(i);
						// These four characters bypass the charset and go out as their UTF-16
						// value, high byte first: U+04AE becomes 0x04 0xAE. The capacity of two
						// bytes per character covers this case.
						if (tmpChar == 0x4AE)	{		//Cyrillic capital straight U: written as raw 2 bytes
							byteBuffer.put((byte)((tmpChar >>> 8) & 0x000000FF));
							byteBuffer.put((byte)(tmpChar & 0x000000FF));
						} else if (tmpChar == 0x4AF) {	//Cyrillic small straight u
							byteBuffer.put((byte)((tmpChar >>> 8) & 0x000000FF));
							byteBuffer.put((byte)(tmpChar & 0x000000FF));
						} else if (tmpChar == 0x4E8) { //Cyrillic capital barred O
							byteBuffer.put((byte)((tmpChar >>> 8) & 0x000000FF));
							byteBuffer.put((byte)(tmpChar & 0x000000FF));
						} else if (tmpChar == 0x4E9) {	//Cyrillic small barred o
							byteBuffer.put((byte)((tmpChar >>> 8) & 0x000000FF));
							byteBuffer.put((byte)(tmpChar & 0x000000FF));
						} else {
							tmpStr = String.format("%c", (int)tmpChar);
							byteBuffer.put(tmpStr.getBytes(charset));
						}
					} 

					return BXLUtility.copyOfRange(byteBuffer.array(), 0, byteBuffer.position());
				} else if (charset instanceof Windows1254) {
					String text = buffer.toString();
					String tmpStr = "";
					char tmpChar;
					ByteBuffer byteBuffer = ByteBuffer.allocate(2 * text.length());	
					for(int i=0;i<text.length();++i) {
						tmpChar = text.charAt(i);
						// U+018F becomes 0x01 0x8F and U+0259 becomes 0x02 0x59. Every other
						// character is encoded one at a time with the charset.
						if (tmpChar == 0x18F)	{		//Latin capital schwa: written as raw 2 bytes
							byteBuffer.put((byte)((tmpChar >>> 8) & 0x000000FF));
							byteBuffer.put((byte)(tmpChar & 0x000000FF));
						} else if (tmpChar == 0x259) {	//Latin small schwa
							byteBuffer.put((byte)((tmpChar >>> 8) & 0x000000FF));
							byteBuffer.put((byte)(tmpChar & 0x000000FF));
						} else {
							tmpStr = String.format("%c", (int)tmpChar);
							byteBuffer.put(tmpStr.getBytes(charset));
						}
					} 

					return BXLUtility.copyOfRange(byteBuffer.array(), 0, byteBuffer.position());
				} else {
					return buffer.toString().getBytes(charset);
				}
			} else {
				// length is the sum of all chunks in list, so the buffer is filled exactly and
				// array() has no spare bytes.
				ByteBuffer byteBuffer = ByteBuffer.allocate(length);
				for (byte[] tmp : list) {
					byteBuffer.put(tmp);
				}
				return byteBuffer.array();
			}
		} else { //Arabic code pages
			// The text between sequences is shaped and put in visual order piece by piece, and
			// each sequence stays whole where it stands. Every position below refers to the
			// reordered string.
			Pattern pattern = Pattern.compile(PATTERN);
			Matcher sequences = pattern.matcher(srcStr);
			StringBuffer ordered = new StringBuffer();
			int textStart = 0;
			while (sequences.find()) {
				ordered.append(reorderArabic(srcStr.substring(textStart, sequences.start()))).append(sequences.group());
				textStart = sequences.end();
			}
			srcStr = ordered.append(reorderArabic(srcStr.substring(textStart))).toString();

			// MAX_VALUE marks that no sequence was found. In that case endEscapePos stays 0.
			int	startEscapePos = Integer.MAX_VALUE;
			int endEscapePos = 0;

			Matcher matcher = pattern.matcher(srcStr);

			while (matcher.find()){
				if (startEscapePos == Integer.MAX_VALUE)
					startEscapePos = matcher.start();
				endEscapePos = matcher.end();
			}

			String srcSyntex = null;
			byte[] test = new byte[2];
			
			// Here the two characters after the last sequence are checked. When they are '|' then
			// ESC, which is the prefix in reversed order, that pair is removed and an ESC| is
			// placed at the front of the string.
			if (srcStr.length() >= endEscapePos + 2) {
				test = srcStr.substring(endEscapePos, endEscapePos + 2).getBytes();
				if ((test[0] == '|') && (test[1] == 0x1b)) {	//|, ESC
					srcSyntex = new String(new byte[]{ 0x1b, (byte)('|') });
					srcSyntex = srcSyntex + srcStr.substring(0, endEscapePos); //ESC, |, Syntex
					srcSyntex = srcSyntex + srcStr.substring(endEscapePos + 2, srcStr.length()); //ESC, |, Syntex 
				} else if ((test[0] == 'N') && (test[1] == '|')) {	//N, |
					srcSyntex = new String(new byte[]{ 0x1b, (byte)('|') });
					srcSyntex = srcSyntex + srcStr.substring(0, 1); //ESC, |, Syntex
					srcSyntex = srcSyntex + srcStr.substring(endEscapePos + 3, srcStr.length()); //ESC, |, Syntex 
				} else {
					srcSyntex = srcStr;
				}
			} else {
				srcSyntex = srcStr;
			}

			pattern = Pattern.compile(PATTERN);
			matcher = pattern.matcher(srcSyntex);
			LogService.d(TAG, "groupCount: "+matcher.groupCount());
			// The text before the first sequence is measured again in srcSyntex, whose
			// positions differ from srcStr's when the prefix was moved to the front.
			startEscapePos = Integer.MAX_VALUE;

			StringBuffer buffer = new StringBuffer();
			if(charsetCommand != null) {
				buffer.append(new String(charsetCommand));
			}
			LinkedList<byte[]> list = new LinkedList<byte[]>();
			byte[] data = null;
			int prevIndex = 0;
			int nextIndex = 0;
			int length = 0;

			int cnt=0;
			int pos = 0;
			while (matcher.find()){
				prevIndex = matcher.start();
				nextIndex = matcher.end();
				if (startEscapePos == Integer.MAX_VALUE)
					startEscapePos = prevIndex;
				String action = srcSyntex.substring(prevIndex, nextIndex);
				LogService.d(TAG, "action: "+action + "("+prevIndex+", "+nextIndex+")");
				
				/* Escape sequence to printer command */
				String cmd = getPrinterCommand(action);
				// The text between two commands goes into buffer before the second one. The text
				// before the first command is added after all of them, below.
				if(cmd != null) {
					String text = srcSyntex.substring(pos, prevIndex);
					if (pos > 0)
						buffer.append(text);	//Text.
					//-- Command --
					buffer.append(cmd);
					if (encoding == null ){ 
						try {
							data = text.getBytes();
						} catch (NullPointerException e) {
							data = text.getBytes();
						} finally {
							list.add(data);
							length += data.length;
						}
					} else{
						try {
							data = text.getBytes(encoding);
						} catch (NullPointerException e) {
							data = text.getBytes();
						} catch (UnsupportedEncodingException e) {
							data = text.getBytes();
						} finally {
							list.add(data);
							length += data.length;
						}
					}
					//-- Command --
					data = cmd.getBytes();
					list.add(data);
					length += data.length;
					//----------------
					pos = nextIndex;
				}
				LogService.v(TAG, "["+(++cnt)+"] buffer: "+buffer);
			}

			if (nextIndex <= srcSyntex.length()) {
				// The final buffer order is: charset command, the commands with the text between
				// them, the text before startEscapePos, then the text after the last command (an
				// unsupported sequence after it stays as text), or after the last sequence when
				// none became a command.
				String text = srcSyntex.substring((pos > 0) ? pos : nextIndex, srcSyntex.length());
				if ((startEscapePos != 0) && (startEscapePos != Integer.MAX_VALUE) )
				buffer.append(srcSyntex.substring(0, startEscapePos));	//Escape sequence.
				
				buffer.append(text);	//Text.
				LogService.v(TAG, "["+(++cnt)+"] buffer: "+buffer);
				LogService.v(TAG, "buffer.toString() : " + buffer.toString());
			}

			if(charset != null) {
				return buffer.toString().getBytes(charset);
			} else {
				ByteBuffer byteBuffer = ByteBuffer.allocate(length); 
				for (byte[] tmp : list) {
					byteBuffer.put(tmp);
				}
				return byteBuffer.array();
			}
		}
	}
	
	 /**
	  * Turns logical Arabic text into visual order with shaped letters, then into IBM-864
	  * characters.
	  */
	 private static String reorderArabic(String value) {
	    
	    // Letters are replaced by their contextual presentation forms before reordering. If
	    // shaping fails, the input comes back unchanged, neither shaped nor reordered.
	    ArabicShaping shaper = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);
	    String shaped = null;
	    try {
	      shaped = shaper.shape(value);
	    } catch (ArabicShapingException e) {
	    	LogService.e(TAG, "reorderArabic", e);
	      return value;
	    }
	    Bidi bidi = new Bidi();
	    // Paragraph level 1 makes the base direction right-to-left. DO_MIRRORING swaps paired
	    // characters such as brackets in the visual output.
	    bidi.setPara(shaped, (byte) 1, null);	//right-to-left paragraph level
	    
	    String reordered = bidi.writeReordered(Bidi.DO_MIRRORING);
	     
	    try { 
	    	// convertToCP864 parses the bytes as UTF-8 sequences, so this relies on getBytes()
	    	// yielding UTF-8. Its output is read back as IBM-864. On any failure the reordered
	    	// text is returned without conversion.
	    	reordered = new String(convertToCP864(reordered.getBytes()), Charset.forName("IBM-864")); 
	    } catch(Exception e) { 
	    	e.printStackTrace(); 
	    } 
	    return reordered;
	}
	 
	 /**
	  * Maps UTF-8 encoded Arabic presentation forms (0xEF 0xBA xx / 0xEF 0xBB xx)
	  * to CP864 codes. The table is indexed by (xx + 0x80), plus 0x40 for 0xEF 0xBB.
	  */
	 private static byte[] convertToCP864(byte[] src) { 
			byte[] cp864 = {(byte)0xc1, (byte)0xc2, (byte)0xa2, (byte)0xc3, (byte)0xa5, (byte)0xc4, (byte)0xc4, (byte)0xc7,
			 (byte)0xa8, (byte)0xe9, (byte)0xf5, (byte)0xc6, (byte)0xc6, (byte)0xc7, (byte)0xa8, (byte)0xa9,
			 (byte)0xa9, (byte)0xc8, (byte)0xc8, (byte)0xc9, (byte)0xc9, (byte)0xaa, (byte)0xaa, (byte)0xca,
			 (byte)0xca, (byte)0xab, (byte)0xab, (byte)0xcb, (byte)0xcb, (byte)0xad, (byte)0xad, (byte)0xcc,
			 
			 (byte)0xcc, (byte)0xae, (byte)0xae, (byte)0xcd, (byte)0xcd, (byte)0xaf, (byte)0xaf, (byte)0xce,
			 (byte)0xce, (byte)0xcf, (byte)0xcf, (byte)0xd0, (byte)0xd0, (byte)0xd1, (byte)0xd1, (byte)0xd2,
			 (byte)0xd2, (byte)0xbc, (byte)0xbc, (byte)0xd3, (byte)0xd3, (byte)0xbd, (byte)0xbd, (byte)0xd4,
			 (byte)0xd4, (byte)0xbe, (byte)0xbe, (byte)0xd5, (byte)0xd5, (byte)0xeb, (byte)0xeb, (byte)0xd6,
			 
			 (byte)0xd6, (byte)0xd7, (byte)0xd7, (byte)0xd7, (byte)0xd7, (byte)0xd8, (byte)0xd8, (byte)0xd8,
			 (byte)0xd8, (byte)0xdf, (byte)0xc5, (byte)0xd9, (byte)0xec, (byte)0xee, (byte)0xed, (byte)0xda,
			 (byte)0xf7, (byte)0xba, (byte)0xba, (byte)0xe1, (byte)0xe1, (byte)0xf8, (byte)0xf8, (byte)0xe2,
			 (byte)0xe2, (byte)0xfc, (byte)0xfc, (byte)0xe3, (byte)0xe3, (byte)0xfb, (byte)0xfb, (byte)0xe4,
			 
			 (byte)0xe4, (byte)0xef, (byte)0xef, (byte)0xe5, (byte)0xe5, (byte)0xf2, (byte)0xf2, (byte)0xe6,
			 (byte)0xe6, (byte)0xf3, (byte)0xe7, (byte)0xe7, (byte)0xf4, (byte)0xe8, (byte)0xe8, (byte)0xe9,
			 (byte)0xf5, (byte)0xfd, (byte)0xf6, (byte)0xea, (byte)0xea, (byte)0xf9, (byte)0xfa, (byte)0x99,
			 (byte)0x9a, (byte)0x9d, (byte)0x9e, (byte)0x9d, (byte)0x9e};
				
			// Each multibyte sequence shrinks to one output byte, so idx never passes i and
			// src.length is always enough room. Only the idx bytes written are returned.
			byte[] newSrc = new byte[src.length];
			byte value = 0;
			int code = 0;
			int idx = 0;	//dest idx

			for(int i=0;i<src.length;++i) {
				// The lead byte is dropped and the second byte plus 0x10 becomes the output byte,
				// so 0xD9 0x84 gives 0x94.
				if (src[i] == (byte)0xd9) {	//2-byte UTF-8 sequence starting with 0xd9
					i++;
					value = (byte)(src[i] + 0x10);
				} else if (src[i] == (byte)0xef) {
					i++;	//3-byte UTF-8 sequence (presentation forms)
					value = src[i+1];	//just copy 3rd byte value

					if (src[i] == (byte)0xb9) {	//0xefb9xx ==> 0x7d
						value = 0x7d;
					} else {
						// The third byte is signed, so 0x80..0xBF gives indexes 0..63 in the first
						// half. For example 0xEF 0xBA 0x8D gives 128 - 115 = 13, and 0xEF 0xBB
						// 0x8D gives 13 + 0x40 = 77.
						code = 0x80 + value;
						if (src[i] == (byte)0xbb) {	//0xefbbxx --> second half of the table
							code += 0x40;	
						}

						value = cp864[code];
					}
					i++;
				} else {
					value = src[i];   
				} 

				newSrc[idx] = value;
				idx++;
			}

			return BXLUtility.copyOfRange(newSrc, 0, idx);
	 }
	 
	/**
	 * Escape Sequence to the corresponding printer command
	 * Get printer command from escape sequence.
	 * @param action Escape sequence
	 * @return printer command
	 */
	private String getPrinterCommand(String action)
	{
		// Returns null for sequences that match but have no command here, such as stamp, logos,
		// italic or color, and for digits that fail to parse. The caller then keeps the sequence
		// as text.
		LogService.d(TAG, "getPrinterCommand : "+action);
		
		if(Pattern.matches(PAPER_CUT, action)) {
			//-- Paper Cut --
			int n = 0;
			try {
				// The digits sit between "ESC|" and the final 'P'. ESC|100P reads 100 and gives a
				// full cut; any other number gives a partial cut. ESC|P has no digits, so parseInt
				// throws and null is returned.
				n = Integer.parseInt(action.substring(2, action.length() - 1));
				if(n == POSPrinterConst.PTR_CP_FULLCUT) {
					return new String(POSCommand.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_FULL_CUT_BS);
				} else {
					return new String(POSCommand.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT_BS);
				}
			} catch (NumberFormatException e) {
				LogService.e(TAG, "getPrinterCommand", e);
				return null;
			}
		} else if(Pattern.matches(FEED_PAPER_CUT, action)) {
			//-- Paper Feed and Cut --
			int n = 0;
			try {
				// The trailing "fP" is dropped, so ESC|100fP reads 100.
				n = Integer.parseInt(action.substring(2, action.length() - 2));
				if(n == POSPrinterConst.PTR_CP_FULLCUT) {
					return new String(POSCommand.SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_FULL_CUT_BS);
				} else {
					return new String(POSCommand.SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_PARTIAL_CUT_BS);
				}
			} catch (NumberFormatException e) {
				LogService.e(TAG, "FEED_PAPER_CUT", e);
				return null;
			}
		} else if(Pattern.matches(FEED_PAPER_CUT_STAMP, action)) {

		} else if(Pattern.matches(FIRE_STAMP, action)) {
			
		} else if(Pattern.matches(PRINT_BITMAP, action)) {
			int imageNumber = 0;
			try {
				// The digits before 'B' are read and zero-padded to two places: ESC|7B gives "07",
				// ESC|12B gives "12". ESC|B throws, so null is returned.
				imageNumber = Integer.parseInt(action.substring(2, action.length() - 1));
				String commandString = new String(PrinterCommand.PRINT_SPECIFIED_NV_GRAPHICS_DATA);
				commandString += String.format("%02d", imageNumber);
				return commandString + new String(PrinterCommand.PRINT_SPECIFIED_NV_FOOTER);
			} catch (NumberFormatException e) {
				LogService.e(TAG, "PRINT_BITMAP", e);
				return null;
			}
		} else if(Pattern.matches(PRINT_TOP_LOGO, action)) {
			
		} else if(Pattern.matches(PRINT_BOTTOM_LOGO, action)) {
			
		} else if(Pattern.matches(FEED_LINES, action)) {
			// The default of 1 stays when no digits are given, so ESC|lF feeds one line. ESC|0lF
			// returns an empty string, which removes the sequence and produces no output.
			int n=1;
			try {
				n = Integer.parseInt(action.substring(2, action.length() - 2));
			} catch (NumberFormatException e) {
				LogService.e(TAG, "FEED_LINES", e);
			}
			String commandString = "";
			for(int i=0;i<n;i++) {
				commandString += new String(PrinterCommand.PRINT_LINE_FEED);
			}
			return commandString;
		} else if(Pattern.matches(FEED_UNITS, action)) {
			
		} else if(Pattern.matches(FEED_REVERSE, action)) {
			
		} else if(Pattern.matches(PASS_THROUGH_EMBEDDED_DATA, action)) {
			
		} else if(Pattern.matches(PRINT_IN_LINE_BARCODE, action)) {
			
		} else if(Pattern.matches(PRINT_IN_LINE_RULED_LINE, action)) {
			
		} else if(Pattern.matches(FONT_TYPEFACE_SELECTION, action)) {
			
		} else if(Pattern.matches(BOLD, action)) {
			// A '!' right after ESC| means off.
			if(action.charAt(2) == '!') {
				//-- Bold off --
				return new String(PrinterCommand.TURN_EMPHASIZED_MODE_OFF);
			} else {
				//-- Bold on --
				return new String(PrinterCommand.TURN_EMPHASIZED_MODE_ON);
			}
		} else if(Pattern.matches(UNDERLINE, action)) {
			// Any digit before uC is ignored; turning underline on always selects the 2-dot
			// underline.
			if(action.charAt(2) == '!') {
				return new String(PrinterCommand.TURN_UNDERLINE_MODE_OFF);
			} else {
				//-- Underline on --
				return new String(PrinterCommand.TURN_UNDERLINE_MODE_ON_2DOT_THICK);
			}
		} else if(Pattern.matches(ITALIC, action)) {
			
		} else if(Pattern.matches(ALTERNATE_COLOR, action)) {
			
		} else if(Pattern.matches(REVERSE_VIDEO, action)) {
			if(action.charAt(2) == '!') {
				return new String(PrinterCommand.TURN_REVERSE_PRINT_MODE_OFF);
			} else {
				return new String(PrinterCommand.TURN_REVERSE_PRINT_MODE_ON);
			}
		} else if(Pattern.matches(SHADING, action)) {
			
		} else if(Pattern.matches(SINGLE_HIGH_WIDE, action)) {
			characterWidth = 0;
			characterHeight = 0;
			return new String(PrinterCommand.SELECT_CHARACTER_SIZE)+(char)(characterWidth+characterHeight);
		} else if(Pattern.matches(DOUBLE_WIDE, action)) {
			// Only the width changes and the current height is kept, so after ESC|3C this gives 16
			// + 1 = 17.
			characterWidth = 16;
			return new String(PrinterCommand.SELECT_CHARACTER_SIZE)+(char)(characterWidth+characterHeight);
		} else if(Pattern.matches(DOUBLE_HIGH, action)) {
			characterHeight = 1;
			return new String(PrinterCommand.SELECT_CHARACTER_SIZE)+(char)(characterWidth+characterHeight);
		} else if(Pattern.matches(DOUBLE_HIGH_WIDE, action)) {
			characterWidth = 16;
			characterHeight = 1;
			return new String(PrinterCommand.SELECT_CHARACTER_SIZE)+(char)(characterWidth+characterHeight);
		} else if(Pattern.matches(SCALE_HORIZONTALLY, action)) {
			// width magnification is kept in the upper nibble of the size byte
			switch(action.charAt(2)) {
			case '2': characterWidth = 16; break;
			case '3': characterWidth = 32; break;
			case '4': characterWidth = 48; break;
			case '5': characterWidth = 64; break;
			case '6': characterWidth = 80; break;
			case '7': characterWidth = 96; break;
			case '8': characterWidth = 112; break;
			// The digits '0', '1' and '9' reset the width to 0.
			default: characterWidth = 0; break;
			}
			return new String(PrinterCommand.SELECT_CHARACTER_SIZE)+(char)(characterWidth+characterHeight);
		} else if(Pattern.matches(SCALE_VERTICALLY, action)) {
			// height magnification is kept in the lower nibble of the size byte
			switch(action.charAt(2)) {
			case '2': characterHeight = 1; break;
			case '3': characterHeight = 2; break;
			case '4': characterHeight = 3; break;
			case '5': characterHeight = 4; break;
			case '6': characterHeight = 5; break;
			case '7': characterHeight = 6; break;
			case '8': characterHeight = 7; break;
			// The digits '0', '1' and '9' reset the height to 0.
			default: characterHeight = 0; break;
			}
			return new String(PrinterCommand.SELECT_CHARACTER_SIZE)+(char)(characterWidth+characterHeight);
		} else if(Pattern.matches(RGB_COLOR, action)) {
			
		} else if(Pattern.matches(SUB_SCRIPT, action)) {
			
		} else if(Pattern.matches(SUPER_SCRIPT, action)) {
			
		} else if(Pattern.matches(CENTER, action)) {
			return new String(PrinterCommand.CENTER_ALIGNMENT);
		} else if(Pattern.matches(RIGHT_JUSTIFY, action)) {
			return new String(PrinterCommand.RIGHT_ALIGNMENT);
		} else if(Pattern.matches(LEFT_JUSTIFY, action)) {
			return new String(PrinterCommand.LEFT_ALIGNMENT);
		} else if(Pattern.matches(STRIKE_THROUGH, action)) {
			if(action.charAt(2) == '!') {
				//-- double off --
				return new String(PrinterCommand.TURN_DOUBLE_STRIKE_MODE_OFF);
			} else {
				//-- double on --
				return new String(PrinterCommand.TURN_DOUBLE_STRIKE_MODE_ON);
			}
		} else if(Pattern.matches(NORMAL, action)) {
			//-- Reset all character attributes --
			characterWidth = 0;
			characterHeight = 0;
			
			int size = 0;
			size += PrinterCommand.TURN_EMPHASIZED_MODE_OFF.length;
			size += PrinterCommand.TURN_UNDERLINE_MODE_OFF.length;
			size += PrinterCommand.TURN_REVERSE_PRINT_MODE_OFF.length;
			// The + 1 is the size byte that follows SELECT_CHARACTER_SIZE. This total must equal
			// the bytes put below, or put overflows or array() carries trailing zeros.
			size += PrinterCommand.SELECT_CHARACTER_SIZE.length + 1;
			size += PrinterCommand.LEFT_ALIGNMENT.length;
			size += PrinterCommand.TURN_DOUBLE_STRIKE_MODE_OFF.length;
			
			size += PrinterCommand.SELECT_CHARACTER_FONT_A.length;
			ByteBuffer byteBuffer = ByteBuffer.allocate(size);
			byteBuffer.put(PrinterCommand.TURN_EMPHASIZED_MODE_OFF);		//-- Bold off --
			byteBuffer.put(PrinterCommand.TURN_UNDERLINE_MODE_OFF);			//-- Underline off --
			byteBuffer.put(PrinterCommand.TURN_REVERSE_PRINT_MODE_OFF);		//-- Reverse Video off --
			byteBuffer.put(PrinterCommand.SELECT_CHARACTER_SIZE);			//-- Normal size --
			// Both values were reset above, so this byte is always 0.
			byteBuffer.put((byte)(characterWidth+characterHeight));
			byteBuffer.put(PrinterCommand.LEFT_ALIGNMENT);					//-- Left justification --
			byteBuffer.put(PrinterCommand.TURN_DOUBLE_STRIKE_MODE_OFF);		//-- Double Strike off --
			byteBuffer.put(PrinterCommand.SELECT_CHARACTER_FONT_A);			//-- Character font A --
			return new String(byteBuffer.array());
		} else if(Pattern.matches(FONT_A, action)) {
			return new String(PrinterCommand.SELECT_CHARACTER_FONT_A);
		} else if(Pattern.matches(FONT_B, action)) {
			return new String(PrinterCommand.SELECT_CHARACTER_FONT_B);
		} else if(Pattern.matches(FONT_C, action)) {
			return new String(PrinterCommand.SELECT_CHARACTER_FONT_C);
		} else if(Pattern.matches(FONT_D, action)) {
			return new String(PrinterCommand.SELECT_CHARACTER_FONT_D);
		} else {}
		return null;
	}
}
