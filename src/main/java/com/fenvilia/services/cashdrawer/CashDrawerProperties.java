package com.fenvilia.services.cashdrawer;

import com.fenvilia.services.CommonProperties;

/**
 * CashDrawer properties.
 */
public class CashDrawerProperties extends CommonProperties {
	private boolean drawerOpened = false;

	public boolean isDrawerOpened() {
		return drawerOpened;
	}
	public void setDrawerOpened(boolean value) {
		drawerOpened = value;
	}
}
