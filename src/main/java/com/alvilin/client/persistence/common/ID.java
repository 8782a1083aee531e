/*
 * Ties a persistent object's number to its POType, so ids of different kinds never compare equal.
 * Numbers are compared by value, so 5 and 5.00 give equal ids that also hash alike.
 */
package com.alvilin.client.persistence.common;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The id of a persistent object of type T.
 */
public final class ID<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final POType<T> type;
    private final BigDecimal id;

    private ID(POType<T> type, BigDecimal id) {
        this.type = type;
        this.id = id;
    }

    public static <T> ID<T> get(POType<T> type, BigDecimal id) {
        return new ID<T>(type, id);
    }

    public POType<T> getType() {
        return type;
    }

    public BigDecimal getId() {
        return id;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ID)) {
            return false;
        }
        ID<?> other = (ID<?>) obj;
        // compareTo ignores scale, where BigDecimal.equals does not: 2.0 and 2 count as the same
        // id.
        return type.equals(other.type) && id.compareTo(other.id) == 0;
    }

    public int hashCode() {
        // Stripping the trailing zeros turns 2.0 and 2 both into 2, so ids that equals treats as
        // the same also share a hash code.
        return 31 * type.hashCode() + id.stripTrailingZeros().hashCode();
    }

    public String toString() {
        // Prints as the type name, a dot and the number, for example "TWClass.3".
        return type + "." + id;
    }
}
