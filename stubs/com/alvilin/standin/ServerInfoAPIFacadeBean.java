/*
 * Stand-in for the process server (not rebuilt): its ServerInfoAPIFacadeInterface bean.
 */
package com.alvilin.standin;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.psapi.ServerInfoAPIFacadeInterface;

import java.util.Date;

public class ServerInfoAPIFacadeBean extends StandInBean implements ServerInfoAPIFacadeInterface {

    public ServerInfoAPIFacadeBean(StandInStore store) {
        super(store);
    }

    /** @return the stand-in's own clock: it keeps its dates by it */
    public Date getDatabaseDate() throws AlraNoException {
        return new Date();
    }
}
