/*
 * Remote EJB contract for turning a saved search name into a Query and running Query objects on
 * behalf of a given user ID, with paging bounds, a UserPreference and a flag for access control.
 * Every method declares RemoteException, as EJB remote interfaces require, alongside
 * AlraNoException.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.api.QueryResultWithCount;
import com.alvilin.data.query.Constraint;
import com.alvilin.psapi.data.Query;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

public interface ProcessSearchAPIInterface extends EJBObject {

    /**
     * The returned Query has the type that the executeQuery and executeCountQuery methods take.
     */
    Query getQueryForSavedSearch(String name)
            throws RemoteException, AlraNoException;

    QueryResultWithCount executeQuery(Query query, ID<POType.User> onBehalfOfUser, int firstResult, int maxResults, UserPreference preference, boolean useAccessControl)
            throws RemoteException, AlraNoException;

    /**
     * Same as the overload above, but also takes a list of extra Constraint objects.
     */
    QueryResultWithCount executeQuery(Query query, List<Constraint> additionalConstraints, ID<POType.User> onBehalfOfUser, int firstResult, int maxResults, UserPreference preference, boolean useAccessControl)
            throws RemoteException, AlraNoException;

    /**
     * Returns a plain int rather than a QueryResultWithCount, yet still takes the firstResult and
     * maxResults paging arguments.
     */
    int executeCountQuery(Query query, List<Constraint> additionalConstraints, ID<POType.User> onBehalfOfUser, int firstResult, int maxResults, UserPreference preference, boolean useAccessControl)
            throws RemoteException, AlraNoException;
}
