/*
 * Offers every local-variable name the model returns for the replacement position and expanded
 * text, with no further filtering here. Each name is inserted with a "$@" prefix. The manager uses
 * this expander for its "$@" custom context, where the expansion length is 2, so the typed "$@" is
 * replaced.
 */
package solvitix.editor.features.completion.palio;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.text.JTextComponent;

import solvitix.editor.features.completion.CodeCompletionIconStore;
import solvitix.editor.features.completion.CodeExpander;
import solvitix.editor.features.completion.CodeExpansionOpportunity;
import solvitix.editor.features.completion.ExpansionContext;
import solvitix.editor.features.completion.ExpansionOpportunity;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;

import torn.omea.framework.core.OmeaObjectId;

public class PalioLocalVariableWithoutPrefixExpander extends CodeExpander {

    @Override
    public List<ExpansionOpportunity> expand(final Session session,
                                             final JTextComponent textComponent,
                                             final ExpansionContext expansionContext,
                                             final InternalModel<OmeaObjectId> model) {
        final List<ExpansionOpportunity> opportunities = new ArrayList<ExpansionOpportunity>(1);

        // A null or non-Palio model produces an empty list.
        if (model != null
                && model instanceof PalioInternalModel) {
            PalioInternalModel palioInternalModel = (PalioInternalModel) model;
            Set<String> localVariablesWithoutPrefix =
                    palioInternalModel.getLocalVariablesWithoutPrefix(expansionContext.getReplacementStartPosition(),
                            expansionContext.getExpandedText());

            // Names are taken in the set's iteration order, and any ordering is left to the
            // caller.
            for (String localVariable : localVariablesWithoutPrefix) {
                // The fourth argument is the replacement start plus the name length plus two for
                // "$@". For example, a start of 12 with "idx" gives 17, with inserted text
                // "$@idx".
                opportunities.add(new CodeExpansionOpportunity(textComponent, expansionContext
                        .getReplacementStartPosition(), expansionContext.getExpansionLength(), expansionContext
                        .getReplacementStartPosition() + localVariable.length() + "$@".length(), "$@" + localVariable, localVariable,
                        CodeCompletionIconStore.LOCAL_VARIABLE_ICON));
            }
        }

        return opportunities;
    }
}
