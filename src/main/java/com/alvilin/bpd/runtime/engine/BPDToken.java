/*
 * Immutable, serializable pair of a process instance id and the id of the flow object the token
 * stands at.
 */
package com.alvilin.bpd.runtime.engine;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A token of a process instance, standing at a flow object.
 */
public class BPDToken implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A plain BigDecimal, not a BPDInstanceId; BigDecimal.equals also compares scale, so 1 and 1.0
     * differ under it.
     */
    private final BigDecimal bpdInstanceId;
    private final String flowObjectId;

    public BPDToken(BigDecimal bpdInstanceId, String flowObjectId) {
        this.bpdInstanceId = bpdInstanceId;
        this.flowObjectId = flowObjectId;
    }

    public BigDecimal getBpdInstanceId() {
        return bpdInstanceId;
    }

    public String getFlowObjectId() {
        return flowObjectId;
    }
}
