package com.alvilin.client.delegate.common;

/**
 * The super-interface of the business delegate interfaces.
 */
public interface AbstractDelegate {
}
