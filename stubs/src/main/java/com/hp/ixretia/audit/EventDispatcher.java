/*
 * Stand-in for the maker's audit event dispatcher (outside code that can't be had here). There is
 * no audit store here: each event is written to the log of this class, INFO events at info level and
 * ERROR events at error level.
 */
package com.hp.ixretia.audit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class EventDispatcher {

    private static final Log log = LogFactory.getLog(EventDispatcher.class);

    private EventDispatcher() {
    }

    public static void fire(Event event) {
        if (event.getResult() == EventResult.ERROR) {
            log.error("AUDIT " + event);
        } else {
            log.info("AUDIT " + event);
        }
    }
}
