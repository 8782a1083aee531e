/*
 * Stand-in for the process server (not rebuilt): its OfficeServices bean.
 */
package com.alvilin.standin;

import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.office.infopath.InfoPathFormData;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.ejb.externalclient.ClientInfo;
import com.alvilin.server.ejb.office.OfficeServices;
import com.alvilin.server.ejb.office.InfoPathLaunchData;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * InfoPath forms are kept in the store with the data they were imported with; a process started
 * with a form keeps the form's data as its business data variable "formData". SharePoint is not
 * reached: the site and thread URLs are recorded on the instance and task, the threads in the store.
 */
public class OfficeServicesBean extends StandInBean implements OfficeServices {
    public static final String FORM_DATA_VARIABLE = "formData";

    private final Map<BigDecimal, InfoPathFormData> importedData = new HashMap<BigDecimal, InfoPathFormData>();

    public OfficeServicesBean(StandInStore store) {
        super(store);
    }

    public BigDecimal startProcessWithInfoPathForm(VersioningContext context, Reference<POType.BPD> processreference, Reference formId, String formData, ClientInfo clientInfo) throws AlraNoException {
        InfoPathForm form = form(formId == null ? null : formId.getId());
        StandInStore.Bpd bpd = store.bpd(processreference == null ? null : processreference.getId().getId());
        String data = formData != null ? formData : importedXml(form);
        StandInStore.Instance instance = store.startInstance(bpd, Collections.<String, Object>singletonMap(FORM_DATA_VARIABLE, data));
        store.tasksOf(instance).get(0).setAttachedFormID(form.getId().getId().longValue());
        return instance.id;
    }

    public void submitInfoPathForm(BigDecimal taskId, BigDecimal userId, String formData, ClientInfo clientInfo) throws AlraNoException {
        store.completeTask(store.task(taskId), userId, Collections.<String, Object>singletonMap(FORM_DATA_VARIABLE, formData));
    }

    public InfoPathForm importInfoPathForm(InfoPathForm infoPathForm, InfoPathFormData infoPathData) throws AlraNoException {
        if (infoPathForm == null) {
            throw new AlraNoException("No InfoPath form to import");
        }
        BigDecimal id = store.newId();
        InfoPathForm stored = new InfoPathForm(ID.get(POType.InfoPathForm, id), infoPathForm.getName(), infoPathForm.getTemplate());
        store.forms.put(id, stored);
        importedData.put(id, infoPathData);
        return stored;
    }

    /** @param formId the form to launch, or null for the form attached to the task */
    public InfoPathLaunchData getInfoPathLaunchData(BigDecimal taskId, ID formId, ClientInfo clientInfo) throws AlraNoException {
        Task task = store.task(taskId);
        if (formId == null && !task.isInfoPathForm()) {
            throw new AlraNoException("Task " + taskId + " has no InfoPath form");
        }
        InfoPathForm form = form(formId != null ? formId : ID.get(POType.InfoPathForm, BigDecimal.valueOf(task.getAttachedFormID())));
        Object data = instanceOf(task).variables.get(FORM_DATA_VARIABLE);
        return new InfoPathLaunchData(form, data != null ? data.toString() : importedXml(form));
    }

    public byte[] prepareDocumentData(BigDecimal instanceId, BigDecimal taskId, String documentName, String customTaskPaneTitle, String customTaskPaneUserControlTypeName, String additionalData) throws AlraNoException {
        StandInStore.Instance instance = store.instance(instanceId);
        Task task = taskOf(instance, taskId);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<document name=\"").append(escape(documentName)).append("\">\n");
        xml.append("  <instance id=\"").append(instance.id).append("\" name=\"").append(escape(instance.name))
                .append("\" bpd=\"").append(escape(instance.bpd.name)).append("\"/>\n");
        xml.append("  <task id=\"").append(task.getTaskID()).append("\" subject=\"").append(escape(task.getSubject()))
                .append("\" activity=\"").append(escape(task.getActivityName())).append("\"/>\n");
        xml.append("  <taskPane title=\"").append(escape(customTaskPaneTitle)).append("\" userControlType=\"")
                .append(escape(customTaskPaneUserControlTypeName)).append("\"/>\n");
        xml.append("  <additionalData>").append(escape(additionalData)).append("</additionalData>\n");
        xml.append("</document>\n");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void createProcessInstanceSharePointSite(String userName, String password, BigDecimal instanceId, String sharepointURL, boolean parentSiteEnabled, String parentSiteName, String parentSiteTemplate, String workspaceSiteTemplate, String workspaceSiteName, String workspaceSiteDescription, int lcid) throws AlraNoException {
        StandInStore.Instance instance = store.instance(instanceId);
        required("SharePoint URL", sharepointURL);
        required("workspace site name", workspaceSiteName);
        if (parentSiteEnabled) {
            required("parent site name", parentSiteName);
        }
        String base = sharepointURL.endsWith("/") ? sharepointURL.substring(0, sharepointURL.length() - 1) : sharepointURL;
        instance.sharepointSiteUrl = base + "/" + (parentSiteEnabled ? parentSiteName + "/" : "") + workspaceSiteName;
    }

    public void startSharePointDiscussionThread(String userName, String password, BigDecimal instanceId, BigDecimal taskId, String inviteeList, String forumName, String threadTitle, String threadDescription) throws AlraNoException {
        StandInStore.Instance instance = store.instance(instanceId);
        Task task = taskOf(instance, taskId);
        String url = threadUrl(instance, forumName, threadTitle);
        if (store.discussionThreads.containsKey(url)) {
            throw new AlraNoException("SharePoint discussion thread started already: " + url);
        }
        List<String> thread = new ArrayList<String>();
        thread.add(threadDescription);
        store.discussionThreads.put(url, thread);
        task.setSharepointDiscussionURL(url);
    }

    public void replyToSharePointDiscussionThread(String userName, String password, BigDecimal instanceId, String forumName, String threadTitle, String threadDescription) throws AlraNoException {
        String url = threadUrl(store.instance(instanceId), forumName, threadTitle);
        List<String> thread = store.discussionThreads.get(url);
        if (thread == null) {
            throw StandInStore.unknown("SharePoint discussion thread", url);
        }
        thread.add(threadDescription);
    }

    private InfoPathForm form(ID<?> formId) throws AlraNoException {
        InfoPathForm form = formId == null || !POType.InfoPathForm.equals(formId.getType()) ? null : store.forms.get(formId.getId());
        if (form == null) {
            throw StandInStore.unknown("InfoPath form id", formId);
        }
        return form;
    }

    private String importedXml(InfoPathForm form) {
        InfoPathFormData data = importedData.get(form.getId().getId());
        return data == null ? null : data.getXml();
    }

    private StandInStore.Instance instanceOf(Task task) throws AlraNoException {
        return store.instance(BigDecimal.valueOf(task.getbpdInstanceID()));
    }

    private Task taskOf(StandInStore.Instance instance, BigDecimal taskId) throws AlraNoException {
        Task task = store.task(taskId);
        if (task.getbpdInstanceID() != instance.id.longValue()) {
            throw new AlraNoException("Task " + taskId + " is not a task of BPD instance " + instance.id);
        }
        return task;
    }

    private String threadUrl(StandInStore.Instance instance, String forumName, String threadTitle) throws AlraNoException {
        if (instance.sharepointSiteUrl == null) {
            throw new AlraNoException("BPD instance " + instance.id + " has no SharePoint site");
        }
        required("forum name", forumName);
        required("thread title", threadTitle);
        return instance.sharepointSiteUrl + "/Lists/" + encode(forumName) + "/" + encode(threadTitle);
    }

    private static void required(String what, String value) throws AlraNoException {
        if (value == null || value.trim().length() == 0) {
            throw new AlraNoException("No " + what + " given");
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
