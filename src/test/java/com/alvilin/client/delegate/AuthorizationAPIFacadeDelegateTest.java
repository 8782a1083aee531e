package com.alvilin.client.delegate;

import static com.alvilin.client.delegate.StandInTestSupport.ALICE;
import static com.alvilin.client.delegate.StandInTestSupport.BOB;
import static com.alvilin.client.delegate.StandInTestSupport.CAROL;
import static com.alvilin.client.delegate.StandInTestSupport.CLERKS;
import static com.alvilin.client.delegate.StandInTestSupport.MANAGERS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.Task;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/** The current user is alice, a manager: a Loan Approval starts with a Managers' task, a Hiring with a Clerks' one. */
public class AuthorizationAPIFacadeDelegateTest {

    private AuthorizationAPIFacadeDelegateDefault authorization;
    private BigDecimal loan;
    private BigDecimal hiring;
    private Task loanTask;
    private Task hiringTask;

    @Before
    public void setUp() throws Exception {
        authorization = new AuthorizationAPIFacadeDelegateDefault(StandInTestSupport.providerUrl());
        loan = StandInTestSupport.startProcess(StandInTestSupport.LOAN_APPROVAL, null);
        hiring = StandInTestSupport.startProcess(StandInTestSupport.HIRING, null);
        loanTask = StandInTestSupport.tasks(loan).get(0);
        hiringTask = StandInTestSupport.tasks(hiring).get(0);
    }

    private static BigDecimal id(Task task) {
        return BigDecimal.valueOf(task.getTaskID());
    }

    @Test
    public void searchesOnHimselfUsersSharingAGroupAndHisOwnRoles() throws Exception {
        assertTrue(authorization.canSearchOnUser(ALICE));
        assertTrue(authorization.canSearchOnUser(BOB));
        assertFalse(authorization.canSearchOnUser(CAROL));
        assertTrue(authorization.canSearchOnUsers(Arrays.asList(ALICE, BOB)));
        assertFalse(authorization.canSearchOnUsers(Arrays.asList(BOB, CAROL)));
        assertTrue(authorization.canSearchOnRole(MANAGERS));
        assertFalse(authorization.canSearchOnRole(CLERKS));
        assertTrue(authorization.canSearchOnRoles(Collections.singletonList(MANAGERS)));
        assertFalse(authorization.canSearchOnRoles(Arrays.asList(MANAGERS, CLERKS)));
    }

    @Test
    public void viewsTasksOfHisGroupsAndInstancesWithSuchTasks() throws Exception {
        assertTrue(authorization.canViewTask(id(loanTask)));
        assertFalse(authorization.canViewTask(id(hiringTask)));
        assertTrue(authorization.canViewTasks(Collections.singletonList(id(loanTask))));
        assertFalse(authorization.canViewTasks(Arrays.asList(id(loanTask), id(hiringTask))));
        assertTrue(authorization.canViewInstance(loan));
        assertFalse(authorization.canViewInstance(hiring));
        assertTrue(authorization.canViewInstances(Collections.singletonList(loan)));
        assertFalse(authorization.canViewInstances(Arrays.asList(loan, hiring)));
    }

    @Test
    public void reassignsToUsersAndRolesOfTheTasksGroup() throws Exception {
        assertTrue(authorization.canReassignToUser(BOB, id(loanTask)));
        assertFalse(authorization.canReassignToUser(CAROL, id(loanTask)));
        assertTrue(authorization.canReassignsToUser(CAROL, Collections.singletonList(id(hiringTask))));
        assertFalse(authorization.canReassignsToUser(CAROL, Arrays.asList(id(hiringTask), id(loanTask))));
        assertTrue(authorization.canReassignToRole(MANAGERS, id(loanTask)));
        assertFalse(authorization.canReassignToRole(CLERKS, id(loanTask)));
        assertTrue(authorization.canReassignsToRole(CLERKS, Collections.singletonList(id(hiringTask))));
        assertFalse(authorization.canReassignsToRole(CLERKS, Arrays.asList(id(hiringTask), id(loanTask))));
    }

    @Test
    public void executesActionsOnTasksAndInstancesHeMayView() throws Exception {
        ID<POType.Task> mine = ID.get(POType.Task, id(loanTask));
        ID<POType.Task> notMine = ID.get(POType.Task, id(hiringTask));
        assertTrue(authorization.canExecuteAction(1, ID.get(POType.BPDInstance, loan)));
        assertFalse(authorization.canExecuteAction(1, ID.get(POType.BPDInstance, hiring)));
        assertTrue(authorization.canExecuteAction(1, loanTask));
        assertFalse(authorization.canExecuteAction(1, hiringTask));
        assertFalse(authorization.canExecuteAction(1, new BPDInstance(hiring, "Hiring", BigDecimal.valueOf(102), "Active", null)));
        assertEquals(Collections.singleton(mine), authorization.canExecuteActionBulk(1, Arrays.asList(mine, notMine)));
        assertTrue(authorization.canExecutesAction(1, Collections.singletonList(mine)));
        assertFalse(authorization.canExecutesAction(1, Arrays.asList(mine, notMine)));
    }

    @Test
    public void processHelpIsForHimselfOnly() throws Exception {
        assertTrue(authorization.processHelp_canView(ALICE));
        assertFalse(authorization.processHelp_canView(BOB));
        assertTrue(authorization.processHelp_canEdit(ALICE));
        assertFalse(authorization.processHelp_canEdit(BOB));
    }

}
