/*
 * Abstract base that gives every cash-drawer service a new CashDrawerProperties through the shared
 * CommonService constructor.
 */
package com.fenvilia.services.cashdrawer;

import com.fenvilia.services.CommonService;

/**
 * Base of the CashDrawer service, which works through the printer it is connected to.
 */
public abstract class CashDrawerBaseService extends CommonService {

	public CashDrawerBaseService() {
		super(new CashDrawerProperties());
	}
}
