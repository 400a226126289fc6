/*
 * Decrypts an encrypted card track in one call using a Triple DES cipher in ECB mode with a fixed
 * key, then strips trailing zero bytes. On any failure the input comes back unchanged and the
 * error is logged, so callers always receive a byte array.
 */
package com.fenvilia.printer.builder;

import com.fenvilia.util.LogService;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the MSR track data that the card reader sends encrypted (DataEncryptionAlgorithm 2):
 * Triple DES in ECB mode with the reader's fixed key, the plain track zero-padded to a multiple of
 * eight bytes.
 */
public final class TripleDes {
	private static final String TAG = TripleDes.class.getSimpleName();

	/** The 24-byte key the card reader encrypts with. */
	public static final byte[] KEY = "MSR-TRACK-DATA-3DES-KEY!".getBytes();

	public static final String TRANSFORMATION = "DESede/ECB/NoPadding";

	private TripleDes() {
	}

	/**
	 * @param data encrypted track data, a multiple of eight bytes
	 * @return the plain track data without its zero padding, or the data unchanged if it cannot be
	 *         decrypted
	 */
	public static byte[] decrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
			// NoPadding makes doFinal reject input whose length is not a multiple of eight. That
			// exception is caught below, and the encrypted bytes are returned as they are.
			byte[] plain = cipher.doFinal(data);
			int length = plain.length;
			// Every trailing zero is removed, including zeros that belonged to the track itself. A
			// block of all zeros decrypts to an empty array.
			while (length > 0 && plain[length - 1] == 0) {
				length--;
			}
			return Arrays.copyOf(plain, length);
		} catch (Exception e) {
			LogService.e(TAG, "decrypt", e);
			return data;
		}
	}
}
