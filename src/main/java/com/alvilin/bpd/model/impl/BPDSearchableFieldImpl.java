package com.alvilin.bpd.model.impl;

/**
 * A searchable field of a pool: a name, the ordinal of its BusinessDataType and the expression
 * its value is read from. Created by BPDPoolImpl.createSearchableField.
 */
public class BPDSearchableFieldImpl {
    private final BPDPoolImpl pool;
    private final String name;
    private final BPDExpressionImpl expression;
    private Integer type;

    /**
     * Package-private. Fields come only from BPDPoolImpl.createSearchableField, after the name
     * check.
     */
    BPDSearchableFieldImpl(BPDPoolImpl pool, String name, Integer type, String expression) {
        this.pool = pool;
        this.name = name;
        this.type = type;
        this.expression = new BPDExpressionImpl(expression);
    }

    public String getName() {
        return name;
    }

    public BPDExpressionImpl getExpression() {
        return expression;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Only the type can change. The name and expression stay fixed, which keeps the tree's name
     * check valid.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Takes the field out of its pool.
     */
    public void remove() {
        // The field keeps its pool reference after removal, so a second call does nothing.
        pool.removeSearchableField(this);
    }
}
