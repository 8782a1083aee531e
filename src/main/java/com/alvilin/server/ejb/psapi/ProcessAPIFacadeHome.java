/*
 * Home interface; create() returns a remote ProcessAPIFacadeInterface or throws CreateException.
 */
package com.alvilin.server.ejb.psapi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ProcessAPIFacadeHome extends EJBHome {

    ProcessAPIFacadeInterface create() throws CreateException, RemoteException;
}
