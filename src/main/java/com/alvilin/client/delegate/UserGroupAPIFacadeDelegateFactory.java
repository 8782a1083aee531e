/*
 * Singleton that makes a new user and group delegate on each call, each one on the shared default
 * ServiceLocator; SecurityDelegateFactory builds on it.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;

/**
 * Makes UserGroupAPIFacade delegates on the default ServiceLocator.
 */
public final class UserGroupAPIFacadeDelegateFactory {
    private static final UserGroupAPIFacadeDelegateFactory INSTANCE = new UserGroupAPIFacadeDelegateFactory();

    private UserGroupAPIFacadeDelegateFactory() {
    }

    public static UserGroupAPIFacadeDelegateFactory getInstance() {
        return INSTANCE;
    }

    public UserGroupAPIFacadeDelegateDefault newInstance() {
        return new UserGroupAPIFacadeDelegateDefault(ServiceLocator.getDefaultInstance());
    }
}
