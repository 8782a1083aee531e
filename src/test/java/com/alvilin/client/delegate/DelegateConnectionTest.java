/*
 * Checks that several ways of building a delegate reach the same server, by comparing the subject
 * each returns for one task. It also checks that server-side and lookup failures reach callers as
 * BusinessDelegateException. A second test resolves a custom business data type and searches on it
 * with a query round-tripped through XML.
 */
package com.alvilin.client.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.Query;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Test;

public class DelegateConnectionTest {

    @Test
    public void providerUrlJndiScopeDefaultLocatorAndWebspherePathReachTheSameServerAndMistakesComeBackAsBusinessDelegateExceptions() throws Exception {
        BigDecimal instanceId = StandInTestSupport.startProcess(StandInTestSupport.LOAN_APPROVAL, null);
        BigDecimal taskId = BigDecimal.valueOf(StandInTestSupport.tasks(instanceId).get(0).getTaskID());
        // The subject is read through an explicit provider URL, and every other construction below
        // must return the same string.
        String subject = new SearchAPIFacadeDelegateDefault(StandInTestSupport.providerUrl()).findTaskById(taskId).getSubject();

        assertEquals(subject, SearchAPIFacadeDelegateFactory.getInstance().newInstance().findTaskById(taskId).getSubject());
        assertEquals(subject, new SearchAPIFacadeDelegateDefault(ServiceLocator.getDefaultInstance(), true).findTaskById(taskId).getSubject());
        // Takes a null first argument with the JNDI scope, and is checked by the id of a user
        // looked up by name.
        assertEquals(StandInTestSupport.CAROL, new UserGroupAPIFacadeDelegateDefault(null, StandInTestSupport.JNDI_SCOPE, false).findUserByName("carol").getId());
        // System properties are global to the JVM, so the platform is set only around the
        // no-argument constructor.
        System.setProperty(ApplicationServerPlatform.PROPERTY, ApplicationServerPlatform.WEBSPHERE61.name());
        try {
            assertEquals(subject, new SearchAPIFacadeDelegateDefault().findTaskById(taskId).getSubject());
        } finally {
            // Cleared in finally, so a failed assertion does not leave the platform set for later
            // tests.
            System.clearProperty(ApplicationServerPlatform.PROPERTY);
        }
        SearchAPIFacadeDelegate delegate = new SearchAPIFacadeDelegateDefault(StandInTestSupport.providerUrl());
        try {
            // No task has id -7, and the server's message text survives inside the delegate
            // exception.
            delegate.findTaskById(BigDecimal.valueOf(-7));
            fail();
        } catch (BusinessDelegateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Unknown task id: -7"));
        }
        try {
            new ProcessSearchAPIDelegateDefault(StandInTestSupport.providerUrl()).getQueryForSavedSearch("no such search");
            fail();
        } catch (BusinessDelegateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Unknown saved search: no such search"));
        }
        try {
            // Port 1 on the loopback address; here the cause must be ServiceLocatorException
            // rather than a server message.
            new SearchAPIFacadeDelegateDefault("rmi://" + java.net.InetAddress.getLoopbackAddress().getHostAddress() + ":1").findTaskById(BigDecimal.ONE);
            fail();
        } catch (BusinessDelegateException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof com.alvilin.client.delegate.common.ServiceLocatorException);
        }
    }

    @Test
    public void customBusinessDataTypeResolvesThroughTheServer() throws Exception {
        // Called only for its effect, before the custom type name is resolved.
        StandInTestSupport.providerUrl();
        BusinessDataType money = BusinessDataType.valueOf("Money");
        assertTrue(money.isCustomType());
        assertEquals(BusinessDataType.DECIMAL, money.getBaseType());
        assertEquals(BusinessDataType.UNKNOWN, BusinessDataType.valueOf("NoSuchType"));

        StandInTestSupport.startProcess(StandInTestSupport.LOAN_APPROVAL, Collections.<String, Object>singletonMap("amount", new BigDecimal("1250.25")));
        Query query = Query.createDefault();
        // The field key carries the type after the @, and the value is given as a string with
        // three decimals.
        query.addBusinessDataConstraint("businessData.amount@Money", null, Query.Operator.EQUALS, "1250.250");
        Query back = Query.fromXmlString(query.toXmlString());
        Query.BusinessDataConstraint constraint = (Query.BusinessDataConstraint) back.getConstraint(0);
        assertEquals(money, constraint.getType());
        // BigDecimal.equals compares scale, so this shows that 1250.250 keeps its three decimals
        // after the XML round trip.
        assertEquals(new BigDecimal("1250.250"), constraint.getSearchValue());
        // Expects one hit for the instance started with 1250.25, even though the search value has
        // three decimals.
        assertEquals(1, new SearchAPIFacadeDelegateDefault(StandInTestSupport.providerUrl()).executeSearchUnfiltered(back).getCount());
    }
}
