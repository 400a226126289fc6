package jpos.loader;

import jpos.JposException;
import jpos.config.JposEntry;

/**
 * Stand-in for the JavaPOS loader's JposServiceInstanceFactory, which is not served: creates the
 * service of a configured entry.
 */
public interface JposServiceInstanceFactory {
	JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException;
}
