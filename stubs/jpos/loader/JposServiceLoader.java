package jpos.loader;

import jpos.config.CompositeRegPopulator;
import jpos.config.JposRegPopulator;
import jpos.config.simple.xml.XercesRegPopulator;

/**
 * Stand-in for the JavaPOS config loader's (JCL) JposServiceLoader, which is not served: only its
 * manager's registry populator, a composite holding one XercesRegPopulator.
 */
public final class JposServiceLoader {
	private static final Manager manager = new Manager();

	private JposServiceLoader() {
	}

	public static Manager getManager() {
		return manager;
	}

	/** The service manager: where the configured entries come from. */
	public static final class Manager {
		/**
		 * Fixed here, where the library picks its populator from its jpos.properties settings.
		 */
		private final JposRegPopulator regPopulator = new CompositeRegPopulator(new XercesRegPopulator());

		private Manager() {
		}

		public JposRegPopulator getRegPopulator() {
			return regPopulator;
		}
	}
}
