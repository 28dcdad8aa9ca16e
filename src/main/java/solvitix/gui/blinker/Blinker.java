package solvitix.gui.blinker;

/**
 * Something that a BlinkingThread renders, on the Swing thread, at each moment of its cycle.
 */
public abstract class Blinker {

    /**
     * Renders the moment (0 to 1 and back to 0 over a cycle); false stops the thread.
     */
    abstract boolean render(BlinkingThread thread, float cycleMoment);

    /**
     * Called from the thread once it stops.
     */
    abstract void stopped(BlinkingThread thread);
}
