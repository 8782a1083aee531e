package com.alvilin.client.persistence;

import com.alvilin.data.twclass.TWClassProperty;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The properties of a TWClass; none for a system type.
 */
public class TWClassDefinition implements Serializable {
    /**
     * No fields are set in the constructor; the class is only a serialization version marker.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Insertion order is kept, so getProperties returns the properties in the order the
     * constructor got them.
     */
    private final Map<String, TWClassProperty> propertiesByName = new LinkedHashMap<String, TWClassProperty>();

    TWClassDefinition(List<TWClassProperty> properties) {
        // A repeated name replaces the earlier property but keeps its first position; an empty
        // list gives a definition with no properties.
        for (TWClassProperty property : properties) {
            propertiesByName.put(property.getName(), property);
        }
    }

    /**
     * @return the property of that name, or null if there is none
     */
    public TWClassProperty getPropertyByName(String name) {
        return propertiesByName.get(name);
    }

    /**
     * @return the properties, in the order they were given
     */
    public Collection<TWClassProperty> getProperties() {
        return Collections.unmodifiableCollection(propertiesByName.values());
    }
}
