/*
 * Editor action, bound to Ctrl+I, that opens an internationalization dialog for the selected text
 * of a text component and replaces that selection with the replacement the dialog returns. The
 * dialog also receives the "code" attribute of the object whose id sits in the component's
 * "content" client property, looked up through the session. Failures of that lookup or of the
 * document edit are shown as error messages.
 */
package solvitix.editor.features.i18n;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.util.ResourceManager;

public class InternationalizationUsingModuleLang extends AbstractAction {

    private final JTextComponent textComponent;
    private final Session session;

    public InternationalizationUsingModuleLang(JTextComponent textComponent, Session session) {
        super(Language.getText("editor.lang-i18n"));
        this.session = session;
        // The same icon is registered under the custom "MenuItemIcon" key and under SMALL_ICON.
        putValue("MenuItemIcon", ResourceManager.getIcon("small/i18n.png"));
        putValue(SMALL_ICON, ResourceManager.getIcon("small/i18n.png"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));
        this.textComponent = textComponent;

        setEnabled(true);
    }

    public void actionPerformed(ActionEvent e) {
        String text = "";
        int selectionStart = textComponent.getSelectionStart();
        // Text stays empty when there is no selection; a caret whose start equals its end also
        // leaves it empty.
        if (selectionStart >= 0) {
            int selectionEnd = textComponent.getSelectionEnd();
            if (selectionEnd > selectionStart) {
                try {
                    text = textComponent.getText(selectionStart, selectionEnd - selectionStart);
                } catch (BadLocationException e1) {
                    // A selection that no longer fits the document ends the action quietly, before
                    // any dialog opens.
                    return;
                }
            }
        }
        try {
            OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
            // Without a content id the dialog gets a null code rather than failing.
            String code = id != null ? (String) session.palio().context().get(id).getAttribute("code") : null;
            InternationalizationFrame frame = new InternationalizationFrame(session, text, code);
            frame.showAsDialog(SwingUtilities.getWindowAncestor(textComponent),
                    Dialog.ModalityType.DOCUMENT_MODAL);
            String replacement = frame.getReplacement();
            if (replacement != null) {
                Document document = textComponent.getDocument();
                // The end is read again after the dialog while the start keeps its earlier value;
                // for a selection 10–15 and replacement "abc", five characters at 10 are removed
                // and "abc" is inserted at 10, and with no selection nothing is removed and the
                // text goes in at the caret.
                int selectionEnd = textComponent.getSelectionEnd();
                if (selectionStart >= 0 && selectionEnd >= selectionStart) {
                    document.remove(selectionStart, selectionEnd - selectionStart);
                }
                document.insertString(selectionStart, replacement, null);
            }
        } catch (OmeaException e1) {
            Messages.showErrorMessage(e1);
        } catch (BadLocationException e1) {
            Messages.showErrorMessage(e1);
        }
    }
}
