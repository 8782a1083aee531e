/*
 * Shared string keys for search code: two object type names, property names for process instances,
 * tasks, documents and process definitions, and one search value. As interface fields they are
 * implicitly public, static and final, and an implementing class can use them without qualifying
 * them. Keys are matched as exact, case-sensitive text, so changing a value changes every lookup
 * that goes through the constant.
 */
package com.alvilin.psapi.data;

/**
 * Constants for dealing with Search related code
 */
public interface SearchConstants {

    // search object types
    public static final String OBJECT_TYPE_TASK = "Task";
    public static final String OBJECT_TYPE_INSTANCE = "Instance";

    // search object properties
    public static final String PROP_INSTANCE_NAME = "instanceName";
    /**
     * Several keys come in pairs, such as instanceStatus and instanceStatusRaw, or
     * instanceSnapshotId and instanceSnapshot. Each member of a pair is its own key, and nothing
     * here derives one from the other.
     */
    public static final String PROP_INSTANCE_ID = "instanceId";
    public static final String PROP_INSTANCE_STATUS = "instanceStatus";
    public static final String PROP_INSTANCE_STATUS_RAW = "instanceStatusRaw";
    public static final String PROP_INSTANCE_DUE_DATE = "instanceDueDate";
    public static final String PROP_INSTANCE_CREATE_DATE = "instanceCreateDate";
    public static final String PROP_INSTANCE_MODIFY_DATE = "instanceModifyDate";
    public static final String PROP_INSTANCE_BPD_REF = "bpdReference";
    public static final String PROP_INSTANCE_SNAPSHOT_ID = "instanceSnapshotId";
    public static final String PROP_INSTANCE_SNAPSHOT = "instanceSnapshot";
    public static final String PROP_INSTANCE_PROCESS_APP = "instanceProcessApp";

    /**
     * Most task keys start with "task", but the assignedTo keys and the bpd keys further down do
     * not, so a prefix test on "task" would miss them.
     */
    public static final String PROP_TASK_ID = "taskId";
    public static final String PROP_TASK_STATUS = "taskStatus";
    public static final String PROP_TASK_STATUS_RAW = "taskStatusRaw";
    public static final String PROP_TASK_DUE_DATE = "taskDueDate";
    public static final String PROP_TASK_PRIORITY = "taskPriority";
    public static final String PROP_TASK_CATEGORY = "taskCategory";
    public static final String PROP_TASK_SUBJECT = "taskSubject";
    public static final String PROP_TASK_RECEIVED_DATE = "taskReceivedDate";
    public static final String PROP_TASK_CLOSED_DATE = "taskClosedDate";
    public static final String PROP_TASK_SNAPSHOT_ID = "taskSnapshotId";
    public static final String PROP_ASSIGNED_TO_USER = "assignedToUser";
    public static final String PROP_ASSIGNED_TO_USER_ID = "assignedToUserId";
    public static final String PROP_ASSIGNED_TO_ROLE = "assignedToRole";
    public static final String PROP_ASSIGNED_TO_ROLE_ID = "assignedToRoleId";
    public static final String PROP_ASSIGNED_TO_PARTICIPANT = "assignedToParticipant";
    public static final String PROP_TASK_READ_TIME = "taskReadTime";
    public static final String PROP_TASK_SENT_TIME = "taskSentTime";
    public static final String PROP_TASK_RECEIVED_FROM = "taskReceivedFrom";
    public static final String PROP_TASK_CLOSED_BY = "taskClosedBy";
    public static final String PROP_TASK_ACTIVITY_NAME = "taskActivityName";
    public static final String PROP_TASK_CREATED_BY_BPD_ID = "taskCreatedByBpdId";
    public static final String PROP_TASK_CREATED_BY_BPD_FLOW_OBJECT_ID = "taskCreatedByBpdFlowObjectId";

    /**
     * Document, task and instance keys share one flat namespace, so each value must stay unique
     * across all of these groups.
     */
    public static final String PROP_DOCUMENT_NAME = "documentName";
    public static final String PROP_DOCUMENT_FILENAME = "documentFilename";
    public static final String PROP_DOCUMENT_VERSION = "documentVersion";
    public static final String PROP_DOCUMENT_AUTHOR = "documentAuthor";
    public static final String PROP_DOCUMENT_DATE = "documentDate";

    public static final String PROP_TASK_PRIORITY_RANKING = "taskPriorityRanking"; 
    public static final String PROP_BPD_ID = "bpdId";
    public static final String PROP_BPD_SYSTEM_ID = "bpdSystemId";
    public static final String PROP_BPD_NAME = "bpdName";
    /**
     * Ending with a dot, this is the only constant here that is not a complete key; text appended
     * to it forms a dotted name.
     */
    public static final String PROP_BUSINESS_DATA_PREFIX = "businessData.";

    public static final String PROP_TASK_NARRATIVE = "taskNarrative";

    public static final String PROP_TASK_ATTACHED_INFOPATH_FORM_REF = "taskAttachedInfoPathFormRef";
    public static final String PROP_INSTANCE_SHAREPOINT_SITE_URL = "instanceSharepointSiteURL";
    public static final String PROP_TASK_SHAREPOINT_DISCUSSION_URL = "taskSharepointDiscussionURL";

    /**
     * The value is shortened to taskAttachedExtActivityRef and does not spell out the constant's
     * name, so callers must use the constant or this exact text.
     */
    public static final String PROP_TASK_ATTACHED_EXTERNAL_ACTIVITY_REF = "taskAttachedExtActivityRef";
    public static final String PROP_TASK_SERVICE_REF = "taskServiceRef";
    public static final String PROP_TASK_SERVICE_ID = "taskServiceId";
    public static final String PROP_TASK_SERVICE_NAME = "taskServiceName";
    public static final String PROP_TASK_SERVICE_SYSTEM_ID = "taskServiceSystemId";

    // search values
    public static final String TASK_STATUS_NEW_OR_RECEIVED = "New_or_Received";
}
