/*
 * Remote EJB contract for an external client working with processes and tasks. It covers running a
 * saved search, starting a process from a BPD reference with input variables and documents,
 * loading, starting and completing a task, and exporting an XML schema for a TWClass. Most calls
 * carry a ClientInfo along with their arguments. Every method can fail with RemoteException or
 * AlraNoException.
 */
package com.alvilin.server.ejb.externalclient;

import com.alvilin.bpd.runtime.engine.BPDReplyHandler;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

public interface ExternalClientServices extends EJBObject
{
    /**
     * Each row of the result is a map from String keys to values, and byTask is a flag handed to
     * the search.
     */
    List<Map<String, Object>> executeSavedSearch( ID<POType.SavedSearch> savedSearchId, ClientInfo clientInfo, boolean byTask)
            throws RemoteException, AlraNoException;

    /**
     * The variables and documents go in with the task ID and user ID that the task is completed
     * for.
     */
    void completeTask( ID<POType.Task> taskId, ID<POType.User> userId, Map<String, Object> variables, List<Document> documents, ClientInfo clientInfo)
            throws RemoteException, AlraNoException;

    String exportXMLSchema( ID<POType.TWClass> twClassId)
            throws  RemoteException, AlraNoException;

    ID<POType.BPDInstance> startProcess( VersioningContext versioningContext,
                                         Reference<POType.BPD> bpdReferenceId, Map<String, Object> variables, List<Document> documents,  ClientInfo clientInfo)
            throws RemoteException, AlraNoException;
    
    /**
     * Same as the startProcess overload above, but also takes a BPDReplyHandler.
     */
    ID<POType.BPDInstance> startProcess( VersioningContext versioningContext,
                 Reference<POType.BPD> bpdReferenceId, Map<String, Object> variables, List<Document> documents,  ClientInfo clientInfo, BPDReplyHandler replyHandler)
                 throws RemoteException, AlraNoException;
    

    /**
     * Returns an ExternalTaskData, which carries a BPDToken, a variables map and an
     * ExternalActivity reference.
     */
    ExternalTaskData loadExternalTaskData( ID<POType.Task> taskId)
        throws RemoteException, AlraNoException;

    void startTask( ID<POType.Task> taskId, ID<POType.User> userId, ClientInfo clientInfo)
            throws RemoteException, AlraNoException;
}
