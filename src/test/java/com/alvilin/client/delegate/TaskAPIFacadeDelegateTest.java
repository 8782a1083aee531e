/*
 * Takes the first task of a new Loan Approval instance and walks it through the task delegate's
 * assignment, reassignment, priority and due date calls, reading the task back through search
 * after each change.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.psapi.data.Task;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Date;

import static com.alvilin.client.delegate.StandInTestSupport.*;
import static org.junit.Assert.*;

public class TaskAPIFacadeDelegateTest {

    @Test
    public void assignsReassignsAndChangesPriorityAndDueDateOfATask() throws Exception {
        TaskAPIFacadeDelegateDefault delegate = new TaskAPIFacadeDelegateDefault(providerUrl());
        SearchAPIFacadeDelegateDefault search = new SearchAPIFacadeDelegateDefault(providerUrl());
        BigDecimal taskId = BigDecimal.valueOf(tasks(startProcess(LOAN_APPROVAL, null)).get(0).getTaskID());
        // assignTask with only a task id assigns the task to the current user, alice.
        delegate.assignTask(taskId);
        assertEquals("alice", search.findTaskById(taskId).getTaskUserName());
        // The result of reassignTask is not checked; the next call sets the user explicitly.
        delegate.reassignTask(taskId);
        delegate.reassignTaskToUser(taskId, BOB);
        Task task = search.findTaskById(taskId);
        // After reassigning to bob, user 2, the group stays 11, Managers, whose activity the first
        // task belongs to.
        assertEquals("2/11", task.getUserID() + "/" + task.getGroupID());
        delegate.reassignTaskToRole(taskId, CLERKS);
        // Reassigning to the Clerks role sets group 12.
        assertEquals(12, search.findTaskById(taskId).getGroupID());
        // POType has no type for priorities; the server reads only the id's value
        delegate.changeTaskPriority(taskId, ID.get(POType.Task, BigDecimal.ONE));
        // On this server priority id 1 reads back as Highest and id 4 as Low.
        assertEquals("Highest", search.findTaskById(taskId).getPriorityName());
        assertEquals("Low", delegate.findTaskPriorityById(ID.get(POType.Task, BigDecimal.valueOf(4))).getPriorityName());
        Date due = new Date();
        // The current time is accepted as a due date before it is set.
        assertTrue(delegate.dueDateOkForTask(taskId, due));
        delegate.changeTaskDueDate(taskId, due, false);
        assertEquals(due, search.findTaskById(taskId).getDueDate());
    }

}
