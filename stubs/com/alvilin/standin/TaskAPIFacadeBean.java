/*
 * Stand-in for the process server (not rebuilt): its TaskAPIFacadeInterface bean.
 */
package com.alvilin.standin;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.Priority;
import com.alvilin.psapi.data.Task;
import com.alvilin.psapi.data.TaskStatus;
import com.alvilin.server.ejb.psapi.TaskAPIFacadeInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Assigns and reassigns tasks, changes their due dates and priorities. A due date after the due
 * date of the task's instance is refused unless forced. The bulk forms look up every task first
 * (an unknown id changes nothing), skip the tasks a single form would refuse, and return how many
 * tasks changed.
 */
public class TaskAPIFacadeBean extends StandInBean implements TaskAPIFacadeInterface {

    public TaskAPIFacadeBean(StandInStore store) {
        super(store);
    }

    public void assignTask(BigDecimal taskId) throws AlraNoException {
        assign(store.task(taskId), store.getCurrentUserId());
    }

    public int assignTasks(Collection taskIds) throws AlraNoException {
        int changed = 0;
        for (Task task : tasks(taskIds)) {
            changed += assign(task, store.getCurrentUserId()) ? 1 : 0;
        }
        return changed;
    }

    public void reassignTask(BigDecimal taskId) throws AlraNoException {
        assign(store.task(taskId), null);
    }

    public int reassignTasks(Collection taskIds) throws AlraNoException {
        int changed = 0;
        for (Task task : tasks(taskIds)) {
            changed += assign(task, null) ? 1 : 0;
        }
        return changed;
    }

    public void reassignTaskToUser(BigDecimal taskId, BigDecimal userId) throws AlraNoException {
        assign(store.task(taskId), store.user(userId).getId());
    }

    public int reassignTasksToUser(Collection taskIds, BigDecimal userId) throws AlraNoException {
        BigDecimal user = store.user(userId).getId();
        int changed = 0;
        for (Task task : tasks(taskIds)) {
            changed += assign(task, user) ? 1 : 0;
        }
        return changed;
    }

    public void reassignTaskToRole(BigDecimal taskId, BigDecimal roleId) throws AlraNoException {
        assignToRole(store.task(taskId), store.group(roleId).getId());
    }

    public int reassignTasksToRole(Collection taskIds, BigDecimal roleId) throws AlraNoException {
        BigDecimal role = store.group(roleId).getId();
        int changed = 0;
        for (Task task : tasks(taskIds)) {
            changed += assignToRole(task, role) ? 1 : 0;
        }
        return changed;
    }

    public void changeTaskDueDate(BigDecimal taskId, Date dueDate, boolean force) throws AlraNoException {
        Task task = store.task(taskId);
        if (!force && !dueDateOk(task, dueDate)) {
            throw new AlraNoException("Due date " + dueDate + " of task " + task.getTaskID() + " is after the due date "
                    + instanceOf(task).dueDate + " of its instance " + task.getbpdInstanceID());
        }
        setDueDate(task, dueDate);
    }

    public int changeTasksDueDate(Collection taskIds, Date dueDate, boolean force) throws AlraNoException {
        int changed = 0;
        for (Task task : tasks(taskIds)) {
            changed += (force || dueDateOk(task, dueDate)) && setDueDate(task, dueDate) ? 1 : 0;
        }
        return changed;
    }

    public boolean dueDateOkForTask(BigDecimal taskId, Date dueDate) throws AlraNoException {
        return dueDateOk(store.task(taskId), dueDate);
    }

    public void changeTaskPriority(BigDecimal taskId, ID priorityId) throws AlraNoException {
        setPriority(store.task(taskId), priority(priorityId));
    }

    public int changeTasksPriority(Collection taskIds, ID priorityId) throws AlraNoException {
        Priority priority = priority(priorityId);
        int changed = 0;
        for (Task task : tasks(taskIds)) {
            changed += setPriority(task, priority) ? 1 : 0;
        }
        return changed;
    }

    public Collection<Priority> getTaskPriorities() throws AlraNoException {
        return new ArrayList<Priority>(store.priorities);
    }

    public Priority findTaskPriorityById(ID id) throws AlraNoException {
        return priority(id);
    }

    public Collection<TaskStatus> getTaskStatuses() throws AlraNoException {
        return new ArrayList<TaskStatus>(store.taskStatuses);
    }

    /** @return every task of the ids, looked up before anything changes */
    private List<Task> tasks(Collection taskIds) throws AlraNoException {
        List<Task> result = new ArrayList<Task>();
        if (taskIds != null) {
            for (Object id : taskIds) {
                if (!(id instanceof BigDecimal)) {
                    throw StandInStore.unknown("task id", id);
                }
                result.add(store.task((BigDecimal) id));
            }
        }
        return result;
    }

    private StandInStore.Instance instanceOf(Task task) throws AlraNoException {
        return store.instance(BigDecimal.valueOf(task.getbpdInstanceID()));
    }

    /** Marks the task's instance modified and answers true. */
    private boolean changed(Task task) throws AlraNoException {
        instanceOf(task).modifyDate = new Date();
        return true;
    }

    /** Gives the task to the user, or with a null user back to its group; true when that changed it. */
    private boolean assign(Task task, BigDecimal userId) throws AlraNoException {
        if (task.getUserID() == (userId == null ? 0 : userId.longValue())) {
            return false;
        }
        store.assign(task, userId);
        return changed(task);
    }

    private boolean assignToRole(Task task, BigDecimal groupId) throws AlraNoException {
        if (task.getGroupID() == groupId.longValue() && task.getUserID() == 0) {
            return false;
        }
        task.setGroupID(groupId.longValue());
        store.assign(task, null);
        return changed(task);
    }

    /** @return true when the instance has no due date or the date is not after it */
    private boolean dueDateOk(Task task, Date dueDate) throws AlraNoException {
        Date limit = instanceOf(task).dueDate;
        return limit == null || dueDate == null || !dueDate.after(limit);
    }

    private boolean setDueDate(Task task, Date dueDate) throws AlraNoException {
        if (Objects.equals(task.getDueDate(), dueDate)) {
            return false;
        }
        task.setDueDate(dueDate);
        return changed(task);
    }

    private Priority priority(ID priorityId) throws AlraNoException {
        if (priorityId == null) {
            throw StandInStore.unknown("priority id", null);
        }
        return store.priority(priorityId.getId());
    }

    private boolean setPriority(Task task, Priority priority) throws AlraNoException {
        if (task.getPriorityID() == priority.getId().longValue()) {
            return false;
        }
        store.setPriority(task, priority);
        return changed(task);
    }
}
