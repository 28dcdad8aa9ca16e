/*
 * Builds a preferences page with two checkboxes inside an etched, titled border. addControl binds
 * them to the keys smart-home-key-enabled and spaceCodeCompletion. The constructor adds the titled
 * group to a vertical panel, which getPane returns on every call.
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

/**
 * Pane that allows user to customize editor key behavior.
 */
public class EditorBehaviorPreferencesEditor extends AbstractPreferencesNodeEditor {

  private final JPanel pane = GUIUtils.createVerticalPanel();

  public EditorBehaviorPreferencesEditor() {
    pane.add(createKeyBehaviorChooser());
  }

  private Component createKeyBehaviorChooser() {
    final JCheckBox smartHomeKeyEnabledChoice = new JCheckBox(
        Language.getText("prefs.gui.editor.behavior.smart-home-key") );
    
    final JCheckBox spaceCodeCompletionKeyEnabledChoice = new JCheckBox(
        Language.getText("prefs.gui.editor.behavior.spaceCodeCompletion") );
    
    addControl( "smart-home-key-enabled", AbstractControlAdapters.asAbstractControl( smartHomeKeyEnabledChoice ) );
    addControl( "spaceCodeCompletion", AbstractControlAdapters.asAbstractControl( spaceCodeCompletionKeyEnabledChoice  ) );
    
    final Box pane = Box.createVerticalBox();
    pane.add( smartHomeKeyEnabledChoice );
    pane.add( spaceCodeCompletionKeyEnabledChoice);
    
    // A left-aligned FlowLayout keeps the checkbox column at its preferred width instead of
    // stretching it, and this LimitHeightPanel wrapper is the component that carries the titled
    // border.
    final JPanel pane2 = new LimitHeightPanel( new FlowLayout( FlowLayout.LEFT ) );
    pane2.add( pane );
    
    setTitle(pane2, Language.getText("prefs.gui.editor.behavior.keys"));
    return pane2;
  }
  

  public Component getPane() {
    return pane;
  }

  private static void setTitle(JComponent pane, String title) {
    pane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title));
  }

}
