/*
 * Wraps a text component's built-in cut, copy and paste actions in preference-backed actions that
 * carry menu icons, and registers alternate-shortcut actions that call the same built-ins. The
 * constructor reads the component's ActionMap once, builds the three forwarders and the
 * alternates, then installs a caret listener. That listener enables cut and copy only while text
 * is selected; paste is never disabled here.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import solvitix.gui.actions.PreferencedGenericAction;

import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Copy/paste default actions.
 */
public class CopyPasteActions {

    /**
     * Kept so the caret listener can read the current selection bounds.
     */
    private final JTextComponent textComponent;
    public final Action cutAction;
    public final Action copyAction;
    public final Action pasteAction;

    /**
     * Utility class which delegates Action calls to another action.
     */
    final class ActionForwarder extends PreferencedGenericAction {

        /**
         * The component's own clipboard action, fixed when the forwarder is built.
         */
        final Action action;

        public ActionForwarder(Action action, String key, Property property) {
            super(key, property, null);
            this.action = action;
        }

        public ActionForwarder(Action action, String key) {
            super(key, null);
            this.action = action;
        }

        /**
         * Passes the event through unchanged; the key and icon only shape how the action is
         * presented.
         */
        public void actionPerformed(ActionEvent event) {
            action.actionPerformed(event);
        }
    }

    /**
     * @param textComponent component to which the default copy/paste/cut action should
     * be applied
     */
    public CopyPasteActions(JTextComponent textComponent) {
        this.textComponent = textComponent;
        // The forwarders capture their targets from this map now, while the alternates look them
        // up on every invocation.
        ActionMap oldActions = textComponent.getActionMap();

        cutAction = new ActionForwarder(oldActions.get("cut-to-clipboard"), "copy-paste.cut",
                                        new Property("MenuItemIcon", ResourceManager.getIcon("actions/cut-to-clipboard.png")));

        copyAction = new ActionForwarder(oldActions.get("copy-to-clipboard"), "copy-paste.copy",
                                       new Property("MenuItemIcon", ResourceManager.getIcon("actions/copy-to-clipboard.png")));

        pasteAction = new ActionForwarder(oldActions.get("paste-from-clipboard"), "copy-paste.paste",
                                            new Property("MenuItemIcon", ResourceManager.getIcon("actions/paste-from-clipboard.png")));

        // alternate shortcut actions
        new PreferencedGenericAction("copy-paste.paste-alternate", textComponent, null) {
            // The instance is not stored; its only link to the editor is the textComponent passed
            // to the superclass.
            public void actionPerformed(ActionEvent event) {
                oldActions.get("paste-from-clipboard").actionPerformed(event);
            }
        };

        new PreferencedGenericAction("copy-paste.cut-alternate", textComponent, null) {
            public void actionPerformed(ActionEvent event) {
                oldActions.get("cut-to-clipboard").actionPerformed(event);
            }
        };

        new PreferencedGenericAction("copy-paste.copy-alternate", textComponent, null) {
            public void actionPerformed(ActionEvent event) {
                oldActions.get("copy-to-clipboard").actionPerformed(event);
            }
        };

        installCopyPasteActionsUpdater();
    }

    /**
     * Update enable/disable state of the actions.
     */
    private void installCopyPasteActionsUpdater() {
        final CaretListener updater = new CaretListener() {

            // Starts true so the priming call with no selection counts as a change and disables
            // cut and copy.
            boolean isSelection = true;

            public void caretUpdate(CaretEvent e) {
                // Start 3 and end 3 is a bare caret, so this is false; start 3 and end 7 gives
                // true.
                boolean newIsSelection = textComponent.getSelectionEnd() > textComponent.getSelectionStart();
                if (newIsSelection != isSelection) {
                    isSelection = newIsSelection;
                    cutAction.setEnabled(isSelection);
                    copyAction.setEnabled(isSelection);
                }
            }
        };
        // The event argument is unused, so null is enough to set the initial state before any
        // caret movement.
        updater.caretUpdate(null);
        textComponent.addCaretListener(updater);
    }

}
