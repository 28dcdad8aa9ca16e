/*
 * Offers every module from the session's module registry whose name starts with the typed text,
 * ignoring case. An empty typed text matches all modules. Each entry inserts the module name
 * followed by a dot.
 */
package solvitix.editor.features.completion.groovy;

import java.util.ArrayList;
import java.util.Collection;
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

public class GroovyModulesExpander extends CodeExpander{
	
	@Override
	public List<ExpansionOpportunity> expand(final Session session, final JTextComponent textComponent, final ExpansionContext expansionContext, InternalModel<OmeaObjectId> model) {
		final List<ExpansionOpportunity> opportunities = new ArrayList<ExpansionOpportunity>(1);
		Collection<String> modules = session.getModuleRegistry().getModules();
		for(String name : modules){
			// Example: typed "SQ" matches a module "sql", since both are lowercased before the
			// comparison.
			if (expansionContext.getExpandedText().isEmpty() || name.toLowerCase().startsWith(expansionContext.getExpandedText().toLowerCase())) {
				String expandedText = name + '.';
				
				// The typed text is replaced from its start position over its length. The caret
				// goes to start plus inserted length: start 5 with "sql." gives 9, just after the
				// dot.
				opportunities.add(new CodeExpansionOpportunity(textComponent, expansionContext.getReplacementStartPosition(),
				        expansionContext.getExpansionLength(), expansionContext.getReplacementStartPosition() + expandedText.length(), expandedText, name,
				        CodeCompletionIconStore.MODULE_ICON));
			}
		}

		return opportunities;
	}
	
}
