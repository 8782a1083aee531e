package com.alvilin.psapi.data;

/**
 * A constraint of a query that cannot be searched with as it is.
 */
public class QueryValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Checked, so code that builds queries must catch or declare it.
     */
    public QueryValidationException(String message) {
        super(message);
    }
}
