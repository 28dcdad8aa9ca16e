package torn.util;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import torn.dynamic.MethodInvocation;

/**
 * Calls the target's method of the given name on each selection change: with the event if the
 * method takes one, else with no arguments.
 */
public class GenericTreeSelectionListener implements TreeSelectionListener {
    private final Object target;
    private final String methodName;

    public GenericTreeSelectionListener(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    public void valueChanged(TreeSelectionEvent e) {
        // No Method is kept; each selection change passes target, name and event class to
        // MethodInvocation anew.
        MethodInvocation.invokeWithEvent(target, methodName, TreeSelectionEvent.class, e);
    }
}
