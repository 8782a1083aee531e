package com.alvilin.bpd.model.impl;

/**
 * The expression a searchable field reads its value from, e.g. tw.local.customerName.
 */
public class BPDExpressionImpl {
    private final String expression;

    /**
     * Package-private, so only this package creates expressions, through BPDSearchableFieldImpl.
     */
    BPDExpressionImpl(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }
}
