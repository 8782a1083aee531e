/*
 * Singleton that hands out a new process delegate on each call; every delegate it makes shares the
 * one default ServiceLocator, and so one InitialContext.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;

/**
 * Makes ProcessAPIFacade delegates on the default ServiceLocator.
 */
public final class ProcessAPIFacadeDelegateFactory {
    private static final ProcessAPIFacadeDelegateFactory INSTANCE = new ProcessAPIFacadeDelegateFactory();

    private ProcessAPIFacadeDelegateFactory() {
    }

    public static ProcessAPIFacadeDelegateFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Each call builds a new delegate; only the ServiceLocator is shared.
     */
    public ProcessAPIFacadeDelegateDefault newInstance() {
        return new ProcessAPIFacadeDelegateDefault(ServiceLocator.getDefaultInstance());
    }
}
