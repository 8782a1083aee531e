/*
 * Declares the process instance and document calls of the process EJB: abort, suspend, resume and
 * due date changes for one instance or many, instance statuses, special tasks, comments, help
 * requests, and creating, versioning, updating, deleting and finding documents. Bulk forms take a
 * Collection of BigDecimal ids and return an int, while their single forms return nothing.
 * Document lookups return DocumentShell collections, and only getDocumentById returns a full
 * Document. Every method may throw AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;
import com.alvilin.psapi.data.BPDInstanceStatus;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Task;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

@DelegateBean(jndiConstant = "EJB_PROCESS_API_FACADE",
              remoteInterfaceName = "com.alvilin.server.ejb.psapi.ProcessAPIFacadeInterface")
public interface ProcessAPIFacadeDelegate extends AbstractDelegate {

    void abortInstance(BigDecimal instanceId) throws AlraNoException;

    void suspendInstance(BigDecimal instanceId) throws AlraNoException;

    void resumeInstance(BigDecimal instanceId) throws AlraNoException;

    /**
     * Uses java.util.Calendar, while TaskAPIFacadeDelegate.changeTaskDueDate uses Date.
     */
    void changeInstanceDueDate(BigDecimal instanceId, java.util.Calendar date) throws AlraNoException;

    int abortInstances(java.util.Collection<java.math.BigDecimal> instanceIds) throws AlraNoException;

    int suspendInstances(java.util.Collection<java.math.BigDecimal> instanceIds) throws AlraNoException;

    int resumeInstances(java.util.Collection<java.math.BigDecimal> instanceIds) throws AlraNoException;

    int changeInstancesDueDate(java.util.Collection<java.math.BigDecimal> instanceIds, java.util.Calendar date) throws AlraNoException;

    Collection<BPDInstanceStatus> getInstanceStatuses() throws AlraNoException;

    /**
     * The ColumnSorter is passed to the server to order the returned tasks.
     */
    Collection<Task> getSpecialTasks(BigDecimal instanceid, ColumnSorter columnSorter) throws AlraNoException;

    void addComment(BigDecimal instanceid, String comment) throws AlraNoException;

    void addHelpRequest(BigDecimal instanceid, String sendto, String description) throws AlraNoException;

    void replyHelpRequest(BigDecimal helprequestid, String description) throws AlraNoException;

    void ignoreHelpRequest(BigDecimal helprequestid, String description) throws AlraNoException;

    void createDocument(Document document) throws AlraNoException;

    void createDocumentVersion(Document document) throws AlraNoException;

    void updateDocument(Document document) throws AlraNoException;

    /**
     * Takes a parentId, unlike getDocumentById, which takes a documentId.
     */
    void deleteDocument(BigDecimal parentId) throws AlraNoException;

    Document getDocumentById(BigDecimal documentId) throws AlraNoException;

    Collection<DocumentShell> getDocumentsByBPDInstanceId(BigDecimal bpdInstanceId) throws AlraNoException;

    Collection<DocumentShell> getDocumentVersionsByBPDInstanceId(BigDecimal parentId) throws AlraNoException;

    Collection<DocumentShell> getDocumentVersions(BigDecimal parentDocId) throws AlraNoException;

    /**
     * Two flags decide matching: one for all of the given properties, one for all documents of the
     * instance.
     */
    Collection<DocumentShell> getDocumentsByProperties(BigDecimal bpdInstanceId, Map<String, String> properties, boolean matchAllProperties, boolean matchAllDocuments) throws AlraNoException;
}
