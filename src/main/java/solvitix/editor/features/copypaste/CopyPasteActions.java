/*
 * Adds clipboard history handling to one text component. The constructor wraps the component's own
 * cut, copy and paste actions in forwarders that carry preference keys and menu icons. It also
 * registers alternate shortcuts for the same underlying actions and builds a history-paste action
 * that opens a modal chooser dialog. A caret listener enables cut and copy only while text is
 * selected, and a key listener records the selection into a static history that the chooser pane
 * also reads.
 */
package solvitix.editor.features.copypaste;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.MultiLanguageFeature;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.prefs.shortcut.ShortcutPreferencesManager;
import solvitix.util.Language;

import torn.gui.GUIUtils;
import torn.util.Property;
import torn.util.ResourceManager;

public class CopyPasteActions implements MultiLanguageFeature
{
    public static final String KEY = "copy-paste.history-paste";

    /**
     * Read once from the shortcut preferences when the object is created; the setter only stores a
     * new value and rebinds nothing in this class.
     */
    private KeyStroke initiateKeyStroke = ShortcutPreferencesManager.getInstance().getKeyStroke(KEY);

    public KeyStroke getInitiateKeyStroke() {
        return initiateKeyStroke;
    }

    public void setInitiateKeyStroke(KeyStroke initiateKeyStroke) {
        this.initiateKeyStroke = initiateKeyStroke;
    }

    /**
     * Shared by all instances and read by HistoryPastePane through the static getter; it stays
     * null until the first constructor call.
     */
    private static HistoryUniqueContainer copyHistory;
    private JDialog historyPasteDialog = null;

    public static HistoryUniqueContainer getCopyHistory() {
        return copyHistory;
    }

    /**
     * Returns Standard Dialog that encapsulates HistoryPastePane. It is able
     * to be shown or hide, as it can be set visible or not
     *
     * @return history paste dialog
     */
    public JDialog getHistoryPasteDialog(JTextComponent thisComponent){
        // The dialog is built once, on the first call, with that call's component and window;
        // later calls reuse it and only refresh the list from the current history and hand the
        // dialog back to the pane, whose OK handler hides it.
        if (historyPasteDialog == null) {
            // The component's window is the owner when it is a Frame. Otherwise the dialog has
            // no owner.
            historyPasteDialog = HistoryPasteFeature.createHistoryPasteDialog(
                    SwingUtilities.windowForComponent(thisComponent) instanceof Frame
                            ? (Frame) SwingUtilities.windowForComponent(thisComponent) : null,
                    Language.getText ("editor.choose-content-to-paste"),
                    thisComponent);
            historyPasteDialog.pack();
            GUIUtils.centerOnScreen(historyPasteDialog);
        }
        ((HistoryPastePane)historyPasteDialog.getContentPane()).reinitializeHistoryPasteList();
        ((HistoryPastePane)historyPasteDialog.getContentPane()).setDialog(historyPasteDialog);
        return historyPasteDialog;
    }

    /**
     * Delegates to an action taken from the component's action map while the superclass supplies
     * the preference key and optional icon property; a null delegate makes the action do nothing.
     */
    final class ActionForwarder extends PreferencedGenericAction {
        private final Action action;

        public ActionForwarder (Action action, String key, Property prop) {
            super (key, prop, null);
            this.action = action;
        }
        public ActionForwarder (Action action, String key) {
            super (key, null);
            this.action = action;
        }

        public void actionPerformed (ActionEvent e) {
            if (action != null) action.actionPerformed (e);
        }
    }

    public final JTextComponent textComponent;

    public JTextComponent getTextComponent() {
        return textComponent;
    }

    public CopyPasteActions (final JTextComponent textComponent) {
        this.textComponent = textComponent;

        // Each new instance replaces the shared history with an empty one of ten entries, so texts
        // recorded through an earlier instance are no longer offered.
        copyHistory = new HistoryUniqueContainer(10);

        // store old actions
        final ActionMap oldActions = textComponent.getActionMap ();

        cutAction = new ActionForwarder (oldActions.get ("cut-to-clipboard"), "copy-paste.cut",
                new Property ("MenuItemIcon", ResourceManager.getIcon ("actions/cut-to-clipboard.png")));
        copyAction = new ActionForwarder (oldActions.get ("copy-to-clipboard"), "copy-paste.copy",
                new Property ("MenuItemIcon", ResourceManager.getIcon ("actions/copy-to-clipboard.png")));
        pasteAction = new ActionForwarder (oldActions.get ("paste-from-clipboard"), "copy-paste.paste",
                new Property ("MenuItemIcon", ResourceManager.getIcon ("actions/paste-from-clipboard.png")));


        // alternate shortcuts bound to the text component
        new PreferencedGenericAction ("copy-paste.paste-alternate", textComponent, null) {
            public void actionPerformed (ActionEvent e) {
                oldActions.get ("paste-from-clipboard").actionPerformed (e);
            }
        };
        new PreferencedGenericAction ("copy-paste.cut-alternate", textComponent, null) {
            public void actionPerformed (ActionEvent e) {
                oldActions.get ("cut-to-clipboard").actionPerformed (e);
            }
        };
        new PreferencedGenericAction ("copy-paste.copy-alternate", textComponent, null) {
            public void actionPerformed (ActionEvent e) {
                oldActions.get ("copy-to-clipboard").actionPerformed (e);
            }
        };
        final Action historyPasteShortcut = new PreferencedGenericAction ("copy-paste.history-paste", textComponent, null) {
            public void actionPerformed (ActionEvent e) {
                // With an empty history the shortcut does nothing, since the chooser would have no
                // entry to paste.
                if (!copyHistory.isEmpty()) {
                    getHistoryPasteDialog(textComponent).setVisible(true);
                }
            }
        };
        // Text components have no standard "history-paste" entry, so this forwarder wraps the
        // shortcut's action, which opens the history dialog.
        historyPasteAction = new ActionForwarder (historyPasteShortcut, "copy-paste.history-paste",
                new Property ("MenuItemIcon", ResourceManager.getIcon ("actions/history-paste-from-clipboard.png")));

        // Both installers run last because the caret updater's first call reads cutAction and
        // copyAction, which would still be null earlier.
        installCopyPasteActionsUpdater();
        installCopyPasteHistoryUpdater();
    }

    public final Action cutAction;
    public final Action copyAction;
    public final Action pasteAction;
    public final Action historyPasteAction;

    private void installCopyPasteActionsUpdater ()
    {
        final CaretListener updater = new CaretListener ()
        {
            // Starts true so the first call without a selection counts as a change and disables
            // cut and copy; when text is already selected the actions are left as they are.
            private boolean isSelection = true;

            public void caretUpdate (final CaretEvent e)
            {
                // A selection exists only when the end offset is past the start; a bare caret has
                // both equal, e.g. 5 and 5.
                boolean newIsSelection = (textComponent.getSelectionEnd () > textComponent.getSelectionStart ());
                if (newIsSelection != isSelection)
                {
                    isSelection = newIsSelection;
                    cutAction.setEnabled (isSelection);
                    copyAction.setEnabled (isSelection);
                }
            }
        };
        // initial update
        updater.caretUpdate (null);
        // Passing null to the first caretUpdate call is harmless because the updater reads only
        // the component, never the event.
        textComponent.addCaretListener (updater);
    }

    private void installCopyPasteHistoryUpdater ()
    {
        // Only Ctrl+C key presses on this component are recorded; the event is not consumed, so
        // the component's own copy still runs.
        textComponent.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (isCopyPasteInvoked(e)) {
                    String selectedText = getSelectedText(e);

                    if (selectedText != null && !selectedText.isEmpty()) {
                        copyHistory.updateLastCopyPaste(selectedText);
                    }
                }
            }

            private String getSelectedText(KeyEvent e) {
                // Reads offset plus length, e.g. a selection from 3 to 8 reads 5 characters; a
                // BadLocationException yields null, so nothing is recorded.
                if (textComponent.getSelectionEnd () > textComponent.getSelectionStart ())
                {
                    try {
                        return textComponent.getText(
                                textComponent.getSelectionStart(),
                                textComponent.getSelectionEnd () -
                                        textComponent.getSelectionStart ());
                    } catch (BadLocationException ignore) {
                        return null;
                    }
                }
                return null;
            }

            private boolean isCopyPasteInvoked(KeyEvent e) {
                // Any modifier combination including Ctrl matches, so Ctrl+Shift+C is recorded
                // too.
                return e.getKeyCode() == KeyEvent.VK_C &&
                        (e.getModifiers() & InputEvent.CTRL_MASK) !=0;
            }

        });
    }
}
