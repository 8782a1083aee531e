/*
 * Stand-in for the maker's library com.gartaro (not available): the marker annotation of classes
 * whose instances are persisted by serialization.
 */
package com.gartaro.annotation.serialization;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Persisted {
}
