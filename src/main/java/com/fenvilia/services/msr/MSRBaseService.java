/*
 * Abstract base that only supplies each MSR service with a new MSRProperties through
 * CommonService's constructor.
 */
package com.fenvilia.services.msr;

import com.fenvilia.services.CommonService;

/**
 * Base of the MSR service, which reads the card reader of the printer it is connected to.
 */
public abstract class MSRBaseService extends CommonService {

	public MSRBaseService() {
		super(new MSRProperties());
	}
}
