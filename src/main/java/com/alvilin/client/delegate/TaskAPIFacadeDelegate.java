/*
 * Declares the task management calls of the task EJB: assigning and reassigning tasks, to a user
 * or to a role, changing due dates and priorities, checking a due date, and listing priorities and
 * statuses. Each change comes in a single form taking a BigDecimal task id and a bulk form taking
 * a raw Collection that returns an int. Every method may throw AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.Priority;
import com.alvilin.psapi.data.TaskStatus;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

@DelegateBean(jndiConstant = "EJB_TASK_API_FACADE",
              remoteInterfaceName = "com.alvilin.server.ejb.psapi.TaskAPIFacadeInterface")
public interface TaskAPIFacadeDelegate extends AbstractDelegate {

    /**
     * No user is passed here, unlike reassignTaskToUser.
     */
    void assignTask(BigDecimal taskId) throws AlraNoException;

    int assignTasks(Collection taskIds) throws AlraNoException;

    void reassignTask(BigDecimal taskId) throws AlraNoException;

    int reassignTasks(Collection taskIds) throws AlraNoException;

    void reassignTaskToUser(BigDecimal taskId, BigDecimal userId) throws AlraNoException;

    int reassignTasksToUser(Collection taskIds, BigDecimal userId) throws AlraNoException;

    void reassignTaskToRole(BigDecimal taskId, BigDecimal roleId) throws AlraNoException;

    int reassignTasksToRole(Collection taskIds, BigDecimal roleId) throws AlraNoException;

    /**
     * force is passed with the date; dueDateOkForTask takes the same task and date without it.
     */
    void changeTaskDueDate(BigDecimal taskId, Date dueDate, boolean force) throws AlraNoException;

    int changeTasksDueDate(Collection taskIds, Date dueDate, boolean force) throws AlraNoException;

    boolean dueDateOkForTask(BigDecimal taskId, Date dueDate) throws AlraNoException;

    /**
     * Priority ids are raw ID objects, as in findTaskPriorityById.
     */
    void changeTaskPriority(BigDecimal taskId, ID priorityId) throws AlraNoException;

    int changeTasksPriority(Collection taskIds, ID priorityId) throws AlraNoException;

    Collection<Priority> getTaskPriorities() throws AlraNoException;

    Priority findTaskPriorityById(ID id) throws AlraNoException;

    Collection<TaskStatus> getTaskStatuses() throws AlraNoException;
}
