/*
 * Holds the fixed description of a process local variable: its pool, its name, a reference to its
 * business data class and an arrayOf flag, each set once in the constructor.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * A local variable of a process, declared in a pool.
 */
public class BPDViewLocalVariable {
    /**
     * Only stored; the constructor does not register the variable with this pool.
     */
    private final BPDPoolImpl parent;
    private final String name;
    /**
     * A reference only; BPDTrackedFieldHelper.getTWClass resolves it and gives null when no class
     * is found.
     */
    private final Reference<POType.TWClass> classId;
    private final boolean arrayOf;

    public BPDViewLocalVariable(BPDPoolImpl parent, String name, Reference<POType.TWClass> classId, boolean arrayOf) {
        this.parent = parent;
        this.name = name;
        this.classId = classId;
        this.arrayOf = arrayOf;
    }

    public BPDPoolImpl getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public Reference<POType.TWClass> getClassId() {
        return classId;
    }

    public boolean getArrayOf() {
        return arrayOf;
    }
}
