/*
 * Stand-in for the process server (not rebuilt): its SearchAPIFacadeInterface bean.
 */
package com.alvilin.standin;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.api.BusinessData;
import com.alvilin.data.criticalpath.CPPreviewData;
import com.alvilin.data.query.Constraint;
import com.alvilin.psapi.data.BPD;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.BPDInstanceAction;
import com.alvilin.psapi.data.BusinessDataAlias;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.BusinessDataUtil;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.QueryResult;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.ejb.psapi.SearchAPIFacadeInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SearchAPIFacadeBean extends StandInBean implements SearchAPIFacadeInterface {

    public SearchAPIFacadeBean(StandInStore store) {
        super(store);
    }

    public List<SavedSearch> getSavedSearches() throws AlraNoException {
        List<SavedSearch> result = new ArrayList<SavedSearch>();
        for (SavedSearch savedSearch : store.savedSearches.values()) {
            if (savedSearch.isShared() || savedSearch.getOwnerId().compareTo(store.getCurrentUserId()) == 0) {
                result.add(savedSearch);
            }
        }
        return result;
    }

    public List<SavedSearch> getAllSavedSearches() throws AlraNoException {
        return new ArrayList<SavedSearch>(store.savedSearches.values());
    }

    public List<Map<String, Object>> executeSavedSearch(String name) throws AlraNoException {
        return new StandInSearch(store).search(findSavedSearchByName(name), null, store.getCurrentUserId());
    }

    /** The current user's own saved search of that name, else a shared one. */
    public Query findSavedSearchByName(String name) throws AlraNoException {
        SavedSearch found = null;
        for (SavedSearch savedSearch : getSavedSearches()) {
            if (savedSearch.getName().equals(name) && (found == null || !savedSearch.isShared())) {
                found = savedSearch;
            }
        }
        if (found == null) {
            throw StandInStore.unknown("saved search", name);
        }
        return Query.fromXmlString(found.getQueryXml());
    }

    public QueryResult executeSearch(Query query) throws AlraNoException {
        return executeSearch(query, null);
    }

    public QueryResult executeSearch(Query query, List<Constraint> additionalConstraints) throws AlraNoException {
        return result(query, additionalConstraints, store.getCurrentUserId());
    }

    public QueryResult executeSearchUnfiltered(Query query) throws AlraNoException {
        return executeSearchUnfiltered(query, null);
    }

    public int executeCountSearch(Query query, List<Constraint> additionalConstraints) throws AlraNoException {
        return new StandInSearch(store).search(query, additionalConstraints, store.getCurrentUserId()).size();
    }

    public int executeCountSearchUnfiltered(Query query, List<Constraint> additionalConstraints) throws AlraNoException {
        return new StandInSearch(store).search(query, additionalConstraints, null).size();
    }

    public QueryResult executeSearchUnfiltered(Query query, List<Constraint> additionalConstraints) throws AlraNoException {
        return result(query, additionalConstraints, null);
    }

    public QueryResult executeSearchOnBehalfOfUser(Query query, List<Constraint> additionalConstraints, ID<POType.User> onBehalfOfUserId) throws AlraNoException {
        return result(query, additionalConstraints, store.user(onBehalfOfUserId.getId()).getId());
    }

    /** The page the query asks for (from its begin index, its max rows), with the count of all matches. */
    private QueryResult result(Query query, List<Constraint> additionalConstraints, BigDecimal userId) throws AlraNoException {
        List<Map<String, Object>> rows = new StandInSearch(store).search(query, additionalConstraints, userId);
        return new QueryResult(rows.size(), StandInSearch.page(rows, query.getBeginIndex(), query.getMaxRows()));
    }

    public BPDInstance findBPDInstanceById(BigDecimal id) throws AlraNoException {
        return store.toBPDInstance(store.instance(id));
    }

    public BPD findBPDByBPDInstanceId(BigDecimal id) throws AlraNoException {
        StandInStore.Bpd bpd = store.instance(id).bpd;
        return new BPD(bpd.id, bpd.name);
    }

    public Task findTaskById(BigDecimal id) throws AlraNoException {
        return store.task(id);
    }

    public List<Task> findTasksByBPDInstanceId(BigDecimal id, ColumnSorter sorter) throws AlraNoException {
        return findTasksByBPDInstanceId(id, sorter, 0, Integer.MAX_VALUE);
    }

    /** Paged as the delegate interface names the arguments: from startIndex, pageSize of them. */
    public List<Task> findTasksByBPDInstanceId(BigDecimal id, ColumnSorter sorter, int startIndex, int pageSize) throws AlraNoException {
        return sortedTasks(new StandInSearch(store), store.tasksOf(store.instance(id)), sorter, startIndex, pageSize);
    }

    /** Sorts the tasks on the search row value that the sorter names, and returns the page asked for. */
    static List<Task> sortedTasks(StandInSearch search, List<Task> tasks, ColumnSorter sorter, int first, int max) throws AlraNoException {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Task task : tasks) {
            rows.add(search.taskRow(task));
        }
        if (sorter != null) {
            String key = sorter.getColumnName();
            rows.sort(StandInSearch.comparator(StandInSearch.PROP_TASK_PRIORITY.equals(key)
                    ? StandInSearch.PROP_TASK_PRIORITY_RANKING : key, sorter.isAscending()));
        }
        List<Task> result = new ArrayList<Task>();
        for (Map<String, Object> row : StandInSearch.page(rows, first, max)) {
            result.add(search.store().task((BigDecimal) row.get(StandInSearch.PROP_TASK_ID)));
        }
        return result;
    }

    public Collection<BusinessData> findBusinessDataByBPDId(Collection bpdIds) throws AlraNoException {
        List<BusinessData> result = new ArrayList<BusinessData>();
        for (Object bpdId : bpdIds) {
            BigDecimal id = bpdId instanceof ID ? ((ID<?>) bpdId).getId() : new BigDecimal(bpdId.toString());
            for (String[] data : store.bpd(id).businessData) {
                result.add(new BusinessData(id, data[0], data[1]));
            }
        }
        return result;
    }

    /**
     * Saves under the names SearchAPIFacadeDelegateDefault gives the arguments: the search name, the
     * query's XML, the owner's user id and whether it is shared. The owner's search of that name is replaced.
     */
    public void saveSavedSearch(String searchName, String searchQuery, long userId, boolean shared) throws AlraNoException {
        BigDecimal ownerId = store.user(BigDecimal.valueOf(userId)).getId();
        BigDecimal id = store.newId();
        for (SavedSearch savedSearch : store.savedSearches.values()) {
            if (savedSearch.getName().equals(searchName) && savedSearch.getOwnerId().compareTo(ownerId) == 0) {
                id = savedSearch.getId();
            }
        }
        store.savedSearches.put(id, new SavedSearch(id, searchName, searchQuery, ownerId, shared));
    }

    public List<BusinessDataAlias> findSearchableBusinessDataAliases(String bpdName, int engineVersion) throws AlraNoException {
        List<BusinessDataAlias> aliases = new ArrayList<BusinessDataAlias>();
        for (String[] data : store.bpdByName(bpdName).businessData) {
            aliases.add(new BusinessDataAlias(data[0], type(data[1])));
        }
        return BusinessDataUtil.mergeCollisionalAliases(aliases, BusinessDataUtil.MergingMode.ALL_COLLISIONS_TO_UNKNOWN);
    }

    private BusinessDataType type(String name) {
        BusinessDataType type = BusinessDataType.getSupportedType(name);
        return type != null ? type : store.customTypes.get(name);
    }

    /** @return the custom type of that name, or null when the server knows none (BusinessDataType.valueOf makes it UNKNOWN) */
    public BusinessDataType resolveBusinessDataType(String name) throws AlraNoException {
        return type(name);
    }

    /** The activities of the instance's BPD that belong to the milestone. */
    public List findActivitiesByMilestone(String milestoneName, BigDecimal bpdInstanceId, CPPreviewData previewData) throws AlraNoException {
        StandInStore.Instance instance = store.instance(bpdInstanceId);
        List<BPDInstanceAction> result = new ArrayList<BPDInstanceAction>();
        for (StandInStore.Activity activity : instance.bpd.activities) {
            if (activity.milestone.equals(milestoneName)) {
                BPDInstanceAction action = new BPDInstanceAction();
                action.setBpdInstanceID(instance.id.longValue());
                action.setContextNodeId(instance.bpd.activities.indexOf(activity));
                action.setFlowObjectId(activity.flowObjectId);
                action.setName(activity.name);
                result.add(action);
            }
        }
        if (result.isEmpty()) {
            throw StandInStore.unknown("milestone of " + instance.bpd.name, milestoneName);
        }
        return result;
    }
}
