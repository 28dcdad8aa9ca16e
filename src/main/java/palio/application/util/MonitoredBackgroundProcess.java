/*
 * Runs the inherited background work and, through a one-shot Swing timer, shows a progress dialog
 * only if that work is still going after DELAY milliseconds. The dialog, the timer and the
 * finished flag are touched only on the event dispatch thread: the timer fires there, and the
 * closing steps are posted there with invokeLater. The dialog's button calls cancel, which hides
 * the dialog. The end of run, normal or by exception, stops the timer and hides the dialog too.
 */
package palio.application.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import torn.omea.utils.BackgroundProcess;

/**
 * Background process that, when it lasts longer than a moment, shows a wait dialog with the given
 * text and a button that cancels it (modal when asked); the dialog goes when the process ends.
 */
public abstract class MonitoredBackgroundProcess extends BackgroundProcess {

    /**
     * Milliseconds the work may run before the dialog appears; work that ends sooner never shows
     * it.
     */
    private static final int DELAY = 500;

    private final boolean modal;
    private final Component parent;
    private final String text;
    private JDialog dialog;
    /**
     * Set once the work has ended, so a timer event still queued cannot open the dialog
     * afterwards.
     */
    private boolean finished;

    protected MonitoredBackgroundProcess(String processName, boolean modal, Component parent, String text) {
        super(processName);
        this.modal = modal;
        this.parent = parent;
        this.text = text;
    }

    public void run() {
        final Timer timer = new Timer(DELAY, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDialog();
            }
        });
        // One shot, so the dialog is opened at most once per run.
        timer.setRepeats(false);
        timer.start();
        try {
            super.run();
        } finally {
            // Posted to the event thread because the dialog and the finished flag are only handled
            // there.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    timer.stop();
                    finished = true;
                    hideDialog();
                }
            });
        }
    }

    public void cancel() {
        super.cancel();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                hideDialog();
            }
        });
    }

    private void showDialog() {
        // A cancel or an end that came first leaves nothing to show.
        if (finished || isCanceled())
            return;
        dialog = new JDialog(parent == null ? null : SwingUtilities.getWindowAncestor(parent), getName(),
                modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
        JProgressBar progress = new JProgressBar();
        progress.setIndeterminate(true);
        JButton cancel = new JButton(CommonsLanguage.getText("generics.cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        JPanel pane = new JPanel(new BorderLayout(8, 8));
        pane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pane.add(new JLabel(text), BorderLayout.NORTH);
        pane.add(progress, BorderLayout.CENTER);
        pane.add(cancel, BorderLayout.SOUTH);
        dialog.setContentPane(pane);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // In the modal case this call returns only after the dialog is disposed, while events keep
        // being dispatched, so the posted closing step can still dispose it.
        dialog.setVisible(true);
    }

    private void hideDialog() {
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }
}
