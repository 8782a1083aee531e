/*
 * EJB home interface: create() returns a remote OfficeServices handle or throws CreateException.
 */
package com.alvilin.server.ejb.office;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface OfficeServicesHome extends EJBHome {

    OfficeServices create() throws CreateException, RemoteException;
}
