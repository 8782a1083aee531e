/*
 * Declares the search operations a delegate offers: saved searches, query execution with and
 * without filter constraints, counts, lookups of process instances, tasks and business data, and
 * saving a search. Several operations come in overloads that differ by a filter list, a user id,
 * or paging arguments. All methods declare AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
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
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The annotation gives, as plain strings, a JNDI constant name and the fully qualified name of a
 * remote interface; that interface type is not referenced as a class here.
 */
@DelegateBean(jndiConstant = "EJB_SEARCH_API_FACADE",
              remoteInterfaceName = "com.alvilin.server.ejb.psapi.SearchAPIFacadeInterface")
public interface SearchAPIFacadeDelegate extends AbstractDelegate {


	public List<SavedSearch> getSavedSearches() throws AlraNoException;
	public List<SavedSearch> getAllSavedSearches() throws AlraNoException;
	public List<Map<String, Object>> executeSavedSearch(String savedSearchName) throws AlraNoException;
    public Query findSavedSearchByName( String searchName ) throws AlraNoException;
    public QueryResult executeSearch(Query query) throws AlraNoException;
    public QueryResult executeSearch(Query query, List<Constraint> filterOptions) throws AlraNoException;
    public QueryResult executeSearchUnfiltered(Query query) throws AlraNoException;
    /**
     * Count variants return an int rather than a QueryResult while taking the same filter list as
     * the search variants.
     */
    public int executeCountSearch(Query query, List<Constraint> filterOptions) throws AlraNoException;
    public int executeCountSearchUnfiltered(Query query, List<Constraint> filterOptions) throws AlraNoException;
    public QueryResult executeSearchUnfiltered(Query query, List<Constraint> filterOptions) throws AlraNoException;
    /**
     * The only search here that takes an explicit user id, typed as ID of POType.User.
     */
    public QueryResult executeSearchOnBehalfOfUser(Query query, List<Constraint> filterOptions, ID<POType.User> userId) throws AlraNoException;

    public BPDInstance findBPDInstanceById(BigDecimal id) throws AlraNoException;
    public BPD findBPDByBPDInstanceId(BigDecimal bpdInstanceId) throws AlraNoException;
    
    public Task findTaskById(BigDecimal id) throws AlraNoException;
    public List<Task> findTasksByBPDInstanceId(BigDecimal bpdInstanceId, ColumnSorter columnSort) throws AlraNoException;
    /**
     * Adds startIndex and pageSize to the sorted overload above.
     */
    public List<Task> findTasksByBPDInstanceId(BigDecimal bpdInstanceId, ColumnSorter columnSort, int startIndex, int pageSize) throws AlraNoException;

    /**
     * The bpdIds collection is raw, so its element type is not fixed by this signature.
     */
    public Collection<BusinessData> findBusinessDataByBPDId( Collection bpdIds) throws AlraNoException;
    
    /**
     * userId is a plain long here, unlike the typed ID used by executeSearchOnBehalfOfUser.
     */
    public void saveSavedSearch(String searchName, String searchQuery, long userId, boolean shared) throws AlraNoException;
    
    /**
     * find the business data alias properties associated with this bpd
     */
    public List<BusinessDataAlias> findSearchableBusinessDataAliases( String bpdName, int engineVersion ) throws AlraNoException;
    
    public BusinessDataType resolveBusinessDataType( String typeName) throws AlraNoException;

    /**
     * Returns a raw List, so callers get no element type from the signature.
     */
    public List findActivitiesByMilestone( String milestoneName, BigDecimal bpdInstanceId, CPPreviewData previewData )
    throws AlraNoException;
}
