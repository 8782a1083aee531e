/*
 * Runs an external client's task end to end. It starts a Loan Approval with a variable and one
 * document, then saves and runs a search for that instance. It starts and completes the instance's
 * first task as BOB, and checks the task data, the closed status and the stored document.
 */
package com.alvilin.client.delegate;

import static org.junit.Assert.assertEquals;

import com.alvilin.bpd.runtime.engine.BPDReplyHandler;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.data.Document;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.ejb.externalclient.ClientInfo;
import com.alvilin.server.ejb.externalclient.ExternalTaskData;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ExternalClientServicesDelegateTest {

    @Test
    public void startWorkOnAndCompleteATaskAndExecuteASavedSearchOfAnExternalClient() throws Exception {
        String url = StandInTestSupport.providerUrl();
        ExternalClientServicesDelegate delegate = new ExternalClientServicesDelegateDefault(url);
        Document document = new Document();
        document.setName("application");
        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("customerName", "Dora");
        // The first argument is null; the process reference wraps the LOAN_APPROVAL id, and the
        // variables and the one-document list are passed at start.
        ID<POType.BPDInstance> instanceId = delegate.startProcess(null, new Reference<POType.BPD>(ID.get(POType.BPD,
                BigDecimal.valueOf(StandInTestSupport.LOAN_APPROVAL))), variables, Collections.singletonList(document),
                new ClientInfo(), new BPDReplyHandler());
        Task task = StandInTestSupport.tasks(instanceId.getId()).get(0);
        ID<POType.Task> taskId = ID.get(POType.Task, BigDecimal.valueOf(task.getTaskID()));
        ID<POType.User> bob = ID.get(POType.User, StandInTestSupport.BOB);
        SearchAPIFacadeDelegate search = new SearchAPIFacadeDelegateDefault(url);
        Query query = Query.createDefault();
        query.addConstraint("instanceId", Query.Operator.EQUALS, instanceId.getId().toString());
        // The name includes the instance id, so the lookup by name below finds this run's search;
        // get() throws if it is absent.
        search.saveSavedSearch("loan " + instanceId.getId(), query.toXmlString(), 1, false);
        SavedSearch saved = search.getSavedSearches().stream().filter(candidate -> candidate.getName().equals("loan " + instanceId.getId())).findFirst().get();
        // Executed by ID, the search must return exactly one result.
        assertEquals(1, delegate.executeSavedSearch(ID.get(POType.SavedSearch, saved.getId()), new ClientInfo(), true).size());

        delegate.startTask(taskId, bob, new ClientInfo());
        // After startTask, the external data holds the start variable, the task's attached
        // external activity and a token at flow object review.
        ExternalTaskData data = delegate.loadExternalTaskData(taskId);
        assertEquals("Dora", data.getVariables().get("customerName"));
        assertEquals(task.getAttachedExternalActivity(), data.getReference());
        assertEquals("review", data.getBpdToken().getFlowObjectId());

        // Completion adds the variable approved and no documents.
        delegate.completeTask(taskId, bob, Collections.<String, Object>singletonMap("approved", Boolean.TRUE),
                Collections.<Document>emptyList(), new ClientInfo());
        Task closed = search.findTaskById(BigDecimal.valueOf(task.getTaskID()));
        assertEquals(Task.TASK_STATUS_NAME_CLOSED, closed.getStatusCodeName());
        assertEquals("bob", closed.getClosedByName());
        // The variable set at completion shows up in the task's external data afterwards.
        assertEquals(Boolean.TRUE, delegate.loadExternalTaskData(taskId).getVariables().get("approved"));
        // One document, the one given at start, because completion passed an empty list.
        assertEquals(1, new ProcessAPIFacadeDelegateDefault(url).getDocumentsByBPDInstanceId(instanceId.getId()).size());
    }
}
