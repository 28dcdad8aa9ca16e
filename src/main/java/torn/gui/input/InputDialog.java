/*
 * Builds a modal dialog around an input element's component, with OK and Cancel buttons, and the
 * static getUserInput methods make one, show it and return what it gives. The constructor wires
 * the actions, keys and focus; ok asks the validator, stores the element's value in result and
 * disposes the dialog; getResult blocks in setVisible until the dialog is disposed and then
 * returns result, which stays null unless ok got past the validator.
 */
package torn.gui.input;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import torn.gui.ButtonPane;

/**
 * A modal dialog asking for an input element's value. OK (or Enter) accepts it when the
 * validator agrees; Cancel, Escape or the close box give null.
 */
public class InputDialog extends JDialog {
    private final InputElement element;
    private final InputValidator validator;
    private Object result;

    public InputDialog(Window owner, String title, InputElement element, InputValidator validator) {
        // APPLICATION_MODAL makes setVisible(true) in getResult block until the dialog is
        // disposed, which is how getResult can return the value afterwards.
        super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        this.element = element;
        this.validator = validator;
        // Button labels come from the torn/text/dialogs bundle; a missing bundle or key throws a
        // MissingResourceException here, before any component is built.
        ResourceBundle texts = ResourceBundle.getBundle("torn/text/dialogs");
        Action ok = new AbstractAction(texts.getString("ok")) {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        Action cancel = new AbstractAction(texts.getString("cancel")) {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        ButtonPane buttons = new ButtonPane(ButtonPane.HORIZONTAL, ButtonPane.RIGHT);
        buttons.setAllButtonsHaveEqualSize(true);
        buttons.setMinimumButtonWidth(70);
        JButton okButton = new JButton(ok);
        buttons.addButton(okButton);
        buttons.addButton(new JButton(cancel));
        JPanel pane = new JPanel(new BorderLayout(0, 8));
        pane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pane.add(element.getComponent(), BorderLayout.CENTER);
        pane.add(buttons, BorderLayout.SOUTH);
        // Escape runs the same cancel action from anywhere in the dialog, so it disposes without
        // setting result.
        pane.registerKeyboardAction(cancel, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        setContentPane(pane);
        // Enter presses the OK button through the root pane's default button, so it goes through
        // the validator too.
        getRootPane().setDefaultButton(okButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // Focus is handed over only once the window is open, since the component can take
                // focus only when it is showing.
                InputDialog.this.element.focus();
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    private void ok() {
        // A rejecting validator just returns, so the dialog stays open with the entry as it is;
        // with no validator any input is accepted.
        if (validator != null && !validator.validate(element))
            return;
        result = element.getValue();
        dispose();
    }

    /** Shows the dialog and waits; the accepted value, or null when cancelled. */
    public Object getResult() {
        // Blocks here until ok, cancel, Escape or the close box disposes the dialog.
        setVisible(true);
        return result;
    }

    private static Window windowOf(Component parent) {
        // A null parent gives a dialog with no owner; a window is its own owner; any other
        // component uses the window it sits in, which is null when it is in none.
        return parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
    }

    public static String getUserInput(Component parent, String title) {
        // The cast holds because the string element's value is the field's text.
        return (String) getUserInput(parent, title, InputElements.createStringInput());
    }

    public static Object getUserInput(Component parent, String title, InputElement element) {
        return getUserInput(parent, title, element, null);
    }

    public static Object getUserInput(Component parent, String title, InputElement element, InputValidator validator) {
        return new InputDialog(windowOf(parent), title, element, validator).getResult();
    }
}
