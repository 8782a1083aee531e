package com.alvilin.utility;

/**
 * The application server the client runs on, as the system property {@link #PROPERTY} names it.
 */
public enum ApplicationServerPlatform {
    WEBSPHERE61;

    public static final String PROPERTY = "com.alvilin.applicationServerPlatform";

    /**
     * @return the platform named by the system property, or null when none is set
     */
    public static ApplicationServerPlatform valueOfFromProperty() {
        String name = System.getProperty(PROPERTY);
        // valueOf matches the constant name exactly, case included. Any other non-null value
        // throws IllegalArgumentException.
        return name == null ? null : valueOf(name);
    }
}
