/*
 * Plain holder for the JavaPOS properties shared by every device service; CommonService reads and
 * writes it on behalf of the application. The initial values describe a closed, unclaimed device
 * with unknown power state and power notification off. There is no validation or locking, so
 * callers are responsible for the order of updates.
 */
package com.fenvilia.services;

import com.fenvilia.BXLConst;

import jpos.JposConst;

/**
 * The JavaPOS properties every device service has.
 */
public class CommonProperties {
	private boolean claimed = false;
	private boolean deviceEnabled = false;
	private boolean dataEventEnabled = false;
	private boolean freezeEvents = false;
	private int state = JposConst.JPOS_S_CLOSED;
	private int powerState = JposConst.JPOS_PS_UNKNOWN;
	private int powerNotify = JposConst.JPOS_PN_DISABLED;
	/**
	 * Starts as an empty string rather than null, so getCheckHealthText returns "" before any
	 * health check has run.
	 */
	private String checkHealthText = "";
	private int outputID = 0;
	/**
	 * The four description strings stay null until a service sets them.
	 */
	private String deviceControlDescription;
	private String deviceServiceDescription;
	private String physicalDeviceDescription;
	private String physicalDeviceName;

	public boolean isClaimed() {
		return claimed;
	}
	public void setClaimed(boolean value) {
		claimed = value;
	}

	public boolean isDeviceEnabled() {
		return deviceEnabled;
	}
	public void setDeviceEnabled(boolean value) {
		deviceEnabled = value;
	}

	public boolean isDataEventEnabled() {
		return dataEventEnabled;
	}
	public void setDataEventEnabled(boolean value) {
		dataEventEnabled = value;
	}

	public boolean isFreezeEvents() {
		return freezeEvents;
	}
	public void setFreezeEvents(boolean value) {
		freezeEvents = value;
	}

	public int getState() {
		return state;
	}
	public void setState(int value) {
		// Any int is stored; nothing limits the value to the JPOS_S_* constants.
		state = value;
	}

	public int getPowerState() {
		return powerState;
	}
	public void setPowerState(int value) {
		powerState = value;
	}

	public int getPowerNotify() {
		return powerNotify;
	}
	public void setPowerNotify(int value) {
		powerNotify = value;
	}

	public String getCheckHealthText() {
		return checkHealthText;
	}
	public void setCheckHealthText(String value) {
		checkHealthText = value;
	}

	public int getOutputID() {
		return outputID;
	}
	public void setOutputID(int value) {
		outputID = value;
	}

	/**
	 * The version is a constant with no backing field and no setter.
	 */
	public int getDeviceServiceVersion() {
		return BXLConst.DEVICE_SERVICE_VERSION;
	}

	public String getDeviceControlDescription() {
		return deviceControlDescription;
	}
	public void setDeviceControlDescription(String value) {
		deviceControlDescription = value;
	}

	public String getDeviceServiceDescription() {
		return deviceServiceDescription;
	}
	public void setDeviceServiceDescription(String value) {
		deviceServiceDescription = value;
	}

	public String getPhysicalDeviceDescription() {
		return physicalDeviceDescription;
	}
	public void setPhysicalDeviceDescription(String value) {
		physicalDeviceDescription = value;
	}

	public String getPhysicalDeviceName() {
		return physicalDeviceName;
	}
	public void setPhysicalDeviceName(String value) {
		physicalDeviceName = value;
	}
}
