/*
 * Picks one of three language-specific expansion managers on each call from the text component's
 * "typeID" client property and forwards the request to it. All three are built once in the
 * constructor over the same session, analyzer and component, so changing the property takes effect
 * on the next call.
 */
package solvitix.editor.features.completion;

import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.completion.groovy.GroovyExpansionManager;
import solvitix.editor.features.completion.palio.PalioExpansionManager;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.lang.Type;

public class DefaultExpansionManager extends AbstractExpansionManager {

	private final PalioExpansionManager palioExpansionManager;
	private final GroovyExpansionManager groovyExpansionManager;
	private final EmptyExpansionManager emptyExpansionManager;
	private final JTextComponent textComponent;
	
	public DefaultExpansionManager(Session context, SemanticAnalyzer semanticAnalyzer, JTextComponent textComponent) {
		super();
		this.textComponent = textComponent;
		this.palioExpansionManager = new PalioExpansionManager(context, semanticAnalyzer, textComponent);
		this.groovyExpansionManager = new GroovyExpansionManager(context, semanticAnalyzer, textComponent);
		this.emptyExpansionManager = new EmptyExpansionManager(context, semanticAnalyzer, textComponent);
	}

	@Override
	protected ExpansionContext getExpansionContext(Document document, int location) {
		// The choice uses the component given at construction, since this method receives only the
		// document.
		AbstractExpansionManager manager = getExpansionManager(textComponent);
		return manager.getExpansionContext(document, location);
	}

	@Override
	protected List<ExpansionOpportunity> getPossibleExpansions(JTextComponent textComponent, ExpansionContext expansionContext) {
		// Here the choice uses the component passed in, which need not be the one held in the
		// field.
		AbstractExpansionManager manager = getExpansionManager(textComponent);
		return manager.getPossibleExpansions(textComponent, expansionContext);
	}

	private AbstractExpansionManager getExpansionManager(JTextComponent textComponent) {
		// The property must hold a Long; the classic and static Palio ids both go to the Palio
		// manager, the Groovy id to the Groovy one, and any other id to the empty manager.
		Long type = (Long)textComponent.getClientProperty("typeID");
		if (type.equals(Type.JPALIO_CLASSIC.getId()) || type.equals(Type.JPALIO_STATIC.getId())) {
			return palioExpansionManager;
		} else if (type.equals(Type.GROOVY.getId())) {
			return groovyExpansionManager;
		} else {
			return emptyExpansionManager;
		}
	}
}
