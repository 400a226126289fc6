/*
 * Mutable state shared between the MSR service and the printer's reader: swipe results are stored
 * here as track bytes and lengths, and the service's getters read them back. Only dataCount is
 * guarded, by synchronized methods on this object; the service locks this same object when it must
 * change dataCount together with its own count of dropped events, so both stay consistent.
 */
package com.fenvilia.services.msr;

import com.fenvilia.services.CommonProperties;

/**
 * MSR properties: the tracks to read, the encryption and the data of the last swipe.
 */
public class MSRProperties extends CommonProperties {
	/**
	 * Default 3 is the track 1 and 2 value in the service's track table; a successful mode query
	 * at claim or enable replaces it with the reader's actual mode.
	 */
	private int tracksToRead = 3;
	private boolean autoDisable = false;
	private int dataCount = 0;
	private int dataEncryptionAlgorithm = 1;
	/**
	 * Track arrays start empty rather than null, so the getters return a zero-length array before
	 * the first swipe.
	 */
	private byte[] track1Data = new byte[0];
	private byte[] track2Data = new byte[0];
	private byte[] track3Data = new byte[0];
	private byte[] track1EncryptedData = new byte[0];
	private byte[] track2EncryptedData = new byte[0];
	private byte[] track3EncryptedData = new byte[0];
	/**
	 * Lengths are stored separately from the arrays and are not derived from them here.
	 */
	private int track1EncryptedDataLength;
	private int track2EncryptedDataLength;
	private int track3EncryptedDataLength;

	public int getTracksToRead() {
		return tracksToRead;
	}
	public void setTracksToRead(int value) {
		tracksToRead = value;
	}

	public boolean isAutoDisable() {
		return autoDisable;
	}
	public void setAutoDisable(boolean value) {
		autoDisable = value;
	}

	/**
	 * @return the DataEvents queued and not yet fired
	 */
	public synchronized int getDataCount() {
		return dataCount;
	}
	/**
	 * Takes a signed delta: the service passes -1 for each DataEvent it delivers and minus the
	 * current count in clearInput, which brings the count to 0.
	 */
	public synchronized void addDataCount(int value) {
		dataCount += value;
	}

	public int getDataEncryptionAlgorithm() {
		return dataEncryptionAlgorithm;
	}
	public void setDataEncryptionAlgorithm(int value) {
		dataEncryptionAlgorithm = value;
	}

	public byte[] getTrack1Data() {
		return track1Data;
	}
	public void setTrack1Data(byte[] value) {
		track1Data = value;
	}

	public byte[] getTrack2Data() {
		return track2Data;
	}
	public void setTrack2Data(byte[] value) {
		track2Data = value;
	}

	public byte[] getTrack3Data() {
		return track3Data;
	}
	public void setTrack3Data(byte[] value) {
		track3Data = value;
	}

	public byte[] getTrack1EncryptedData() {
		return track1EncryptedData;
	}
	public void setTrack1EncryptedData(byte[] value) {
		track1EncryptedData = value;
	}

	public byte[] getTrack2EncryptedData() {
		return track2EncryptedData;
	}
	public void setTrack2EncryptedData(byte[] value) {
		track2EncryptedData = value;
	}

	public byte[] getTrack3EncryptedData() {
		return track3EncryptedData;
	}
	public void setTrack3EncryptedData(byte[] value) {
		track3EncryptedData = value;
	}

	public int getTrack1EncryptedDataLength() {
		return track1EncryptedDataLength;
	}
	public void setTrack1EncryptedDataLength(int value) {
		track1EncryptedDataLength = value;
	}

	public int getTrack2EncryptedDataLength() {
		return track2EncryptedDataLength;
	}
	public void setTrack2EncryptedDataLength(int value) {
		track2EncryptedDataLength = value;
	}

	public int getTrack3EncryptedDataLength() {
		return track3EncryptedDataLength;
	}
	public void setTrack3EncryptedDataLength(int value) {
		track3EncryptedDataLength = value;
	}
}
