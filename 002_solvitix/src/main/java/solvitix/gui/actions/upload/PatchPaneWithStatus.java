/*
 * Wraps the tabbed upload panes above a read-only red text area for status messages, and passes
 * validation and execution on to the tabs. When the user switches tabs, a listener pokes the first
 * control of the newly shown pane so that pane's own listener recomputes the status for its
 * options. The text area and its scroll pane are static and are replaced by each construction, so
 * getStatus returns the area of the most recently built instance.
 */
package solvitix.gui.actions.upload;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.gui.ActionPane;
import solvitix.gui.FormsPane;
import solvitix.gui.TabbedPane;

@SuppressWarnings("serial")
public class PatchPaneWithStatus extends FormsPane {

    private final ActionPane tabs;
    private static JTextArea status = null;
    private static JScrollPane statusScrollPane = null;

    public PatchPaneWithStatus(String title, ActionPane tabbedPane) {
        super(title);
        tabs = tabbedPane;
        ((TabbedPane) tabs).getTabs().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (((JTabbedPane) e.getSource()).getSelectedIndex() == 0) {
                    JComboBox firstComboBox = getFirstElementFromDefaultOptionsPane(e);
                    // JComboBox fires action events even when the same item is set again, so this
                    // reruns the pane's listener without changing the choice.
                    firstComboBox.setSelectedItem(firstComboBox.getSelectedItem());
                } else if (((JTabbedPane) e.getSource()).getSelectedIndex() == 1) {
                    JComboBox firstComboBox = getFirstElementFromAdvancedOptionsPane(e);
                    firstComboBox.setSelectedItem(firstComboBox.getSelectedItem());
                } else {
                    JCheckBox firstCheckBox = getFirstElementFromCompatibleOptionsPane(e);
                    boolean previewSelection = firstCheckBox.isSelected();
                    // Check boxes fire item events only on a real change, so an unchecked box is
                    // checked and then cleared again. This runs its listeners twice and leaves it
                    // in its original state.
                    if (!previewSelection) {
                        firstCheckBox.setSelected(true);
                    }
                    firstCheckBox.setSelected(previewSelection);
                }
            }
        });
        status = new JTextArea("");
        status.setFont(UIManager.getFont("TextField.font"));
        status.setForeground(Color.red);
        status.setBorder(new EtchedBorder());
        status.setEditable(false);
        status.setLineWrap(true);
        status.setBackground(UIManager.getColor("Panel.background"));
        status.setWrapStyleWord(true);
        statusScrollPane = new JScrollPane(status);
        statusScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        statusScrollPane.setPreferredSize(new Dimension(250, 250));
    }

    private JCheckBox getFirstElementFromCompatibleOptionsPane(ChangeEvent e) {
        // Walks from the tabbed pane to the pane, then to the pane's first child panel, then to a
        // fixed child index; the indexes follow the order in which each defineLayout appends
        // components.
        return (JCheckBox) ((JPanel) ((CompatibleOptionsPane) ((JTabbedPane) e.getSource()).getComponent(2)).getComponent(0)).getComponent(2);
    }

    private JComboBox getFirstElementFromAdvancedOptionsPane(ChangeEvent e) {
        return (JComboBox) ((JPanel) ((AdvancedOptionsPane) ((JTabbedPane) e.getSource()).getComponent(1)).getComponent(0)).getComponent(1);
    }

    private JComboBox getFirstElementFromDefaultOptionsPane(ChangeEvent e) {
        return (JComboBox) ((JPanel) ((DefaultOptionsPane) ((JTabbedPane) e.getSource()).getComponent(0)).getComponent(0)).getComponent(1);
    }

    public static JTextArea getStatus() {
        return status;
    }

    @Override
    protected void prepareWindow(Window dialog, Dimension size) {
        super.prepareWindow(dialog, size);
    }

    @Override
    protected DefaultFormBuilder defineLayout() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:p, 4dlu, fill:p", ""));
        builder.append(tabs);
        builder.nextLine();
        builder.append(statusScrollPane);
        return builder;
    }

    @Override
    public void preparePane() {
        super.preparePane();
        tabs.preparePane();
        // Replaces the 250 by 250 size set in the constructor: the status strip takes the tabs'
        // preferred width and a fixed height of 54.
        statusScrollPane.setPreferredSize(new Dimension((int) tabs.getPreferredSize().getWidth(), 54));
    }

    public boolean validateFields() {
        return tabs.validateFields();
    }

    public boolean executeAction() {
        return tabs.executeAction();
    }
}
