/*
 * Holds a task priority's id, its name and its ranking, all fixed when built.
 */
package com.alvilin.psapi.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A task priority; a lower ranking is more urgent.
 */
public class Priority implements Serializable {
    private static final long serialVersionUID = 1L;

    private final BigDecimal id;
    private final String priorityName;
    private final int ranking;

    public Priority(BigDecimal id, String priorityName, int ranking) {
        this.id = id;
        this.priorityName = priorityName;
        this.ranking = ranking;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getPriorityName() {
        return priorityName;
    }

    /**
     * Nothing in this class compares rankings; callers order priorities by this value.
     */
    public int getRanking() {
        return ranking;
    }
}
