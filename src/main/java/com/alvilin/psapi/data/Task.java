/*
 * Mutable, serializable holder for one task's data: status codes and status display names,
 * column-name keys, and fields exposed through getters and setters. The status checks split across
 * two fields. isOpen and isRunEnabledForUser compare statusCodeName against the name constants,
 * while isComment, isHelpRequest and isAlert compare status against the code constants, so callers
 * must fill whichever field the check they use reads. getParticipantName returns the stored user
 * name or looks up a group display name. The group lookup turns any failure into an empty string.
 * The constructor marks the task as having no attached form.
 */
package com.alvilin.psapi.data;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.ExternalActivity;
import com.alvilin.client.persistence.common.POType.Snapshot;
import com.alvilin.client.persistence.common.POType.TWProcess;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.WLELoggerUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.logging.Logger;

/**
 * This represents a task object
 */

public class Task implements Serializable
{
    /**
     * Without this assignment attachedFormID would keep the long default of 0, which differs from
     * NULL_ATTACHED_FORM_ID (-1), so the attached-form check would report a form on every new
     * Task.
     */
    public Task() {
        ThunderdomeMarker.todo("THU-2222");

        this.attachedFormID = NULL_ATTACHED_FORM_ID;
    }

    /**
     * Codes are two-digit strings held in the status field and compared with String.equals, so
     * "11" matches but " 11" or an Integer 11 would not.
     */
    public static final String TASK_STATUS_NEW                   = "11";
    public static final String TASK_STATUS_RECEIVED              = "12";
    public static final String TASK_STATUS_REPLIED               = "13";
    public static final String TASK_STATUS_FORWARDED             = "14";
    public static final String TASK_STATUS_SENT                  = "21";
    public static final String TASK_STATUS_ACTIONED              = "31";
    public static final String TASK_STATUS_CLOSED                = "32";
    public static final String TASK_STATUS_SPECIAL               = "41";
    public static final String TASK_STATUS_DELETED               = "91";
    public static final String TASK_STATUS_ALERT                 = "61";
    public static final String TASK_STATUS_HELP_REQUEST          = "62";
    public static final String TASK_STATUS_COMMENT               = "63";
    public static final String TASK_STATUS_ANSWERED_HELP_REQUEST = "65";
    public static final String TASK_STATUS_IGNORED_HELP_REQUEST  = "66";
    public static final String TASK_STATUS_FOLLOWED              = "70";

    /**
     * These names are held in statusCodeName and compared case-sensitively, so "closed" is not
     * treated as "Closed".
     */
    public static final String TASK_STATUS_NAME_NEW                   = "New";
    public static final String TASK_STATUS_NAME_RECEIVED              = "Received";
    public static final String TASK_STATUS_NAME_REPLIED               = "Replied";
    public static final String TASK_STATUS_NAME_FORWARDED             = "Forwarded";
    public static final String TASK_STATUS_NAME_SENT                  = "Sent";
    public static final String TASK_STATUS_NAME_ACTIONED              = "Actioned";
    public static final String TASK_STATUS_NAME_CLOSED                = "Closed";
    public static final String TASK_STATUS_NAME_SPECIAL               = "Special";
    public static final String TASK_STATUS_NAME_DELETED               = "Deleted";
    public static final String TASK_STATUS_NAME_ALERT                 = "Alert";
    public static final String TASK_STATUS_NAME_HELP_REQUEST          = "Help_Request";
    public static final String TASK_STATUS_NAME_COMMENT               = "Comment";
    public static final String TASK_STATUS_NAME_ANSWERED_HELP_REQUEST = "Answered_Help_Request";
    public static final String TASK_STATUS_NAME_IGNORED_HELP_REQUEST  = "Ignored_Help_Request";
    public static final String TASK_STATUS_NAME_FOLLOWED              = "Followed";


    // This lists the status' which indicate processing/hold special status.
    protected static final String[]   s_specialStatuses    = { Task.TASK_STATUS_COMMENT, Task.TASK_STATUS_HELP_REQUEST, Task.TASK_STATUS_IGNORED_HELP_REQUEST, Task.TASK_STATUS_ANSWERED_HELP_REQUEST,
        Task.TASK_STATUS_ALERT };
    // This lists the status' which indicate closed status(es).
    protected static final String[]   s_closedStatuses     = { Task.TASK_STATUS_CLOSED, Task.TASK_STATUS_DELETED};
    
    /**
     * Unlike the three final keys further down, these column keys are not final, so an assignment
     * anywhere changes them for every reader of Task.
     */
    public static String COL_TASK_ID = "TASK_ID";
    public static String COL_USER_ID = "USER_ID";
    public static String COL_GROUP_ID = "GROUP_ID";
    public static String COL_STATUS = "STATUS";
    public static String COL_PRIORITY_ID = "PRIORITY_ID";
    public static String COL_DUE_DATE = "DUE_DATE";
    public static String COL_DUE_TIME = "DUE_TIME";
    public static String COL_SUBJECT = "SUBJECT";
    public static String COL_RCVD_DATETIME = "RCVD_DATETIME";
    public static String COL_RCVD_FROM = "RCVD_FROM";
    public static String COL_RCVD_TASK_ID = "RCVD_TASK_ID";
    public static String COL_SENT_DATETIME = "SENT_DATETIME";
    public static String COL_READ_DATETIME = "READ_DATETIME";
    public static String COL_LAST_LOG_DATETIME = "LAST_LOG_DATETIME";
    public static String COL_LAST_LOG_COACH_ID = "LAST_LOG_COACH_ID";
    public static String COL_LAST_LOG_COACH_BUTTON_ID = "LAST_LOG_COACH_BUTTON_ID";
    public static String COL_CLOSE_DATETIME = "CLOSE_DATETIME";
    public static String COL_CLOSE_BY = "CLOSE_BY";
    public static String COL_ORIG_TASK_ID = "ORIG_TASK_ID";
    public static String COL_START_PROCESS_ID = "START_PROCESS_ID";
    public static String COL_GROUP_ID_TYPE = "GROUP_ID_TYPE";
    public static String COL_CATEGORY = "CATEGORY";
    public static String COL_EXECUTION_STATUS = "EXECUTION_STATUS";
    public static String COL_BPD_INSTANCE_ID = "BPD_INSTANCE_ID";
    public static String COL_CREATED_BY_BPD_ID = "CREATED_BY_BPD_ID";
    public static String COL_CREATED_BY_BPD_FLOW_OBJECT_ID = "CREATED_BY_BPD_FLOW_OBJECT_ID";
    public static String COL_ASSUMER_ID = "ASSUMER_ID";
    public static String COL_ATTACHED_FORM_ID = "ATTACHED_FORM_ID";

    /**
     * The only value that means no form is attached; any other value, including 0, counts as
     * attached.
     */
    public static final long NULL_ATTACHED_FORM_ID = -1;

    public static String COL_SHAREPOINT_DISCUSSION_URL = "SHAREPOINT_DISCUSSION_URL";

    public static String COL_STATUS_CODE_NAME = "STATUS_CODE_NAME";
    public static String COL_PRIORITY_NAME = "PRIORITY_NAME";
    public static String COL_ACTIVITY_NAME = "ACTIVITY_NAME";
    public static String COL_TASK_USER_NAME = "TASK_USER_NAME";
    public static String COL_RCVD_USER_NAME = "RCVD_USER_NAME";
    public static String COL_CLOSED_USER_NAME = "CLOSED_USER_NAME";
    public static String COL_NARRATIVE = "NARRATIVE";

    /**
     * These three column keys are final, unlike the ones above.
     */
    public static final String COL_SNAPSHOT_ID = "SNAPSHOT_ID";
    public static final String COL_START_PROCESS_REF = "START_PROCESS_REF";
    public static final String COL_ATTACHED_EXTERNAL_ACTIVITY = "ATTACHED_EXT_ACTIVITY_REF";

    /**
     * Numeric ids default to 0. hasStartProcess and getParticipantName treat values of 0 or below
     * as absent.
     */
    private long taskID;
    private long userID;
    private long groupID;
    private String status;
    private long priorityID;
    private Date dueDate;
    private Date dueTime;
    private String subject;
    private Date rcvdDateTime;
    private long rcvdFrom;
    private long rcvdTaskID;
    private Date sentDateTime;
    private Date readDateTime;
    private Date lastLogDateTime;
    private long lastLogCoachID;
    private long lastLogCoachButID;
    private Date closeDateTime;
    private String narrative;
    private long closeBy;
    private long origTaskID;
    private long startProcessID;
    private long groupIDType;
    private String category;
    private long executionStatus;
    private long bpdInstanceID;
    private long createdByBpdID;
    private String createdByBpdIDFlowObjectID;
    private long assumerID;
    private long attachedFormID;

    /**
     * The display names are stored as given by their setters and are never derived from the
     * numeric ids in this class, so each stays null until it is set.
     */
    private String statusCodeName;
    private String priorityName;
    private String taskUserName;
    private String rcvdFromName;
    private String closedByName;
    private String activityName;
    private String sharepointDiscussionURL;
    private ID<Snapshot> snapshotId;
    private Reference<TWProcess> startProcessReference;
    private Reference<ExternalActivity> attachedExternalActivity;

    private int amountLeft;
    private String amountType;

    /**
     * The logger is static, so it is not serialized with a Task. It is created with a named
     * resource bundle, and getGroupName logs through it with a message key and the group id.
     */
    private static final Logger logger = Logger.getLogger(WLELoggerConstants.WLE_LOGGER, "WLEPIIMessages");
    private static final String CLASS_NAME = Task.class.getName();

    public long getTaskID(){
        return taskID;
    }

    public void setTaskID(long taskID){
        this.taskID = taskID;
    }

    public long getUserID(){
        return userID;
    }

    public void setUserID(long userID){
        this.userID = userID;
    }

    public long getGroupID(){
        return groupID;
    }

    public void setGroupID(long groupID){
        this.groupID = groupID;
    }

    public String getStatus(){
        return status;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public long getPriorityID(){
        return priorityID;
    }

    public void setPriorityID(long priorityID){
        this.priorityID = priorityID;
    }

    public Date getDueDate(){
        return dueDate;
    }

    public void setDueDate(Date dueDate){
        this.dueDate = dueDate;
    }

    public Date getDueTime(){
        return dueTime;
    }

    public void setDueTime(Date dueTime){
        this.dueTime = dueTime;
    }

    public String getSubject(){
        return subject;
    }

    public void setSubject(String subject){
        this.subject = subject;
    }

    public Date getRcvdDateTime(){
        return rcvdDateTime;
    }

    public void setRcvdDateTime(Date rcvdDateTime){
        this.rcvdDateTime = rcvdDateTime;
    }

    public long getRcvdFrom(){
        return rcvdFrom;
    }

    public void setRcvdFrom(long rcvdFrom){
        this.rcvdFrom = rcvdFrom;
    }

    public long getRcvdTaskID(){
        return rcvdTaskID;
    }

    public void setRcvdTaskID(long rcvdTaskID){
        this.rcvdTaskID = rcvdTaskID;
    }

    public Date getSentDateTime(){
        return sentDateTime;
    }

    public void setSentDateTime(Date sentDateTime){
        this.sentDateTime = sentDateTime;
    }

    public Date getReadDateTime(){
        return readDateTime;
    }

    public void setReadDateTime(Date readDateTime){
        this.readDateTime = readDateTime;
    }

    public Date getLastLogDateTime(){
        return lastLogDateTime;
    }

    public void setLastLogDateTime(Date lastLogDateTime){
        this.lastLogDateTime = lastLogDateTime;
    }

    public long getLastLogCoachID(){
        return lastLogCoachID;
    }

    public void setLastLogCoachID(long lastLogCoachID){
        this.lastLogCoachID = lastLogCoachID;
    }

    public long getLastLogCoachButID(){
        return lastLogCoachButID;
    }

    public void setLastLogCoachButID(long lastLogCoachButID){
        this.lastLogCoachButID = lastLogCoachButID;
    }

    public Date getCloseDateTime(){
        return closeDateTime;
    }

    public void setCloseDateTime(Date closeDateTime){
        this.closeDateTime = closeDateTime;
    }

    public long getCloseBy(){
        return closeBy;
    }

    public void setCloseBy(long closeBy){
        this.closeBy = closeBy;
    }

    public long getOrigTaskID() {
        return origTaskID;
    }

    public void setOrigTaskID(long origTaskID) {
        this.origTaskID = origTaskID;
    }

    public long getStartProcessID() {
        return startProcessID;
    }

    public void setStartProcessID(long startProcessID) {
        this.startProcessID = startProcessID;
    }

    /**
     * Strictly greater than zero, so the default 0 and any negative id both mean there is no start
     * process. isRunEnabledForUser depends on this.
     */
    public boolean hasStartProcess() {
        return startProcessID >0;
    }

    public long getGroupIDType() {
        return groupIDType;
    }

    public void setGroupIDType(long groupIDType) {
        this.groupIDType = groupIDType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(long executionStatus) {
        this.executionStatus = executionStatus;
    }

    public long getCustomStatusID() {
        return 0;
    }

    public void setCustomStatusID(long customStatusID) {
    }


    public long getbpdInstanceID() {
        return bpdInstanceID;
    }

    public void setbpdInstanceID(long bpdInstanceID) {
        this.bpdInstanceID = bpdInstanceID;
    }

    public long getAssumerID() {
        return assumerID;
    }

    public void setAssumerID(long assumerID) {
        this.assumerID = assumerID;
    }

    public long getCreatedByBpdID() {
        return createdByBpdID;
    }

    public void setCreatedByBpdID(long createdByBpdID) {
        this.createdByBpdID = createdByBpdID;
    }

    public String getCreatedByBpdIDFlowObjectID() {
        return createdByBpdIDFlowObjectID;
    }

    public void setCreatedByBpdIDFlowObjectID(String createdByBpdIDFlowObjectID) {
        this.createdByBpdIDFlowObjectID = createdByBpdIDFlowObjectID;
    }



    public String getStatusCodeName() {
        return statusCodeName;
    }

    public void setStatusCodeName(String statusCodeName) {
        this.statusCodeName = statusCodeName;
    }

    public String getPriorityName(){
        return priorityName;
    }

    public String getTaskUserName(){
        return taskUserName;
    }

    /**
     * The user takes precedence. With userID 5 this returns taskUserName even if it was never set
     * (null). With userID 0 and groupID 7 it falls through to a lookup of group 7.
     */
    public String getParticipantName(){
        if (getUserID() > 0) {
            return getTaskUserName();
        } else {
            return getGroupName();
        }
    }

    /**
     * Every call builds a new delegate through getInstance().newInstance() and runs a lookup; the
     * result is not kept on the Task. An empty string can mean either that there is no group or
     * that the lookup failed.
     */
    public String getGroupName() {
        try{
            if (getGroupID() > 0) {
                // The long group id is wrapped in a BigDecimal to build the typed UserGroup ID
                // that the delegate expects.
                com.alvilin.client.persistence.UserGroup group = SecurityDelegateFactory.getInstance().newInstance()
                        .getGroup(ID.get(POType.UserGroup, new BigDecimal(getGroupID())));
                return group.getDisplayName();
            } else {
                return "";
            }
        }catch(Exception e){
            // Any Exception is caught, including a NullPointerException if the lookup returns no
            // group. It is logged with the group id, and execution falls through to the
            // empty-string return below.
            WLELoggerUtils.logError(logger, "EXCEPTION_GETTING_GROUP_NAME_FOR_GROUPID", new Object[]{getGroupID()}, e);
        }
        return "";
    }

    public void setTaskUserName(String taskUserName){
        this.taskUserName = taskUserName;
    }

    /**
     * All four conditions must hold. The user must equal taskUserName exactly, so a null user or a
     * null stored name gives false. statusCodeName must not be "Closed". A start process id must
     * be above zero. Only the Closed name is excluded here, whereas isOpen also excludes Deleted.
     */
    public boolean isRunEnabledForUser(String user){
        return (getTaskUserName() != null && getTaskUserName().equals(user) && !TASK_STATUS_NAME_CLOSED.equals(getStatusCodeName()) && hasStartProcess());
    }

    public void setPriorityName(String priorityName){
        this.priorityName = priorityName;
    }

    public String getRcvdFromName() {
        return rcvdFromName;
    }

    public void setRcvdFromName(String rcvdFromName) {
        this.rcvdFromName = rcvdFromName;
    }

    public String getClosedByName() {
        return closedByName;
    }

    public void setClosedByName(String closedByName) {
        this.closedByName = closedByName;
    }

    public String getNarrative() {
        return narrative;
    }

    public void setNarrative(String narrative) {
        this.narrative = narrative;
    }

    /**
     * Compares display names, not codes, so a task with only status set and statusCodeName null
     * counts as open, because neither equals call matches null.
     */
    public boolean isOpen()
    {
        return !TASK_STATUS_NAME_CLOSED.equals(statusCodeName) && !TASK_STATUS_NAME_DELETED.equals(statusCodeName);
    }

    /**
     * Reads the raw status code, not the display name; a null status gives false.
     */
    public boolean isComment()
    {
        return TASK_STATUS_COMMENT.equals(status);
    }

    /**
     * Matches three codes (62, 65 and 66), so help requests that were answered or ignored still
     * count as help requests.
     */
    public boolean isHelpRequest()
    {
        return TASK_STATUS_HELP_REQUEST.equals(status) || TASK_STATUS_ANSWERED_HELP_REQUEST.equals(status) || TASK_STATUS_IGNORED_HELP_REQUEST.equals(status);
    }

    public boolean isAlert()
    {
        return TASK_STATUS_ALERT.equals(status);
    }

    public void setActivityName(String activityName)
    {
        this.activityName = activityName;
    }

    public String getActivityName()
    {
        return this.activityName;
    }

    /**
     * Returns the shared static array itself, not a copy, so writing into an element changes it
     * for every caller and for later calls.
     */
    public static String[] getSpecialStatuses() {
        return s_specialStatuses;
    }

    /**
     * This list holds codes ("32" and "91"), whereas isOpen tests the matching display names, so
     * the two agree only when status and statusCodeName are filled consistently.
     */
    public static String[] getClosedStatuses() {
        return s_closedStatuses;
    }

    public long getAttachedFormID() {
        return attachedFormID;
    }

    public void setAttachedFormID(long attachedFormID) {
        this.attachedFormID = attachedFormID;
    }

    /**
     * Tests only against the -1 marker. The constructor sets that marker, so this stays false
     * until setAttachedFormID stores some other value, including 0.
     */
    public boolean isInfoPathForm() {
        return attachedFormID != NULL_ATTACHED_FORM_ID;
    }

    public String getSharepointDiscussionURL() {
        return sharepointDiscussionURL;
    }

    public void setSharepointDiscussionURL(String sharepointDiscussionURL) {
        this.sharepointDiscussionURL = sharepointDiscussionURL;
    }

    /**
     * The snapshot and the two references are typed by the persistence classes, so a Snapshot id
     * cannot be passed where a process reference is expected.
     */
    public ID<Snapshot> getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(ID<Snapshot> snapshotId) {
        this.snapshotId = snapshotId;
    }

    public Reference<TWProcess> getStartProcessReference() {
        return startProcessReference;
    }

    public void setStartProcessReference(Reference<TWProcess> startProcessReference) {
        this.startProcessReference = startProcessReference;
    }

    public Reference<ExternalActivity> getAttachedExternalActivity() {
        return attachedExternalActivity;
    }

    public void setAttachedExternalActivity(Reference<ExternalActivity> attachedExternalActivity) {
        this.attachedExternalActivity = attachedExternalActivity;
    }

    /**
     * amountLeft and amountType are plain stored values with no logic in this class; amountLeft
     * defaults to 0 and amountType to null.
     */
    public int getAmountLeft() {
        return amountLeft;
    }

    public void setAmountLeft(int amountLeft) {
        this.amountLeft = amountLeft;
    }

    public String getAmountType() {
        return amountType;
    }

    public void setAmountType(String amountType) {
        this.amountType = amountType;
    }
}
