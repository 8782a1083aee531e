package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A pool of a BPD diagram. Pools form a tree; the names of searchable fields are unique in a tree.
 */
public class BPDPoolImpl {
    private final BPDBusinessProcessDiagram diagram;
    private final BPDPoolImpl parent;
    private final List<BPDPoolImpl> children = new ArrayList<BPDPoolImpl>();
    private final List<BPDSearchableFieldImpl> searchableFields = new ArrayList<BPDSearchableFieldImpl>();

    /**
     * A root pool of the diagram.
     */
    public BPDPoolImpl(BPDBusinessProcessDiagram diagram) {
        this.diagram = diagram;
        this.parent = null;
    }

    /**
     * A child pool of parent, in the parent's diagram.
     */
    public BPDPoolImpl(BPDPoolImpl parent) {
        this.diagram = parent.diagram;
        this.parent = parent;
        // The child adds itself to its parent here, so the parent's subtree search sees it.
        // Nothing removes it again.
        parent.children.add(this);
    }

    public BPDBusinessProcessDiagram getDiagram() {
        return diagram;
    }

    /**
     * A read-only view. Fields change only through createSearchableField and remove.
     */
    public List<BPDSearchableFieldImpl> getSearchableFields() {
        return Collections.unmodifiableList(searchableFields);
    }

    /**
     * @return the searchable fields of all pools above this one
     */
    public List<BPDSearchableFieldImpl> getParentsSearchableFields() {
        List<BPDSearchableFieldImpl> fields = new ArrayList<BPDSearchableFieldImpl>();
        // Walks up to the root. A root pool gets an empty list.
        for (BPDPoolImpl pool = parent; pool != null; pool = pool.parent) {
            fields.addAll(pool.searchableFields);
        }
        return fields;
    }

    /**
     * @return the searchable fields of all pools below this one
     */
    public List<BPDSearchableFieldImpl> getSubTreeSearchableFields() {
        List<BPDSearchableFieldImpl> fields = new ArrayList<BPDSearchableFieldImpl>();
        // Depth-first over all descendants. This pool's own fields are not included.
        for (BPDPoolImpl child : children) {
            fields.addAll(child.searchableFields);
            fields.addAll(child.getSubTreeSearchableFields());
        }
        return fields;
    }

    /**
     * Creates a searchable field in this pool.
     *
     * @throws BpmnException if this pool, a pool above it or a pool below it has a field of that name
     */
    public BPDSearchableFieldImpl createSearchableField(String name, Integer type, String expression) throws BpmnException {
        // The check covers this pool, every pool above it and every pool below it.
        List<BPDSearchableFieldImpl> treeFields = new ArrayList<BPDSearchableFieldImpl>(searchableFields);
        treeFields.addAll(getParentsSearchableFields());
        treeFields.addAll(getSubTreeSearchableFields());
        for (BPDSearchableFieldImpl field : treeFields) {
            // The comparison is exact and case-sensitive, so names that differ only in case are
            // both accepted.
            if (field.getName().equals(name)) {
                throw new BpmnException("The searchable field name " + name + " is already used in this pool tree");
            }
        }
        BPDSearchableFieldImpl field = new BPDSearchableFieldImpl(this, name, type, expression);
        // A field is added only after the whole check has passed, so a refused name leaves the
        // pool unchanged.
        searchableFields.add(field);
        return field;
    }

    /**
     * Called from BPDSearchableFieldImpl.remove. Equality is object identity, and a field that is
     * not in the list changes nothing.
     */
    void removeSearchableField(BPDSearchableFieldImpl field) {
        searchableFields.remove(field);
    }
}
