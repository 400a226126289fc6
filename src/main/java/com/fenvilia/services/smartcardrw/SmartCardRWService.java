/*
 * Every card operation goes through exchange, which clears the shared response queue, writes the
 * model's command and collects reads until one whole frame is in. claim must come first: it takes
 * the model, link and response queue from the attached printer, and release drops the link and
 * queue again. Setters change a stored property only after the printer answers, and writeData
 * keeps the card's reply for a later readData.
 */
package com.fenvilia.services.smartcardrw;

import com.fenvilia.BXLConst;
import com.fenvilia.printer.MobileCommand;
import com.fenvilia.printer.Printer;
import com.fenvilia.printer.SPP_R220;
import com.fenvilia.services.CommonService;
import com.fenvilia.services.posprinter.POSPrinterBaseService;
import com.fenvilia.util.BXLUtility;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.JposConst;
import jpos.JposException;
import jpos.SmartCardRWConst;
import jpos.services.SmartCardRWService114;

/**
 * The SmartCardRW service the configuration names. It works the smart card reader of the claimed
 * printer with the same address: each command is written on the printer's link and answers one
 * frame {SCR_RESPONSE_HEADER1, SCR_RESPONSE_HEADER2, length, data, SCR_RESPONSE_FOOTER} on the
 * printer's response queue. Slots are the bits getSCSlotsData reads: smart card, SAM1, SAM2.
 */
public class SmartCardRWService extends CommonService implements SmartCardRWService114 {
	/**
	 * The slot bit that getSCPresentSensor reports and getCapSCPresentSensor advertises.
	 */
	private static final int SMART_CARD_SLOT = 0x80000000;
	/**
	 * Milliseconds to wait for each further piece of a reply, so a whole exchange can take longer
	 * while pieces keep coming.
	 */
	private static final int REPLY_TIMEOUT = 3000;

	private Printer model;
	private BlockingQueue<byte[]> responseQueue;

	public SmartCardRWService() {
		super(new SmartCardRWProperties());
	}

	@Override
	public SmartCardRWProperties getProperties() {
		return (SmartCardRWProperties) super.getProperties();
	}

	/**
	 * Attaches to the claimed printer with the same address; its model must have the smart card
	 * reader.
	 */
	@Override
	public void claim(int timeout) throws JposException {
		POSPrinterBaseService printer = getAttachedPrinter();
		// The model check comes before anything is stored, so a refused claim leaves the service
		// unclaimed.
		if (!(printer.getPrinter() instanceof SPP_R220)) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
		}
		model = printer.getPrinter();
		((SPP_R220) model).addSmartCardRW(getProperties());
		connectivityManager = printer.getConnectivityManager();
		// This is the printer's queue; the reader thread fills it with whatever the printer's own
		// dispatch leaves over.
		responseQueue = printer.getReaderRunnable().getResponseQueue();
		getProperties().setClaimed(true);
	}

	@Override
	public void release() throws JposException {
		getProperties().setDeviceEnabled(false);
		getProperties().setClaimed(false);
		connectivityManager = null;
		responseQueue = null;
	}

	@Override
	public void checkHealth(int level) throws JposException {
		throw notSupported();
	}

	@Override
	public void directIO(int command, int[] data, Object object) throws JposException {
		throw notSupported();
	}

	private static JposException notSupported() {
		return new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	/**
	 * @return the printer's model, once the device is enabled
	 */
	private Printer printer() throws JposException {
		checkEnabled();
		return model;
	}

	/**
	 * Writes one smart card command and waits for its reply frame.
	 *
	 * @param command null when the model has no command for the argument
	 * @return the reply's data, without the frame's header, length and footer
	 */
	private byte[] exchange(byte[] command) throws JposException {
		if (command == null) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_ILLEGAL_PARAMETER);
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try {
			// Clearing first drops replies left over from earlier traffic, so the first bytes read
			// belong to this command.
			responseQueue.clear();
			connectivityManager.write(command);
			byte[] read;
			// Reads are joined because a frame can arrive in several pieces; a null poll means
			// nothing came within REPLY_TIMEOUT ms.
			while ((read = responseQueue.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS)) != null) {
				reply.write(read, 0, read.length);
				byte[] frame = reply.toByteArray();
				// Byte 2 is the data length, so the footer sits at index length + 3. Example: a
				// length byte of 5 puts the footer at 8, so at least 9 bytes are needed. Until 3
				// bytes are in, end stays MAX_VALUE and reading goes on.
				int end = frame.length > 2 ? (frame[2] & 0xFF) + 3 : Integer.MAX_VALUE;
				// Once the footer index is present the frame is checked just once; a bad header or
				// footer stops reading at once.
				if (frame.length > end) {
					if (frame[0] == MobileCommand.SCR_RESPONSE_HEADER1 && frame[1] == MobileCommand.SCR_RESPONSE_HEADER2
							&& frame[end] == MobileCommand.SCR_RESPONSE_FOOTER) {
						// Returns only the data bytes, indexes 3 to end - 1; any bytes after the
						// footer are dropped.
						return BXLUtility.copyOfRange(frame, 3, end);
					}
					break;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Reached on timeout, on interrupt or on a malformed frame, all with the same message.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_SCR_RESPONSE_INVALID);
	}

	/**
	 * Asks for the card status until a card is present or not, up to timeout milliseconds
	 * (JPOS_FOREVER waits on).
	 */
	private void waitForCard(boolean present, int timeout) throws JposException {
		// The deadline is fixed once. Each check costs one status exchange followed by a 100 ms
		// sleep.
		long end = System.currentTimeMillis() + timeout;
		while ((getSCPresentSensor() != 0) != present) {
			if (timeout != JposConst.JPOS_FOREVER && System.currentTimeMillis() >= end) {
				throw new JposException(JposConst.JPOS_E_TIMEOUT, "The card was not " + (present ? "inserted" : "removed") + " in time.");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
			}
		}
	}

	@Override
	public int getSCSlot() throws JposException {
		return getProperties().getSCSlot();
	}

	@Override
	public void setSCSlot(int scSlot) throws JposException {
		// The property changes only after the printer returns a valid frame, so a failed exchange
		// keeps the old slot. The reply's content is not checked.
		exchange(printer().getSCSlotsData(scSlot));
		getProperties().setSCSlot(scSlot);
	}

	@Override
	public int getIsoEmvMode() throws JposException {
		return getProperties().getIsoEmvMode();
	}

	@Override
	public void setIsoEmvMode(int isoEmvMode) throws JposException {
		exchange(printer().getSCIsoEmvModeData(isoEmvMode));
		getProperties().setIsoEmvMode(isoEmvMode);
	}

	/**
	 * @return SMART_CARD_SLOT while a card is in the smart card slot, else 0
	 */
	@Override
	public int getSCPresentSensor() throws JposException {
		byte[] status = exchange(printer().getSCStatusData());
		// Only the first data byte is read: 1 means present, and an empty reply or any other value
		// gives 0.
		return status.length > 0 && status[0] == 1 ? SMART_CARD_SLOT : 0;
	}

	/** Waits for a card, then powers it up. */
	@Override
	public void beginInsertion(int timeout) throws JposException {
		// The card must be present before power up is sent; a timeout throws JPOS_E_TIMEOUT and
		// sends nothing.
		waitForCard(true, timeout);
		// An empty data part, such as a frame whose length byte is 0, counts as a failed power up.
		if (exchange(printer().getSCPowerUpData()).length == 0) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_SCR_RESPONSE_INVALID);
		}
	}

	@Override
	public void endInsertion() throws JposException {
		checkEnabled();
	}

	/** Powers the card down, then waits for it to be taken out. */
	@Override
	public void beginRemoval(int timeout) throws JposException {
		// Power down is sent first, so the card is unpowered before removal is awaited, even if
		// the wait later times out.
		exchange(printer().getSCPowerDownData());
		waitForCard(false, timeout);
	}

	@Override
	public void endRemoval() throws JposException {
		checkEnabled();
	}

	/**
	 * Sends the APDU (count characters of data, one byte each) to the powered card and keeps its
	 * reply for readData.
	 */
	@Override
	public void writeData(int action, int count, String data) throws JposException {
		// Both actions are handled alike: the APDU is sent at once and its reply is stored.
		if (action != SmartCardRWConst.SC_STORE_DATA && action != SmartCardRWConst.SC_EXECUTE_DATA) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_SCR_NOT_VALID_ACTION);
		}
		// count must equal the string length and lie between 1 and 255; for example, a 5 character
		// string needs a count of 5.
		if (data == null || count <= 0 || count > 255 || count != data.length()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_SCR_NOT_VALID_COUNT);
		}
		// ISO_8859_1 turns each character from 0 to 255 into the byte of the same value, so count
		// characters give count bytes.
		byte[] reply = exchange(printer().getSCReadData(data.getBytes(StandardCharsets.ISO_8859_1)));
		if (reply.length == 0) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_SCR_RESPONSE_INVALID);
		}
		// A failed exchange or an empty reply leaves the previous reply in place for readData.
		getProperties().setReadData(reply);
	}

	/** Gives the card's reply to the last APDU written, one character a byte. */
	@Override
	public void readData(int action, int[] count, String[] data) throws JposException {
		// Nothing is sent to the card here; repeated calls return the same stored reply.
		checkEnabled();
		if (action != SmartCardRWConst.SC_READ_DATA) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_SCR_NOT_VALID_ACTION);
		}
		if (count == null || data == null || count.length == 0 || data.length == 0) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_SCR_BUFFER_NOT_ENOUGH);
		}
		count[0] = getProperties().getReadData().length;
		data[0] = new String(getProperties().getReadData(), StandardCharsets.ISO_8859_1);
	}

	@Override
	public void clearInput() throws JposException {
		getProperties().setReadData(new byte[0]);
	}

	@Override
	public int getCapSCSlots() throws JposException {
		// The three highest bits, 0x80000000 | 0x40000000 | 0x20000000, the first of which is
		// SMART_CARD_SLOT.
		return 0xE0000000;
	}

	@Override
	public int getCapSCPresentSensor() throws JposException {
		return SMART_CARD_SLOT;
	}

	@Override
	public int getCapIsoEmvMode() throws JposException {
		return SmartCardRWConst.SC_CMODE_ISO | SmartCardRWConst.SC_CMODE_EMV;
	}

	@Override
	public boolean getCapCardErrorDetection() throws JposException {
		// From here on, members throw JPOS_E_ILLEGAL instead of returning a value, so callers must
		// catch it even when only reading a capability.
		throw notSupported();
	}

	@Override
	public int getCapInterfaceMode() throws JposException {
		throw notSupported();
	}

	@Override
	public boolean getCapStatisticsReporting() throws JposException {
		throw notSupported();
	}

	@Override
	public int getCapTransmissionProtocol() throws JposException {
		throw notSupported();
	}

	@Override
	public boolean getCapUpdateStatistics() throws JposException {
		throw notSupported();
	}

	@Override
	public boolean getCapCompareFirmwareVersion() throws JposException {
		throw notSupported();
	}

	@Override
	public boolean getCapUpdateFirmware() throws JposException {
		throw notSupported();
	}

	@Override
	public int getDataCount() throws JposException {
		throw notSupported();
	}

	@Override
	public boolean getDataEventEnabled() throws JposException {
		throw notSupported();
	}

	@Override
	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
		throw notSupported();
	}

	@Override
	public int getInterfaceMode() throws JposException {
		throw notSupported();
	}

	@Override
	public void setInterfaceMode(int interfaceMode) throws JposException {
		throw notSupported();
	}

	@Override
	public int getOutputID() throws JposException {
		throw notSupported();
	}

	@Override
	public boolean getTransactionInProgress() throws JposException {
		throw notSupported();
	}

	@Override
	public int getTransmissionProtocol() throws JposException {
		throw notSupported();
	}

	@Override
	public void clearOutput() throws JposException {
		throw notSupported();
	}

	@Override
	public void clearInputProperties() throws JposException {
		throw notSupported();
	}

	@Override
	public void resetStatistics(String statisticsBuffer) throws JposException {
		throw notSupported();
	}

	@Override
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		throw notSupported();
	}

	@Override
	public void updateStatistics(String statisticsBuffer) throws JposException {
		throw notSupported();
	}

	@Override
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		throw notSupported();
	}

	@Override
	public void updateFirmware(String firmwareFileName) throws JposException {
		throw notSupported();
	}
}
