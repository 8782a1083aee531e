/*
 * Remote operations on process instances, their comments and help requests, and their documents.
 * Abort, suspend, resume and due-date changes come in pairs: a void call on one BigDecimal id, and
 * a bulk call on a Collection of ids that returns an int. Documents are passed whole as Document
 * objects and listed as DocumentShell collections, and every call can throw RemoteException or
 * AlraNoException.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;
import com.alvilin.psapi.data.BPDInstanceStatus;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Task;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import javax.ejb.EJBObject;

public interface ProcessAPIFacadeInterface extends EJBObject {

    void abortInstance(BigDecimal instanceId)
            throws RemoteException, AlraNoException;

    void suspendInstance(BigDecimal instanceId)
            throws RemoteException, AlraNoException;

    void resumeInstance(BigDecimal instanceId)
            throws RemoteException, AlraNoException;

    /**
     * The due date is a Calendar here, whereas the task interface takes a java.util.Date.
     */
    void changeInstanceDueDate(BigDecimal instanceId, java.util.Calendar date)
            throws RemoteException, AlraNoException;

    /**
     * Takes a typed Collection of BigDecimal ids, unlike the raw collections of the authorization
     * and task interfaces.
     */
    int abortInstances(java.util.Collection<java.math.BigDecimal> instanceIds)
            throws RemoteException, AlraNoException;

    int suspendInstances(java.util.Collection<java.math.BigDecimal> instanceIds)
            throws RemoteException, AlraNoException;

    int resumeInstances(java.util.Collection<java.math.BigDecimal> instanceIds)
            throws RemoteException, AlraNoException;

    int changeInstancesDueDate(java.util.Collection<java.math.BigDecimal> instanceIds, java.util.Calendar date)
            throws RemoteException, AlraNoException;

    Collection<BPDInstanceStatus> getInstanceStatuses()
            throws RemoteException, AlraNoException;

    Collection<Task> getSpecialTasks(BigDecimal instanceid, ColumnSorter columnSorter)
            throws RemoteException, AlraNoException;

    void addComment(BigDecimal instanceid, String comment)
            throws RemoteException, AlraNoException;

    /**
     * sendto is a String rather than a user or role id.
     */
    void addHelpRequest(BigDecimal instanceid, String sendto, String description)
            throws RemoteException, AlraNoException;

    /**
     * Replying and ignoring both take the help request id, not the instance id that addHelpRequest
     * takes.
     */
    void replyHelpRequest(BigDecimal helprequestid, String description)
            throws RemoteException, AlraNoException;

    void ignoreHelpRequest(BigDecimal helprequestid, String description)
            throws RemoteException, AlraNoException;

    void createDocument(Document document)
            throws RemoteException, AlraNoException;

    void createDocumentVersion(Document document)
            throws RemoteException, AlraNoException;

    void updateDocument(Document document)
            throws RemoteException, AlraNoException;

    /**
     * Takes a parentId, while getDocumentById takes a documentId.
     */
    void deleteDocument(BigDecimal parentId)
            throws RemoteException, AlraNoException;

    Document getDocumentById(BigDecimal documentId)
            throws RemoteException, AlraNoException;

    Collection<DocumentShell> getDocumentsByBPDInstanceId(BigDecimal bpdInstanceId)
            throws RemoteException, AlraNoException;

    Collection<DocumentShell> getDocumentVersionsByBPDInstanceId(BigDecimal parentId)
            throws RemoteException, AlraNoException;

    Collection<DocumentShell> getDocumentVersions(BigDecimal parentDocId)
            throws RemoteException, AlraNoException;

    /**
     * Two booleans go with the String-to-String properties map, one named for properties and one
     * for documents, so callers must pass both explicitly.
     */
    Collection<DocumentShell> getDocumentsByProperties(BigDecimal bpdInstanceId, Map<String, String> properties, boolean matchAllProperties, boolean matchAllDocuments)
            throws RemoteException, AlraNoException;
}
