/*
 * Looks up a business data class by its reference in a versioning context, and gives null instead
 * of an exception when the lookup fails.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

public class BPDTrackedFieldHelper {

    /**
     * Private, so the class serves only as a holder of static helpers.
     */
    private BPDTrackedFieldHelper() {
    }

    /**
     * @return the class classId refers to in context, or null if there is none
     */
    public static TWClass getTWClass(VersioningContext context, Reference<POType.TWClass> classId) {
        try {
            return TWClassFactory.getInstance().findByPrimaryKey(context, classId);
        } catch (AlraNoException e) {
            // Every AlraNoException from the lookup ends here, so the caller sees null and never
            // the cause.
            return null;
        }
    }
}
