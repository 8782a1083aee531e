package com.alvilin.core;

/**
 * Unchecked carrier of an AlraNoException, for code that cannot declare it.
 */
public class AlraNoRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AlraNoRuntimeException(AlraNoException cause) {
        // Keeps the message and the checked exception as cause for getCause; a null cause throws
        // NullPointerException.
        super(cause.getMessage(), cause);
    }

    public static AlraNoRuntimeException asAlraNoRuntimeException(AlraNoException e) {
        return new AlraNoRuntimeException(e);
    }
}
