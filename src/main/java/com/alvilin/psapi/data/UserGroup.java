/*
 * Holds a group's id, name and display name, all fixed when built. The id here is a plain
 * BigDecimal, not a typed ID.
 */
package com.alvilin.psapi.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A group (role) of users of the process server.
 */
public class UserGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private final BigDecimal id;
    private final String name;
    private final String displayName;

    public UserGroup(BigDecimal id, String name, String displayName) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
}
