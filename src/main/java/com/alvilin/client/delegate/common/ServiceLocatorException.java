package com.alvilin.client.delegate.common;

/**
 * A failure to look up or create an EJB.
 */
public class ServiceLocatorException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServiceLocatorException(Throwable cause) {
        // The message is copied from the cause. A null cause gives a null message.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
