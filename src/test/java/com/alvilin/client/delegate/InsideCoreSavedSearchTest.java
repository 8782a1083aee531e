/*
 * Launches StandInServer as a separate JVM on a free loopback port, waits for its startup banner
 * to learn the provider URL, and then drives it through the client delegates. Three Loan Approval
 * instances are started with different amounts, and a query with a Money-typed business data
 * condition is saved and read back. Executing that saved search must return just the instances
 * whose amount exceeds 3000. The child process is destroyed in the finally block whether or not
 * the assertions pass.
 */
package com.alvilin.client.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.data.Document;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SearchConstants;
import com.alvilin.standin.StandInContextFactory;
import com.alvilin.standin.StandInServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.naming.Context;

import org.junit.Test;

/**
 * Starts the stand-in as its own process, as the README does: there the server runs inside core,
 * and reading a saved search back resolves its custom business data type through the registered cores.
 */
public class InsideCoreSavedSearchTest {

    @Test
    public void savedSearchOnACustomTypeConditionComesBackWholeAndReturnsOnlyTheMatches() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed before the child
        // starts so the child can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // The child runs with the same java binary and classpath as this test and gets the port as
        // its only argument; stderr is merged into stdout so the banner search below sees both
        // streams.
        Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), StandInServer.class.getName(), String.valueOf(port))
                .redirectErrorStream(true).start();
        try {
            BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line = output.readLine();
            // Skips output lines until the banner appears; readLine returns null if the child
            // exits first, and the next assertion reports that case.
            while (line != null && !line.startsWith("Process server stand-in serving at ")) {
                line = output.readLine();
            }
            assertNotNull("the stand-in did not start", line);
            // The provider URL is the last space-separated token of the banner line.
            String providerUrl = line.substring(line.lastIndexOf(' ') + 1);
            // Only the context factory goes into the system properties here; each delegate is
            // given the provider URL directly.
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, StandInContextFactory.class.getName());
            ExternalClientServicesDelegate external = new ExternalClientServicesDelegateDefault(providerUrl);
            List<BigDecimal> instanceIds = new ArrayList<BigDecimal>();
            // Instances are started for 750, 48000 and 3100, in that order, so only the second and
            // third exceed 3000.
            for (String amount : new String[]{"750", "48000", "3100"}) {
                instanceIds.add(external.startProcess(null, new Reference<POType.BPD>(ID.get(POType.BPD, BigDecimal.valueOf(StandInTestSupport.LOAN_APPROVAL))),
                        Collections.<String, Object>singletonMap("amount", new BigDecimal(amount)), Collections.<Document>emptyList(), null).getId());
            }
            Query query = Query.createDefault();
            query.setOrganization(Query.ORGANIZATION_BY_INSTANCE);
            query.addConstraint(SearchConstants.PROP_BPD_NAME, Query.Operator.EQUALS, "Loan Approval");
            query.addBusinessDataConstraint("businessData.amount", new BusinessDataType(BusinessDataType.DECIMAL, "Money"), Query.Operator.GREATER_THAN, "3000");
            SearchAPIFacadeDelegate search = new SearchAPIFacadeDelegateDefault(providerUrl);
            search.saveSavedSearch("large loans", query.toXmlString(), StandInTestSupport.ALICE.longValue(), false);

            // Comparing the XML strings checks that the constraints, the organization and the
            // Money type all survive saving and lookup by name.
            assertEquals(query.toXmlString(), search.findSavedSearchByName("large loans").toXmlString());
            List<BigDecimal> found = new ArrayList<BigDecimal>();
            for (Map<String, Object> row : search.executeSavedSearch("large loans")) {
                found.add((BigDecimal) row.get(SearchConstants.PROP_INSTANCE_ID));
            }
            // The order of result rows is not relied on, so the ids are sorted before comparing.
            Collections.sort(found);
            // subList(1, 3) holds the ids of the 48000 and 3100 instances; the comparison relies
            // on ids increasing in start order.
            assertEquals(instanceIds.subList(1, 3), found);
        } finally {
            // Ends the child JVM so it does not outlive the test.
            server.destroy();
        }
    }
}
