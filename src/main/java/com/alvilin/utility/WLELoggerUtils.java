package com.alvilin.utility;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class WLELoggerUtils {
    private WLELoggerUtils() {
    }

    /**
     * Logs the message of the logger's resource bundle under key, with its parameters and the cause.
     */
    public static void logError(Logger logger, String key, Object[] params, Throwable thrown) {
        LogRecord record = new LogRecord(Level.SEVERE, key);
        // LogRecord carries no logger name by default; set it so handlers and filters see the
        // record as this logger's.
        record.setLoggerName(logger.getName());
        // Both the bundle and its name are copied so formatters can look up key. A logger without
        // a bundle leaves key as the literal message.
        record.setResourceBundle(logger.getResourceBundle());
        record.setResourceBundleName(logger.getResourceBundleName());
        record.setParameters(params);
        record.setThrown(thrown);
        logger.log(record);
    }
}
