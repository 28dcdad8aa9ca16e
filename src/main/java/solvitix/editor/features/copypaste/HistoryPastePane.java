/*
 * Shows the shared copy history as a single-selection list of shortened entries above a read-only
 * area holding the full text of the selected entry. On OK, the area's text is pasted into the
 * target component, replacing any selection. The text is then recorded in the history and the
 * system clipboard, and the dialog is hidden. The component and dialog are set from outside, and
 * building the pane needs the history to exist already.
 */
package solvitix.editor.features.copypaste;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

import torn.editor.search.UI;
import torn.util.GenericActionListener;

public class HistoryPastePane extends JPanel {
    private JList historyPasteList = null;
    private DefaultListModel defaultListModel = null;
    private JTextArea pastedCode = null;
    private JButton okButton;
    private JTextComponent textComponent;
    private JDialog dialog;

    public HistoryPastePane(){
        super(new BorderLayout());

        add(createMainPane(), BorderLayout.CENTER);
        add(createButtonPane(), BorderLayout.SOUTH);
        setBorder(new EmptyBorder(4, 4, 4, 4));
    }

    private Component createMainPane(){
        //list of the copied texts in history and its model
        historyPasteList = new JList();
        defaultListModel = new DefaultListModel();
        // Runs before the model is attached, which works because both fields are already assigned;
        // it reads CopyPasteActions.getCopyHistory(), so a CopyPasteActions must have been
        // constructed first.
        reinitializeHistoryPasteList();

        // connect model with list
        historyPasteList.setModel(defaultListModel);
        historyPasteList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        historyPasteList.setLayoutOrientation(JList.VERTICAL);
        historyPasteList.setVisibleRowCount(-1);
        JScrollPane listScroll = new JScrollPane(historyPasteList);
        listScroll.setPreferredSize(new Dimension(250,80));

        //Code that is under selected item in list, which could be pasted into textpane
        pastedCode = new JTextArea("");
        pastedCode.setColumns(50);
        pastedCode.setRows(30);
        pastedCode.setEditable(false);

        // connect action with list
        historyPasteList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent ev) {
                // List indexes match history indexes because the list is filled in history order;
                // when removeAllElements clears the selection the index is -1, and the history's
                // get returns an empty entry, which blanks the area.
                int selectedIndex = (
                        (JList) ev.getSource()).getSelectedIndex();

                // set code under selection
                pastedCode.setText(
                        CopyPasteActions.getCopyHistory().
                                get(selectedIndex).getText());
            }
        });
        final JPanel pane = new JPanel(new BorderLayout());
        pane.add(listScroll, BorderLayout.NORTH);
        pane.add(pastedCode);
        pane.setBorder(new EmptyBorder(4,4,4,4));
        return pane;
    }

    public void reinitializeHistoryPasteList(){
        defaultListModel.removeAllElements();
        final HistoryUniqueContainer historyUniqueContainer = CopyPasteActions.getCopyHistory();
        final String[] stringElements = historyUniqueContainer.getStringElements();
        for (String element : stringElements) {
            // Entries longer than 50 characters show their first 47 plus three dots, e.g. a
            // 60-character text shows as 50; the area still receives the full text from the
            // history.
            defaultListModel.addElement((element.length() > 50 ? element.substring(0, 47) + "..." : element));
        }
        if (stringElements.length > 0){
            // Selecting the first entry fires the listener, so the area is filled without a click.
            historyPasteList.setSelectedIndex(0);
        }
    }

    public void historyPasteTextOk(){
        try {
            // With a selection the range is replaced, which needs an AbstractDocument; without one
            // the text goes in at the caret.
            if (textComponent.getSelectedText() != null && !textComponent.getSelectedText().isEmpty()) {
                ((AbstractDocument) textComponent.getDocument()).replace(
                        textComponent.getSelectionStart(),
                        textComponent.getSelectionEnd() - textComponent.getSelectionStart(),
                        pastedCode.getText(), null);
            } else {
                textComponent.getDocument().insertString(textComponent.getCaretPosition(), pastedCode.getText(), null);
            }

            // Recording the pasted text in the history and the clipboard makes a plain paste
            // afterwards give the same text.
            overrideNormalPastedTextContent(pastedCode.getText());

            // If an earlier step throws, this line is skipped and the dialog stays open.
            dialog.setVisible(false);
        } catch (Exception e) {
            // errors are ignored
        }
    }

    private static void overrideNormalPastedTextContent(String text){
        CopyPasteActions.getCopyHistory().updateLastCopyPaste(text);

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection stringSelection = new StringSelection(text);
        // The selection is passed as its own owner.
        clipboard.setContents(stringSelection, stringSelection);
    }

    private Component createButtonPane ()
    {
        okButton = UI.createButton("label.ok", "icon.ok", "style.button");
        okButton.addActionListener (new GenericActionListener (
                this, "historyPasteTextOk"));
        okButton.setEnabled(true);

        final JPanel pane = new JPanel (new GridLayout (1, 1, 0, 2));
        pane.add (okButton);
        pane.setBorder(new EmptyBorder(4,4,4,4));
        return pane;
    }

    public JButton getDefaultButton (){
        return okButton;
    }

    public void setTextComponent(JTextComponent textComponent) {
        this.textComponent = textComponent;
    }

    public void setDialog(JDialog dialog) {
        this.dialog = dialog;
    }
}
