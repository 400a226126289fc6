/*
 * Moves each job from the input queue to the print queue on a thread of its own, so callers only
 * ever block on the input queue.
 */
package com.fenvilia.services.runnable;

import com.fenvilia.services.PrintJob;

import java.util.concurrent.BlockingQueue;

/**
 * Hands the jobs that callers queue on to the print queue, in order, and wakes the print thread.
 */
public class InputRunnable implements Runnable {
	private final BlockingQueue<PrintJob> inputQueue;
	private final BlockingQueue<PrintJob> printQueue;

	public InputRunnable(BlockingQueue<PrintJob> inputQueue, BlockingQueue<PrintJob> printQueue) {
		this.inputQueue = inputQueue;
		this.printQueue = printQueue;
	}

	@Override
	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				PrintJob job = inputQueue.take();
				// The put and notifyAll happen under the print queue's monitor, because
				// PrintRunnable waits on that monitor while the queue is empty.
				synchronized (printQueue) {
					printQueue.put(job);
					printQueue.notifyAll();
				}
			}
		} catch (InterruptedException e) {
			// released
		}
	}
}
