/*
 * Remote interface with a single call that returns a java.util.Date from the server.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.core.AlraNoException;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.EJBObject;

public interface ServerInfoAPIFacadeInterface extends EJBObject {

    Date getDatabaseDate()
            throws RemoteException, AlraNoException;
}
