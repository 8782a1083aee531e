/*
 * Holds a process definition's id and name, both fixed when built.
 */
package com.alvilin.psapi.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A business process definition.
 */
public class BPD implements Serializable {
    private static final long serialVersionUID = 1L;

    private final BigDecimal id;
    private final String name;

    public BPD(BigDecimal id, String name) {
        this.id = id;
        this.name = name;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
