package torn.util;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.dynamic.MethodInvocation;

/**
 * Calls the target's method of the given name on each change: with the event if the method
 * takes one, else with no arguments.
 */
public class GenericChangeListener implements ChangeListener {
    private final Object target;
    private final String methodName;

    public GenericChangeListener(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    public void stateChanged(ChangeEvent e) {
        // No Method is kept; each change passes target, name and event class to MethodInvocation
        // anew.
        MethodInvocation.invokeWithEvent(target, methodName, ChangeEvent.class, e);
    }
}
