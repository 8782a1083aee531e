/*
 * Remote EJB facade for searching process data. It lists, finds by name, runs and saves saved
 * searches, and runs Query objects with or without extra constraints. It also looks up BPD
 * instances, BPDs, tasks, business data and activities by BigDecimal id or by name. The search
 * methods come in plain, Unfiltered and on-behalf-of-user forms, and the count forms return only
 * an int. Each method declares RemoteException and AlraNoException.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.api.BusinessData;
import com.alvilin.data.criticalpath.CPPreviewData;
import com.alvilin.data.query.Constraint;
import com.alvilin.psapi.data.BPD;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.BusinessDataAlias;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.QueryResult;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.Task;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

public interface SearchAPIFacadeInterface extends EJBObject {

    List<SavedSearch> getSavedSearches()
            throws RemoteException, AlraNoException;

    List<SavedSearch> getAllSavedSearches()
            throws RemoteException, AlraNoException;

    /**
     * Returns rows as maps from String keys to values, the same shape as
     * ExternalClientServices.executeSavedSearch, but here the search is picked by name.
     */
    List<Map<String,Object>> executeSavedSearch(String name)
            throws RemoteException, AlraNoException;

    Query findSavedSearchByName(String name)
            throws RemoteException, AlraNoException;

    QueryResult executeSearch(Query query)
            throws RemoteException, AlraNoException;

    QueryResult executeSearch(Query query, List<Constraint> additionalConstraints)
            throws RemoteException, AlraNoException;

    /**
     * Unfiltered counterpart of executeSearch(Query).
     */
    QueryResult executeSearchUnfiltered(Query query)
            throws RemoteException, AlraNoException;

    int executeCountSearch(Query query, List<Constraint> additionalConstraints)
            throws RemoteException, AlraNoException;

    /**
     * Unfiltered counterpart of executeCountSearch, with the same arguments.
     */
    int executeCountSearchUnfiltered(Query query, List<Constraint> additionalConstraints)
            throws RemoteException, AlraNoException;

    QueryResult executeSearchUnfiltered(Query query, List<Constraint> additionalConstraints)
            throws RemoteException, AlraNoException;

    /**
     * Like executeSearch with extra constraints, but also names the user ID the search runs on
     * behalf of.
     */
    QueryResult executeSearchOnBehalfOfUser(Query query, List<Constraint> additionalConstraints, ID<POType.User> onBehalfOfUserId)
            throws RemoteException, AlraNoException;

    BPDInstance findBPDInstanceById(BigDecimal id)
            throws RemoteException, AlraNoException;

    BPD findBPDByBPDInstanceId(BigDecimal id)
            throws RemoteException, AlraNoException;

    Task findTaskById(BigDecimal id)
            throws RemoteException, AlraNoException;

    List<Task> findTasksByBPDInstanceId(BigDecimal id, ColumnSorter sorter)
            throws RemoteException, AlraNoException;

    /**
     * Adds startIndex and pageSize to the sorted lookup above.
     */
    List<Task> findTasksByBPDInstanceId(BigDecimal id, ColumnSorter sorter, int startIndex, int pageSize)
            throws RemoteException, AlraNoException;

    /**
     * bpdIds is a raw Collection, so the compiler does not check its element type.
     */
    Collection<BusinessData> findBusinessDataByBPDId(Collection bpdIds)
            throws RemoteException, AlraNoException;

    /**
     * Takes the query as a String and the user as a primitive long, unlike the Query, ID and
     * BigDecimal types used by the other methods.
     */
    void saveSavedSearch(String searchName, String searchQuery, long userId, boolean shared)
            throws RemoteException, AlraNoException;

    List<BusinessDataAlias> findSearchableBusinessDataAliases(String bpdName, int engineVersion)
            throws RemoteException, AlraNoException;

    BusinessDataType resolveBusinessDataType(String name)
            throws RemoteException, AlraNoException;

    /**
     * Returns a raw List, so callers must cast its elements themselves.
     */
    List findActivitiesByMilestone(String milestoneName, BigDecimal bpdInstanceId, CPPreviewData previewData)
            throws RemoteException, AlraNoException;
}
