/*
 * Singleton that hands out a new search delegate on each call, every one of them working through
 * the one shared default ServiceLocator.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;

/**
 * Makes SearchAPIFacade delegates on the default ServiceLocator.
 */
public final class SearchAPIFacadeDelegateFactory {
    private static final SearchAPIFacadeDelegateFactory INSTANCE = new SearchAPIFacadeDelegateFactory();

    private SearchAPIFacadeDelegateFactory() {
    }

    public static SearchAPIFacadeDelegateFactory getInstance() {
        return INSTANCE;
    }

    /**
     * StartFindComplete calls this twice and gets two separate delegates.
     */
    public SearchAPIFacadeDelegateDefault newInstance() {
        return new SearchAPIFacadeDelegateDefault(ServiceLocator.getDefaultInstance());
    }
}
