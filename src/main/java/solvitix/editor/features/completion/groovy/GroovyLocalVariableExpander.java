/*
 * expand prints the expansion context to standard output and returns an empty list, so no local
 * variables are offered. filterGroovyLocalVariables walks a Groovy model element tree and collects
 * its variable expressions.
 */
package solvitix.editor.features.completion.groovy;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

import solvitix.editor.features.completion.CodeExpander;
import solvitix.editor.features.completion.ExpansionContext;
import solvitix.editor.features.completion.ExpansionOpportunity;
import solvitix.project.Session;

import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyVariableExpression;

import torn.omea.framework.core.OmeaObjectId;

public class GroovyLocalVariableExpander extends CodeExpander {
	
	@Override
	public List<ExpansionOpportunity> expand(final Session session, final JTextComponent textComponent, final ExpansionContext expansionContext,
	        final InternalModel<OmeaObjectId> model)
	{
		final List<ExpansionOpportunity> opportunities = new ArrayList<ExpansionOpportunity>(1);
		
		// This is the only thing the method does with the context before returning an empty list.
		System.out.println(expansionContext);
		
		return opportunities;
	}
	
	/**
	 * Goes through the children in order. Each GroovyVariableExpression is added without looking
	 * inside it, and every other child is searched recursively, so the result is in depth-first
	 * order. The element passed in is itself never added.
	 */
	public static List<GroovyModelElement> filterGroovyLocalVariables(GroovyModelElement element){
		
		List<GroovyModelElement> elements= new ArrayList<GroovyModelElement>(5);
		for(GroovyModelElement e : element.getChildren()){
			if(e instanceof GroovyVariableExpression){
				elements.add(e);
			}
			else{
				elements.addAll(filterGroovyLocalVariables(e));
			}
		}
	
		// Prints after the subtree has been searched, so nested elements print before their
		// parents.
		System.out.println(element);
		return elements;
		
	}
	
}
