package com.alvilin.core;

import java.io.Serializable;

/**
 * The preferences of the user a search runs for.
 */
public class UserPreference implements Serializable {
    /**
     * Has no fields, so it carries no preference values.
     */
    private static final long serialVersionUID = 1L;
}
