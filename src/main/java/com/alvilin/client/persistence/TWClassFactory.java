/*
 * Resolves the numeric class references of persistent data to TWClass objects from one shared
 * instance. Seven system types are built once in the constructor and kept by id alone, while
 * business object classes are added later through register and kept by their full reference,
 * dependency path included. findByPrimaryKey checks the system map first and the registered map
 * second, so a registered class can never hide a system type with the same id. The registered map
 * is concurrent, so registering and looking up may run on different threads, and the versioning
 * context passed in is not read.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds TWClasses: the system types, whatever the dependency path they are reached through,
 * and the registered business object classes, by their full reference.
 */
public final class TWClassFactory {
    /**
     * Each system reference has an empty dependency path and an id from 1 to 7 under the TWClass
     * type.
     */
    public static final Reference<POType.TWClass> STRING_REF = systemRef(1);
    public static final Reference<POType.TWClass> BOOLEAN_REF = systemRef(2);
    public static final Reference<POType.TWClass> INTEGER_REF = systemRef(3);
    public static final Reference<POType.TWClass> DECIMAL_REF = systemRef(4);
    public static final Reference<POType.TWClass> DATE_REF = systemRef(5);
    public static final Reference<POType.TWClass> TIME_REF = systemRef(6);
    public static final Reference<POType.TWClass> SELECTION_REF = systemRef(7);

    /**
     * These reference constants are declared above this field, so they are set before the
     * constructor reads them; moved above them, the constructor would get null references and fail
     * on getId.
     */
    private static final TWClassFactory INSTANCE = new TWClassFactory();

    /**
     * Keyed by id without the path, so one entry serves the type however it is reached; written
     * only during construction, so a plain HashMap is read without locking afterwards.
     */
    private final Map<ID<POType.TWClass>, TWClass> systemTypes = new HashMap<ID<POType.TWClass>, TWClass>();
    /**
     * Keyed by the whole reference, so the same id under two dependency paths makes two separate
     * entries; the reference must not be null, since a ConcurrentHashMap takes no null keys.
     */
    private final Map<Reference<POType.TWClass>, TWClass> classes = new ConcurrentHashMap<Reference<POType.TWClass>, TWClass>();

    private TWClassFactory() {
        addSystemType("String", STRING_REF, TWClass.BaseType.STRING);
        addSystemType("Boolean", BOOLEAN_REF, TWClass.BaseType.BOOLEAN);
        addSystemType("Integer", INTEGER_REF, TWClass.BaseType.INTEGER);
        addSystemType("Decimal", DECIMAL_REF, TWClass.BaseType.DECIMAL);
        addSystemType("Date", DATE_REF, TWClass.BaseType.DATE);
        addSystemType("Time", TIME_REF, TWClass.BaseType.TIME);
        addSystemType("Selection", SELECTION_REF, TWClass.BaseType.SELECTION);
    }

    private static Reference<POType.TWClass> systemRef(int id) {
        // ID equality compares the numbers by value, so a reference built elsewhere with 3.0 still
        // matches the one built here with 3.
        return new Reference<POType.TWClass>(ID.get(POType.TWClass, BigDecimal.valueOf(id)));
    }

    private void addSystemType(String name, Reference<POType.TWClass> reference, TWClass.BaseType baseType) {
        systemTypes.put(reference.getId(), new TWClass(name, reference, baseType));
    }

    public static TWClassFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a business object class under its reference, replacing any class registered there.
     */
    public void register(TWClass klass) {
        classes.put(klass.getReference(), klass);
    }

    /**
     * The classes are the same in every versioning context.
     *
     * @throws AlraNoException if no class has that reference
     */
    public TWClass findByPrimaryKey(VersioningContext context, Reference<POType.TWClass> reference) throws AlraNoException {
        // Checked first because the lookups below call reference.getId() and would otherwise fail
        // with a NullPointerException.
        if (reference == null) {
            throw new AlraNoException("No TWClass for a null reference");
        }
        // Only the id is compared here: a reference with path "toolkitA" and id TWClass.3 still
        // returns the Integer type.
        TWClass klass = systemTypes.get(reference.getId());
        if (klass == null) {
            // Needs both path and id to match; the same id under another path is not found.
            klass = classes.get(reference);
        }
        if (klass == null) {
            throw new AlraNoException("No TWClass " + reference);
        }
        return klass;
    }
}
