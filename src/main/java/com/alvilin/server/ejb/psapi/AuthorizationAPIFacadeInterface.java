/*
 * Remote permission checks that answer with a boolean, mostly in pairs: one form takes a single
 * BigDecimal id and the other a raw Collection of ids, so element types are not checked at compile
 * time. Action checks take an int action code with an Object or Collection payload.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBObject;

public interface AuthorizationAPIFacadeInterface extends EJBObject {

    boolean canSearchOnUser(BigDecimal userid)
            throws RemoteException, AlraNoException;

    boolean canSearchOnUsers(Collection userids)
            throws RemoteException, AlraNoException;

    boolean canSearchOnRole(BigDecimal roleid)
            throws RemoteException, AlraNoException;

    boolean canSearchOnRoles(Collection roleids)
            throws RemoteException, AlraNoException;

    boolean canViewInstance(BigDecimal instanceid)
            throws RemoteException, AlraNoException;

    boolean canViewInstances(Collection instancesids)
            throws RemoteException, AlraNoException;

    boolean canViewTask(BigDecimal taskid)
            throws RemoteException, AlraNoException;

    boolean canViewTasks(Collection tasksids)
            throws RemoteException, AlraNoException;

    /**
     * The user id comes first and the task id second; the two reassign-to-role checks keep the
     * same order.
     */
    boolean canReassignToUser(BigDecimal userid, BigDecimal taskid)
            throws RemoteException, AlraNoException;

    boolean canReassignsToUser(BigDecimal userid, Collection taskids)
            throws RemoteException, AlraNoException;

    boolean canReassignToRole(BigDecimal roleid, BigDecimal taskid)
            throws RemoteException, AlraNoException;

    boolean canReassignsToRole(BigDecimal roleid, Collection taskids)
            throws RemoteException, AlraNoException;

    /**
     * Data is a plain Object; in the delegate test it is a Task, checked with action 1.
     */
    boolean canExecuteAction(int action, Object data)
            throws RemoteException, AlraNoException;

    /**
     * Returns a Set rather than a boolean; in the delegate test it holds only those of the passed
     * task IDs that the user may act on.
     */
    Set canExecuteActionBulk(int action, Collection data)
            throws RemoteException, AlraNoException;

    boolean canExecutesAction(int action, Collection data)
            throws RemoteException, AlraNoException;

    boolean processHelp_canView(BigDecimal userId)
            throws RemoteException, AlraNoException;

    boolean processHelp_canEdit(BigDecimal userId)
            throws RemoteException, AlraNoException;
}
