/*
 * Stands in for the JavaPOS control in tests. The constructor starts the PrinterStandIn on a free
 * loopback port. service builds and opens a service for it through ServiceInstanceFactory,
 * registering this object for callbacks. The callbacks feed every event into one queue. Tests then
 * block on that queue with next, or on the printer's transcript with printed, each for at most
 * five seconds.
 */
package com.fenvilia.services.posprinter;

import com.fenvilia.loader.ServiceInstanceFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.BaseControl;
import jpos.JposException;
import jpos.config.simple.SimpleEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import standin.PrinterStandIn;

/**
 * Does the host's part for the tests: an entry, the service from the factory, open with callbacks
 * that queue the events, against a printer stand-in on a loopback port.
 */
public class PrinterHarness implements EventCallbacks {
	/**
	 * Filled from whatever thread fires the callbacks and drained only by next. Events that next
	 * skips are lost.
	 */
	public final LinkedBlockingQueue<JposEvent> events = new LinkedBlockingQueue<JposEvent>();
	public final PrinterStandIn printer;
	public final int port;

	public PrinterHarness(String model, String codePage, int encoding) {
		printer = new PrinterStandIn(model, codePage, encoding);
		// Port 0 lets listen choose a free port, which every address built from this harness then
		// uses.
		port = printer.listen(0);
	}

	/**
	 * Returns an opened but unclaimed service. The category also serves as the logical name passed
	 * to open, and the bus is always Ethernet.
	 */
	public Object service(String category, String serviceClass, String productName, String address) throws JposException {
		SimpleEntry entry = new SimpleEntry(category, null);
		entry.addProperty("serviceClass", serviceClass);
		entry.addProperty("productName", productName);
		entry.addProperty("deviceBus", "Ethernet");
		entry.addProperty("address", address);
		Object service = new ServiceInstanceFactory().createInstance(category, entry);
		((jpos.services.BaseService) service).open(category, this);
		return service;
	}

	public POSPrinterService claimedPrinter(String productName) throws JposException {
		POSPrinterService service = (POSPrinterService) service("printer", "com.fenvilia.services.posprinter.POSPrinterService",
				productName, "127.0.0.1:" + port);
		service.claim(3000);
		service.setDeviceEnabled(true);
		return service;
	}

	@SuppressWarnings("unchecked")
	public <T extends JposEvent> T next(Class<T> type) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			JposEvent event = events.poll(100, TimeUnit.MILLISECONDS);
			if (type.isInstance(event)) {
				return (T) event;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Waits until the transcript holds the text. */
	public String printed(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!printer.transcript().contains(text) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		if (!printer.transcript().contains(text)) {
			throw new AssertionError("not printed: " + text + "\n" + printer.transcript());
		}
		return printer.transcript();
	}

	@Override
	public void fireDataEvent(DataEvent e) {
		events.add(e);
	}

	@Override
	public void fireDirectIOEvent(DirectIOEvent e) {
		events.add(e);
	}

	@Override
	public void fireErrorEvent(ErrorEvent e) {
		events.add(e);
	}

	@Override
	public void fireOutputCompleteEvent(OutputCompleteEvent e) {
		events.add(e);
	}

	@Override
	public void fireStatusUpdateEvent(StatusUpdateEvent e) {
		events.add(e);
	}

	@Override
	public BaseControl getEventSource() {
		// Events are only queued, never sent back to a control, so no source is needed.
		return null;
	}
}
