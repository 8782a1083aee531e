/*
 * Singleton that makes a new task delegate on each call, all of them on the shared default
 * ServiceLocator.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;

/**
 * Makes TaskAPIFacade delegates on the default ServiceLocator.
 */
public final class TaskAPIFacadeDelegateFactory {
    private static final TaskAPIFacadeDelegateFactory INSTANCE = new TaskAPIFacadeDelegateFactory();

    private TaskAPIFacadeDelegateFactory() {
    }

    public static TaskAPIFacadeDelegateFactory getInstance() {
        return INSTANCE;
    }

    public TaskAPIFacadeDelegateDefault newInstance() {
        return new TaskAPIFacadeDelegateDefault(ServiceLocator.getDefaultInstance());
    }
}
