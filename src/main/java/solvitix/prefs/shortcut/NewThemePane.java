/*
 * Builds the content of a dialog for creating a shortcut theme: a name field and a parent-theme
 * combo laid out with JGoodies Forms, above an OK/Cancel bar. defineLayout creates both fields, so
 * getThemeName and getThemeParent depend on it having run. validateFields warns and returns false
 * when the name is empty. One listener sends OK to onOK and every other source to disposeWindow.
 */
package solvitix.prefs.shortcut;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import solvitix.gui.OkCancelFormsPane;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

/**
 * Shortcut theme creation pane.
 *
 */
class NewThemePane extends OkCancelFormsPane {

    private JComboBox parentCombo;
    private JTextField nameField;

    /**
     * Constructor.
     *
     * @param title title of window
     */
    NewThemePane(String title) {
        super(title);
    }

    @Override
    protected DefaultFormBuilder defineLayout() {
        // The parent choices are the solviTix and NetBeans theme names plus the literal names
        // Eclipse and IDEA.
        parentCombo = new JComboBox(new Object[]{SolviTixShortcutTheme.NAME, "Eclipse", "IDEA", NetBeansShortcutTheme.NAME});
        nameField = new JTextField(20);
        // Two left-aligned columns with a 10px gap; the empty row spec lets DefaultFormBuilder add
        // a row per line, so each label sits beside its field.
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout("left:p:grow, 10px, left:p:grow", ""));
        formBuilder.append(new JLabel(Language.getText("shortcuts.new-theme-name")));
        formBuilder.append(nameField);
        formBuilder.nextLine();
        formBuilder.append(new JLabel(Language.getText("shortcuts.new-theme-parent")));
        formBuilder.append(parentCombo);
        return formBuilder;
    }

    public String getThemeName() {
        return nameField.getText();
    }

    public String getThemeParent() {
        return (String) parentCombo.getSelectedItem();
    }

    @Override
    public Object validateFields() {
        // Only a zero-length name fails; a name of spaces passes, as isEmpty does not trim.
        if (nameField.getText().isEmpty()) {
            Messages.showWarningMessage(this, Language.getText("shortcuts.new-theme-null-name"));
            return false;
        }
        return null;
    }

    @Override
    protected JComponent createButtonPane() {
        class Listener implements ActionListener {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Any source other than okButton, here only the cancel button, closes the window
                // without calling onOK.
                if (e.getSource() == okButton) {
                    onOK();
                } else {
                    disposeWindow();
                }
            }
        }

        Listener listener = new Listener();
        okButton.addActionListener(listener);

        JButton cancelButton = new JButton(CommonsLanguage.getText("generics.cancel"));
        cancelButton.addActionListener(listener);

        // Makes Enter in the dialog fire the OK button, so it goes through onOK as well.
        getRootPane().setDefaultButton(okButton);
        return ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
    }

}
