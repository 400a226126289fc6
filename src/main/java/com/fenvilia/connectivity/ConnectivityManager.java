package com.fenvilia.connectivity;

import com.fenvilia.BXLConst;
import com.fenvilia.services.CommonService;
import com.fenvilia.util.BXLUtility;
import com.fenvilia.util.LogService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;

import jpos.events.JposEvent;

/**
 * The link to the printer on the configured device bus. Replies are put into the read queue as
 * they arrive; writes go out in order.
 */
public class ConnectivityManager {
	private static final String TAG = ConnectivityManager.class.getSimpleName();

	public enum ConnectionType {
		ETHERNET, WIFI, BLUETOOTH, BLUETOOTH_LE, USB, WIFI_DIRECT
	}

	private ConnectionType connectionType;
	private volatile boolean connectionFlag = false;
	private int bleIntervalTime;
	private String deviceName;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private BlockingQueue<byte[]> readQueue;

	/**
	 * @param address host:port for Ethernet and Wi-Fi (port 9100 when omitted)
	 * @param timeout connect timeout in milliseconds, 0 or less for the system's own
	 * @throws IOException when the printer cannot be reached
	 */
	public void connect(CommonService service, BlockingQueue<byte[]> readQueue, BlockingQueue<JposEvent> eventQueue,
			String deviceBus, String address, boolean secure, int timeout, String pinCode) throws IOException {
		this.readQueue = readQueue;
		if (BXLConst.DEVICE_BUS_ETHERNET.equals(deviceBus) || BXLConst.DEVICE_BUS_WIFI.equals(deviceBus)) {
			connectionType = BXLConst.DEVICE_BUS_ETHERNET.equals(deviceBus) ? ConnectionType.ETHERNET : ConnectionType.WIFI;
			connectTcp(address, timeout);
		} else {
			throw new IOException(BXLConst.ERROR_INVALID_DEVICE_BUS);
		}
	}

	private void connectTcp(String address, int timeout) throws IOException {
		String[] hostPort = address.split(BXLConst.PORT_DELIMITER);
		int port = (hostPort.length > 1) ? Integer.parseInt(hostPort[1].trim()) : BXLConst.DEFAULT_PORT;
		socket = new Socket();
		socket.connect(new InetSocketAddress(hostPort[0].trim(), port), Math.max(timeout, 0));
		startReading(socket.getInputStream(), socket.getOutputStream());
	}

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
					while ((length = inputStream.read(buffer)) > 0) {
						readQueue.put(BXLUtility.copyOfRange(buffer, 0, length));
					}
				} catch (IOException | InterruptedException e) {
					if (connectionFlag) {
						LogService.e(TAG, "read", e);
					}
				}
			}
		}, "printer-read");
		reader.setDaemon(true);
		reader.start();
	}

	public synchronized void write(byte[] data) {
		try {
			outputStream.write(data);
			outputStream.flush();
		} catch (IOException | NullPointerException e) {
			LogService.e(TAG, "write", e);
		}
	}

	public void disconnect() {
		connectionFlag = false;
		try {
			if (socket != null) {
				socket.close();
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
