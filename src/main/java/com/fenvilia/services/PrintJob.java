/*
 * Immutable record of one queued output: all five fields are final, set once in the constructor
 * and only read back by the getters.
 */
package com.fenvilia.services;

/**
 * One piece of output queued by inputData: its bytes, the OutputID it completes (-1 for none),
 * whether a caller waits for it (not in async mode), whether it was made in page mode and the
 * DirectIO command whose reply it awaits (0 for none).
 */
public class PrintJob {
	private final int outputID;
	private final byte[] data;
	private final boolean isCountDown;
	private final boolean isPageMode;
	private final int directIOCommand;

	public PrintJob(int outputID, byte[] data, boolean isCountDown, boolean isPageMode, int directIOCommand) {
		this.outputID = outputID;
		// The array is kept as passed and getData returns that same reference, so changing it
		// after construction changes the job's bytes.
		this.data = data;
		this.isCountDown = isCountDown;
		this.isPageMode = isPageMode;
		this.directIOCommand = directIOCommand;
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

	public int getDirectIOCommand() {
		return directIOCommand;
	}
}
