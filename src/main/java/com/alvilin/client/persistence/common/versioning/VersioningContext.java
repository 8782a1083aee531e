package com.alvilin.client.persistence.common.versioning;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;

/**
 * The snapshot that persistent objects are read from.
 */
public class VersioningContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ID<POType.Snapshot> snapshotId;

    public VersioningContext(ID<POType.Snapshot> snapshotId) {
        this.snapshotId = snapshotId;
    }

    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }
}
