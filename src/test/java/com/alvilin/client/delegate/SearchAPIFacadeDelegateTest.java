/*
 * Starts one Loan Approval instance with a distinctive customerName and saves a task-organized
 * query constrained on it, with two business data result columns. It then checks listing, lookup,
 * execution and counting of that search, plus lookups of the BPD, the instance and the business
 * data definitions. The saved query's XML links saving to the later lookups.
 */
package com.alvilin.client.delegate;

import static com.alvilin.client.delegate.StandInTestSupport.ALICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.data.api.BusinessData;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SavedSearch;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SearchAPIFacadeDelegateTest {

    @Test
    public void saveFindAndExecuteSavedSearchesSearchesAndFinds() throws Exception {
        SearchAPIFacadeDelegate delegate = new SearchAPIFacadeDelegateDefault(StandInTestSupport.providerUrl());
        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("customerName", "Saved");
        variables.put("amount", new BigDecimal("750"));
        BigDecimal instanceId = StandInTestSupport.startProcess(StandInTestSupport.LOAN_APPROVAL, variables);
        Query query = Query.createDefault();
        query.setOrganization(Query.ORGANIZATION_BY_TASK);
        // Only this instance carries customerName Saved, so exactly one row is expected from the
        // search.
        query.addBusinessDataConstraint("customerName@String", null, Query.Operator.EQUALS, "Saved");
        // These result columns are appended after the default columns, so the checks below read
        // them from the end of getColumns.
        query.addBusinessDataResult("amount@Money", "Amount");
        query.addBusinessDataResult("customerName@String", "Customer");
        delegate.saveSavedSearch("mine", query.toXmlString(), ALICE.longValue(), false);

        assertTrue(delegate.getSavedSearches().stream().map(SavedSearch::getName).toList().contains("mine"));
        assertEquals(query.toXmlString(), delegate.findSavedSearchByName("mine").toXmlString());
        List<Map<String, Object>> rows = delegate.executeSavedSearch("mine");
        assertEquals(1, rows.size());
        Query.DisplayParams params = new Query.DisplayParams(new SimpleDateFormat("dd.MM.yyyy"));
        List<Query.Column> columns = query.getColumns();
        // The Money amount displays as 750, exactly as stored, with no scale added.
        assertEquals("750", columns.get(columns.size() - 2).display(rows.get(0), params));
        assertEquals("Saved", columns.get(columns.size() - 1).display(rows.get(0), params));
        assertEquals(1, delegate.executeSearch(query).getCount());
        // The unfiltered count with a null second argument matches the single hit.
        assertEquals(1, delegate.executeCountSearchUnfiltered(query, null));

        assertEquals("Loan Approval", delegate.findBPDByBPDInstanceId(instanceId).getName());
        assertEquals("Active", delegate.findBPDInstanceById(instanceId).getStatus());
        // Looks up the business data definitions of Loan Approval by BPD id and keeps only their
        // names.
        List<String> data = delegate.findBusinessDataByBPDId(Arrays.asList(BigDecimal.valueOf(StandInTestSupport.LOAN_APPROVAL))).stream()
                .map(BusinessData::getName).toList();
        assertTrue(data.toString(), data.contains("amount"));
    }
}
