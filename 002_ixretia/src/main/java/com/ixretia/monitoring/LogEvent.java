package com.ixretia.monitoring;

import java.util.Map;

import org.ixretia.monitoring.Event;

/**
 * An event of a given type that carries a log message and named parameters. Subclasses fill
 * message and eventParameters.
 */
public class LogEvent implements Event {

    private final String eventType;

    protected String message;

    protected Map eventParameters;

    public LogEvent(String eventType) {
        this.eventType = eventType;
    }

    public String getType() {
        return eventType;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return eventType + ": " + message;
    }
}
