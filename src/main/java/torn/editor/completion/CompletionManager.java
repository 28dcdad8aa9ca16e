/*
 * Base for a completion popup tied to one text component; it keeps the popup in step with focus,
 * caret, ancestor and document changes. While the popup is visible, caret and ancestor moves start
 * the updater, which re-runs activate at the caret. An insert or remove ending at the caret
 * re-activates at once at the new end position. A document swap or lost focus closes the popup,
 * and gained focus opens it. Subclasses supply activate(int), the pane and showPopup, and use
 * overrideAction to hook keys and the placement helpers to size and place the window.
 */
package torn.editor.completion;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.editor.common.TextComponentDocumentHandler;
import torn.util.Function;
import torn.util.Timeout;

public abstract class CompletionManager {

    protected static final KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    protected final JTextComponent textComponent;

    protected ExpansionManager expansionManager;
    /**
     * Created by a subclass's showPopup; isActivated treats a null or hidden window as closed.
     */
    protected JWindow popup;

    /**
     * Deferred re-activation at the current caret, started by the caret and ancestor listeners
     * only while the popup is shown.
     */
    protected final Timeout updater = new Timeout(200,
                                                  new Runnable() {
                                                      public void run() {
                                                          activate();
                                                      }
                                                  }
    );

    protected final TextComponentDocumentHandler documentHandler = new TextComponentDocumentHandler() {

        public void insertUpdate(DocumentEvent e) {
            // Only an insert at the caret counts as typing there; re-activation uses the end of
            // the inserted text, e.g. one char typed at 12 re-activates at 13.
            if (isActivated() && e.getOffset() == textComponent.getCaretPosition()) {
                activate(e.getOffset() + e.getLength());
            }
        }

        public void removeUpdate(DocumentEvent e) {
            // A removal whose end is at the caret, such as a backspace from 13 deleting offset 12,
            // re-activates at the removal start, 12.
            if (isActivated() && e.getOffset() + e.getLength() == textComponent.getCaretPosition()) {
                activate(e.getOffset());
            }
        }

        public void changedUpdate(DocumentEvent e) {
        }

        public void documentChanged() {
            deactivate();
        }
    };

    protected final FocusListener focusListener = new FocusListener() {
        public void focusGained(FocusEvent e) {
            // Gaining focus opens the popup if candidates exist at the caret; losing it closes the
            // popup.
            activate();
        }

        public void focusLost(FocusEvent e) {
            deactivate();
        }
    };

    protected CodeCompletionPane codeCompletionPane;

    protected CompletionManager(JTextComponent textComponent, ExpansionManager expansionManager) {
        if (textComponent == null) {
            throw new IllegalArgumentException("Null component");
        }
        this.textComponent = textComponent;
        this.expansionManager = expansionManager;

        textComponent.addFocusListener(focusListener); // This does not change while manager lives.

        textComponent.addAncestorListener(new AncestorListener() {

            public void ancestorRemoved(AncestorEvent event) {
            }

            // Moving the component on screen re-places the popup through the updater while it is
            // shown.
            public void ancestorMoved(AncestorEvent event) {
                if (isActivated()) {
                    updater.start();
                }
            }

            public void ancestorAdded(AncestorEvent event) {
            }
        });

        // Intercept document changes and follow them.
        documentHandler.install(textComponent);

        textComponent.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                if (isActivated()) {
                    updater.start();
                }
            }
        });


    }

    /** Override action triggered by keystroke assigning to it given operation.
    *
    *  @param keyStroke keystroke whose action is overridden
    *  @param function operation run when the activation state matches
    *  @param activationState activation state in which the operation runs instead of the old action
    */
    protected final void overrideAction(KeyStroke keyStroke, Function function, boolean activationState) {

        // This uses two maps of textComponent: input and action map.

        // So when new action is needed do this:
        //
        // inputMap.put(keyStroke, someRandomObject);
        // actionMap.put(someRandomObject, someAbstractAction /* that does required stuff */);

        InputMap inputMap = textComponent.getInputMap();
        // The keystroke is looked up in the focused input map, and its action key in the action
        // map.
        ActionMap actionMap = textComponent.getActionMap();

        // Look into input map.

        Object key = inputMap.get(keyStroke);
        if (key == null) {
            // Bind this stroke to the override itself, used as its own action key.
            ActionOverride override = new ActionOverride(null, function, activationState);
            inputMap.put(keyStroke, override);
            actionMap.put(override, override);
        } else {
            // Get old action and replace it by new wrapper.
            Action oldAction = actionMap.get(key);
            // The old action stays reachable through the wrapper under the same action key, so any
            // other keystroke bound to that key is wrapped as well.
            actionMap.put(key, new ActionOverride(oldAction, function, activationState));
        }
    }

    public final ExpansionManager getExpansionManager() {
        return expansionManager;
    }

    public final void setExpansionManager(ExpansionManager expansionManager) {
        this.expansionManager = expansionManager;
    }

    public final boolean isActivated() {
        return popup != null && popup.isVisible();
    }

    public final void deactivate() {
        // Stopping the updater first keeps a queued re-activation from reopening a popup that was
        // just closed.
        updater.stop();
        if (isActivated()) {
            popup.setVisible(false);
        }
    }

    public final void activate() {
        activate(textComponent.getCaretPosition());
    }

    protected final ExpansionInfo getExpansionInfo(int position) {
        Document document = textComponent.getDocument();
        // Null means nothing to offer: there is no document or no expansion manager set.
        if (document == null) {
            return null;
        }
        if (expansionManager == null) {
            return null;
        }
        return expansionManager.getExpansionInfo(document, position);
    }

    protected abstract void activate(int caretPosition);

    protected abstract CodeCompletionPane createCodeCompletionPane();

    protected abstract void showPopup(Rectangle modelRectangle, String description, List<ExpansionOpportunity> opportunities);

    protected final void setPopupAboveText(Rectangle modelRectangle, Point location, Dimension screen, Dimension size) {
        // Caps the height at the space above the caret line on screen, then at 300; e.g. a caret
        // line at screen y 250 and a packed height of 400 give 250.
        if (size.height > modelRectangle.y + location.y) {
            size.height = modelRectangle.y + location.y;
        }
        if (size.height > 300) {
            size.height = 300;
        }
        if (size.width > screen.width) {
            size.width = screen.width;
        }
        popup.setSize(size);
        // Shifts left by any overflow past the right screen edge, e.g. caret x 900, width 200 and
        // screen 1000 give x 800. The top uses the height actually applied to the window.
        popup.setLocation(
            modelRectangle.x + location.x - ((modelRectangle.x + location.x + size.width > screen.width) ? modelRectangle.x + location.x + size.width - screen.width : 0),
            modelRectangle.y + location.y - popup.getSize().height
        );
        // Shown only while the caret point lies in the component's visible area, so scrolling the
        // caret out of view hides the popup.
        if (textComponent.getVisibleRect().contains(modelRectangle.x, modelRectangle.y)) {
            popup.setVisible(true);
        } else {
            popup.setVisible(false);
        }
    }

    protected void setPopupBeneathText(Rectangle modelRectangle, Point location, Dimension screen, Dimension size) {
        // Caps the height at the room below the caret line's bottom: e.g. screen 1000, component
        // top 100 and line bottom 700 leave 200.
        if (size.height + modelRectangle.y + modelRectangle.height > screen.height - location.y) {
            size.height = screen.height - modelRectangle.y - modelRectangle.height - location.y;
        }
        if (size.width > screen.width) {
            size.width = screen.width;
        }
        if (size.height > 300) {
            size.height = 300;
        }
        popup.setLocation(
            modelRectangle.x + location.x - ((modelRectangle.x + location.x + size.width > screen.width) ? modelRectangle.x + location.x + size.width - screen.width : 0),
            modelRectangle.y + modelRectangle.height + location.y
        );
        popup.setSize(size);
        if (textComponent.getVisibleRect().contains(modelRectangle.x, modelRectangle.y + modelRectangle.height)) {
            popup.setVisible(true);
        } else {
            popup.setVisible(false);
        }
    }

    /**
     * Wraps a key's action: the operation runs when the popup's visibility equals activationState,
     * and the earlier action, if any, runs otherwise.
     */
    protected final class ActionOverride extends AbstractAction {

        private final Action oldAction;
        private final Function withAction;
        private final boolean activationState;

        ActionOverride(Action oldAction, Function withAction, boolean activationState) {
            this.oldAction = oldAction;
            this.withAction = withAction;
            this.activationState = activationState;
        }

        public void actionPerformed(ActionEvent e) {
            if (activationState == isActivated()) {
                // Activation state matches, so run the override.
                withAction.invoke();
            } else {
                if (oldAction != null) {
                    // Otherwise fall back to the previously bound action.
                    oldAction.actionPerformed(e);
                }
            }
        }
    }

}
