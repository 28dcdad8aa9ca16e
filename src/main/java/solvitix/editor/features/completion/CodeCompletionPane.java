/*
 * Contract for the popup list that the completion manager drives: its Swing component, moving,
 * setting and accepting the selection, and loading a description with opportunities, optionally in
 * reversed order.
 */
package solvitix.editor.features.completion;

import java.util.List;

import javax.swing.JComponent;

public interface CodeCompletionPane {
    public JComponent getComponent();
    public void moveSelectionUp();
    public void moveSelectionDown();
    public void setSelectionIndex(int index);
    public void acceptSelectedItem();
    public void setContent(String description, List<ExpansionOpportunity> opportunities);
    public void setReversedContent(boolean reversed);
}
