/*
 * Drives a blink animation from a background thread. About every 20 ms it computes a phase within
 * a one-second cosine cycle and passes it to the blinker's render method on the Swing event
 * thread, waiting until that call returns. The loop ends when render returns false or when the
 * stop time set through stopWhen has passed, and then blinker.stopped(this) is called. With
 * completeCycle the running cycle is first allowed to finish; without it the thread quits as soon
 * as the stop time is reached.
 */
package solvitix.gui.blinker;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

class BlinkingThread extends Thread {

    /**
     * Length of one cycle in milliseconds; calculateCycleMoment maps each such period to one rise
     * from 0 to 1 and one fall back to 0.
     */
    private static final int CYCLE_DURATION = 1000;

    private final Blinker blinker;

    private final boolean completeCycle;

    private final long startTime;

    /**
     * Start of the current cycle. It is only moved forward in whole multiples of CYCLE_DURATION,
     * so the phase stays continuous across cycles.
     */
    private long cycleStartTime;

    /**
     * Holds a Long deadline in currentTimeMillis terms, or null for no deadline; it is atomic
     * because stopWhen may be called from another thread.
     */
    private final AtomicReference stopTime = new AtomicReference(null);

    public BlinkingThread(Blinker blinker, boolean completeCycle) {
        startTime = cycleStartTime = System.currentTimeMillis();
        this.blinker = blinker;
        this.completeCycle = completeCycle;
    }

    /**
     * Passing null removes the deadline; a time already in the past stops the thread at its next
     * check.
     */
    public void stopWhen(Long stopTime) {
        this.stopTime.set(stopTime);
    }

    public void run() {
        try {
            for (; ; ) {
                sleepAnyway(20);
                // Checked before posting to the Swing thread so that a finished thread does not
                // queue another render.
                if (calculateCycleMoment() == null) {
                    blinker.stopped(this);
                    return;
                }
                final boolean[] shouldExit = {false};
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            // Recomputed on the Swing thread because time has passed since the
                            // check above.
                            Float cycleMoment = calculateCycleMoment();
                            if (cycleMoment == null) {
                                shouldExit[0] = true;
                                return;
                            }
                            shouldExit[0] = !blinker.render(BlinkingThread.this, cycleMoment);
                        }
                    });
                } catch (InterruptedException e) {
                    // ignored
                } catch (InvocationTargetException e) {
                    // Rethrows the exception raised by render; the outer catch prints it and the
                    // thread ends without calling stopped.
                    throw e.getTargetException();
                }
                if (shouldExit[0]) {
                    blinker.stopped(this);
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps until at least time minus 5 ms has passed since the call, resuming after interrupts.
     * For time 20: if an interrupt comes after 8 ms, it sleeps another 12 ms, and it returns once
     * 15 ms or more have elapsed.
     */
    private void sleepAnyway(long time) {
        long lastTime = System.currentTimeMillis();
        for (; ; ) {
            long delay = System.currentTimeMillis() - lastTime;
            if (delay >= time - 5)
                return;
            try {
                sleep(time - delay);
            } catch (InterruptedException e) {
                // ignored
            }
        }
    }

    /**
     * Returns null to stop, otherwise a phase from 0 to 1: 0 ms into the cycle gives 0, 250 ms
     * gives (1 - cos(pi/2))/2 = 0.5, 500 ms gives 1.
     */
    private Float calculateCycleMoment() {
        Long stopTime = (Long) this.stopTime.get();
        boolean shouldStop = stopTime != null && stopTime.longValue() <= System.currentTimeMillis();
        if (shouldStop && !completeCycle)
            return null;

        long cycleMoment = System.currentTimeMillis() - cycleStartTime;
        // When the deadline has passed and completeCycle is set, the thread stops here, once the
        // current cycle is over.
        if (cycleMoment >= CYCLE_DURATION) {
            if (shouldStop)
                return null;
            // Skips whole elapsed cycles: cycleMoment 2350 gives advance 2000, so cycleStartTime
            // moves 2000 ms ahead and cycleMoment becomes 350.
            long advance = CYCLE_DURATION * (cycleMoment / CYCLE_DURATION);
            cycleStartTime += advance;
            cycleMoment -= advance;
            assert cycleMoment < CYCLE_DURATION;
        }
        return (float) ((1 - Math.cos(cycleMoment * 2 * Math.PI / CYCLE_DURATION)) / 2);
    }

}
