/*
 * Starts one Loan Approval and one Hiring process through StandInTestSupport. It then asks an
 * AuthorizationAPIFacadeDelegateDefault, bound to the provider URL, what the current user may
 * search, view, reassign and execute.
 */
package com.alvilin.client.delegate;

import static com.alvilin.client.delegate.StandInTestSupport.ALICE;
import static com.alvilin.client.delegate.StandInTestSupport.BOB;
import static com.alvilin.client.delegate.StandInTestSupport.CAROL;
import static com.alvilin.client.delegate.StandInTestSupport.MANAGERS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.psapi.data.Task;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The current user is alice, a manager: a Loan Approval starts with a Managers' task, a Hiring with a Clerks' one. */
public class AuthorizationAPIFacadeDelegateTest {

    @Test
    public void checksWhatTheCurrentUserMaySearchViewReassignAndExecute() throws Exception {
        AuthorizationAPIFacadeDelegateDefault authorization = new AuthorizationAPIFacadeDelegateDefault(StandInTestSupport.providerUrl());
        BigDecimal loan = StandInTestSupport.startProcess(StandInTestSupport.LOAN_APPROVAL, null);
        Task loanTask = StandInTestSupport.tasks(loan).get(0);
        BigDecimal loanTaskId = BigDecimal.valueOf(loanTask.getTaskID());
        // Only the first task of each instance is used; the Hiring task serves as a task the user
        // may not act on.
        BigDecimal hiringTaskId = BigDecimal.valueOf(StandInTestSupport.tasks(StandInTestSupport.startProcess(StandInTestSupport.HIRING, null)).get(0).getTaskID());
        assertTrue(authorization.canSearchOnUser(BOB));
        assertFalse(authorization.canSearchOnUser(CAROL));
        assertTrue(authorization.canSearchOnRoles(Collections.singletonList(MANAGERS)));
        // A list holding both the Loan task and the Hiring task gives false, because the Hiring
        // one is not viewable.
        assertFalse(authorization.canViewTasks(Arrays.asList(loanTaskId, hiringTaskId)));
        assertTrue(authorization.canViewInstance(loan));
        // The Loan task may go to MANAGERS but not to CAROL.
        assertFalse(authorization.canReassignToUser(CAROL, loanTaskId));
        assertTrue(authorization.canReassignToRole(MANAGERS, loanTaskId));
        // The single check takes the Task object itself with action 1, while the bulk form below
        // takes ID<POType.Task> values.
        assertTrue(authorization.canExecuteAction(1, loanTask));
        ID<POType.Task> mine = ID.get(POType.Task, loanTaskId);
        // Of the two IDs passed, only the Loan task's ID comes back in the Set.
        assertEquals(Collections.singleton(mine), authorization.canExecuteActionBulk(1, Arrays.asList(mine, ID.get(POType.Task, hiringTaskId))));
        assertFalse(authorization.processHelp_canEdit(BOB));
        assertTrue(authorization.processHelp_canView(ALICE));
    }

}
