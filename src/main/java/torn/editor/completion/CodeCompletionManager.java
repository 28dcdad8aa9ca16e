/*
 * Gives a text component a popup list of completions. Ctrl+Space opens it while it is closed.
 * Escape, Up, Down and Enter act on the list only while it is open; otherwise they fall back to
 * any action the key had before. activate asks the expansion manager for candidates at the caret
 * and shows the popup on a later event-queue turn. It builds the pane and window on first use and
 * places the list beneath the caret line in the upper half of the screen and above it in the lower
 * half.
 */
package torn.editor.completion;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import torn.dynamic.MethodInvocation;
import torn.util.Function;

public class CodeCompletionManager extends CompletionManager {

    private static final KeyStroke UP = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
    private static final KeyStroke DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
    private static final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    private static final KeyStroke CTRL_SPACE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK);

    public CodeCompletionManager(JTextComponent textComponent) {
        this(textComponent, null);
    }

    public CodeCompletionManager(JTextComponent textComponent, ExpansionManager expansionManager) {
        super(textComponent, expansionManager);

        // Wrap any action already bound to the given key; if there is none,
        // just bind this action.

        overrideAction(CTRL_SPACE, new MethodInvocation(this, "activate", null), false);
        // With true, these keys drive the popup only while it is visible.
        overrideAction(ESCAPE, new MethodInvocation(this, "deactivate", null), true);
        overrideAction(UP, invokeOnCodeCompletionPane("moveSelectionUp"), true);
        overrideAction(DOWN, invokeOnCodeCompletionPane("moveSelectionDown"), true);
        overrideAction(ENTER, invokeOnCodeCompletionPane("acceptSelectedItem"), true);
    }

    /**
     * The pane is looked up on the first key press, not here, because it is created only when the
     * popup is first shown; the invocation is then reused.
     */
    private Function invokeOnCodeCompletionPane(final String methodName) {
        return new Function(0) {

            MethodInvocation invocation;

            public Object invoke() {
                if (invocation == null) {
                    invocation = new MethodInvocation(codeCompletionPane, methodName, null);
                }
                return invocation.invoke();
            }
        };
    }

    protected void activate(final int caretPosition) {
        // A -1 position, or no candidates, closes the popup rather than showing an empty list.
        if (caretPosition == -1) {
            deactivate();
            return;
        }
        final ExpansionInfo expansionInfo = getExpansionInfo(caretPosition);
        if (expansionInfo == null) {
            deactivate();
            return;
        }

        // The popup location is computed later on the event thread, not immediately.

        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    // The caret moved since this was queued; a later activation will show the list.
                    if (textComponent.getCaretPosition() != caretPosition) {
                        return;
                    }
                    try {
                        showPopup(textComponent.modelToView(caretPosition), expansionInfo.description, expansionInfo.opportunities);
                        textComponent.setCaretPosition(caretPosition);
                    } catch (BadLocationException e) {
                    }
                    // Setting the caret above fires a caret event that starts the updater while
                    // the popup is visible; stopping it here avoids a redundant re-activation.
                    updater.stop();
                }
            }
        );
    }

    protected final void showPopup(Rectangle modelRectangle, String description, List<ExpansionOpportunity> opportunities) {
        if (codeCompletionPane == null) {
            codeCompletionPane = createCodeCompletionPane();
            popup = new JWindow(SwingUtilities.getWindowAncestor(textComponent));
            popup.setAlwaysOnTop(true);
            popup.getContentPane().add(codeCompletionPane.getComponent());
        }
        codeCompletionPane.setContent(description, opportunities, true);
        Point location = textComponent.getLocationOnScreen();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        popup.pack();
        Dimension size = popup.getSize();
        // E.g. on a 1000-pixel-high screen, a caret line at screen y 400 gets the popup beneath
        // it, and one at 600 gets it above.
        if (modelRectangle.y + location.y <= screen.height / 2) {
            setPopupBeneathText(modelRectangle, location, screen, size);
        } else {
            setPopupAboveText(modelRectangle, location, screen, size);
        }
    }

    protected final CodeCompletionPane createCodeCompletionPane() {
        return new DefaultCodeCompletionPane(this, true);
    }

}
