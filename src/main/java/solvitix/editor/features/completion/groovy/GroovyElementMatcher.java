package solvitix.editor.features.completion.groovy;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyMethod;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyPropertyExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyVariableExpression;

/**
 * Class that matches valid Groovy ASG object in the code.
 *
 */
public class GroovyElementMatcher {
	private GroovyElementMatcher() {
		// Nothing to do here
	}
	
	/**
	 * Function that returns GroovyModelElement from the editor in a given location
	 * @param location editor location
	 * @param element take element.getChildren() if not GroovyClass or traverse fields/methods if GroovyClass
	 * @return GroovyModelElement - can be null if not found
	 */
	public static GroovyModelElement getMatchingElement(int location, GroovyModelElement element){
		// Inside a class only field and method names are matched, and the first whose name span
		// contains the location wins; bounds are inclusive at both ends.
		if(element instanceof GroovyClass){
			for(GroovyModelElement child : ((GroovyClass)element).getFields()){
				if(child.getNameStartOffset() <= location && child.getNameEndOffset() >= location){
					return child;
				}
			}
			
			for(GroovyMethod child : ((GroovyClass)element).getMethods()){
				if(child.getNameStartOffset() <= location && child.getNameEndOffset() >= location){
					return child;
				}
			}
		}
		else{
			// Descends only into the first child whose element span contains the location; later
			// overlapping children are never examined.
			for(GroovyModelElement child : element.getChildren()){
				if(child.getElementStart() <= location && child.getElementEnd() >= location){
					// A variable or property expression is returned directly when the location
					// lies on its name.
					if(child.getNameStartOffset() <= location && child.getNameEndOffset() >= location && 
							(isType(child, GroovyVariableExpression.class) || isType(child, GroovyPropertyExpression.class))){
						return child;
					}
					else{
						GroovyModelElement temp = getMatchingElement(location,child);
						if(temp != null){
							return temp;
						}
						else{
							// When nothing deeper matches, the parent is returned for a variable
							// child or a property parent; otherwise the search stops with null
							// rather than trying sibling children.
							if(isType(child, GroovyVariableExpression.class) || isType(element, GroovyPropertyExpression.class)){
								return element;
							}
							else{
								return null;
							}
						
						}
					}
				}
			}
		}
		
		return null;
	}
	
	
	private static boolean isType(GroovyModelElement groovyModelElement, Class clazz){
		return clazz.isInstance(groovyModelElement);
	}
}
