/*
 * Builds the 'Misc' preferences page as a vertical stack of titled sections. Each create method
 * makes its Swing controls, registers each one under a preference key with addControl through an
 * AbstractControlAdapters wrapper, and returns a bordered panel. The constructor appends these
 * sections in a fixed order, and getPane returns the assembled panel. The undo limit field takes
 * its size from tabSizeChooser, so that field must be set before the page is laid out.
 */
package solvitix.customize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import solvitix.editor.features.IndentationFeature;
import solvitix.editor.features.autoclosing.ClosingTokenFeature;
import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.gui.DataModels;
import torn.gui.GUIUtils;
import torn.gui.NumericField;
import torn.prefs.gui.AbstractPreferencesNodeEditor;
import torn.util.NumberRange;

/**
 * AbstractPreferencesNodeEditor variation dedicated to 'Misc' node.
 */
public class MiscPreferencesEditor extends AbstractPreferencesNodeEditor {

    /**
     * Page returned by getPane. The constructor fills it with one section per create method.
     */
    private final JPanel pane =
      GUIUtils.createVerticalPanel();

    /**
     * Kept as a field, rather than a local, so that the undo limit field can copy its preferred
     * and maximum size.
     */
    private NumericComboBox tabSizeChooser;

    /**
     * The order of these calls is the top-to-bottom order of the sections on the page.
     */
    public MiscPreferencesEditor() {
        pane.add(createTabChooser());
        pane.add(createUndoRedoChooser());
        pane.add(createIndentEngineChooser());
        pane.add(createClosingTokenEngineChooser());
        pane.add(createSelectionColorsChooser());
        pane.add(createLineAtCaretHighlighterChooser());
        pane.add(createLineAtCaretFeaturesChooser());
    }

    /**
     * These are only the preset entries. The box is editable, so any other number inside the valid
     * range can also be typed.
     */
    private Integer[] getTabSizeList() { return new Integer[] { 1, 2, 4, 8 }; }

    private Component createTabChooser() {
        tabSizeChooser =
          new NumericComboBox(DataModels.createComboBoxModel(getTabSizeList()));

        // Twenty rows is more than the four presets, so the popup lists all of them without a
        // scrollbar.
        tabSizeChooser.setMaximumRowCount(20);
        // NumericComboBox clamps typed text into 1..100 as it is entered. For example, typing 250
        // is rewritten to 100.
        tabSizeChooser.setValidRange(1, 100);


        JCheckBox replaceTabsWithSpacesChooser =
          new JCheckBox(Language.getText("prefs.gui.editor.misc.replace-tabs-with-spaces"));

        // The key string is the preference name that the superclass ties to the wrapped control.
        addControl("tab-size",                   AbstractControlAdapters.asAbstractControl(tabSizeChooser));
        addControl("replace-tabs-with-spaces",   AbstractControlAdapters.asAbstractControl(replaceTabsWithSpacesChooser));

        JLabel label =
          new JLabel(Language.getText("prefs.gui.editor.misc.tab-size"));

        label.setForeground(Color.black);

        JPanel pane =
          new JPanel(new GridBagLayout());

        GridBagConstraints bag =
          new GridBagConstraints();

        bag.weightx = -1.0;
        // With no fill and a north-west anchor, each control keeps its natural size and sits in
        // the top-left corner of its cell.
        bag.fill    = GridBagConstraints.NONE;
        bag.anchor  = GridBagConstraints.NORTHWEST;

        bag.gridwidth  = 1;
        // Adds a 40-pixel gap right of the label. It is reset to 0 after the add, because the same
        // constraints object is reused for later cells and GridBagLayout copies the constraints at
        // each add.
        bag.insets.right = 40;

        pane.add(label, bag);
        bag.insets.right = 0;

        // REMAINDER closes the row, so the combo sits right of the label and the checkbox starts a
        // new row.
        bag.gridwidth    = GridBagConstraints.REMAINDER;
        pane.add(tabSizeChooser, bag);
        
        bag.gridwidth    = GridBagConstraints.REMAINDER;
        pane.add(replaceTabsWithSpacesChooser, bag);


        // The left-aligned FlowLayout wrapper keeps the grid at its preferred width instead of
        // stretching it across the page.
        JPanel pane2 =
          new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));

        pane2.add(pane);

        setTitle(pane2, Language.getText("prefs.gui.editor.misc.tab"));
        return pane2;
    }

    /**
     * Overrides superclass method.
     */
    @Override
    public Component getPane() { return pane; }

    /**
     * Builds the undo section: a labelled limit field on one row, and the undo-after-save checkbox
     * on the row below.
     */
    private Component createUndoRedoChooser() {
        NumericField undoRedoLimitChooser =
          new NumericField(Integer.class, 11) {
              // Matching the tab size box makes both number controls equally wide, three times the
              // combo's row height.
              @Override
              public Dimension getPreferredSize() {
                  return tabSizeChooser.getPreferredSize();
              }

              @Override
              public Dimension getMaximumSize() {
                  return tabSizeChooser.getMaximumSize();
              }
          };
        // Restricts the accepted undo limit to 0..999999.
        undoRedoLimitChooser.setRange(new NumberRange(new Integer(0), new Integer(999999)));
        JCheckBox   undoAfterSaveEnabledChooser =
          new JCheckBox(Language.getText("prefs.gui.editor.misc.undo-after-save-enabled"));

        addControl("undo-redo-limit",            AbstractControlAdapters.asAbstractControl(undoRedoLimitChooser));
        addControl("undo-after-save-enabled",    AbstractControlAdapters.asAbstractControl(undoAfterSaveEnabledChooser));

        JLabel label =
          new JLabel(Language.getText("prefs.gui.editor.misc.undo-redo-limit"));

        label.setForeground(Color.black);

        Box topPane =
          Box.createHorizontalBox();

        // Rigid 6-pixel areas indent the label and separate it from the field. The trailing glue
        // pushes both to the left.
        topPane.add(Box.createRigidArea(new Dimension(6, 0)));

        topPane.add(label);
        topPane.add(Box.createRigidArea(new Dimension(6, 0)));
        topPane.add(undoRedoLimitChooser);

        topPane.add(Box.createHorizontalGlue());

        Box bottomPane =
          Box.createHorizontalBox();

        bottomPane.add(undoAfterSaveEnabledChooser);
        bottomPane.add(Box.createHorizontalGlue());

        JPanel pane =
          new LimitHeightPanel(null);

        // The layout is set after construction because BoxLayout needs a reference to the panel it
        // lays out.
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

        pane.add(topPane);
        pane.add(bottomPane);

        setTitle(pane, Language.getText("prefs.gui.editor.misc.undo-redo"));
        return pane;
    }

    /**
     * The combo displays engine descriptions, while the list of engine names is passed to the
     * adapter together with the combo.
     */
    private Component createIndentEngineChooser() {
        JComboBox indentEngineChoice =
          new JComboBox(DataModels.createComboBoxModel(IndentationFeature.getAvailableIndentEngineDescriptions()));

        addControl("indent-engine",
          AbstractControlAdapters.asAbstractControl(indentEngineChoice,
          IndentationFeature.getAvailableIndentEngineNames()));
        // setSelectedIndex(0) throws IllegalArgumentException on an empty model, so at least one
        // indent engine must be available.
        indentEngineChoice.setSelectedIndex(0);

        JPanel pane =
          new LimitHeightPanel(new BorderLayout());

        // The label goes WEST with two trailing spaces as padding, and the combo in CENTER takes
        // the remaining width.
        pane.add(new JLabel(Language.getText("prefs.gui.editor.misc.indent-engine") + "  "), BorderLayout.WEST);
        pane.add(indentEngineChoice, BorderLayout.CENTER);

        setTitle(pane, Language.getText("prefs.gui.editor.misc.indent"));
        return pane;
    }

    /**
     * Same layout as the indent section. It also needs at least one closing-token engine, because
     * of the selectedIndex(0) call below.
     */
    private Component createClosingTokenEngineChooser() {
        JComboBox closingTokenEngineChoice =
          new JComboBox(DataModels.createComboBoxModel(ClosingTokenFeature.getAvailableClosingTokenEngineDescriptions()));

        addControl("closing-token-engine",
          AbstractControlAdapters.asAbstractControl(closingTokenEngineChoice,
          ClosingTokenFeature.getAvailableClosingTokenEngineNames()));
        closingTokenEngineChoice.setSelectedIndex(0);

        JPanel pane =
          new LimitHeightPanel(new BorderLayout());

        pane.add(new JLabel(Language.getText("prefs.gui.editor.misc.closing-token-engine") + "  "), BorderLayout.WEST);
        pane.add(closingTokenEngineChoice, BorderLayout.CENTER);

        setTitle(pane, Language.getText("prefs.gui.editor.misc.close-token"));
        return pane;
    }

    /**
     * Builds a two-row grid, one row for the background colour and one for the foreground colour,
     * each a label followed by its colour field.
     */
    private Component createSelectionColorsChooser() {
        ColorField  backgroundChoice = new ColorField();
        ColorField  foregroundChoice = new ColorField();

        addControl("selection-background", AbstractControlAdapters.asAbstractControl(backgroundChoice));
        addControl("selection-foreground", AbstractControlAdapters.asAbstractControl(foregroundChoice));

        JPanel pane =
          new JPanel(new GridBagLayout());

        GridBagConstraints bag =
          new GridBagConstraints();

        bag.anchor  = GridBagConstraints.WEST;
        bag.weightx = -1.0;
        bag.fill    = GridBagConstraints.NONE;

        // The constraints alternate per row: width 1 with a 40-pixel right inset for the label,
        // then REMAINDER with no inset for the field.
        bag.gridwidth  = 1;
        bag.insets.right = 40;
        pane.add(new JLabel(Language.getText("prefs.gui.editor.misc.selection-background")), bag);

        bag.gridwidth    = GridBagConstraints.REMAINDER;
        bag.insets.right = 0;
        pane.add(backgroundChoice, bag);

        bag.gridwidth  = 1;
        bag.insets.right = 40;
        pane.add(new JLabel(Language.getText("prefs.gui.editor.misc.selection-foreground")), bag);

        bag.gridwidth    = GridBagConstraints.REMAINDER;
        bag.insets.right = 0;
        pane.add(foregroundChoice, bag);

        JPanel pane2 =
          new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));

        pane2.add(pane);

        setTitle(pane2, Language.getText("prefs.gui.editor.misc.selection-colors"));
        return pane2;
    }

    /**
     * Puts the enable checkbox, a 20-pixel strut, the colour label and the colour field on one
     * left-aligned row.
     */
    private Component createLineAtCaretHighlighterChooser() {
        JCheckBox enabledChoice =
          new JCheckBox(Language.getText("prefs.gui.editor.misc.highlight-line-at-cursor-enabled"));

        ColorField  colorChoice = new ColorField();

        addControl("highlight-line-at-cursor-enabled", AbstractControlAdapters.asAbstractControl(enabledChoice));
        addControl("highlight-line-at-cursor-color",   AbstractControlAdapters.asAbstractControl(colorChoice));

        JPanel pane =
          new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));

        pane.add(enabledChoice);
        pane.add(Box.createHorizontalStrut(20));

        pane.add(new JLabel(Language.getText("prefs.gui.editor.misc.highlight-line-at-cursor-color") + " "));
        pane.add(colorChoice);

        setTitle(pane, Language.getText("prefs.gui.editor.misc.highlight-line-at-cursor"));
        return pane;
    }

    /**
     * Builds a single row holding the two line-at-cursor checkboxes.
     */
    private Component createLineAtCaretFeaturesChooser() {
        JCheckBox lineClonerEnabledChoice =
          new JCheckBox(Language.getText("prefs.gui.editor.misc.line-cloner-or-deleter-at-cursor-label"));
        JCheckBox lineMoverEnabledChoice = 
          new JCheckBox(Language.getText("prefs.gui.editor.misc.line-at-cursor-mover-label"));

        addControl("line-cloner-or-deleter-at-cursor-enabled", AbstractControlAdapters.asAbstractControl(lineClonerEnabledChoice));
        addControl("line-at-cursor-mover-enabled",             AbstractControlAdapters.asAbstractControl(lineMoverEnabledChoice));

        JPanel pane =
          new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));

        pane.add(lineClonerEnabledChoice);
        pane.add(lineMoverEnabledChoice);

        pane.add(Box.createHorizontalStrut(20));

        setTitle(pane, Language.getText("prefs.gui.editor.misc.line-at-cursor-features"));
        return pane;
    }

    /**
     * Frames a section with an etched border that carries the given title.
     */
    private static void setTitle(JComponent pane, String title) {
        pane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title));
    }
}
