/*
 * Offers functions of a Palio module once its name and a dot are typed. First, the expanded text
 * is looked up as a module name, lowercased. If that finds a module and the text with symbols ends
 * in a dot, every function is inserted at the caret. If it finds no module, the text before the
 * dot is looked up instead, and functions whose public name starts with the typed text are offered
 * as replacements for it. A failing registry lookup is swallowed and treated as no module.
 */
package solvitix.editor.features.completion.groovy;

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

public class GroovyModulesMethodsExpander extends CodeExpander{

	@Override
	public List<ExpansionOpportunity> expand(final Session session, final JTextComponent textComponent, final ExpansionContext expansionContext, InternalModel<OmeaObjectId> model) {
		final List<ExpansionOpportunity> opportunities = new ArrayList<ExpansionOpportunity>(1);
		PalioModuleInfo module = null;
		
		// Any exception is swallowed, which leaves module null and sends control to the prefix
		// lookup.
		try{
			module  = session.getModuleRegistry().getModule(expansionContext.getExpandedText().toLowerCase());
		}
		catch(Exception lookForField){}
		
		if(module != null){
			for(ModuleFunctionInfo function: module.getAllFunctions()){
				// When the module is found but the text does not end in a dot, nothing is offered,
				// and the prefix branch is not tried.
				if(expansionContext.getExpandedTextWithSymbols().endsWith(".")){
					String textToReplace = ModuleFunctionPresentation.generateTextWithoutParameterTypes(function);
					int caretEndPosition;
					if(textToReplace.contains("(")){
						// The caret lands just inside the parentheses. Example: caret 10 and text
						// "foo(a, b)" give 10 + 3 + 1 = 14. Text with no "(" puts the caret after
						// the whole insert.
						caretEndPosition = expansionContext.getCurrentCarretPosition() + textToReplace.indexOf("(") +1; 
					}
					else{
						caretEndPosition =  expansionContext.getCurrentCarretPosition() + textToReplace.length();
					}
					// Inserts at the caret and replaces zero characters, so the typed "module."
					// stays as it is.
					opportunities.add(new CodeExpansionOpportunity(textComponent, expansionContext.getCurrentCarretPosition(), 0, caretEndPosition, textToReplace, ModuleFunctionPresentation.toString(function),
	        		        CodeCompletionIconStore.FUNCTION_ICON));
				}
			}
		}
		else{
			try{
				module  = session.getModuleRegistry().getModule(expansionContext.getExpandedTextBeforeDots().toLowerCase());
			}
			catch(Exception lookForField){}
			if(module != null){
				for(ModuleFunctionInfo function: module.getAllFunctions()){
					
					// This prefix test is case-sensitive, unlike the lowercased module lookup.
					if(function.getPublicName().startsWith(expansionContext.getExpandedText())){
						String textToReplace = ModuleFunctionPresentation.generateTextWithoutParameterTypes(function);
						int caretEndPosition;
						if(textToReplace.contains("(")){
							caretEndPosition = expansionContext.getReplacementStartPosition() + textToReplace.indexOf("(") +1; 
						}
						else{
							caretEndPosition =  expansionContext.getReplacementStartPosition() + textToReplace.length();
						}
						// Replaces the typed partial name, starting at its position and over its
						// length, and places the caret just inside the parentheses, counted from
						// that start.
						opportunities.add(new CodeExpansionOpportunity(textComponent, expansionContext.getReplacementStartPosition(),
		        		        expansionContext.getExpansionLength(), caretEndPosition , textToReplace, ModuleFunctionPresentation.toString(function),
		        		        CodeCompletionIconStore.FUNCTION_ICON));
					}					
				}
			}
		}
		return opportunities;
	}

}
