/*
 * Home interface; create() returns a remote UserGroupAPIFacadeInterface or throws CreateException.
 */
package com.alvilin.server.ejb.psapi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface UserGroupAPIFacadeHome extends EJBHome {

    UserGroupAPIFacadeInterface create() throws CreateException, RemoteException;
}
