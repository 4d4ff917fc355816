/*
 * Stand-in for the runtime's monitoring listener (outside code that can't be had here).
 */
package org.ixretia.monitoring;

public interface EventListener {

    void handle(Event event);

    void init(Object config);

    void destroy();
}
