/*
 * Turns raw bytes read from a BLE-connected printer into JavaPOS property changes and queued
 * events. isAutomaticStatusBack recognizes a 4-byte status frame, updates the printer's cover and
 * paper properties and an optional cash drawer's state, and queues StatusUpdateEvent and
 * ErrorEvent objects. dispatch handles other reads in this order: a pending direct-IO command,
 * then a print-completion text, then everything else through dispatchForMSR, which parses card
 * track data. Two flags link status frames to print completion, so an error during a queued job
 * suppresses that job's OutputCompleteEvent. The drawer and MSR services are attached after
 * construction and stay null until then.
 */
package com.fenvilia.services.runnable;

import com.fenvilia.BXLConst;
import com.fenvilia.printer.MobileCommand;
import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.printer.builder.TripleDes;
import com.fenvilia.services.PrintJob;
import com.fenvilia.services.cashdrawer.CashDrawerBaseService;
import com.fenvilia.services.cashdrawer.CashDrawerProperties;
import com.fenvilia.services.msr.MSRBaseService;
import com.fenvilia.services.msr.MSRProperties;
import com.fenvilia.services.posprinter.POSPrinterBaseService;
import com.fenvilia.services.posprinter.POSPrinterProperties;
import com.fenvilia.util.BXLUtility;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;

import jpos.JposConst;
import jpos.MSRConst;
import jpos.POSPrinterConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

public class ReadDataDispatchforBLE {
	private static final String TAG = ReadDataDispatchforBLE.class.getSimpleName();
	
	/**
	 * Printer service whose properties status frames read and write, and whose direct-IO command
	 * decides how dispatch reads a buffer.
	 */
	private final POSPrinterBaseService posPrinterService;
	/**
	 * Optional; null until setCashDrawerService is called, and while null the drawer bit of a
	 * status frame is ignored.
	 */
	private CashDrawerBaseService cashDrawerService;
	/**
	 * Optional, set together with responseQueue; while null, dispatchForMSR neither parses nor
	 * clears the buffer.
	 */
	private MSRBaseService msrService;
	/**
	 * Receives the 4-byte command responses copied out in dispatchForMSR.
	 */
	private BlockingQueue<byte[]> responseQueue;
	
	private final BlockingQueue<JposEvent> eventQueue;
	/**
	 * Output IDs of print jobs, taken one per accepted completion response, in queue order.
	 */
	private final BlockingQueue<Integer> outputIDQueue;
	private final BlockingQueue<PrintJob> printQueue;
	
	private static final int BUFFER_CAPACITY = 1024;
	
	/**
	 * Set when an ErrorEvent is queued so later status frames queue no second one; cleared only by
	 * a status frame equal to the initial value.
	 */
	private boolean occuredErrorEvent = false;
	/**
	 * Set when a cover or paper error arrives while jobs are queued; the next completion response
	 * then queues no OutputCompleteEvent and clears the flag.
	 */
	private boolean occuredErrorPrinting = false;
	
	/**
	 * Number for the next DirectIOEvent; incremented after each one is created.
	 */
	private int directIOEventNumber;
	  
	public ReadDataDispatchforBLE(POSPrinterBaseService posPrinterService,
			BlockingQueue<JposEvent> eventQueue, BlockingQueue<Integer> outputIDQueue, BlockingQueue<PrintJob> printQueue) {
		this.posPrinterService = posPrinterService;
		this.eventQueue = eventQueue;
		this.outputIDQueue = outputIDQueue;
		this.printQueue = printQueue;
	}
	
	public synchronized void setCashDrawerService(CashDrawerBaseService cashDrawerService) {
		this.cashDrawerService = cashDrawerService;
	}
	
	public synchronized void setMSRService(MSRBaseService msrService, BlockingQueue<byte[]> responseQueue) {
		this.msrService = msrService;
		this.responseQueue= responseQueue;
	}

	/**
	 * Scans the automatic status back format and sets the context.
	 */
	
	public boolean isAutomaticStatusBack(ByteBuffer readBuffer, int length) throws InterruptedException {
		
		// Copies the first length bytes with absolute get, so the buffer's position and limit stay
		// as the caller left them; a length beyond the limit throws IndexOutOfBoundsException.
		byte[] readData = new byte[length];
		
		for(int i = 0; i < length; i++) {
			readData[i] = readBuffer.get(i);
		}
		
		// A frame is accepted only with at least 4 bytes, byte 3 equal to 0x0f, bit 0x10 of byte 0
		// set and each listed bit of bytes 0 to 2 clear; otherwise false is returned before any
		// property or flag changes.
		if(readData.length < 4 ||
		   (readData[0] & 0x01) != 0 || (readData[0] & 0x02) != 0|| (readData[0] & 0x10) != 0x10 || (readData[0] & 0x80) != 0||
		   (readData[1] & 0x01) != 0 || (readData[1] & 0x02) != 0|| (readData[1] & 0x80) != 0||
		   (readData[2] & 0x10) != 0 || (readData[2] & 0x20) != 0|| (readData[2] & 0x40) != 0|| (readData[2] & 0x80) != 0||
		   readData[3] != 0x0f) {
			return false;
		}
		
		// RESET
		// The initial status value clears the error event flag.
		if(readData[0] == PrinterCommand.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[0] &&
			readData[1] == PrinterCommand.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[1] && 
			readData[2] == PrinterCommand.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[2] &&
			readData[3] == PrinterCommand.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[3] ) {
			occuredErrorEvent = false;
		}
		
		// COVER STATUS
		POSPrinterProperties posPrinterProperties = (POSPrinterProperties)posPrinterService.getProperties();
		// Bit 0x20 of byte 0 drives the cover state.
		if(!posPrinterProperties.isCoverOpen()
		   && (readData[0] & 0x20) == 0x20) {
			posPrinterProperties.setCoverOpen(true);
			// Printer Setting Status Set
			posPrinterProperties.setState(JposConst.JPOS_S_ERROR);
			eventQueue.put(new StatusUpdateEvent(posPrinterService, POSPrinterConst.PTR_SUE_COVER_OPEN));
			
			// The cover open error event is raised only while print jobs are queued.
			if(!printQueue.isEmpty()) {
				
				// mark the current printing as failed
				occuredErrorPrinting = true;
				
				// error event raised only one time
				if(!occuredErrorEvent) {
					occuredErrorEvent = true;
					
					eventQueue.put(new ErrorEvent(posPrinterService, JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_COVER_OPEN, 0, JposConst.JPOS_ER_RETRY));
				}
			}
		} else if(posPrinterProperties.isCoverOpen()
				  && (readData[0] & 0x20) != 0x20) {
			posPrinterProperties.setCoverOpen(false);
			// Printer Setting Status Set
			posPrinterProperties.setState(JposConst.JPOS_S_IDLE);
			eventQueue.put(new StatusUpdateEvent(posPrinterService, POSPrinterConst.PTR_SUE_COVER_OK));
		}
		
		// PAPER EMPTY STATUS
		if(!posPrinterProperties.isRecEmpty()
		   && (readData[2] & 0x0c) == 0x0c) {
			// Reached only when both 0x0c bits of byte 2 are set while the stored flag still says
			// paper is present; one bit alone does not count.
			posPrinterProperties.setRecEmpty(true);
			// Printer Setting Status Set
			posPrinterProperties.setState(JposConst.JPOS_S_ERROR);
			eventQueue.put(new StatusUpdateEvent(posPrinterService, POSPrinterConst.PTR_SUE_REC_EMPTY));
			
			// The paper empty error event is raised only while print jobs are queued.
			if(!printQueue.isEmpty()) {
				
				// error printing is occured
				occuredErrorPrinting = true;
				
				// error event raised only one time
				if(!occuredErrorEvent) {
					// Set data occurred error event
					occuredErrorEvent = true;
					
					eventQueue.put(new ErrorEvent(posPrinterService, JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_REC_EMPTY, 0, JposConst.JPOS_ER_RETRY));
				}
			}
		} else if(posPrinterProperties.isRecEmpty()
				  && (readData[2] & 0x0c) != 0x0c) {
			posPrinterProperties.setRecEmpty(false);
			// Printer Setting Status Set
			posPrinterProperties.setState(JposConst.JPOS_S_IDLE);
			eventQueue.put(new StatusUpdateEvent(posPrinterService, POSPrinterConst.PTR_SUE_REC_PAPEROK));
		}
		
		// PAPER NEAR-END STATUS
		// Cover open/close check
		if(posPrinterProperties.isCoverOpen()) {
			// Near-end uses both 0x03 bits of byte 2. While the cover is open only the status
			// event is queued; with the cover closed, a near-end arriving during queued jobs also
			// marks the print as failed and may queue an ErrorEvent.
			if(!posPrinterProperties.isRecNearEnd()
			   && (readData[2] & 0x03) == 0x03) {
				posPrinterProperties.setRecNearEnd(true);
				// Printer Setting Status Set
				posPrinterProperties.setState(JposConst.JPOS_S_ERROR);
				eventQueue.put(new StatusUpdateEvent(posPrinterService, POSPrinterConst.PTR_SUE_REC_NEAREMPTY));
			} else if(posPrinterProperties.isRecNearEnd()
				      && (readData[2] & 0x03) != 0x03) {
				posPrinterProperties.setRecNearEnd(false);
				// Printer Setting Status Set
				posPrinterProperties.setState(JposConst.JPOS_S_IDLE);
				eventQueue.put(new StatusUpdateEvent(posPrinterService, POSPrinterConst.PTR_SUE_REC_PAPEROK));
			}
		} else if(!posPrinterProperties.isCoverOpen()){
			if(!posPrinterProperties.isRecNearEnd()
			   && (readData[2] & 0x03) == 0x03) {
				posPrinterProperties.setRecNearEnd(true);
				// Printer Setting Status Set
				posPrinterProperties.setState(JposConst.JPOS_S_ERROR);
				eventQueue.put(new StatusUpdateEvent(posPrinterService, POSPrinterConst.PTR_SUE_REC_NEAREMPTY));
				
				if(!printQueue.isEmpty()) {
					occuredErrorPrinting = true;
					
					if(!occuredErrorEvent) {
						occuredErrorEvent = true;
						
						eventQueue.put(new ErrorEvent(posPrinterService, JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_REC_EMPTY, 0, JposConst.JPOS_ER_RETRY));
						
					}
				}
				
			} else if(posPrinterProperties.isRecNearEnd()
				      && (readData[2] & 0x03) != 0x03) {
				posPrinterProperties.setRecNearEnd(false);
				// Printer Setting Status Set
				posPrinterProperties.setState(JposConst.JPOS_S_IDLE);
				eventQueue.put(new StatusUpdateEvent(posPrinterService, POSPrinterConst.PTR_SUE_REC_PAPEROK));
			}
		}
		
		// DRAWER STATUS
		if(cashDrawerService != null) {
			// Bit 0x04 of byte 0 only updates the drawer property; no drawer event is queued here.
			CashDrawerProperties cashDrawerProperties = (CashDrawerProperties)cashDrawerService.getProperties();
			if(!cashDrawerProperties.isDrawerOpened()
			   && (readData[0] & 0x04) == 0x04) {
				cashDrawerProperties.setDrawerOpened(true);
			} else if(cashDrawerProperties.isDrawerOpened()
				      && (readData[0] & 0x04) != 0x04) {
				cashDrawerProperties.setDrawerOpened(false);
			} 
		}
		
		// True means the bytes were a status frame and were applied to state, even when nothing
		// changed.
		return true;
	}
	
	/**
	 * This method processes the read data.
	 * @param buffer the received data
	 * @throws InterruptedException 
	 */
	public void dispatch(ByteBuffer buffer) throws InterruptedException {

		// A positive direct-IO command means a reply to that command is expected. It is reset to 0
		// before the switch, so only the first read afterwards is checked against it; if that read
		// does not match, the command is still cleared and later reads go through the completion
		// and MSR path.
		int directIOCommand = posPrinterService.getDirectIOCommand();
		if(directIOCommand > 0) {
			posPrinterService.setDirectIOCommand(0);
			
			switch(directIOCommand) {
			
			case 1:
				// Passes every byte from index 0 up to the buffer's position as the event's data.
				eventQueue.put(new DirectIOEvent(posPrinterService, 
												    directIOEventNumber++, 
												    0, 
												    BXLUtility.copyOfRange(buffer.array(), 0, buffer.position())));
				
				buffer.clear();
				break;
				
			case 2:			
				// Accepted as a battery reply only if the buffer starts with the battery header
				// and its last written byte, at position minus 1, is 0x00; the byte at index 2
				// becomes the event's data value, sign-extended from byte to int. On a mismatch
				// the buffer is left uncleared.
				if(BXLUtility.equals(buffer.array(), MobileCommand.BATTERY_STATUS_RESPONSE_HEADER, 
									 MobileCommand.BATTERY_STATUS_RESPONSE_HEADER.length) && buffer.get(buffer.position() - 1) == 0x00) {
					int data = buffer.get(2);
					eventQueue.put(new DirectIOEvent(posPrinterService, directIOEventNumber++, data, null));
					
					buffer.clear();
				}					
				break;
				
			case 3:
				// Consumes only an exact memory-switch start reply and queues no event.
				byte[] bufferByteArray = BXLUtility.copyOfRange(buffer.array(), 0, buffer.position());
				if(BXLUtility.equals(bufferByteArray, MobileCommand.MEMORY_SWITCH_START_SETTING_RESPONSE)) {
					buffer.clear();
				}
				break;
			
			default:
				break;
			}
		} else {
			// print completion response, otherwise dispatch MSR
			String response = new String(buffer.array(), 0, buffer.position()).trim();
			// The bytes are decoded with the platform default charset and trimmed; the
			// manufacturer name anywhere in them marks a print completion.
			if(response.indexOf(BXLConst.MANUFACTURER) >= 0) {
				if(!occuredErrorPrinting) {
					// take blocks until an output ID is available. When the job was marked failed,
					// no ID is taken and no event is queued.
					eventQueue.put(new OutputCompleteEvent(posPrinterService, outputIDQueue.take().intValue()));
				}
				// Cleared on every completion response, so an error suppresses only the next
				// OutputCompleteEvent.
				occuredErrorPrinting = false;
				buffer.clear();
			} else {				
				// Anything else goes to the MSR parser uncleared; if no parser accepts it, the
				// buffer keeps its contents.
				dispatchForMSR(buffer);
			}
		}
	}
	
	/** Holds the lock of setMSRService, so an MSR claim or release waits for the read in hand. */
	public synchronized void dispatchForMSR(ByteBuffer buffer) throws InterruptedException {
		// With no MSR attached the data is neither parsed nor cleared.
		if(msrService != null) {
			
			// Command response from the device
			if(buffer.position() == 4 && buffer.get(0) == MobileCommand.MEMORY_SWITCH_SETTING_VALUE_HEADER && (buffer.get(1) & 0xff) == 128
			   && buffer.get(2) >= 65 && buffer.get(2) <= 72 && buffer.get(3) == 0) {
				// A 4-byte read of the memory-switch header, 128, a byte from 65 to 72 and 0 is a
				// command response; put blocks if responseQueue is full.
				responseQueue.put(BXLUtility.copyOfRange(buffer.array(), 0, buffer.position()));
				buffer.clear();
			}

			// Data check
			MSRProperties msrProperties = (MSRProperties)msrService.getProperties();
			byte[][] trackData = null;
			// Triple DES (DUKPT) selects the sentinel-framed layout, which stores both the raw
			// encrypted bytes and the decrypted track data.
			if(msrProperties.getDataEncryptionAlgorithm() == MSRConst.MSR_DE_3DEA_DUKPT) {
				// The whole buffered content is parsed each time; a null result leaves the buffer
				// uncleared and sets no track property.
				trackData = getEncryptedTrackData(msrProperties.getTracksToRead(), BXLUtility.copyOfRange(buffer.array(), 0, buffer.position()));
				if(trackData != null) {
					buffer.clear();
					
					// Set data length
					msrProperties.setTrack1EncryptedDataLength(trackData[0].length);	
					msrProperties.setTrack2EncryptedDataLength(trackData[1].length);	
					msrProperties.setTrack3EncryptedDataLength(trackData[2].length);	
					
					// Set data saved
					msrProperties.setTrack1EncryptedData(trackData[0]);
					msrProperties.setTrack2EncryptedData(trackData[1]);
					msrProperties.setTrack3EncryptedData(trackData[2]);
					
					// 트랙별 바이트 사이즈에 따라 디코딩 여부 결정
					// 트랙 별 있는 데이터는 디코딩하여 데이터 들어감					
					if (trackData[0].length > 0) {
						msrProperties.setTrack1Data(TripleDes.decrypt(trackData[0]));
					} else {
						msrProperties.setTrack1Data(trackData[0]);
					}
					
					if (trackData[1].length > 0) {
						msrProperties.setTrack2Data(TripleDes.decrypt(trackData[1]));
					} else {				
						msrProperties.setTrack2Data(trackData[1]);
					}
					
					if (trackData[2].length > 0) {
						msrProperties.setTrack3Data(TripleDes.decrypt(trackData[2]));					
					} else {
						msrProperties.setTrack3Data(trackData[2]);
					}
				}
			} else {
				// Any encryption setting other than DUKPT uses the plain framed layout of
				// getTrackData.
				trackData = getTrackData(msrProperties.getTracksToRead(), BXLUtility.copyOfRange(buffer.array(), 0, buffer.position()));
				if(trackData != null) {
					buffer.clear();
					
					// Set data saved
					msrProperties.setTrack1Data(trackData[0]);
					msrProperties.setTrack2Data(trackData[1]);
					msrProperties.setTrack3Data(trackData[2]);
				}
			}
			
			// Event setting
			if(msrProperties.isDataEventEnabled() && trackData != null) {
				// The DataEvent status packs the three track lengths as little-endian bytes: track
				// 1 low, then track 2, then track 3, with 0 on top. For lengths 10, 20 and 0 the
				// int read back is 10 + 20*256 = 5130. Each length keeps only its low 8 bits.
				ByteBuffer dataLengthBuffer = ByteBuffer.allocate(4);
				dataLengthBuffer.order(ByteOrder.LITTLE_ENDIAN);
				dataLengthBuffer.put((byte)trackData[0].length);
				dataLengthBuffer.put((byte)trackData[1].length);
				dataLengthBuffer.put((byte)trackData[2].length);
				dataLengthBuffer.put((byte)0);
				
				// Requires the device to be enabled as well as data events.
				// The event counts in DataCount until it is fired, and AutoDisable disables the
				// device once it is queued.
				if (msrProperties.isDeviceEnabled() && msrProperties.isDataEventEnabled()) {
					// DataCount rises before the event is queued, and with AutoDisable the device
					// is disabled at once, so a later swipe fails the isDeviceEnabled check until
					// DeviceEnabled is set true again.
					msrProperties.addDataCount(1);
					if (msrProperties.isAutoDisable())
						msrProperties.setDeviceEnabled(false);
					eventQueue.put(new DataEvent(msrService, dataLengthBuffer.getInt(0)));
				}
			}
		}
	}
	
	/**
	 * 속성 TracksToRead를 참조하여 입력된 데이터의 적합성을 판단
	 * 데이터의 적합성이 검증된 경우 트랙 별 정볼르 배열에 저장하여 리턴
	 */
	private byte[][] getTrackData(int tracksToRead, byte[] data) {
		// A valid frame is the header chosen by tracksToRead, the track bytes, then
		// MSR_NORMAL_END. A header or end mismatch, a missing separator or an unsupported
		// tracksToRead gives null. On success all three slots are set, with tracks not requested
		// as empty arrays.
		byte[][] trackData = null;
		
		switch (tracksToRead) {
		case MSRConst.MSR_TR_1:
			if(BXLUtility.equals(MobileCommand.MSR_NORMAL_TRACK_1_HEADER, BXLUtility.copyOfRange(data, 0, MobileCommand.MSR_NORMAL_TRACK_1_HEADER.length)) && 
					BXLUtility.equals(MobileCommand.MSR_NORMAL_END, BXLUtility.copyOfRange(data, data.length - MobileCommand.MSR_NORMAL_END.length, data.length))) {
				trackData = new byte[3][];
				// The track is everything between header and end: if the header were 3 bytes and
				// the end 2, a 20-byte frame would give a 15-byte track 1.
				trackData[0] = new byte[data.length - MobileCommand.MSR_NORMAL_TRACK_1_HEADER.length - MobileCommand.MSR_NORMAL_END.length];
				System.arraycopy(data, MobileCommand.MSR_NORMAL_TRACK_1_HEADER.length, trackData[0], 0, trackData[0].length);
				trackData[1] = new byte[0];
				trackData[2] = new byte[0];
				break;
			} else 
				return null;
			
		case MSRConst.MSR_TR_2:
			if(BXLUtility.equals(MobileCommand.MSR_NORMAL_TRACK_2_HEADER, BXLUtility.copyOfRange(data, 0, MobileCommand.MSR_NORMAL_TRACK_2_HEADER.length)) && 
					BXLUtility.equals(MobileCommand.MSR_NORMAL_END, BXLUtility.copyOfRange(data, data.length - MobileCommand.MSR_NORMAL_END.length, data.length))) {
				trackData = new byte[3][];
				trackData[0] = new byte[0];
				trackData[1] = new byte[data.length - MobileCommand.MSR_NORMAL_TRACK_2_HEADER.length - MobileCommand.MSR_NORMAL_END.length];
				System.arraycopy(data, MobileCommand.MSR_NORMAL_TRACK_2_HEADER.length, trackData[1], 0, trackData[1].length);
				trackData[2] = new byte[0];
				break;
			} else 
				return null;
			
		case MSRConst.MSR_TR_1_2:
			if(BXLUtility.equals(MobileCommand.MSR_NORMAL_TRACK_1_2_HEADER, BXLUtility.copyOfRange(data, 0, MobileCommand.MSR_NORMAL_TRACK_1_2_HEADER.length)) && 
					BXLUtility.equals(MobileCommand.MSR_NORMAL_END, BXLUtility.copyOfRange(data, data.length - MobileCommand.MSR_NORMAL_END.length, data.length))) {
				// The separator is searched only between header and end, and its index is into
				// data itself.
				int seperation = BXLUtility.linearSearch(data, MobileCommand.MSR_NORMAL_TRACK_1_2_HEADER.length, 
														 data.length - MobileCommand.MSR_NORMAL_END.length, MobileCommand.MSR_NORMAL_SEPARATOR);
				if(seperation < 0)
					return null;
				trackData = new byte[3][0];
				// If the header were 2 bytes, the end 1 byte and the frame 12 bytes with the
				// separator at 6, track 1 would be bytes 2 to 5 (6 - 2 = 4) and track 2 bytes 7 to
				// 10 (12 - 1 - 6 - 1 = 4).
				trackData[0] = new byte[seperation - MobileCommand.MSR_NORMAL_TRACK_1_2_HEADER.length];
				System.arraycopy(data, MobileCommand.MSR_NORMAL_TRACK_1_2_HEADER.length, trackData[0], 0, trackData[0].length);
				// the separator itself is skipped
				trackData[1] = new byte[data.length - MobileCommand.MSR_NORMAL_END.length - seperation - 1];
				System.arraycopy(data, seperation + 1, trackData[1], 0, trackData[1].length);
				trackData[2] = new byte[0];
				break;
			} else 
				return null;
			
		case MSRConst.MSR_TR_3:
			if(BXLUtility.equals(MobileCommand.MSR_NORMAL_TRACK_3_HEADER, BXLUtility.copyOfRange(data, 0, MobileCommand.MSR_NORMAL_TRACK_3_HEADER.length)) && 
					BXLUtility.equals(MobileCommand.MSR_NORMAL_END, BXLUtility.copyOfRange(data, data.length - MobileCommand.MSR_NORMAL_END.length, data.length))) {
				trackData = new byte[3][];
				trackData[0] = new byte[0];
				trackData[1] = new byte[0];
				trackData[2] = new byte[data.length - MobileCommand.MSR_NORMAL_TRACK_3_HEADER.length - MobileCommand.MSR_NORMAL_END.length];
				System.arraycopy(data, MobileCommand.MSR_NORMAL_TRACK_3_HEADER.length, trackData[2], 0, trackData[2].length);
				break;
			} else 
				return null;
			
		case MSRConst.MSR_TR_2_3:
			if(BXLUtility.equals(MobileCommand.MSR_NORMAL_TRACK_2_3_HEADER, BXLUtility.copyOfRange(data, 0, MobileCommand.MSR_NORMAL_TRACK_2_3_HEADER.length)) && 
					BXLUtility.equals(MobileCommand.MSR_NORMAL_END, BXLUtility.copyOfRange(data, data.length - MobileCommand.MSR_NORMAL_END.length, data.length))) {
				int seperation = BXLUtility.linearSearch(data, MobileCommand.MSR_NORMAL_TRACK_2_3_HEADER.length, data.length - MobileCommand.MSR_NORMAL_END.length, MobileCommand.MSR_NORMAL_SEPARATOR);
				if(seperation < 0)
					return null;
				trackData = new byte[3][0];
				trackData[0] = new byte[0];
				trackData[1] = new byte[seperation - MobileCommand.MSR_NORMAL_TRACK_2_3_HEADER.length];
				System.arraycopy(data, MobileCommand.MSR_NORMAL_TRACK_2_3_HEADER.length, trackData[1], 0, trackData[1].length);
				// the separator itself is skipped
				trackData[2] = new byte[data.length - MobileCommand.MSR_NORMAL_END.length - seperation - 1];
				System.arraycopy(data, seperation + 1, trackData[2], 0, trackData[2].length);
				break;
			} else 
				return null;
			
		case MSRConst.MSR_TR_1_2_3:
			if(BXLUtility.equals(MobileCommand.MSR_NORMAL_TRACK_1_2_3_HEADER, BXLUtility.copyOfRange(data, 0, MobileCommand.MSR_NORMAL_TRACK_1_2_3_HEADER.length)) &&
					BXLUtility.equals(MobileCommand.MSR_NORMAL_END, BXLUtility.copyOfRange(data, data.length - MobileCommand.MSR_NORMAL_END.length, data.length))) {
				int seperation1 = BXLUtility.linearSearch(data, MobileCommand.MSR_NORMAL_TRACK_1_2_3_HEADER.length, 
														  data.length - MobileCommand.MSR_NORMAL_END.length, MobileCommand.MSR_NORMAL_SEPARATOR);
				if(seperation1 < 0)
					return null;
				trackData = new byte[3][0];
				trackData[0] = new byte[seperation1 - MobileCommand.MSR_NORMAL_TRACK_1_2_3_HEADER.length];
				System.arraycopy(data, MobileCommand.MSR_NORMAL_TRACK_1_2_3_HEADER.length, trackData[0], 0, trackData[0].length);
				// The second search starts just past the first separator, so tracks 1 and 2 each
				// end at the first separator after their start; any later separator bytes fall
				// into track 3.
				int seperation2 = BXLUtility.linearSearch(data, seperation1 + 1, data.length - MobileCommand.MSR_NORMAL_END.length, MobileCommand.MSR_NORMAL_SEPARATOR);
				if(seperation2 < 0)
					return null;
				// Track 2 lies strictly between the separators: with separators at 8 and 14 it
				// holds the 5 bytes at 9 to 13.
				trackData[1] = new byte[seperation2 - seperation1 - 1];
				System.arraycopy(data, seperation1 + 1, trackData[1], 0, trackData[1].length);
				trackData[2] = new byte[data.length-MobileCommand.MSR_NORMAL_END.length- seperation2 - 1];
				System.arraycopy(data, seperation2 + 1, trackData[2], 0, trackData[2].length);
				break;
			} else 
				return null;
			
		default:
			return null;
		}
		
		return trackData;
	}
	
	/**
	 * 속성 TracksToRead를 참조하여 입력된 데이터의 적합성을 판단
	 * 적합성이 검증된 데이터의 트랙 별 byte 배열을 리턴
	 * 
	 * for 문을 통해 각 트랙별 구분자의 검색과 그에 따른 byte 배열 별 데이터 저장 후 데이터의 적합성 판단
	 */
	private byte[][] getEncryptedTrackData(int tracksToRead, byte[] data) {
		// Tracks are found by their own sentinel header and footer rather than by position,
		// searching forward from the end of the last track found, so they must arrive in track
		// order.
		int trackCount;
		int startTrack;
		byte[] separatorHeader = null;
		byte[] separatorFooter = null;
		byte[][] trackData = null;
		int index = 0;
		int startIndex = 0;
		boolean isSomeTrackExisted = false;
		
		switch(tracksToRead) {
		// Each accepted value maps to a run of consecutive tracks: startTrack is the first index
		// and trackCount is how many follow. For example, MSR_TR_2_3 means tracks 2 and 3.
		case MSRConst.MSR_TR_1:
			trackCount = 1;
			startTrack = 0;
			break;
		case MSRConst.MSR_TR_2:
			trackCount = 1;
			startTrack = 1;
			break;
		case MSRConst.MSR_TR_1_2:
			trackCount = 2;
			startTrack = 0;
			break;
		case MSRConst.MSR_TR_3:
			trackCount = 1;
			startTrack = 2;
			break;
		case MSRConst.MSR_TR_2_3:
			trackCount = 2;
			startTrack = 1;
			break;
		case MSRConst.MSR_TR_1_2_3:
			trackCount = 3;
			startTrack = 0;
			break;
		default:
			return null;
		}
		
		// Every slot starts as an empty array, so a track not requested or not found comes back
		// empty rather than null.
		trackData = new byte[3][];
		for(int i = 0; i < trackData.length; i++)
			trackData[i] = new byte[0];
		
		for(int i = 0; i < trackCount; i++) {
			// Each mapping above keeps startTrack + trackCount at most 3, so startTrack stays in 0
			// to 2 here and both separators are set.
			switch(startTrack) {
			case 0:
				separatorHeader = MobileCommand.MSR_MULTI_BYTE_SENTINEL_TRACK1_HEADER;
				separatorFooter = MobileCommand.MSR_MULTI_BYTE_SENTINEL_TRACK1_FOOTER;
				break;
			case 1:
				separatorHeader = MobileCommand.MSR_MULTI_BYTE_SENTINEL_TRACK2_HEADER;
				separatorFooter = MobileCommand.MSR_MULTI_BYTE_SENTINEL_TRACK2_FOOTER;
				break;
			case 2:
				separatorHeader = MobileCommand.MSR_MULTI_BYTE_SENTINEL_TRACK3_HEADER;
				separatorFooter = MobileCommand.MSR_MULTI_BYTE_SENTINEL_TRACK3_FOOTER;
				break;
			default:
				break;
			}
			startTrack++;
			
			index = BXLUtility.linearSearch(data, startIndex, data.length, separatorHeader);
			// A missing header skips only this track: it stays empty and the next track is
			// searched from the same startIndex.
			if(index < 0) {
				continue;
			}
			int footerIndex = BXLUtility.linearSearch(data, index + separatorFooter.length, data.length, separatorFooter);
			// A header without a footer ends the loop; tracks found earlier are still returned,
			// while this one and any later ones stay empty.
			if(footerIndex < 0)
				break;
			// startTrack was already advanced to the next track
			trackData[startTrack - 1] = BXLUtility.copyOfRange(data, index + separatorHeader.length, footerIndex);
			isSomeTrackExisted = true;
			
			// The next search starts after this footer, so a later track's header cannot match
			// inside this track's bytes.
			startIndex = footerIndex + separatorFooter.length;
		}
		
		// Null only when no requested track had both a header and a footer, which dispatchForMSR
		// treats as no card data and leaves the buffer uncleared.
		if(!isSomeTrackExisted)
			return null;
		
		return trackData;
	}
}
