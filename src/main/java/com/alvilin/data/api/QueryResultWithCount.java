package com.alvilin.data.api;

import com.alvilin.psapi.data.QueryResult;

import java.util.List;
import java.util.Map;

/**
 * A page of a query's result with the count of all its rows.
 */
public class QueryResultWithCount extends QueryResult {
    private static final long serialVersionUID = 1L;

    /**
     * count covers every row of the query, so it may exceed results.size().
     */
    public QueryResultWithCount(int count, List<Map<String, Object>> results) {
        super(count, results);
    }
}
