/*
 * Limits a text field to number characters through a document filter and reports every insert and
 * removal to change listeners. The text is turned into a Number only when getValue is called.
 * parse chooses the wrapper class by the type given at construction and falls back to Integer for
 * any other class. compare brings numbers of any class into BigDecimal to test them against the
 * optional range, and clamping replaces an out-of-range value with the bound parsed into the
 * field's own type.
 */
package torn.gui;

import java.math.BigDecimal;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import torn.util.NumberRange;

/**
 * A text field for a number of the given class (Integer, Long, Short, Byte, Double, Float or
 * BigDecimal). It takes only a sign, digits and, for fractional classes, a point; change
 * listeners hear of every edit. A set range bounds the values read.
 */
public class NumericField extends JTextField {
    private final Class type;
    private NumberRange range;

    public NumericField(Class type) {
        this(type, 10);
    }

    public NumericField(Class type, int columns) {
        super(columns);
        this.type = type;
        setHorizontalAlignment(RIGHT);
        final boolean fractional = type == Double.class || type == Float.class || type == BigDecimal.class;
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            public void insertString(FilterBypass fb, int offset, String s, AttributeSet a) throws BadLocationException {
                // Insertions are routed through replace, so one check covers typing, pasting and
                // setText.
                replace(fb, offset, 0, s, a);
            }

            public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a) throws BadLocationException {
                // The whole string is rejected if any character fails, so pasting "12a" inserts
                // nothing. Characters are checked but not their order, so text such as "1-2" is
                // accepted and then reads as no number. A null string is a pure deletion and
                // passes.
                if (s != null && !s.matches(fractional ? "[-+0-9.]*" : "[-+0-9]*"))
                    return;
                super.replace(fb, offset, length, s, a);
            }
        });
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fireStateChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                fireStateChanged();
            }

            public void changedUpdate(DocumentEvent e) {}
        });
    }

    public void setRange(NumberRange range) {
        this.range = range;
    }

    /**
     * The entered number brought into the range; with defaultIfEmpty an empty or unreadable
     * field gives zero (brought into the range), else null.
     */
    public Number getValue(boolean defaultIfEmpty) {
        Number value = parse(getText().trim());
        // Zero is parsed in the field's type, so it goes through the same clamping as a typed
        // value.
        if (value == null && defaultIfEmpty)
            value = parse("0");
        if (value != null && range != null) {
            // With range 1 to 10, "15" comes back as 10, and an empty field with defaultIfEmpty
            // gives 0 clamped to 1.
            if (range.getMinimum() != null && compare(value, range.getMinimum()) < 0)
                value = parse(range.getMinimum().toString());
            else if (range.getMaximum() != null && compare(value, range.getMaximum()) > 0)
                value = parse(range.getMaximum().toString());
        }
        return value;
    }

    public void setValue(Number value) {
        setText(value == null ? "" : value.toString());
    }

    private Number parse(String text) {
        try {
            if (type == Long.class) return Long.valueOf(text);
            if (type == Short.class) return Short.valueOf(text);
            if (type == Byte.class) return Byte.valueOf(text);
            if (type == Double.class) return Double.valueOf(text);
            if (type == Float.class) return Float.valueOf(text);
            if (type == BigDecimal.class) return new BigDecimal(text);
            // Text too large for the type, like "99999999999" for Integer, throws
            // NumberFormatException and gives null, as does empty text.
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int compare(Number a, Number b) {
        // Going through decimal strings compares mixed types exactly, e.g. a Long value against a
        // Double bound.
        return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    private void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class))
            listener.stateChanged(event);
    }
}
