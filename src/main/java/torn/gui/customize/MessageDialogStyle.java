package torn.gui.customize;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * How messages, confirmations and choices are put to the user. The global instance shows
 * option panes; an application may install its own.
 */
public class MessageDialogStyle {
    private static MessageDialogStyle globalInstance = new MessageDialogStyle();

    public static MessageDialogStyle getGlobalInstance() {
        return globalInstance;
    }

    public static void setGlobalInstance(MessageDialogStyle style) {
        globalInstance = style;
    }

    private static String title(String key) {
        return ResourceBundle.getBundle("torn/text/dialogs").getString(key);
    }

    public void showErrorMessage(Component owner, String message) {
        JOptionPane.showMessageDialog(owner, message, title("error"), JOptionPane.ERROR_MESSAGE);
    }

    public void showInfoMessage(Component owner, String message) {
        JOptionPane.showMessageDialog(owner, message, title("information"), JOptionPane.INFORMATION_MESSAGE);
    }

    public void showWarningMessage(Component owner, String message) {
        JOptionPane.showMessageDialog(owner, message, title("warning"), JOptionPane.WARNING_MESSAGE);
    }

    /** optionType: JOptionPane.YES_NO_OPTION or YES_NO_CANCEL_OPTION; gives JOptionPane's answer. */
    public int showConfirmDialog(Component parent, String message, String title, int optionType) {
        return JOptionPane.showConfirmDialog(parent, message, title, optionType);
    }

    public Object showInputDialog(Component parent, String message, String title, Object[] selectionValues, Object initialSelectionValue) {
        return JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, null, selectionValues, initialSelectionValue);
    }
}
