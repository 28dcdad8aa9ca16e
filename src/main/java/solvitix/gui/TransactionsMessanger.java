package solvitix.gui;

import torn.util.Disposable;

/**
 * Messages of a frame's transactions; the frame disposes of it when it closes.
 */
public class TransactionsMessanger implements Disposable {

    /**
     * This holds nothing to release, so disposing of it does nothing.
     */
    public void dispose() {
    }
}
