/*
 * EJB home interface whose create method returns the remote ProcessSearchAPIInterface.
 */
package com.alvilin.server.ejb.api;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ProcessSearchAPIHome extends EJBHome {

    ProcessSearchAPIInterface create() throws CreateException, RemoteException;
}
