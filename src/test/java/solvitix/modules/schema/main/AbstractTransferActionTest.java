/*
 * Checks that a transfer action whose background read throws a runtime exception ends in the
 * FAILED state and is enabled again, so a second refresh starts another read. The await helper
 * polls a condition on the Swing event thread until it holds or a time limit passes.
 */
package solvitix.modules.schema.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import torn.omea.gui.models.ObjectTransferState;

class AbstractTransferActionTest {

    /** A read that fails with a runtime exception still ends the transfer, so a later refresh runs. */
    @Test
    void aRuntimeFailureInTheReadLetsTheNextRefreshRun() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        // Each read counts itself and then throws, so handleSynchronous is given no data to act
        // on.
        AbstractTransferAction<String> action = new AbstractTransferAction<String>() {
            public String readAsynchronous() {
                reads.incrementAndGet();
                throw new IllegalStateException("connection lost");
            }

            public void handleSynchronous(String data) {
            }
        };

        action.refresh();
        // Both the FAILED state and the re-enabled action are required before the second refresh
        // is tried.
        assertTrue(await(() -> action.getObjectTransferState() == ObjectTransferState.FAILED && action.isEnabled()));
        action.refresh();
        // A count of 2 shows that the second refresh actually reached readAsynchronous instead of
        // being blocked by the failed transfer.
        assertTrue(await(() -> reads.get() == 2));
    }

    /**
     * Polls every 20 ms for up to 5 seconds and returns false if the condition never held. Each
     * check runs through invokeAndWait, so the action's Swing state is read on the event thread.
     * The one-element array carries the result out, because a lambda cannot assign a local
     * variable.
     */
    private static boolean await(BooleanSupplier condition) throws Exception {
        boolean[] met = new boolean[1];
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
            if (met[0]) return true;
        }
        return false;
    }
}
