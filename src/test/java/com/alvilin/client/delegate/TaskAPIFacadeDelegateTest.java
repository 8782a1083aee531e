package com.alvilin.client.delegate;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.psapi.data.Task;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.alvilin.client.delegate.StandInTestSupport.*;
import static com.alvilin.client.delegate.StandInTestSupport.assertRefused;
import static org.junit.Assert.*;

public class TaskAPIFacadeDelegateTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final TaskAPIFacadeDelegateDefault delegate;
    private final SearchAPIFacadeDelegateDefault search;

    public TaskAPIFacadeDelegateTest() throws Exception {
        delegate = new TaskAPIFacadeDelegateDefault(providerUrl());
        search = new SearchAPIFacadeDelegateDefault(providerUrl());
    }

    /** @return the first task (review, for Managers) of a new Loan Approval instance */
    private static BigDecimal newTask() throws Exception {
        return BigDecimal.valueOf(tasks(startProcess(LOAN_APPROVAL, null)).get(0).getTaskID());
    }

    /** @return "userId/groupId" of the task, as the server has it */
    private String holder(BigDecimal taskId) throws Exception {
        Task task = search.findTaskById(taskId);
        return task.getUserID() + "/" + task.getGroupID();
    }

    /** POType has no type for priorities; the server reads only the id's value. */
    private static ID<POType.Task> priority(long id) {
        return ID.get(POType.Task, BigDecimal.valueOf(id));
    }

    @Test
    public void assignsTaskToCurrentUserAndReassignsItBackToItsGroup() throws Exception {
        BigDecimal taskId = newTask();
        delegate.assignTask(taskId);
        assertEquals("alice", search.findTaskById(taskId).getTaskUserName());
        delegate.reassignTask(taskId);
        assertEquals("0/11", holder(taskId));
    }

    @Test
    public void reassignsTaskToUserAndToRole() throws Exception {
        BigDecimal taskId = newTask();
        delegate.reassignTaskToUser(taskId, BOB);
        assertEquals("2/11", holder(taskId));
        delegate.reassignTaskToRole(taskId, CLERKS);
        assertEquals("0/12", holder(taskId));
    }

    @Test
    public void bulkFormsCountTheTasksTheyChange() throws Exception {
        BigDecimal first = newTask();
        List<BigDecimal> both = Arrays.asList(first, newTask());
        delegate.assignTask(first);
        assertEquals(1, delegate.assignTasks(both));
        assertEquals(2, delegate.reassignTasks(both));
        assertEquals(2, delegate.reassignTasksToUser(both, CAROL));
        assertEquals(2, delegate.reassignTasksToRole(both, CLERKS));
        assertEquals("0/12", holder(first));
        assertEquals(2, delegate.changeTasksPriority(both, priority(5)));
    }

    @Test
    public void dueDatePastTheInstanceDueDateIsRefusedUnlessForced() throws Exception {
        BigDecimal taskId = newTask();
        BigDecimal freeTaskId = newTask();
        BigDecimal instanceId = BigDecimal.valueOf(search.findTaskById(taskId).getbpdInstanceID());
        Calendar instanceDue = Calendar.getInstance();
        new ProcessAPIFacadeDelegateDefault(providerUrl()).changeInstanceDueDate(instanceId, instanceDue);
        Date early = new Date(instanceDue.getTimeInMillis() - DAY);
        Date late = new Date(instanceDue.getTimeInMillis() + DAY);
        Date later = new Date(late.getTime() + DAY);
        assertTrue(delegate.dueDateOkForTask(taskId, early));
        assertFalse(delegate.dueDateOkForTask(taskId, late));
        assertTrue(delegate.dueDateOkForTask(freeTaskId, late));
        assertRefused("is after the due date", () -> delegate.changeTaskDueDate(taskId, late, false));
        delegate.changeTaskDueDate(taskId, early, false);
        assertEquals(early, search.findTaskById(taskId).getDueDate());
        delegate.changeTaskDueDate(taskId, late, true);
        assertEquals(late, search.findTaskById(taskId).getDueDate());
        assertEquals(1, delegate.changeTasksDueDate(Arrays.asList(taskId, freeTaskId), later, false));
        assertEquals(1, delegate.changeTasksDueDate(Arrays.asList(taskId, freeTaskId), later, true));
    }

    @Test
    public void changesPriorityAndFindsAPriorityById() throws Exception {
        BigDecimal taskId = newTask();
        delegate.changeTaskPriority(taskId, priority(1));
        assertEquals("Highest", search.findTaskById(taskId).getPriorityName());
        assertEquals("Low", delegate.findTaskPriorityById(priority(4)).getPriorityName());
    }

}
