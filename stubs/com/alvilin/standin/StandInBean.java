/*
 * Stand-in for the process server (not rebuilt): the base of its beans.
 */
package com.alvilin.standin;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

/**
 * A bean of the stand-in works on the shared store; the server exports it and serves one call at
 * a time on the store. The container's own EJBObject services are not served.
 */
public abstract class StandInBean implements EJBObject {
    protected final StandInStore store;

    protected StandInBean(StandInStore store) {
        this.store = store;
    }

    private RemoteException notServed(String what) {
        return new RemoteException("The process server stand-in does not serve " + what);
    }

    public EJBHome getEJBHome() throws RemoteException {
        throw notServed("getEJBHome");
    }

    public Object getPrimaryKey() throws RemoteException {
        throw notServed("getPrimaryKey");
    }

    public void remove() throws RemoteException {
        throw notServed("remove");
    }

    public Handle getHandle() throws RemoteException {
        throw notServed("getHandle");
    }

    public boolean isIdentical(EJBObject other) throws RemoteException {
        throw notServed("isIdentical");
    }
}
