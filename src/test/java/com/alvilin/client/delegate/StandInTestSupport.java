package com.alvilin.client.delegate;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Task;
import com.alvilin.standin.StandInContextFactory;
import com.alvilin.standin.StandInServer;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.naming.Context;

/**
 * Starts the process server stand-in once for the tests of a JVM, on a free loopback port, with the JNDI
 * scope {@link #JNDI_SCOPE}, and points the JNDI system properties at it. Seeded: users alice (1, the current user), bob (2), carol (3);
 * groups Managers (11: alice, bob) and Clerks (12: carol); BPDs Loan Approval (101: activities
 * review and approve for Managers, notify for Clerks) and Hiring (102).
 */
public final class StandInTestSupport {
    public static final BigDecimal ALICE = BigDecimal.valueOf(1);
    public static final BigDecimal BOB = BigDecimal.valueOf(2);
    public static final BigDecimal CAROL = BigDecimal.valueOf(3);
    public static final BigDecimal MANAGERS = BigDecimal.valueOf(11);
    public static final BigDecimal CLERKS = BigDecimal.valueOf(12);
    public static final long LOAN_APPROVAL = 101;
    public static final long HIRING = 102;
    public static final String JNDI_SCOPE = "cell/clusters/c1";

    private static StandInServer server;

    private StandInTestSupport() {
    }

    /**
     * Synchronized so that concurrent first calls start only one server. Later calls return the
     * same URL.
     */
    public static synchronized String providerUrl() throws Exception {
        if (server == null) {
            int port;
            // Binding and closing finds a free port, which is not held until the server binds it.
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = socket.getLocalPort();
            }
            // Must be set before start so the server registers under this scope.
            System.setProperty(StandInServer.JNDI_SCOPE_PROPERTY, JNDI_SCOPE);
            server = StandInServer.start(port);
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, StandInContextFactory.class.getName());
            System.setProperty(Context.PROVIDER_URL, server.getProviderUrl());
        }
        return server.getProviderUrl();
    }

    /** Starts a process through the external client services and returns its instance id. */
    public static BigDecimal startProcess(long bpdId, Map<String, Object> variables) throws Exception {
        // Callers may pass null variables.
        ID<POType.BPDInstance> id = new ExternalClientServicesDelegateDefault(providerUrl()).startProcess(null,
                new Reference<POType.BPD>(ID.get(POType.BPD, BigDecimal.valueOf(bpdId))), variables,
                Collections.emptyList(), null);
        return id.getId();
    }

    /** @return the tasks of the instance, oldest first */
    public static List<Task> tasks(BigDecimal instanceId) throws Exception {
        // Oldest first holds only because task ids grow in creation order.
        return new SearchAPIFacadeDelegateDefault(providerUrl()).findTasksByBPDInstanceId(instanceId,
                new ColumnSorter("taskId", true));
    }
}
