/*
 * Describes one business data variable by the id of its process definition, its name and the name
 * of its type, all fixed when built.
 */
package com.alvilin.data.api;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A business data variable of a process definition.
 */
public class BusinessData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id of the owning definition, as a BigDecimal without a POType.
     */
    private final BigDecimal bpdId;
    private final String name;
    private final String typeName;

    public BusinessData(BigDecimal bpdId, String name, String typeName) {
        this.bpdId = bpdId;
        this.name = name;
        this.typeName = typeName;
    }

    public BigDecimal getBpdId() {
        return bpdId;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }
}
