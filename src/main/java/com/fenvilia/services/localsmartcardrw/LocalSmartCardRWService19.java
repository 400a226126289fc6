/*
 * Extends LocalSmartCardRWService18 with the firmware members of
 * jpos.services.LocalSmartCardRWService19. All four throw JPOS_E_ILLEGAL, and every card-reading
 * behaviour is inherited unchanged.
 */
package com.fenvilia.services.localsmartcardrw;

import jpos.JposConst;
import jpos.JposException;

public class LocalSmartCardRWService19 extends LocalSmartCardRWService18 implements jpos.services.LocalSmartCardRWService19 {

    @Override
    public boolean getCapCompareFirmwareVersion() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public boolean getCapUpdateFirmware() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    /**
     * Throws before touching firmwareFileName or result, so the result array is left exactly as
     * the caller passed it.
     */
    @Override
    public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void updateFirmware(String firmwareFileName) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

}
