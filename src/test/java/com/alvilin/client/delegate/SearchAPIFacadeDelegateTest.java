package com.alvilin.client.delegate;

import static com.alvilin.client.delegate.StandInTestSupport.ALICE;
import static com.alvilin.client.delegate.StandInTestSupport.BOB;
import static com.alvilin.client.delegate.StandInTestSupport.CAROL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.data.api.BusinessData;
import com.alvilin.data.query.Constraint;
import com.alvilin.data.query.constraints.SimpleConstraint;
import com.alvilin.psapi.data.BPDInstanceAction;
import com.alvilin.psapi.data.BusinessDataAlias;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.QueryResult;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.Task;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SearchAPIFacadeDelegateTest {

    private static Query byCustomer(String customer) {
        Query query = Query.createDefault();
        query.setOrganization(Query.ORGANIZATION_BY_TASK);
        query.addBusinessDataConstraint("customerName@String", null, Query.Operator.EQUALS, customer);
        return query;
    }

    private static List<String> names(List<SavedSearch> searches) {
        List<String> names = new ArrayList<String>();
        for (SavedSearch search : searches) {
            names.add(search.getName());
        }
        return names;
    }

    @Test
    public void saveListFindAndExecuteSavedSearches() throws Exception {
        SearchAPIFacadeDelegate delegate = new SearchAPIFacadeDelegateDefault(StandInTestSupport.providerUrl());
        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("customerName", "Saved");
        variables.put("amount", new BigDecimal("750"));
        StandInTestSupport.startProcess(StandInTestSupport.LOAN_APPROVAL, variables);
        Query query = byCustomer("Saved");
        query.addBusinessDataResult("amount@Money", "Amount");
        query.addBusinessDataResult("customerName@String", "Customer");
        delegate.saveSavedSearch("mine", query.toXmlString(), ALICE.longValue(), false);
        delegate.saveSavedSearch("bobs shared", query.toXmlString(), BOB.longValue(), true);
        delegate.saveSavedSearch("bobs own", query.toXmlString(), BOB.longValue(), false);

        List<String> visible = names(delegate.getSavedSearches());
        assertTrue(visible.containsAll(Arrays.asList("mine", "bobs shared")));
        assertFalse(visible.contains("bobs own"));
        assertTrue(names(delegate.getAllSavedSearches()).contains("bobs own"));
        assertEquals(query.toXmlString(), delegate.findSavedSearchByName("mine").toXmlString());
        List<Map<String, Object>> rows = delegate.executeSavedSearch("bobs shared");
        assertEquals(1, rows.size());
        Query.DisplayParams params = new Query.DisplayParams(new SimpleDateFormat("dd.MM.yyyy"));
        List<Query.Column> columns = query.getColumns();
        assertEquals("750", columns.get(columns.size() - 2).display(rows.get(0), params));
        assertEquals("Saved", columns.get(columns.size() - 1).display(rows.get(0), params));
    }

    @Test
    public void executeSearchFilteredUnfilteredCountedAndOnBehalfOfAUser() throws Exception {
        SearchAPIFacadeDelegate delegate = new SearchAPIFacadeDelegateDefault(StandInTestSupport.providerUrl());
        BigDecimal loan = StandInTestSupport.startProcess(StandInTestSupport.LOAN_APPROVAL, null);
        BigDecimal hiring = StandInTestSupport.startProcess(StandInTestSupport.HIRING, null);
        Query query = Query.createDefault();
        query.setOrganization(Query.ORGANIZATION_BY_TASK);
        query.addConstraint("instanceId", Query.Operator.EQUALS, new String[]{loan.toString(), hiring.toString()});
        query.setFirstSortColumn("taskSubject");
        query.setFirstSortColumnOrder(Query.DESC);
        List<Constraint> review = Collections.<Constraint>singletonList(
                new SimpleConstraint("taskActivityName", SimpleConstraint.Operator.STARTS_WITH, "Review"));

        // the current user (alice, a manager) sees the loan review, not the clerks' screening
        QueryResult mine = delegate.executeSearch(query);
        assertEquals(1, mine.getCount());
        assertEquals("Review Application", mine.getResults().get(0).get("taskActivityName"));
        assertEquals(0, delegate.executeSearch(query, Collections.<Constraint>singletonList(
                new SimpleConstraint("taskActivityName", SimpleConstraint.Operator.NOT_EQUALS, "Review Application"))).getCount());
        QueryResult all = delegate.executeSearchUnfiltered(query);
        assertEquals(2, all.getCount());
        assertEquals("Screen Candidate", all.getResults().get(0).get("taskActivityName"));
        assertEquals(1, delegate.executeSearchUnfiltered(query, review).getCount());
        assertEquals(1, delegate.executeCountSearch(query, null));
        assertEquals(2, delegate.executeCountSearchUnfiltered(query, null));
        QueryResult carols = delegate.executeSearchOnBehalfOfUser(query, null, ID.get(POType.User, CAROL));
        assertEquals("Screen Candidate", carols.getResults().get(0).get("taskActivityName"));
        assertEquals(0, delegate.executeSearchOnBehalfOfUser(query, review, ID.get(POType.User, CAROL)).getCount());

        query.setMaxRows(1);
        query.setBeginIndex(1);
        QueryResult page = delegate.executeSearchUnfiltered(query);
        assertEquals(2, page.getCount());
        assertEquals("Review Application", page.getResults().get(0).get("taskActivityName"));
    }

    @Test
    public void findInstancesTasksBusinessDataAndActivities() throws Exception {
        SearchAPIFacadeDelegate delegate = new SearchAPIFacadeDelegateDefault(StandInTestSupport.providerUrl());
        BigDecimal instanceId = StandInTestSupport.startProcess(StandInTestSupport.LOAN_APPROVAL, null);
        ProcessAPIFacadeDelegate process = new ProcessAPIFacadeDelegateDefault(StandInTestSupport.providerUrl());
        process.addComment(instanceId, "a comment");
        process.addComment(instanceId, "b comment");

        assertEquals("Loan Approval", delegate.findBPDByBPDInstanceId(instanceId).getName());
        assertEquals("Active", delegate.findBPDInstanceById(instanceId).getStatus());
        List<Task> tasks = delegate.findTasksByBPDInstanceId(instanceId, new ColumnSorter("taskNarrative", false));
        assertEquals(Arrays.asList("b comment", "a comment", null),
                Arrays.asList(tasks.get(0).getNarrative(), tasks.get(1).getNarrative(), tasks.get(2).getNarrative()));
        List<Task> page = delegate.findTasksByBPDInstanceId(instanceId, new ColumnSorter("taskNarrative", true), 1, 1);
        assertEquals(1, page.size());
        assertEquals("b comment", page.get(0).getNarrative());
        assertEquals("b comment", delegate.findTaskById(BigDecimal.valueOf(page.get(0).getTaskID())).getNarrative());

        List<String> data = new ArrayList<String>();
        for (BusinessData businessData : delegate.findBusinessDataByBPDId(Arrays.asList(BigDecimal.valueOf(StandInTestSupport.LOAN_APPROVAL)))) {
            data.add(businessData.getName() + "@" + businessData.getTypeName());
        }
        assertTrue(data.toString(), data.containsAll(Arrays.asList("customerName@String", "amount@Money")));
        // Hiring's rating is an Integer in one place and a String in another: it merges to UNKNOWN
        List<BusinessDataAlias> aliases = delegate.findSearchableBusinessDataAliases("Hiring", 1);
        assertTrue(aliases.toString(), aliases.contains(new BusinessDataAlias("rating", BusinessDataType.UNKNOWN)));
        assertTrue(aliases.contains(new BusinessDataAlias("candidateName", BusinessDataType.STRING)));
        List<String> activities = new ArrayList<String>();
        for (Object action : delegate.findActivitiesByMilestone("Decision", instanceId, null)) {
            activities.add(((BPDInstanceAction) action).getName());
        }
        assertEquals(Arrays.asList("Approve Loan", "Notify Customer"), activities);
    }
}
