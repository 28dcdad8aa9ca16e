/*
 * Builds a preferences page of three titled groups, covering automatic text, the marker and
 * text-block collapsing, and binds each group's controls to preference keys through addControl. In
 * the first and third groups, a change listener on the main checkbox enables or disables the
 * dependent controls to match it. The first and third groups use a GridBagLayout in which
 * dependent rows are indented 20 px. Each group is wrapped in a left-aligned LimitHeightPanel with
 * an etched, titled border. getPane returns the vertical box holding the groups in constructor
 * order.
 */
package solvitix.customize;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

/**
 * Editor component that allows user to customize some features of main components of the application.
 */
public class FeaturesPreferencesEditor extends AbstractPreferencesNodeEditor {

  private final Container pane = Box.createVerticalBox();

  public FeaturesPreferencesEditor() {
    pane.add(createAutoTextChooser());
    pane.add(createMarkerChooser());
    pane.add(createTextBlockCollapsingChooser());
  }

  private Component createAutoTextChooser() {
    final JCheckBox enabledChoice = new JCheckBox(Language.getText("prefs.gui.features.auto-text-enabled"));
    final JCheckBox htmlAutoTextChoice = new JCheckBox(Language.getText("prefs.gui.features.auto-text-html"));
    final JCheckBox plsqlAutoTextChoice = new JCheckBox(Language.getText("prefs.gui.features.auto-text-plsql"));

    // The listener runs only when the checkbox state changes, so the dependents match it only
    // after a change such as a setSelected call.
    enabledChoice.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        boolean enabled = enabledChoice.isSelected();
        htmlAutoTextChoice.setEnabled(enabled);
        plsqlAutoTextChoice.setEnabled(enabled);
      }
    });

    addControl("auto-text-enabled", AbstractControlAdapters.asAbstractControl(enabledChoice));
    addControl("auto-text-html", AbstractControlAdapters.asAbstractControl(htmlAutoTextChoice));
    addControl("auto-text-plsql", AbstractControlAdapters.asAbstractControl(plsqlAutoTextChoice));

    final JPanel pane = new JPanel(new GridBagLayout());
    final GridBagConstraints bag = new GridBagConstraints();
    bag.anchor = GridBagConstraints.WEST;
    bag.weightx = -1;
    bag.fill = GridBagConstraints.NONE;
    // REMAINDER makes each added component end its row, so the checkboxes stack one per line.
    bag.gridwidth = GridBagConstraints.REMAINDER;

    pane.add(enabledChoice, bag);
    // The inset is set after the main checkbox is added, so only the dependent rows below it are
    // indented by 20 px.
    bag.insets.left = 20;
    pane.add(htmlAutoTextChoice, bag);
    pane.add(plsqlAutoTextChoice, bag);
    
    final JPanel pane2 = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
    pane2.add(pane);
    
    setTitle(pane2, Language.getText("prefs.gui.features.auto-text"));
    return pane2;
  }


  private Component createMarkerChooser() {
    final JCheckBox enabledChoice = new JCheckBox(Language.getText("prefs.gui.features.marker-enabled"));
    final ColorField colorChoice = new ColorField();

    addControl("marker-enabled", AbstractControlAdapters.asAbstractControl(enabledChoice));
    // The colour field is bound through the same adapter as a checkbox, and no listener links its
    // enabled state to the marker checkbox.
    addControl("marker-color", AbstractControlAdapters.asAbstractControl(colorChoice));

    final Box topPane = Box.createHorizontalBox();
    topPane.add(enabledChoice);
    topPane.add(Box.createHorizontalStrut(20));
    topPane.add(new JLabel(Language.getText("prefs.gui.features.marker-color") + ' '));
    topPane.add(colorChoice);

    final JPanel pane = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
    pane.add(topPane);
    
    setTitle(pane, Language.getText("prefs.gui.features.marker"));
    return pane;
  }


  private Component createTextBlockCollapsingChooser() {
    final JCheckBox enabledChoice = new JCheckBox(Language.getText("prefs.gui.features.text-block-collapsing-enabled"));
    final ColorField colorChoice = new ColorField();
    final JCheckBox scriptChoice = new JCheckBox(Language.getText("prefs.gui.features.text-block-collapsing-script"));
    final JCheckBox tagsChoice = new JCheckBox(Language.getText("prefs.gui.features.text-block-collapsing-tags"));
    // This control goes to addControl directly, without an adapter, and its visible component
    // comes from getPane.
    final StringListPopupControl tagListChoice = new StringListPopupControl();

    addControl("text-block-collapsing-enabled", AbstractControlAdapters.asAbstractControl(enabledChoice));
    addControl("text-block-collapsing-color", AbstractControlAdapters.asAbstractControl(colorChoice));
    addControl("text-block-collapsing-script", AbstractControlAdapters.asAbstractControl(scriptChoice));
    addControl("text-block-collapsing-tags", AbstractControlAdapters.asAbstractControl(tagsChoice));
    addControl("text-block-collapsing-tag-list", tagListChoice);

    final Box topPane = Box.createHorizontalBox();
    topPane.add(enabledChoice);
    topPane.add(Box.createHorizontalStrut(20));
    topPane.add(new JLabel(Language.getText("prefs.gui.features.text-block-collapsing-color") + ' '));
    topPane.add(colorChoice);

    enabledChoice.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        boolean enabled = enabledChoice.isSelected();
        scriptChoice.setEnabled(enabled);
        tagsChoice.setEnabled(enabled);
        // The colour field is left out here, so only the script, tags and tag-list controls follow
        // the checkbox.
        tagListChoice.getPane().setEnabled(enabled);
      }
    });

    final JPanel pane = new JPanel(new GridBagLayout());
    final GridBagConstraints bag = new GridBagConstraints();
    bag.anchor = GridBagConstraints.WEST;
    bag.weightx = -1;
    bag.fill = GridBagConstraints.NONE;
    bag.gridwidth = GridBagConstraints.REMAINDER;

    pane.add(topPane, bag);
    bag.insets.left = 20;
    pane.add(scriptChoice, bag);
    // A gridwidth of 1 leaves room on the row, putting the tag list beside the tags checkbox;
    // switching back to REMAINDER makes the tag list end that row. The result is the top line,
    // then script, then tags with the tag list, all after the first row indented 20 px.
    bag.gridwidth = 1;
    pane.add(tagsChoice, bag);
    bag.gridwidth = GridBagConstraints.REMAINDER;
    pane.add(tagListChoice.getPane(), bag);

    final JPanel pane2 = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
    pane2.add(pane);
    
    setTitle(pane2, Language.getText("prefs.gui.features.text-block-collapsing"));
    return pane2;
  }


  public Component getPane() {
    return pane;
  }

  private static void setTitle(JComponent pane, String title) {
    pane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title));
  }

}
