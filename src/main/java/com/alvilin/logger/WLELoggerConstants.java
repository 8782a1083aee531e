/*
 * Holds the logger name "com.alvilin.wle" as an interface constant.
 */
package com.alvilin.logger;

public interface WLELoggerConstants {
    String WLE_LOGGER = "com.alvilin.wle";
}
