package com.alvilin.psapi.data;

import com.alvilin.client.delegate.TaskAPIFacadeDelegateDefault;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import static com.alvilin.client.delegate.StandInTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Data classes that read the server through the delegate factories and the default ServiceLocator. */
public class ServerBackedDataTest {

    private static Map<?, ?> conditionValues(String column) throws Exception {
        providerUrl();
        return Arrays.stream(QueryConstraintInfo.CONSTRAINTS_INFO).filter(info -> info.getQualifiedColumnName().equals(column))
                .findFirst().get().getConditionValues();
    }

    @Test
    public void conditionValuesOfUserGroupStatusAndPriorityColumnsComeFromTheServer() throws Exception {
        assertEquals(Map.of("alice", "alice", "bob", "bob", "carol", "carol"), conditionValues("assignedToUser"));
        assertEquals(Map.of("Managers", "Managers", "Clerks", "Clerks"), conditionValues("assignedToRole"));
        assertEquals(15, conditionValues("taskStatus").size());
        assertEquals("Help_Request", conditionValues("taskStatus").get("Help Request"));
        assertEquals(6, conditionValues("instanceStatus").size());
        assertEquals("Did_not_Start", conditionValues("instanceStatus").get("Did not Start"));
        assertEquals(Map.of("Highest", "Highest", "High", "High", "Normal", "Normal", "Low", "Low", "Lowest", "Lowest"),
                conditionValues("taskPriority"));
    }

    @Test
    public void groupAndParticipantNamesOfATaskComeFromTheServer() throws Exception {
        BigDecimal instanceId = startProcess(LOAN_APPROVAL, null);
        Task task = tasks(instanceId).get(0);
        assertEquals("Loan Managers", task.getGroupName());
        assertEquals("Loan Managers", task.getParticipantName());
        assertFalse(task.isRunEnabledForUser("alice"));
        Task unset = new Task();
        unset.setTaskUserName("alice");
        assertFalse(unset.isRunEnabledForUser("alice"));
        assertTrue(unset.isOpen());
        new TaskAPIFacadeDelegateDefault(providerUrl()).assignTask(BigDecimal.valueOf(task.getTaskID()));
        assertEquals("alice", tasks(instanceId).get(0).getParticipantName());
    }
}
