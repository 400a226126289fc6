package com.fenvilia.services.localsmartcardrw;

import com.fenvilia.services.CommonProperties;

/**
 * LocalSmartCardRW properties.
 */
public class LocalSmartCardRWProperties extends CommonProperties {
}
