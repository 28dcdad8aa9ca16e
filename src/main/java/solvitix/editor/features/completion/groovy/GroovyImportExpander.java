/*
 * Always returns a new empty list. GroovyExpansionManager calls it unconditionally, so the call
 * adds no entries to the opportunities it gathers.
 */
package solvitix.editor.features.completion.groovy;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.text.JTextComponent;

import solvitix.editor.features.completion.CodeExpander;
import solvitix.editor.features.completion.ExpansionContext;
import solvitix.editor.features.completion.ExpansionOpportunity;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.model.engine.InternalModel;

import torn.omea.framework.core.OmeaObjectId;

public class GroovyImportExpander extends CodeExpander {
	
	private static final Pattern SPACE = Pattern.compile(" ");
	
	@Override
	public List<ExpansionOpportunity> expand(final Session session, final JTextComponent textComponent, final ExpansionContext expansionContext,
	        final InternalModel<OmeaObjectId> model)
	{
		// A fresh list is made on every call, so callers may change it without affecting later
		// calls.
		return new ArrayList<ExpansionOpportunity>(1);
	}
	
}
