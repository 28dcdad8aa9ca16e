package torn.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import torn.dynamic.MethodInvocation;

/**
 * Calls the target's method of the given name on each action: with the event if the method
 * takes one, else with no arguments.
 */
public class GenericActionListener implements ActionListener {
    private final Object target;
    private final String methodName;

    public GenericActionListener(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    public void actionPerformed(ActionEvent e) {
        // No Method is kept; each action passes target, name and event class to MethodInvocation
        // anew.
        MethodInvocation.invokeWithEvent(target, methodName, ActionEvent.class, e);
    }
}
