/*
 * Builds a preferences page of editor settings as one vertical panel of seven titled sections: tab
 * handling, undo/redo, indent engine, closing-token engine, selection colors, caret-line
 * highlighting and caret-line actions. Each create method makes its widgets and registers each
 * widget with addControl under a preference key, wrapped by AbstractControlAdapters. It then lays
 * the widgets out and gives the group an etched, titled border through setTitle. The constructor
 * must call createTabChooser before createUndoRedoChooser, because the undo limit field takes its
 * sizes from the tabSizeChooser field that the tab section assigns.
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

import solvitix.editor.features.ClosingTokenFeature;
import solvitix.editor.features.IndentationFeature;
import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.gui.DataModels;
import torn.gui.GUIUtils;
import torn.gui.NumericField;
import torn.prefs.gui.AbstractPreferencesNodeEditor;
import torn.util.NumberRange;

public class MiscPreferencesEditor extends AbstractPreferencesNodeEditor
{

    /**
     * Root vertical panel that the constructor fills and getPane hands out; the local variables
     * named pane in the section builders shadow it.
     */
    private final JPanel pane = GUIUtils.createVerticalPanel();
    /**
     * Assigned by createTabChooser and read later by the size overrides of the undo limit field,
     * so it stays null until the tab section has been built.
     */
    private NumericComboBox tabSizeChooser;

    public MiscPreferencesEditor()
    {
        // Sections stack top to bottom in this order. The tab section must come before the undo
        // section, whose field sizes itself from tabSizeChooser.
        pane.add(createTabChooser());
        pane.add(createUndoRedoChooser());
        pane.add(createIndentEngineChooser());
        pane.add(createClosingTokenEngineChooser());
        pane.add(createSelectionColorsChooser());
        pane.add(createLineAtCaretHighlighterChooser());
        pane.add(createLineAtCaretFeaturesChooser());
    }

    /**
     * Preset tab widths offered in the drop-down list; each call returns a new array.
     */
    private Integer[] getTabSizeList()
    {
        return new Integer[]{
                1, 2, 4, 8
        };
    }

    private Component createTabChooser()
    {
        tabSizeChooser = new NumericComboBox(DataModels.createComboBoxModel(getTabSizeList()));
        tabSizeChooser.setMaximumRowCount(20);
        // The list offers only the presets 1, 2, 4 and 8, while setValidRange is given the wider
        // bound of 1 to 100.
        tabSizeChooser.setValidRange(1, 100);
        final JCheckBox replaceTabsWithSpacesChooser = new JCheckBox(Language.getText("prefs.gui.editor.misc.replace-tabs-with-spaces"));
        addControl("tab-size", AbstractControlAdapters.asAbstractControl(tabSizeChooser));
        addControl("replace-tabs-with-spaces", AbstractControlAdapters.asAbstractControl(replaceTabsWithSpacesChooser));
        final JLabel label = new JLabel(Language.getText("prefs.gui.editor.misc.tab-size"));
        label.setForeground(Color.black);
        final JPanel pane = new JPanel(new GridBagLayout());
        final GridBagConstraints bag = new GridBagConstraints();
        bag.weightx = -1d;
        bag.fill = GridBagConstraints.NONE;
        bag.anchor = GridBagConstraints.NORTHWEST;
        bag.gridwidth = 1;
        // Label cell: one column wide and pinned to the top-left of its cell, with a 40-pixel
        // right inset that separates it from the chooser beside it.
        bag.insets.right = 40;
        pane.add(label, bag);
        // The inset is reset and REMAINDER ends the row, so the chooser sits to the right of the
        // label and the check box that follows starts a row of its own.
        bag.insets.right = 0;
        bag.gridwidth = GridBagConstraints.REMAINDER;
        pane.add(tabSizeChooser, bag);
        bag.gridwidth = GridBagConstraints.REMAINDER;
        pane.add(replaceTabsWithSpacesChooser, bag);
        // The grid sits inside a left-aligned flow panel, so it keeps its preferred size at the
        // left edge and does not stretch across the section.
        final JPanel pane2 = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        pane2.add(pane);
        setTitle(pane2, Language.getText("prefs.gui.editor.misc.tab"));
        return pane2;
    }

    public Component getPane()
    {
        return pane;
    }

    private Component createUndoRedoChooser()
    {
        // Reports the same preferred and maximum size as the tab-size chooser, so the two inputs
        // line up in width. Calling these overrides before createTabChooser has run would throw a
        // NullPointerException.
        final NumericField undoRedoLimitChooser = new NumericField(Integer.class, 11) {
            @Override
            public Dimension getPreferredSize()
            {
                return tabSizeChooser.getPreferredSize();
            }

            @Override
            public Dimension getMaximumSize()
            {
                return tabSizeChooser.getMaximumSize();
            }
        };
        // Bounds the undo/redo limit between 0 and 999999.
        undoRedoLimitChooser.setRange(new NumberRange(new Integer(0), new Integer(999999)));
        final JCheckBox undoAfterSaveEnabledChooser = new JCheckBox(Language.getText("prefs.gui.editor.misc.undo-after-save-enabled"));
        addControl("undo-redo-limit", AbstractControlAdapters.asAbstractControl(undoRedoLimitChooser));
        addControl("undo-after-save-enabled", AbstractControlAdapters.asAbstractControl(undoAfterSaveEnabledChooser));
        final JLabel label = new JLabel(Language.getText("prefs.gui.editor.misc.undo-redo-limit"));
        label.setForeground(Color.black);
        // Top row: a 6-pixel gap, the label, another 6-pixel gap and the field, then glue that
        // takes up spare width so the pair stays on the left.
        final Box topPane = Box.createHorizontalBox();
        topPane.add(Box.createRigidArea(new Dimension(6, 0)));
        topPane.add(label);
        topPane.add(Box.createRigidArea(new Dimension(6, 0)));
        topPane.add(undoRedoLimitChooser);
        topPane.add(Box.createHorizontalGlue());
        // The bottom row holds only the check box, which trailing glue likewise keeps to the left.
        final Box bottomPane = Box.createHorizontalBox();
        bottomPane.add(undoAfterSaveEnabledChooser);
        bottomPane.add(Box.createHorizontalGlue());
        final JPanel pane = new LimitHeightPanel(null);
        // BoxLayout needs the panel it lays out as a constructor argument, so the panel is created
        // without a layout and gets one here.
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
        pane.add(topPane);
        pane.add(bottomPane);
        setTitle(pane, Language.getText("prefs.gui.editor.misc.undo-redo"));
        return pane;
    }

    private Component createIndentEngineChooser()
    {
        // The combo box shows the engine descriptions, while the adapter also receives the array
        // of engine names.
        final JComboBox indentEngineChoice = new JComboBox(
                DataModels.createComboBoxModel(IndentationFeature.getAvailableIndentEngineDescriptions()));
        addControl("indent-engine", AbstractControlAdapters.asAbstractControl(
                indentEngineChoice, IndentationFeature.getAvailableIndentEngineNames()));
        // Starts with the first engine selected, so the box does not open with no choice shown.
        indentEngineChoice.setSelectedIndex(0);
        final JPanel pane = new LimitHeightPanel(new BorderLayout());
        // The label takes the west side with two trailing spaces as a gap; the combo box takes the
        // center and stretches over the remaining width.
        pane.add(new JLabel(Language.getText("prefs.gui.editor.misc.indent-engine") + "  "), BorderLayout.WEST);
        pane.add(indentEngineChoice, BorderLayout.CENTER);
        setTitle(pane, Language.getText("prefs.gui.editor.misc.indent"));
        return pane;
    }

    private Component createClosingTokenEngineChooser()
    {
        // Same pattern as the indent section, using the closing-token engine descriptions and
        // names.
        final JComboBox closingTokenEngineChoice = new JComboBox(
                DataModels.createComboBoxModel(ClosingTokenFeature.getAvailableClosingTokenEngineDescriptions()));
        addControl("closing-token-engine", AbstractControlAdapters.asAbstractControl(
                closingTokenEngineChoice, ClosingTokenFeature.getAvailableClosingTokenEngineNames()));
        closingTokenEngineChoice.setSelectedIndex(0);
        final JPanel pane = new LimitHeightPanel(new BorderLayout());
        pane.add(new JLabel(Language.getText("prefs.gui.editor.misc.closing-token-engine") + "  "), BorderLayout.WEST);
        pane.add(closingTokenEngineChoice, BorderLayout.CENTER);
        setTitle(pane, Language.getText("prefs.gui.editor.misc.close-token"));
        return pane;
    }

    private Component createSelectionColorsChooser()
    {
        final ColorField backgroundChoice = new ColorField();
        final ColorField foregroundChoice = new ColorField();
        addControl("selection-background",
                AbstractControlAdapters.asAbstractControl(backgroundChoice));
        addControl("selection-foreground",
                AbstractControlAdapters.asAbstractControl(foregroundChoice));
        final JPanel pane = new JPanel(new GridBagLayout());
        final GridBagConstraints bag = new GridBagConstraints();
        bag.anchor = GridBagConstraints.WEST;
        bag.weightx = -1d;
        bag.fill = GridBagConstraints.NONE;
        // Two-row grid: each label takes one cell with a 40-pixel right gap, and its color field
        // ends the row with REMAINDER and no inset. Background and foreground therefore each get a
        // row.
        bag.gridwidth = 1;
        bag.insets.right = 40;
        pane.add(new JLabel(Language.getText("prefs.gui.editor.misc.selection-background")), bag);
        bag.gridwidth = GridBagConstraints.REMAINDER;
        bag.insets.right = 0;
        pane.add(backgroundChoice, bag);
        // Restores the label settings for the second row; otherwise the label would inherit
        // REMAINDER and take a whole row alone.
        bag.gridwidth = 1;
        bag.insets.right = 40;
        pane.add(new JLabel(Language.getText("prefs.gui.editor.misc.selection-foreground")), bag);
        bag.gridwidth = GridBagConstraints.REMAINDER;
        bag.insets.right = 0;
        pane.add(foregroundChoice, bag);
        final JPanel pane2 = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        pane2.add(pane);
        setTitle(pane2, Language.getText("prefs.gui.editor.misc.selection-colors"));
        return pane2;
    }

    private Component createLineAtCaretHighlighterChooser()
    {
        final JCheckBox enabledChoice = new JCheckBox(Language.getText("prefs.gui.editor.misc.highlight-line-at-cursor-enabled"));
        final ColorField colorChoice = new ColorField();
        addControl("highlight-line-at-cursor-enabled", AbstractControlAdapters.asAbstractControl(enabledChoice));
        addControl("highlight-line-at-cursor-color", AbstractControlAdapters.asAbstractControl(colorChoice));
        // The enabled box, a 20-pixel strut, the label and the color field all share one
        // left-aligned flow row.
        final JPanel pane = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        pane.add(enabledChoice);
        pane.add(Box.createHorizontalStrut(20));
        pane.add(new JLabel(Language.getText("prefs.gui.editor.misc.highlight-line-at-cursor-color") + " "));
        pane.add(colorChoice);
        setTitle(pane, Language.getText("prefs.gui.editor.misc.highlight-line-at-cursor"));
        return pane;
    }

    private Component createLineAtCaretFeaturesChooser()
    {
        final JCheckBox lineClonerEnabledChoice = new JCheckBox(Language.getText("prefs.gui.editor.misc.line-cloner-or-deleter-at-cursor-label"));
        final JCheckBox lineMoverEnabledChoice = new JCheckBox(Language.getText("prefs.gui.editor.misc.line-at-cursor-mover-label"));
        addControl("line-cloner-or-deleter-at-cursor-enabled", AbstractControlAdapters.asAbstractControl(lineClonerEnabledChoice));
        addControl("line-at-cursor-mover-enabled", AbstractControlAdapters.asAbstractControl(lineMoverEnabledChoice));
        // Both independent check boxes share one left-aligned row, followed by a 20-pixel strut.
        final JPanel pane = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        pane.add(lineClonerEnabledChoice);
        pane.add(lineMoverEnabledChoice);
        pane.add(Box.createHorizontalStrut(20));
        setTitle(pane, Language.getText("prefs.gui.editor.misc.line-at-cursor-features"));
        return pane;
    }

    /**
     * Gives a section an etched border with the title drawn into it, replacing any earlier border.
     */
    private static void setTitle(JComponent pane, String title)
    {
        pane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title));
    }

}
