/*
 * Runs a privileged action as the JAAS subject of the calling thread's access control context, and
 * rethrows the action's own exception.
 */
package com.alvilin.client.delegate.common;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Runs delegate calls the way WebSphere needs them: as the current JAAS subject.
 */
public final class WebsphereDelegateHelper {
    private WebsphereDelegateHelper() {
    }

    /**
     * AccessController and Subject.getSubject are deprecated for removal in recent Java releases;
     * this hides those warnings.
     */
    @SuppressWarnings("removal")
    public static Object doAsCurrentSubjectContextSensitive(ServiceLocator locator, PrivilegedExceptionAction action)
            throws Exception {
        // May be null when no subject is bound; doAs runs the action with that value.
        Subject subject = Subject.getSubject(AccessController.getContext());
        try {
            return Subject.doAs(subject, action);
        } catch (PrivilegedActionException e) {
            // Unwraps the checked exception the action threw, so callers see it directly.
            throw e.getException();
        }
    }
}
