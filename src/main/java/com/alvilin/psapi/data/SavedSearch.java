/*
 * Holds one saved search as built, with its id, name, query XML, owner id and shared flag. The
 * query is kept as an XML string and is not parsed here.
 */
package com.alvilin.psapi.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A saved search: its query in XML, its owner, and whether others may use it.
 */
public class SavedSearch implements Serializable {
    private static final long serialVersionUID = 1L;

    private final BigDecimal id;
    private final String name;
    /**
     * Stored as text, so nothing here checks that the XML is well formed.
     */
    private final String queryXml;
    /**
     * The owner's id as a plain BigDecimal.
     */
    private final BigDecimal ownerId;
    /**
     * Only recorded here; nothing in this class checks access.
     */
    private final boolean shared;

    public SavedSearch(BigDecimal id, String name, String queryXml, BigDecimal ownerId, boolean shared) {
        this.id = id;
        this.name = name;
        this.queryXml = queryXml;
        this.ownerId = ownerId;
        this.shared = shared;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getQueryXml() {
        return queryXml;
    }

    public BigDecimal getOwnerId() {
        return ownerId;
    }

    public boolean isShared() {
        return shared;
    }
}
