package com.fenvilia.services.posprinter;

/**
 * The POSPrinter service the configuration names: the newest version class.
 */
public class POSPrinterService extends POSPrinterService114 {
}
