/*
 * Remote EJB interface for form and workspace operations; every call crosses RMI, so each can
 * throw RemoteException as well as the application's AlraNoException. Form content travels as a
 * String in the start and submit calls, prepared documents come back as a byte array, and process
 * instances and tasks are named by BigDecimal ids. Clients get a reference through
 * OfficeServicesHome.create().
 */
package com.alvilin.server.ejb.office;

import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.office.infopath.InfoPathFormData;
import com.alvilin.server.ejb.externalclient.ClientInfo;

import java.math.BigDecimal;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface OfficeServices extends EJBObject {

    /**
     * Returns a BigDecimal; the process is named by a typed Reference<POType.BPD> passed with a
     * VersioningContext, while formId is a raw Reference.
     */
    BigDecimal startProcessWithInfoPathForm(VersioningContext context, Reference<POType.BPD> processreference, Reference formId, String formData, ClientInfo clientInfo)
            throws RemoteException, AlraNoException;

    void submitInfoPathForm(BigDecimal taskId, BigDecimal userId, String formData, ClientInfo clientInfo)
            throws RemoteException, AlraNoException;

    InfoPathForm importInfoPathForm(InfoPathForm infoPathForm, InfoPathFormData infoPathData)
            throws RemoteException, AlraNoException;

    InfoPathLaunchData getInfoPathLaunchData(BigDecimal taskId, ID formId, ClientInfo clientInfo)
            throws RemoteException, AlraNoException;

    /**
     * Two BigDecimal ids and four Strings go in, and raw bytes come out.
     */
    byte[] prepareDocumentData(BigDecimal instanceId, BigDecimal taskId, String documentName, String customTaskPaneTitle, String customTaskPaneUserControlTypeName, String additionalData)
            throws RemoteException, AlraNoException;

    /**
     * User name and password are plain String parameters, and the int lcid comes last.
     */
    void createProcessInstanceSharePointSite(String userName, String password, BigDecimal instanceId, String sharepointURL, boolean parentSiteEnabled, String parentSiteName, String parentSiteTemplate, String workspaceSiteTemplate, String workspaceSiteName, String workspaceSiteDescription, int lcid)
            throws RemoteException, AlraNoException;

    void startSharePointDiscussionThread(String userName, String password, BigDecimal instanceId, BigDecimal taskId, String inviteeList, String forumName, String threadTitle, String threadDescription)
            throws RemoteException, AlraNoException;

    void replyToSharePointDiscussionThread(String userName, String password, BigDecimal instanceId, String forumName, String threadTitle, String threadDescription)
            throws RemoteException, AlraNoException;
}
