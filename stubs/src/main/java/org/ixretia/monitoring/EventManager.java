/*
 * Stand-in for the runtime's monitoring event dispatch (outside code that can't be had here).
 * Listeners are kept per event type and called synchronously, in the order they were added.
 * A listener that fails is logged; the others still get the event.
 */
package org.ixretia.monitoring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventManager {

    private static final Log log = LogFactory.getLog(EventManager.class);

    private static final Map listeners = new HashMap(); // <String, List<EventListener>>

    private EventManager() {
    }

    public static synchronized void addListener(String eventType, EventListener listener) {
        List list = (List) listeners.get(eventType);
        if (list == null) {
            list = new ArrayList();
            listeners.put(eventType, list);
        }
        list.add(listener);
    }

    public static void fireEvent(Event event) {
        EventListener[] targets;
        synchronized (EventManager.class) {
            List list = (List) listeners.get(event.getType());
            if (list == null) {
                return;
            }
            targets = (EventListener[]) list.toArray(new EventListener[list.size()]);
        }
        for (int i = 0; i < targets.length; i++) {
            try {
                targets[i].handle(event);
            } catch (RuntimeException e) {
                log.error("Listener " + targets[i] + " failed on event " + event.getType(), e);
            }
        }
    }
}
