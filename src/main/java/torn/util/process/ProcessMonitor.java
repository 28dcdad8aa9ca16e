/*
 * Runs the task on a new thread and waits for it up to the delay in milliseconds. If the thread is
 * still alive, a modal dialog is built and shown on the Swing thread, blocking start until it
 * closes; start then joins the thread before running the whenDone tasks. When the task ends, its
 * thread sets the volatile finished flag and posts a dispose of the dialog. The dialog checks that
 * flag before showing and again once opened, so a task end that races the showing still closes it.
 */
package torn.util.process;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Runs a task in its own thread. If it has not ended after the given delay, a modal wait dialog
 * shows until it does, with a stop button if one was named. start returns when the task has
 * ended; the tasks given to runWhenMonitoringDone run then, or, when start was called on the Swing
 * thread, after the event that called it (so a dialog that started the task has closed first).
 */
public class ProcessMonitor {
    private final int delay;
    private final Runnable process;
    private final List<Runnable> whenDone = new CopyOnWriteArrayList<Runnable>();
    private String title;
    private String text;
    private Component parent;
    private String stopButtonText;
    private volatile boolean finished;
    private JDialog dialog;

    public ProcessMonitor(int delay, Runnable process) {
        this.delay = delay;
        this.process = process;
    }

    public void setWaitDialogTitle(String title) {
        this.title = title;
    }

    public void setWaitDialogText(String text) {
        this.text = text;
    }

    public void setWaitDialogParent(Component parent) {
        this.parent = parent;
    }

    public void setWaitDialogStopButtonText(String stopButtonText) {
        this.stopButtonText = stopButtonText;
    }

    public void runWhenMonitoringDone(Runnable task) {
        whenDone.add(task);
    }

    /** Called by the stop button; interrupts the task's thread. */
    protected void stopProcess(Thread processThread) {
        // By default this only sets the thread's interrupt flag, so the task stops early only if
        // it checks the flag or blocks in an interruptible call.
        processThread.interrupt();
    }

    public void start() {
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    process.run();
                } finally {
                    // Set in finally, so a task that throws still closes the dialog and lets start
                    // return.
                    finished = true;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (dialog != null)
                                dialog.dispose();
                        }
                    });
                }
            }
        }, "ProcessMonitor");
        thread.start();
        try {
            thread.join(delay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (thread.isAlive())
            showWaitDialog(thread);
        Runnable done = () -> {
            for (Runnable task : whenDone)
                task.run();
        };
        // On the Swing thread the whenDone tasks are queued, so the event that called start
        // completes first.
        if (SwingUtilities.isEventDispatchThread())
            SwingUtilities.invokeLater(done);
        else
            done.run();
    }

    private void showWaitDialog(final Thread thread) {
        Runnable show = new Runnable() {
            public void run() {
                Window owner = parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
                dialog = new JDialog(owner, title, JDialog.DEFAULT_MODALITY_TYPE);
                // Closing the window does nothing; the dialog goes away only through a dispose
                // made after the task has ended.
                dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                JPanel panel = new JPanel(new BorderLayout(10, 10));
                panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
                panel.add(new JLabel(text), BorderLayout.CENTER);
                if (stopButtonText != null) {
                    final JButton stop = new JButton(stopButtonText);
                    stop.addActionListener(e -> {
                        stop.setEnabled(false);
                        stopProcess(thread);
                    });
                    JPanel buttons = new JPanel();
                    buttons.add(stop);
                    panel.add(buttons, BorderLayout.SOUTH);
                }
                dialog.setContentPane(panel);
                dialog.pack();
                dialog.setLocationRelativeTo(parent);
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowOpened(WindowEvent e) {
                        if (finished)
                            dialog.dispose();
                    }
                });
                // A modal setVisible blocks here while still dispatching events, so the posted
                // dispose can close the dialog; if the task ended before this check, the dialog is
                // never shown.
                if (!finished)
                    dialog.setVisible(true);
                dialog = null;
            }
        };
        if (SwingUtilities.isEventDispatchThread())
            show.run();
        else
            try {
                // Off the Swing thread this blocks until the dialog has closed, because show
                // blocks in setVisible; a failure or an interrupt is rethrown unchecked.
                SwingUtilities.invokeAndWait(show);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        // The dialog can close before the thread has ended, since finished is set inside the
        // task's finally; joining makes start return only after the thread is dead, unless the
        // caller is interrupted, in which case it returns early.
        while (thread.isAlive())
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
    }
}
