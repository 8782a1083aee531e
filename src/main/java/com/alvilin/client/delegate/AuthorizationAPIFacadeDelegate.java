/*
 * Declares the permission checks a client asks of the server through the authorization EJB:
 * searching on users or roles, viewing instances or tasks, reassigning tasks to a user or role,
 * executing an action on data, and viewing or editing process help. Most checks come as a pair,
 * one taking a single BigDecimal id and one taking a raw Collection; each method may throw
 * AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Set;

/**
 * DelegateBean is kept at run time, so this JNDI constant and remote interface name can be read by
 * reflection.
 */
@DelegateBean(jndiConstant = "EJB_AUTHORIZATION_API_FACADE",
              remoteInterfaceName = "com.alvilin.server.ejb.psapi.AuthorizationAPIFacadeInterface")
public interface AuthorizationAPIFacadeDelegate extends AbstractDelegate {

    boolean canSearchOnUser(BigDecimal userid) throws AlraNoException;

    /**
     * The Collection is raw, so the compiler does not check that it holds BigDecimal ids as the
     * single form does.
     */
    boolean canSearchOnUsers(Collection userids) throws AlraNoException;

    boolean canSearchOnRole(BigDecimal roleid) throws AlraNoException;

    boolean canSearchOnRoles(Collection roleids) throws AlraNoException;

    boolean canViewInstance(BigDecimal instanceid) throws AlraNoException;

    boolean canViewInstances(Collection instancesids) throws AlraNoException;

    boolean canViewTask(BigDecimal taskid) throws AlraNoException;

    boolean canViewTasks(Collection tasksids) throws AlraNoException;

    boolean canReassignToUser(BigDecimal userid, BigDecimal taskid) throws AlraNoException;

    boolean canReassignsToUser(BigDecimal userid, Collection taskids) throws AlraNoException;

    boolean canReassignToRole(BigDecimal roleid, BigDecimal taskid) throws AlraNoException;

    boolean canReassignsToRole(BigDecimal roleid, Collection taskids) throws AlraNoException;

    boolean canExecuteAction(int action, Object data) throws AlraNoException;

    /**
     * Gives a raw Set where canExecutesAction, with the same arguments, gives one boolean.
     */
    Set canExecuteActionBulk(int action, Collection data) throws AlraNoException;

    boolean canExecutesAction(int action, Collection data) throws AlraNoException;

    boolean processHelp_canView(BigDecimal userId) throws AlraNoException;

    boolean processHelp_canEdit(BigDecimal userId) throws AlraNoException;
}
