/*
 * Builds the modal dialog that hosts a HistoryPastePane for one text component, makes the pane's
 * OK button the default, and binds Enter and Escape inside the pane.
 */
package solvitix.editor.features.copypaste;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;

public class HistoryPasteFeature {
    /**
     * The class offers only static factory methods, so no instance is created.
     */
    private HistoryPasteFeature(){
    };
    
    //Standard dialog that encapsulates HistoryPastePane
    public static JDialog createHistoryPasteDialog(Frame parent, String title,
                                                   final JTextComponent textComponent){

        final HistoryPastePane historyPastePane = new HistoryPastePane();
        // Modal, so setVisible(true) blocks the caller until the dialog is hidden.
        final JDialog dialog = new JDialog(parent, title, true);
        dialog.getRootPane().setDefaultButton(historyPastePane.getDefaultButton());

        historyPastePane.setTextComponent(textComponent);
        // When the component's document is replaced, the same component and dialog are handed to
        // the pane again.
        textComponent.addPropertyChangeListener("document", new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent e){
                historyPastePane.setTextComponent(textComponent);
                historyPastePane.setDialog(dialog);
            }
        });

        bindStandardKeys (
                dialog,
                historyPastePane, "historyPasteTextOk");

        dialog.setContentPane(historyPastePane);

        return dialog;
    }

    //Binds Enter to the default action and Escape to hiding the dialog
    private static void bindStandardKeys (Window dialog, JComponent pane, String defaultAction) {
        // Both bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they fire while focus is
        // anywhere inside the pane: the list, the text area or the button.
        final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        final KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        // The action name stays historyPasteTextOk whatever defaultAction holds.
        GUIUtils.addKeyBinding(
                pane, new GenericAction ("historyPasteTextOk",
                new MethodInvocation(pane, defaultAction)), ENTER, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        GUIUtils.addKeyBinding(
                pane, new GenericAction ("hide",
                new MethodInvocation(dialog, "hide")), ESCAPE, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }
}
