/*
 * Contract for the popup list: supplies its component, moves and accepts the selection, and takes
 * new content.
 */
package torn.editor.completion;

import java.util.List;

import javax.swing.JComponent;

public interface CodeCompletionPane {

    JComponent getComponent();

    void moveSelectionUp();

    void moveSelectionDown();

    void acceptSelectedItem();

    void setContent(String description, List<ExpansionOpportunity> opportunities, boolean mustSelectFirst);

}
