package com.alvilin.client.delegate;

import static com.alvilin.client.delegate.StandInTestSupport.assertRefused;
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
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SearchConstants;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.ejb.office.InfoPathLaunchData;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class RoutingServerInfoOfficeDelegateTest {
    private static final Reference<POType.BPD> LOAN = new Reference<POType.BPD>(ID.get(POType.BPD, BigDecimal.valueOf(LOAN_APPROVAL)));

    private SearchAPIFacadeDelegateDefault search;
    private OfficeServicesDelegateDefault office;

    @Before
    public void setUp() throws Exception {
        search = new SearchAPIFacadeDelegateDefault(StandInTestSupport.providerUrl());
        office = new OfficeServicesDelegateDefault(StandInTestSupport.providerUrl());
    }

    private static BigDecimal firstTaskId(BigDecimal instanceId) throws Exception {
        return BigDecimal.valueOf(StandInTestSupport.tasks(instanceId).get(0).getTaskID());
    }

    /** @return the search row of the instance's only task */
    private Map<String, Object> row(BigDecimal instanceId) throws Exception {
        Query query = Query.createEmpty();
        query.setOrganization(Query.ORGANIZATION_BY_TASK);
        query.addConstraint("instanceId", Query.Operator.EQUALS, instanceId.toString());
        List<Map<String, Object>> rows = search.executeSearchUnfiltered(query).getResults();
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private InfoPathForm importForm(String data) throws Exception {
        return office.importInfoPathForm(new InfoPathForm(null, "LoanForm", "<template/>"), new InfoPathFormData(data));
    }

    @Test
    public void routeTokenClosesTheSourceTaskAndOpensOneAtTheTarget() throws Exception {
        BigDecimal loan = StandInTestSupport.startProcess(LOAN_APPROVAL, null);
        BigDecimal review = firstTaskId(loan);
        List<?> moved = new RoutingAPIFacadeDelegateDefault(StandInTestSupport.providerUrl())
                .routeToken(0, new BPDInstanceId(loan), "approve", "review");
        assertEquals(1, moved.size());
        Task approve = (Task) moved.get(0);
        assertEquals("approve", approve.getCreatedByBpdIDFlowObjectID());
        assertEquals(loan.longValue(), approve.getbpdInstanceID());
        assertEquals(Task.TASK_STATUS_NEW, search.findTaskById(BigDecimal.valueOf(approve.getTaskID())).getStatus());
        assertEquals(Task.TASK_STATUS_CLOSED, search.findTaskById(review).getStatus());
    }

    @Test
    public void serverDateIsTheStandInsClock() throws Exception {
        long before = System.currentTimeMillis();
        Date date = new ServerInfoAPIFacadeDelegateDefault(StandInTestSupport.providerUrl()).getDatabaseDate();
        assertTrue(date.getTime() >= before && date.getTime() <= System.currentTimeMillis());
    }

    @Test
    public void infoPathFormStartsAProcessLaunchesItsTaskAndIsSubmitted() throws Exception {
        InfoPathForm form = importForm("<loan/>");
        assertEquals("LoanForm", form.getName());
        BigDecimal loan = office.startProcessWithInfoPathForm(null, LOAN, new Reference<POType.InfoPathForm>(form.getId()), "<loan amount=\"5\"/>", null);
        Task task = StandInTestSupport.tasks(loan).get(0);
        assertEquals(form.getId().getId().longValue(), task.getAttachedFormID());
        BigDecimal taskId = BigDecimal.valueOf(task.getTaskID());
        InfoPathLaunchData launch = office.getInfoPathLaunchData(taskId, form.getId(), null);
        assertEquals(form.getId(), launch.getForm().getId());
        assertEquals("<loan amount=\"5\"/>", launch.getFormData());
        office.submitInfoPathForm(taskId, ALICE, "<loan amount=\"6\"/>", null);
        assertEquals(Task.TASK_STATUS_CLOSED, search.findTaskById(taskId).getStatus());
        assertEquals("<loan amount=\"6\"/>", office.getInfoPathLaunchData(taskId, form.getId(), null).getFormData());
    }

    @Test
    public void preparedDocumentNamesItsInstanceTaskAndArguments() throws Exception {
        BigDecimal loan = StandInTestSupport.startProcess(LOAN_APPROVAL, null);
        BigDecimal taskId = firstTaskId(loan);
        String xml = new String(office.prepareDocumentData(loan, taskId, "Offer.docx", "Loan pane", "LoanControl", "a<b"),
                StandardCharsets.UTF_8);
        for (String expected : new String[]{"Offer.docx", "Loan pane", "LoanControl", "a&lt;b", "id=\"" + loan + "\"",
                "id=\"" + taskId + "\"", "Review Application"}) {
            assertTrue(xml, xml.contains(expected));
        }
        BigDecimal other = firstTaskId(StandInTestSupport.startProcess(LOAN_APPROVAL, null));
        assertRefused("Task " + other + " is not a task of BPD instance " + loan,
                () -> office.prepareDocumentData(loan, other, "Offer.docx", null, null, null));
    }

    @Test
    public void sharePointSiteAndDiscussionThreadShowInSearches() throws Exception {
        BigDecimal loan = StandInTestSupport.startProcess(LOAN_APPROVAL, null);
        BigDecimal taskId = firstTaskId(loan);
        office.createProcessInstanceSharePointSite("sp", "pw", loan, "http://sp/", true, "Loans", "STS#0", "STS#1", "Loan" + loan, "Loan one", 1033);
        assertEquals("http://sp/Loans/Loan" + loan, row(loan).get(SearchConstants.PROP_INSTANCE_SHAREPOINT_SITE_URL));
        office.startSharePointDiscussionThread("sp", "pw", loan, taskId, "bob", "Forum", "Need papers", "Where are they?");
        assertEquals("http://sp/Loans/Loan" + loan + "/Lists/Forum/Need%20papers", row(loan).get(SearchConstants.PROP_TASK_SHAREPOINT_DISCUSSION_URL));
        office.replyToSharePointDiscussionThread("sp", "pw", loan, "Forum", "Need papers", "Coming");
        assertRefused("started already", () -> office.startSharePointDiscussionThread("sp", "pw", loan, taskId, "bob", "Forum", "Need papers", "Again"));
    }

}
