/*
 * Stand-in for the process server (not rebuilt): its ProcessSearchAPIInterface bean.
 */
package com.alvilin.standin;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.api.QueryResultWithCount;
import com.alvilin.data.query.Constraint;
import com.alvilin.psapi.data.Query;
import com.alvilin.server.ejb.api.ProcessSearchAPIInterface;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class ProcessSearchAPIBean extends StandInBean implements ProcessSearchAPIInterface {

    public ProcessSearchAPIBean(StandInStore store) {
        super(store);
    }

    public Query getQueryForSavedSearch(String name) throws AlraNoException {
        return new SearchAPIFacadeBean(store).findSavedSearchByName(name);
    }

    public QueryResultWithCount executeQuery(Query query, ID<POType.User> onBehalfOfUser, int firstResult, int maxResults, UserPreference preference, boolean useAccessControl) throws AlraNoException {
        return executeQuery(query, null, onBehalfOfUser, firstResult, maxResults, preference, useAccessControl);
    }

    public QueryResultWithCount executeQuery(Query query, List<Constraint> additionalConstraints, ID<POType.User> onBehalfOfUser, int firstResult, int maxResults, UserPreference preference, boolean useAccessControl) throws AlraNoException {
        List<Map<String, Object>> rows = search(query, additionalConstraints, onBehalfOfUser, useAccessControl);
        return new QueryResultWithCount(rows.size(), StandInSearch.page(rows, firstResult, maxResults));
    }

    public int executeCountQuery(Query query, List<Constraint> additionalConstraints, ID<POType.User> onBehalfOfUser, int firstResult, int maxResults, UserPreference preference, boolean useAccessControl) throws AlraNoException {
        return search(query, additionalConstraints, onBehalfOfUser, useAccessControl).size();
    }

    /** With access control, only the tasks of the user named, or else of the current user. */
    private List<Map<String, Object>> search(Query query, List<Constraint> additionalConstraints, ID<POType.User> onBehalfOfUser, boolean useAccessControl) throws AlraNoException {
        BigDecimal userId = null;
        if (useAccessControl) {
            userId = onBehalfOfUser == null ? store.getCurrentUserId() : store.user(onBehalfOfUser.getId()).getId();
        }
        return new StandInSearch(store).search(query, additionalConstraints, userId);
    }
}
