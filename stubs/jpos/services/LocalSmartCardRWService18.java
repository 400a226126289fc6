/*
 * Declares the calls a LocalSmartCardRW service must implement on top of BaseService; the
 * interface holds no state and sets no order of calls, and its card data getters return raw byte
 * arrays rather than text.
 */
package jpos.services;

import jpos.JposException;

/**
 * Stand-in for the maker's LocalSmartCardRW device category, which cannot be had: the standard
 * SmartCardRWService18 members, the card power control and the reading of a card's track 2, card
 * number and due date.
 */
public interface LocalSmartCardRWService18 extends BaseService {
	boolean getCapCardErrorDetection() throws JposException;
	int getCapInterfaceMode() throws JposException;
	int getCapIsoEmvMode() throws JposException;
	int getCapPowerReporting() throws JposException;
	int getCapSCPresentSensor() throws JposException;
	int getCapSCSlots() throws JposException;
	boolean getCapStatisticsReporting() throws JposException;
	int getCapTransmissionProtocol() throws JposException;
	boolean getCapUpdateStatistics() throws JposException;
	int getDataCount() throws JposException;
	boolean getDataEventEnabled() throws JposException;
	void setDataEventEnabled(boolean dataEventEnabled) throws JposException;
	int getInterfaceMode() throws JposException;
	void setInterfaceMode(int interfaceMode) throws JposException;
	int getIsoEmvMode() throws JposException;
	void setIsoEmvMode(int isoEmvMode) throws JposException;
	int getOutputID() throws JposException;
	int getPowerNotify() throws JposException;
	void setPowerNotify(int powerNotify) throws JposException;
	int getPowerState() throws JposException;
	int getSCPresentSensor() throws JposException;
	int getSCSlot() throws JposException;
	void setSCSlot(int scSlot) throws JposException;
	boolean getTransactionInProgress() throws JposException;
	int getTransmissionProtocol() throws JposException;
	void beginInsertion(int timeout) throws JposException;
	void beginRemoval(int timeout) throws JposException;
	void clearInput() throws JposException;
	void clearOutput() throws JposException;
	void endInsertion() throws JposException;
	void endRemoval() throws JposException;
	void readData(int action, int[] count, String[] data) throws JposException;
	void resetStatistics(String statisticsBuffer) throws JposException;
	void retrieveStatistics(String[] statisticsBuffer) throws JposException;
	void updateStatistics(String statisticsBuffer) throws JposException;
	void writeData(int action, int count, String data) throws JposException;
	void setPowerControl(boolean power) throws JposException;

	/** Reads a card, waiting up to timeout seconds. */
	void getCardInfo(int timeout) throws JposException;
	byte[] getTrack2() throws JposException;
	byte[] getCardNumber() throws JposException;
	byte[] getCardDueDate() throws JposException;
}
