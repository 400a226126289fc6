package jpos.config;

/**
 * Stand-in for the JavaPOS config loader's (JCL) JposRegPopulator, which is not served: where a
 * set of entries is loaded from and saved to.
 */
public interface JposRegPopulator {
	boolean isComposite();
}
