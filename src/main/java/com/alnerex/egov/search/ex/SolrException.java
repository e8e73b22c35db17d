/*
 * Unchecked exception that wraps a cause or carries a message, so callers need not declare it.
 */
package com.alnerex.egov.search.ex;

public class SolrException extends RuntimeException {

    private static final long serialVersionUID = 2824284972804484677L;

    public SolrException(Exception e) {
        super(e);
    }

    public SolrException(String s) {
		super(s);
	}

}
