/*
 * Holds the drawer's two fixed capability flags and its one mutable opened state, which only
 * setDrawerOpened changes and the getters read.
 */
package com.fenvilia.services.cashdrawer;

import com.fenvilia.services.CommonProperties;

/**
 * CashDrawer properties.
 */
public class CashDrawerProperties extends CommonProperties {
	private final boolean capStatus = true;
	private final boolean capStatusMultiDrawerDetect = false;
	/**
	 * Starts false, so the drawer counts as closed until a status report sets it.
	 */
	private boolean drawerOpened = false;

	public boolean isCapStatus() {
		return capStatus;
	}

	public boolean isCapStatusMultiDrawerDetect() {
		return capStatusMultiDrawerDetect;
	}

	public boolean isDrawerOpened() {
		return drawerOpened;
	}
	public void setDrawerOpened(boolean value) {
		drawerOpened = value;
	}
}
