package com.alvilin.client.persistence.common.versioning;

import java.io.Serializable;

/**
 * The snapshot that persistent objects are read from.
 */
public class VersioningContext implements Serializable {
    /**
     * Has no fields, so instances differ only by identity.
     */
    private static final long serialVersionUID = 1L;
}
