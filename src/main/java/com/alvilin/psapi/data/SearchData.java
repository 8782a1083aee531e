/*
 * Turns one page of a QueryResult into paging data: it keeps the total count and the page's rows,
 * and derives the page count and the 1-based current page from the page size and the starting
 * offset.
 */
package com.alvilin.psapi.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SearchData implements Serializable {

    private final int totalCount;

    private final int totalPages;

    private final int maxItemsOnPage;

    private final List<Map<String,Object>> results;

    private final int activePageIndex;

    public SearchData(QueryResult queryResultWithCount, int maxItemsOnPage, int startsWith) {
        this.totalCount = queryResultWithCount.getCount();
        this.maxItemsOnPage = maxItemsOnPage;
        this.results = queryResultWithCount.getResults();
        // Rounds up so that a partial last page counts: 45 rows at 20 per page gives ceil(2.25) =
        // 3, and 0 rows gives 0 pages.
        totalPages = (int) Math.ceil((double) totalCount / maxItemsOnPage);
        // Offset 40 at 20 per page gives 40/20 + 1 = 3. A page size of 0 throws
        // ArithmeticException here.
        activePageIndex = (startsWith / maxItemsOnPage) + 1;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getActivePageIndex() {
        return activePageIndex;
    }

    public int getMaxItemsOnPage() {
        return maxItemsOnPage;
    }

    public List<Map<String,Object>> getResults() {
        return results;
    }

    /**
     * The index is within this page's rows, not the whole result.
     */
    public Map<String, Object> getRow(int rowNumber) {
        return results.get(rowNumber);
    }   

    public String toString() {
        StringBuilder sb = new StringBuilder(500);
        sb.append("[");
        sb.append("totalCount=").append(totalCount).append(", ");
        sb.append("totalPages=").append(totalPages).append(", ");
        sb.append("maxItemsOnPage=").append(maxItemsOnPage).append(", ");
        sb.append("activePageIndex=").append(activePageIndex);
        sb.append("]");

        return sb.toString();
    }

}
