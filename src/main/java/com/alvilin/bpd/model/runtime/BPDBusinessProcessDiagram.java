package com.alvilin.bpd.model.runtime;

import com.alvilin.client.persistence.common.versioning.VersioningContext;

/**
 * A business process diagram, read from the snapshot of its versioning context.
 */
public class BPDBusinessProcessDiagram {
    /**
     * Fixed at construction. Every pool of the diagram reaches this same context through
     * getDiagram.
     */
    private final VersioningContext versioningContext;

    public BPDBusinessProcessDiagram(VersioningContext versioningContext) {
        this.versioningContext = versioningContext;
    }

    public VersioningContext getVersioningContext() {
        return versioningContext;
    }
}
