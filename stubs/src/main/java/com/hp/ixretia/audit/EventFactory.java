/*
 * Stand-in for the maker's audit event factory (outside code that can't be had here).
 */
package com.hp.ixretia.audit;

public class EventFactory {

    private static final EventFactory instance = new EventFactory();

    private EventFactory() {
    }

    public static EventFactory getInstance() {
        return instance;
    }

    public Event createEvent(EventBaseDescriptor descriptor, Enum<?> type, EventResult result, String subject, String detail) {
        return new Event(descriptor, type, result, subject, detail);
    }
}
