/*
 * Offers completions drawn from every module listed in
 * PalioModuleRegistryInterface.DEFAULT_MODULES, each inserted with a leading dollar sign. expand
 * looks each module up in list order and concatenates the per-module lists. A module whose lookup
 * fails contributes nothing, while the rest are still searched.
 */
package solvitix.editor.features.completion.palio;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

import solvitix.editor.features.completion.CodeCompletionIconStore;
import solvitix.editor.features.completion.CodeExpander;
import solvitix.editor.features.completion.CodeExpansionOpportunity;
import solvitix.editor.features.completion.ExpansionContext;
import solvitix.editor.features.completion.ExpansionOpportunity;
import solvitix.modules.functions.ModuleFunctionPresentation;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.PalioModuleInfo;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModuleRegistryInterface;

import torn.omea.framework.core.OmeaObjectId;

public class PalioMethodsFromDefaultModulesExpander extends CodeExpander {

    @Override
    public List<ExpansionOpportunity> expand(Session context, JTextComponent eventSource, ExpansionContext expansionContext, InternalModel<OmeaObjectId> objectModel) {

        List<ExpansionOpportunity> opportunities = new ArrayList<ExpansionOpportunity>(1);

        for (String defaultModule : PalioModuleRegistryInterface.DEFAULT_MODULES) {
            PalioModuleInfo module = null;
            try {
                // A failed lookup leaves module null for this pass only;
                // getAllExpansionsFromModule then returns an empty list and the loop moves on to
                // the next default module.
                module = context.getModuleRegistry().getModule(defaultModule);
            } catch (Exception ex) {

            }

            opportunities.addAll(getAllExpansionsFromModule(eventSource, expansionContext, module));

        }

        return opportunities;
    }

    protected static List<ExpansionOpportunity> getAllExpansionsFromModule(JTextComponent eventSource, ExpansionContext expansionContext, PalioModuleInfo module) {
        List<ExpansionOpportunity> objects = new ArrayList<ExpansionOpportunity>(30);

        if (module == null) {
            return objects;
        }

        for (ModuleFunctionInfo function : module.getAllFunctions()) {

            // An empty prefix offers every function. Otherwise the public name must start with the
            // typed text, with both sides upper-cased, so "GeT" matches "getText".
            if (expansionContext.getExpandedText().isEmpty()
                    || function.getPublicName().
                    toUpperCase().
                    startsWith(expansionContext.getExpandedText().toUpperCase())) {

                // The dollar sign is part of the inserted text, so the caret offset below already
                // counts it. For start 10 and "$len(s)", the caret goes to 10 + 4 + 1 = 15, just
                // after the parenthesis.
                String textToReplace = '$' + ModuleFunctionPresentation.generateTextWithoutParameterTypes(function);

                int caretEndPosition;
                if (textToReplace.contains("(")) {
                    caretEndPosition = expansionContext.getReplacementStartPosition() + textToReplace.indexOf("(") + 1;
                } else {
                    caretEndPosition = expansionContext.getReplacementStartPosition() + textToReplace.length();
                }

                // The typed prefix, getExpansionLength characters from the replacement start, is
                // replaced by the dollar-prefixed function text.
                objects.add(new CodeExpansionOpportunity(eventSource,
                        expansionContext.getReplacementStartPosition(),
                        expansionContext.getExpansionLength(),
                        caretEndPosition,
                        textToReplace,
                        ModuleFunctionPresentation.toString(function),
                        CodeCompletionIconStore.FUNCTION_ICON));
            }
        }

        return objects;
    }
}
