/*
 * Builds the form for editing one shortcut of a theme. The shortcut's text is kept in a child
 * element of the theme's configuration element, named after the shortcut and created on demand. A
 * ShortcutTextField is given this pane, the theme and the name. Below it, a red, read-only,
 * word-wrapped text area shows clash messages set through setDuplicateError. On OK, a shown
 * message brings up a yes/no confirmation before the field text is written into the element.
 */
package solvitix.prefs.shortcut;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import solvitix.gui.OkCancelFormsPane;
import solvitix.util.Language;

import org.dom4j.Element;

import palio.application.config.Configuration;
import palio.application.util.Messages;

import torn.util.ResourceManager;

class ChangeShortcutPane extends OkCancelFormsPane {
    private final ShortcutTextField shortcutField;
    private final JButton clearButton;
    private final JTextArea status;
    private final JScrollPane statusScrollPane;
    private final Configuration.Element element;

    /**
     * Constructs container and initializes all fields.
     *
     * @param title shown title
     */
    ChangeShortcutPane(final String title, final Configuration.Element theme, final String name) {
        super(title);
        shortcutField = new ShortcutTextField(ChangeShortcutPane.this, 20, theme, name);
        status = new JTextArea();
        status.setFont(UIManager.getFont("TextField.font"));
        status.setForeground(Color.red);
        status.setBorder(null);
        status.setEditable(false);
        status.setLineWrap(true);
        status.setBackground(UIManager.getColor("Panel.background"));
        status.setWrapStyleWord(true);
        statusScrollPane = createShrinkingScrollPane(status, Integer.MAX_VALUE, 80);
        // Null when theme is null; otherwise an existing or freshly added child, which onOK writes
        // to without another lookup.
        element = getChild(theme, name);
        clearButton = getClearButton(shortcutField);
    }

    public void setDuplicateError(final String anotherAction) {
        // Takes the third ancestor as the dialog to resize, so the pane must already sit at least
        // three containers deep; a shorter chain makes this throw.
        final Container parentDialog = getParent().getParent().getParent();
        if (anotherAction == null) {
            status.setText("");
            revalidate();
            // shrink container to be as small as possible
            parentDialog.setSize(parentDialog.getSize().width, parentDialog.getPreferredSize().height);
        } else {
            status.setText(Language.getText("shortcuts.shortcut-already-used", anotherAction));
            // Revalidating before the resize lets the preferred height reflect the new message
            // text; the dialog keeps its width.
            revalidate();
            parentDialog.setSize(parentDialog.getSize().width, parentDialog.getPreferredSize().height);
        }
    }

    private JButton getClearButton(final ShortcutTextField txt) {
        final JButton btn = new JButton(ResourceManager.getIcon("small/delete_small.png"));
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                // Empties the field, then reruns its check so the clash message is updated for the
                // empty shortcut.
                txt.setText("");
                txt.checkShortcut();
            }
        });
        btn.setToolTipText(Language.getText("shortcuts.set-parent-shortcut"));
        return btn;
    }

    protected DefaultFormBuilder defineLayout() {
        // Five columns: label, a 10px gap, field, a 10px gap and a button column sized to its
        // preferred width.
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "left:p:grow, 10px, left:p:grow, 10px, l:p", ""));
        builder.append(new JLabel(Language.getText("shortcuts.shortcut")));
        builder.append(shortcutField);
        builder.append(clearButton);
        builder.nextLine();
        // The status area spans all five columns on its own row.
        builder.append(statusScrollPane, 5);
        return builder;
    }

    /**
     * The casts assume the dom4j document builds Configuration.Element nodes; a null parent yields
     * null.
     */
    private Configuration.Element getChild(Element element, final String name) {
        if (element != null) {
            final Configuration.Element e = (Configuration.Element) element.element(name);
            if (e != null) {
                return e;
            } else {
                return (Configuration.Element) element.addElement(name);
            }
        } else {
            return null;
        }
    }

    protected void onOK() {
        // Non-empty status text means a clash is shown; a No from the confirmation dialog
        // aborts and keeps the dialog open.
        if (status.getText().length() > 0)
            if (Messages.showOptionDialog(ChangeShortcutPane.this, Language.getText("shortcuts.duplicated-shortcut-do-you-want-to-continue"), JOptionPane.YES_NO_OPTION, 1) == JOptionPane.NO_OPTION) {
                return;
            }
        // Stores the field text as typed; after the clear button this is an empty string.
        element.setText(shortcutField.getText());
        super.onOK();
    }
}
