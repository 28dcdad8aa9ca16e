/*
 * Runs a subclass's performProcess while a Swing ProgressMonitor shows its progress. Progress,
 * maximum and close requests are queued to the event thread as reflective method calls, so the
 * worker never touches the monitor directly. run creates the monitor, runs the task, treats
 * cancellation as normal termination, and then closes the monitor. isCanceled combines the
 * process's own flag with the monitor's Cancel button.
 */
package palio.application.util;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import palio.application.log.CommonsLogger;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.omea.utils.BackgroundProcess;

public abstract class MonitoredBackgroundProcess2 extends BackgroundProcess {

    private final Component parent;
    private final String text;
    private final int min;
    private final int max;
    private ProgressMonitor monitor = null;


    /**
     * Writing to UIManager defaults sets the Cancel text for the whole application, not only for
     * this monitor.
     */
    protected MonitoredBackgroundProcess2(String processName, Component parent,
                                          String text, int min, int max) {
        super(processName);
        this.parent = parent;
        this.text = text;
        this.min = min;
        this.max = max;

        UIManager.getDefaults().put("OptionPane.cancelButtonText",
                CommonsLanguage.getText("generics.cancel"));
    }


    /**
     * setProgress, setMaximum, cancel and isCanceled all read monitor, so they depend on run
     * having assigned it first.
     */
    public void run() {
        monitor = new ProgressMonitor(parent, text, null, min, max);
        try {
            performProcess();
        } catch (BackgroundProcess.CanceledException e) {
        }
        makeWindowHidden();
    }

    private void makeWindowHidden() {
        SwingUtilities.invokeLater(Dynamic.runnable(
                new MethodInvocation(monitor, "close")));
    }

    /**
     * Returns at once because the call is only queued; a ProgressMonitor closes itself when
     * progress reaches its maximum, e.g. setProgress(100) with max 100.
     */
    public void setProgress(int n) {
        SwingUtilities.invokeLater(Dynamic.runnable(
                new MethodInvocation(monitor, "setProgress"),
                new Object[] {Integer.valueOf(n)}));
    }

    public void setMaximum(int n) {
        SwingUtilities.invokeLater(Dynamic.runnable(
                new MethodInvocation(monitor, "setMaximum"),
                new Object[] {Integer.valueOf(n)}));
    }

    public void cancel() {
        super.cancel();
        makeWindowHidden();
    }

    /**
     * The process flag is checked first, so a call to cancel() counts even if the user never
     * pressed the monitor's Cancel button.
     */
    public boolean isCanceled() {
        if (super.isCanceled()) {
            return true;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            return monitor.isCanceled();
        }

        // One-element array so the inner task can store its answer; it stays false if the wait is
        // interrupted or the task fails.
        final boolean[] result = new boolean[] { false };
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    result[0] = monitor.isCanceled();
                }
            });
        } catch (InterruptedException e) {
            CommonsLogger.feedback("Error", e);
        } catch (InvocationTargetException e) {
            CommonsLogger.feedback("Error", e);
        }
        return result[0];
    }

}
