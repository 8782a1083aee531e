package com.alvilin.data.twclass;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;

/**
 * A property of a business object class.
 */
public class TWClassProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final Reference<POType.TWClass> classRef;

    /**
     * @param classRef the class of the property's values, relative to the class that holds the property
     */
    public TWClassProperty(String name, Reference<POType.TWClass> classRef) {
        this.name = name;
        // Seen from the project, a classRef with path "b" in a class reached through "a" is
        // Reference.prepend("a", classRef), with path "a/b".
        this.classRef = classRef;
    }

    public String getName() {
        return name;
    }

    public Reference<POType.TWClass> getClassRef() {
        return classRef;
    }
}
