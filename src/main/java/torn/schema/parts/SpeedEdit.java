/*
 * Edits a short text on an element and reports changes as action events: on Enter, and on losing
 * focus when the text differs from the last committed value. A press activates the owner element.
 * Nested documents replace each white space character with an underscore and then change case: all
 * upper, all lower, or first letter upper.
 */
package torn.schema.parts;

import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import torn.schema.Element;
import torn.schema.Schema;

/**
 * A borderless text field drawn on an element. It tells its action listeners when the user
 * confirms the text with Enter or leaves the field after changing it.
 */
public class SpeedEdit extends JTextField {

    /**
     * Package-visible so SpeedLabel uses the same font.
     */
    static final Font FONT = new Font("Dialog", Font.PLAIN, 11);

    /**
     * The text last reported to listeners or set through setText; focus loss compares against it
     * to avoid reporting unchanged text.
     */
    private String committed;

    public SpeedEdit(final Element owner, final Schema schema, String text, Document document) {
        // Zero columns leaves the width to the layout rather than to a column count.
        super(document, text, 0);
        committed = getText();
        setFont(FONT);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!getText().equals(committed)) postActionEvent();
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                schema.activateElement(owner);
            }
        });
    }

    public void setText(String text) {
        super.setText(text);
        // Programmatic text becomes the committed value, so a later focus loss does not report it
        // as a user change.
        committed = getText();
    }

    protected void fireActionPerformed() {
        // Committing before notifying means Enter followed by leaving the field reports the text
        // once, not twice.
        committed = getText();
        super.fireActionPerformed();
    }

    /** Keeps names free of white space, which the stored forms use as separators. */
    private abstract static class FilterDocument extends PlainDocument {
        public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
            // Underscores go in first, so the subclass filter sees the replaced text; e.g. "my
            // name" becomes "my_name", and AllUpperDocument then stores "MY_NAME". A null text
            // passes through unchanged.
            if (text != null) text = filter(offset, text.replaceAll("\\s", "_"));
            super.insertString(offset, text, attributes);
        }

        abstract String filter(int offset, String text);
    }

    public static class AllUpperDocument extends FilterDocument {
        String filter(int offset, String text) {
            return text.toUpperCase();
        }
    }

    public static class AllLowerDocument extends FilterDocument {
        String filter(int offset, String text) {
            return text.toLowerCase();
        }
    }

    /** Makes the first letter of the text upper case. */
    public static class FirstUpperDocument extends FilterDocument {
        String filter(int offset, String text) {
            // Only text inserted at offset 0 is changed: typing "x" at the start gives "X",
            // pasting "foo bar" there gives "Foo_bar", and typing in the middle is left as is.
            return offset == 0 && !text.isEmpty() ? Character.toUpperCase(text.charAt(0)) + text.substring(1) : text;
        }
    }
}
