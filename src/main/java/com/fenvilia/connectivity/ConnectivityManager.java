/*
 * Opens one printer link over TCP, Bluetooth RFCOMM, Bluetooth LE GATT, USB bulk transfers or
 * Wi-Fi Direct, chosen by the device bus string given to connect, and keeps that bus's handles in
 * fields. Every bus feeds incoming bytes into the caller's readQueue: a daemon reader thread does
 * it for streams and USB, and the GATT notification callbacks do it for LE. write sends through
 * whichever handle is set, checking GATT first, then USB, then the output stream. connectionFlag
 * is shared by all these threads: readers run while it is true, and disconnect clears it first so
 * errors caused by closing go unlogged.
 */
package com.fenvilia.connectivity;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.fenvilia.BXLConst;
import com.fenvilia.services.CommonService;
import com.fenvilia.services.posprinter.POSPrinterBaseService;
import com.fenvilia.util.BXLUtility;
import com.fenvilia.util.LogService;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jpos.JavaPOSContext;
import jpos.events.JposEvent;

/**
 * The link to the printer on the configured device bus. Replies are put into the read queue as
 * they arrive; writes go out in order.
 */
public class ConnectivityManager {
	private static final String TAG = ConnectivityManager.class.getSimpleName();
	/** The serial port profile. */
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** The client characteristic configuration descriptor, which turns notifications on. */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	/** The payload of one write with the default ATT MTU of 23. */
	private static final int BLE_CHUNK = 20;
	/**
	 * Milliseconds per USB bulk read; the USB reader checks connectionFlag between reads, so it
	 * stops at most about this long after disconnect.
	 */
	private static final int USB_READ_TIMEOUT = 500;
	/**
	 * Broadcast action named in the USB permission request; the Intent is limited to this app's
	 * package.
	 */
	private static final String ACTION_USB_PERMISSION = "com.fenvilia.connectivity.USB_PERMISSION";

	public enum ConnectionType {
		ETHERNET, WIFI, BLUETOOTH, BLUETOOTH_LE, USB, WIFI_DIRECT
	}

	private ConnectionType connectionType;
	/**
	 * Read and written by the caller, the reader threads and the GATT callbacks, hence volatile; a
	 * connect sets it to true only once the link is up.
	 */
	private volatile boolean connectionFlag = false;
	/**
	 * Milliseconds slept after each BLE chunk in write; stays 0 until setBleIntervalTime is
	 * called.
	 */
	private int bleIntervalTime;
	private String deviceName;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private BlockingQueue<byte[]> readQueue;
	private BluetoothSocket bluetoothSocket;
	private BluetoothGatt gatt;
	/**
	 * Set on the GATT callback thread in onServicesDiscovered and read by the thread waiting in
	 * connectBle, hence volatile.
	 */
	private volatile BluetoothGattCharacteristic gattWrite;
	private UsbDeviceConnection usbConnection;
	private UsbInterface usbInterface;
	private UsbEndpoint usbOut;
	private UsbEndpoint usbIn;
	private WifiP2pManager p2pManager;
	private WifiP2pManager.Channel p2pChannel;
	private BroadcastReceiver p2pReceiver;

	/**
	 * Connects on the device bus; the buses beyond TCP take the Context from JavaPOSContext. Wi-Fi
	 * Direct returns at once and claims the service itself once the group is formed.
	 *
	 * @param address host:port for Ethernet and Wi-Fi (port 9100 when omitted), the MAC address for
	 *            Bluetooth, Bluetooth LE and Wi-Fi Direct, the device for USB (see connectUsb)
	 * @param secure Bluetooth only: the secure (authenticated) RFCOMM socket, else the insecure one
	 * @param timeout connect timeout in milliseconds, 0 or less for the system's own
	 * @param pinCode Wi-Fi Direct only: the WPS PIN
	 * @throws IOException when the printer cannot be reached
	 */
	public void connect(CommonService service, BlockingQueue<byte[]> readQueue, BlockingQueue<JposEvent> eventQueue,
			String deviceBus, String address, boolean secure, int timeout, String pinCode) throws IOException {
		// Stored before connecting, because the reader threads and GATT callbacks started by the
		// bus methods put into it right away.
		this.readQueue = readQueue;
		if (BXLConst.DEVICE_BUS_ETHERNET.equals(deviceBus) || BXLConst.DEVICE_BUS_WIFI.equals(deviceBus)) {
			connectionType = BXLConst.DEVICE_BUS_ETHERNET.equals(deviceBus) ? ConnectionType.ETHERNET : ConnectionType.WIFI;
			connectTcp(address, timeout);
		} else if (BXLConst.DEVICE_BUS_BLUETOOTH.equals(deviceBus)) {
			connectionType = ConnectionType.BLUETOOTH;
			connectBluetooth(context(), address, secure);
		} else if (BXLConst.DEVICE_BUS_BLUETOOTH_LE.equals(deviceBus)) {
			connectionType = ConnectionType.BLUETOOTH_LE;
			connectBle(context(), address, timeout);
		} else if (BXLConst.DEVICE_BUS_USB.equals(deviceBus)) {
			connectionType = ConnectionType.USB;
			connectUsb(context(), address);
		} else if (BXLConst.DEVICE_BUS_WIFI_DIRECT.equals(deviceBus)) {
			connectionType = ConnectionType.WIFI_DIRECT;
			connectWifiDirect(context(), (POSPrinterBaseService) service, address, timeout, pinCode);
		} else {
			throw new IOException(BXLConst.ERROR_INVALID_DEVICE_BUS);
		}
	}

	private void connectTcp(String address, int timeout) throws IOException {
		String[] hostPort = address.split(BXLConst.PORT_DELIMITER);
		// "host:6001" splits into two parts and gives port 6001, while a bare host gives
		// DEFAULT_PORT. A non-numeric port throws NumberFormatException, not IOException.
		int port = (hostPort.length > 1) ? Integer.parseInt(hostPort[1].trim()) : BXLConst.DEFAULT_PORT;
		socket = new Socket();
		// Socket.connect rejects a negative timeout and treats 0 as no limit, so any timeout of 0
		// or less becomes 0.
		socket.connect(new InetSocketAddress(hostPort[0].trim(), port), Math.max(timeout, 0));
		startReading(socket.getInputStream(), socket.getOutputStream());
	}

	/**
	 * Wraps a missing Context in an IOException so connect's callers see one exception type for
	 * every failure.
	 */
	private static Context context() throws IOException {
		Context context = JavaPOSContext.getInstance().getContext();
		if (context == null) {
			throw new IOException("JavaPOSContext holds no Context");
		}
		return context;
	}

	private static BluetoothDevice bluetoothDevice(Context context, String address) throws IOException {
		BluetoothManager manager = context.getSystemService(BluetoothManager.class);
		BluetoothAdapter adapter = (manager != null) ? manager.getAdapter() : null;
		// The adapter is null on a device without Bluetooth; both that case and a disabled radio
		// end the connect here. getRemoteDevice throws IllegalArgumentException for a malformed
		// MAC address.
		if (adapter == null || !adapter.isEnabled()) {
			throw new IOException("Bluetooth is off");
		}
		return adapter.getRemoteDevice(address);
	}

	private void connectBluetooth(Context context, String address, boolean secure) throws IOException {
		BluetoothDevice device = bluetoothDevice(context, address);
		bluetoothSocket = secure ? device.createRfcommSocketToServiceRecord(SERIAL_PORT)
				: device.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT);
		try {
			bluetoothSocket.connect();
		} catch (IOException e) {
			// The socket is closed before rethrowing, so a failed connect leaves nothing open;
			// deviceName and the streams are set only after success.
			close(bluetoothSocket);
			throw e;
		}
		deviceName = device.getName();
		startReading(bluetoothSocket.getInputStream(), bluetoothSocket.getOutputStream());
	}

	/**
	 * Connects over GATT and waits until the services are discovered. The printer's channel is the
	 * first service with a characteristic to write (WRITE or WRITE_NO_RESPONSE) and one that
	 * notifies; the notifications, turned on through the client configuration descriptor, are the
	 * replies.
	 */
	private void connectBle(Context context, String address, int timeout) throws IOException {
		// Counted down by onServicesDiscovered or by a disconnect, whichever comes first, so the
		// wait below ends on success, on failure or on the timeout.
		final CountDownLatch ready = new CountDownLatch(1);
		BluetoothDevice device = bluetoothDevice(context, address);
		gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					// Services can only be discovered once connected; findChannel runs when they
					// arrive.
					g.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// before the services: the connection failed
					ready.countDown();
					// connectionFlag is still false while connecting, so a failed attempt is not
					// logged; once connectBle sets it, a later drop of the link is logged.
					if (connectionFlag) {
						LogService.e(TAG, "GATT disconnected: " + status);
					}
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				// Null when no service has both a write and a notify characteristic, which makes
				// connectBle fail below.
				gattWrite = findChannel(g);
				ready.countDown();
			}

			// On API 33 and later the value arrives as an argument; before that, the next overload
			// reads it from the characteristic. Both hand it to received on the GATT callback
			// thread.
			@Override
			public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
				received(value);
			}

			@Override
			@SuppressWarnings("deprecation")
			public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
				// before API 33
				received(c.getValue());
			}
		}, BluetoothDevice.TRANSPORT_LE);
		try {
			// A timeout of 0 or less waits with no practical limit (Long.MAX_VALUE ms). An
			// interrupt restores the thread's flag and falls through to the check below.
			ready.await((timeout > 0) ? timeout : Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// gattWrite is still null after a timeout, after a disconnect before discovery, or on a
		// device without a matching service; all three close the GATT handle and fail.
		if (gattWrite == null) {
			gatt.close();
			gatt = null;
			throw new IOException("No printer service on " + address);
		}
		deviceName = device.getName();
		connectionFlag = true;
	}

	@SuppressWarnings("deprecation")
	private static BluetoothGattCharacteristic findChannel(BluetoothGatt g) {
		// Services are tried in the order getServices() gives. Inside one, the first write-capable
		// and the first notifying characteristic are kept, and these may be the same
		// characteristic. Example: a service with A (WRITE) and B (NOTIFY, READ) gives A for
		// writes and B for replies, while a service with only A is skipped.
		for (BluetoothGattService service : g.getServices()) {
			BluetoothGattCharacteristic write = null;
			BluetoothGattCharacteristic notify = null;
			for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
				int properties = c.getProperties();
				if (write == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
					write = c;
				}
				if (notify == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
					notify = c;
				}
			}
			if (write != null && notify != null) {
				// Notifications are turned on locally and, when the descriptor exists, on the
				// device as well; writeDescriptor only starts that write, and its result is not
				// awaited.
				g.setCharacteristicNotification(notify, true);
				BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
				if (config != null) {
					config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					g.writeDescriptor(config);
				}
				return write;
			}
		}
		return null;
	}

	/**
	 * Called from the GATT callback thread and from the reader threads; put waits for room when
	 * the queue is bounded and full, which holds up the calling thread.
	 */
	private void received(byte[] value) {
		try {
			readQueue.put(value);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Opens the printer's bulk interface. Without the user's permission it is asked for and the
	 * claim fails; claim again once it is granted.
	 *
	 * @param address the device's name in UsbManager's list (UsbDevice.getDeviceName(), e.g.
	 *            "/dev/bus/usb/001/002") or its product id in decimal
	 */
	private void connectUsb(Context context, String address) throws IOException {
		UsbManager manager = context.getSystemService(UsbManager.class);
		UsbDevice device = null;
		// Matches on the device name or on the product id in decimal: product id 514 matches "514"
		// but not "0x0202". When several devices match, the last one seen is kept.
		for (UsbDevice d : manager.getDeviceList().values()) {
			if (d.getDeviceName().equals(address) || Integer.toString(d.getProductId()).equals(address)) {
				device = d;
			}
		}
		if (device == null) {
			throw new IOException("No USB device " + address);
		}
		if (!manager.hasPermission(device)) {
			Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
			// requestPermission returns at once and the answer comes later as the
			// ACTION_USB_PERMISSION broadcast, so this attempt fails and the caller must connect
			// again after the grant.
			manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
			throw new IOException("No permission for USB device " + address + ", asked for it");
		}
		// Stops at the first interface that has both a bulk OUT and a bulk IN endpoint. Within an
		// interface, a later bulk endpoint of the same direction replaces an earlier one, and
		// other transfer types are ignored.
		for (int i = 0; i < device.getInterfaceCount() && usbInterface == null; i++) {
			UsbInterface candidate = device.getInterface(i);
			UsbEndpoint out = null;
			UsbEndpoint in = null;
			for (int j = 0; j < candidate.getEndpointCount(); j++) {
				UsbEndpoint endpoint = candidate.getEndpoint(j);
				if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
						out = endpoint;
					} else {
						in = endpoint;
					}
				}
			}
			if (out != null && in != null) {
				usbInterface = candidate;
				usbOut = out;
				usbIn = in;
			}
		}
		if (usbInterface == null) {
			throw new IOException("USB device " + address + " has no bulk interface");
		}
		usbConnection = manager.openDevice(device);
		// openDevice returns null on failure; claimInterface with force true detaches a kernel
		// driver that holds the interface. disconnect() releases whatever was opened.
		if (usbConnection == null || !usbConnection.claimInterface(usbInterface, true)) {
			disconnect();
			throw new IOException("Cannot open USB device " + address);
		}
		// Set before the reader starts; otherwise its loop would end at once.
		connectionFlag = true;
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				// One buffer the size of the IN endpoint's max packet, reused for every read. With
				// a 64-byte packet, each read yields at most 64 bytes, and only the first length
				// bytes are passed on.
				byte[] buffer = new byte[usbIn.getMaxPacketSize()];
				while (connectionFlag) {
					// -1 is a read timeout
					int length = usbConnection.bulkTransfer(usbIn, buffer, buffer.length, USB_READ_TIMEOUT);
					// Results of 0 or less carry no data and are skipped.
					if (length > 0) {
						received(BXLUtility.copyOfRange(buffer, 0, length));
					}
				}
			}
		}, "printer-read");
		// A daemon thread does not keep the process alive.
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Asks to join the printer's group (the printer as group owner) with the WPS PIN entered on this
	 * side (KEYPAD) and returns.
	 * Once the group is formed, TCP to the group owner on port 9100 and the service's
	 * executeRunnables() run on a thread of their own; failures are logged.
	 */
	private void connectWifiDirect(final Context context, final POSPrinterBaseService service, String address,
			final int timeout, String pinCode) throws IOException {
		p2pManager = context.getSystemService(WifiP2pManager.class);
		if (p2pManager == null) {
			throw new IOException("No Wi-Fi Direct");
		}
		// The channel callbacks and this receiver run on the main looper, which is why the TCP
		// connect below gets a thread of its own instead of running inside onReceive.
		p2pChannel = p2pManager.initialize(context, context.getMainLooper(), null);
		p2pReceiver = new BroadcastReceiver() {
			@Override
			@SuppressWarnings("deprecation")
			public void onReceive(Context c, Intent intent) {
				final WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
				// Broadcasts before the group forms are ignored; the p2pReceiver != this test
				// skips a receiver that disconnect has already cleared.
				if (info == null || !info.groupFormed || info.groupOwnerAddress == null || p2pReceiver != this) {
					return;
				}
				// Unregistered at once so a later connection change cannot start a second TCP
				// connect.
				context.unregisterReceiver(this);
				p2pReceiver = null;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The group owner's address carries no port, so connectTcp uses
							// DEFAULT_PORT.
							connectTcp(info.groupOwnerAddress.getHostAddress(), timeout);
							service.executeRunnables();
						} catch (Exception e) {
							LogService.e(TAG, "Wi-Fi Direct", e);
							// A failure of either the link or executeRunnables closes everything
							// the bus opened.
							disconnect();
						}
					}
				}, "printer-p2p").start();
			}
		};
		context.registerReceiver(p2pReceiver, new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = address;
		// 0 is the lowest wish to be group owner, which leaves that role to the printer side.
		config.groupOwnerIntent = 0;
		config.wps.setup = WpsInfo.KEYPAD;
		config.wps.pin = pinCode;
		p2pManager.connect(p2pChannel, config, new WifiP2pManager.ActionListener() {
			@Override
			public void onSuccess() {
				// the group forms later: WIFI_P2P_CONNECTION_CHANGED_ACTION
			}

			@Override
			public void onFailure(int reason) {
				// reason is a WifiP2pManager error code; it is only logged, because connect has
				// already returned.
				LogService.e(TAG, "Wi-Fi Direct connect failed: " + reason);
			}
		});
	}

	/**
	 * The streams and the flag are set before the thread starts, because write uses outputStream
	 * and the loop's error reporting reads connectionFlag.
	 */
	private void startReading(InputStream in, OutputStream out) {
		inputStream = in;
		outputStream = out;
		connectionFlag = true;
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				try {
					int length;
					// read returns -1 at end of stream, which ends the loop quietly. Queue entries
					// follow the read sizes, not the printer's messages: 1500 bytes may arrive as
					// 1024 and then 476.
					while ((length = inputStream.read(buffer)) > 0) {
						readQueue.put(BXLUtility.copyOfRange(buffer, 0, length));
					}
				} catch (IOException | InterruptedException e) {
					// disconnect clears the flag before closing, so the exception that closing
					// causes is not logged.
					if (connectionFlag) {
						LogService.e(TAG, "read", e);
					}
				}
			}
		}, "printer-read");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Bluetooth LE writes go in chunks of 20 bytes, each followed by the BLE interval time.
	 */
	@SuppressWarnings("deprecation")
	public synchronized void write(byte[] data) {
		// Synchronized, so the chunks of two callers' writes never interleave.
		try {
			if (gatt != null) {
				// 45 bytes go out as [0,20), [20,40) and [40,45): three writes, each followed by
				// bleIntervalTime ms, the last one included. writeCharacteristic returns false
				// while another GATT operation is pending; such a chunk is logged and not resent.
				for (int i = 0; i < data.length; i += BLE_CHUNK) {
					gattWrite.setValue(BXLUtility.copyOfRange(data, i, Math.min(data.length, i + BLE_CHUNK)));
					if (!gatt.writeCharacteristic(gattWrite)) {
						LogService.e(TAG, "write refused");
					}
					Thread.sleep(bleIntervalTime);
				}
			} else if (usbConnection != null) {
				// A timeout of 0 waits without limit; a negative result means the transfer failed.
				if (usbConnection.bulkTransfer(usbOut, data, data.length, 0) < 0) {
					LogService.e(TAG, "write failed");
				}
			} else {
				// The TCP and Bluetooth RFCOMM path. Without a connected stream, the
				// NullPointerException lands in the catch below and is only logged.
				outputStream.write(data);
				outputStream.flush();
			}
		} catch (IOException | NullPointerException e) {
			LogService.e(TAG, "write", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Closes what the bus opened. */
	public void disconnect() {
		// Cleared first so the reader loops stop and the errors from closing their streams go
		// unlogged.
		connectionFlag = false;
		close(outputStream);
		close(socket);
		close(bluetoothSocket);
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
		if (usbConnection != null) {
			if (usbInterface != null) {
				// The interface is released before its connection is closed.
				usbConnection.releaseInterface(usbInterface);
			}
			usbConnection.close();
		}
		if (p2pChannel != null) {
			if (p2pReceiver != null) {
				JavaPOSContext.getInstance().getContext().unregisterReceiver(p2pReceiver);
				p2pReceiver = null;
			}
			// Leaves the Wi-Fi Direct group; the null listener means the outcome is not reported.
			p2pManager.removeGroup(p2pChannel, null);
		}
	}

	/**
	 * Null-safe, and logs an IOException instead of throwing, so disconnect goes on to close the
	 * remaining handles.
	 */
	private static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			LogService.e(TAG, "disconnect", e);
		}
	}

	/**
	 * @param connectionFlag false before an intended disconnect, so the end of the link is not
	 *            reported as an error
	 */
	public void setConnectionFlag(boolean connectionFlag) {
		this.connectionFlag = connectionFlag;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	public int getBleIntervalTime() {
		return bleIntervalTime;
	}

	public void setBleIntervalTime(int bleIntervalTime) {
		this.bleIntervalTime = bleIntervalTime;
	}

	/**
	 * @return the device's own name, or null on a bus that has none
	 */
	public String getDeviceName() {
		return deviceName;
	}
}
