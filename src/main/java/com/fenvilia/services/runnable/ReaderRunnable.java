/*
 * Takes raw reads from the link's read queue on a thread of its own. It strips leading 4 byte
 * status frames from each read, then collects the rest in a 4096 byte buffer that the dispatcher
 * consumes. Bytes left after dispatch are logged and copied to the response queue. The current
 * DirectIO command, which PrintRunnable sets before each write, decides how a read is split and
 * whether it releases the head print job.
 */
package com.fenvilia.services.runnable;

import com.fenvilia.BXLConst;
import com.fenvilia.services.PrintJob;
import com.fenvilia.services.cashdrawer.CashDrawerBaseService;
import com.fenvilia.services.msr.MSRBaseService;
import com.fenvilia.services.posprinter.POSPrinterBaseService;
import com.fenvilia.util.BXLUtility;
import com.fenvilia.util.LogService;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

import jpos.events.JposEvent;

/**
 * Reads the replies of the printer link and hands them to ReadDataDispatchforBLE: automatic status
 * back frames first, then dispatch; what neither consumes goes to the response queue. A job
 * confirmation (BXLConst.MANUFACTURER) or a DirectIO 1 reply releases the job at the head of the
 * print queue. A confirmation that no job's OutputID awaits (DirectIO 0 asked for it) gives no
 * event.
 */
public class ReaderRunnable implements Runnable {
	private static final String TAG = ReaderRunnable.class.getSimpleName();
	private static final int STATUS_LENGTH = 4;

	private final POSPrinterBaseService service;
	private final BlockingQueue<byte[]> readQueue;
	private final BlockingQueue<Integer> outputIDQueue;
	private final BlockingQueue<PrintJob> printQueue;
	private final ReadDataDispatchforBLE dispatcher;
	/**
	 * Holds bytes across reads until dispatch or the confirmation check consumes them. It is
	 * cleared when a new read would not fit, which drops what it held.
	 */
	private final ByteBuffer buffer = ByteBuffer.allocate(4096);
	/**
	 * Null until setPosPrinterResponseService is called; until then, leftover replies are only
	 * logged.
	 */
	private BlockingQueue<byte[]> responseQueue;

	public ReaderRunnable(POSPrinterBaseService service, BlockingQueue<byte[]> readQueue, BlockingQueue<JposEvent> eventQueue,
			BlockingQueue<Integer> outputIDQueue, BlockingQueue<PrintJob> printQueue) {
		this.service = service;
		this.readQueue = readQueue;
		this.outputIDQueue = outputIDQueue;
		this.printQueue = printQueue;
		this.dispatcher = new ReadDataDispatchforBLE(service, eventQueue, outputIDQueue, printQueue);
	}

	public void setPosPrinterResponseService(BlockingQueue<byte[]> responseQueue) {
		this.responseQueue = responseQueue;
	}

	/** The printer's response queue, which the smart card services read their replies from. */
	public BlockingQueue<byte[]> getResponseQueue() {
		return responseQueue;
	}

	public void setCashDrawerService(CashDrawerBaseService cashDrawerService) {
		dispatcher.setCashDrawerService(cashDrawerService);
	}

	public void setMSRService(MSRBaseService msrService, BlockingQueue<byte[]> responseQueue) {
		dispatcher.setMSRService(msrService, responseQueue);
	}

	@Override
	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				byte[] data = readQueue.take();
				int from = 0;
				// a status frame may arrive together with a reply
				while (data.length - from >= STATUS_LENGTH
						&& dispatcher.isAutomaticStatusBack(ByteBuffer.wrap(data, from, STATUS_LENGTH).slice(), STATUS_LENGTH)) {
					from += STATUS_LENGTH;
				}
				if (from < data.length) {
					read(BXLUtility.copyOfRange(data, from, data.length));
				}
			}
		} catch (InterruptedException e) {
			// released
		}
	}

	private void read(byte[] data) throws InterruptedException {
		// The marker is searched for only while a DirectIO command above 1 is current. A marker at
		// index 0, or no marker, leaves the data whole.
		int marker = (service.getDirectIOCommand() > 1)
				? BXLUtility.linearSearch(data, 0, data.length, BXLConst.MANUFACTURER.getBytes()) : -1;
		if (marker > 0) {
			// the reply to a DirectIO command that no job waits for came with the next confirmation
			read(BXLUtility.copyOfRange(data, 0, marker));
			read(BXLUtility.copyOfRange(data, marker, data.length));
			return;
		}
		if (buffer.remaining() < data.length) {
			buffer.clear();
		}
		buffer.put(data);
		int directIOCommand = service.getDirectIOCommand();
		// The whole buffer is searched, so a confirmation split over two reads is found once both
		// parts have arrived.
		boolean confirmation = new String(buffer.array(), 0, buffer.position()).indexOf(BXLConst.MANUFACTURER) >= 0;
		// With command 0 and no OutputID queued, the confirmation is cleared from the buffer
		// without dispatch and releases no job.
		if (confirmation && directIOCommand == 0 && outputIDQueue.isEmpty()) {
			buffer.clear();
			return;
		}
		dispatcher.dispatch(buffer);
		if (buffer.position() > 0) {
			LogService.d(TAG, "response: " + BXLUtility.toHexString(BXLUtility.copyOfRange(buffer.array(), 0, buffer.position())));
			if (responseQueue != null) {
				responseQueue.put(BXLUtility.copyOfRange(buffer.array(), 0, buffer.position()));
			}
			buffer.clear();
		}
		// Release rule: any read while command 1 is current, or a confirmation while command 0 is
		// current. Reads under any other command never release a job.
		if (directIOCommand == 1 || (directIOCommand == 0 && confirmation)) {
			synchronized (printQueue) {
				// a job that ended in an error keeps no OutputID for a later confirmation
				outputIDQueue.clear();
				// poll removes the head job PrintRunnable is waiting on, and notifyAll wakes that
				// thread so it can count down and move to the next job.
				printQueue.poll();
				printQueue.notifyAll();
			}
		}
	}
}
