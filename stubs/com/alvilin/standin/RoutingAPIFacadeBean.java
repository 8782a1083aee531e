/*
 * Stand-in for the process server (not rebuilt): its RoutingAPIFacadeInterface bean.
 */
package com.alvilin.standin;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.ejb.psapi.RoutingAPIFacadeInterface;

import java.util.ArrayList;
import java.util.List;

public class RoutingAPIFacadeBean extends StandInBean implements RoutingAPIFacadeInterface {

    public RoutingAPIFacadeBean(StandInStore store) {
        super(store);
    }

    /** Closes the instance's open tasks at the source activity and opens one at the target; returns the new tasks. */
    public List routeToken(int action, BPDInstanceId bpdInstanceId, String flowObjectTarget, String flowObjectSource) throws AlraNoException {
        StandInStore.Instance instance = store.instance(bpdInstanceId == null ? null : bpdInstanceId.getId());
        StandInStore.Activity source = store.activity(instance.bpd, flowObjectSource);
        StandInStore.Activity target = store.activity(instance.bpd, flowObjectTarget);
        List<Task> atSource = new ArrayList<Task>();
        for (Task task : store.tasksOf(instance)) {
            if (StandInStore.isOpen(task) && source.flowObjectId.equals(task.getCreatedByBpdIDFlowObjectID())) {
                atSource.add(task);
            }
        }
        if (atSource.isEmpty()) {
            throw new AlraNoException("BPD instance " + instance.id + " has no open task at " + source.flowObjectId);
        }
        for (Task task : atSource) {
            store.setStatus(task, Task.TASK_STATUS_CLOSED);
        }
        List<Task> result = new ArrayList<Task>();
        result.add(store.openTask(instance, target));
        return result;
    }
}
