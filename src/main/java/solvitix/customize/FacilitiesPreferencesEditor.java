/*
 * Builds a preferences page of two titled groups stacked vertically: tree options first,
 * object-module options second. Each group creates checkboxes and binds each one to a preference
 * key with addControl. It then stacks them in a LimitHeightPanel given a vertical BoxLayout and an
 * etched, titled border. getPane returns the outer box holding both groups.
 */
package solvitix.customize;

import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

/**
 * Editor component that allows user to customize some features of main components of the application.
 */
public class FacilitiesPreferencesEditor extends AbstractPreferencesNodeEditor {

  private final Container pane = Box.createVerticalBox();
  
  public FacilitiesPreferencesEditor() {
    // The order of these calls sets the top-to-bottom order of the groups on the page.
    pane.add(createTreeBehaviorFacilitiesChooser());
    pane.add(createObjectModuleFacilitiesChooser());
  }
  
  private Component createObjectModuleFacilitiesChooser() {
    JCheckBox objectEditorHistoryChoice = new JCheckBox(Language.getText("prefs.gui.facilities.object-editor-history-enabled"));
    JCheckBox modifiedObjectsfastAccessChoice = new JCheckBox(Language.getText("prefs.gui.facilities.modified-objects-fast-access-enabled"));
    JCheckBox favoriteObjectsfastAccessChoice = new JCheckBox(Language.getText("prefs.gui.facilities.favorite-objects-fast-access-enabled"));
    // The three options are independent; no checkbox here enables or disables another.
    addControl("object-editor-history-enabled", AbstractControlAdapters.asAbstractControl(objectEditorHistoryChoice));
    addControl("modified-objects-fast-access-enabled", AbstractControlAdapters.asAbstractControl(modifiedObjectsfastAccessChoice));
    addControl("favorite-objects-fast-access-enabled", AbstractControlAdapters.asAbstractControl(favoriteObjectsfastAccessChoice));
    
    // The panel is created with no layout and given a BoxLayout afterwards, because BoxLayout
    // needs its target container in its constructor.
    final JPanel pane = new LimitHeightPanel(null);
    pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
    pane.add(objectEditorHistoryChoice);
    pane.add(modifiedObjectsfastAccessChoice);
    pane.add(favoriteObjectsfastAccessChoice);
    
    setTitle(pane, Language.getText("prefs.gui.facilities.objects-module"));
    return pane;    
  }

  /**
   * Creates chooser for options related tree views on all panels of the application. 
   */
  private Component createTreeBehaviorFacilitiesChooser() {
    JCheckBox selectingTypeSelectsSubtypesChoice = new JCheckBox(Language.getText("prefs.gui.facilities.selecting-type-selects-subtypes"));
    JCheckBox autoExpandCategoryTreesChoice = new JCheckBox(Language.getText("prefs.gui.facilities.auto-expand-category-trees-enabled"));
    // Each checkbox is wrapped by the same adapter, so addControl sees all of them as abstract
    // controls keyed by preference name.
    addControl("selecting-type-selects-subtypes", AbstractControlAdapters.asAbstractControl(selectingTypeSelectsSubtypesChoice));
    addControl("auto-expand-category-trees-enabled", AbstractControlAdapters.asAbstractControl(autoExpandCategoryTreesChoice)); 
    
    final JPanel pane = new LimitHeightPanel(null);
    pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
    pane.add(selectingTypeSelectsSubtypesChoice);
    pane.add(autoExpandCategoryTreesChoice);
    
    setTitle(pane, Language.getText("prefs.gui.facilities.trees"));
    return pane;
  }
  
  /**
   * Returns the same box on every call; the groups inside it are built once, in the constructor.
   */
  public Component getPane() {
    return pane;
  }

  /**
   * Gives the group an etched line border with the title drawn into its top edge.
   */
  private static void setTitle(JComponent pane, String title) {
    pane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title));
  }

}
