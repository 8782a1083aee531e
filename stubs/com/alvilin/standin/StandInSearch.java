/*
 * Stand-in for the process server (not rebuilt): the search its search facades share.
 */
package com.alvilin.standin;

import com.alvilin.core.AlraNoException;
import com.alvilin.data.query.Constraint;
import com.alvilin.data.query.constraints.SimpleConstraint;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SearchConstants;
import com.alvilin.psapi.data.Task;
import com.alvilin.psapi.data.UserGroup;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row per task (byTask) or per instance (byInstance), keyed by the SearchConstants property
 * names and, for business data, "businessData.&lt;name&gt;@&lt;type&gt;"; keeps the rows that
 * match every constraint and sorts them by the query's sort columns.
 */
public class StandInSearch implements SearchConstants {
    private final StandInStore store;

    public StandInSearch(StandInStore store) {
        this.store = store;
    }

    StandInStore store() {
        return store;
    }

    /**
     * @param userId whose tasks the rows are limited to (byInstance: instances with such a task), or null for all
     * @return every matching row, sorted
     */
    public List<Map<String, Object>> search(Query query, List<Constraint> additionalConstraints, BigDecimal userId)
            throws AlraNoException {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (query.isOrganizedByInstance()) {
            for (StandInStore.Instance instance : store.instances.values()) {
                boolean visible = userId == null;
                for (Task task : store.tasksOf(instance)) {
                    visible = visible || store.isTaskOf(task, userId);
                }
                if (visible) {
                    rows.add(instanceRow(instance));
                }
            }
        } else {
            for (Task task : store.tasks.values()) {
                if (userId == null || store.isTaskOf(task, userId)) {
                    rows.add(taskRow(task));
                }
            }
        }
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            if (matches(row, query, additionalConstraints)) {
                result.add(row);
            }
        }
        Collections.sort(result, comparator(new String[]{sortKey(query.getFirstSortColumn()), sortKey(query.getSecondSortColumn())},
                new boolean[]{!Query.DESC.equals(query.getFirstSortColumnOrder()), !Query.DESC.equals(query.getSecondSortColumnOrder())}));
        return result;
    }

    /** @return the rows from the first index on, at most max of them */
    public static List<Map<String, Object>> page(List<Map<String, Object>> rows, int first, int max) {
        int from = Math.min(Math.max(first, 0), rows.size());
        return new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + Math.max(max, 0))));
    }

    public Map<String, Object> instanceRow(StandInStore.Instance instance) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put(PROP_INSTANCE_ID, instance.id);
        row.put(PROP_INSTANCE_NAME, instance.name);
        row.put(PROP_INSTANCE_STATUS, store.statusName(instance.status));
        row.put(PROP_INSTANCE_STATUS_RAW, instance.status);
        row.put(PROP_INSTANCE_DUE_DATE, instance.dueDate);
        row.put(PROP_INSTANCE_CREATE_DATE, instance.createDate);
        row.put(PROP_INSTANCE_MODIFY_DATE, instance.modifyDate);
        row.put(PROP_INSTANCE_SHAREPOINT_SITE_URL, instance.sharepointSiteUrl);
        row.put(PROP_BPD_ID, instance.bpd.id);
        row.put(PROP_BPD_NAME, instance.bpd.name);
        for (String[] nameAndType : instance.bpd.businessData) {
            if (instance.variables.containsKey(nameAndType[0])) {
                row.put(PROP_BUSINESS_DATA_PREFIX + nameAndType[0] + "@" + nameAndType[1], instance.variables.get(nameAndType[0]));
            }
        }
        return row;
    }

    public Map<String, Object> taskRow(Task task) throws AlraNoException {
        Map<String, Object> row = instanceRow(store.instance(BigDecimal.valueOf(task.getbpdInstanceID())));
        row.put(PROP_TASK_ID, BigDecimal.valueOf(task.getTaskID()));
        row.put(PROP_TASK_SUBJECT, task.getSubject());
        row.put(PROP_TASK_STATUS, task.getStatusCodeName());
        row.put(PROP_TASK_STATUS_RAW, task.getStatus());
        row.put(PROP_TASK_DUE_DATE, task.getDueDate());
        row.put(PROP_TASK_PRIORITY, task.getPriorityName());
        row.put(PROP_TASK_PRIORITY_RANKING, store.priority(BigDecimal.valueOf(task.getPriorityID())).getRanking());
        row.put(PROP_TASK_ACTIVITY_NAME, task.getActivityName());
        row.put(PROP_TASK_RECEIVED_DATE, task.getRcvdDateTime());
        row.put(PROP_TASK_CLOSED_DATE, task.getCloseDateTime());
        row.put(PROP_TASK_CLOSED_BY, task.getClosedByName());
        row.put(PROP_TASK_NARRATIVE, task.getNarrative());
        row.put(PROP_TASK_SHAREPOINT_DISCUSSION_URL, task.getSharepointDiscussionURL());
        row.put(PROP_ASSIGNED_TO_USER, task.getTaskUserName());
        row.put(PROP_ASSIGNED_TO_USER_ID, task.getUserID() > 0 ? BigDecimal.valueOf(task.getUserID()) : null);
        if (task.getGroupID() > 0) {
            UserGroup group = store.group(BigDecimal.valueOf(task.getGroupID()));
            row.put(PROP_ASSIGNED_TO_ROLE, group.getName());
            row.put(PROP_ASSIGNED_TO_ROLE_ID, group.getId());
        }
        return row;
    }

    private static boolean matches(Map<String, Object> row, Query query, List<Constraint> additionalConstraints)
            throws AlraNoException {
        for (Query.Constraint constraint : query.getConstraints()) {
            String key = constraint instanceof Query.BusinessDataConstraint ? PROP_BUSINESS_DATA_PREFIX
                    + constraint.getColumnName() + "@" + ((Query.BusinessDataConstraint) constraint).getType() : constraint.getColumnName();
            if (!matches(row.get(key), constraint.getOperator().getSearchOperator(), constraint.getSearchValue())) {
                return false;
            }
        }
        if (additionalConstraints != null) {
            for (Constraint constraint : additionalConstraints) {
                if (!(constraint instanceof SimpleConstraint)) {
                    throw new AlraNoException("The stand-in searches only with SimpleConstraints: " + constraint);
                }
                SimpleConstraint simple = (SimpleConstraint) constraint;
                if (!matches(row.get(simple.getColumn()), simple.getOperator(), simple.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** An array value matches when one of its items does; NOT_EQUALS, when none of them is equal. */
    static boolean matches(Object actual, SimpleConstraint.Operator operator, Object expected) {
        if (expected != null && expected.getClass().isArray()) {
            if (operator == SimpleConstraint.Operator.NOT_EQUALS) {
                return matchesNone(actual, expected);
            }
            for (int i = 0; i < Array.getLength(expected); i++) {
                if (matches(actual, operator, Array.get(expected, i))) {
                    return true;
                }
            }
            return false;
        }
        Object a = normalize(actual);
        Object e = normalize(expected);
        switch (operator) {
            case EQUALS:
                return a == null ? e == null : e != null && compare(a, e) == 0;
            case NOT_EQUALS:
                return !matches(actual, SimpleConstraint.Operator.EQUALS, expected);
            case CONTAINS:
                return a != null && e != null && a.toString().toLowerCase().contains(e.toString().toLowerCase());
            case STARTS_WITH:
                return a != null && e != null && a.toString().toLowerCase().startsWith(e.toString().toLowerCase());
            case LESS:
                return a != null && e != null && compare(a, e) < 0;
            case GREATER:
                return a != null && e != null && compare(a, e) > 0;
            default:
                throw new IllegalArgumentException("Unknown operator " + operator);
        }
    }

    private static boolean matchesNone(Object actual, Object expected) {
        for (int i = 0; i < Array.getLength(expected); i++) {
            if (matches(actual, SimpleConstraint.Operator.EQUALS, Array.get(expected, i))) {
                return false;
            }
        }
        return true;
    }

    /** Numbers as BigDecimal, booleans as "1" and "0" (as Query's search values), calendars as dates. */
    private static Object normalize(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        } else if (value instanceof Calendar) {
            return ((Calendar) value).getTime();
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal || a instanceof Date && b instanceof Date) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    static Comparator<Map<String, Object>> comparator(String key, boolean ascending) {
        return comparator(new String[]{key}, new boolean[]{ascending});
    }

    /** Sorts by the keys (a null key is skipped), nulls last, each ascending or not. */
    static Comparator<Map<String, Object>> comparator(final String[] keys, final boolean[] ascending) {
        return new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> r1, Map<String, Object> r2) {
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i] == null) {
                        continue;
                    }
                    Object a = normalize(r1.get(keys[i]));
                    Object b = normalize(r2.get(keys[i]));
                    int result = a == null ? (b == null ? 0 : 1) : b == null ? -1
                            : StandInSearch.compare(a, b) * (ascending[i] ? 1 : -1);
                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
            }
        };
    }

    private static String sortKey(Query.Column column) {
        if (column == null) {
            return null;
        }
        return PROP_TASK_PRIORITY.equals(column.getName()) ? PROP_TASK_PRIORITY_RANKING : column.getSearchResultKey();
    }
}
