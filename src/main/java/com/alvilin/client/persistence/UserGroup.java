/*
 * Holds a user group's typed id, its name and its display name, fixed once the object is built.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;

/**
 * A group of users, as the security layer sees it.
 */
public class UserGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Typed as UserGroup, so the compiler rejects an id of any other persistent type here.
     */
    private final ID<POType.UserGroup> id;
    private final String name;
    private final String displayName;

    public UserGroup(ID<POType.UserGroup> id, String name, String displayName) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
    }

    public ID<POType.UserGroup> getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
}
