/*
 * EJB home interface whose create method returns the remote ExternalClientServices object.
 */
package com.alvilin.server.ejb.externalclient;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ExternalClientServicesHome extends EJBHome {

    ExternalClientServices create() throws CreateException, RemoteException;
}
