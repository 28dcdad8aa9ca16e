/*
 * Replaces the text component's built-in cut, copy and paste with forwarding actions that carry
 * localized names, Ctrl accelerators and menu icons, while still running the original behaviour.
 * The constructor captures the default actions first, then adds Shift+Delete, Ctrl+Insert and
 * Shift+Insert bindings to the same action names. It also keeps cut and copy enabled only while
 * text is selected. Features.installAllFeatures later stores these forwarders under the original
 * action-map names.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import palio.application.util.CommonsLanguage;

import torn.gui.ExtendedAction;
import torn.util.Property;
import torn.util.ResourceManager;

public class CopyPasteActions {
    private final JTextComponent textComponent;

    public final Action cutAction;
    public final Action copyAction;
    public final Action pasteAction;

    /**
     * Delegates to the action captured at construction, which is the component's own action, not
     * whatever the action map holds later.
     */
    final class ActionForwarder extends ExtendedAction {
        final Action action;

        public ActionForwarder(Action action, String name, Property firstProperty) {
            super(name, firstProperty);
            this.action = action;
        }

        public ActionForwarder(Action action, String name, Property firstProperty, Property secondProperty) {
            super(name, firstProperty, secondProperty);
            this.action = action;
        }

        public void actionPerformed(ActionEvent event) {
            action.actionPerformed(event);
        }
    }

    public CopyPasteActions(JTextComponent textComponent) {
        this.textComponent = textComponent;

        // Read before Features puts the forwarders under the same names; constructing this later
        // would wrap the replacements instead of the component's defaults.
        ActionMap oldActions = textComponent.getActionMap();
        cutAction = new ActionForwarder(oldActions.get("cut-to-clipboard"), CommonsLanguage.getText("copy-paste.cut"),
            new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK)),
            new Property("MenuItemIcon", ResourceManager.getIcon("actions/cut-to-clipboard.png")));
        copyAction = new ActionForwarder(oldActions.get("copy-to-clipboard"), CommonsLanguage.getText("copy-paste.copy"),
            new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK)),
            new Property("MenuItemIcon", ResourceManager.getIcon("actions/copy-to-clipboard.png")));
        pasteAction = new ActionForwarder(oldActions.get("paste-from-clipboard"), CommonsLanguage.getText("copy-paste.paste"),
            new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK)),
            new Property("MenuItemIcon", ResourceManager.getIcon("actions/paste-from-clipboard.png")));

        installKeyBindings();
        installCopyPasteActionsUpdater();
    }

    private void installKeyBindings() {
        InputMap inputMap = textComponent.getInputMap();

        // These bindings name actions rather than holding them, so they reach whatever the action
        // map stores under those names, the forwarders once Features has run.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK), "cut-to-clipboard"); // NON-NLS
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK), "copy-to-clipboard"); // NON-NLS
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK), "paste-from-clipboard"); // NON-NLS
    }

    private void installCopyPasteActionsUpdater() {
        CaretListener updater = new CaretListener() {
            // Starts true so that the first call disables cut and copy when nothing is selected;
            // setEnabled runs only when the selection state changes.
            boolean isSelection = true;

            public void caretUpdate(CaretEvent e) {
                boolean newIsSelection = textComponent.getSelectionEnd()>textComponent.getSelectionStart();
                if (newIsSelection != isSelection) {
                    isSelection = newIsSelection;
                    cutAction.setEnabled(isSelection);
                    copyAction.setEnabled(isSelection);
                }
            }
        };
        // Sets the initial enabled state before any caret movement; the event argument is not
        // read.
        updater.caretUpdate(null);
        textComponent.addCaretListener(updater);
    }
}
