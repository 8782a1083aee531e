/*
 * Drives one process instance from start to finished task through the client delegates.
 * ExternalClientServicesDelegate starts BPD 101 with a customerName input. A search organised by
 * task and constrained to the new instance id then yields the task id from its first row, and the
 * same delegate starts and completes that task with approved set to true. A fresh search delegate
 * reads the task back to print its status, so each step works on the id the step before it
 * returned.
 */
import com.alvilin.client.delegate.ExternalClientServicesDelegate;
import com.alvilin.client.delegate.ExternalClientServicesDelegateDefault;
import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.data.Document;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SearchConstants;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.ejb.externalclient.ClientInfo;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

/**
 * Starts a process on the server named by the JNDI system properties, finds its task with a
 * Query and completes it as the user whose id is the first argument (default 1).
 */
public class StartFindComplete {

    public static void main(String[] args) throws Exception {
        ExternalClientServicesDelegate external = new ExternalClientServicesDelegateDefault();
        // The null first argument is passed on as is; the process gets one input, customerName,
        // and an empty document list.
        ID<POType.BPDInstance> instanceId = external.startProcess(null,
                new Reference<POType.BPD>(ID.get(POType.BPD, new BigDecimal(101))),
                Collections.<String, Object>singletonMap("customerName", "Example Customer"),
                Collections.<Document>emptyList(), new ClientInfo());
        System.out.println("Started instance " + instanceId.getId());

        Query query = Query.createDefault();
        query.setOrganization(Query.ORGANIZATION_BY_TASK);
        // The constraint value is the instance id turned to a String.
        query.addConstraint(SearchConstants.PROP_INSTANCE_ID, Query.Operator.EQUALS, instanceId.getId().toString());
        // Only the first row is read, so when the query matches several tasks the others are
        // ignored.
        Map<String, Object> row = SearchAPIFacadeDelegateFactory.getInstance().newInstance().executeSearch(query).getResults().get(0);
        // The row must hold a BigDecimal under PROP_TASK_ID, or the cast fails.
        ID<POType.Task> taskId = ID.get(POType.Task, (BigDecimal) row.get(SearchConstants.PROP_TASK_ID));
        System.out.println("Found task " + taskId.getId() + ": " + row.get(SearchConstants.PROP_TASK_SUBJECT));

        // new BigDecimal throws NumberFormatException for a non-numeric argument; an argument of 7
        // makes the user id 7.
        ID<POType.User> me = ID.get(POType.User, new BigDecimal(args.length > 0 ? args[0] : "1"));
        // The task is started before it is completed, both times as the same user.
        external.startTask(taskId, me, new ClientInfo());
        external.completeTask(taskId, me, Collections.<String, Object>singletonMap("approved", Boolean.TRUE),
                Collections.<Document>emptyList(), new ClientInfo());
        Task task = SearchAPIFacadeDelegateFactory.getInstance().newInstance().findTaskById(taskId.getId());
        System.out.println("Task " + taskId.getId() + " is " + task.getStatusCodeName());
    }
}
