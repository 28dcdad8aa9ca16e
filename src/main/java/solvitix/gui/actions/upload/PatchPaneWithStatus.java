/*
 * Wraps another ActionPane and puts a red, read-only, word-wrapped text area beneath it for its
 * validation message. Preparing, validating and executing are all passed through to the inner
 * pane. Validation text goes to the status area instead of back to the caller.
 */
package solvitix.gui.actions.upload;

import com.jgoodies.forms.factories.Borders;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import solvitix.gui.ActionPane;

public class PatchPaneWithStatus extends ActionPane {

    private final ActionPane tabs;
    private final JTextArea status;
    private final JScrollPane statusScrollPane;

    public PatchPaneWithStatus(final String title, final ActionPane tabbedPane) {
        super(title);
        this.tabs = tabbedPane;
        this.status = new JTextArea();
        this.status.setFont(UIManager.getFont("TextField.font"));
        this.status.setForeground(Color.red);
        this.status.setBorder(null);
        this.status.setEditable(false);
        this.status.setLineWrap(true);
        this.status.setBackground(UIManager.getColor("Panel.background"));
        this.status.setWrapStyleWord(true);

        // The scroll pane is built once here and added to the layout on the first preparePane
        // call.
        statusScrollPane = createShrinkingScrollPane(status, Integer.MAX_VALUE, 80);
        revalidateOnChange(tabbedPane);
    }

    public void preparePane() {
        tabs.preparePane();
        // The inner pane is prepared on every call, but the layout is built only while this pane
        // is still empty, so repeated calls never add the components twice. The vertical gap
        // equals the bottom inset of the dialog border.
        if (getComponentCount() == 0) {
            setLayout(new BorderLayout(0, Borders.DIALOG_BORDER.getBorderInsets(this).bottom));
            add(tabs, BorderLayout.CENTER);
            add(statusScrollPane, BorderLayout.SOUTH);
        }
    }

    public Object validateFields() {
        Object errorText = tabs.validateFields();
        // A non-null result from the inner pane must be a String, or the cast fails. A null result
        // clears the area.
        status.setText(errorText == null ? "" : (String) errorText);
        status.setSize(status.getPreferredSize());
        // The inner result is shown only in the status area; this method itself always returns
        // null.
        return null;
    }

    public boolean executeAction() {
        return tabs.executeAction();
    }
}
