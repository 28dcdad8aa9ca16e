/*
 * Template method for expansion support. getExpansionInfo asks the subclass for the context at a
 * location, then for the possible expansions in that context. An empty list yields null. Otherwise
 * it builds an ExpansionInfo from the context's expanded text, the opportunities and the
 * replacement start. getPossibleExpansions must return a list rather than null, because isEmpty is
 * called on it.
 */
package solvitix.editor.features.completion;

import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * This is the SPI that clients will implement to provide general expansion
 * support.
 */
public abstract class AbstractExpansionManager {

    public ExpansionInfo getExpansionInfo(JTextComponent textComponent, int location) {
        ExpansionContext context = getExpansionContext(textComponent.getDocument(), location);
        List<ExpansionOpportunity> opportunities = getPossibleExpansions(textComponent, context);
        if (opportunities.isEmpty()) {
            return null;
        }

        // The description is the expanded text with '*' appended, so "pri" becomes "pri*".
        return new ExpansionInfo(context.getExpandedText() + '*', opportunities, context.getReplacementStartPosition());
    }
    
    protected abstract ExpansionContext getExpansionContext(Document document, int location);

    protected abstract List<ExpansionOpportunity> getPossibleExpansions(JTextComponent textComponent, ExpansionContext context);
}
