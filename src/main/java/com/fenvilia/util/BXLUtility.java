/*
 * Static byte-array helpers: copying a range, printing bytes as spaced hexadecimal, comparing
 * whole arrays or their first bytes, and finding a byte or a byte pattern inside a bounded window.
 * The pattern search is built on the copy and whole-array equality helpers, copying one candidate
 * slice at each position.
 */
package com.fenvilia.util;

import java.util.Arrays;

/**
 * Byte array helpers shared by the builders and the services.
 */
public final class BXLUtility {

	private BXLUtility() {
	}

	/**
	 * @return the bytes from index from (inclusive) to to (exclusive)
	 */
	public static byte[] copyOfRange(byte[] original, int from, int to) {
		return Arrays.copyOfRange(original, from, to);
	}

	/**
	 * @return the bytes as upper-case hexadecimal pairs separated by spaces, or "null"
	 */
	public static String toHexString(byte[] data) {
		if (data == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			// Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as "FF"
			// and not as a sign-extended value.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public static boolean equals(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/**
	 * @return whether the first length bytes of both arrays are equal
	 */
	public static boolean equals(byte[] a, byte[] b, int length) {
		// A length longer than either array gives false instead of reading past its end.
		if (a.length < length || b.length < length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the index of the first value in data[from, to), or -1
	 */
	public static int linearSearch(byte[] data, int from, int to, byte value) {
		// from is raised to 0 and the loop also stops at data.length, so bounds outside the array
		// narrow the window instead of throwing.
		for (int i = Math.max(from, 0); i < to && i < data.length; i++) {
			if (data[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the index where pattern starts inside data[from, to), or -1
	 */
	public static int linearSearch(byte[] data, int from, int to, byte[] pattern) {
		// Stops once the pattern would run past min(to, data.length); a 2-byte pattern in a 5-byte
		// array is tried at 0 through 3. An empty pattern matches at the clamped from.
		for (int i = Math.max(from, 0); i + pattern.length <= Math.min(to, data.length); i++) {
			if (equals(copyOfRange(data, i, i + pattern.length), pattern)) {
				return i;
			}
		}
		return -1;
	}
}
