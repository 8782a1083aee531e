package com.alvilin.core;

/**
 * The product's checked exception.
 */
public class AlraNoException extends Exception {
    private static final long serialVersionUID = 1L;

    public AlraNoException(String message) {
        super(message);
    }

    public AlraNoException(Throwable cause) {
        // A null cause gives a null message; otherwise the cause's message is reused.
        super(cause == null ? null : cause.getMessage(), cause);
    }

    /**
     * Returns the exception itself when it is an AlraNoException, else wraps it.
     */
    public static AlraNoException asAlraNoException(Exception e) {
        // Never wraps an AlraNoException a second time.
        if (e instanceof AlraNoException) {
            return (AlraNoException) e;
        }
        return new AlraNoException(e);
    }
}
