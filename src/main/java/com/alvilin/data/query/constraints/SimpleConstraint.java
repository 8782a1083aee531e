/*
 * One fixed column condition for a search, set once when built. The operator enum carries the text
 * that stands for each comparison.
 */
package com.alvilin.data.query.constraints;

import com.alvilin.data.query.Constraint;

/**
 * A constraint on one column: column, operator, value.
 */
public class SimpleConstraint implements Constraint {
    private static final long serialVersionUID = 1L;

    public enum Operator {
        /**
         * Each operator keeps its symbol or keyword, for example "<>" for NOT_EQUALS and
         * "startsWith" for STARTS_WITH, returned by getValue.
         */
        EQUALS("="), NOT_EQUALS("<>"), CONTAINS("contains"), STARTS_WITH("startsWith"), LESS("<"), GREATER(">");

        private final String value;

        Operator(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final String column;
    private final Operator operator;
    /**
     * Held as Object, so nothing here checks that the value suits the column or the operator.
     */
    private final Object value;

    public SimpleConstraint(String column, Operator operator, Object value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    public String getColumn() {
        return column;
    }

    public Operator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }
}
