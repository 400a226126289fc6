package com.fenvilia.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.fenvilia.BXLConst;
import com.fenvilia.loader.ServiceInstanceFactory;
import com.fenvilia.services.localsmartcardrw.LocalSmartCardRWService;
import com.fenvilia.services.posprinter.POSPrinterService;
import com.fenvilia.services.posprinter.PrinterHarness;
import com.fenvilia.services.smartcardrw.SmartCardRWService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.UUID;

import jpos.JavaPOSContext;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.simple.SimpleEntry;
import jpos.events.StatusUpdateEvent;

/**
 * The buses beyond TCP under Robolectric: the printer stand-in behind the shadowed Bluetooth socket
 * and GATT, Wi-Fi Direct from the group's forming to TCP, USB up to its permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceBusTest.StandInSocket.class, DeviceBusTest.StandInGatt.class})
public class DeviceBusTest {
	private static final String MAC = "00:11:22:33:44:55";
	// The standard Serial Port Profile UUID, used here to fetch the shadow's RFCOMM socket and
	// check whether it is connected.
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// The standard Client Characteristic Configuration descriptor UUID, attached to the notify
	// characteristic so notifications can be enabled on it.
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	// the shadows reach the stand-in through it
	private static PrinterHarness host;
	// Written into each entry's productName; the Wi-Fi Direct test changes it for each reader.
	private String product = "SPP-R200III";
	private Application app;
	private BluetoothDevice device;

	/** The stand-in serves the socket's streams once it is connected. */
	@Implements(BluetoothSocket.class)
	public static class StandInSocket extends ShadowBluetoothSocket {
		@Implementation
		@Override
		protected void connect() throws IOException {
			super.connect();
			serve(getOutputStreamSink(), getInputStreamFeeder());
		}
	}

	/** Written characteristics go to the stand-in. */
	@Implements(BluetoothGatt.class)
	public static class StandInGatt extends ShadowBluetoothGatt {
		/**
		 * Set by the GATT interceptor in the Low Energy test; a characteristic write before that
		 * would hit a null stream.
		 */
		private PipedOutputStream toPrinter;

		@Implementation
		@Override
		protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
			try {
				toPrinter.write(characteristic.getValue());
				toPrinter.flush();
				return true;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	private static void serve(InputStream in, OutputStream out) {
		Thread thread = new Thread(() -> host.printer.serve(in, out));
		thread.setDaemon(true);
		thread.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// BLUETOOTH_CONNECT is granted so the service may open Bluetooth connections under the
		// shadowed application.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		JavaPOSContext.getInstance().setContext(app);
		host = new PrinterHarness("SPP-R200III", "PC437", 0);
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(MAC);
	}

	@After
	public void tearDown() {
		host.printer.close();
	}

	private POSPrinterService open(String deviceBus, String address, String secure) throws JposException {
		SimpleEntry entry = new SimpleEntry("printer", null);
		entry.addProperty("serviceClass", BXLConst.SERVICE_CLASS_POS_PRINTER);
		entry.addProperty("productName", product);
		entry.addProperty("deviceBus", deviceBus);
		entry.addProperty("address", address);
		entry.addProperty("secure", secure);
		POSPrinterService service = (POSPrinterService) new ServiceInstanceFactory().createInstance("printer", entry);
		// The service is opened with the harness, whose events list and next() are what the
		// assertions read.
		service.open("printer", host);
		return service;
	}

	/** A claimed printer prints, reports the cover and is released. */
	private void printStatusRelease(POSPrinterService printer, String text) throws Exception {
		printer.setDeviceEnabled(true);
		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, text + "\n");
		host.printed("TEXT " + text);
		// Clearing the events leaves next() to return only the cover status updates that follow.
		host.events.clear();
		host.printer.command("cover open");
		assertEquals(POSPrinterConst.PTR_SUE_COVER_OPEN, host.next(StatusUpdateEvent.class).getStatus());
		host.printer.command("cover close");
		assertEquals(POSPrinterConst.PTR_SUE_COVER_OK, host.next(StatusUpdateEvent.class).getStatus());
		printer.release();
		assertFalse(printer.getClaimed());
		printer.close();
	}

	private interface Condition {
		boolean met() throws Exception;
	}

	private static void await(Condition done) throws Exception {
		// Polls up to 100 times at 50 ms, about five seconds, then asserts the condition once more
		// so a timeout fails.
		for (int i = 0; i < 100 && !done.met(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.met());
	}

	@Test
	public void bluetoothSecureAndInsecure() throws Exception {
		shadowOf(device).setName("SPP-R200III_0A1B");
		for (String secure : new String[] {"true", "false"}) {
			POSPrinterService printer = open("Bluetooth", MAC, secure);
			printer.claim(3000);
			// the shadow's secure socket is the one connected only when secure
			assertEquals(secure, Boolean.toString(device.createRfcommSocketToServiceRecord(SERIAL_PORT).isConnected()));
			assertEquals("SPP-R200III_0A1B", printer.getPhysicalDeviceName());
			printStatusRelease(printer, "Hello secure " + secure);
		}
		// release ended both streams
		await(() -> host.printer.transcript().split("DISCONNECTED", -1).length == 3);
	}

	@Test
	public void bluetoothLeWritesAndNotifications() throws Exception {
		// Runs when the service connects GATT: it builds one primary service with a
		// write-without-response characteristic and a notify characteristic, then reports the
		// connection.
		shadowOf(device).setGattConnectionInterceptor(gatt -> {
			BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
			BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.randomUUID(),
					BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
			BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(write);
			service.addCharacteristic(notify);
			StandInGatt shadow = Shadow.extract(gatt);
			shadow.addDiscoverableService(service);
			PipedInputStream in = new PipedInputStream();
			try {
				shadow.toPrinter = new PipedOutputStream(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			serve(in, new OutputStream() {
				@Override
				public void write(int b) {
					write(new byte[] {(byte) b}, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					shadow.getGattCallback().onCharacteristicChanged(gatt, notify, Arrays.copyOfRange(b, off, off + len));
				}
			});
			shadow.notifyConnection(MAC);
		});
		// Bluetooth Low Energy is opened with an empty secure value.
		POSPrinterService printer = open("Bluetooth Low Energy", MAC, "");
		printer.claim(3000);
		assertTrue(host.printer.transcript().contains("QUERY BLE interval -> 19"));
		printStatusRelease(printer, "Hello over GATT");
		host.printed("BLE DISCONNECT 3");
	}

	@Test
	public void wifiDirectClaimsOnceTheGroupIsFormed() throws Exception {
		// Each pair couples a product with the card-reader service class that is checked over that
		// product's connection.
		for (String[] reader : new String[][] {{BXLConst.SPP_R220, BXLConst.SERVICE_CLASS_SMART_CARD_RW},
				{BXLConst.SPP_R215, BXLConst.SERVICE_CLASS_LOCAL_SMART_CARD_RW}}) {
			host.printer.close();
			product = reader[0];
			host = new PrinterHarness(product, "PC437", 0);
			// The new harness's printer is closed and set listening on BXLConst.DEFAULT_PORT,
			// where the TCP connection is expected once the group forms.
			host.printer.close();
			host.printer.listen(BXLConst.DEFAULT_PORT);
			POSPrinterService printer = open("Wi-Fi Direct", MAC, "");
			printer.claim(3000);
			// Before any group is formed the claim returns without the device being claimed.
			assertFalse(printer.getClaimed());
			WifiP2pInfo info = new WifiP2pInfo();
			info.groupFormed = true;
			info.groupOwnerAddress = InetAddress.getLoopbackAddress();
			app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
			// Idling the main looper delivers the broadcast to the service's receiver.
			shadowOf(Looper.getMainLooper()).idle();
			// The claim completes in the background, so it is polled.
			await(printer::getClaimed);
			// the card readers read their replies from the printer's response queue
			jpos.services.BaseService service = (jpos.services.BaseService) host.service("reader", reader[1], product, MAC);
			service.claim(1000);
			service.setDeviceEnabled(true);
			if (service instanceof SmartCardRWService) {
				assertEquals(0x80000000, ((SmartCardRWService) service).getSCPresentSensor());
			} else {
				((LocalSmartCardRWService) service).setInterfaceMode(1);
				((LocalSmartCardRWService) service).getCardInfo(3);
				// ISO-8859-1 maps each returned byte to one character, so the digits compare as
				// text.
				assertEquals("5310123456789012", new String(((LocalSmartCardRWService) service).getCardNumber(), "ISO-8859-1"));
			}
			service.close();
			printStatusRelease(printer, "Hello over Wi-Fi Direct");
		}
	}

	@Test
	public void usbRefusedWithoutTheDeviceOrItsPermission() throws Exception {
		UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 6, 0, 0, 0, null, null, "1.0",
				new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
		// The single registered device is added without permission (false).
		shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usb, false);
		// The unknown path fails on lookup. The device's path and "6" both fail on permission, so
		// "6" is also expected to find the registered device.
		String[][] cases = {{"/dev/bus/usb/001/009", "No USB device"}, {"/dev/bus/usb/001/002", "No permission"}, {"6", "No permission"}};
		for (String[] c : cases) {
			try {
				open("USB", c[0], "").claim(3000);
				fail(c[0]);
			} catch (JposException e) {
				// Every refusal has error code JPOS_E_ILLEGAL; only the message prefix tells them
				// apart.
				assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
				assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
			}
		}
	}
}
