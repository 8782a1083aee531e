/*
 * Declares the calls a client uses to reach the external client services: running a saved search,
 * starting and completing tasks, loading a task's external data, exporting a class's XML schema
 * and starting a process. The annotation names the JNDI constant and the remote EJB interface this
 * contract mirrors. The default implementation in this document routes each call either to an
 * in-process core object or to that remote bean.
 */
package com.alvilin.client.delegate;

import com.alvilin.bpd.runtime.engine.BPDReplyHandler;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.server.ejb.externalclient.ClientInfo;
import com.alvilin.server.ejb.externalclient.ExternalTaskData;

import java.util.List;
import java.util.Map;

/**
 * Stub interface for the EJB
 * "com.alvilin.server.ejb.externalclient.ExternalClientServices".
 *
 * Details about the methods can be found in its javadocs.
 *
 */

@DelegateBean(jndiConstant = "EJB_EXTERNAL_CLIENT_SERVICES",
              remoteInterfaceName = "com.alvilin.server.ejb.externalclient.ExternalClientServices")
public interface ExternalClientServicesDelegate extends AbstractDelegate {
    public final static String PROP_TASK_EXTERNAL_ACTIVITY = "taskExternalActivity";
    public final static String PROP_TASK_EXTERNAL_ACTIVITY_DATA = "taskExternalActivityData";
    
    /**
     * Each result row comes back as a map keyed by string; byTask is passed through unchanged on
     * every route of the default implementation.
     */
    List<Map<String, Object>> executeSavedSearch(ID<POType.SavedSearch> savedSearchId, ClientInfo clientInfo, boolean byTask) 
	    throws AlraNoException;

    void completeTask(ID<POType.Task> taskId, ID<POType.User> userId, Map<String, Object> values,
            List<Document> documents, ClientInfo clientInfo) throws AlraNoException;

    String exportXMLSchema(ID<POType.TWClass> classId) throws AlraNoException;

    ID<POType.BPDInstance> startProcess(VersioningContext versioningContext, Reference<POType.BPD> reference,
                    Map<String, Object> values, List<Document> documents, ClientInfo clientInfo) throws AlraNoException;
    
    /**
     * Same as the five-argument form, with a reply handler handed along with the start request.
     */
    ID<POType.BPDInstance> startProcess(VersioningContext versioningContext, Reference<POType.BPD> reference,
                    Map<String, Object> values, List<Document> documents, ClientInfo clientInfo, BPDReplyHandler replyHandler) throws AlraNoException;

    ExternalTaskData loadExternalTaskData(ID<POType.Task> taskId) throws AlraNoException;
    
    void startTask(ID<POType.Task> taskId, ID<POType.User> userId, ClientInfo clientInfo) throws AlraNoException;
}
