/*
 * Stand-in for the process server (not rebuilt): its AuthorizationAPIFacadeInterface bean.
 */
package com.alvilin.standin;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.ejb.psapi.AuthorizationAPIFacadeInterface;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Answers for the current user: he may search on himself and on users who share a group with him,
 * on the roles he belongs to; view a task assigned to him or, unassigned, to one of his groups, and
 * an instance with such a task; reassign a task to a user or role of the task's group; execute an
 * action on a task or instance he may view; use process help for himself.
 */
public class AuthorizationAPIFacadeBean extends StandInBean implements AuthorizationAPIFacadeInterface {

    public AuthorizationAPIFacadeBean(StandInStore store) {
        super(store);
    }

    public boolean canSearchOnUser(BigDecimal userid) throws AlraNoException {
        store.user(userid);
        BigDecimal me = store.getCurrentUserId();
        if (userid.compareTo(me) == 0) {
            return true;
        }
        for (BigDecimal groupId : store.groupsOf(me)) {
            if (contains(store.members.get(groupId), userid)) {
                return true;
            }
        }
        return false;
    }

    public boolean canSearchOnUsers(Collection userids) throws AlraNoException {
        for (Object userid : items("user ids", userids)) {
            if (!canSearchOnUser(id("user id", userid))) {
                return false;
            }
        }
        return true;
    }

    public boolean canSearchOnRole(BigDecimal roleid) throws AlraNoException {
        store.group(roleid);
        return contains(store.groupsOf(store.getCurrentUserId()), roleid);
    }

    public boolean canSearchOnRoles(Collection roleids) throws AlraNoException {
        for (Object roleid : items("role ids", roleids)) {
            if (!canSearchOnRole(id("role id", roleid))) {
                return false;
            }
        }
        return true;
    }

    public boolean canViewInstance(BigDecimal instanceid) throws AlraNoException {
        return canView(store.instance(instanceid));
    }

    public boolean canViewInstances(Collection instancesids) throws AlraNoException {
        for (Object instanceid : items("instance ids", instancesids)) {
            if (!canViewInstance(id("BPD instance id", instanceid))) {
                return false;
            }
        }
        return true;
    }

    public boolean canViewTask(BigDecimal taskid) throws AlraNoException {
        return store.isTaskOf(store.task(taskid), store.getCurrentUserId());
    }

    public boolean canViewTasks(Collection tasksids) throws AlraNoException {
        for (Object taskid : items("task ids", tasksids)) {
            if (!canViewTask(id("task id", taskid))) {
                return false;
            }
        }
        return true;
    }

    public boolean canReassignToUser(BigDecimal userid, BigDecimal taskid) throws AlraNoException {
        store.user(userid);
        Task task = store.task(taskid);
        return contains(store.members.get(BigDecimal.valueOf(task.getGroupID())), userid);
    }

    public boolean canReassignsToUser(BigDecimal userid, Collection taskids) throws AlraNoException {
        for (Object taskid : items("task ids", taskids)) {
            if (!canReassignToUser(userid, id("task id", taskid))) {
                return false;
            }
        }
        return true;
    }

    public boolean canReassignToRole(BigDecimal roleid, BigDecimal taskid) throws AlraNoException {
        store.group(roleid);
        return roleid.compareTo(BigDecimal.valueOf(store.task(taskid).getGroupID())) == 0;
    }

    public boolean canReassignsToRole(BigDecimal roleid, Collection taskids) throws AlraNoException {
        for (Object taskid : items("task ids", taskids)) {
            if (!canReassignToRole(roleid, id("task id", taskid))) {
                return false;
            }
        }
        return true;
    }

    /** @param data the ID of a task or instance, a Task or a BPDInstance */
    public boolean canExecuteAction(int action, Object data) throws AlraNoException {
        if (data instanceof ID && POType.Task.equals(((ID<?>) data).getType())) {
            return canViewTask(((ID<?>) data).getId());
        } else if (data instanceof ID && POType.BPDInstance.equals(((ID<?>) data).getType())) {
            return canViewInstance(((ID<?>) data).getId());
        } else if (data instanceof Task) {
            return canViewTask(BigDecimal.valueOf(((Task) data).getTaskID()));
        } else if (data instanceof BPDInstance) {
            return canViewInstance(((BPDInstance) data).getId());
        }
        throw new AlraNoException("Action " + action + " is on a task or a BPD instance, not on " + data);
    }

    public Set canExecuteActionBulk(int action, Collection data) throws AlraNoException {
        Set<Object> result = new LinkedHashSet<Object>();
        for (Object item : items("action data", data)) {
            if (canExecuteAction(action, item)) {
                result.add(item);
            }
        }
        return result;
    }

    public boolean canExecutesAction(int action, Collection data) throws AlraNoException {
        for (Object item : items("action data", data)) {
            if (!canExecuteAction(action, item)) {
                return false;
            }
        }
        return true;
    }

    public boolean processHelp_canView(BigDecimal userId) throws AlraNoException {
        return store.user(userId).getId().compareTo(store.getCurrentUserId()) == 0;
    }

    public boolean processHelp_canEdit(BigDecimal userId) throws AlraNoException {
        return processHelp_canView(userId);
    }

    private boolean canView(StandInStore.Instance instance) {
        for (Task task : store.tasksOf(instance)) {
            if (store.isTaskOf(task, store.getCurrentUserId())) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(Collection<BigDecimal> ids, BigDecimal id) {
        if (ids != null) {
            for (BigDecimal each : ids) {
                if (each.compareTo(id) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Collection<?> items(String what, Collection<?> items) throws AlraNoException {
        if (items == null) {
            throw new AlraNoException("No " + what + " given");
        }
        return items;
    }

    private static BigDecimal id(String what, Object value) throws AlraNoException {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        } else if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        throw StandInStore.unknown(what, value);
    }
}
