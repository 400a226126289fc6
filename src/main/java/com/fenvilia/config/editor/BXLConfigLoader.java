package com.fenvilia.config.editor;

import android.content.Context;

import com.fenvilia.config.simple.editor.JposEntryManager;
import com.fenvilia.util.LogService;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import jpos.JavaPOSContext;
import jpos.config.JposEntry;
import jpos.config.simple.SimpleEntry;
import jpos.util.JposEntryUtility;

/**
 * Class BXLConfigLoader.
 *
 * This class will load the BXLConfig file.
 *
 */
public class BXLConfigLoader {

    /**
     * Constant of device category for CashDrawer.
     */
    public static final int DEVICE_CATEGORY_CASH_DRAWER = 0;

    /**
     * Constant of device category for MSR.
     */
    public static final int DEVICE_CATEGORY_MSR = 1;

    /**
     * Constant of device category for POSPrinter.
     */
    public static final int DEVICE_CATEGORY_POS_PRINTER = 2;

    /**
     * Constant of device category for SmartCardRW.
     */
    public static final int DEVICE_CATEGORY_SMART_CARD_RW = 3;

    /**
     * Constant of device category for LocalSmartCardRW.
     */
    public static final int DEVICE_CATEGORY_LOCAL_SMART_CARD_RW = 4;

    /**
     * Constant of device bus for Bluetooth.
     */
    public static final int DEVICE_BUS_BLUETOOTH = 0;

    /**
     * Constant of device bus for Ethernet.
     */
    public static final int DEVICE_BUS_ETHERNET = 1;

    /**
     * Constant of device bus for USB.
     */
    public static final int DEVICE_BUS_USB = 2;

    /**
     * Constant of device bus for Wi-Fi.
     */
    public static final int DEVICE_BUS_WIFI = 3;

    /**
     * Constant of device bus for Wi-Fi Direct.
     */
    public static final int DEVICE_BUS_WIFI_DIRECT = 4;
    
    /**
     * Constant of device bus for BLE.
     */
    public static final int DEVICE_BUS_BLUETOOTH_LE = 5;

    /**
     * Constant of product name for SPP-100II.
     */
    public static final String PRODUCT_NAME_SPP_100II = "SPP-100II";

    /**
     * Constant of product name for SPP-R210.
     */
    public static final String PRODUCT_NAME_SPP_R210 = "SPP-R210";

    /**
     * Constant of product name for SPP-R215.
     */
    public static final String PRODUCT_NAME_SPP_R215 = "SPP-R215";

    /**
     * Constant of product name for SPP-R220.
     */
    public static final String PRODUCT_NAME_SPP_R220 = "SPP-R220";

    /**
     * Constant of product name for SPP-R200II.
     */
    public static final String PRODUCT_NAME_SPP_R200II = "SPP-R200II";

    /**
     * Constant of product name for SPP-R200III.
     */
    public static final String PRODUCT_NAME_SPP_R200III = "SPP-R200III";

    /**
     * Constant of product name for SPP-R300.
     */
    public static final String PRODUCT_NAME_SPP_R300 = "SPP-R300";

    /**
     * Constant of product name for SPP-R310.
     */
    public static final String PRODUCT_NAME_SPP_R310 = "SPP-R310";

    /**
     * Constant of product name for SPP-R318.
     */
    public static final String PRODUCT_NAME_SPP_R318 = "SPP-R318";

    /**
     * Constant of product name for SPP-R400.
     */
    public static final String PRODUCT_NAME_SPP_R400 = "SPP-R400";

    /**
     * Constant of product name for SPP-R410.
     */
    public static final String PRODUCT_NAME_SPP_R410 = "SPP-R410";

    /**
     * Constant of product name for SPP-R418.
     */
    public static final String PRODUCT_NAME_SPP_R418 = "SPP-R418";

    /**
     * Constant of product name for SRP-350III.
     */
    public static final String PRODUCT_NAME_SRP_350III = "SRP-350III";

    /**
     * Constant of product name for SRP-352III.
     */
    public static final String PRODUCT_NAME_SRP_352III = "SRP-352III";

    /**
     * Constant of product name for SRP-330II.
     */
    public static final String PRODUCT_NAME_SRP_330II = "SRP-330II";

    /**
     * Constant of product name for SRP-332II.
     */
    public static final String PRODUCT_NAME_SRP_332II = "SRP-332II";

    /**
     * Constant of product name for SRP-340II.
     */
    public static final String PRODUCT_NAME_SRP_340II = "SRP-340II";

    /**
     * Constant of product name for SRP-342II.
     */
    public static final String PRODUCT_NAME_SRP_342II = "SRP-342II";

    /**
     * Constant of product name for SRP-350plusIII.
     */
    public static final String PRODUCT_NAME_SRP_350PLUSIII = "SRP-350plusIII";

    /**
     * Constant of product name for SRP-352plusIII.
     */
    public static final String PRODUCT_NAME_SRP_352PLUSIII = "SRP-352plusIII";

    /**
     * Constant of product name for SRP-380.
     */
    public static final String PRODUCT_NAME_SRP_380 = "SRP-380";

    /**
     * Constant of product name for SRP-382.
     */
    public static final String PRODUCT_NAME_SRP_382 = "SRP-382";

    /**
     * Constant of product name for SRP-383.
     */
    public static final String PRODUCT_NAME_SRP_383 = "SRP-383";

    /**
     * Constant of product name for SRP-S300.
     */
    public static final String PRODUCT_NAME_SRP_S300 = "SRP-S300";

    /**
     * Constant of product name for SRP-Q200.
     */
    public static final String PRODUCT_NAME_SRP_Q200 = "SRP-Q200";

    /**
     * Constant of product name for SRP-Q300.
     */
    public static final String PRODUCT_NAME_SRP_Q300 = "SRP-Q300";

    /**
     * Constant of product name for SRP-Q302.
     */
    public static final String PRODUCT_NAME_SRP_Q302 = "SRP-Q302";

    /**
     * Constant of product name for SRP-QE300.
     */
    public static final String PRODUCT_NAME_SRP_QE300 = "SRP-QE300";

    /**
     * Constant of product name for SRP-QE302.
     */
    public static final String PRODUCT_NAME_SRP_QE302 = "SRP-QE302";

    /**
     * Constant of product name for SRP-E300.
     */
    public static final String PRODUCT_NAME_SRP_E300 = "SRP-E300";

    /**
     * Constant of product name for SRP-E302.
     */
    public static final String PRODUCT_NAME_SRP_E302 = "SRP-E302";

    /**
     * Constant of product name for SRP-F310
     */
    public static final String PRODUCT_NAME_SRP_F310 = "SRP-F310";

    /**
     * Constant of product name for SRP-F312.
     */
    public static final String PRODUCT_NAME_SRP_F312 = "SRP-F312";

    /**
     * Constant of product name for SRP-F310II.
     */
    public static final String PRODUCT_NAME_SRP_F310II = "SRP-F310II";

    /**
     * Constant of product name for SRP-F312II.
     */
    public static final String PRODUCT_NAME_SRP_F312II = "SRP-F312II";

    /**
     * Constant of product name for SRP-F313II.
     */
    public static final String PRODUCT_NAME_SRP_F313II = "SRP-F313II";

    /**
     * Constant of product name for STP-103III.
     */
    public static final String PRODUCT_NAME_STP_103III = "STP-103III";

    /**
     * Constant of product name for SRP-275III.
     */
    public static final String PRODUCT_NAME_SRP_275III = "SRP-275III";

    /**
     * Constant of product name for BK3-3.
     */
    public static final String PRODUCT_NAME_BK3_3 = "BK3-3";

    /**
     * Constant of product name for SLP X-Series.
     */
    public static final String PRODUCT_NAME_SLP_X_SERIES = "SLP X-Series";

    /**
     * Constant of Product name for SLP-DX420.
     */
    public static final String PRODUCT_NAME_SLP_DX420 = "SLP-DX420";

    /**
     * Constant of product name for CashDrawer.
     */
    public static final String PRODUCT_NAME_CASH_DRAWER = "CashDrawer";

    /**
     * Constant of product name for MSR.
     */
    public static final String PRODUCT_NAME_MSR = "MSR";

    /**
     * Constant of product name for SmartCardRW.
     */
    public static final String PRODUCT_NAME_SMART_CARD_RW = "SmartCardRW";

    /**
     * Constant of product name for LocalSmartCardRW.
     */
    public static final String PRODUCT_NAME_LOCAL_SMART_CARD_RW = "LocalSmartCardRW";

    /** Logger tag name. */
    private static final String TAG = BXLConfigLoader.class.getSimpleName();

    /** JposEntryManager. */
    private final JposEntryManager jposEntryManager = new JposEntryManager();


    /**
     * Constructor for BXLConfigLoader.
     * @param context the Context.
     */
    public BXLConfigLoader(final Context context) {
        // Logs the Context object's string form, not just the name of the call.
        LogService.i(TAG, "BXLConfigLoader(" + context + ")");

        // Hands the context to the process-wide JavaPOSContext. Every instance does this in its
        // constructor, so it has always run before openFile, newFile or saveFile can be called.
        JavaPOSContext.getInstance().setContext(context);
    }

    /**
     * Open a JposEntryList from file system.
     * @throws Exception Exception occurred while opening file.
     */
    public void openFile() throws Exception {
        LogService.i(TAG, "openFile()");

        // Fills the manager owned by this loader. Every lookup, add, remove and modify below reads
        // or changes only that in-memory list, so call openFile or newFile before them.
        jposEntryManager.openFile();
    }

    /**
     * Declare that JposEntryList created in memory is new one that has not been saved to file.
     */
    public void newFile() {
        LogService.i(TAG, "newFile()");

        jposEntryManager.newFile();
    }

    /**
     * Save JposEntryList in the file.
     * @throws Exception Exception occurred while saving file.
     */
    public void saveFile() throws Exception {
        LogService.i(TAG, "saveFile()");

        // Writes whatever is in the manager's list at this moment. Changes made through addEntry,
        // removeEntry, removeAllEntries or modifyEntry exist only in memory until this runs.
        jposEntryManager.saveFile();
    }

    /**
     * Gets a device category of specified logical name.
     * @param logicalName logical name.
     * @return device category.
     */
    @SuppressWarnings("unchecked")
    public int getDeviceCategory(final String logicalName) {
        LogService.i(TAG, "getDeviceCategory(" + logicalName + ")");

        // Scans in list order and stops at the first entry whose logical name equals the argument
        // exactly (case-sensitive). The cast expects the stored deviceCategory to be a String. The
        // category text must be one of the strings setJavaPOSProperties writes, or the result is
        // -1.
        Enumeration<JposEntry> jposEntryList = jposEntryManager.getJposEntryList().getEntries();
        while (jposEntryList.hasMoreElements()) {
            JposEntry jposEntry = jposEntryList.nextElement();
            if (jposEntry.getLogicalName().equals(logicalName)) {
                String deviceCategory = (String) jposEntry.getPropertyValue("deviceCategory");
                if (deviceCategory.equals(PRODUCT_NAME_CASH_DRAWER)) {
                    return DEVICE_CATEGORY_CASH_DRAWER;
                } else if (deviceCategory.equals(PRODUCT_NAME_MSR)) {
                    return DEVICE_CATEGORY_MSR;
                } else if (deviceCategory.equals("POSPrinter")) {
                    return DEVICE_CATEGORY_POS_PRINTER;
                } else if (deviceCategory.equals(PRODUCT_NAME_SMART_CARD_RW)) {
                    return DEVICE_CATEGORY_SMART_CARD_RW;
                } else if (deviceCategory.equals(PRODUCT_NAME_LOCAL_SMART_CARD_RW)) {
                    return DEVICE_CATEGORY_LOCAL_SMART_CARD_RW;
                }
            }
        }
        // The same -1 is returned both for an unknown logical name and for a category text not
        // listed above. Callers cannot tell the two cases apart.
        return -1;
    }

    /**
     * Gets a product name of specified logical name.
     * @param logicalName logical name.
     * @return product name.
     */
    @SuppressWarnings("unchecked")
    public String getProductName(final String logicalName) {
        LogService.i(TAG, "getProductName(" + logicalName + ")");

        // Same first-exact-match scan as getDeviceCategory. Null here means no entry has that
        // logical name.
        Enumeration<JposEntry> jposEntryList = jposEntryManager.getJposEntryList().getEntries();
        while (jposEntryList.hasMoreElements()) {
            JposEntry jposEntry = jposEntryList.nextElement();
            if (jposEntry.getLogicalName().equals(logicalName)) {
                // Returns the stored value as is. This is null if the matched entry has no
                // productName property.
                return  (String) jposEntry.getPropertyValue("productName");
            }
        }
        return null;
    }

    /**
     * Gets a device bus of specified logical name.
     * @param logicalName logical name.
     * @return device bus.
     */
    @SuppressWarnings("unchecked")
    public int getDeviceBus(final String logicalName) {
        LogService.i(TAG, "getDeviceBus(" + logicalName + ")");

        Enumeration<JposEntry> jposEntryList = jposEntryManager.getJposEntryList().getEntries();
        while (jposEntryList.hasMoreElements()) {
            JposEntry jposEntry = jposEntryList.nextElement();
            if (jposEntry.getLogicalName().equals(logicalName)) {
                // These strings are the reverse of PropertiesEditor.getDeviceBusString and the
                // switch in modifyEntry. For example, "Bluetooth Low Energy" maps back to
                // DEVICE_BUS_BLUETOOTH_LE (5). Any other text falls through to -1.
                String deviceBus = (String) jposEntry.getPropertyValue("deviceBus");
                if (deviceBus.equals("Bluetooth")) {
                    return DEVICE_BUS_BLUETOOTH;
                } else if (deviceBus.equals("Bluetooth Low Energy")) {
                    return DEVICE_BUS_BLUETOOTH_LE;
                } else if (deviceBus.equals("Ethernet")) {
                    return DEVICE_BUS_ETHERNET;
                } else if (deviceBus.equals("USB")) {
                    return DEVICE_BUS_USB;
                } else if (deviceBus.equals("Wi-Fi")) {
                    return DEVICE_BUS_WIFI;
                } else if (deviceBus.equals("Wi-Fi Direct")) {
                    return DEVICE_BUS_WIFI_DIRECT;
                }
            }
        }
        // -1 covers both a missing logical name and a deviceBus text not listed above.
        return -1;
    }

    /**
     * Gets an address of specified logical name.
     * @param logicalName logical name.
     * @return address.
     */
    @SuppressWarnings("unchecked")
    public String getAddress(final String logicalName) {
        LogService.i(TAG, "getAddress(" + logicalName + ")");

        Enumeration<JposEntry> jposEntryList = jposEntryManager.getJposEntryList().getEntries();
        while (jposEntryList.hasMoreElements()) {
            JposEntry jposEntry = jposEntryList.nextElement();
            if (jposEntry.getLogicalName().equals(logicalName)) {
                // Null here means the entry has no address property. A null return after the loop
                // means no entry has the name.
                return (String) jposEntry.getPropertyValue("address");
            }
        }
        return null;
    }

    /**
     * Gets jpos entries.
     * @return jpos entries.
     * @throws Exception If an error occurred.
     */
    @SuppressWarnings("unchecked")
    public List<JposEntry> getEntries() throws Exception {
        LogService.i(TAG, "getEntries()");

        List<JposEntry> list = null;

        // Builds a new list on every call, in enumeration order. It is never null and is empty
        // when the manager holds no entries. Adding to or removing from the returned list does not
        // change the manager's list.
        Enumeration<JposEntry> enumeration = jposEntryManager.getJposEntryList().getEntries();
        list = new LinkedList<JposEntry>();
        while (enumeration.hasMoreElements()) {
            list.add(enumeration.nextElement());
        }
        return list;
    }

    /**
     * Add a JposEntry with the values of the supplied arguments to a memory.
     * @param logicalName Logical name.
     * @param deviceCategory Device category.
     * @param productName Product name.
     * @param deviceBus Device bus.
     * @param address Address.
     * @throws java.lang.IllegalArgumentException If an error occurred.
     */
    public void addEntry(final String logicalName,
                         final int deviceCategory,
                         final String productName,
                         final int deviceBus,
                         final String address) throws IllegalArgumentException {
        LogService.i(TAG, "addEntry(" + logicalName + ", " + deviceCategory + ", " + productName + ", " + deviceBus + ", " + address + ")");

        // Same as the six-argument form with secure set to false. For the two Bluetooth buses this
        // still writes secure=false to the entry.
        addEntry(logicalName, deviceCategory, productName, deviceBus, address, false);
    }

    /**
     * Add a JposEntry with the values of the supplied arguments to a memory.
     * @param logicalName Logical name.
     * @param deviceCategory Device category.
     * @param productName Product name.
     * @param deviceBus Device bus.
     * @param address Address.
     * @param secure Secure pairing, only for Bluetooth.
     * @throws java.lang.IllegalArgumentException If an error occurred.
     */
    public void addEntry(final String logicalName,
                         final int deviceCategory,
                         final String productName,
                         final int deviceBus,
                         final String address,
                         final boolean secure) throws IllegalArgumentException {
        LogService.i(TAG, "addEntry(" + logicalName + ", " + deviceCategory + ", " + productName + ", " + deviceBus + ", " + address + ", " + secure + ")");

        // PropertiesEditor is a stateless singleton, so sharing it across loaders carries no
        // per-loader state.
        PropertiesEditor properties = PropertiesEditor.getInstance();

        // Runs before anything is built. A null or empty name, or one already in this loader's
        // list, throws IllegalArgumentException and nothing is created.
        properties.verifyLogicalName(jposEntryManager, logicalName);

        // The populator may be null when the service loader's registry populator is not composite.
        JposEntry jposEntry = new SimpleEntry(logicalName, properties.getJposRegPopulator());

        // Throws IllegalArgumentException for a category outside 0..4 or a null product name. It
        // runs before the bus step, so a bad category is reported even if the bus is also bad.
        properties.setStandardProperties(jposEntry, deviceCategory, productName);
        // Throws IllegalArgumentException for a bus code outside 0..5.
        properties.setBusProperties(jposEntry, deviceBus, address, secure);

        // Add missing required properties.
        JposEntryUtility.addMissingRequiredProps(jposEntry);

        // Reached only when every step above succeeded. Any IllegalArgumentException thrown
        // earlier therefore leaves the manager's list unchanged.
        jposEntryManager.addJposEntry(jposEntry);
    }

    /**
     * Removes a JposEntry with a given logical name from a memory.
     * @param logicalName Logical name
     * @return true if the JposEntry was removed, false otherwise.
     */
    @SuppressWarnings("unchecked")
    public boolean removeEntry(final String logicalName) {
        LogService.i(TAG, "removeEntry(" + logicalName + ")");

        JposEntry targetEntry;

        // Removes only the first entry with an exactly matching name. It returns straight after
        // the removal, so the enumeration is never advanced over a list that has just changed.
        Enumeration<JposEntry> jposEntryList = jposEntryManager.getJposEntryList().getEntries();
        while (jposEntryList.hasMoreElements()) {
            targetEntry = jposEntryList.nextElement();
            if (targetEntry.getLogicalName().equals(logicalName)) {
                jposEntryManager.removeJposEntry(targetEntry);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes all JposEntry from a memory.
     */
    @SuppressWarnings("unchecked")
    public void removeAllEntries() {
        LogService.i(TAG, "removeAllEntries()");

        JposEntry targetEntry;

        // Remove all JposEntry from the list.
        int count = jposEntryManager.getJposEntryList().size();
        for (int i = 0; i < count; i++) {
            // Takes a fresh enumeration on every pass and removes its first element. This way no
            // enumeration is used after the list it came from has changed. With an empty list the
            // loop does not run.
            Enumeration<JposEntry> jposEntryList = jposEntryManager.getJposEntryList().getEntries();
            if (jposEntryList.hasMoreElements()) {
                targetEntry = jposEntryList.nextElement();
                jposEntryManager.removeJposEntry(targetEntry);
            }
        }
    }

    /**
     * Modify a given JposEntry with the values of the supplied arguments.
     * @param logicalName Logical name.
     * @param deviceBus Bus.
     * @param address Address.
     * @return true if the entry was found and modified, false otherwise.
     */
    public boolean modifyEntry(final String logicalName, final int deviceBus, final String address) {
        LogService.i(TAG, "modifyEntry(" + logicalName + ", " + deviceBus + ", " + address + ")");

        // Passes modifySecure as false, so the stored secure property is left as it was.
        return modifyEntry(logicalName, deviceBus, address, false, false);
    }

    /**
     * Modify a given JposEntry with the values of the supplied arguments.
     * @param logicalName Logical name.
     * @param deviceBus Bus.
     * @param address Address.
     * @param secure Secure pairing, only for Bluetooth.
     * @return true if the entry was found and modified, false otherwise.
     */
    public boolean modifyEntry(final String logicalName, final int deviceBus, final String address, final boolean secure) {
        LogService.i(TAG, "modifyEntry(" + logicalName + ", " + deviceBus + ", " + address + ", " + secure + ")");

        // Passes modifySecure as true, so secure is written whatever the bus is. This differs from
        // addEntry, which adds secure only for the two Bluetooth buses.
        return modifyEntry(logicalName, deviceBus, address, true, secure);
    }

    /**
     * Modify a given JposEntry with the values of the supplied arguments.
     * @param logicalName Logical name.
     * @param deviceBus Bus.
     * @param address Address.
     * @param modifySecure Modify secure pairing, only for Bluetooth.
     * @param secure Secure pairing, only for Bluetooth.
     * @return true if the entry was found and modified, false otherwise.
     */
    public boolean modifyEntry(final String logicalName, final int deviceBus, final String address, final boolean modifySecure, final boolean secure) {
        LogService.i(TAG, "modifyEntry(" + logicalName + ", " + deviceBus + ", " + address + ", " + modifySecure + ", " + secure + ")");

        JposEntry targetEntry;

        Enumeration<JposEntry> jposEntryList = jposEntryManager.getJposEntryList().getEntries();
        while (jposEntryList.hasMoreElements()) {
            targetEntry = jposEntryList.nextElement();
            if (targetEntry.getLogicalName().equals(logicalName)) {
                // An unknown bus code hits the default branch and keeps the stored deviceBus. The
                // address is still replaced and true is still returned, unlike addEntry, which
                // throws for an unknown bus.
                switch (deviceBus) {
                    case BXLConfigLoader.DEVICE_BUS_BLUETOOTH:
                        targetEntry.modifyPropertyValue("deviceBus", "Bluetooth");
                        break;

                    case BXLConfigLoader.DEVICE_BUS_ETHERNET:
                        targetEntry.modifyPropertyValue("deviceBus", "Ethernet");
                        break;

                    case BXLConfigLoader.DEVICE_BUS_USB:
                        targetEntry.modifyPropertyValue("deviceBus", "USB");
                        break;

                    case BXLConfigLoader.DEVICE_BUS_WIFI:
                        targetEntry.modifyPropertyValue("deviceBus", "Wi-Fi");
                        break;

                    case BXLConfigLoader.DEVICE_BUS_WIFI_DIRECT:
                        targetEntry.modifyPropertyValue("deviceBus", "Wi-Fi Direct");
                        break;
                        
                    case BXLConfigLoader.DEVICE_BUS_BLUETOOTH_LE:
                        targetEntry.modifyPropertyValue("deviceBus", "Bluetooth Low Energy");
                        break;
                        
                    default:
                        break;
                }
                
                // For a matched entry the address is always replaced, even when the bus code was
                // not recognised.
                targetEntry.modifyPropertyValue("address", address);

                if (modifySecure) {
                    // Stored as the text "true" or "false", as setBusProperties stores it and
                    // claim reads it.
                    targetEntry.modifyPropertyValue("secure", Boolean.toString(secure));
                }

                // Only the first entry with the name is changed. A later entry with the same name
                // is left untouched.
                return true;
            }
        }

        return false;
    }
}
