/*
 * Runs as the print thread. It takes the head job with peek and waits on the print queue's
 * monitor, which InputRunnable and ReaderRunnable notify. When the thread ends for any reason, the
 * event thread is told to stop.
 */
package com.fenvilia.services.runnable;

import com.fenvilia.connectivity.ConnectivityManager;
import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.services.PrintJob;
import com.fenvilia.services.posprinter.POSPrinterBaseService;

import java.util.concurrent.BlockingQueue;

import jpos.events.JposEvent;

/**
 * Writes the queued jobs to the printer one at a time. A DirectIO job records its command as it is
 * written, so a reply is read against the job at the printer. A job with an OutputID is followed
 * by TRANSMIT_PRINTER_ID_MANUFACTURER; while its confirmation or a DirectIO 1 reply is awaited the
 * job stays at the head of the print queue, and ReaderRunnable removes it when the reply comes.
 * Then the caller that waits for the job is released.
 */
public class PrintRunnable implements Runnable {
	private final POSPrinterBaseService service;
	private final BlockingQueue<PrintJob> printQueue;
	/**
	 * Shared with ReaderRunnable, which clears it whenever it releases a job.
	 */
	private final BlockingQueue<Integer> outputIDQueue;
	private final ConnectivityManager connectivityManager;
	private final EventRunnable eventRunnable;

	public PrintRunnable(POSPrinterBaseService service, BlockingQueue<PrintJob> printQueue, BlockingQueue<JposEvent> eventQueue,
			BlockingQueue<Integer> outputIDQueue, ConnectivityManager connectivityManager, EventRunnable eventRunnable) {
		this.service = service;
		this.printQueue = printQueue;
		this.outputIDQueue = outputIDQueue;
		this.connectivityManager = connectivityManager;
		this.eventRunnable = eventRunnable;
	}

	@Override
	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				PrintJob job;
				synchronized (printQueue) {
					while (printQueue.isEmpty()) {
						printQueue.wait();
					}
					// peek, not take: the job stays queued until it is removed below or polled by
					// the reader.
					job = printQueue.peek();
				}
				if (job.getDirectIOCommand() != 0) {
					// Set before the write, so the reader sees the command when the reply arrives.
					// A value of 0 leaves the earlier command in place.
					service.setDirectIOCommand(job.getDirectIOCommand());
				}
				connectivityManager.write(job.getData());
				if (job.getOutputID() != -1) {
					// The OutputID is queued before the confirmation request is written, so it is
					// already present when the reply is read.
					outputIDQueue.put(job.getOutputID());
					connectivityManager.write(PrinterCommand.TRANSMIT_PRINTER_ID_MANUFACTURER);
				}
				// this job's OutputID or DirectIO 1 command waits for its reply, and only the reader
				// removes such a job, so a reply read meanwhile cannot take the next job off
				synchronized (printQueue) {
					if (job.getOutputID() == -1 && job.getDirectIOCommand() != 1) {
						printQueue.remove(job);
					}
					// The comparison is by identity. The wait ends once the job is no longer at
					// the head, whether it was removed here or polled by ReaderRunnable.
					while (printQueue.peek() == job) {
						printQueue.wait();
					}
				}
				// the job knows whether its caller waits: AsyncMode may have changed since
				if (job.isCountDown() && !job.isPageMode()) {
					// A page mode job releases no caller here, even when isCountDown is true.
					service.countDown();
				}
			}
		} catch (InterruptedException e) {
			// released
		} finally {
			eventRunnable.stop();
		}
	}
}
