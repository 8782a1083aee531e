/*
 * Home interface; create() returns a remote SearchAPIFacadeInterface or throws CreateException.
 */
package com.alvilin.server.ejb.psapi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SearchAPIFacadeHome extends EJBHome {

    SearchAPIFacadeInterface create() throws CreateException, RemoteException;
}
