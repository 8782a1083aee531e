/*
 * Stand-in for the process server (not rebuilt): its ExternalClientServices bean.
 */
package com.alvilin.standin;

import com.alvilin.bpd.runtime.engine.BPDReplyHandler;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.ejb.externalclient.ClientInfo;
import com.alvilin.server.ejb.externalclient.ExternalClientServices;
import com.alvilin.server.ejb.externalclient.ExternalTaskData;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExternalClientServicesBean extends StandInBean implements ExternalClientServices {
    private static final Map<Reference<POType.TWClass>, String> XSD_TYPES = new LinkedHashMap<Reference<POType.TWClass>, String>();

    static {
        XSD_TYPES.put(TWClassFactory.STRING_REF, "xs:string");
        XSD_TYPES.put(TWClassFactory.BOOLEAN_REF, "xs:boolean");
        XSD_TYPES.put(TWClassFactory.INTEGER_REF, "xs:int");
        XSD_TYPES.put(TWClassFactory.DECIMAL_REF, "xs:decimal");
        XSD_TYPES.put(TWClassFactory.DATE_REF, "xs:dateTime");
        XSD_TYPES.put(TWClassFactory.TIME_REF, "xs:time");
        XSD_TYPES.put(TWClassFactory.SELECTION_REF, "xs:string");
    }

    public ExternalClientServicesBean(StandInStore store) {
        super(store);
    }

    public List<Map<String, Object>> executeSavedSearch(ID<POType.SavedSearch> savedSearchId, ClientInfo clientInfo, boolean byTask) throws AlraNoException {
        SavedSearch savedSearch = store.savedSearches.get(savedSearchId.getId());
        if (savedSearch == null) {
            throw StandInStore.unknown("saved search id", savedSearchId);
        }
        Query query = Query.fromXmlString(savedSearch.getQueryXml());
        query.setOrganization(byTask ? Query.ORGANIZATION_BY_TASK : Query.ORGANIZATION_BY_INSTANCE);
        return new StandInSearch(store).search(query, null, store.getCurrentUserId());
    }

    public void completeTask(ID<POType.Task> taskId, ID<POType.User> userId, Map<String, Object> variables, List<Document> documents, ClientInfo clientInfo) throws AlraNoException {
        Task task = store.task(taskId.getId());
        store.completeTask(task, userId.getId(), variables);
        storeDocuments(BigDecimal.valueOf(task.getbpdInstanceID()), documents, store.user(userId.getId()).getUserName());
    }

    public String exportXMLSchema(ID<POType.TWClass> twClassId) throws AlraNoException {
        TWClass klass = TWClassFactory.getInstance().findByPrimaryKey(null, new Reference<POType.TWClass>(twClassId));
        StringBuilder xsd = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xsd.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n");
        xsd.append("  <xs:complexType name=\"").append(klass.getName()).append("\">\n    <xs:sequence>\n");
        for (TWClassProperty property : klass.getDefinition().getProperties()) {
            String type = XSD_TYPES.get(property.getClassRef());
            if (type == null) {
                type = TWClassFactory.getInstance().findByPrimaryKey(null, property.getClassRef()).getName();
            }
            xsd.append("      <xs:element name=\"").append(property.getName()).append("\" type=\"").append(type).append("\"/>\n");
        }
        xsd.append("    </xs:sequence>\n  </xs:complexType>\n</xs:schema>\n");
        return xsd.toString();
    }

    public ID<POType.BPDInstance> startProcess(VersioningContext versioningContext, Reference<POType.BPD> bpdReferenceId, Map<String, Object> variables, List<Document> documents, ClientInfo clientInfo) throws AlraNoException {
        return startProcess(versioningContext, bpdReferenceId, variables, documents, clientInfo, null);
    }

    public ID<POType.BPDInstance> startProcess(VersioningContext versioningContext, Reference<POType.BPD> bpdReferenceId, Map<String, Object> variables, List<Document> documents, ClientInfo clientInfo, BPDReplyHandler replyHandler) throws AlraNoException {
        StandInStore.Instance instance = store.startInstance(store.bpd(bpdReferenceId.getId().getId()), variables);
        storeDocuments(instance.id, documents, store.user(store.getCurrentUserId()).getUserName());
        return ID.get(POType.BPDInstance, instance.id);
    }

    public ExternalTaskData loadExternalTaskData(ID<POType.Task> taskId) throws AlraNoException {
        Task task = store.task(taskId.getId());
        StandInStore.Instance instance = store.instance(BigDecimal.valueOf(task.getbpdInstanceID()));
        ExternalTaskData data = new ExternalTaskData();
        data.setVariables(new LinkedHashMap<String, Object>(instance.variables));
        data.setReference(task.getAttachedExternalActivity());
        data.setBpdToken(new BPDToken(instance.id, task.getCreatedByBpdIDFlowObjectID()));
        return data;
    }

    public void startTask(ID<POType.Task> taskId, ID<POType.User> userId, ClientInfo clientInfo) throws AlraNoException {
        Task task = store.task(taskId.getId());
        store.assign(task, userId.getId());
        store.setStatus(task, Task.TASK_STATUS_RECEIVED);
        task.setReadDateTime(new Date());
    }

    private void storeDocuments(BigDecimal instanceId, List<Document> documents, String author) {
        if (documents != null) {
            for (Document document : documents) {
                store.storeDocument(document, instanceId, author);
            }
        }
    }
}
