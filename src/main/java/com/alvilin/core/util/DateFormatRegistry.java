package com.alvilin.core.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one date format per pattern and hands out copies, since a DateFormat is not thread-safe.
 */
public final class DateFormatRegistry {
    private static final DateFormatRegistry INSTANCE = new DateFormatRegistry();

    /**
     * Holds one prototype per pattern; the prototypes themselves are never handed out, only
     * clones.
     */
    private final Map<String, DateFormat> formats = new ConcurrentHashMap<String, DateFormat>();

    private DateFormatRegistry() {
    }

    public static DateFormatRegistry getInstance() {
        return INSTANCE;
    }

    public DateFormat getDateFormat(String pattern) {
        // Builds each pattern's format once, in the default locale at that moment; each caller
        // gets its own clone to change freely. A bad pattern throws IllegalArgumentException and
        // stores nothing.
        return (DateFormat) formats.computeIfAbsent(pattern, SimpleDateFormat::new).clone();
    }
}
