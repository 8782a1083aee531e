/*
 * Remote task operations: assigning a task, reassigning it to a user or role, and changing its due
 * date or priority. Each of these changes has a bulk form over a raw Collection of task ids, which
 * returns an int instead of void. Tasks are named by BigDecimal ids and priorities by an ID.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.Priority;
import com.alvilin.psapi.data.TaskStatus;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBObject;

public interface TaskAPIFacadeInterface extends EJBObject {

    void assignTask(BigDecimal taskId)
            throws RemoteException, AlraNoException;

    int assignTasks(Collection taskIds)
            throws RemoteException, AlraNoException;

    void reassignTask(BigDecimal taskId)
            throws RemoteException, AlraNoException;

    int reassignTasks(Collection taskIds)
            throws RemoteException, AlraNoException;

    /**
     * The task id comes first here, the reverse of the user-then-task order in the authorization
     * checks.
     */
    void reassignTaskToUser(BigDecimal taskId, BigDecimal userId)
            throws RemoteException, AlraNoException;

    int reassignTasksToUser(Collection taskIds, BigDecimal userId)
            throws RemoteException, AlraNoException;

    void reassignTaskToRole(BigDecimal taskId, BigDecimal roleId)
            throws RemoteException, AlraNoException;

    int reassignTasksToRole(Collection taskIds, BigDecimal roleId)
            throws RemoteException, AlraNoException;

    /**
     * Both due-date calls carry the force flag; dueDateOkForTask takes the same task and date
     * without it and answers with a boolean.
     */
    void changeTaskDueDate(BigDecimal taskId, Date dueDate, boolean force)
            throws RemoteException, AlraNoException;

    int changeTasksDueDate(Collection taskIds, Date dueDate, boolean force)
            throws RemoteException, AlraNoException;

    boolean dueDateOkForTask(BigDecimal taskId, Date dueDate)
            throws RemoteException, AlraNoException;

    void changeTaskPriority(BigDecimal taskId, ID priorityId)
            throws RemoteException, AlraNoException;

    int changeTasksPriority(Collection taskIds, ID priorityId)
            throws RemoteException, AlraNoException;

    /**
     * Priorities are listed as a typed Collection and looked up one at a time by ID through
     * findTaskPriorityById.
     */
    Collection<Priority> getTaskPriorities()
            throws RemoteException, AlraNoException;

    Priority findTaskPriorityById(ID id)
            throws RemoteException, AlraNoException;

    Collection<TaskStatus> getTaskStatuses()
            throws RemoteException, AlraNoException;
}
