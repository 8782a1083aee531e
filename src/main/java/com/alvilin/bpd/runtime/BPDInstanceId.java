package com.alvilin.bpd.runtime;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The id of a process instance in the engine.
 */
public class BPDInstanceId implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Final and not checked for null. The class is Serializable so it can cross remote calls such
     * as routeToken.
     */
    private final BigDecimal id;

    public BPDInstanceId(BigDecimal id) {
        this.id = id;
    }

    public BigDecimal getId() {
        return id;
    }
}
