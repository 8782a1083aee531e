/*
 * Holds one instance of a process definition: its id, name, the id of its definition, its status
 * and its due date, all set once in the constructor. The status is kept as a plain string.
 */
package com.alvilin.psapi.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A running or ended instance of a business process definition.
 */
public class BPDInstance implements Serializable {
    private static final long serialVersionUID = 1L;

    private final BigDecimal id;
    private final String name;
    private final BigDecimal bpdId;
    private final String status;
    /**
     * The Date passed in is stored as given, not copied.
     */
    private final Date dueDate;

    public BPDInstance(BigDecimal id, String name, BigDecimal bpdId, String status, Date dueDate) {
        this.id = id;
        this.name = name;
        this.bpdId = bpdId;
        this.status = status;
        this.dueDate = dueDate;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getBpdId() {
        return bpdId;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the stored Date object itself, so changing it changes this instance too.
     */
    public Date getDueDate() {
        return dueDate;
    }
}
