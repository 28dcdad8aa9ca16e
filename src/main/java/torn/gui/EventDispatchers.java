/*
 * Holds one shared dispatcher that hands an event to a listener as a ChangeEvent; any other
 * listener or event type fails the casts.
 */
package torn.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.util.EventDispatcher;

/**
 * Dispatchers of the Swing event kinds, for ListenerList.dispatchEvent.
 */
public class EventDispatchers {
    public static final EventDispatcher changeEventDispatcher = new EventDispatcher() {
        public void dispatchEvent(Object listener, java.util.EventObject event) {
            ((ChangeListener) listener).stateChanged((ChangeEvent) event);
        }
    };
}
