/*
 * Edits a date as text in one SimpleDateFormat pattern and reads it back by parsing on demand. A
 * document listener turns each insert and removal into a ChangeEvent for the registered listeners.
 * setValue writes through setText, so it fires them too.
 */
package torn.gui;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field for a date in a fixed pattern; its value is null while the text is empty or does
 * not match. Change listeners hear of every edit.
 */
class DateTextField extends JTextField {
    private final DateFormat format;

    DateTextField(String pattern) {
        // One column more than the pattern's length, e.g. 11 for "yyyy-MM-dd".
        super(pattern.length() + 1);
        format = new SimpleDateFormat(pattern);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        format.setLenient(false);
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

    public Date getValue() {
        try {
            // Empty or unparseable text throws ParseException, which is returned here as null.
            return format.parse(getText().trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public void setValue(Date value) {
        setText(value == null ? "" : format.format(value));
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
