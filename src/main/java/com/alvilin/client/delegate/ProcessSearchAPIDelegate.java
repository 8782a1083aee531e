/*
 * Declares the remote contract for process search: loading the query stored under a saved-search
 * name, fetching one page of results with a count, and counting matches. The DelegateBean
 * annotation names the JNDI constant and the remote interface used for it.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.api.QueryResultWithCount;
import com.alvilin.data.query.Constraint;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SearchConstants;

import java.util.List;

@DelegateBean(jndiConstant = "EJB_PROCESS_SEARCH_API", remoteInterfaceName = "com.alvilin.server.ejb.api.ProcessSearchAPIInterface")
public interface ProcessSearchAPIDelegate extends AbstractDelegate, SearchConstants
{
  public Query getQueryForSavedSearch(String savedSearchName) throws AlraNoException;

  /**
   * firstResult and maxResults give the page window.
   */
  public QueryResultWithCount executeQuery(Query query, ID<POType.User> userId, int firstResult, int maxResults, UserPreference userPreference, boolean autoFilterByCurrentUser)
    throws AlraNoException;

  /**
   * Overload that also takes a list of Constraint objects.
   */
  public QueryResultWithCount executeQuery(Query query, List<Constraint> constraints, ID<POType.User> userId, int firstResult, int maxResults, UserPreference userPreference, boolean autoFilterByCurrentUser)
    throws AlraNoException;

  /**
   * Takes the same arguments as the constrained executeQuery but returns an int count.
   */
  public int executeCountQuery(Query query, List<Constraint> constraints, ID<POType.User> userId, int firstResult, int maxResults, UserPreference userPreference, boolean autoFilterByCurrentUser)
    throws AlraNoException;
}
