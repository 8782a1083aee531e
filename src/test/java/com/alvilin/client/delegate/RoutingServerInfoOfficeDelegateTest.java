/*
 * Covers three delegates against the shared server: routing a token between activities of a Loan
 * Approval instance, reading the server date, and the InfoPath form cycle of import, start, launch
 * and submit. A fresh search and office delegate is built before each test, and task states are
 * checked by reading the task back through search.
 */
package com.alvilin.client.delegate;

import static com.alvilin.client.delegate.StandInTestSupport.ALICE;
import static com.alvilin.client.delegate.StandInTestSupport.LOAN_APPROVAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.office.infopath.InfoPathFormData;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.ejb.office.InfoPathLaunchData;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RoutingServerInfoOfficeDelegateTest {
    /**
     * Reference to the Loan Approval BPD, id 101, used to start a process with an attached form.
     */
    private static final Reference<POType.BPD> LOAN = new Reference<POType.BPD>(ID.get(POType.BPD, BigDecimal.valueOf(LOAN_APPROVAL)));

    private SearchAPIFacadeDelegateDefault search;
    private OfficeServicesDelegateDefault office;

    @Before
    public void setUp() throws Exception {
        search = new SearchAPIFacadeDelegateDefault(StandInTestSupport.providerUrl());
        office = new OfficeServicesDelegateDefault(StandInTestSupport.providerUrl());
    }

    @Test
    public void routeTokenClosesTheSourceTaskAndOpensOneAtTheTarget() throws Exception {
        BigDecimal loan = StandInTestSupport.startProcess(LOAN_APPROVAL, null);
        // The oldest task of the new instance is the one open at the activity the token leaves.
        BigDecimal review = BigDecimal.valueOf(StandInTestSupport.tasks(loan).get(0).getTaskID());
        // Routes the token of this instance to approve; the closed-task check below confirms the
        // other named activity is the source.
        List<?> moved = new RoutingAPIFacadeDelegateDefault(StandInTestSupport.providerUrl())
                .routeToken(0, new BPDInstanceId(loan), "approve", "review");
        // Exactly one task comes back, the one newly opened at the target activity.
        assertEquals(1, moved.size());
        Task approve = (Task) moved.get(0);
        assertEquals("approve", approve.getCreatedByBpdIDFlowObjectID());
        assertEquals(loan.longValue(), approve.getbpdInstanceID());
        assertEquals(Task.TASK_STATUS_NEW, search.findTaskById(BigDecimal.valueOf(approve.getTaskID())).getStatus());
        assertEquals(Task.TASK_STATUS_CLOSED, search.findTaskById(review).getStatus());
    }

    @Test
    public void serverDateIsTheStandInsClock() throws Exception {
        // The server date is bracketed by two local clock readings, which works because the server
        // started by StandInTestSupport runs in this JVM and shares its clock.
        long before = System.currentTimeMillis();
        Date date = new ServerInfoAPIFacadeDelegateDefault(StandInTestSupport.providerUrl()).getDatabaseDate();
        assertTrue(date.getTime() >= before && date.getTime() <= System.currentTimeMillis());
    }

    @Test
    public void infoPathFormStartsAProcessLaunchesItsTaskAndIsSubmitted() throws Exception {
        // Imports a form named LoanForm with a template and initial data; the returned form
        // carries the id assigned on import.
        InfoPathForm form = office.importInfoPathForm(new InfoPathForm(null, "LoanForm", "<template/>"), new InfoPathFormData("<loan/>"));
        assertEquals("LoanForm", form.getName());
        // Starts Loan Approval with that form attached and initial XML data, and returns the
        // instance id.
        BigDecimal loan = office.startProcessWithInfoPathForm(null, LOAN, new Reference<POType.InfoPathForm>(form.getId()), "<loan amount=\"5\"/>", null);
        Task task = StandInTestSupport.tasks(loan).get(0);
        // The first task of the instance records the imported form's id as its attached form.
        assertEquals(form.getId().getId().longValue(), task.getAttachedFormID());
        BigDecimal taskId = BigDecimal.valueOf(task.getTaskID());
        InfoPathLaunchData launch = office.getInfoPathLaunchData(taskId, form.getId(), null);
        assertEquals(form.getId(), launch.getForm().getId());
        // Launch data hands back the XML passed when the process was started.
        assertEquals("<loan amount=\"5\"/>", launch.getFormData());
        // Submitting as ALICE both closes the task and replaces the stored form data, as the last
        // two checks show.
        office.submitInfoPathForm(taskId, ALICE, "<loan amount=\"6\"/>", null);
        assertEquals(Task.TASK_STATUS_CLOSED, search.findTaskById(taskId).getStatus());
        assertEquals("<loan amount=\"6\"/>", office.getInfoPathLaunchData(taskId, form.getId(), null).getFormData());
    }

}
