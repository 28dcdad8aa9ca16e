/*
 * Runs one daemon BlinkingThread at a time and feeds its cycle moments to the target. When the
 * thread stops, the target is reset on the Swing thread.
 */
package solvitix.gui.blinker;

import javax.swing.SwingUtilities;

/**
 * Blinks a target until stopped; the blink in progress is completed, then the target is rendered
 * at rest (0).
 */
public class CautionBlinker extends Blinker {
    private final BlinkerFactory.Target target;
    private BlinkingThread thread;

    CautionBlinker(BlinkerFactory.Target target) {
        this.target = target;
    }

    public void startBlinking() {
        // A start while a thread exists reuses it, passing a null stop time, instead of creating a
        // second thread.
        if (thread != null) {
            thread.stopWhen(null);
            return;
        }
        thread = new BlinkingThread(this, true);
        thread.setDaemon(true);
        thread.start();
    }

    public void stopBlinking() {
        if (thread != null)
            thread.stopWhen(System.currentTimeMillis());
    }

    @Override
    boolean render(BlinkingThread thread, float cycleMoment) {
        // A thread that is no longer the current one gets false and renders nothing.
        if (thread != this.thread)
            return false;
        target.render(cycleMoment);
        return true;
    }

    @Override
    void stopped(final BlinkingThread thread) {
        // stopped comes from the blinking thread, so the reset is handed to the Swing thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Skips the reset if a newer thread has taken over in the meantime.
                if (CautionBlinker.this.thread == thread) {
                    CautionBlinker.this.thread = null;
                    target.render(0);
                }
            }
        });
    }
}
