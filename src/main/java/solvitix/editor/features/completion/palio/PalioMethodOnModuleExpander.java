/*
 * Offers completions for the functions of the single Palio module named by the expanded object,
 * which is looked up in the session's module registry by its lower-cased text. expand resolves
 * that module and hands it to getAllExpansionsFromModule, which builds one opportunity per offered
 * function. A failed lookup leaves the module null and yields an empty list.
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

import torn.omea.framework.core.OmeaObjectId;

public class PalioMethodOnModuleExpander extends CodeExpander {

    @Override
    public List<ExpansionOpportunity> expand(Session context, JTextComponent eventSource, ExpansionContext expansionContext, InternalModel<OmeaObjectId> objectModel) {

        List<ExpansionOpportunity> opportunities = new ArrayList<ExpansionOpportunity>(1);

        PalioModuleInfo module=null;
        try {
            // Any exception from the lookup leaves module null, so the editor gets an empty list
            // instead of an error. This includes a null expanded object, whose toString call
            // throws inside the try.
            module = context.getModuleRegistry().getModule(expansionContext.getExpandedObject().toString().toLowerCase());
        } catch (Exception ex) {

        }

        opportunities.addAll(getAllExpansionsFromModule(eventSource, expansionContext, module));
        return opportunities;
    }  
    
    protected static List<ExpansionOpportunity> getAllExpansionsFromModule(JTextComponent eventSource, ExpansionContext expansionContext, PalioModuleInfo module) {
        List<ExpansionOpportunity> objects = new ArrayList<ExpansionOpportunity>(30);
       
        if (module != null) {
            
            for (ModuleFunctionInfo function : module.getAllFunctions()) {
                
                // Text ending in a dot means no part of the function name is typed yet. In that
                // case every function is offered and inserted at the current caret with zero
                // characters replaced. Otherwise only functions whose public name starts with the
                // typed text, ignoring case, are offered, and that text is replaced.
                if (expansionContext.getExpandedTextWithSymbols()
                        .endsWith(".")) {
                    String textToReplace = ModuleFunctionPresentation.generateTextWithoutParameterTypes(function);
                    int caretEndPosition;
                    if (textToReplace.contains("(")) {
                        // The caret lands just after the opening parenthesis, counted from the
                        // replacement start. For a start of 40 and text "get(name)" it is 40 + 3 +
                        // 1 = 44. Text without a parenthesis puts the caret at its end.
                        caretEndPosition = expansionContext.getReplacementStartPosition() + textToReplace.indexOf("(") + 1;
                    } else {
                        caretEndPosition = expansionContext.getReplacementStartPosition() + textToReplace.length();
                    }
                    objects.add(new CodeExpansionOpportunity(eventSource,
                            expansionContext.getCurrentCarretPosition(),
                            0,
                            caretEndPosition,
                            textToReplace,
                            ModuleFunctionPresentation.toString(function),
                            CodeCompletionIconStore.FUNCTION_ICON));
                } else if (function.getPublicName().
                        toUpperCase().
                        startsWith(expansionContext.getExpandedText().toUpperCase())) {
                    
                    String textToReplace = ModuleFunctionPresentation.generateTextWithoutParameterTypes(function);
                    int caretEndPosition;
                    if (textToReplace.contains("(")) {
                        caretEndPosition = expansionContext.getReplacementStartPosition() + textToReplace.indexOf("(") + 1;
                    } else {
                        caretEndPosition = expansionContext.getReplacementStartPosition() + textToReplace.length();
                    }
                    // Here the typed prefix is overwritten by the full function text. The prefix
                    // is the getExpansionLength characters starting at the replacement start.
                    objects.add(new CodeExpansionOpportunity(eventSource,
                            expansionContext.getReplacementStartPosition(),
                            expansionContext.getExpansionLength(),
                            caretEndPosition,
                            textToReplace,
                            ModuleFunctionPresentation.toString(function),
                            CodeCompletionIconStore.FUNCTION_ICON));
                }
            }

        }
        return objects;
    }
}
