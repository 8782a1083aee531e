/*
 * Exercises the process API delegate against the shared server from StandInTestSupport: instance
 * lifecycle calls, comments and help requests, and document creation, versioning, update and
 * deletion. The checks read state back through the search delegate or through the delegate's
 * getters, so they verify what the server stored rather than what a call returned. Both delegates
 * are built in the constructor from the same provider URL, and the first call to providerUrl
 * starts the shared server.
 */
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
    private final ProcessAPIFacadeDelegateDefault delegate;
    private final SearchAPIFacadeDelegateDefault search;

    public ProcessAPIFacadeDelegateTest() throws Exception {
        delegate = new ProcessAPIFacadeDelegateDefault(providerUrl());
        search = new SearchAPIFacadeDelegateDefault(providerUrl());
    }

    /** @return "status narrative userId/groupId" of the task, as the server has it */
    private String describe(Task task) throws Exception {
        // Refetches the task by id so the description reflects the server's current state rather
        // than the snapshot in the list that was passed in.
        task = search.findTaskById(BigDecimal.valueOf(task.getTaskID()));
        return task.getStatus() + " " + task.getNarrative() + " " + task.getUserID() + "/" + task.getGroupID();
    }

    @Test
    public void changesAnInstanceAndAddsCommentsAndHelpRequestsToIt() throws Exception {
        BigDecimal instanceId = startProcess(LOAN_APPROVAL, null);
        delegate.suspendInstance(instanceId);
        assertEquals("Suspended", search.findBPDInstanceById(instanceId).getStatus());
        delegate.resumeInstance(instanceId);
        Calendar due = Calendar.getInstance();
        // Compared through getTime(), so the server has to keep the due date to the millisecond.
        delegate.changeInstanceDueDate(instanceId, due);
        assertEquals(due.getTime(), search.findBPDInstanceById(instanceId).getDueDate());
        delegate.addComment(instanceId, "Fine");
        delegate.addHelpRequest(instanceId, "bob", "Amount?");
        delegate.addHelpRequest(instanceId, "Clerks", "Who?");
        // Tasks come oldest first, so indexes 1 to 3 are the comment, the help request to bob and
        // the one to Clerks, in the order they were added.
        List<Task> tasks = tasks(instanceId);
        assertEquals("63 Fine 0/0", describe(tasks.get(1)));
        delegate.replyHelpRequest(BigDecimal.valueOf(tasks.get(2).getTaskID()), "Right");
        delegate.ignoreHelpRequest(BigDecimal.valueOf(tasks.get(3).getTaskID()), "Not us");
        // After the reply the user part is 2, bob, and after ignoring, the group part is 12,
        // Clerks, matching who each request was addressed to.
        assertEquals("65 Right 2/0", describe(tasks.get(2)));
        assertEquals("66 Not us 0/12", describe(tasks.get(3)));
        // The count of three matches the comment and the two help requests added above.
        assertEquals(3, delegate.getSpecialTasks(instanceId, new ColumnSorter("taskId", true)).size());
        delegate.abortInstance(instanceId);
        assertEquals("Terminated", search.findBPDInstanceById(instanceId).getStatus());
    }

    /**
     * Builds a document whose content is the bytes of its name and which carries one property,
     * type=contract, that getDocumentsByProperties matches on.
     */
    private static Document document(BigDecimal instanceId, String name) {
        Document document = new Document();
        document.setBpdInstanceId(instanceId);
        document.setName(name);
        document.setContent(name.getBytes());
        document.setProperties(Map.of("type", "contract"));
        return document;
    }

    private static List<String> names(Collection<? extends DocumentShell> documents) {
        // Renders each document as its name, " v" and its version, for example "A2 v2", so lists
        // compare as plain strings.
        return documents.stream().map(document -> document.getName() + " v" + document.getVersion()).toList();
    }

    @Test
    public void createsVersionsFindsUpdatesAndDeletesDocuments() throws Exception {
        BigDecimal instanceId = startProcess(LOAN_APPROVAL, null);
        delegate.createDocument(document(instanceId, "A1"));
        // The instance holds only A1 at this point, so the first element is that document.
        DocumentShell a1 = delegate.getDocumentsByBPDInstanceId(instanceId).iterator().next();
        Document stored = delegate.getDocumentById(a1.getId());
        // The author is alice because she is the current user of the seeded server.
        assertEquals("A1 by alice", stored.getName() + " by " + stored.getAuthor());
        assertArrayEquals("A1".getBytes(), stored.getContent());
        // The version has a null instance id; it is tied to A1 through its parent document id.
        Document version = document(null, "A2");
        version.setParentDocumentId(a1.getId());
        delegate.createDocumentVersion(version);
        // Versions are numbered from 1 in creation order, and both lookups, by document and by
        // instance, list them oldest first.
        assertEquals(List.of("A1 v1", "A2 v2"), names(delegate.getDocumentVersions(a1.getId())));
        assertEquals(List.of("A1 v1", "A2 v2"), names(delegate.getDocumentVersionsByBPDInstanceId(instanceId)));
        // Both versions carry type=contract, yet with these two flags only the newer version A2 v2
        // comes back.
        assertEquals(List.of("A2 v2"), names(delegate.getDocumentsByProperties(instanceId, Map.of("type", "contract"), true, false)));
        Document update = document(null, "A1 updated");
        // Setting A1's id makes updateDocument change that document instead of creating a new one.
        update.setId(a1.getId());
        delegate.updateDocument(update);
        assertEquals("A1 updated", delegate.getDocumentById(a1.getId()).getName());
        // After deleting A1 the instance lists no documents at all, so the version made from it is
        // gone too.
        delegate.deleteDocument(a1.getId());
        assertEquals(List.of(), names(delegate.getDocumentsByBPDInstanceId(instanceId)));
    }

}
