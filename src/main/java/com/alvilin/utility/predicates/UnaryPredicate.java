/*
 * A one-method test: execute takes any Object and answers true or false.
 */
package com.alvilin.utility.predicates;

public interface UnaryPredicate {
    boolean execute(Object o);
}
