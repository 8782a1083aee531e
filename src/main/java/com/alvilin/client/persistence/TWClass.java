/*
 * Describes one business data class by name and reference. It is either a system type marked by
 * one BaseType value with no properties, or a business object class with a property list and no
 * base type. Both public constructors go through one private constructor that always wraps the
 * properties in a TWClassDefinition, so getDefinition never returns null. The isBaseType methods
 * each compare the stored base type with one enum value.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.data.twclass.TWClassProperty;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A class of business data: a system type (String, Boolean, ...) or a business object class with properties.
 */
public class TWClass implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The seven system types; a business object class has none of them.
     */
    public enum BaseType { STRING, BOOLEAN, INTEGER, DECIMAL, DATE, TIME, SELECTION }

    private final String name;
    private final Reference<POType.TWClass> reference;
    private final BaseType baseType;
    private final TWClassDefinition definition;

    /**
     * A system type, without properties.
     */
    public TWClass(String name, Reference<POType.TWClass> reference, BaseType baseType) {
        // Passes an empty property list, so the definition of a system type holds no properties.
        this(name, reference, baseType, Collections.<TWClassProperty>emptyList());
    }

    /**
     * A business object class with these properties.
     */
    public TWClass(String name, Reference<POType.TWClass> reference, List<TWClassProperty> properties) {
        // The base type is null here, so every isBaseType method returns false for a business
        // object class.
        this(name, reference, null, properties);
    }

    /**
     * Single path for both forms, so the fields are set the same way in each case.
     */
    private TWClass(String name, Reference<POType.TWClass> reference, BaseType baseType, List<TWClassProperty> properties) {
        this.name = name;
        this.reference = reference;
        this.baseType = baseType;
        // A new definition is built for each TWClass.
        this.definition = new TWClassDefinition(properties);
    }

    public String getName() {
        return name;
    }

    public Reference<POType.TWClass> getReference() {
        return reference;
    }

    public TWClassDefinition getDefinition() {
        return definition;
    }

    /**
     * Compared with ==, which works because enum values are singletons; a null base type gives
     * false.
     */
    public boolean isBaseTypeString() {
        return baseType == BaseType.STRING;
    }

    public boolean isBaseTypeBoolean() {
        return baseType == BaseType.BOOLEAN;
    }

    public boolean isBaseTypeInteger() {
        return baseType == BaseType.INTEGER;
    }

    public boolean isBaseTypeDecimal() {
        return baseType == BaseType.DECIMAL;
    }

    public boolean isBaseTypeDate() {
        return baseType == BaseType.DATE;
    }

    public boolean isBaseTypeTime() {
        return baseType == BaseType.TIME;
    }

    public boolean isBaseTypeSelection() {
        return baseType == BaseType.SELECTION;
    }

    public String toString() {
        // Prints the name and the reference's own string form, for example Customer followed by
        // the reference in parentheses.
        return name + " (" + reference + ")";
    }
}
