package jpos.config;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the JavaPOS config loader's (JCL) CompositeRegPopulator, which is not served: a
 * populator made of other populators.
 */
public class CompositeRegPopulator implements JposRegPopulator {
	private final List<JposRegPopulator> populators;

	public CompositeRegPopulator(JposRegPopulator... populators) {
		this.populators = Arrays.asList(populators);
	}

	@Override
	public boolean isComposite() {
		return true;
	}

	/**
	 * @return the populators held, in the order given
	 */
	public Iterator<JposRegPopulator> getPopulators() {
		return populators.iterator();
	}
}
