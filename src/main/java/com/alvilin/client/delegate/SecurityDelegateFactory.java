/*
 * Singleton that builds security delegates, each wrapping a new user group facade delegate.
 */
package com.alvilin.client.delegate;

/**
 * Makes security delegates on the default ServiceLocator.
 */
public final class SecurityDelegateFactory {
    private static final SecurityDelegateFactory INSTANCE = new SecurityDelegateFactory();

    private SecurityDelegateFactory() {
    }

    public static SecurityDelegateFactory getInstance() {
        return INSTANCE;
    }

    public SecurityDelegate newInstance() {
        // Goes through UserGroupAPIFacadeDelegateFactory, so the delegate still uses the default
        // ServiceLocator.
        return new SecurityDelegate(UserGroupAPIFacadeDelegateFactory.getInstance().newInstance());
    }
}
