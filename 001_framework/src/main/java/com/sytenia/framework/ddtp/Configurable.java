package com.sytenia.framework.ddtp;

/**
 * Something set up from a settings object, e.g. a dictionary node.
 */
public interface Configurable {
	void config(Object object) throws Exception;
}
