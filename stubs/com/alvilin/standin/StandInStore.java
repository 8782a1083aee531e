/*
 * Stand-in for the process server (not rebuilt): the in-memory store that its beans share.
 */
package com.alvilin.standin;

import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.BPDInstanceStatus;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.Priority;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.Task;
import com.alvilin.psapi.data.TaskStatus;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plain maps, seeded small: users, groups and their memberships, two BPDs with their activities
 * and searchable business data, the priorities and the statuses. Instances, tasks, documents,
 * forms and saved searches are made through the API. Every method is called under the store's lock.
 */
public class StandInStore {
    public static final String INSTANCE_ACTIVE = "1";
    public static final String INSTANCE_TERMINATED = "4";
    public static final String INSTANCE_SUSPENDED = "6";

    /** An activity of a BPD: where its tasks go, and the milestone it belongs to. */
    public static class Activity {
        public final String flowObjectId;
        public final String name;
        public final String milestone;
        public final BigDecimal groupId;
        public final BigDecimal externalActivityId;

        Activity(String flowObjectId, String name, String milestone, BigDecimal groupId, BigDecimal externalActivityId) {
            this.flowObjectId = flowObjectId;
            this.name = name;
            this.milestone = milestone;
            this.groupId = groupId;
            this.externalActivityId = externalActivityId;
        }
    }

    /** A BPD: its activities in order and its searchable business data (name to type name). */
    public static class Bpd {
        public final BigDecimal id;
        public final String name;
        public final List<Activity> activities;
        public final List<String[]> businessData;

        Bpd(BigDecimal id, String name, List<Activity> activities, List<String[]> businessData) {
            this.id = id;
            this.name = name;
            this.activities = activities;
            this.businessData = businessData;
        }
    }

    /** A process instance. */
    public static class Instance {
        public final BigDecimal id;
        public final Bpd bpd;
        public final String name;
        public final Date createDate = new Date();
        public Date modifyDate = createDate;
        public Date dueDate;
        public String status = INSTANCE_ACTIVE;
        public final Map<String, Object> variables = new LinkedHashMap<String, Object>();
        public String sharepointSiteUrl;

        Instance(BigDecimal id, Bpd bpd, String name) {
            this.id = id;
            this.bpd = bpd;
            this.name = name;
        }
    }

    public final Map<BigDecimal, User> users = new LinkedHashMap<BigDecimal, User>();
    public final Map<BigDecimal, UserGroup> groups = new LinkedHashMap<BigDecimal, UserGroup>();
    public final Map<BigDecimal, Set<BigDecimal>> members = new HashMap<BigDecimal, Set<BigDecimal>>();
    public final Map<BigDecimal, Bpd> bpds = new LinkedHashMap<BigDecimal, Bpd>();
    public final Map<String, BusinessDataType> customTypes = new HashMap<String, BusinessDataType>();
    public final List<Priority> priorities = new ArrayList<Priority>();
    public final List<TaskStatus> taskStatuses = new ArrayList<TaskStatus>();
    public final List<BPDInstanceStatus> instanceStatuses = new ArrayList<BPDInstanceStatus>();
    public final Map<BigDecimal, Instance> instances = new LinkedHashMap<BigDecimal, Instance>();
    public final Map<BigDecimal, Task> tasks = new LinkedHashMap<BigDecimal, Task>();
    public final Map<BigDecimal, SavedSearch> savedSearches = new LinkedHashMap<BigDecimal, SavedSearch>();
    public final Map<BigDecimal, Document> documents = new LinkedHashMap<BigDecimal, Document>();
    public final Map<BigDecimal, InfoPathForm> forms = new LinkedHashMap<BigDecimal, InfoPathForm>();
    public final Map<String, List<String>> discussionThreads = new HashMap<String, List<String>>();

    private long nextId = 1000;
    private BigDecimal currentUserId;

    public StandInStore(String currentUserName) throws AlraNoException {
        user(1, "alice", "Alice Archer");
        user(2, "bob", "Bob Baker");
        user(3, "carol", "Carol Cooper");
        group(11, "Managers", "Loan Managers", 1, 2);
        group(12, "Clerks", "Office Clerks", 3);

        bpd(101, "Loan Approval", Arrays.asList(
                new Activity("review", "Review Application", "Review", big(11), big(501)),
                new Activity("approve", "Approve Loan", "Decision", big(11), big(502)),
                new Activity("notify", "Notify Customer", "Decision", big(12), big(503))),
                "customerName", "String", "amount", "Money", "approved", "Boolean", "applied", "Date");
        bpd(102, "Hiring", Arrays.asList(
                new Activity("screen", "Screen Candidate", "Screening", big(12), big(511)),
                new Activity("interview", "Interview Candidate", "Interviewing", big(11), big(512))),
                "candidateName", "String", "rating", "Integer", "rating", "String");
        customTypes.put("Money", new BusinessDataType(BusinessDataType.DECIMAL, "Money"));

        String[] priorityNames = {"Highest", "High", "Normal", "Low", "Lowest"};
        for (int i = 0; i < priorityNames.length; i++) {
            priorities.add(new Priority(big(i + 1), priorityNames[i], i + 1));
        }
        String[][] statuses = {
            {Task.TASK_STATUS_NEW, Task.TASK_STATUS_NAME_NEW}, {Task.TASK_STATUS_RECEIVED, Task.TASK_STATUS_NAME_RECEIVED},
            {Task.TASK_STATUS_REPLIED, Task.TASK_STATUS_NAME_REPLIED}, {Task.TASK_STATUS_FORWARDED, Task.TASK_STATUS_NAME_FORWARDED},
            {Task.TASK_STATUS_SENT, Task.TASK_STATUS_NAME_SENT}, {Task.TASK_STATUS_ACTIONED, Task.TASK_STATUS_NAME_ACTIONED},
            {Task.TASK_STATUS_CLOSED, Task.TASK_STATUS_NAME_CLOSED}, {Task.TASK_STATUS_SPECIAL, Task.TASK_STATUS_NAME_SPECIAL},
            {Task.TASK_STATUS_DELETED, Task.TASK_STATUS_NAME_DELETED}, {Task.TASK_STATUS_ALERT, Task.TASK_STATUS_NAME_ALERT},
            {Task.TASK_STATUS_HELP_REQUEST, Task.TASK_STATUS_NAME_HELP_REQUEST}, {Task.TASK_STATUS_COMMENT, Task.TASK_STATUS_NAME_COMMENT},
            {Task.TASK_STATUS_ANSWERED_HELP_REQUEST, Task.TASK_STATUS_NAME_ANSWERED_HELP_REQUEST},
            {Task.TASK_STATUS_IGNORED_HELP_REQUEST, Task.TASK_STATUS_NAME_IGNORED_HELP_REQUEST},
            {Task.TASK_STATUS_FOLLOWED, Task.TASK_STATUS_NAME_FOLLOWED}};
        for (String[] status : statuses) {
            taskStatuses.add(new TaskStatus(status[0], status[1], status[1].replace('_', ' ')));
        }
        String[] instanceStatusNames = {"Active", "Completed", "Failed", "Terminated", "Did_not_Start", "Suspended"};
        for (int i = 0; i < instanceStatusNames.length; i++) {
            instanceStatuses.add(new BPDInstanceStatus(String.valueOf(i + 1), instanceStatusNames[i], instanceStatusNames[i].replace('_', ' ')));
        }

        Reference<POType.TWClass> customerClassRef = new Reference<POType.TWClass>(ID.get(POType.TWClass, big(201)));
        TWClassFactory.getInstance().register(new TWClass("Customer", customerClassRef, Arrays.asList(
                new TWClassProperty("name", TWClassFactory.STRING_REF),
                new TWClassProperty("age", TWClassFactory.INTEGER_REF),
                new TWClassProperty("since", TWClassFactory.DATE_REF))));

        currentUserId = users.keySet().iterator().next();
        if (currentUserName != null) {
            currentUserId = userByName(currentUserName).getId();
        }
    }

    private static BigDecimal big(long value) {
        return BigDecimal.valueOf(value);
    }

    private void user(long id, String name, String fullName) {
        users.put(big(id), new User(big(id), name, fullName));
    }

    private void group(long id, String name, String displayName, long... userIds) {
        groups.put(big(id), new UserGroup(big(id), name, displayName));
        Set<BigDecimal> ids = new LinkedHashSet<BigDecimal>();
        for (long userId : userIds) {
            ids.add(big(userId));
        }
        members.put(big(id), ids);
    }

    private void bpd(long id, String name, List<Activity> activities, String... businessData) {
        List<String[]> data = new ArrayList<String[]>();
        for (int i = 0; i < businessData.length; i += 2) {
            data.add(new String[]{businessData[i], businessData[i + 1]});
        }
        bpds.put(big(id), new Bpd(big(id), name, activities, data));
    }

    public BigDecimal newId() {
        return big(nextId++);
    }

    public BigDecimal getCurrentUserId() {
        return currentUserId;
    }

    /** Makes the exception the stand-in answers a mistake with, naming what is wrong. */
    public static AlraNoException unknown(String what, Object key) {
        return new AlraNoException("Unknown " + what + ": " + key);
    }

    public User user(BigDecimal id) throws AlraNoException {
        User user = id == null ? null : users.get(id);
        if (user == null) {
            throw unknown("user id", id);
        }
        return user;
    }

    public User userByName(String name) throws AlraNoException {
        for (User user : users.values()) {
            if (user.getUserName().equals(name)) {
                return user;
            }
        }
        throw unknown("user", name);
    }

    public UserGroup group(BigDecimal id) throws AlraNoException {
        UserGroup group = id == null ? null : groups.get(id);
        if (group == null) {
            throw unknown("group id", id);
        }
        return group;
    }

    public UserGroup groupByName(String name) throws AlraNoException {
        for (UserGroup group : groups.values()) {
            if (group.getName().equals(name)) {
                return group;
            }
        }
        throw unknown("group", name);
    }

    /** @return the ids of the groups the user belongs to */
    public Set<BigDecimal> groupsOf(BigDecimal userId) {
        Set<BigDecimal> result = new LinkedHashSet<BigDecimal>();
        for (Map.Entry<BigDecimal, Set<BigDecimal>> entry : members.entrySet()) {
            if (entry.getValue().contains(userId)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public Bpd bpd(BigDecimal id) throws AlraNoException {
        Bpd bpd = id == null ? null : bpds.get(id);
        if (bpd == null) {
            throw unknown("BPD id", id);
        }
        return bpd;
    }

    public Bpd bpdByName(String name) throws AlraNoException {
        for (Bpd bpd : bpds.values()) {
            if (bpd.name.equals(name)) {
                return bpd;
            }
        }
        throw unknown("BPD", name);
    }

    public Activity activity(Bpd bpd, String flowObjectId) throws AlraNoException {
        for (Activity activity : bpd.activities) {
            if (activity.flowObjectId.equals(flowObjectId)) {
                return activity;
            }
        }
        throw unknown("activity of " + bpd.name, flowObjectId);
    }

    public Instance instance(BigDecimal id) throws AlraNoException {
        Instance instance = id == null ? null : instances.get(id);
        if (instance == null) {
            throw unknown("BPD instance id", id);
        }
        return instance;
    }

    public Task task(BigDecimal id) throws AlraNoException {
        Task task = id == null ? null : tasks.get(id);
        if (task == null) {
            throw unknown("task id", id);
        }
        return task;
    }

    public Priority priority(BigDecimal id) throws AlraNoException {
        for (Priority priority : priorities) {
            if (priority.getId().compareTo(id) == 0) {
                return priority;
            }
        }
        throw unknown("priority id", id);
    }

    public Document document(BigDecimal id) throws AlraNoException {
        Document document = id == null ? null : documents.get(id);
        if (document == null) {
            throw unknown("document id", id);
        }
        return document;
    }

    public BPDInstance toBPDInstance(Instance instance) {
        return new BPDInstance(instance.id, instance.name, instance.bpd.id, statusName(instance.status), instance.dueDate);
    }

    public String statusName(String instanceStatus) {
        for (BPDInstanceStatus status : instanceStatuses) {
            if (status.getId().equals(instanceStatus)) {
                return status.getName();
            }
        }
        return instanceStatus;
    }

    /** Starts an instance of the BPD with the variables as its business data, and its first task. */
    public Instance startInstance(Bpd bpd, Map<String, Object> variables) {
        BigDecimal id = newId();
        Instance instance = new Instance(id, bpd, bpd.name + ":" + id);
        if (variables != null) {
            instance.variables.putAll(variables);
        }
        instances.put(instance.id, instance);
        openTask(instance, bpd.activities.get(0));
        return instance;
    }

    /** Opens a new task of the instance at the activity, for the activity's group. */
    public Task openTask(Instance instance, Activity activity) {
        Task task = newTask(instance, Task.TASK_STATUS_NEW, activity.name + " of " + instance.name);
        task.setActivityName(activity.name);
        task.setCreatedByBpdIDFlowObjectID(activity.flowObjectId);
        task.setGroupID(activity.groupId.longValue());
        task.setAttachedExternalActivity(new Reference<POType.ExternalActivity>(ID.get(POType.ExternalActivity, activity.externalActivityId)));
        return task;
    }

    /** Makes a task of the instance with the status; it has the normal priority and nobody assigned. */
    public Task newTask(Instance instance, String status, String subject) {
        Task task = new Task();
        task.setTaskID(newId().longValue());
        task.setbpdInstanceID(instance.id.longValue());
        task.setCreatedByBpdID(instance.bpd.id.longValue());
        task.setSubject(subject);
        task.setRcvdDateTime(new Date());
        task.setDueDate(instance.dueDate);
        setStatus(task, status);
        setPriority(task, priorities.get(2));
        tasks.put(BigDecimal.valueOf(task.getTaskID()), task);
        instance.modifyDate = new Date();
        return task;
    }

    public void setStatus(Task task, String status) {
        task.setStatus(status);
        for (TaskStatus taskStatus : taskStatuses) {
            if (taskStatus.getId().equals(status)) {
                task.setStatusCodeName(taskStatus.getName());
            }
        }
        if (Task.TASK_STATUS_CLOSED.equals(status)) {
            task.setCloseDateTime(new Date());
        }
    }

    public void setPriority(Task task, Priority priority) {
        task.setPriorityID(priority.getId().longValue());
        task.setPriorityName(priority.getPriorityName());
    }

    /** Gives the task to a user (and keeps its group), or back to its group with a null user. */
    public void assign(Task task, BigDecimal userId) throws AlraNoException {
        task.setUserID(userId == null ? 0 : user(userId).getId().longValue());
        task.setTaskUserName(userId == null ? null : user(userId).getUserName());
    }

    /** @return true when the task is assigned to the user or, unassigned, to one of his groups */
    public boolean isTaskOf(Task task, BigDecimal userId) {
        if (task.getUserID() > 0) {
            return BigDecimal.valueOf(task.getUserID()).compareTo(userId) == 0;
        }
        return groupsOf(userId).contains(BigDecimal.valueOf(task.getGroupID()));
    }

    public List<Task> tasksOf(Instance instance) {
        List<Task> result = new ArrayList<Task>();
        for (Task task : tasks.values()) {
            if (task.getbpdInstanceID() == instance.id.longValue()) {
                result.add(task);
            }
        }
        return result;
    }

    /** @return true when the task is neither closed nor deleted */
    public static boolean isOpen(Task task) {
        return !Arrays.asList(Task.getClosedStatuses()).contains(task.getStatus());
    }

    /** Closes the task for the user and stores the variables on its instance. */
    public void completeTask(Task task, BigDecimal userId, Map<String, Object> variables) throws AlraNoException {
        if (!isOpen(task)) {
            throw new AlraNoException("Task " + task.getTaskID() + " is closed already");
        }
        User user = user(userId);
        Instance instance = instance(BigDecimal.valueOf(task.getbpdInstanceID()));
        if (variables != null) {
            instance.variables.putAll(variables);
        }
        task.setCloseBy(user.getId().longValue());
        task.setClosedByName(user.getUserName());
        setStatus(task, Task.TASK_STATUS_CLOSED);
        instance.modifyDate = new Date();
    }

    /** Stores a new document, a first version unless it names its parent document. */
    public Document storeDocument(Document document, BigDecimal instanceId, String author) {
        document.setId(newId());
        if (instanceId != null) {
            document.setBpdInstanceId(instanceId);
        }
        if (document.getParentDocumentId() == null) {
            document.setParentDocumentId(document.getId());
        }
        int version = 0;
        for (Document other : documents.values()) {
            if (other.getParentDocumentId().equals(document.getParentDocumentId())) {
                version = Math.max(version, other.getVersion());
            }
        }
        document.setVersion(version + 1);
        document.setAuthor(author);
        document.setDate(new Date());
        documents.put(document.getId(), document);
        return document;
    }
}
