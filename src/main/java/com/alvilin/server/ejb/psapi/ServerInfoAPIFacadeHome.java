/*
 * Home interface; create() returns a remote ServerInfoAPIFacadeInterface or throws
 * CreateException.
 */
package com.alvilin.server.ejb.psapi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ServerInfoAPIFacadeHome extends EJBHome {

    ServerInfoAPIFacadeInterface create() throws CreateException, RemoteException;
}
