package com.alvilin.bpd.runtime.engine;

import java.io.Serializable;

/**
 * What handles the replies of a process started by an external client.
 */
public class BPDReplyHandler implements Serializable {
    /**
     * Has no state. The fixed version keeps serialized instances compatible.
     */
    private static final long serialVersionUID = 1L;
}
