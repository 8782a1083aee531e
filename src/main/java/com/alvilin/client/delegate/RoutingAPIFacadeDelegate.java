/*
 * Declares the single call of the routing EJB, which moves a token of an instance between two flow
 * objects under an int action code.
 */
package com.alvilin.client.delegate;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;

import java.util.List;

@DelegateBean(jndiConstant = "EJB_ROUTING_API_FACADE",
              remoteInterfaceName = "com.alvilin.server.ejb.psapi.RoutingAPIFacadeInterface")
public interface RoutingAPIFacadeDelegate extends AbstractDelegate {

    /**
     * The target comes before the source in the parameter list; the returned List is raw.
     */
    List routeToken(int action, BPDInstanceId bpdInstanceId, String flowObjectTarget, String flowObjectSource) throws AlraNoException;
}
