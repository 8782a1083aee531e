package com.alvilin.core;

/**
 * Where this code runs: in a client JVM, or inside the process server's core.
 */
public final class TWEnvironment {
    /**
     * Volatile so that a flag set by the registering thread is seen by all threads; starts false
     * and only ever becomes true.
     */
    private static volatile boolean insideCore = false;

    private TWEnvironment() {
    }

    /**
     * @return true only where the server side declared itself by registering a core in the Registry
     */
    public static boolean isInsideCore() {
        return insideCore;
    }

    /**
     * Package-private, so only code in com.alvilin.core, such as Registry, can set it.
     */
    static void declareInsideCore() {
        insideCore = true;
    }
}
