/*
 * Checks the raster images that Printer's bitmap methods build from PNG files, Bitmap objects and
 * SVG files, and the NV graphics definition. Most tests use an 80 x 40 image whose left half is
 * black. rows checks the alignment command, the uncompressed raster header and the total length,
 * and returns the pixel rows. unpack does the same for the compressed form and expands its (count,
 * value) pairs, so both forms can be compared with halfBlackRows. The static
 * BitmapBuilder.isOpenCV switch picks the OpenCV or Java path and is shared by all tests, so every
 * test leaves it false.
 */
package com.fenvilia.printer.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fenvilia.printer.Printer;
import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.printer.SRP_Q302;
import com.fenvilia.services.posprinter.POSPrinterProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jpos.POSPrinter.BitmapOptions;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Raster data built through Printer's bitmap methods, as the service calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapBuilderTest {

	/** Test image: 80 x 40 dots, left half black, right half white. */
	private static final int W = 80, H = 40;

	/**
	 * Gives each test a fresh folder for the PNG and SVG files it writes; it is removed after the
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One SRP_Q302 on the _PC437 table serves every test.
	 */
	private final Printer p = new SRP_Q302(new POSPrinterProperties(), "_PC437", "SRP-Q302");

	@After
	public void resetOpenCV() {
		// Runs after every test, so a failure inside openCVAndJavaPaths cannot leave the static
		// switch on for the next one.
		BitmapBuilder.isOpenCV = false;
	}

	/**
	 * Fills a w x h image with color and paints columns 0 up to blackWidth black; blackWidth 0
	 * gives a plain image.
	 */
	private static Bitmap image(int w, int h, int color, int blackWidth) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(color);
		Paint black = new Paint();
		black.setColor(Color.BLACK);
		c.drawRect(0, 0, blackWidth, h, black);
		return b;
	}

	/**
	 * Writes the bitmap as lossless PNG into the temporary folder and returns its path; the
	 * assertion stops the test if compress fails.
	 */
	private String png(Bitmap b) throws Exception {
		File f = tmp.newFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			assertTrue(b.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		return f.getPath();
	}

	private String halfBlackPng() throws Exception {
		return png(image(W, H, Color.WHITE, W / 2));
	}

	/** Rows of the test image: five 0xFF bytes (black) and five 0x00 bytes (white). */
	private static byte[] halfBlackRows() {
		// 80 dots make 10 bytes per row, and row y starts at y * 10. Its first W / 16 = 5 bytes,
		// the 40 black dots, are set to 0xFF, while the array's zero fill leaves the other 5
		// white.
		byte[] rows = new byte[W / 8 * H];
		for (int y = 0; y < H; y++) {
			Arrays.fill(rows, y * W / 8, y * W / 8 + W / 16, (byte) 0xFF);
		}
		return rows;
	}

	private static int u16(byte[] d, int i) {
		// Low byte first, so the bytes 0x40, 0x02 read as 576.
		return (d[i] & 0xFF) | (d[i + 1] & 0xFF) << 8;
	}

	private static byte[] part(byte[] d, int from, int to) {
		return Arrays.copyOfRange(d, from, to);
	}

	/** Checks alignment + GS v 0 header and returns the raster rows. */
	private static byte[] rows(byte[] d, byte[] align, int bytesWide, int high) {
		// Layout: three alignment bytes, four command bytes, width in bytes and height in rows as
		// 16-bit values at 7 and 9, then bytesWide * high pixel bytes. For 10 x 40 the length is
		// 11 + 400 = 411.
		assertArrayEquals(align, part(d, 0, 3));
		assertArrayEquals(PrinterCommand.PRINT_RASTER_BIT_IMAGE_NORMAL, part(d, 3, 7));
		assertEquals(bytesWide, u16(d, 7));
		assertEquals(high, u16(d, 9));
		assertEquals(11 + bytesWide * high, d.length);
		return part(d, 11, d.length);
	}

	/** Checks alignment + compressed header, decodes the (count, value) pairs. */
	private static byte[] unpack(byte[] d, byte[] align, int bytesWide, int high) {
		assertArrayEquals(align, part(d, 0, 3));
		assertArrayEquals(PrinterCommand.PRINT_RASTER_BIT_IMAGE_COMPRESSED, part(d, 3, 7));
		assertEquals(bytesWide, u16(d, 7));
		assertEquals(high, u16(d, 9));
		// Bytes 11 to 14 hold the payload length as a 32-bit little-endian value, built from two
		// 16-bit halves and checked against everything after the 15-byte header.
		assertEquals(d.length - 15, u16(d, 11) | u16(d, 13) << 16);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each count is read unsigned, so a byte of 0x80 or above means 128 or more, and it must
		// not be zero, which would encode nothing.
		for (int i = 15; i < d.length; i += 2) {
			assertTrue(d[i] != 0);
			for (int n = 0; n < (d[i] & 0xFF); n++) {
				out.write(d[i + 1]);
			}
		}
		return out.toByteArray();
	}

	private static int setBits(byte[] d) {
		int n = 0;
		for (byte b : d) {
			// Masks to 0..255 first, since bitCount on a negative byte's sign-extended int would
			// count 24 extra bits.
			n += Integer.bitCount(b & 0xFF);
		}
		return n;
	}

	@Test
	public void fileAndBitmapGiveRasterUncompressedAndCompressed() throws Exception {
		String file = halfBlackPng();
		// Alignment -2 gives the center command, -1 left and -3 right; the last argument picks
		// compressed (1) or plain (0) output, and both must decode to the same rows.
		byte[] plain = rows(p.getBitmapData(file, W, -2, 50, 0), PrinterCommand.CENTER_ALIGNMENT, 10, 40);
		assertArrayEquals(halfBlackRows(), plain);
		assertArrayEquals(plain, unpack(p.getBitmapData(file, W, -2, 50, 1), PrinterCommand.CENTER_ALIGNMENT, 10, 40));

		Bitmap bitmap = image(W, H, Color.WHITE, W / 2);
		assertArrayEquals(plain, rows(p.getBitmapData(bitmap, W, -1, 50, 0), PrinterCommand.LEFT_ALIGNMENT, 10, 40));
		assertArrayEquals(plain, unpack(p.getBitmapData(bitmap, W, -3, 50, 1), PrinterCommand.RIGHT_ALIGNMENT, 10, 40));

		// Scaled to 164 dots (21 bytes, 82 rows); wider than the paper falls back to 576 dots.
		byte[] wide = rows(p.getBitmapData(file, 164, -1, 50, 0), PrinterCommand.LEFT_ALIGNMENT, 21, 82);
		// 164 dots round up to 21 bytes, and 40 rows scale by 164 / 80 to 82. The first byte is
		// black, and the last, holding dots 160 to 163 of the white half plus padding, is zero.
		assertEquals((byte) 0xFF, wide[0]);
		assertEquals(0, wide[20]);
		// The 1000-dot request gives 576 dots, 72 bytes, and 40 rows scale by 576 / 80 to 288.
		rows(p.getBitmapData(file, 1000, -1, 50, 0), PrinterCommand.LEFT_ALIGNMENT, 72, 288);
	}

	@Test
	public void brightnessDarkensGrey() throws Exception {
		String grey = png(image(W, H, Color.rgb(128, 128, 128), 0));
		// A uniform grey at 128 must get more dots as the brightness argument rises from 13 to 50
		// to 88.
		int light = setBits(rows(p.getBitmapData(grey, W, -1, 13, 0), PrinterCommand.LEFT_ALIGNMENT, 10, 40));
		int mid = setBits(rows(p.getBitmapData(grey, W, -1, 50, 0), PrinterCommand.LEFT_ALIGNMENT, 10, 40));
		int dark = setBits(rows(p.getBitmapData(grey, W, -1, 88, 0), PrinterCommand.LEFT_ALIGNMENT, 10, 40));
		assertTrue(light + " < " + mid + " < " + dark, light < mid && mid < dark);
	}

	@Test
	public void openCVAndJavaPaths() throws Exception {
		String file = halfBlackPng();
		// The Java path runs first and gives exact rows, before the OpenCV library is loaded.
		assertArrayEquals(halfBlackRows(), rows(p.getBitmapData(file, W, -1, 50, 0), PrinterCommand.LEFT_ALIGNMENT, 10, 40));
		assertTrue(org.opencv.android.OpenCVLoader.initDebug());
		BitmapBuilder.isOpenCV = true;
		try {
			// OpenCV adds the print level to every channel before dithering, so black becomes a
			// dark grey (about 80 % dots; all dots would mean the Java fallback ran); white stays
			// blank.
			byte[] cv = rows(p.getBitmapData(file, W, -1, 50, 0), PrinterCommand.LEFT_ALIGNMENT, 10, 40);
			int black = 0;
			for (int y = 0; y < H; y++) {
				// The first five bytes of each row are the black half and are counted; the other
				// five must stay empty.
				black += setBits(part(cv, y * 10, y * 10 + 5));
				assertEquals(0, setBits(part(cv, y * 10 + 5, y * 10 + 10)));
			}
			// The black half holds 40 x 40 = 1600 dots, so the count must lie above 1200 and below
			// 1600.
			assertTrue("black dots " + black, black > 40 * 40 * 3 / 4 && black < 40 * 40);
		} finally {
			BitmapBuilder.isOpenCV = false;
		}
	}

	@Test
	public void svgRenderedAndRotated() throws Exception {
		File svg = tmp.newFile("image.svg");
		// The SVG draws the same half-black 80 x 40 image as the PNG tests.
		Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"80\" height=\"40\">"
				+ "<rect width=\"80\" height=\"40\" fill=\"white\"/><rect width=\"40\" height=\"40\" fill=\"black\"/></svg>")
				.getBytes(StandardCharsets.UTF_8));
		assertArrayEquals(halfBlackRows(), rows(p.getSvgBitmapData(svg.getPath(), W, -1, 50, 0, 0), PrinterCommand.LEFT_ALIGNMENT, 10, 40));
		// Turned a quarter clockwise: 40 x 80, scaled to 80 dots wide gives 160 rows, black on top.
		byte[] turned = rows(p.getSvgBitmapData(svg.getPath(), W, -1, 50, 0, 90), PrinterCommand.LEFT_ALIGNMENT, 10, 160);
		// The first row of the turned image is fully black, all 80 dots, and the last row, bytes
		// 1590 to 1599, is empty.
		assertEquals(W, setBits(part(turned, 0, 10)));
		assertEquals(0, setBits(part(turned, 1590, 1600)));
		// A missing SVG file gives null rather than an exception.
		assertNull(p.getSvgBitmapData(new File(tmp.getRoot(), "none.svg").getPath(), W, -1, 50, 0, 0));
	}

	@Test
	public void nvImageDefinition() throws Exception {
		// Defines NV image 7 from the PNG at 80 dots. The 16-bit value at 3 counts every byte
		// after the first five, and the number 7 goes out as the ASCII digits '0', '7' followed by
		// 1. Unlike the raster header, the width here is in dots (80) rather than bytes, with
		// height 40 after it.
		byte[] d = p.getNvImage(7, halfBlackPng(), W, 50);
		assertArrayEquals(PrinterCommand.DEFINE_NV_GRAPHICS_DATA, part(d, 0, 3));
		assertEquals(d.length - 5, u16(d, 3));
		assertArrayEquals(PrinterCommand.DEFINE_NV_GRAPHICS_DATA_FUNCTION, part(d, 5, 8));
		assertArrayEquals(new byte[] {'0', '7', 1}, part(d, 8, 11));
		assertEquals(W, u16(d, 11));
		assertEquals(H, u16(d, 13));
		assertEquals(0x31, d[15]);
		assertArrayEquals(halfBlackRows(), part(d, 16, d.length));
	}

	@Test
	public void bitmapOptionsDecode() throws Exception {
		String file = halfBlackPng();
		BitmapOptions options = new BitmapOptions();
		// A default BitmapOptions gives plain rows; setting compress switches to the compressed
		// form.
		assertArrayEquals(halfBlackRows(), rows(p.getBitmapData(file, W, -3, options), PrinterCommand.RIGHT_ALIGNMENT, 10, 40));
		options.compress = true;
		assertArrayEquals(halfBlackRows(), unpack(p.getBitmapData(file, W, -2, options), PrinterCommand.CENTER_ALIGNMENT, 10, 40));

		File text = tmp.newFile("text.png");
		Files.write(text.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
		// Through this overload a file that is not an image and a missing file both give null,
		// while the overload with brightness and compression arguments throws for a missing file.
		assertNull(p.getBitmapData(text.getPath(), W, -1, options));
		assertNull(p.getBitmapData(new File(tmp.getRoot(), "none.png").getPath(), W, -1, options));
		// Widths 0 and 577 are refused; 577 is one dot past the 576 that the other overload falls
		// back to.
		for (int width : new int[] {0, 577}) {
			try {
				p.getBitmapData(file, width, -1, options);
				fail("width " + width);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void missingFileOrBadAlignmentRefused() throws Exception {
		String missing = new File(tmp.getRoot(), "none.png").getPath();
		String file = halfBlackPng();
		// Each call must throw IllegalArgumentException: a missing file for plain raster,
		// compressed raster and NV images, and alignments 0 and -4, outside -1 to -3.
		Runnable[] calls = {
				() -> p.getBitmapData(missing, W, -1, 50, 0),
				() -> p.getBitmapData(missing, W, -1, 50, 1),
				() -> p.getNvImage(1, missing, W, 50),
				() -> p.getBitmapData(file, W, 0, 50, 0),
				() -> p.getBitmapData(file, W, -4, 50, 1),
		};
		for (int i = 0; i < calls.length; i++) {
			try {
				calls[i].run();
				fail("call " + i);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
