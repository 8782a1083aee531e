package com.alvilin.client.delegate;

import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Task;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.*;

import static com.alvilin.client.delegate.StandInTestSupport.*;
import static org.junit.Assert.*;

public class ProcessAPIFacadeDelegateTest {
    private static final BigDecimal UNKNOWN = BigDecimal.valueOf(999999);
    private final ProcessAPIFacadeDelegateDefault delegate;
    private final SearchAPIFacadeDelegateDefault search;

    public ProcessAPIFacadeDelegateTest() throws Exception {
        delegate = new ProcessAPIFacadeDelegateDefault(providerUrl());
        search = new SearchAPIFacadeDelegateDefault(providerUrl());
    }

    private static BigDecimal newInstance() throws Exception {
        return startProcess(LOAN_APPROVAL, null);
    }

    private static List<BigDecimal> ids(Collection<Task> tasks) {
        return tasks.stream().map(task -> BigDecimal.valueOf(task.getTaskID())).toList();
    }

    /** @return "status narrative userId/groupId" of the task, as the server has it */
    private String describe(BigDecimal taskId) throws Exception {
        Task task = search.findTaskById(taskId);
        return task.getStatus() + " " + task.getNarrative() + " " + task.getUserID() + "/" + task.getGroupID();
    }

    @Test
    public void suspendsResumesAndAbortsAnInstance() throws Exception {
        BigDecimal instanceId = newInstance();
        delegate.suspendInstance(instanceId);
        assertEquals("Suspended", search.findBPDInstanceById(instanceId).getStatus());
        delegate.resumeInstance(instanceId);
        assertEquals("Active", search.findBPDInstanceById(instanceId).getStatus());
        delegate.abortInstance(instanceId);
        assertEquals("Terminated", search.findBPDInstanceById(instanceId).getStatus());
    }

    @Test
    public void bulkFormsCountTheInstancesTheyChange() throws Exception {
        List<BigDecimal> both = List.of(newInstance(), newInstance());
        delegate.suspendInstance(both.get(0));
        assertEquals(1, delegate.suspendInstances(both));
        assertEquals(2, delegate.resumeInstances(both));
        assertEquals(2, delegate.abortInstances(both));
        assertEquals(0, delegate.resumeInstances(both));
    }

    @Test
    public void changesDueDates() throws Exception {
        BigDecimal instanceId = newInstance();
        Calendar due = Calendar.getInstance();
        delegate.changeInstanceDueDate(instanceId, due);
        assertEquals(due.getTime(), search.findBPDInstanceById(instanceId).getDueDate());
        assertEquals(1, delegate.changeInstancesDueDate(List.of(instanceId, newInstance()), due));
    }

    @Test
    public void addsACommentAndHelpRequestsAndRepliesToOneAndIgnoresAnother() throws Exception {
        BigDecimal instanceId = newInstance();
        delegate.addComment(instanceId, "Fine");
        delegate.addHelpRequest(instanceId, "bob", "Amount?");
        delegate.addHelpRequest(instanceId, "Clerks", "Who?");
        List<BigDecimal> ids = ids(tasks(instanceId));
        assertEquals("63 Fine 0/0", describe(ids.get(1)));
        assertEquals("62 Amount? 2/0", describe(ids.get(2)));
        assertEquals("62 Who? 0/12", describe(ids.get(3)));
        delegate.replyHelpRequest(ids.get(2), "Right");
        delegate.ignoreHelpRequest(ids.get(3), "Not us");
        assertEquals("65 Right 2/0", describe(ids.get(2)));
        assertEquals("66 Not us 0/12", describe(ids.get(3)));
    }

    @Test
    public void specialTasksAreTheInstancesCommentsAndHelpRequestsSortedByColumn() throws Exception {
        BigDecimal instanceId = newInstance();
        delegate.addComment(instanceId, "b comment");
        delegate.addHelpRequest(instanceId, "bob", "a help request");
        List<BigDecimal> ids = ids(tasks(instanceId));
        List<BigDecimal> helpThenComment = List.of(ids.get(2), ids.get(1));
        assertEquals(helpThenComment, ids(delegate.getSpecialTasks(instanceId, new ColumnSorter("taskId", false))));
        assertEquals(helpThenComment, ids(delegate.getSpecialTasks(instanceId, new ColumnSorter("taskNarrative", true))));
    }

    private static Document document(BigDecimal instanceId, String name, Map<String, String> properties) {
        Document document = new Document();
        document.setBpdInstanceId(instanceId);
        document.setName(name);
        document.setContent(name.getBytes());
        document.setProperties(properties);
        return document;
    }

    /** @return a new instance with documents A (versions A1: contract draft, A2: contract final) and B1 (invoice draft) */
    private BigDecimal instanceWithDocuments() throws Exception {
        BigDecimal instanceId = newInstance();
        delegate.createDocument(document(instanceId, "A1", Map.of("type", "contract", "state", "draft")));
        Document version = document(null, "A2", Map.of("type", "contract", "state", "final"));
        version.setParentDocumentId(delegate.getDocumentsByBPDInstanceId(instanceId).iterator().next().getId());
        delegate.createDocumentVersion(version);
        delegate.createDocument(document(instanceId, "B1", Map.of("type", "invoice", "state", "draft")));
        return instanceId;
    }

    private static List<String> names(Collection<? extends DocumentShell> documents) {
        return documents.stream().map(document -> document.getName() + " v" + document.getVersion()).toList();
    }

    @Test
    public void createsADocumentAndGetsItById() throws Exception {
        DocumentShell a1 = delegate.getDocumentVersionsByBPDInstanceId(instanceWithDocuments()).iterator().next();
        Document stored = delegate.getDocumentById(a1.getId());
        assertEquals("A1 by alice", stored.getName() + " by " + stored.getAuthor());
        assertArrayEquals("A1".getBytes(), stored.getContent());
    }

    @Test
    public void newVersionsJoinTheVersionsOfTheirDocument() throws Exception {
        DocumentShell a2 = delegate.getDocumentsByBPDInstanceId(instanceWithDocuments()).iterator().next();
        assertEquals(List.of("A1 v1", "A2 v2"), names(delegate.getDocumentVersions(a2.getParentDocumentId())));
    }

    @Test
    public void updateReplacesTheDocumentKeepingIdParentAndVersion() throws Exception {
        BigDecimal instanceId = instanceWithDocuments();
        Document update = document(null, "A1 updated", Map.of());
        update.setId(delegate.getDocumentVersionsByBPDInstanceId(instanceId).iterator().next().getId());
        update.setParentDocumentId(UNKNOWN);
        update.setVersion(7);
        delegate.updateDocument(update);
        assertEquals(List.of("A1 updated v1", "A2 v2", "B1 v1"), names(delegate.getDocumentVersionsByBPDInstanceId(instanceId)));
    }

    @Test
    public void documentsOfAnInstanceAreTheNewestVersionsOrAllOfThem() throws Exception {
        BigDecimal instanceId = instanceWithDocuments();
        delegate.createDocument(document(newInstance(), "elsewhere", Map.of()));
        assertEquals(List.of("A2 v2", "B1 v1"), names(delegate.getDocumentsByBPDInstanceId(instanceId)));
        assertEquals(List.of("A1 v1", "A2 v2", "B1 v1"), names(delegate.getDocumentVersionsByBPDInstanceId(instanceId)));
    }

    @Test
    public void documentsByPropertiesMatchAllOrAnyInAllVersionsOrTheNewest() throws Exception {
        BigDecimal instanceId = instanceWithDocuments();
        Map<String, String> properties = Map.of("type", "contract", "state", "draft");
        assertEquals(List.of("A1 v1"), names(delegate.getDocumentsByProperties(instanceId, properties, true, true)));
        assertEquals(List.of(), names(delegate.getDocumentsByProperties(instanceId, properties, true, false)));
        assertEquals(List.of("A2 v2", "B1 v1"), names(delegate.getDocumentsByProperties(instanceId, properties, false, false)));
        assertEquals(List.of("A1 v1", "A2 v2", "B1 v1"), names(delegate.getDocumentsByProperties(instanceId, properties, false, true)));
    }

    @Test
    public void deleteRemovesEveryVersionOfTheDocument() throws Exception {
        BigDecimal instanceId = instanceWithDocuments();
        delegate.deleteDocument(delegate.getDocumentsByBPDInstanceId(instanceId).iterator().next().getParentDocumentId());
        assertEquals(List.of("B1 v1"), names(delegate.getDocumentVersionsByBPDInstanceId(instanceId)));
    }

}
