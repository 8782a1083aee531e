package com.alvilin.client.delegate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names, on a delegate interface, the JNDI constant and the remote interface of its EJB.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DelegateBean {
    /**
     * Retained at run time, so these values can be read by reflection from the interface.
     */
    String jndiConstant();

    String remoteInterfaceName();
}
