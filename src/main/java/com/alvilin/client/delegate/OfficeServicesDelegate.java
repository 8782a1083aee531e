/*
 * Declares the Office integration calls on the office services EJB: starting a process from an
 * InfoPath form, submitting form data for a task, importing a form template, fetching launch data,
 * preparing document data, and creating SharePoint sites and discussion threads for an instance.
 * Form data travels as a String and prepared document data returns as a byte array. The SharePoint
 * calls take a user name and password as plain String arguments on each call. Every method may
 * throw AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.office.infopath.InfoPathFormData;
import com.alvilin.server.ejb.externalclient.ClientInfo;
import com.alvilin.server.ejb.office.InfoPathLaunchData;

import java.math.BigDecimal;

@DelegateBean(jndiConstant = "EJB_OFFICE_SERVICES",
              remoteInterfaceName = "com.alvilin.server.ejb.office.OfficeServices")
public interface OfficeServicesDelegate extends AbstractDelegate {

    /**
     * formId is a raw Reference, while the process reference is typed to POType.BPD.
     */
    BigDecimal startProcessWithInfoPathForm(VersioningContext context, Reference<POType.BPD> processreference, Reference formId, String formData, ClientInfo clientInfo) throws AlraNoException;

    void submitInfoPathForm(BigDecimal taskId, BigDecimal userId, String formData, ClientInfo clientInfo) throws AlraNoException;

    /**
     * Takes the form and its parsed InfoPath data together and returns an InfoPathForm from the
     * server.
     */
    InfoPathForm importInfoPathForm(InfoPathForm infoPathForm, InfoPathFormData infoPathData) throws AlraNoException;

    /**
     * formId is a raw ID, so its object type is not checked at compile time.
     */
    InfoPathLaunchData getInfoPathLaunchData(BigDecimal taskId, ID formId, ClientInfo clientInfo) throws AlraNoException;

    byte[] prepareDocumentData(BigDecimal instanceId, BigDecimal taskId, String documentName, String customTaskPaneTitle, String customTaskPaneUserControlTypeName, String additionalData) throws AlraNoException;

    /**
     * lcid is an int beside the site settings; the parent site name and template are passed even
     * when parentSiteEnabled is false.
     */
    void createProcessInstanceSharePointSite(String userName, String password, BigDecimal instanceId, String sharepointURL, boolean parentSiteEnabled, String parentSiteName, String parentSiteTemplate, String workspaceSiteTemplate, String workspaceSiteName, String workspaceSiteDescription, int lcid) throws AlraNoException;

    void startSharePointDiscussionThread(String userName, String password, BigDecimal instanceId, BigDecimal taskId, String inviteeList, String forumName, String threadTitle, String threadDescription) throws AlraNoException;

    void replyToSharePointDiscussionThread(String userName, String password, BigDecimal instanceId, String forumName, String threadTitle, String threadDescription) throws AlraNoException;
}
