package com.alvilin.psapi.data;

import java.io.Serializable;

/**
 * How to sort a list: the property sorted on and the direction.
 */
public class ColumnSorter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String columnName;
    /**
     * False sorts descending; the column name is plain text, not checked here.
     */
    private final boolean ascending;

    public ColumnSorter(String columnName, boolean ascending) {
        this.columnName = columnName;
        this.ascending = ascending;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isAscending() {
        return ascending;
    }
}
