/*
 * Starts three Hiring instances tagged with candidateName Paged, saves a query on that value, and
 * checks that ProcessSearchAPIDelegate reads the saved query back unchanged and runs it with
 * paging, extra constraints and counting.
 */
package com.alvilin.client.delegate;

import static org.junit.Assert.assertEquals;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.data.api.QueryResultWithCount;
import com.alvilin.data.query.Constraint;
import com.alvilin.data.query.constraints.SimpleConstraint;
import com.alvilin.psapi.data.Query;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ProcessSearchAPIDelegateTest {

    @Test
    public void querySavedSearchAndExecuteItPagedAndCounted() throws Exception {
        String url = StandInTestSupport.providerUrl();
        // Three matching instances give the count that the paging checks compare against.
        for (int i = 0; i < 3; i++) {
            StandInTestSupport.startProcess(StandInTestSupport.HIRING, Collections.<String, Object>singletonMap("candidateName", "Paged"));
        }
        Query saved = Query.createDefault();
        saved.addBusinessDataConstraint("candidateName@String", null, Query.Operator.EQUALS, "Paged");
        new SearchAPIFacadeDelegateDefault(url).saveSavedSearch("paged", saved.toXmlString(), 1, true);
        ProcessSearchAPIDelegate delegate = new ProcessSearchAPIDelegateDefault(url);
        Query query = delegate.getQueryForSavedSearch("paged");
        assertEquals(saved.toXmlString(), query.toXmlString());

        // the screening tasks are the clerks' (carol's)
        ID<POType.User> carol = ID.get(POType.User, StandInTestSupport.CAROL);
        // Start 1 with page size 5 over three hits returns two rows while the count stays 3, so
        // the start index counts from zero and the count ignores paging.
        QueryResultWithCount page = delegate.executeQuery(query, carol, 1, 5, null, true);
        assertEquals(3, page.getCount());
        assertEquals(2, page.getResults().size());
        List<Constraint> none = Collections.<Constraint>singletonList(
                new SimpleConstraint("bpdName", SimpleConstraint.Operator.EQUALS, "Loan Approval"));
        // The extra bpdName constraint for Loan Approval excludes every Hiring result, giving a
        // count of 0.
        assertEquals(0, delegate.executeQuery(query, none, carol, 0, 5, null, true).getCount());
        // A page size of 1 still yields 3, so the count query is not limited by the page.
        assertEquals(3, delegate.executeCountQuery(query, null, carol, 0, 1, null, true));
    }
}
