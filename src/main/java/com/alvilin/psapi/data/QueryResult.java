package com.alvilin.psapi.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/* "QueryResult" is in fact a paged subset of the total query result.
   The count field reflects the total size of the query result.
   The contents of the results list reflects what is expected on a page.
*/
public class QueryResult implements Serializable {

    private int count;
    private List<Map<String, Object>> results;
    private boolean countLimitExceeded = false;

    /**
     * With this constructor countLimitExceeded stays false.
     */
    public QueryResult(int count, List<Map<String, Object>> results) {
        this.count = count;
        this.results = results;
    }

    public QueryResult(int count, List<Map<String, Object>> results, boolean countLimitExceeded) {
        this.count = count;
        this.results = results;
        this.countLimitExceeded = countLimitExceeded;
    }

    public int getCount() {
        return count;
    }

    public List<Map<String, Object>> getResults() {
        return results;
    }

    public boolean isCountLimitExceeded() {
        return countLimitExceeded;
    }

    public boolean equals(Object o) {
        if(this == o) return true;
        // Equality and hashCode use only count and results, so two results that differ only in
        // countLimitExceeded compare equal. Keep both methods on the same fields.
        if(o == null || getClass() != o.getClass()) return false;

        QueryResult that = (QueryResult) o;

        if(count != that.count) return false;
        if(results != null ? !results.equals(that.results) : that.results != null) return false;

        return true;
    }

    public int hashCode() {
        int result = count;
        // A null results list adds 0, matching equals, which treats two null lists as equal.
        result = 29 * result + (results != null ? results.hashCode() : 0);
        return result;
    }
}
