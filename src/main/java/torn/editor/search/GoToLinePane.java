/*
 * Builds a panel with an editable combo box for a line number and an OK button that passes the
 * number to a registered handler. The combo's model is a History, so getHistory and setHistory
 * read and replace the list of past entries. Each content change re-runs getLineNumber to enable
 * OK only for a positive integer. Pressing OK records the entry in the history, selects it, and
 * calls the handler when one is set and the number is valid.
 */
package torn.editor.search;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import torn.util.Function;
import torn.util.GenericActionListener;

public class GoToLinePane extends JPanel {

    private JComboBox line_combo;
    private JButton ok_button;
    private GoToLineHandler goToLineHandler;

    public GoToLinePane() {
        super(new BorderLayout());
        add(createMainPane(), BorderLayout.CENTER);
        add(createButtonPane(), BorderLayout.EAST);
        setBorder(new EmptyBorder(4, 4, 4, 4));
    }

    public History getHistory() {
        // The cast holds because createMainPane installs a History and setHistory accepts only
        // History instances.
        return (History)line_combo.getModel();
    }

    public void setHistory(History history) {
        line_combo.setModel(history);
    }

    private Component createMainPane() {

        // Create and setup a combo box for the history.
        line_combo = new JComboBox<>(new History());
        PackageUtils.selectAllWhenFocused(line_combo);
        PackageUtils.blockEnterKey(line_combo);
        PackageUtils.restrictInputToNumbers(line_combo);
        line_combo.setEditable(true);
        line_combo.setMaximumRowCount(20);
        Dimension size = line_combo.getPreferredSize();
        line_combo.setMinimumSize(new Dimension(40, size.height));
        line_combo.setPreferredSize(new Dimension(80, size.height));
        line_combo.setMaximumSize(new Dimension(Integer.MAX_VALUE, size.height));

        // Enable or disable the OK button on editor content changes.
        PackageUtils.onContentUpdate(line_combo, new Function(0) {
            @Override
            public Object invoke() {
                // For example, "0", "-3", "abc" or an empty field each give -1, which disables OK;
                // "12" enables it.
                ok_button.setEnabled(getLineNumber() != -1);
                return null;
            }
        });

        // Return the main pane of the text controls.
        JPanel panel = new JPanel( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0; c.gridy = 0;
        c.gridwidth = 1; c.gridheight = 1;
        // The combo column gets weightx 1 below, so the combo, not the label, takes the extra
        // width when the panel grows.
        c.weightx = -1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 8);
        c.fill = GridBagConstraints.NONE;
        panel.add(UI.createLabelFor(line_combo, "label.goToLine"), c);
        c.gridx = 1; c.weightx = 1;
        c.insets = null; c.insets = new Insets( 0, 0, 0, 0 );
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(line_combo, c);
        panel.setBorder(new EmptyBorder(4, 4, 4, 4));
        return panel;
    }

    private Component createButtonPane() {
        ok_button = UI.createButton("label.ok", "icon.goToLine", "style.button");
        ok_button.addActionListener(new GenericActionListener(this, "goToLine"));
        ok_button.setEnabled(false);

        JPanel panel = new JPanel( new GridLayout( 1, 1, 0, 2 ) );
        panel.add(ok_button);
        panel.setBorder(new EmptyBorder(4, 4, 4, 4));
        return panel;
    }

    protected int getLineNumber() {
        try {

            // Get the text of the editor displayed at the combo box.
            ComboBoxEditor editor = line_combo.getEditor();
            // Reads the editor's current text rather than the selected item, so the result follows
            // what is being typed.
            String editText = (String)editor.getItem();

            // If the text length is zero return -1.
            if (editText.length() == 0) {
                return -1;
            }

            // Try to parse the integer from the text.
            int lineNumber = Integer.parseInt(editText);
            // Zero and negatives map to -1, so -1 is the only invalid-line value; text beyond the
            // int range throws NumberFormatException and also ends as -1.
            return (lineNumber <= 0 ? -1 : lineNumber);

        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void setGoToLineHandler(GoToLineHandler handler) {
        goToLineHandler = handler;
    }

    public GoToLineHandler getGoToLineHandler() {
        return goToLineHandler;
    }

    public void goToLine() {
        int lineNumber = getLineNumber();
        // The text is rebuilt from the parsed number, so an entry typed as "007" is stored and
        // shown as "7".
        String text = String.valueOf(lineNumber);

        // Register the line number in the goto line history object.
        getHistory().add(text);
        line_combo.setSelectedItem(text);

        // Redirect the request to the registered handler.
        if ((goToLineHandler != null) && (lineNumber != -1)) {
            goToLineHandler.goToLine(lineNumber);
        }
    }

    public JButton getDefaultButton() {
        return ok_button;
    }

    public interface GoToLineHandler {
        void goToLine(int lineNumber);
    }
}
