package com.alvilin.psapi.data;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class SearchDataAndConstraintInfoTest {

    private static QueryResult result(int count, int rows) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < rows; i++) {
            list.add(Collections.<String, Object>singletonMap("instanceId", (long) i));
        }
        return new QueryResult(count, list);
    }

    @Test
    public void searchDataPagesAResult() {
        QueryResult r = result(45, 5);
        SearchData page = new SearchData(r, 20, 40);
        assertEquals(45, page.getTotalCount());
        assertEquals(3, page.getTotalPages());
        assertEquals(3, page.getActivePageIndex());
        assertSame(r.getResults().get(4), page.getRow(4));

        assertEquals(2, new SearchData(result(40, 20), 20, 20).getTotalPages());
        assertEquals(1, new SearchData(result(40, 20), 20, 19).getActivePageIndex());
        assertEquals(2, new SearchData(result(40, 20), 20, 20).getActivePageIndex());
        SearchData empty = new SearchData(result(0, 0), 20, 0);
        assertEquals(0, empty.getTotalPages());
        assertEquals(1, empty.getActivePageIndex());
    }

    private static List<Query.Operator> operators(Class type) {
        return new ArrayList<Query.Operator>(new QueryConstraintInfo("c", Query.Operator.EQUALS, "", type).getSuitableOperators());
    }

    @Test
    public void suitableOperatorsPerColumnKind() {
        List<Query.Operator> numeric = Arrays.asList(Query.Operator.EQUALS, Query.Operator.NOT_EQUALS, Query.Operator.GREATER_THAN, Query.Operator.LESS_THAN);
        for (Class type : new Class[]{Long.class, Integer.TYPE, BigDecimal.class, Double.TYPE}) {
            assertEquals(type.getName(), numeric, operators(type));
        }
        assertEquals(Arrays.asList(Query.Operator.EQUALS, Query.Operator.CONTAINS, Query.Operator.STARTS_WITH), operators(String.class));
        assertEquals(Arrays.asList(Query.Operator.GREATER_THAN, Query.Operator.LESS_THAN), operators(Date.class));
        for (Class type : new Class[]{TaskStatus.class, BPDInstanceStatus.class, Priority.class, User.class, UserGroup.class, Boolean.class}) {
            assertEquals(type.getName(), Arrays.asList(Query.Operator.EQUALS), operators(type));
        }
    }

    @Test
    public void humanNameSplitsCamelCase() {
        assertEquals("Task Subject", new QueryConstraintInfo("taskSubject", Query.Operator.EQUALS, "", String.class).getHumanName());
        assertEquals("Instance URL", new QueryConstraintInfo("instanceURL", Query.Operator.EQUALS, "", String.class).getHumanName());
        assertEquals("Status", new QueryConstraintInfo("status", Query.Operator.EQUALS, "", String.class).getHumanName());
        assertEquals("Owner", new QueryConstraintInfo("assignedToUser", Query.Operator.EQUALS, "", User.class, "Owner").getHumanName());
    }
}
