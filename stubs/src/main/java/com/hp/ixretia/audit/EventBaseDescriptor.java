/*
 * Stand-in for the maker's audit event descriptor (outside code that can't be had here): the base
 * id and category shared by the events of one component.
 */
package com.hp.ixretia.audit;

public class EventBaseDescriptor {

    private final long baseId;
    private final String category;

    public EventBaseDescriptor(long baseId, String category) {
        this.baseId = baseId;
        this.category = category;
    }

    public long getBaseId() {
        return baseId;
    }

    public String getCategory() {
        return category;
    }
}
