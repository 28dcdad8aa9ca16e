/*
 * Shows a string-list preference as a button. A click opens an input dialog showing the stored
 * list with '|' replaced by spaces, and accepted text is turned back into the '|'-separated form.
 * Both setValue and an accepted edit notify the registered ChangeListener. Only one listener is
 * held at a time.
 */
package solvitix.customize;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.util.Language;

import torn.gui.AbstractControl;
import torn.gui.input.InputDialog;
import torn.gui.input.InputElement;
import torn.gui.input.InputElements;

/**
 * Implements AbstractControl interface.
 * Implements push button which pops up dialog box for editing string list.
 */
class StringListPopupControl implements AbstractControl, ActionListener {
    
    /**
     * A single slot: adding a listener replaces the previous one.
     */
    private ChangeListener  listener;
    private String          value;
    private JButton         button =
      new JButton(Language.getText("StringListPopupControl.select"));

    /**
     * Creates object.
     */
    public StringListPopupControl() {
        button.addActionListener(this);
        button.setRequestFocusEnabled(false);
    }

    public void addChangeListener(ChangeListener changeListener) {
        listener = changeListener;
    }

    public void removeChangeListener(ChangeListener changeListener) {
        // Clears whichever listener is held, ignoring the argument.
        listener = null;
    }

    public Object getValue() { return value; }

    /**
     * A non-String argument throws ClassCastException. The listener is notified even when the
     * value is unchanged.
     */
    public void setValue(Object obj) {
        value = (String) obj;
        fireStateChanged();
    }

    private void fireStateChanged() {
        if (listener != null) listener.stateChanged(new ChangeEvent(this));
    }

    public Component getPane() { return button; }

    public void actionPerformed(ActionEvent e) {
        InputElement input = InputElements.createStringInput();

        // The dialog starts with the stored list in space-separated form, for example "p|div|span"
        // is shown as "p div span".
        input.setValue(stdListToUserList(value));

        String newValue =
          (String) InputDialog.getUserInput(button, 
            Language.getText("StringListPopupControl.input-html-element-list"), input);

        // Only non-null text that differs from the stored string is converted and reported to the
        // listener.
        if (newValue != null && !newValue.equals(value)) {
            value = userListtoStdList(newValue);
            fireStateChanged();
        }
    }

    private static String stdListToUserList(String list) {
        return list.replace('|', ' ');
    }

    /**
     * Each run of spaces or tabs becomes one '|'. For example, "a  b\tc" gives "a|b|c", and " a "
     * gives "|a|" because leading and trailing runs are kept as separators.
     */
    private static String userListtoStdList(String list) {
        int i = 0;
        int n = list.length();
        StringBuffer    stdList = new StringBuffer(n);

        while (i < n) {
            char  c = list.charAt(i++);

            if (isWhitespace(c)) {
                stdList.append('|');
                while (i < n && isWhitespace(list.charAt(i)))
                  i++;
            } else {
                stdList.append(c);
            }
        }

        return stdList.toString();
    }

    /**
     * Only space and tab separate entries. Other characters, including line breaks, are copied
     * unchanged.
     */
    private static boolean isWhitespace(int c) { return c == ' ' || c == '\t'; }
}
