/*
 * Holds a process server user's id, login name and full name, all fixed when built.
 */
package com.alvilin.psapi.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A user of the process server.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private final BigDecimal id;
    /**
     * The name used to log in, apart from the full name shown to people.
     */
    private final String userName;
    private final String fullName;

    public User(BigDecimal id, String userName, String fullName) {
        this.id = id;
        this.userName = userName;
        this.fullName = fullName;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }
}
