/*
 * Builds the JposServiceInstance for a logical name by reflection, from the entry's serviceClass
 * property, and hands the entry to the new service before returning it.
 */
package com.fenvilia.loader;

import com.fenvilia.services.CommonService;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * The service instance factory the configuration names: creates the entry's serviceClass and gives
 * the service its entry.
 */
public class ServiceInstanceFactory implements JposServiceInstanceFactory {

	@Override
	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
		try {
			// A missing property (null passed to forName), a class that is not a CommonService, or
			// one without an accessible no-argument constructor all become JPOS_E_NOSERVICE, with
			// the cause attached.
			CommonService service = (CommonService) Class.forName((String) entry.getPropertyValue("serviceClass"))
					.getDeclaredConstructor().newInstance();
			service.setJposEntry(entry);
			return service;
		} catch (ReflectiveOperationException | ClassCastException | NullPointerException e) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "Could not create the service of " + logicalName, e);
		}
	}
}
