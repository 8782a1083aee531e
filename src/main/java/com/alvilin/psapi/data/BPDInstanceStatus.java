package com.alvilin.psapi.data;

import java.io.Serializable;

/**
 * A status a process instance can have: its code, its name and its name for people.
 */
public class BPDInstanceStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is a String code, unlike the BigDecimal ids of BPD and BPDInstance.
     */
    private final String id;
    private final String name;
    private final String humanName;

    public BPDInstanceStatus(String id, String name, String humanName) {
        this.id = id;
        this.name = name;
        this.humanName = humanName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHumanName() {
        return humanName;
    }
}
