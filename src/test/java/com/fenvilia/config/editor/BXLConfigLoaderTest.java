/*
 * Exercises BXLConfigLoader on an empty configuration that newFile starts before each test. The
 * tests add entries for every category and bus index, check that bad arguments are refused, modify
 * and remove entries, look up unknown names, and save and reopen the file through a second loader.
 * Entries are found by scanning getEntries, and the assertions tie each integer category and bus
 * index to the string stored in the JposEntry.
 */
package com.fenvilia.config.editor;

import static com.fenvilia.config.editor.BXLConfigLoader.*;
import static org.junit.Assert.*;

import java.util.Enumeration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jpos.config.JposEntry;

/**
 * The configuration loader's jobs, through BXLConfigLoader's public methods.
 */
@RunWith(RobolectricTestRunner.class)
public class BXLConfigLoaderTest {
	/**
	 * The test expects category index i to be stored as CATEGORIES[i], so index 2 must read
	 * "POSPrinter".
	 */
	private static final String[] CATEGORIES = { "CashDrawer", "MSR", "POSPrinter", "SmartCardRW", "LocalSmartCardRW" };
	/**
	 * Bus index i is expected to be stored as BUSES[i]; indexes 0 through 5 are valid, and 6 is
	 * refused.
	 */
	private static final String[] BUSES = { "Bluetooth", "Ethernet", "USB", "Wi-Fi", "Wi-Fi Direct", "Bluetooth Low Energy" };

	private BXLConfigLoader loader;

	@Before
	public void setUp() {
		// The Robolectric application supplies the Context, and newFile empties the list; the
		// first test asserts that it is empty.
		loader = new BXLConfigLoader(RuntimeEnvironment.getApplication());
		loader.newFile();
	}

	/**
	 * Scans by logical name and returns null when the name is absent, so a test that reads from a
	 * missing entry fails with a NullPointerException.
	 */
	private JposEntry entry(String logicalName) throws Exception {
		for (JposEntry entry : loader.getEntries()) {
			if (entry.getLogicalName().equals(logicalName)) {
				return entry;
			}
		}
		return null;
	}

	private void assertRefused(String message, Runnable call) {
		// Checks the exception type and its exact message, so a reworded message fails the test.
		assertEquals(message, assertThrows(IllegalArgumentException.class, call::run).getMessage());
	}

	@Test
	public void addEntryInBothFormsForEachCategoryAndBus() throws Exception {
		assertTrue(loader.getEntries().isEmpty());
		// Five categories times six buses times two forms gives the 60 entries counted at the end.
		for (int category = 0; category < CATEGORIES.length; category++) {
			for (int bus = 0; bus < BUSES.length; bus++) {
				// Names such as "d2b3" and "d2b3s" are unique for each pair, so no add is refused
				// as a duplicate.
				String plain = "d" + category + "b" + bus;
				String secure = plain + "s";
				loader.addEntry(plain, category, PRODUCT_NAME_SPP_R310, bus, "addr" + bus);
				loader.addEntry(secure, category, PRODUCT_NAME_SRP_350III, bus, "addr" + bus, true);
				for (String name : new String[] { plain, secure }) {
					assertEquals(category, loader.getDeviceCategory(name));
					assertEquals(bus, loader.getDeviceBus(name));
					assertEquals("addr" + bus, loader.getAddress(name));
					JposEntry entry = entry(name);
					assertEquals(CATEGORIES[category], entry.getPropertyValue("deviceCategory"));
					assertEquals(BUSES[bus], entry.getPropertyValue("deviceBus"));
					assertTrue(((String) entry.getPropertyValue("serviceClass")).startsWith("com.fenvilia.services."));
					assertEquals("com.fenvilia.loader.ServiceInstanceFactory", entry.getPropertyValue("serviceInstanceFactoryClass"));
					// The secure property is stored only for Bluetooth and Bluetooth Low Energy:
					// "true" for the entry added with true, "false" for the plain one, and absent
					// (null) for every other bus.
					boolean bluetooth = bus == DEVICE_BUS_BLUETOOTH || bus == DEVICE_BUS_BLUETOOTH_LE;
					assertEquals(bluetooth ? Boolean.toString(name.equals(secure)) : null, entry.getPropertyValue("secure"));
				}
				assertEquals(PRODUCT_NAME_SPP_R310, loader.getProductName(plain));
				assertEquals(PRODUCT_NAME_SRP_350III, loader.getProductName(secure));
			}
		}
		assertEquals(CATEGORIES.length * BUSES.length * 2, loader.getEntries().size());
	}

	@Test
	public void addEntryRefusesBadArgumentsAndAddsNothing() throws Exception {
		loader.addEntry("p", DEVICE_CATEGORY_POS_PRINTER, PRODUCT_NAME_SPP_R310, DEVICE_BUS_WIFI, "10.0.0.1");
		// A null name, an empty name and the duplicate "p" all give the same message, including
		// the duplicate passed through the secure overload.
		assertRefused("Invalid logical name.", () -> loader.addEntry(null, 2, "SPP-R310", 1, "a"));
		assertRefused("Invalid logical name.", () -> loader.addEntry("", 2, "SPP-R310", 1, "a"));
		assertRefused("Invalid logical name.", () -> loader.addEntry("p", 2, "SPP-R310", 1, "a", true));
		assertRefused("Invalid device category.", () -> loader.addEntry("q", 5, "SPP-R310", 1, "a"));
		// Category -1 and bus 9 are both out of range, yet the category message is expected, so
		// the category is checked before the bus.
		assertRefused("Invalid device category.", () -> loader.addEntry("q", -1, "SPP-R310", 9, "a"));
		assertRefused("Invalid device bus.", () -> loader.addEntry("q", 2, "SPP-R310", 6, "a"));
		assertRefused("Invalid product name.", () -> loader.addEntry("q", 2, null, 1, "a"));
		// The refused calls leave only the first entry, "p".
		assertEquals(1, loader.getEntries().size());
	}

	@Test
	public void modifyEntryInItsThreeForms() throws Exception {
		loader.addEntry("p", DEVICE_CATEGORY_POS_PRINTER, PRODUCT_NAME_SPP_R310, DEVICE_BUS_BLUETOOTH, "00:11:22:33:44:55");

		// The three-argument form changes the bus and the address; secure stays the "false" set
		// when "p" was added on Bluetooth.
		assertTrue(loader.modifyEntry("p", DEVICE_BUS_BLUETOOTH_LE, "66:77:88:99:AA:BB"));
		assertEquals(DEVICE_BUS_BLUETOOTH_LE, loader.getDeviceBus("p"));
		assertEquals("66:77:88:99:AA:BB", loader.getAddress("p"));
		assertEquals("false", entry("p").getPropertyValue("secure"));

		assertTrue(loader.modifyEntry("p", DEVICE_BUS_BLUETOOTH, "00:11:22:33:44:55", true));
		assertEquals(DEVICE_BUS_BLUETOOTH, loader.getDeviceBus("p"));
		assertEquals("true", entry("p").getPropertyValue("secure"));

		// With bus 99 the call still returns true, but only the address changes: the bus stays
		// Bluetooth and secure stays "true".
		assertTrue(loader.modifyEntry("p", 99, "addr", false, false));
		assertEquals(DEVICE_BUS_BLUETOOTH, loader.getDeviceBus("p"));
		assertEquals("addr", loader.getAddress("p"));
		assertEquals("true", entry("p").getPropertyValue("secure"));

		// An unknown name gives false instead of throwing.
		assertFalse(loader.modifyEntry("none", DEVICE_BUS_WIFI, "addr"));
	}

	@Test
	public void removeEntryAndRemoveAllEntries() throws Exception {
		loader.addEntry("a", DEVICE_CATEGORY_POS_PRINTER, PRODUCT_NAME_SPP_R310, DEVICE_BUS_WIFI, "10.0.0.1");
		loader.addEntry("b", DEVICE_CATEGORY_CASH_DRAWER, PRODUCT_NAME_CASH_DRAWER, DEVICE_BUS_WIFI, "10.0.0.1");
		loader.addEntry("c", DEVICE_CATEGORY_MSR, PRODUCT_NAME_MSR, DEVICE_BUS_WIFI, "10.0.0.1");

		assertTrue(loader.removeEntry("b"));
		// A second removal of the same name gives false, and its lookups then return -1.
		assertFalse(loader.removeEntry("b"));
		assertEquals(-1, loader.getDeviceCategory("b"));
		assertEquals(2, loader.getEntries().size());

		loader.removeAllEntries();
		assertTrue(loader.getEntries().isEmpty());
	}

	@Test
	public void lookupsOfAnUnknownNameGiveMinusOneOrNull() throws Exception {
		loader.addEntry("a", DEVICE_CATEGORY_POS_PRINTER, PRODUCT_NAME_SPP_R310, DEVICE_BUS_USB, "usb");
		assertEquals(-1, loader.getDeviceCategory("x"));
		assertNull(loader.getProductName("x"));
		assertEquals(-1, loader.getDeviceBus("x"));
		assertNull(loader.getAddress("x"));
	}

	@Test
	public void saveFileThenOpenFileInANewLoaderGivesTheEntriesBack() throws Exception {
		loader.addEntry("printer", DEVICE_CATEGORY_POS_PRINTER, PRODUCT_NAME_SPP_R310, DEVICE_BUS_BLUETOOTH, "00:11:22:33:44:55", true);
		loader.addEntry("drawer", DEVICE_CATEGORY_CASH_DRAWER, PRODUCT_NAME_CASH_DRAWER, DEVICE_BUS_ETHERNET, "10.0.0.1:9100");
		loader.saveFile();

		// A second loader reads what the first one saved; entries are compared by position, so
		// openFile must keep their order and every property.
		BXLConfigLoader reopened = new BXLConfigLoader(RuntimeEnvironment.getApplication());
		reopened.openFile();
		List<JposEntry> saved = loader.getEntries();
		List<JposEntry> loaded = reopened.getEntries();
		assertEquals(saved.size(), loaded.size());
		for (int i = 0; i < saved.size(); i++) {
			JposEntry expected = saved.get(i);
			JposEntry actual = loaded.get(i);
			assertEquals(expected.getLogicalName(), actual.getLogicalName());
			int count = 0;
			for (Enumeration<String> names = expected.getPropertyNames(); names.hasMoreElements(); count++) {
				String name = names.nextElement();
				assertEquals(name, expected.getPropertyValue(name), actual.getPropertyValue(name));
			}
			// Counting the loaded properties as well catches extra properties that the one-way
			// comparison above would miss.
			int loadedCount = 0;
			for (Enumeration<String> names = actual.getPropertyNames(); names.hasMoreElements(); names.nextElement()) {
				loadedCount++;
			}
			assertEquals(count, loadedCount);
		}
		assertEquals(DEVICE_BUS_BLUETOOTH, reopened.getDeviceBus("printer"));
	}

	@Test
	public void openFileWithNoSavedFileFails() {
		// The test relies on starting without the file that saveFile writes, so openFile on a
		// fresh loader throws.
		assertThrows(Exception.class, () -> new BXLConfigLoader(RuntimeEnvironment.getApplication()).openFile());
	}
}
