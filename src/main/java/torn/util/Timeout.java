package torn.util;

import javax.swing.Timer;

/**
 * Runs a task on the event dispatch thread once the given delay has passed since the last start;
 * each start restarts the delay.
 */
public class Timeout {
    private final Timer timer;

    public Timeout(int milliseconds, final Runnable task) {
        timer = new Timer(milliseconds, e -> task.run());
        // One firing per start; restart resets the delay.
        timer.setRepeats(false);
    }

    public void start() {
        timer.restart();
    }

    public void stop() {
        timer.stop();
    }

    public int getMilliseconds() {
        return timer.getInitialDelay();
    }

    public void setMilliseconds(int milliseconds) {
        // The initial delay sets the wait, and the delay is kept equal to it.
        timer.setInitialDelay(milliseconds);
        timer.setDelay(milliseconds);
    }
}
