/*
 * Builds completion proposals for Groovy keywords. expand keeps each keyword in GROOVY_KEYWORDS
 * that starts with the expanded text of the expansion context. It wraps each match in a
 * CodeExpansionOpportunity with the keyword icon. The session and model arguments are not
 * consulted, so the proposals depend only on the typed prefix.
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
import solvitix.project.Session;

import pl.com.obtalor.jpalio.model.engine.InternalModel;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Offers the Groovy keywords (the primitive type names come from GroovyPrimitivesExpander) whose
 * prefix matches the text already typed.
 */
public class GroovyKeywordExpander extends CodeExpander {

	/**
	 * Listed alphabetically, so the proposals come out in alphabetical order.
	 */
	private final static String[] GROOVY_KEYWORDS = {
			"abstract", "as", "assert", "break", "case", "catch", "class", "continue", "def",
			"default", "do", "else", "enum", "extends", "false", "final", "finally", "for", "if",
			"implements", "import", "in", "instanceof", "interface", "new", "null", "private",
			"protected", "public", "return", "static", "super", "switch", "synchronized", "this",
			"throw", "throws", "true", "try", "void", "while"
	};

	@Override
	public List<ExpansionOpportunity> expand(final Session session,
											 final JTextComponent textComponent,
											 final ExpansionContext expansionContext,
											 final InternalModel<OmeaObjectId> model) {
		final List<ExpansionOpportunity> objects = new ArrayList<ExpansionOpportunity>();
		for (String keyword : GROOVY_KEYWORDS) {
			// An empty prefix matches every keyword; the match is case-sensitive, so "If" matches
			// none.
			if (keyword.startsWith(expansionContext.getExpandedText())) {
				// The typed text from the replacement start, of the expansion length, is replaced,
				// and the fourth argument is the position just past the inserted keyword: with a
				// start of 10 and "whi" typed, choosing "while" gives 10 + 5 = 15.
				objects.add(new CodeExpansionOpportunity(textComponent,
						expansionContext.getReplacementStartPosition(),
						expansionContext.getExpansionLength(),
						expansionContext.getReplacementStartPosition() + keyword.length(),
						keyword,
						keyword,
						CodeCompletionIconStore.KEYWORD_ICON));
			}
		}
		return objects;
	}
}
