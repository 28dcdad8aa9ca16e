/*
 * Offers the names of registered modules that start with the expanded object's text, ignoring
 * case. Each name is inserted with a trailing dot, the form PalioMethodOnModuleExpander treats as
 * no function name typed yet. A dollar sign is put in front when the typed text contains one.
 */
package solvitix.editor.features.completion.palio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.JTextComponent;

import solvitix.editor.features.completion.CodeCompletionIconStore;
import solvitix.editor.features.completion.CodeExpander;
import solvitix.editor.features.completion.CodeExpansionOpportunity;
import solvitix.editor.features.completion.ExpansionContext;
import solvitix.editor.features.completion.ExpansionOpportunity;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.model.engine.InternalModel;

import torn.omea.framework.core.OmeaObjectId;

public class PalioModuleExpander extends CodeExpander {

    @Override
    public List<ExpansionOpportunity> expand(Session context, JTextComponent eventSource, ExpansionContext expansionContext, InternalModel<OmeaObjectId> objectModel) {

        List<ExpansionOpportunity> opportunities = new ArrayList<ExpansionOpportunity>(1);

        Collection<String> modules = context.getModuleRegistry().getModules();
        
        String name;
        String expandedText="";
        
        for (Iterator<String> iterator = modules.iterator(); iterator.hasNext();) {
            name = iterator.next();
            
            // With nothing typed, every module is offered. The prefix test compares against the
            // expanded object, not against the text with symbols.
            if (
                    expansionContext.getExpandedTextWithSymbols().isEmpty() 
                    || name.toLowerCase().startsWith(expansionContext.getExpandedObject().toString().toLowerCase())) {
             
               // For example, typed "$te" and module "text" give "$text.", while typed "te" gives
               // "text.".
               if(expansionContext.getExpandedTextWithSymbols().contains("$")){
                expandedText='$'+name+'.';
               }
               else{
                   expandedText=name+'.';
                    
               }

                    // The whole typed text including symbols is replaced, and the caret goes to
                    // the end of the inserted text. For example, start 5 plus the 6 characters of
                    // "$text." gives 11.
                    opportunities.add(new CodeExpansionOpportunity(eventSource,
                            expansionContext.getReplacementStartPosition(),
                            expansionContext.getExpandedTextWithSymbols().length(),
                            expansionContext.getReplacementStartPosition() + expandedText.length(),
                            expandedText,                          
                            name,
                            CodeCompletionIconStore.MODULE_ICON));
               
            }
        }

        return opportunities;
    }
}
