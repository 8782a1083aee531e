package com.alvilin.data.criticalpath;

import java.io.Serializable;

/**
 * Preview data of a critical path calculation.
 */
public class CPPreviewData implements Serializable {
    /**
     * Has no fields, so every instance carries the same state.
     */
    private static final long serialVersionUID = 1L;
}
