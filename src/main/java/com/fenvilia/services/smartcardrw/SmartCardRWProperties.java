package com.fenvilia.services.smartcardrw;

import com.fenvilia.services.CommonProperties;

/**
 * SmartCardRW properties.
 */
public class SmartCardRWProperties extends CommonProperties {
}
