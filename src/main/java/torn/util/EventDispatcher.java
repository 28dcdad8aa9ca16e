package torn.util;

import java.util.EventObject;

/**
 * Delivers an event to one listener whose type only the dispatcher knows.
 */
public interface EventDispatcher {
    /**
     * ListenerList calls this once for each listener in its snapshot.
     */
    void dispatchEvent(Object listener, EventObject event);
}
