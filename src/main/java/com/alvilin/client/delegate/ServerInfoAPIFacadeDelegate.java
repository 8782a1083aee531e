/*
 * Declares the one server info call, which reads the database's current date through its EJB.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;

import java.util.Date;

@DelegateBean(jndiConstant = "EJB_SERVER_INFO_API_FACADE",
              remoteInterfaceName = "com.alvilin.server.ejb.psapi.ServerInfoAPIFacadeInterface")
public interface ServerInfoAPIFacadeDelegate extends AbstractDelegate {

    Date getDatabaseDate() throws AlraNoException;
}
