/*
 * Home interface; create() returns a remote RoutingAPIFacadeInterface or throws CreateException.
 */
package com.alvilin.server.ejb.psapi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RoutingAPIFacadeHome extends EJBHome {

    RoutingAPIFacadeInterface create() throws CreateException, RemoteException;
}
