package com.fenvilia.config.editor;

import com.fenvilia.config.simple.editor.JposEntryManager;

import java.util.Enumeration;
import java.util.Iterator;

import jpos.config.CompositeRegPopulator;
import jpos.config.JposEntry;
import jpos.config.JposRegPopulator;
import jpos.config.simple.xml.XercesRegPopulator;
import jpos.loader.JposServiceLoader;

/**
 * Class PropertiesEditor.
 *
 * This class will fill in the essential properties of a JposEntry.
 */
public final class PropertiesEditor {

    /** Instance of PropertiesEditor. */
    private static final PropertiesEditor instance = new PropertiesEditor();

    /**
     * PropertiesEditor is singleton.
     * @return singleton instance.
     */
    static PropertiesEditor getInstance() {
        // Holds no state. Every method is package-private and is reached through BXLConfigLoader.
        return instance;
    }

    /**
     * Private constructor prevents instantiation.
     */
    private PropertiesEditor() {

    }

    /**
     * Gets the XML registry populator from the composite populator.
     * @return the populator, or null if the registry populator is not composite.
     */
    JposRegPopulator getJposRegPopulator() {
        JposRegPopulator rp = null;
        // Asks the service loader's manager on every call, so the result follows whichever
        // registry populator is current.
        JposRegPopulator regPopulator = JposServiceLoader.getManager().getRegPopulator();

        // When the populator is not composite, null is returned, not that populator.
        if (regPopulator.isComposite()) {
            Iterator iterator = ((CompositeRegPopulator) regPopulator).getPopulators();
            // If the composite has no populators, this first next() throws NoSuchElementException.
            rp = (JposRegPopulator) iterator.next();

            // Stops at the first XercesRegPopulator. If there is none, rp ends as the last
            // populator in iteration order, not null.
            while (iterator.hasNext() && !(rp instanceof XercesRegPopulator)) {
                // continue to next Reg Populator
                rp = (JposRegPopulator) iterator.next();
            }
        }

        return rp;
    }

    /**
     * Verifies if the specified logical name already exists in the list.
     * @param manager JposEntryManager.
     * @param logicalName the logical name to be verified.
     * @throws IllegalArgumentException If an error occurred.
     */
    @SuppressWarnings("unchecked")
    void verifyLogicalName(final JposEntryManager manager, final String logicalName) throws IllegalArgumentException  {

        // Only null and the empty string are rejected here. A name made only of spaces passes.
        if (logicalName == null || logicalName.length() == 0) {
            throw new IllegalArgumentException("Invalid logical name.");
        }

        Enumeration<JposEntry> jposEntryList = manager.getJposEntryList().getEntries();

        while (jposEntryList.hasMoreElements()) {
            JposEntry jposEntry = jposEntryList.nextElement();

            // The comparison is exact and case-sensitive. A duplicate gets the same message as an
            // empty name, so the message alone does not tell which rule failed.
            if (jposEntry.getLogicalName().equals(logicalName)) {
                throw new IllegalArgumentException("Invalid logical name.");
            }
        }
    }

    /**
     * Fill in the standard properties for a given JposEntry.
     * @param jposEntry a JposEntry.
     * @param deviceCategory Device category.
     * @param productName Product name.
     * @throws IllegalArgumentException If an error occurred.
     */
    void setStandardProperties(final JposEntry jposEntry, final int deviceCategory, final String productName) throws IllegalArgumentException {

        // Order matters. setCreationProperties throws on a bad category before any property is
        // added. The null product-name check runs last, so it throws after the category and vendor
        // properties are already on the entry. The caller has not yet added the entry to the
        // manager at that point.
        setCreationProperties(jposEntry, deviceCategory);
        setJavaPOSProperties(jposEntry, deviceCategory);
        setVendorProperties(jposEntry);
        setProductProperties(jposEntry, productName);
    }

    /**
     * Fill in the properties related to communication bus for a given JposEntry.
     * @param jposEntry a JposEntry.
     * @param deviceBus Device bus.
     * @param address Address.
     * @param secure Secure pairing, only for Bluetooth.
     * @throws IllegalArgumentException If an error occurred.
     */
    void setBusProperties(final JposEntry jposEntry, final int deviceBus, final String address, final boolean secure) throws IllegalArgumentException {
        // Null means a code outside 0..5.
        final String deviceBusString = getDeviceBusString(deviceBus);

        if (deviceBusString == null) {
            throw new IllegalArgumentException("Invalid device bus.");
        }

        // deviceBus is added before address, and the bus has already been checked. An unknown bus
        // therefore adds no bus properties at all.
        jposEntry.addProperty("deviceBus", deviceBusString);

        // secure is added only for Bluetooth and Bluetooth Low Energy, stored as the text "true"
        // or "false". Other buses get no secure property.
        if (deviceBusString.equals("Bluetooth") || deviceBusString.equals("Bluetooth Low Energy")) {
            jposEntry.addProperty("secure", Boolean.toString(secure));
        }

        // Added for every bus after deviceBus, with the value as given.
        jposEntry.addProperty("address", address);
    }

    /**
     * Sets the service instance factory properties.
     *
     * Insert a value of "com.fenvilia.services.[device]service" where [device] is a
     * device class name to serviceClass.
     * This JavaPOS Standard Property allows an end user to specify the class name of the
     * JavaPOS Service Objects for a given Logical Device Name.
     *
     * Insert a value of "com.fenvilia.loader.ServiceInstanceFactory" to
     * serviceInstanceFactoryClass. This JavaPOS Standard Property allows an end user to specify
     * the class name of the manufacturer-provided ServiceInstanceFactory class to be used
     * by JavaPOS for creating Static Product Instances (SPIs) for all Java Objects
     * used by the SAOs represented by a given Logical Device Name.
     *
     * @param jposEntry The JposEntry instance to be updated with Creation properties.
     * @param deviceCategory Device category.
     */
    private void setCreationProperties(final JposEntry jposEntry, final int deviceCategory) throws IllegalArgumentException {
        // Accepts category codes 0..4. Any other value throws before serviceInstanceFactoryClass
        // is set.
        switch (deviceCategory) {

        case BXLConfigLoader.DEVICE_CATEGORY_CASH_DRAWER:
            jposEntry.addProperty("serviceClass", "com.fenvilia.services.cashdrawer.CashDrawerService");
            break;

        case BXLConfigLoader.DEVICE_CATEGORY_MSR:
            jposEntry.addProperty("serviceClass", "com.fenvilia.services.msr.MSRService");
            break;

        case BXLConfigLoader.DEVICE_CATEGORY_POS_PRINTER:
            jposEntry.addProperty("serviceClass", "com.fenvilia.services.posprinter.POSPrinterService");
            break;

        case BXLConfigLoader.DEVICE_CATEGORY_SMART_CARD_RW:
            jposEntry.addProperty("serviceClass", "com.fenvilia.services.smartcardrw.SmartCardRWService");
            break;

        case BXLConfigLoader.DEVICE_CATEGORY_LOCAL_SMART_CARD_RW:
            jposEntry.addProperty("serviceClass", "com.fenvilia.services.localsmartcardrw.LocalSmartCardRWService");
            break;

        default:
            throw new IllegalArgumentException("Invalid device category.");
        }

        // The factory class is the same for every category.
        jposEntry.addProperty("serviceInstanceFactoryClass", "com.fenvilia.loader.ServiceInstanceFactory");
    }

    /**
     * Sets the JavaPOS-specific property values.
     *
     * Insert a value of "CashDrawer", "MSR", "POSPrinter", "SmartCardRW" or "LocalSmartCardRW" to
     * deviceCategory. This JavaPOS Standard Property indicates the specific deviceCategory
     * supported by a given JavaPOS Service.
     *
     * Insert a value of 1.14 to jposVersion. This JavaPOS Standard Property
     * indicates the largest compatible JavaPOS Version implemented by a given JavaPOS Service.
     *
     * @param jposEntry The JposEntry instance to be updated with JavaPOS properties.
     * @param deviceCategory Device category.
     */
    private void setJavaPOSProperties(final JposEntry jposEntry, final int deviceCategory) throws IllegalArgumentException {
        // Uses the same codes as setCreationProperties. The strings written here are the ones
        // getDeviceCategory compares against, so a change on one side needs the same change on the
        // other.
        switch (deviceCategory) {

        case BXLConfigLoader.DEVICE_CATEGORY_CASH_DRAWER:
            jposEntry.addProperty("deviceCategory", BXLConfigLoader.PRODUCT_NAME_CASH_DRAWER);
            break;

        case BXLConfigLoader.DEVICE_CATEGORY_MSR:
            jposEntry.addProperty("deviceCategory", BXLConfigLoader.PRODUCT_NAME_MSR);
            break;

        case BXLConfigLoader.DEVICE_CATEGORY_POS_PRINTER:
            // This literal must match the one in BXLConfigLoader.getDeviceCategory, where it also
            // has no constant.
            jposEntry.addProperty("deviceCategory", "POSPrinter");
            break;

        case BXLConfigLoader.DEVICE_CATEGORY_SMART_CARD_RW:
            jposEntry.addProperty("deviceCategory", BXLConfigLoader.PRODUCT_NAME_SMART_CARD_RW);
            break;

        case BXLConfigLoader.DEVICE_CATEGORY_LOCAL_SMART_CARD_RW:
            jposEntry.addProperty("deviceCategory", BXLConfigLoader.PRODUCT_NAME_LOCAL_SMART_CARD_RW);
            break;

        default:
            throw new IllegalArgumentException("Invalid device category.");
        }

        // Written as the same fixed text for every category.
        jposEntry.addProperty("jposVersion", "1.14");
    }

    /**
     * Sets the vendor-specific property values.
     *
     * Insert the vendor name to vendorName.
     * This JavaPOS Standard Property allows an end user to specify vendorName to be
     * associated with a JavaPOS Service.
     *
     * Insert the vendor web address to vendorURL.
     * This JavaPOS Standard Property allows an end user to specify vendorURL to be
     * associated with a JavaPOS Service.
     *
     * @param jposEntry The JposEntry instance to be updated with Vendor properties.
     */
    private void setVendorProperties(final JposEntry jposEntry) {
        // Fixed values, identical for every entry.
        jposEntry.addProperty("vendorName", "VENDOR");
        jposEntry.addProperty("vendorURL", "http://www.vendor.example");
    }

    /**
     * Sets the product-specific property values.
     *
     * Insert a value of [product name] to productName.
     * This JavaPOS Standard Property allows an end user to specify productName to be
     * associated with a JavaPOS Service.
     *
     * Insert the vendor web address to productURL.
     * This JavaPOS Standard Property allows an end user to specify productURL to be
     * associated with a JavaPOS Service.
     *
     * Insert a value of [product description] to productDescription.
     * This JavaPOS Standard Property allows an end user to specify productDescription to be
     * associated with a JavaPOS Service.
     *
     * @param jposEntry The JposEntry instance to be updated with Product properties.
     * @param productName Product name.
     */
    private void setProductProperties(final JposEntry jposEntry, final String productName) throws IllegalArgumentException {
        // Only null is rejected. Empty or unlisted names are accepted and get the generic
        // description.
        if (productName == null) {
            throw new IllegalArgumentException("Invalid product name.");
        }

        jposEntry.addProperty("productName", productName);
        jposEntry.addProperty("productURL", "http://www.vendor.example");
        jposEntry.addProperty("productDescription", getProductDescription(productName));
    }

    /**
     * Gets a product description for a given product name.
     * @param productName Product name.
     * @return product description.
     */
    private String getProductDescription(final String productName) {
        // Matches are exact and case-sensitive, and the first matching branch wins. One name in
        // the second branch is a literal with no constant in BXLConfigLoader.
        if (productName.equals(BXLConfigLoader.PRODUCT_NAME_SPP_R210) ||
            productName.equals(BXLConfigLoader.PRODUCT_NAME_SPP_R215)) { 
            return "Slim yet Rugged 2 inch Thermal Mobile Portable Printer";

        } else if (productName.equals(BXLConfigLoader.PRODUCT_NAME_SPP_R200II) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SPP_R200III) ||
                   productName.equals("SPP-R200")) {
            return "Compact yet Rugged 2 inch Thermal Mobile Printer";
            
        } else if (productName.equals(BXLConfigLoader.PRODUCT_NAME_SPP_R300) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SPP_R310)) {
            return "Handy yet Rugged 3 inch Thermal Mobile Printer";

        } else if (productName.equals(BXLConfigLoader.PRODUCT_NAME_SPP_R400) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SPP_R410) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SPP_R418)) {
            return "Robust and Powerful 4 inch Thermal Mobile Printer";

        } else if (productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_380) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_350III) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_Q300) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_Q302) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_QE300) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_QE302) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_E300) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_E302) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_S300) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_340II) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_342II)) {
            return "More Flexibility 3 inch Thermal POS Printer";

        } else if (productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_352III) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_382) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_383)) {
            // Returns the same text as the branch above. The two lists could be merged without any
            // change in output.
            return "More Flexibility 3 inch Thermal POS Printer";

        } else if (productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_352PLUSIII) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_BK3_3) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_350PLUSIII)) {
            return "Seamless Mobility 3 inch Thermal POS Printer";

        } else if (productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_275III)) {
            return "Drop-in 3 inch Impact Dot POS Printer";

        } else if (productName.equals(BXLConfigLoader.PRODUCT_NAME_SPP_100II) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_STP_103III)) {
            return "2 inch Thermal POS Printer";

        } else if (productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_F310) ||
                productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_F312) ||
                productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_F310II) ||
                productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_F312II) ||
                productName.equals(BXLConfigLoader.PRODUCT_NAME_SRP_F313II)) {
            return "First Real Waterproof 3 inch Thermal POS Printer";

        } else if (productName.equals(BXLConfigLoader.PRODUCT_NAME_SLP_X_SERIES) ||
                   productName.equals(BXLConfigLoader.PRODUCT_NAME_SLP_DX420)) {
            return "Seamless Mobility 4 inch Thermal Label Printer";

        } else if (productName.equals(BXLConfigLoader.PRODUCT_NAME_CASH_DRAWER)) {
            return "Cost-effective and Durable Cash Drawer";

        } else if (productName.equals(BXLConfigLoader.PRODUCT_NAME_MSR)) {
            return "Optional integrated card reader (MSR)";

        } else if (productName.equals(BXLConfigLoader.PRODUCT_NAME_SMART_CARD_RW)) {
            return "Optional integrated card reader (SCR)";
        }

        // Fallback for every name not listed above, including LocalSmartCardRW and the empty
        // string.
        return "POS Printers Products";
    }

    /**
     * Gets a device bus string for a given device bus.
     * @param deviceBus Device bus.
     * @return device bus string.
     */
    private String getDeviceBusString(final int deviceBus) {
        // These strings must match BXLConfigLoader.getDeviceBus and the switch in modifyEntry. For
        // example, code 3 becomes "Wi-Fi" here and "Wi-Fi" reads back as 3.
        switch (deviceBus) {
        case BXLConfigLoader.DEVICE_BUS_BLUETOOTH:
            return "Bluetooth";

        case BXLConfigLoader.DEVICE_BUS_ETHERNET:
            return "Ethernet";

        case BXLConfigLoader.DEVICE_BUS_USB:
            return "USB";

        case BXLConfigLoader.DEVICE_BUS_WIFI:
            return "Wi-Fi";

        case BXLConfigLoader.DEVICE_BUS_WIFI_DIRECT:
            return "Wi-Fi Direct";
            
        case BXLConfigLoader.DEVICE_BUS_BLUETOOTH_LE:
            return "Bluetooth Low Energy";

        default:
            // Null marks an unknown code. setBusProperties turns it into IllegalArgumentException.
            return null;
        }
    }
}
