package com.alvilin.client.delegate;

import com.alvilin.core.AlraNoException;

/**
 * What a business delegate throws when a call to the server fails.
 */
public class BusinessDelegateException extends AlraNoException {
    private static final long serialVersionUID = 1L;

    public BusinessDelegateException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns the exception itself when it is a BusinessDelegateException, else wraps it,
     * so that the message of the server's exception reaches the caller.
     */
    public static BusinessDelegateException asBusinessDelegateException(Exception e) {
        // Returns the same object rather than wrapping it twice.
        if (e instanceof BusinessDelegateException) {
            return (BusinessDelegateException) e;
        }
        // Keeps e as the cause. A null e gives an exception with a null cause.
        return new BusinessDelegateException(e);
    }
}
