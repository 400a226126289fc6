/*
 * Shared base for every device service in this package. It holds the common properties, the
 * callbacks from open, the JposEntry and a printer model built from the product name. Each
 * instance registers itself in a process-wide set when constructed; getClaimedPrinter searches
 * that set so a peripheral service can reach the claimed printer at its address. The unbounded
 * queues and the lazily created thread pool are shared with subclasses, and setPowerState feeds
 * eventQueue.
 */
package com.fenvilia.services;

import com.fenvilia.BXLConst;
import com.fenvilia.connectivity.ConnectivityManager;
import com.fenvilia.printer.BK3_3;
import com.fenvilia.printer.Printer;
import com.fenvilia.printer.SPP_100II;
import com.fenvilia.printer.SPP_R200III;
import com.fenvilia.printer.SPP_R215;
import com.fenvilia.printer.SPP_R220;
import com.fenvilia.printer.SPP_R410;
import com.fenvilia.printer.SPP_R418;
import com.fenvilia.printer.SRP_275III;
import com.fenvilia.printer.SRP_383;
import com.fenvilia.printer.SRP_E300;
import com.fenvilia.printer.SRP_E302;
import com.fenvilia.printer.SRP_F313II;
import com.fenvilia.printer.SRP_Q300;
import com.fenvilia.printer.SRP_Q302;
import com.fenvilia.printer.SRP_QE300;
import com.fenvilia.services.posprinter.POSPrinterBaseService;
import com.fenvilia.services.posprinter.POSPrinterProperties;
import com.fenvilia.services.runnable.ReaderRunnable;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Base of every device service: the common JavaPOS properties, the EventCallbacks given to open,
 * the configured JposEntry, the link to the printer and the queues and threads that serve it.
 */
public abstract class CommonService implements BaseService, JposServiceInstance {

	/** Every service of this process, so peripherals can find the printer they are attached to. */
	private static final Set<CommonService> SERVICES = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<CommonService, Boolean>()));

	/**
	 * Must be a POSPrinterProperties for createPrinter to work, because that method casts it.
	 */
	private final CommonProperties properties;
	private JposEntry jposEntry;
	private EventCallbacks eventCallbacks;
	private String deviceBus;
	private String address;
	private Printer printer;
	/**
	 * Created on first use by getThreadPoolExecutor and set back to null by shutdownThreadPool.
	 * Both methods lock this instance.
	 */
	private ExecutorService threadPoolExecutor;

	protected int timeout;
	protected ConnectivityManager connectivityManager;
	protected ReaderRunnable readerRunnable;
	/**
	 * All five queues are unbounded, so add never blocks or fails for lack of room.
	 */
	protected final BlockingQueue<byte[]> readQueue = new LinkedBlockingQueue<byte[]>();
	protected final BlockingQueue<JposEvent> eventQueue = new LinkedBlockingQueue<JposEvent>();
	protected final BlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	protected final BlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	protected final BlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();

	protected CommonService(CommonProperties properties) {
		this.properties = properties;
		// Registration happens in the base constructor, before subclass fields are initialised.
		// The weak set drops the entry once the service is no longer referenced elsewhere.
		SERVICES.add(this);
	}

	/**
	 * @return the claimed POSPrinter service connected to the address, or null
	 */
	public static POSPrinterBaseService getClaimedPrinter(String address) {
		// Iterating a synchronizedSet requires holding its lock, which is why the loop runs inside
		// this block.
		synchronized (SERVICES) {
			for (CommonService service : SERVICES) {
				// A null address never matches. When two claimed printers share an address,
				// whichever the set yields first is returned.
				if (service instanceof POSPrinterBaseService && service.properties.isClaimed() && address != null
						&& address.equals(service.address)) {
					return (POSPrinterBaseService) service;
				}
			}
		}
		return null;
	}

	public CommonProperties getProperties() {
		return properties;
	}

	/**
	 * A peripheral works through the claimed POSPrinter service connected to its entry's address.
	 *
	 * @throws JposException JPOS_E_ILLEGAL when no such printer is claimed
	 */
	protected POSPrinterBaseService getAttachedPrinter() throws JposException {
		// Reads the entry's "address" property on every call and overwrites this service's address
		// with it. setJposEntry must therefore have run first.
		setAddress((String) jposEntry.getPropertyValue("address"));
		POSPrinterBaseService printer = getClaimedPrinter(address);
		if (printer == null) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_CANNOT_BE_CLAIMED);
		}
		return printer;
	}

	public JposEntry getJposEntry() {
		return jposEntry;
	}

	public void setJposEntry(JposEntry jposEntry) {
		this.jposEntry = jposEntry;
	}

	public EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}

	public String getDeviceBus() {
		return deviceBus;
	}

	public void setDeviceBus(String deviceBus) {
		this.deviceBus = deviceBus;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProductName() {
		return (String) jposEntry.getPropertyValue("productName");
	}

	public Printer getPrinter() {
		return printer;
	}

	public ConnectivityManager getConnectivityManager() {
		return connectivityManager;
	}

	public ReaderRunnable getReaderRunnable() {
		return readerRunnable;
	}

	/**
	 * Builds the model class of the product. SPP-100II serves STP-103III too, and SPP-R200III
	 * serves SPP-R200 and SPP-R200II; both take the product name as their model name.
	 *
	 * @throws IllegalArgumentException for a product with no model class
	 */
	protected void createPrinter(String productName, String codePage, String deviceName) {
		POSPrinterProperties p = (POSPrinterProperties) properties;
		// A null productName makes the string switch throw NullPointerException.
		switch (productName) {
		case BXLConst.BK3_3: printer = new BK3_3(p, codePage, deviceName); break;
		case BXLConst.SPP_100II:
		// These models receive productName so one class can report each of the product names
		// listed in its case group.
		case BXLConst.STP_103III: printer = new SPP_100II(productName, p, codePage, deviceName); break;
		case BXLConst.SPP_R200:
		case BXLConst.SPP_R200II:
		case BXLConst.SPP_R200III: printer = new SPP_R200III(productName, p, codePage, deviceName); break;
		case BXLConst.SPP_R215: printer = new SPP_R215(p, codePage, deviceName); break;
		case BXLConst.SPP_R220: printer = new SPP_R220(p, codePage, deviceName); break;
		case BXLConst.SPP_R410: printer = new SPP_R410(p, codePage, deviceName); break;
		case BXLConst.SPP_R418: printer = new SPP_R418(p, codePage, deviceName); break;
		case BXLConst.SRP_275III: printer = new SRP_275III(p, codePage, deviceName); break;
		case BXLConst.SRP_383: printer = new SRP_383(p, codePage, deviceName); break;
		case BXLConst.SRP_E300: printer = new SRP_E300(p, codePage, deviceName); break;
		case BXLConst.SRP_E302: printer = new SRP_E302(p, codePage, deviceName); break;
		case BXLConst.SRP_F313II: printer = new SRP_F313II(p, codePage, deviceName); break;
		case BXLConst.SRP_Q300: printer = new SRP_Q300(p, codePage, deviceName); break;
		case BXLConst.SRP_Q302: printer = new SRP_Q302(p, codePage, deviceName); break;
		case BXLConst.SRP_QE300: printer = new SRP_QE300(p, codePage, deviceName); break;
		default: throw new IllegalArgumentException(BXLConst.ERROR_INVALID_PRODUCT_NAME);
		}
	}

	/**
	 * Asks the device who it is, once the link is up. A peripheral works through a printer that was
	 * validated when it was claimed, so only the printer service asks.
	 *
	 * @return whether it is the configured device
	 */
	protected boolean validateDevice() {
		return true;
	}

	protected synchronized ExecutorService getThreadPoolExecutor() {
		if (threadPoolExecutor == null) {
			// A cached pool creates threads on demand and reuses idle ones.
			threadPoolExecutor = Executors.newCachedThreadPool();
		}
		return threadPoolExecutor;
	}

	protected synchronized void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			// shutdownNow interrupts running tasks. Clearing the field lets the next
			// getThreadPoolExecutor call start a new pool.
			threadPoolExecutor.shutdownNow();
			threadPoolExecutor = null;
		}
	}

	/**
	 * @param isEvent whether to tell the application with a StatusUpdateEvent when it asked for
	 *            power notification
	 */
	protected void setPowerState(int powerState, boolean isEvent) {
		// The property is always updated. An event is queued only when isEvent is true and the
		// application set power notification to JPOS_PN_ENABLED.
		properties.setPowerState(powerState);
		if (isEvent && properties.getPowerNotify() == JposConst.JPOS_PN_ENABLED) {
			// The power state is passed directly as the status. JavaPOS gives JPOS_PS_ONLINE to
			// JPOS_PS_OFF_OFFLINE the same values as the JPOS_SUE_POWER_* status codes.
			eventQueue.add(new StatusUpdateEvent(this, powerState));
		}
	}

	protected void checkEnabled() throws JposException {
		if (!properties.isDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_DEVICE_NOT_ENABLED);
		}
	}

	@Override
	public void open(String logicalName, EventCallbacks cb) throws JposException {
		// open only records the callbacks and moves to idle; it does not claim or enable the
		// device.
		this.eventCallbacks = cb;
		properties.setState(JposConst.JPOS_S_IDLE);
	}

	@Override
	public void close() throws JposException {
		// A claimed device is released before the state becomes closed, so close also works when
		// the application never called release.
		if (getClaimed()) {
			release();
		}
		properties.setState(JposConst.JPOS_S_CLOSED);
	}

	@Override
	public void deleteInstance() throws JposException {
		close();
	}

	@Override
	public String getCheckHealthText() throws JposException {
		return properties.getCheckHealthText();
	}

	@Override
	public boolean getClaimed() throws JposException {
		return properties.isClaimed();
	}

	@Override
	public boolean getDeviceEnabled() throws JposException {
		return properties.isDeviceEnabled();
	}

	@Override
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		// Only enabling requires a claim; disabling is accepted even when the device is unclaimed.
		if (deviceEnabled && !getClaimed()) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, BXLConst.ERROR_NOT_HAVE_EXCLUSIVE_ACCESS);
		}
		properties.setDeviceEnabled(deviceEnabled);
	}

	@Override
	public String getDeviceServiceDescription() throws JposException {
		return properties.getDeviceServiceDescription();
	}

	@Override
	public int getDeviceServiceVersion() throws JposException {
		return properties.getDeviceServiceVersion();
	}

	@Override
	public boolean getFreezeEvents() throws JposException {
		return properties.isFreezeEvents();
	}

	@Override
	public void setFreezeEvents(boolean freezeEvents) throws JposException {
		properties.setFreezeEvents(freezeEvents);
	}

	@Override
	public String getPhysicalDeviceDescription() throws JposException {
		return properties.getPhysicalDeviceDescription();
	}

	@Override
	public String getPhysicalDeviceName() throws JposException {
		return properties.getPhysicalDeviceName();
	}

	@Override
	public int getState() throws JposException {
		return properties.getState();
	}

	public int getCapPowerReporting() throws JposException {
		// Standard power reporting is always advertised.
		return JposConst.JPOS_PR_STANDARD;
	}

	public int getPowerNotify() throws JposException {
		return properties.getPowerNotify();
	}

	public void setPowerNotify(int powerNotify) throws JposException {
		// Any int is stored as given, whatever the device state.
		properties.setPowerNotify(powerNotify);
	}

	public int getPowerState() throws JposException {
		return properties.getPowerState();
	}
}
