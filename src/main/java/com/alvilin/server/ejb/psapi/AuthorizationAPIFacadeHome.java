/*
 * Home interface; create() returns a remote AuthorizationAPIFacadeInterface or throws
 * CreateException.
 */
package com.alvilin.server.ejb.psapi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AuthorizationAPIFacadeHome extends EJBHome {

    AuthorizationAPIFacadeInterface create() throws CreateException, RemoteException;
}
