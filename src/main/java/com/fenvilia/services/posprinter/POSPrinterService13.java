package com.fenvilia.services.posprinter;

/**
 * POSPrinter service class.<br>
 * Class version 1.3: power reporting, which CommonService holds for every device.
 */
public class POSPrinterService13 extends POSPrinterService12 implements jpos.services.POSPrinterService13 {
}
