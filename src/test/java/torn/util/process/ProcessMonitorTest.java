/*
 * Checks that starting the monitor runs its task and then the tasks given to
 * runWhenMonitoringDone, in that order and before start returns.
 */
package torn.util.process;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProcessMonitorTest {
    @Test
    void runsTheTaskThenTheDoneTasks() {
        List<String> order = new ArrayList<String>();
        ProcessMonitor monitor = new ProcessMonitor(5000, () -> order.add("task"));
        monitor.runWhenMonitoringDone(() -> order.add("done"));
        monitor.start();
        assertEquals(List.of("task", "done"), order);
    }
}
