/*
 * Checks that characters typed while code completion is active end up in the order they were
 * typed, even when each key is already queued on the Swing event thread before the previous one
 * has been handled. The frame, text area and manager are built on the event thread with a provider
 * that always returns an empty ExpansionInfo, and they are torn down in the finally block.
 */
package torn.editor.completion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CodeCompletionManagerTest {

    JFrame frame;
    JTextArea area;
    CodeCompletionManager manager;

    @Test
    void keysTypedFasterThanTheListFollowsLandInOrder() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            area = new JTextArea(5, 20);
            area.setFocusable(false);
            frame = new JFrame();
            frame.add(area);
            frame.pack();
            frame.setVisible(true);
            // The provider ignores the document and caret and always returns an empty string with
            // an empty list.
            manager = new CodeCompletionManager(area, (doc, caret) -> new ExpansionInfo("", Collections.emptyList()));
            manager.activate();
        });
        // An empty invokeAndWait returns only after every event queued before it has run.
        SwingUtilities.invokeAndWait(() -> { });
        try {
            assertTrue(manager.isActivated());

            // "a", "b" and "c" are typed while the list is open, each key already queued before
            // the list has followed the key before it.
            SwingUtilities.invokeAndWait(() -> {
                // The order traced is: "a" is inserted by the outer task, then the queued task
                // inserts "b" and queues "c", which runs last.
                SwingUtilities.invokeLater(() -> {
                    SwingUtilities.invokeLater(() -> area.replaceSelection("c"));
                    area.replaceSelection("b");
                });
                area.replaceSelection("a");
            });
            // Each empty round trip drains one more level of queued work: the first runs the "b"
            // task, the second runs "c", and the third runs anything queued in reaction to "c".
            for (int i = 0; i < 3; i++)
                SwingUtilities.invokeAndWait(() -> { });

            assertEquals("abc", area.getText());
        } finally {
            // Deactivation and disposal run on the event thread even when an assertion has failed.
            SwingUtilities.invokeAndWait(() -> {
                manager.deactivate();
                frame.dispose();
            });
        }
    }
}
