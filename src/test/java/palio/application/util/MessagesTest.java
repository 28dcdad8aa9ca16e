/*
 * Checks that Messages.confirm gives false when its dialog is closed from the title bar instead of
 * being answered.
 */
package palio.application.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

class MessagesTest {

  /** Closing a confirmation with the title bar's close control is no approval. */
  @Test
  void aConfirmationClosedFromItsTitleBarIsNotApproved() throws Exception {
    // Every 200 ms, on the Swing thread, sends a closing event to each showing dialog;
    // invokeAndWait waits until confirm returns after that close.
    Timer closer = new Timer(200, e -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing())
          w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
    });
    // Starts as true, so the assertion fails unless confirm returns false.
    boolean[] approved = { true };

    closer.start();
    SwingUtilities.invokeAndWait(() -> approved[0] = Messages.confirm(null, "Delete the object?"));
    closer.stop();

    assertFalse(approved[0]);
  }
}
