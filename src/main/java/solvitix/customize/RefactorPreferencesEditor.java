/*
 * Builds the refactoring preferences page from one titled section. The constructor adds that
 * section to a vertical panel, which getPane returns. Each checkbox is registered with addControl
 * through an adapter, which ties its checked state to the named preference.
 */
package solvitix.customize;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.gui.GUIUtils;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

/** Class for displaying preferences for refactoring tool
 * Stores the following values to preferences: 
 * deprecatedMethods for highlighting deprecated methods (boolean)
 * notExistingMethods for highlighting not existing methods (boolean)
 */
public class RefactorPreferencesEditor extends AbstractPreferencesNodeEditor {

    /**
     * Page returned by getPane.
     */
    private final JPanel pane = GUIUtils.createVerticalPanel();

    public RefactorPreferencesEditor() {
        pane.add(createKeyRefactorChooser());
    }

    /**
     * Stacks the two checkboxes in a vertical Box. A left-aligned FlowLayout wrapper keeps the box
     * at its natural width rather than stretching it.
     */
    private Component createKeyRefactorChooser() {
        
        JCheckBox deprecatedMethodsKeyEnabledChoice =
                new JCheckBox(Language.getText("prefs.gui.editor.refactor.deprecatedMethods"));
        JCheckBox notExistingMethodsKeyEnabledChoice =
                new JCheckBox(Language.getText("prefs.gui.editor.refactor.notExistingMethods"));


        // The key strings are the preference names under which the checkbox states are kept.
        addControl("deprecatedMethods", AbstractControlAdapters.asAbstractControl(deprecatedMethodsKeyEnabledChoice));
        addControl("notExistingMethods", AbstractControlAdapters.asAbstractControl(notExistingMethodsKeyEnabledChoice));

        Box pane = Box.createVerticalBox();
        pane.add(deprecatedMethodsKeyEnabledChoice);
        pane.add(notExistingMethodsKeyEnabledChoice);

        JPanel pane2 =
                new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));

        pane2.add(pane);

        setTitle(pane2, Language.getText("prefs.gui.editor.refactor.MethodHighlightingOptions"));
        return pane2;
    }

    @Override
    public Component getPane() {
        return pane;
    }

    /**
     * Frames the section with an etched border carrying the given title.
     */
    private static void setTitle(JComponent pane, String title) {
        pane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title));
    }
}
