package com.alvilin.client.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ExternalClientServicesDelegateTest {

    @Test
    public void startWorkOnAndCompleteATaskOfAnExternalClient() throws Exception {
        ExternalClientServicesDelegate delegate = new ExternalClientServicesDelegateDefault(StandInTestSupport.providerUrl());
        Document document = new Document();
        document.setName("application");
        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("customerName", "Dora");
        ID<POType.BPDInstance> instanceId = delegate.startProcess(null, new Reference<POType.BPD>(ID.get(POType.BPD,
                BigDecimal.valueOf(StandInTestSupport.LOAN_APPROVAL))), variables, Collections.singletonList(document),
                new ClientInfo(), new BPDReplyHandler());
        Task task = StandInTestSupport.tasks(instanceId.getId()).get(0);
        ID<POType.Task> taskId = ID.get(POType.Task, BigDecimal.valueOf(task.getTaskID()));
        ID<POType.User> bob = ID.get(POType.User, StandInTestSupport.BOB);

        delegate.startTask(taskId, bob, new ClientInfo());
        ExternalTaskData data = delegate.loadExternalTaskData(taskId);
        assertEquals("Dora", data.getVariables().get("customerName"));
        assertEquals(task.getAttachedExternalActivity(), data.getReference());
        assertEquals("review", data.getBpdToken().getFlowObjectId());

        delegate.completeTask(taskId, bob, Collections.<String, Object>singletonMap("approved", Boolean.TRUE),
                Collections.<Document>emptyList(), new ClientInfo());
        SearchAPIFacadeDelegate search = new SearchAPIFacadeDelegateDefault(StandInTestSupport.providerUrl());
        Task closed = search.findTaskById(BigDecimal.valueOf(task.getTaskID()));
        assertEquals(Task.TASK_STATUS_NAME_CLOSED, closed.getStatusCodeName());
        assertEquals("bob", closed.getClosedByName());
        assertEquals(Boolean.TRUE, delegate.loadExternalTaskData(taskId).getVariables().get("approved"));
        assertEquals(1, new ProcessAPIFacadeDelegateDefault(StandInTestSupport.providerUrl())
                .getDocumentsByBPDInstanceId(instanceId.getId()).size());
    }

    @Test
    public void executeASavedSearchByIdAndExportASchema() throws Exception {
        String url = StandInTestSupport.providerUrl();
        BigDecimal instanceId = StandInTestSupport.startProcess(StandInTestSupport.LOAN_APPROVAL, null);
        Query query = Query.createDefault();
        query.addConstraint("instanceId", Query.Operator.EQUALS, instanceId.toString());
        SearchAPIFacadeDelegate search = new SearchAPIFacadeDelegateDefault(url);
        search.saveSavedSearch("loan " + instanceId, query.toXmlString(), 1, false);
        SavedSearch saved = null;
        for (SavedSearch candidate : search.getSavedSearches()) {
            if (candidate.getName().equals("loan " + instanceId)) {
                saved = candidate;
            }
        }
        ExternalClientServicesDelegate delegate = new ExternalClientServicesDelegateDefault(url);
        List<Map<String, Object>> rows = delegate.executeSavedSearch(ID.get(POType.SavedSearch, saved.getId()), new ClientInfo(), true);
        assertEquals(1, rows.size());
        assertEquals("Review Application", rows.get(0).get("taskActivityName"));

        String xsd = delegate.exportXMLSchema(ID.get(POType.TWClass, BigDecimal.valueOf(201)));
        assertTrue(xsd, xsd.contains("<xs:complexType name=\"Customer\">"));
        assertTrue(xsd, xsd.contains("<xs:element name=\"age\" type=\"xs:int\"/>"));
    }
}
