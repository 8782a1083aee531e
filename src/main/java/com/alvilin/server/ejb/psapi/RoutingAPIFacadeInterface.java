/*
 * Remote interface with one call: it takes an int action, a BPDInstanceId, and target and source
 * flow object names as Strings, and returns a raw List.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.core.AlraNoException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

public interface RoutingAPIFacadeInterface extends EJBObject {

    List routeToken(int action, BPDInstanceId bpdInstanceId, String flowObjectTarget, String flowObjectSource)
            throws RemoteException, AlraNoException;
}
