/*
 * Run-length encodes a packed raster image into a compressed print command appended to a
 * caller-supplied ByteBuffer. The header is written first with a four-byte length left blank, then
 * the body of count and value pairs, and finally the real length is written back into the blank.
 */
package com.fenvilia.printer.builder;

import com.fenvilia.printer.PrinterCommand;

import java.nio.ByteBuffer;

/**
 * Packs raster image rows into PRINT_RASTER_BIT_IMAGE_COMPRESSED: width in bytes, height in dots,
 * a four-byte little-endian length and (count, value) pairs of at most 255 equal bytes each.
 */
public final class RunLengthEncoder {

	/**
	 * Room for the alignment command, the header and the worst case of two bytes per image byte
	 * of a 4 inch, 2000 dot high image.
	 */
	public static final int BUFFER_CAPACITY = 512 * 1024;

	/**
	 * @param data raster rows, (width + 7) / 8 bytes each
	 * @param width image width in dots
	 * @param height image height in dots
	 * @param command buffer the compressed raster command is put into
	 */
	public void encode(byte[] data, int width, int height, ByteBuffer command) {
		// A 384-dot-wide image gives 48 bytes per row; a 10-dot width rounds up to 2.
		int bytesOfWidth = (width + 7) / 8;
		int length = bytesOfWidth * height;

		command.put(PrinterCommand.PRINT_RASTER_BIT_IMAGE_COMPRESSED);
		command.put((byte) (bytesOfWidth % 256));
		command.put((byte) (bytesOfWidth / 256));
		command.put((byte) (height % 256));
		command.put((byte) (height / 256));
		int lengthPosition = command.position();
		// This reserves four bytes whose value is overwritten below. The back-patch writes single
		// bytes in little-endian order, so the buffer's own byte order does not matter.
		command.putInt(0);

		int start = command.position();
		int i = 0;
		while (i < length) {
			int count = 1;
			// A run stops at 255 so the count fits one unsigned byte. For example, 600 equal bytes
			// give (255, v), (255, v), (90, v), which is 6 encoded bytes.
			while (i + count < length && count < 255 && data[i + count] == data[i]) {
				count++;
			}
			command.put((byte) count);
			command.put(data[i]);
			i += count;
		}
		// Empty data or zero height produces only the header, with length 0.
		int encoded = command.position() - start;
		command.put(lengthPosition, (byte) encoded);
		command.put(lengthPosition + 1, (byte) (encoded >> 8));
		command.put(lengthPosition + 2, (byte) (encoded >> 16));
		command.put(lengthPosition + 3, (byte) (encoded >> 24));
	}
}
