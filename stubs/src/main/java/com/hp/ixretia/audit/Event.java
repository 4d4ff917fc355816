/*
 * Stand-in for the maker's audit event (outside code that can't be had here). The id is the base
 * id of the descriptor plus the ordinal of the event type.
 */
package com.hp.ixretia.audit;

public class Event {

    private final EventBaseDescriptor descriptor;
    private final Enum<?> type;
    private final EventResult result;
    private final String subject;
    private final String detail;

    Event(EventBaseDescriptor descriptor, Enum<?> type, EventResult result, String subject, String detail) {
        this.descriptor = descriptor;
        this.type = type;
        this.result = result;
        this.subject = subject;
        this.detail = detail;
    }

    public EventResult getResult() {
        return result;
    }

    public String toString() {
        return "[" + (descriptor.getBaseId() + type.ordinal()) + "] " + descriptor.getCategory() + " " + type + " " + result + " subject=" + subject + ": " + detail;
    }
}
