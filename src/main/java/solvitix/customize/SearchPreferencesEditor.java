/*
 * Builds the search preferences page from one titled section that holds a highlight toggle and a
 * highlight colour. The constructor adds the section to a vertical panel, which getPane returns.
 * Both controls are registered with addControl, so the superclass ties them to their preference
 * keys.
 */
package solvitix.customize;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.gui.GUIUtils;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

/**
 * AbstractPreferencesNodeEditor variation dedicated to 'Search' node.
 * Class for displaying search preferences like highlighting of matching text.
 */
public class SearchPreferencesEditor extends AbstractPreferencesNodeEditor {

    /**
     * Page returned by getPane.
     */
    private final JPanel pane = GUIUtils.createVerticalPanel();

    public SearchPreferencesEditor() {
        pane.add(createHighlightMatchingTextChooser());
    }

    /**
     * Registers the two controls, then lays them out on one row.
     */
    private Component createHighlightMatchingTextChooser() {
        JCheckBox enabledChoice =
                new JCheckBox(Language.getText("prefs.gui.editor.search.highlight-matching-text-enabled"));

        ColorField  colorChoice = new ColorField();

        addControl("highlight-matching-text-enabled", AbstractControlAdapters.asAbstractControl(enabledChoice));
        addControl("highlight-matching-text-color",   AbstractControlAdapters.asAbstractControl(colorChoice));
        
        // The horizontal Box keeps the checkbox, a 20-pixel strut, the label and the colour field
        // together on one row. The left FlowLayout wrapper keeps that row at its natural width.
        Box topPane =
          Box.createHorizontalBox();

        topPane.add(enabledChoice);
        topPane.add(Box.createHorizontalStrut(20));

        // The trailing space separates the label text from the colour field.
        topPane.add(new JLabel(Language.getText("prefs.gui.editor.search.highlight-matching-text-color") + " "));
        topPane.add(colorChoice);

        JPanel pane =
          new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));

        pane.add(topPane);

        setTitle(pane, Language.getText("prefs.gui.editor.search.highlight-matching-text"));
        return pane;
    }

    /**
     * Overrides superclass method.
     */
    @Override
    public Component getPane() { return pane; }

    /**
     * Frames the section with an etched border carrying the given title.
     */
    private static void setTitle(JComponent pane, String title) {
        pane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title));
    }
}
