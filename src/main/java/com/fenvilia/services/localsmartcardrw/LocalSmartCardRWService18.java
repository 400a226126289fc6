/*
 * Reads payment card data for a JavaPOS LocalSmartCardRW service through a byte-level state
 * machine, and rejects most other UnifiedPOS members with JPOS_E_ILLEGAL. getCardInfo picks the
 * read path by InterfaceMode. getKiccCardInfo sends a fixed request frame through
 * connectivityManager and parses the reply chunks it polls from the shared response queue.
 * setKiccCardInfo splits the returned payload into track 2, card number and due date and stores
 * them in the properties object, where the getters read them. On a fallback reply or a timeout,
 * cancelKiccCardInfo sends a second fixed frame and parses its reply with the same steps.
 */
package com.fenvilia.services.localsmartcardrw;

import com.fenvilia.util.BXLUtility;
import com.fenvilia.util.LogService;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import jpos.JposConst;
import jpos.JposException;

/**
 * Card values live only in getProperties(), so each one stays readable until the next read or
 * cancel resets it to null.
 */
public class LocalSmartCardRWService18 extends LocalSmartCardRWBaseService implements jpos.services.LocalSmartCardRWService18 {

    /**
     * Parse states, in the order a reply walks them: a five-byte header skip, a start byte, two
     * length bytes, four single skipped bytes, payload, end byte. Only getKiccCardInfo uses RST
     * and END, for its closing exchange. ERR makes either parser return false on the byte that set
     * it.
     */
    enum KICC_STEP {
        STEP_BXL,
        STEP_STX,
        STEP_LEN,
        STEP_CNT,
        STEP_CMD,
        STEP_GOC,
        STEP_FNC,
        STEP_DAT,
        STEP_ETX,
        STEP_RST,
        STEP_END,
        STEP_ERR,
    }

    private static final String TAG = LocalSmartCardRWService18.class.getSimpleName();

    /**
     * Every getCap method in this class throws JPOS_E_ILLEGAL, so callers cannot probe
     * capabilities and must know which members work.
     */
    @Override
    public boolean getCapCardErrorDetection() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getCapInterfaceMode() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getCapIsoEmvMode() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getCapPowerReporting() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getCapSCPresentSensor() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getCapSCSlots() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public boolean getCapStatisticsReporting() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getCapTransmissionProtocol() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public boolean getCapUpdateStatistics() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getDataCount() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public boolean getDataEventEnabled() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    /**
     * The stored value is not validated here, but getCardInfo accepts only mode 1 and throws for
     * any other value.
     */
    @Override
    public int getInterfaceMode() throws JposException {
        return getProperties().getInterfaceMode();
    }

    /**
     * A value other than 1 is stored without complaint, and the error surfaces only at the next
     * getCardInfo call.
     */
    @Override
    public void setInterfaceMode(int interfaceMode) throws JposException {
        getProperties().setInterfaceMode(interfaceMode);
    }

    @Override
    public int getIsoEmvMode() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void setIsoEmvMode(int isoEmvMode) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getOutputID() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getPowerNotify() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void setPowerNotify(int powerNotify) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getPowerState() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getSCPresentSensor() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getSCSlot() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void setSCSlot(int scSlot) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public boolean getTransactionInProgress() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getTransmissionProtocol() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void beginInsertion(int timeout) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void beginRemoval(int timeout) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    /**
     * Both parsers poll this queue without draining it first, so stale chunks left from an earlier
     * exchange would be parsed as the start of the next reply.
     */
    @Override
    public void clearInput() throws JposException {
        getResponseQueue().clear();
    }

    @Override
    public void clearOutput() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void endInsertion() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void endRemoval() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void readData(int action, int[] count, String[] data) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void resetStatistics(String statisticsBuffer) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void updateStatistics(String statisticsBuffer) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void writeData(int action, int count, String data) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void setPowerControl(boolean power) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    /**
     * Sends one read request and parses replies until the payload is stored and acknowledged
     * (true), or an error, fallback, timeout or exception occurs (false). Parse state lives in
     * locals that persist across poll iterations, so a frame may arrive split over any number of
     * queue entries.
     */
    private boolean getKiccCardInfo(int Timeout) {
        int nRet = 0;
        long lStartTime = 0;
        long lEndTime = 0;
        byte[] byRsp = null;
        byte[] cardData = null;
        int cardDataLen = 0;
        boolean bHiLen = true;
        int nLength = 0;
        int nHiLen = 0;
        int nLowLen = 0;
        int nAckLen = 0;
        int nBxlHeaderLen = 0;
        KICC_STEP nStep = KICC_STEP.STEP_BXL;

        // Clearing before the request means any failed read leaves all three card properties null
        // rather than showing the previous card.
        getProperties().setTrack2(null);
        getProperties().setCardNumber(null);
        getProperties().setCardDueDate(null);
        try {
            // Sent exactly once; the loop below only listens and never resends this frame.
            connectivityManager.write(new byte[]{0x1F, 0x54, 0x00, 0x0A, 0x00, 0x02, 0x00, 0x06, (byte) 0xFF, (byte) 0xFB, 0x11, 0x21, 0x03, 0x13, (byte) 0x93});

            lStartTime = System.currentTimeMillis();
            while (true) {
                // A null result after 2 s is not an error; control falls through to the deadline
                // check and polls again.
                byRsp = getResponseQueue().poll(2000, TimeUnit.MILLISECONDS);
                if (byRsp != null) {
                    for (int x = 0; byRsp != null && x < byRsp.length; x++) {
                        byte ch = byRsp[x];
                        if (nStep == KICC_STEP.STEP_BXL) {
                            // The first five bytes are counted but never inspected, so the header
                            // contents are not validated.
                            nBxlHeaderLen++;
                            if (nBxlHeaderLen == 5) {
                                nBxlHeaderLen = 0;
                                nStep = KICC_STEP.STEP_STX;
                            }
                        } else if (nStep == KICC_STEP.STEP_STX) {
                            if (ch == 0x02) {
                                nStep = KICC_STEP.STEP_LEN;
                                continue;
                            } else if (ch == 0x06) {
                                nAckLen++;
                                if (nAckLen == 3) {
                                    nAckLen = 0;
                                    nStep = KICC_STEP.STEP_BXL;
                                    continue;
                                }
                            } else if (ch == 0x15) {
                                // ERR is acted on by the check at the bottom of this same
                                // iteration, so a 0x15 byte ends the read immediately.
                                nStep = KICC_STEP.STEP_ERR;
                            }
                        } else if (nStep == KICC_STEP.STEP_LEN) {
                            if (bHiLen) {
                                // Turns the signed Java byte into 0–255, so 0xFF becomes 255
                                // instead of -1.
                                nHiLen = (ch < 0) ? ch + 0x100 : ch;
                                bHiLen = false;
                            } else {
                                nLowLen = (ch < 0) ? ch + 0x100 : ch;
                                // The length is big-endian: bytes 0x00 0x1A give 26, so cardData
                                // gets 26 - 6 = 20 bytes. Six counted bytes are not payload, which
                                // is why the buffer is nLength - 6 long.
                                nLength = (nHiLen << 8) | nLowLen;

                                // A length of 6 or less would leave a payload of zero or negative
                                // size, so it is treated as invalid data.
                                if (nLength <= 6) {
                                    nStep = KICC_STEP.STEP_ERR;
                                } else {
                                    cardData = new byte[nLength - 6];
                                    nStep = KICC_STEP.STEP_CNT;
                                    continue;
                                }
                            }
                        } else if (nStep == KICC_STEP.STEP_CNT) {
                            // CNT, CMD, GOC and FNC each consume exactly one byte without reading
                            // it. These four bytes plus the end byte and one more account for the
                            // six excluded from the payload length.
                            nStep = KICC_STEP.STEP_CMD;
                            continue;
                        } else if (nStep == KICC_STEP.STEP_CMD) {
                            nStep = KICC_STEP.STEP_GOC;
                            continue;
                        } else if (nStep == KICC_STEP.STEP_GOC) {
                            nStep = KICC_STEP.STEP_FNC;
                            continue;
                        } else if (nStep == KICC_STEP.STEP_FNC) {
                            nStep = KICC_STEP.STEP_DAT;
                            continue;
                        } else if (nStep == KICC_STEP.STEP_DAT) {
                            // Bytes are stored until the count reaches nLength - 6. With length
                            // 26, the 20th stored byte triggers the checks below.
                            cardData[cardDataLen++] = ch;
                            if (cardDataLen == nLength - 6) {
                                // The first payload byte selects the outcome. 0x00 or 0x02 means
                                // card data to parse; if setKiccCardInfo returns false, the read
                                // fails without a cancel.
                                if (cardData[0] == 0x00 || cardData[0] == 0x02) {
                                    if (!setKiccCardInfo(cardData)) {
                                        return false;
                                    }
                                } else if (cardData[0] == (byte) 0xF3) {
                                    return false;
                                } else {
                                    // Any other first byte is logged as a fallback, and the cancel
                                    // frame is sent before returning false. Its result is ignored.
                                    LogService.e(TAG, "Card FallBack!!");
                                    cancelKiccCardInfo();
                                    return false;
                                }
                                nStep = KICC_STEP.STEP_ETX;
                                continue;
                            }
                        } else if (nStep == KICC_STEP.STEP_ETX) {
                            // Bytes before 0x03 are ignored. The break abandons the rest of the
                            // current chunk, so trailing bytes in it are never parsed.
                            if (ch == 0x03) {
                                nStep = KICC_STEP.STEP_RST;
                                break;
                            }
                        }
                        if (nStep == KICC_STEP.STEP_ERR) {
                            LogService.e(TAG, "---> [KICC] Invalid card data!!");
                            return false;
                        }
                    }
                }
                // Reached only after a full payload and end byte. Card properties are already set
                // at this point, but the method still returns false if the closing exchange fails.
                if (nStep == KICC_STEP.STEP_RST) {
                    LogService.d(TAG, "Success card reading!!");
                    connectivityManager.write(new byte[]{0x1F, 0x54, 0x03, 0x03, 0x03, 0x00});
                    byRsp = getResponseQueue().poll(3000, TimeUnit.MILLISECONDS);
                    // Success needs a reply of exactly two bytes, 'O' then 'K', within 3 s. A
                    // longer reply, a different one or none at all fails the read.
                    if (byRsp != null && byRsp.length == 2) {
                        if (byRsp[0] == 'O' && byRsp[1] == 'K') {
                            // An empty write follows the closing exchange on every outcome,
                            // success or failure.
                            connectivityManager.write(new byte[0]);
                            nStep = KICC_STEP.STEP_END;
                        } else {
                            connectivityManager.write(new byte[0]);
                            return false;
                        }
                    } else {
                        connectivityManager.write(new byte[0]);
                        return false;
                    }
                }
                if (nStep == KICC_STEP.STEP_END) {
                    return true;
                }
                lEndTime = System.currentTimeMillis();
                // Timeout is in seconds: 10 becomes 10000 ms. The check runs only after a poll
                // returns, and each poll can block 2 s, so the real wait can exceed the limit by
                // about one poll.
                if (lEndTime - lStartTime > Timeout * 1000) {
                    LogService.e(TAG, "Card reading timeout!!");
                    cancelKiccCardInfo();
                    return false;
                }
                if (nRet != 0) {
                    return false;
                }
            }
        } catch (InterruptedException | NullPointerException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the cancel frame and parses the reply with the same states as the read, but never
     * reaches RST or END. It returns true as soon as the end byte follows a payload whose first
     * byte is 0x00.
     */
    private boolean cancelKiccCardInfo() {
        int nRet = 0;
        long lStartTime = 0;
        long lEndTime = 0;
        byte[] byRsp = null;
        byte[] cardData = null;
        int cardDataLen = 0;
        boolean bHiLen = true;
        int nLength = 0;
        int nHiLen = 0;
        int nLowLen = 0;
        int nAckLen = 0;
        int nBxlHeaderLen = 0;
        KICC_STEP nStep = KICC_STEP.STEP_BXL;

        // Because cancel also clears the card values, calling it after a successful read would
        // erase that card's data.
        getProperties().setTrack2(null);
        getProperties().setCardNumber(null);
        getProperties().setCardDueDate(null);
        try {
            connectivityManager.write(new byte[]{0x1F, 0x54, 0x00, 0x0A, 0x00, 0x02, 0x00, 0x06, (byte) 0xFF, (byte) 0xFB, 0x11, 0x50, 0x03, (byte) 0xD2, 0x76});

            lStartTime = System.currentTimeMillis();
            while (true) {
                // The poll waits 1 s and the total is capped at a fixed 3 s, independent of the
                // caller's Timeout.
                byRsp = getResponseQueue().poll(1000, TimeUnit.MILLISECONDS);
                if (byRsp != null) {
                    for (int x = 0; byRsp != null && x < byRsp.length; x++) {
                        byte ch = byRsp[x];
                        if (nStep == KICC_STEP.STEP_BXL) {
                            nBxlHeaderLen++;
                            if (nBxlHeaderLen == 5) {
                                nBxlHeaderLen = 0;
                                nStep = KICC_STEP.STEP_STX;
                            }
                        } else if (nStep == KICC_STEP.STEP_STX) {
                            if (ch == 0x02) {
                                nStep = KICC_STEP.STEP_LEN;
                                continue;
                            } else if (ch == 0x06) {
                                nAckLen++;
                                if (nAckLen == 3) {
                                    nAckLen = 0;
                                    nStep = KICC_STEP.STEP_BXL;
                                    continue;
                                }
                            } else if (ch == 0x15) {
                                nStep = KICC_STEP.STEP_ERR;
                            }
                        } else if (nStep == KICC_STEP.STEP_LEN) {
                            if (bHiLen) {
                                nHiLen = (ch < 0) ? ch + 0x100 : ch;
                                bHiLen = false;
                            } else {
                                nLowLen = (ch < 0) ? ch + 0x100 : ch;
                                nLength = (nHiLen << 8) | nLowLen;

                                if (nLength <= 6) {
                                    nStep = KICC_STEP.STEP_ERR;
                                } else {
                                    cardData = new byte[nLength - 6];
                                    nStep = KICC_STEP.STEP_CNT;
                                    continue;
                                }
                            }
                        } else if (nStep == KICC_STEP.STEP_CNT) {
                            nStep = KICC_STEP.STEP_CMD;
                            continue;
                        } else if (nStep == KICC_STEP.STEP_CMD) {
                            nStep = KICC_STEP.STEP_GOC;
                            continue;
                        } else if (nStep == KICC_STEP.STEP_GOC) {
                            nStep = KICC_STEP.STEP_FNC;
                            continue;
                        } else if (nStep == KICC_STEP.STEP_FNC) {
                            nStep = KICC_STEP.STEP_DAT;
                            continue;
                        } else if (nStep == KICC_STEP.STEP_DAT) {
                            cardData[cardDataLen++] = ch;
                            if (cardDataLen == nLength - 6) {
                                // Only a first payload byte of 0x00 counts as a confirmed cancel;
                                // any other value returns false at once.
                                if (cardData[0] != 0x00) {
                                    return false;
                                }
                                nStep = KICC_STEP.STEP_ETX;
                                continue;
                            }
                        } else if (nStep == KICC_STEP.STEP_ETX) {
                            // Unlike the read, success needs no closing exchange and returns on
                            // the 0x03 byte itself.
                            if (ch == 0x03) {
                                LogService.d(TAG, "Success card reading cancel!!");
                                return true;
                            }
                        }
                        if (nStep == KICC_STEP.STEP_ERR) {
                            LogService.e(TAG, "---> [KICC] Invalid card data!!");
                            return false;
                        }
                    }
                }
                lEndTime = System.currentTimeMillis();
                if (lEndTime - lStartTime > (3 * 1000)) {
                    return false;
                }
                if (nRet != 0) {
                    return false;
                }
            }
        } catch (InterruptedException | NullPointerException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses a payload whose first byte is the response code, followed by four separator bytes,
     * then up to 20 card-number bytes ended by '=', then four due-date bytes. It returns false on
     * null, empty or too-short input.
     */
    private boolean setKiccCardInfo(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        try {
            final int MAX_CARD_NUMBER = 20;
            final int MAX_DUE_DATE = 4;
            byte rspCode = 0;
            byte[] cardSeperator = new byte[4];
            ByteBuffer cardNumber = ByteBuffer.allocate(MAX_CARD_NUMBER);
            ByteBuffer cardDueDate = ByteBuffer.allocate(MAX_DUE_DATE);
            int i, j = 0;

            // Worked layout: for [0x00, s1..s4, '1','2','3','4', '=', '2','7','0','9'], j=0 is the
            // code, j=1..4 the separator, j=5..8 the card number, the '=' at j=9 is skipped, and
            // j=10..13 is the due date.
            rspCode = data[j++];

            for (i = 0; i < 4; i++) {
                cardSeperator[i] = data[j++];
            }

            // The '=' byte is consumed but not stored. If none appears within 20 bytes, the loop
            // stops after 20 and the due date starts at the very next byte, with nothing skipped.
            for (i = 0; i < MAX_CARD_NUMBER; i++) {
                if (data[j] == '=') {
                    j++;
                    break;
                }
                cardNumber.put(data[j++]);
            }

            // Always reads exactly four bytes, so a payload ending before them throws
            // IndexOutOfBoundsException and the method returns false.
            for (i = 0; i < MAX_DUE_DATE; i++) {
                cardDueDate.put(data[j++]);
            }

            // Track 2 holds the whole payload, including the response code and separator bytes.
            // Properties are set only after every field has parsed, so a short payload leaves them
            // at null.
            getProperties().setTrack2(data);
            // position() is the count of bytes put, so the stored card number has its real length
            // (4 in the example above), not the 20-byte capacity.
            getProperties().setCardNumber(BXLUtility.copyOfRange(cardNumber.array(), 0, cardNumber.position()));
            getProperties().setCardDueDate(BXLUtility.copyOfRange(cardDueDate.array(), 0, cardDueDate.position()));

            LogService.i(TAG, "ResponseCode : " + String.format("%02X", rspCode));
            LogService.i(TAG, "CardSeperator : " + BXLUtility.toHexString(cardSeperator));
            // Only the last digits of the card number are logged
            String cardNumberText = new String(getCardNumber());
            // Math.max keeps the index at zero or above, so a number shorter than four characters
            // is logged in full after the mask.
            LogService.i(TAG, "CardNumber : ****" + cardNumberText.substring(Math.max(0, cardNumberText.length() - 4)));

        } catch (NullPointerException | IndexOutOfBoundsException | JposException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Runs one blocking read and signals failure only through JposException. Every failure cause
     * (timeout, fallback, bad frame, bad OK reply) throws the same message.
     */
    @Override
    public void getCardInfo(int Timeout) throws JposException {
        boolean result = false;
        int type = getProperties().getInterfaceMode();

        // A zero or negative timeout becomes 10 seconds, and that value is passed to
        // getKiccCardInfo as seconds.
        if (Timeout <= 0) {
            Timeout = 10;
        }

        // InterfaceMode 1 is the only supported path; any other mode throws before anything is
        // written to the device.
        switch (type) {
            case 1:
                result = getKiccCardInfo(Timeout);
                if (result != true) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "The response of SCR/W is invalid");
                }
                break;
            default:
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
        }
    }

    /**
     * These getters return whatever the last read stored, or null after any read or cancel has
     * cleared the values.
     */
    @Override
    public byte[] getTrack2() throws JposException {
        return getProperties().getTrack2();
    }

    @Override
    public byte[] getCardNumber() throws JposException {
        return getProperties().getCardNumber();
    }

    @Override
    public byte[] getCardDueDate() throws JposException {
        return getProperties().getCardDueDate();
    }

}
