/*
 * Works like the other monitored process: performProcess runs while a ProgressMonitor shows
 * progress, and monitor calls are queued to the event thread. Here run builds the monitor on the
 * event thread and waits until it exists before the task starts. Progress and note text can be
 * updated together, and a maximum set on the event thread before the monitor exists is kept for
 * its creation. isCanceled merges the process flag with the monitor's Cancel button.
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

public abstract class MonitoredBackgroundProcess3 extends BackgroundProcess {

    private final Component parent;
    private final String text;
    private final int min;
    /**
     * Not final, so setMaximum can replace it before the monitor is built; it is read only when
     * the monitor is created.
     */
    private int max;
    private ProgressMonitor monitor = null;


    protected MonitoredBackgroundProcess3(String processName, Component parent,
                                          String text, int min, int max) {
        super(processName);
        this.parent = parent;
        this.text = text;
        this.min = min;
        this.max = max;

        UIManager.getDefaults().put("OptionPane.cancelButtonText",
                CommonsLanguage.getText("generics.cancel"));
    }

    public Component getParent() {
        return parent;
    }


    public void run() {
        try {
            // invokeAndWait blocks the worker until the monitor exists, so performProcess sees a
            // non-null monitor. If run is called on the event thread, invokeAndWait throws an
            // Error, which is caught here and leaves monitor null.
            SwingUtilities.invokeAndWait(
                    new Runnable() {
                        public void run() {
                            // A non-null note, even an empty one, makes the monitor create its
                            // note label; with null, later setNote calls would have nothing to
                            // update.
                            monitor = new ProgressMonitor(
                                    parent, text, "", min, max);
                        }
                    }
            );
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            performProcess();
        } catch (BackgroundProcess.CanceledException e) {}

        makeWindowHidden();
    }

    private void makeWindowHidden() {
        SwingUtilities.invokeLater(Dynamic.runnable(
                new MethodInvocation(monitor, "close")));
    }

    public void setProgress(int n) {
        SwingUtilities.invokeLater(Dynamic.runnable(
                new MethodInvocation(monitor, "setProgress"),
                new Object[] {Integer.valueOf(n)}));
    }

    /**
     * Both changes go into one queued task, so the bar and its note text update together.
     */
    public void setProgressAndNote(final int n, final String str) {
        SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        monitor.setProgress(n);
                        monitor.setNote(str);
                    }
                }
        );
    }

    /**
     * On the event thread before run, the value is stored in max; e.g. setMaximum(200) followed by
     * run builds the monitor with 200. From other threads the call is queued like setProgress.
     */
    public void setMaximum(int n) {
        if (SwingUtilities.isEventDispatchThread()) {
            if (monitor != null)
                monitor.setMaximum(n);
            else
                max = n;
        }
        else
            SwingUtilities.invokeLater(Dynamic.runnable(
                new MethodInvocation(monitor, "setMaximum"),
                new Object[] {Integer.valueOf(n)}));
    }

    public void cancel() {
        super.cancel();
        makeWindowHidden();
    }

    /**
     * The process's own cancel flag is checked first, then the monitor's Cancel button, directly
     * on the event thread or through invokeAndWait from other threads.
     */
    public boolean isCanceled() {
        if (super.isCanceled()) {
            return true;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            return monitor.isCanceled();
        }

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
