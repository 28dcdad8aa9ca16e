/*
 * Registers a preference-bound action under KEY on the component. Its first trigger creates a
 * CodeCompletionManager backed by a DefaultExpansionManager and activates it. The manager's
 * constructor binds its own activate action to the same KEY.
 */
package solvitix.editor.features.completion;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import solvitix.editor.features.PalioFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.project.Session;

public class CodeCompletionFeature implements PalioFeature {
    public static final String KEY = "features.auto-text";
    
    public CodeCompletionFeature(final JTextComponent component, final Session context, final SemanticAnalyzer analyzer) {
        new PreferencedGenericAction(KEY, component, null) {
            // Kept per action instance, so this action creates at most one manager for the
            // component.
            private boolean initialized = false;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!initialized) {
                    //manager handles it's own activation.
                    new CodeCompletionManager(component, new DefaultExpansionManager(context, analyzer, component)).activate();
                    initialized = true;
                }
            }
        };
    }
}
