package com.fenvilia.services.localsmartcardrw;

/**
 * The LocalSmartCardRW service the configuration names.
 */
public class LocalSmartCardRWService extends LocalSmartCardRWService19 {
}
