package com.alvilin.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server side's registry of EJB cores, which delegates call directly when they run inside the core.
 */
public final class Registry {
    private static final Registry INSTANCE = new Registry();

    /**
     * A concurrent map, so registration and lookup may run on different threads.
     */
    private final Map<String, Object> ejbCores = new ConcurrentHashMap<String, Object>();

    private Registry() {
    }

    public static Registry getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a core under its name; the JVM that does so runs inside the core.
     */
    public void registerEjbCore(String name, Object core) {
        // Any registration, under any name, marks this JVM as inside the core, and nothing clears
        // the mark; a later core under the same name replaces the earlier one.
        ejbCores.put(name, core);
        TWEnvironment.declareInsideCore();
    }

    public <T> T getEjbCore(String name, Class<T> type) throws AlraNoException {
        Object core = ejbCores.get(name);
        if (core == null) {
            throw new AlraNoException("No EJB core registered under the name " + name);
        }
        // A core of another type throws the unchecked ClassCastException, not AlraNoException.
        return type.cast(core);
    }
}
