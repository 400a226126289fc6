package com.fenvilia.services;

/**
 * One piece of output queued by inputData: its bytes, the OutputID it completes (-1 for none),
 * whether a caller waits for it (not in async mode) and whether it was made in page mode.
 */
public class PrintJob {
	private final int outputID;
	private final byte[] data;
	private final boolean isCountDown;
	private final boolean isPageMode;

	public PrintJob(int outputID, byte[] data, boolean isCountDown, boolean isPageMode) {
		this.outputID = outputID;
		this.data = data;
		this.isCountDown = isCountDown;
		this.isPageMode = isPageMode;
	}

	public int getOutputID() {
		return outputID;
	}

	public byte[] getData() {
		return data;
	}

	public boolean isCountDown() {
		return isCountDown;
	}

	public boolean isPageMode() {
		return isPageMode;
	}
}
