/*
 * Home interface; create() returns a remote TaskAPIFacadeInterface or throws CreateException.
 */
package com.alvilin.server.ejb.psapi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TaskAPIFacadeHome extends EJBHome {

    TaskAPIFacadeInterface create() throws CreateException, RemoteException;
}
