package com.alvilin.utility;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Marks code that still has work open under a tracker ticket.
 */
public final class ThunderdomeMarker {
    private static final Logger logger = Logger.getLogger(ThunderdomeMarker.class.getName());

    private ThunderdomeMarker() {
    }

    /**
     * Its only effect is a FINEST log line naming the ticket.
     */
    public static void todo(String ticket) {
        // Checked first so the message string is built only when FINEST is enabled.
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("open work: " + ticket);
        }
    }
}
