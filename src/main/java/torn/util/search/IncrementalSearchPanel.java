/*
 * Runs a search on every insertion into or removal from the field's text, and on Enter, Down or
 * Up. Each search takes a fresh iterator in the chosen direction, selects the first item whose
 * text contains the field text, with both lowercased, and colors the field by the result.
 */
package torn.util.search;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field that selects the next item whose text contains the typed text, ignoring case,
 * as the text changes; Enter or Down selects the next such item, Up the previous one. The field
 * turns pink when no item matches.
 */
public class IncrementalSearchPanel extends JPanel {
    private static final Color NOT_FOUND = new Color(255, 200, 200);
    private final Searchable searchable;
    private final JTextField field = new JTextField();

    public IncrementalSearchPanel(Searchable searchable) {
        super(new BorderLayout());
        this.searchable = searchable;
        add(field, BorderLayout.CENTER);
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                search(true);
            }

            public void removeUpdate(DocumentEvent e) {
                search(true);
            }

            // Fires only for attribute changes, which leave the text unchanged.
            public void changedUpdate(DocumentEvent e) {
            }
        });
        field.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_DOWN)
                    search(true);
                else if (e.getKeyCode() == KeyEvent.VK_UP)
                    search(false);
                else
                    return;
                // Reached only for the three search keys; consuming the event stops the field's
                // own handling of them.
                e.consume();
            }
        });
    }

    private void search(boolean forward) {
        String text = field.getText().toLowerCase();
        // Empty text counts as found, so no item is selected and the field gets its normal color
        // back.
        boolean found = text.isEmpty();
        for (SearchableIterator i = searchable.iterator(forward); !found && i.hasNext();) {
            // String.valueOf keeps a null item text from failing; such an item is matched as
            // "null".
            if (String.valueOf(i.next()).toLowerCase().contains(text)) {
                i.select();
                found = true;
            }
        }
        field.setBackground(found ? UIManager.getColor("TextField.background") : NOT_FOUND);
    }

    public void requestFocus() {
        field.requestFocus();
    }
}
