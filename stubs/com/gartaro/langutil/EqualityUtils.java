/*
 * Stand-in for the maker's library com.gartaro (not available): only the member this project calls.
 */
package com.gartaro.langutil;

public final class EqualityUtils {
    private EqualityUtils() {
    }

    /**
     * @return true when both are null or a equals b
     */
    public static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
