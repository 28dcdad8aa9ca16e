/*
 * Opens a modal input dialog on the event thread and lets a Swing timer press its default button
 * every 200 ms. The validator refuses the first press and accepts the second, so the dialog closes
 * with the element's value after exactly two checks.
 */
package torn.gui.input;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

class InputDialogTest {

    @Test
    void okIsRefusedUntilTheValidatorAccepts() throws Exception {
        InputElement input = InputElements.createStringInput();
        input.setValue("abc");
        AtomicInteger checks = new AtomicInteger();
        // The timer fires on the event thread. The modal dialog keeps pumping events while
        // getUserInput blocks, so the timer can still reach the dialog.
        Timer clicker = new Timer(200, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof InputDialog && w.isShowing())
                    ((InputDialog) w).getRootPane().getDefaultButton().doClick();
        });
        Object[] result = new Object[1];

        clicker.start();
        // invokeAndWait returns only once the dialog has closed, so result and checks are final by
        // the time they are asserted.
        SwingUtilities.invokeAndWait(() -> result[0] = InputDialog.getUserInput(null, "Input", input, element -> checks.incrementAndGet() > 1));
        clicker.stop();

        assertEquals("abc", result[0]);
        assertEquals(2, checks.get());
    }
}
