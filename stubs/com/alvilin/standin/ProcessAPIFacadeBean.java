/*
 * Stand-in for the process server (not rebuilt): its ProcessAPIFacadeInterface bean.
 */
package com.alvilin.standin;

import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;
import com.alvilin.psapi.data.BPDInstanceStatus;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Task;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;
import com.alvilin.server.ejb.psapi.ProcessAPIFacadeInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Instances: abort (an active or suspended one), suspend (an active one), resume (a suspended one),
 * due dates; the bulk forms look up every instance first, skip those a single form would refuse and
 * return how many changed. Comments and help requests are tasks of the instance with a special
 * status. Documents: the versions of a document share the id of the first as parent document id.
 */
public class ProcessAPIFacadeBean extends StandInBean implements ProcessAPIFacadeInterface {
    private static final Comparator<Document> BY_FAMILY_AND_VERSION = new Comparator<Document>() {
        public int compare(Document d1, Document d2) {
            int result = d1.getParentDocumentId().compareTo(d2.getParentDocumentId());
            return result != 0 ? result : Integer.compare(d1.getVersion(), d2.getVersion());
        }
    };

    public ProcessAPIFacadeBean(StandInStore store) {
        super(store);
    }

    public void abortInstance(BigDecimal instanceId) throws AlraNoException {
        change(instanceId, StandInStore.INSTANCE_TERMINATED, StandInStore.INSTANCE_ACTIVE, StandInStore.INSTANCE_SUSPENDED);
    }

    public void suspendInstance(BigDecimal instanceId) throws AlraNoException {
        change(instanceId, StandInStore.INSTANCE_SUSPENDED, StandInStore.INSTANCE_ACTIVE);
    }

    public void resumeInstance(BigDecimal instanceId) throws AlraNoException {
        change(instanceId, StandInStore.INSTANCE_ACTIVE, StandInStore.INSTANCE_SUSPENDED);
    }

    public void changeInstanceDueDate(BigDecimal instanceId, Calendar date) throws AlraNoException {
        setDueDate(store.instance(instanceId), date);
    }

    public int abortInstances(Collection<BigDecimal> instanceIds) throws AlraNoException {
        return changeAll(instanceIds, StandInStore.INSTANCE_TERMINATED, StandInStore.INSTANCE_ACTIVE, StandInStore.INSTANCE_SUSPENDED);
    }

    public int suspendInstances(Collection<BigDecimal> instanceIds) throws AlraNoException {
        return changeAll(instanceIds, StandInStore.INSTANCE_SUSPENDED, StandInStore.INSTANCE_ACTIVE);
    }

    public int resumeInstances(Collection<BigDecimal> instanceIds) throws AlraNoException {
        return changeAll(instanceIds, StandInStore.INSTANCE_ACTIVE, StandInStore.INSTANCE_SUSPENDED);
    }

    public int changeInstancesDueDate(Collection<BigDecimal> instanceIds, Calendar date) throws AlraNoException {
        int changed = 0;
        for (StandInStore.Instance instance : instances(instanceIds)) {
            changed += setDueDate(instance, date) ? 1 : 0;
        }
        return changed;
    }

    public Collection<BPDInstanceStatus> getInstanceStatuses() throws AlraNoException {
        return new ArrayList<BPDInstanceStatus>(store.instanceStatuses);
    }

    /** @return the instance's tasks with a special status, sorted on the sorter's search row key, nulls last */
    public Collection<Task> getSpecialTasks(BigDecimal instanceId, ColumnSorter columnSorter) throws AlraNoException {
        List<String> special = Arrays.asList(Task.getSpecialStatuses());
        List<Task> result = new ArrayList<Task>();
        for (Task task : store.tasksOf(store.instance(instanceId))) {
            if (special.contains(task.getStatus())) {
                result.add(task);
            }
        }
        return SearchAPIFacadeBean.sortedTasks(new StandInSearch(store), result, columnSorter, 0, Integer.MAX_VALUE);
    }

    public void addComment(BigDecimal instanceId, String comment) throws AlraNoException {
        StandInStore.Instance instance = store.instance(instanceId);
        sentByCurrentUser(store.newTask(instance, Task.TASK_STATUS_COMMENT, "Comment on " + instance.name)).setNarrative(comment);
    }

    /** Makes a help request for the user named sendTo or else the group of that name. */
    public void addHelpRequest(BigDecimal instanceId, String sendTo, String description) throws AlraNoException {
        StandInStore.Instance instance = store.instance(instanceId);
        User user = null;
        UserGroup group = null;
        for (User candidate : store.users.values()) {
            if (candidate.getUserName().equals(sendTo)) {
                user = candidate;
            }
        }
        for (UserGroup candidate : store.groups.values()) {
            if (user == null && candidate.getName().equals(sendTo)) {
                group = candidate;
            }
        }
        if (user == null && group == null) {
            throw StandInStore.unknown("user or group", sendTo);
        }
        Task task = sentByCurrentUser(store.newTask(instance, Task.TASK_STATUS_HELP_REQUEST, "Help request on " + instance.name));
        task.setNarrative(description);
        if (user != null) {
            store.assign(task, user.getId());
        } else {
            task.setGroupID(group.getId().longValue());
        }
    }

    public void replyHelpRequest(BigDecimal helpRequestId, String description) throws AlraNoException {
        answer(helpRequestId, Task.TASK_STATUS_ANSWERED_HELP_REQUEST, description);
    }

    public void ignoreHelpRequest(BigDecimal helpRequestId, String description) throws AlraNoException {
        answer(helpRequestId, Task.TASK_STATUS_IGNORED_HELP_REQUEST, description);
    }

    /** Stores the document as the first version of a new document of its instance. */
    public void createDocument(Document document) throws AlraNoException {
        StandInStore.Instance instance = store.instance(document == null ? null : document.getBpdInstanceId());
        document.setParentDocumentId(null);
        store.storeDocument(document, instance.id, currentUserName());
    }

    /** Stores the document as the next version of the document its parent document id names. */
    public void createDocumentVersion(Document document) throws AlraNoException {
        Document first = family(document == null ? null : document.getParentDocumentId()).get(0);
        document.setParentDocumentId(first.getParentDocumentId());
        store.storeDocument(document, first.getBpdInstanceId(), currentUserName());
    }

    /** Replaces the stored document of the document's id, keeping its id, parent, version and instance. */
    public void updateDocument(Document document) throws AlraNoException {
        Document stored = store.document(document == null ? null : document.getId());
        document.setId(stored.getId());
        document.setParentDocumentId(stored.getParentDocumentId());
        document.setVersion(stored.getVersion());
        document.setBpdInstanceId(stored.getBpdInstanceId());
        document.setAuthor(currentUserName());
        document.setDate(new Date());
        store.documents.put(stored.getId(), document);
    }

    /** Deletes every version of the document. */
    public void deleteDocument(BigDecimal parentId) throws AlraNoException {
        for (Document document : family(parentId)) {
            store.documents.remove(document.getId());
        }
    }

    public Document getDocumentById(BigDecimal documentId) throws AlraNoException {
        return store.document(documentId);
    }

    /** @return the newest version of each document of the instance */
    public Collection<DocumentShell> getDocumentsByBPDInstanceId(BigDecimal bpdInstanceId) throws AlraNoException {
        return new ArrayList<DocumentShell>(newest(documentsOf(bpdInstanceId)));
    }

    /** @return every version of every document of the instance */
    public Collection<DocumentShell> getDocumentVersionsByBPDInstanceId(BigDecimal bpdInstanceId) throws AlraNoException {
        return new ArrayList<DocumentShell>(documentsOf(bpdInstanceId));
    }

    public Collection<DocumentShell> getDocumentVersions(BigDecimal parentDocId) throws AlraNoException {
        return new ArrayList<DocumentShell>(family(parentDocId));
    }

    /**
     * @return the documents of the instance (every version, or the newest of each document) whose
     *         properties have all (or any) of the given values; no properties match every document
     */
    public Collection<DocumentShell> getDocumentsByProperties(BigDecimal bpdInstanceId, Map<String, String> properties,
            boolean matchAllProperties, boolean matchAllDocuments) throws AlraNoException {
        List<Document> candidates = documentsOf(bpdInstanceId);
        List<DocumentShell> result = new ArrayList<DocumentShell>();
        for (Document document : matchAllDocuments ? candidates : newest(candidates)) {
            if (properties == null || properties.isEmpty() || matches(document.getProperties(), properties, matchAllProperties)) {
                result.add(document);
            }
        }
        return result;
    }

    private void change(BigDecimal instanceId, String status, String... from) throws AlraNoException {
        StandInStore.Instance instance = store.instance(instanceId);
        if (!move(instance, status, from)) {
            throw new AlraNoException("Instance " + instance.id + " is " + store.statusName(instance.status)
                    + ": it cannot become " + store.statusName(status));
        }
    }

    private int changeAll(Collection<BigDecimal> instanceIds, String status, String... from) throws AlraNoException {
        int changed = 0;
        for (StandInStore.Instance instance : instances(instanceIds)) {
            changed += move(instance, status, from) ? 1 : 0;
        }
        return changed;
    }

    /** Gives the instance the status when it has one of the from statuses; true when it did. */
    private static boolean move(StandInStore.Instance instance, String status, String... from) {
        if (!Arrays.asList(from).contains(instance.status)) {
            return false;
        }
        instance.status = status;
        instance.modifyDate = new Date();
        return true;
    }

    /** @return every instance of the ids, looked up before anything changes */
    private List<StandInStore.Instance> instances(Collection<BigDecimal> instanceIds) throws AlraNoException {
        List<StandInStore.Instance> result = new ArrayList<StandInStore.Instance>();
        if (instanceIds != null) {
            for (Object id : instanceIds) {
                if (!(id instanceof BigDecimal)) {
                    throw StandInStore.unknown("BPD instance id", id);
                }
                result.add(store.instance((BigDecimal) id));
            }
        }
        return result;
    }

    private static boolean setDueDate(StandInStore.Instance instance, Calendar date) {
        Date dueDate = date == null ? null : date.getTime();
        if (Objects.equals(instance.dueDate, dueDate)) {
            return false;
        }
        instance.dueDate = dueDate;
        instance.modifyDate = new Date();
        return true;
    }

    private Task sentByCurrentUser(Task task) throws AlraNoException {
        User user = store.user(store.getCurrentUserId());
        task.setRcvdFrom(user.getId().longValue());
        task.setRcvdFromName(user.getUserName());
        return task;
    }

    private void answer(BigDecimal helpRequestId, String status, String description) throws AlraNoException {
        Task task = store.task(helpRequestId);
        if (!Task.TASK_STATUS_HELP_REQUEST.equals(task.getStatus())) {
            throw new AlraNoException("Task " + task.getTaskID() + " is not an open help request but " + task.getStatusCodeName());
        }
        store.setStatus(task, status);
        task.setNarrative(description);
        store.instance(BigDecimal.valueOf(task.getbpdInstanceID())).modifyDate = new Date();
    }

    private String currentUserName() throws AlraNoException {
        return store.user(store.getCurrentUserId()).getUserName();
    }

    /** @return the versions of the document, oldest first */
    private List<Document> family(BigDecimal parentId) throws AlraNoException {
        List<Document> result = new ArrayList<Document>();
        for (Document document : store.documents.values()) {
            if (parentId != null && document.getParentDocumentId().compareTo(parentId) == 0) {
                result.add(document);
            }
        }
        if (result.isEmpty()) {
            throw StandInStore.unknown("parent document id", parentId);
        }
        Collections.sort(result, BY_FAMILY_AND_VERSION);
        return result;
    }

    /** @return every version of every document of the instance, by document and version */
    private List<Document> documentsOf(BigDecimal instanceId) throws AlraNoException {
        StandInStore.Instance instance = store.instance(instanceId);
        List<Document> result = new ArrayList<Document>();
        for (Document document : store.documents.values()) {
            if (document.getBpdInstanceId() != null && document.getBpdInstanceId().compareTo(instance.id) == 0) {
                result.add(document);
            }
        }
        Collections.sort(result, BY_FAMILY_AND_VERSION);
        return result;
    }

    /** @return the newest version of each document among the documents, sorted by document and version */
    private static List<Document> newest(List<Document> documents) {
        Map<BigDecimal, Document> newest = new LinkedHashMap<BigDecimal, Document>();
        for (Document document : documents) {
            Document other = newest.get(document.getParentDocumentId());
            if (other == null || other.getVersion() < document.getVersion()) {
                newest.put(document.getParentDocumentId(), document);
            }
        }
        return new ArrayList<Document>(newest.values());
    }

    /** @return true when the document has all (or, not matchAll, any) of the properties' values */
    private static boolean matches(Map<String, String> actual, Map<String, String> properties, boolean matchAll) {
        for (Map.Entry<String, String> property : properties.entrySet()) {
            boolean match = actual != null && actual.containsKey(property.getKey())
                    && Objects.equals(actual.get(property.getKey()), property.getValue());
            if (match != matchAll) {
                return match;
            }
        }
        return matchAll;
    }
}
