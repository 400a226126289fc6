/*
 * Runs the magnetic-stripe reader through a claimed printer service: claim finds the printer,
 * registers with its reader along with a private reply queue and asks the reader for its current
 * mode, which must be one of six AUTO modes. Swipe results reach the shared properties through the
 * printer's reader; open wraps the caller's callbacks so each delivered DataEvent lowers DataCount
 * and events dropped by clearInput are swallowed instead. Three parallel arrays map reader
 * replies, JPOS track masks and mode-setting commands by index. Writing, parsing, authentication,
 * statistics and firmware calls raise JPOS_E_ILLEGAL.
 */
package com.fenvilia.services.msr;

import com.fenvilia.BXLConst;
import com.fenvilia.printer.MobileCommand;
import com.fenvilia.services.posprinter.POSPrinterBaseService;
import com.fenvilia.util.BXLUtility;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 * MSR service: the card reader of the claimed POSPrinter with the same address, which must be in
 * an AUTO read mode. The printer's reader fills the track properties of a swipe and queues its
 * DataEvent.
 */
public class MSRService extends MSRBaseService implements jpos.services.MSRService114 {
	/**
	 * How long readAutoMode waits for the reader's setting reply before giving up on it.
	 */
	private static final long REPLY_TIMEOUT_MS = 2000;

	/** The AUTO read modes the reader reports, the tracks each reads and the command that sets it. */
	private static final byte[][] AUTO_MODES = {MobileCommand.MSR_SETTING_VALUE_TRACK1_READ_MODE_AUTO,
			MobileCommand.MSR_SETTING_VALUE_TRACK2_READ_MODE_AUTO, MobileCommand.MSR_SETTING_VALUE_TRACK12_READ_MODE_AUTO,
			MobileCommand.MSR_SETTING_VALUE_TRACK3_READ_MODE_AUTO, MobileCommand.MSR_SETTING_VALUE_TRACK23_READ_MODE_AUTO,
			MobileCommand.MSR_SETTING_VALUE_TRACK123_READ_MODE_AUTO};
	/**
	 * Index i of AUTO_MODES, TRACKS and MODE_COMMANDS describes the same mode, so the three arrays
	 * must keep equal length and matching order; index 2, for example, pairs the track 1+2 AUTO
	 * reply, MSR_TR_1_2 and the 1+2 track command.
	 */
	private static final int[] TRACKS = {MSRConst.MSR_TR_1, MSRConst.MSR_TR_2, MSRConst.MSR_TR_1_2, MSRConst.MSR_TR_3,
			MSRConst.MSR_TR_2_3, MSRConst.MSR_TR_1_2_3};
	private static final byte[][] MODE_COMMANDS = {MobileCommand.MSR_SET_1TRACK_CARD_READER_MODE,
			MobileCommand.MSR_SET_2TRACK_CARD_READER_MODE, MobileCommand.MSR_SET_12TRACK_CARD_READER_MODE,
			MobileCommand.MSR_SET_3TRACK_CARD_READER_MODE, MobileCommand.MSR_SET_23TRACK_CARD_READER_MODE,
			MobileCommand.MSR_SET_123TRACK_CARD_READER_MODE};

	/**
	 * Private reply queue handed to the printer's reader at claim; readAutoMode clears and polls
	 * it, and it lives as long as this service.
	 */
	private final BlockingQueue<byte[]> responseQueue = new LinkedBlockingQueue<byte[]>();
	/**
	 * Set at claim and used for every write and for reader registration.
	 */
	private POSPrinterBaseService printer;
	/** Queued DataEvents that clearInput dropped, under the properties' lock. */
	private int cleared;

	private MSRProperties properties() {
		return (MSRProperties) getProperties();
	}

	/**
	 * Fires the DataEvents through cb as they leave DataCount, except those clearInput dropped.
	 */
	@Override
	public void open(String logicalName, final EventCallbacks cb) throws JposException {
		// A null cb is passed on as null, so no wrapper exists then to track DataCount.
		super.open(logicalName, cb == null ? null : new EventCallbacks() {
			// Each fired DataEvent either uses up one unit of cleared and is swallowed, or lowers
			// DataCount by one and reaches the caller's callback.
			@Override
			public void fireDataEvent(DataEvent e) {
				MSRProperties p = properties();
				// Locking the properties object shares the lock with clearInput and with the
				// synchronized DataCount methods, so the cleared check and the decrement cannot
				// interleave with a clear.
				synchronized (p) {
					// Example: two events queued, clearInput makes cleared 2 and DataCount 0; the
					// next two fire calls each decrement cleared and return without reaching cb,
					// and the third is delivered normally.
					if (cleared > 0) {
						cleared--;
						// it was queued while DataEventEnabled, which firing it would have cleared
						p.setDataEventEnabled(true);
						return;
					}
					// A delivered event leaves DataCount here, before the callback runs, so a
					// handler reading DataCount sees only the events still queued.
					p.addDataCount(-1);
				}
				// Called outside the lock, so the application's handler does not hold the
				// properties lock while it runs.
				cb.fireDataEvent(e);
			}

			// Other event kinds pass straight through without touching DataCount.
			@Override
			public void fireDirectIOEvent(DirectIOEvent e) {
				cb.fireDirectIOEvent(e);
			}

			@Override
			public void fireErrorEvent(ErrorEvent e) {
				cb.fireErrorEvent(e);
			}

			@Override
			public void fireOutputCompleteEvent(OutputCompleteEvent e) {
				cb.fireOutputCompleteEvent(e);
			}

			@Override
			public void fireStatusUpdateEvent(StatusUpdateEvent e) {
				cb.fireStatusUpdateEvent(e);
			}

			@Override
			public BaseControl getEventSource() {
				return cb.getEventSource();
			}
		});
	}

	/**
	 * @throws JposException JPOS_E_ILLEGAL when no POSPrinter with the entry's address is claimed or
	 *             its reader is not in an AUTO read mode
	 */
	@Override
	public void claim(int timeout) throws JposException {
		// Checked first, so a second claim neither re-registers nor re-queries the reader.
		if (getClaimed()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device is already claimed");
		}
		// The printer is looked up before anything is registered, so a failed lookup leaves the
		// reader untouched.
		printer = getAttachedPrinter();
		// The reader gets this service and the private reply queue together; readAutoMode depends
		// on this, since its poll waits on that queue for the reply.
		printer.getReaderRunnable().setMSRService(this, responseQueue);
		try {
			readAutoMode();
		} catch (JposException e) {
			// Undoes the registration when the mode check fails, so a failed claim ends
			// unregistered with Claimed still false.
			printer.getReaderRunnable().setMSRService(null, null);
			throw e;
		}
		getProperties().setClaimed(true);
	}

	@Override
	public void release() throws JposException {
		if (!getClaimed()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_NOT_HAVE_EXCLUSIVE_ACCESS);
		}
		// Detached first, then disabled and unclaimed; the setDeviceEnabled(false) call below
		// sends no mode query because only enabling does.
		printer.getReaderRunnable().setMSRService(null, null);
		setDeviceEnabled(false);
		getProperties().setClaimed(false);
	}

	/**
	 * @throws JposException JPOS_E_ILLEGAL when enabling a reader that is not in an AUTO read mode
	 */
	@Override
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		// Only enabling a claimed device queries the reader, which also refreshes TracksToRead;
		// disabling goes straight to the base.
		if (deviceEnabled && getClaimed()) {
			readAutoMode();
		}
		super.setDeviceEnabled(deviceEnabled);
	}

	/**
	 * Asks the reader for its setting and takes the tracks of its AUTO read mode as TracksToRead.
	 */
	private void readAutoMode() throws JposException {
		// Clearing first drops stale replies, so the poll below takes only the answer to this
		// query.
		responseQueue.clear();
		// The query goes out on the printer's shared connection rather than on a connection of
		// this service.
		printer.getConnectivityManager().write(MobileCommand.MSR_TRANSMIT_MSR_SETTING_VALUE);
		byte[] reply = null;
		try {
			// poll returns null when REPLY_TIMEOUT_MS passes with no reply; an interrupt also
			// leaves reply null and keeps the thread's interrupt flag set.
			reply = responseQueue.poll(REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// The reply is compared with the six AUTO replies in order and the first equal one chooses
		// TracksToRead, so a match at index 5 gives MSR_TR_1_2_3.
		for (int i = 0; i < AUTO_MODES.length; i++) {
			if (BXLUtility.equals(AUTO_MODES[i], reply)) {
				properties().setTracksToRead(TRACKS[i]);
				return;
			}
		}
		// Any other reply, including a non-AUTO mode, ends here.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_MSR_NOT_AUTO);
	}

	@Override
	public int getTracksToRead() throws JposException {
		// Holds the value from the last readAutoMode or setTracksToRead, or the property default
		// before claim.
		return properties().getTracksToRead();
	}

	/**
	 * Sets the reader to the tracks: 1, 2, 3 (1 and 2), 4 (3), 6 (2 and 3) or 7 (1, 2 and 3).
	 */
	@Override
	public void setTracksToRead(int tracksToRead) throws JposException {
		// Checks Claimed only, so the reader can be reconfigured while disabled.
		if (!getClaimed()) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, BXLConst.ERROR_NOT_HAVE_EXCLUSIVE_ACCESS);
		}
		// Example: tracksToRead 6 matches index 4, so the 2+3 track command is written and 6
		// stored; a value such as 5 matches nothing and is refused with nothing written.
		for (int i = 0; i < TRACKS.length; i++) {
			if (TRACKS[i] == tracksToRead) {
				printer.getConnectivityManager().write(MODE_COMMANDS[i]);
				// Set right after the write with no reply awaited, so it reflects what was sent
				// rather than a confirmation from the reader.
				properties().setTracksToRead(tracksToRead);
				return;
			}
		}
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_ILLEGAL_PARAMETER);
	}

	@Override
	public boolean getDataEventEnabled() throws JposException {
		return properties().isDataEventEnabled();
	}

	@Override
	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
		// Stored without checks; the DataEvent wrapper also sets it back to true when it swallows
		// a cleared event.
		properties().setDataEventEnabled(dataEventEnabled);
	}

	@Override
	public int getDataCount() throws JposException {
		// Counts queued events not yet delivered or cleared; the callback wrapper and clearInput
		// are what lower it.
		return properties().getDataCount();
	}

	/**
	 * Drops the queued DataEvents.
	 */
	@Override
	public void clearInput() throws JposException {
		MSRProperties p = properties();
		synchronized (p) {
			// Moves the whole count into cleared under the same lock as the wrapper, so each event
			// already queued is swallowed once when it fires; repeated clears add up, so 2 and
			// then 3 more gives 5.
			cleared += p.getDataCount();
			p.addDataCount(-p.getDataCount());
		}
	}

	@Override
	public boolean getAutoDisable() throws JposException {
		return properties().isAutoDisable();
	}

	@Override
	public void setAutoDisable(boolean autoDisable) throws JposException {
		properties().setAutoDisable(autoDisable);
	}

	@Override
	public int getDataEncryptionAlgorithm() throws JposException {
		return properties().getDataEncryptionAlgorithm();
	}

	/**
	 * MSR_DE_3DEA_DUKPT reads the reader's encrypted framing and decrypts it.
	 */
	@Override
	public void setDataEncryptionAlgorithm(int dataEncryptionAlgorithm) throws JposException {
		// Accepts exactly MSR_DE_NONE and MSR_DE_3DEA_DUKPT, the mask getCapDataEncryption
		// reports; any other value leaves the setting unchanged.
		if (dataEncryptionAlgorithm != MSRConst.MSR_DE_NONE && dataEncryptionAlgorithm != MSRConst.MSR_DE_3DEA_DUKPT) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_ILLEGAL_PARAMETER);
		}
		// Only the stored value changes; no command is sent to the reader here.
		properties().setDataEncryptionAlgorithm(dataEncryptionAlgorithm);
	}

	@Override
	public byte[] getTrack1Data() throws JposException {
		// Returns the stored array itself, not a copy.
		return properties().getTrack1Data();
	}

	@Override
	public byte[] getTrack2Data() throws JposException {
		return properties().getTrack2Data();
	}

	@Override
	public byte[] getTrack3Data() throws JposException {
		return properties().getTrack3Data();
	}

	@Override
	public byte[] getTrack1EncryptedData() throws JposException {
		return properties().getTrack1EncryptedData();
	}

	@Override
	public int getTrack1EncryptedDataLength() throws JposException {
		return properties().getTrack1EncryptedDataLength();
	}

	@Override
	public byte[] getTrack2EncryptedData() throws JposException {
		return properties().getTrack2EncryptedData();
	}

	@Override
	public int getTrack2EncryptedDataLength() throws JposException {
		return properties().getTrack2EncryptedDataLength();
	}

	@Override
	public byte[] getTrack3EncryptedData() throws JposException {
		return properties().getTrack3EncryptedData();
	}

	@Override
	public int getTrack3EncryptedDataLength() throws JposException {
		return properties().getTrack3EncryptedDataLength();
	}

	@Override
	public boolean getCapISO() throws JposException {
		return true;
	}

	@Override
	public boolean getCapJISOne() throws JposException {
		return false;
	}

	@Override
	public boolean getCapJISTwo() throws JposException {
		return false;
	}

	@Override
	public boolean getCapTransmitSentinels() throws JposException {
		return false;
	}

	@Override
	public int getCapWritableTracks() throws JposException {
		// Reading only: no track is writable, and the write methods below all raise
		// JPOS_E_ILLEGAL.
		return MSRConst.MSR_TR_NONE;
	}

	@Override
	public String getCapCardAuthentication() throws JposException {
		return "";
	}

	@Override
	public int getCapDataEncryption() throws JposException {
		// The bitwise OR builds the mask of both algorithms that setDataEncryptionAlgorithm
		// accepts.
		return MSRConst.MSR_DE_NONE | MSRConst.MSR_DE_3DEA_DUKPT;
	}

	@Override
	public int getCapDeviceAuthentication() throws JposException {
		return MSRConst.MSR_DA_NOT_SUPPORTED;
	}

	@Override
	public boolean getCapTrackDataMasking() throws JposException {
		return false;
	}

	@Override
	public boolean getCapStatisticsReporting() throws JposException {
		return false;
	}

	@Override
	public boolean getCapUpdateStatistics() throws JposException {
		return false;
	}

	@Override
	public boolean getCapCompareFirmwareVersion() throws JposException {
		return false;
	}

	@Override
	public boolean getCapUpdateFirmware() throws JposException {
		return false;
	}

	// not supported

	@Override
	public void checkHealth(int level) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void directIO(int command, int[] data, Object object) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public String getAccountNumber() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public boolean getDecodeData() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void setDecodeData(boolean decodeData) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public int getErrorReportingType() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void setErrorReportingType(int errorReportingType) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public String getExpirationDate() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public String getFirstName() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public String getMiddleInitial() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public boolean getParseDecodeData() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void setParseDecodeData(boolean parseDecodeData) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public String getServiceCode() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public String getSuffix() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public String getSurname() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public String getTitle() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public byte[] getTrack1DiscretionaryData() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public byte[] getTrack2DiscretionaryData() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public byte[] getTrack4Data() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public boolean getTransmitSentinels() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void setTransmitSentinels(boolean transmitSentinels) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void resetStatistics(String statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void updateStatistics(String statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void updateFirmware(String firmwareFileName) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public int getEncodingMaxLength() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public int getTracksToWrite() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void setTracksToWrite(int tracksToWrite) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void clearInputProperties() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void writeTracks(byte[][] data, int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public byte[] getAdditionalSecurityInformation() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public byte[] getCardAuthenticationData() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public int getCardAuthenticationDataLength() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public String getCardPropertyList() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public String getCardType() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public String getCardTypeList() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public boolean getDeviceAuthenticated() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public int getDeviceAuthenticationProtocol() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public byte[] getTrack4EncryptedData() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public int getTrack4EncryptedDataLength() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public String getWriteCardType() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void setWriteCardType(String writeCardType) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void authenticateDevice(byte[] response) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void deauthenticateDevice(byte[] response) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void retrieveCardProperty(String name, String[] value) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void retrieveDeviceAuthenticationData(byte[] challenge) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void retrieveDeviceAuthenticationData(byte[][] challenge) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	@Override
	public void updateKey(String key, String keyName) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}
}
