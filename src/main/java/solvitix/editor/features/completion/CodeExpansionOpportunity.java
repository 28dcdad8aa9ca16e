/*
 * Represents one completion choice: the document range to replace, the replacement text, the caret
 * target, a label and an icon. expand() applies the choice to the component's document.
 */
package solvitix.editor.features.completion;

import javax.swing.Icon;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class CodeExpansionOpportunity implements ExpansionOpportunity {
    private final JTextComponent textComponent;
    private final int expansionStart;
    private final int expansionLength;
    /**
     * This is an absolute document offset, used as given after the edit.
     */
    private final int caretEndPosition;
    private final String replaceWith;
    private final String description;
    private final Icon icon;

    public CodeExpansionOpportunity(JTextComponent textComponent, int expansionStart, int expansionLength, int caretEndPosition, String replaceWith, String description, Icon icon) {
        this.textComponent = textComponent;
        this.expansionStart = expansionStart;
        this.expansionLength = expansionLength;
        this.caretEndPosition = caretEndPosition;
        this.replaceWith = replaceWith;
        this.description = description;
        this.icon = icon;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public void expand() {
        try {
            // If the replacement starts with the text already in the range, only the missing
            // suffix is inserted after it. For example, typed "pri" with replacement "println"
            // inserts "ntln". Otherwise the whole range is replaced.
            if (replaceWith.startsWith(textComponent.getDocument().getText(expansionStart, expansionLength))) {/////Insert end of the replacement
                textComponent.getDocument().insertString((expansionStart + expansionLength), replaceWith.substring(expansionLength), null);
                try {
                    // An out-of-range caret offset is ignored, so the text edit stays in place
                    // even when the caret cannot be moved.
                    textComponent.setCaretPosition(caretEndPosition);
                } catch (IllegalArgumentException ignore) {
                }
            }
            else {
                ((AbstractDocument) textComponent.getDocument()).replace(expansionStart, expansionLength, replaceWith, null);
                try {
                    textComponent.setCaretPosition(caretEndPosition);
                } catch (IllegalArgumentException ignore) {
                }
            }
        } catch (BadLocationException ignored) {
        }
    }
}
