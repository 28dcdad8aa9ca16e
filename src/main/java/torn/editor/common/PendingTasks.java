/*
 * Batches Runnables in a shared static list and runs them in one later pass on the Swing event
 * queue. A Runnable already queued is ignored, and one pass covers every task queued before it
 * starts.
 */
package torn.editor.common;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class PendingTasks {

    private static final ArrayList tasks = new ArrayList();

    private static boolean isPending = false;

    public static void invokeLater(Runnable r) {
        if (!tasks.contains(r)) {
            tasks.add(r);
            if (!isPending) {
                SwingUtilities.invokeLater(runTasks);
                isPending = true;
            }
        }
    }

    public static boolean isPending(Runnable r) {
        return tasks.contains(r);
    }

    private static final Runnable runTasks = new Runnable() {
        public void run() {
            Object[] tasksArray = tasks.toArray();
            // Cleared before the loop, so a task queued during this pass, which is not in the
            // snapshot, schedules a new pass.
            isPending = false;
            Runnable r;
            for (int i = 0; i < tasksArray.length; i++) {
                r = (Runnable) tasksArray[i];
                r.run();
                tasks.remove(r);
            }
        }
    };
}
