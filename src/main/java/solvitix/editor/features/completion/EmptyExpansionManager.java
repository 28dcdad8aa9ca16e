/*
 * Expansion manager that offers nothing: it returns a default context and an empty list, and
 * serves as the fallback for component types that have no language-specific manager.
 */
package solvitix.editor.features.completion;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.project.Session;

public class EmptyExpansionManager extends AbstractExpansionManager {

	private final JTextComponent textComponent;
	private final Session session;
	private final SemanticAnalyzer semanticAnalyzer;
	
	public EmptyExpansionManager(Session session, SemanticAnalyzer semanticAnalyzer, JTextComponent textComponent) {
		this.session = session;
		this.semanticAnalyzer = semanticAnalyzer;
		this.textComponent  = textComponent;
	}

	@Override
	protected ExpansionContext getExpansionContext(Document document, int location) {
		// A default context: both positions -1, length 0, empty strings.
		return new ExpansionContext();
	}

	@Override
	protected List<ExpansionOpportunity> getPossibleExpansions(JTextComponent textComponent, ExpansionContext expansionContext) {
		// A new list on each call, so a caller that adds to it does not affect later calls.
		return new ArrayList<ExpansionOpportunity>(0);
	}

}
